/*
 * Drives the compose-and-post screen behind ISendIMView: it keeps the chosen photo paths, uploads
 * each photo with the Qiniu UploadManager, and then posts the text and the uploaded image names to
 * the current board through NetClient. fetchUploadToken must have stored imageToken before photos
 * are sent, because uploadFile ends the whole send without it. sendMessage resets the shared state
 * and then takes one of two paths: it posts the text at once, or it starts one upload per photo,
 * compressing files over 500 KB on an AsyncTask first. Each successful upload records its result
 * in uploadedKeys and uploadedUrls and calls sendRequest, which posts only once every photo has
 * reported back. The volatile cancelled flag is set by cancelSend or by any failed upload, and it
 * stops the loop, the running uploads and the final post.
 */
package com.talrator.gege.presenter;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkRequestManager;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGRequestParams;
import com.android.mglibrary.network.MGResponseListener;
import com.android.mglibrary.util.MGLogUtil;
import com.android.mglibrary.util.MGToastUtil;
import com.talrator.gege.R;
import com.talrator.gege.enums.Event;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.base.BaseRsp;
import com.talrator.gege.network.model.rsp.TokenModel;
import com.talrator.gege.ui.BasePresenter;
import com.talrator.gege.ui.view.ISendIMView;
import com.talrator.gege.ui.view.impl.SendIMActivity;
import com.talrator.gege.util.ImageLoaderUtils;
import com.talrator.gege.util.MGMediaScannerConnectionClient;
import com.talrator.gege.util.PersistentData;
import com.talrator.gege.util.helper.UINavi;
import com.talrator.gege.util.photopicker.PhotoPickerActivity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

public class SendIMPresenter extends BasePresenter<ISendIMView> {
    private static final String TAG = "SendIMPresenter";

    /**
     * Serves as the context for network calls, the picker intent, compression and the media
     * scanner, and starts the picker for a result.
     */
    private Activity activity;

    /**
     * This is the picker limit, and also the size at which photoPaths keeps no trailing empty
     * placeholder.
     */
    public static final int MAX_PHOTO_COUNT = 9;
    /**
     * Holds the selected file paths, plus one trailing empty string while fewer than
     * MAX_PHOTO_COUNT are chosen. It stays null until the picker first returns a result.
     */
    private ArrayList<String> photoPaths;
    /**
     * Counts the real photos in photoPaths and never includes the empty placeholder.
     */
    private int photoCount;

    private String content;
    /**
     * Set by fetchUploadToken only when the response status is 0. uploadFile treats an empty value
     * as an upload failure.
     */
    String imageToken;

    private UploadManager uploadManager;

    /**
     * Set by cancelSend or by a failed upload, and cleared by resetState. It is volatile so that
     * the thread polling the upload cancellation signal sees writes made on other threads.
     */
    volatile boolean cancelled = false;

    /**
     * Maps each original selected path to the name the upload response returned, so the results
     * can be put back in selection order.
     */
    ArrayMap<String, String> uploadedKeys = new ArrayMap<>();
    /**
     * Grows by one for each finished upload and is compared against the size of photoPaths.
     * sendRequest then rebuilds it in selection order for the post.
     */
    ArrayList<String> uploadedUrls = new ArrayList<>();
    
    public SendIMPresenter(Activity activity) {
        this.uploadManager = new UploadManager();
        this.activity = activity;
    }

    /**
     * Runs asynchronously. A non-zero status or a response without data leaves the previous token
     * unchanged.
     */
    public void fetchUploadToken() {
        NetClient.getUploadToken(activity, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request,
                          MGNetworkResponse response) {

                TokenModel tokenModel = response.parse(TokenModel.class);
                if (tokenModel != null) {
                    if (tokenModel.getStatus() == 0) {
                        TokenModel.DataEntity data = tokenModel.getData();
                        if (data == null) {
                            return;
                        }
                        imageToken = data.getImage_token();
                    }

                    // the response carries the upload token, so only the status is logged
                    MGLogUtil.log(TAG, "upload token status:" + tokenModel.getStatus());
                }
            }
        });
    }

    /**
     * A text-only post needs non-empty content, but a post with photos skips that check. For
     * example, hasPhotos true with photoCount 0 (the list holds only the placeholder) still takes
     * the text-only path.
     */
    public void sendMessage(String content, boolean hasPhotos) {
        if (!isNetworkConnected()) {
            MGToastUtil.show(R.string.connected_first);
            return;
        }

        this.content = content;
        if (!hasPhotos || photoCount == 0) {
            if (checkContentValid()) {
                resetState();
                sendRequest(false);
            }

            return;
        }

        resetState();

        // Drops the placeholder so that photoPaths.size() equals the number of uploads sendRequest
        // waits for.
        removeEmptyPaths();

        uploadPhotos();
    }

    /**
     * Starts every upload without waiting for the others. Each one completes on its own and calls
     * sendRequest, so the order in which they finish does not matter.
     */
    private void uploadPhotos() {

        for (final String key : photoPaths) {
            // This only stops new uploads from starting; uploads already running are stopped
            // through the UpCancellationSignal.
            if (cancelled) {
                MGToastUtil.show("微文发送已取消");
                break;
            }

            File file = new File(key);

            if (isLargeFile(file)) {
                // 需要压缩
                final CompressFileTask task = new CompressFileTask();
                task.execute(key);
            } else {
                uploadFile(key, file, false);
            }
        }
    }

    /**
     * The size is whole kilobytes, rounded down. For example, 512000 bytes is 500 KB and stays
     * uncompressed, while 513024 bytes is 501 KB and gets compressed.
     */
    private boolean isLargeFile(File file) {

        long length = file.length();

        long sizeInKB = length / 1024;

        return sizeInKB > 500;
    }

    /**
     * List.remove(Object) removes one occurrence per call, hence the loop.
     */
    private void removeEmptyPaths() {
        while (photoPaths.contains("")) {
            photoPaths.remove("");
        }
    }

    private void resetState() {
        getView().showProgress();
        getView().setSendEnabled(false);
        getView().hideKeyboard();

        cancelled = false;

        // Clearing both collections keeps results from an earlier, cancelled attempt from counting
        // toward this one in sendRequest's size check.
        uploadedUrls.clear();
        uploadedKeys.clear();
    }

    @Override
    public void onStop() {
        getView().hideKeyboard();
    }

    /**
     * 检测输入内容是否合法
     */
    private boolean checkContentValid() {
        boolean isContentValid;
        if (TextUtils.isEmpty(content)) {
            MGToastUtil.show(R.string.empty_content);
            isContentValid = false;
        } else {
            isContentValid = true;
            MGLogUtil.log(TAG, "checkInputValid:///" + content);
        }

        return isContentValid;
    }

    /**
     * 上传单个文件
     */
    private void uploadFile(final String key, final File file, final boolean isTemp) {
        // Without a token no file can upload. The cancelled check means only the first call in the
        // loop shows the toast and restores the UI, and setting cancelled stops the remaining
        // paths.
        if (TextUtils.isEmpty(imageToken)) {
            if (!cancelled) {
                MGToastUtil.show(R.string.upload_im_photo_fail);

                finishSending();

                cancelled = true;
            }
            return;
        }

        // Passes null as the key; the name field of the response, not uploadKey, is what gets
        // recorded and posted.
        uploadManager.put(file, null, imageToken, new UpCompletionHandler() {
            @Override
            public void complete(String uploadKey, ResponseInfo info,
                          JSONObject response) {
                if (info.isOK() && response != null) {
                    String name = response.opt("name").toString();

                    // Keyed by the original path, which for a compressed file is its source path
                    // rather than the temporary copy.
                    uploadedKeys.put(key, name);
                    uploadedUrls.add(name);

                    // Deletes only the compressed temporary copies and keeps the picked originals.
                    if (file != null && isTemp) {
                        file.delete();
                    }

                    // Called after every upload; it returns early until the last upload has
                    // finished.
                    sendRequest(true);
                } else {
                    MGToastUtil.show(R.string.upload_im_photo_fail);

                    finishSending();

                    // Setting cancelled after a failure makes later completions skip the post and
                    // stops the remaining uploads through the signal.
                    cancelled = true;
                }

                MGLogUtil.log(TAG, "qiniu:///////key" + uploadKey + "//ResponseInfo" + info + "//JSONObject" + response);
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                MGLogUtil.log(TAG, "qiniu:///////progress:////" + percent);
            }
        }, new UpCancellationSignal() {

            @Override
            public boolean isCancelled() {
                // Polled by the upload manager. It becomes true after cancelSend or after any
                // failed upload.
                return cancelled;
            }
        }));
    }

    /**
     * 发送微文
     */
    final void sendRequest(boolean isUploadImg) {
        if (cancelled)
            return;

        // For example, with 3 photos the first two completions see uploadedUrls sizes of 1 and 2
        // and return, and the third sees 3 and posts.
        if (isUploadImg && uploadedUrls.size() < photoPaths.size())
            return;

        // Cleared and rebuilt from uploadedKeys so that images[] follows photoPaths order rather
        // than completion order. For a text-only post it is sent empty.
        uploadedUrls.clear();

        if (isUploadImg) {
            collectUploadedUrls();
        }

        MGRequestParams params = new MGRequestParams();
        params.put("content", content);
        params.put("images[]", uploadedUrls);

        String communityUri = PersistentData.getInstance().getBoardId();

        NetClient.postBoardTopic(activity, communityUri, params, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                // Skips all UI work if the view has gone by the time the response arrives.
                if (isDetached()) {
                    return;
                }

                // Runs before parsing, so the button and progress are restored on every outcome,
                // including an unparseable response.
                finishSending();

                BaseRsp baseRsp = response.parse(BaseRsp.class);

                if (baseRsp == null) {
                    // json解析异常
                    MGToastUtil.show(R.string.send_im_fail);
                    return;
                }

                if (baseRsp.getStatus() != 0) {
                    MGToastUtil.show(R.string.send_im_fail);
                } else {
                    getView().onSendSuccess();
                }

                MGLogUtil.log(TAG, "requestForSendIM" + response.getBody());
            }
        });
    }

    final void finishSending() {
        getView().setSendEnabled(true);
        getView().hideProgress();
    }

    /**
     * Names that are empty or shorter than 10 characters are left out of the post.
     */
    private void collectUploadedUrls() {
        for (String key : photoPaths) {
            String value = uploadedKeys.get(key);

            if (!TextUtils.isEmpty(value) && value.length() >= 10) {
                uploadedUrls.add(value);
            }
        }
    }

    /**
     * Each instance handles one path. sourcePath is set during the background work and read again
     * in onPostExecute.
     */
    private class CompressFileTask extends AsyncTask<String, Object, File> {

        private String sourcePath = "";

        @Override
        protected File doInBackground(String... params) {
            return compressImage(params);
        }

        @Override
        protected void onPostExecute(File file) {
            onCompressed(file);
        }

        protected File compressImage(String... params) {
            sourcePath = params[0];
            return ImageLoaderUtils.compressImage(activity, sourcePath, 500);
        }

        protected void onCompressed(File file) {
            // Uploads the compressed file under the original path so that collectUploadedUrls
            // finds it, and marks it as temporary so it is deleted after a successful upload.
            uploadFile(sourcePath, file, true);
        }
    }

    public void openPhotoPicker() {
        if (photoCount == MAX_PHOTO_COUNT) {
            MGToastUtil.show(R.string.photos_maxed);
            return;
        }

        Intent intent = new Intent(activity, PhotoPickerActivity.class);
        intent.putExtra(PhotoPickerActivity.EXTRA_SHOW_CAMERA, true);
        intent.putExtra(PhotoPickerActivity.EXTRA_SELECT_MODE, PhotoPickerActivity.MODE_MULTI);
        intent.putExtra(PhotoPickerActivity.EXTRA_MAX_NUM, MAX_PHOTO_COUNT);

        // The copy has the placeholder removed, so the picker receives only real paths.
        ArrayList<String> selectedPhotos = new ArrayList<>();
        if (photoPaths != null) {
            selectedPhotos.addAll(photoPaths);
            while (selectedPhotos.contains("")) {
                selectedPhotos.remove("");
            }
        }

        intent.putStringArrayListExtra(PhotoPickerActivity.EXTRA_PHOTO_PATHS, selectedPhotos);
        // The request code must match the check in onActivityResult.
        activity.startActivityForResult(intent, UINavi.REQUEST_CODE_PICK_PHOTOS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isDetached()) {
            return;
        }

        // Other request codes and non-OK results leave the selection unchanged.
        if (requestCode == UINavi.REQUEST_CODE_PICK_PHOTOS && resultCode == Activity.RESULT_OK) {
            setSelectedPhotos(data.getStringArrayListExtra(PhotoPickerActivity.KEY_RESULT));
        }
    }

    /**
     * Replaces the whole selection with the picker result. For example, 3 paths give photoCount 3
     * and photoPaths holds those 3 plus "", while 9 paths get no placeholder.
     */
    private void setSelectedPhotos(ArrayList<String> selectedPhotos) {
        if (photoPaths == null) {
            photoPaths = new ArrayList<>();
        }

        photoPaths.clear();
        photoPaths.addAll(selectedPhotos);
        photoCount = photoPaths.size();

        if (photoPaths.size() < MAX_PHOTO_COUNT && !photoPaths.contains("")) {
            photoPaths.add("");
        }

        getView().showPhotos(photoPaths);
    }

    /**
     * Holds the latest scanner connection so that disconnectScanner can close it.
     */
    private MediaScannerConnection mediaScanner;

    /**
     * 拍照后需要刷新媒体文件
     */
    public void scanMediaFile(Event.RefreshMediaEvent event) {

        final MGMediaScannerConnectionClient mgMediaScannerConnectionClient
                = new MGMediaScannerConnectionClient(event.getPath());

        mediaScanner = new MediaScannerConnection(activity.getApplicationContext(),
                mgMediaScannerConnectionClient);

        // Hands the client its own connection before connect is called.
        mgMediaScannerConnectionClient.setScannerConnection(mediaScanner);

        mediaScanner.connect();
    }

    /**
     * Does nothing when no scan was started or the connection is already closed.
     */
    public void disconnectScanner() {
        if (mediaScanner != null && mediaScanner.isConnected()) {
            mediaScanner.disconnect();
        }
    }

    public void cancelSend() {
        // This flag stops the upload loop, makes the upload signal report cancellation and makes
        // sendRequest return. The next call cancels pending requests registered under the
        // activity's simple class name.
        cancelled = true;

        MGNetworkRequestManager.cancelRequests(SendIMActivity.class.getSimpleName());

        MGToastUtil.show("微文发送已取消");

        getView().setSendEnabled(true);
    }

    @Override
    public void onResume() {
        MGLogUtil.log(TAG, "onResume:" + photoCount);
        // Re-enables sending only when photos are selected; otherwise the button keeps its current
        // state.
        if (photoCount > 0) {
            getView().setSendEnabled(true);
        }
    }

    /**
     * Keeps the placeholder rule. At the limit, removing a photo leaves 8 and adds the placeholder
     * back. Below the limit the placeholder already exists; when the last photo is removed, the
     * placeholder is taken out first, so [a, ""] becomes an empty list with photoCount 0.
     */
    public void removePhoto(int position) {
        if (photoCount == MAX_PHOTO_COUNT) {
            photoPaths.remove(position);

            photoCount = photoPaths.size();
            photoPaths.add("");
        } else {
            if (photoCount == 1) {
                photoPaths.remove("");
            }

            photoPaths.remove(position);
            photoCount--;
        }

        getView().showPhotos(photoPaths);

    }

    /**
     * The check counts the placeholder too, so a list holding only "" returns true. sendMessage
     * therefore also checks photoCount.
     */
    public boolean hasPhotos() {
        return photoPaths != null && photoPaths.size() > 0;
    }
}
