/*
 * Posts a text entry with up to nine photos to the server as a repair ticket, an after-sales
 * request or a board topic, chosen by articleType. fetchUploadToken must store a Qiniu token
 * first. Picked photos come back through onActivityResult into setPhotoPaths, which keeps an
 * empty-string placeholder for the add tile. submit validates the text, resets state, strips
 * placeholders and starts one upload per photo, compressing large files in the background first.
 * Each successful upload calls sendRequest(true), which posts only once every photo has a name.
 * The cancelled flag is shared by cancelSend, the upload callbacks, the Qiniu cancellation signal
 * and sendRequest.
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
import com.talrator.gege.enums.ArticleType;
import com.talrator.gege.enums.Event;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.base.BaseRsp;
import com.talrator.gege.network.model.rsp.TokenModel;
import com.talrator.gege.ui.BasePresenter;
import com.talrator.gege.ui.view.IArticleView;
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

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class ArticlePresenter extends BasePresenter<IArticleView> {
    private static final String logTag = "SendIMPresenter";
    /**
     * Cap handed to the picker; setPhotoPaths and removePhoto also use it to decide whether the
     * placeholder is kept.
     */
    public static final int maxPhotos = 9;

    private Activity activity;

    private ArticleType articleType;
    /**
     * Stays null with the two-argument constructor and is read only for SEND_AFTER_SALES.
     */
    private String afterSalesId;
    /* MediaScanner负责将单个文件加入MediaStore */
    private MediaScannerConnection mediaScanner;

    private String content;
    /**
     * Volatile so that a write on the main thread is seen by any thread that reads it, including
     * the cancellation signal given to UploadManager.
     */
    private volatile boolean cancelled = false;

    /*使用七牛云上传图片*/

    private UploadManager uploadManager = new UploadManager();
    /*key为文件路径，value为上传后的图片名*/
    private ArrayMap<String, String> uploadedNames = new ArrayMap<>();
    /*已经上传的图片名*/
    private ArrayList<String> uploadedImages = new ArrayList<>();
    /*上传图片的token，从服务器获取，一直保存在内存中*/
    private String uploadToken;
    /*实际的图片路径*/
    private ArrayList<String> photoPaths;
    /*获取有效的图片张数*/
    private int photoCount;

    public ArticlePresenter(Activity activity, ArticleType articleType) {
        this.activity = activity;
        this.articleType = articleType;
    }

    public ArticlePresenter(Activity activity, ArticleType articleType, String afterSalesId) {
        this.activity = activity;
        this.articleType = articleType;
        this.afterSalesId = afterSalesId;
    }

    /**
     * Runs compressImage off the UI thread, then uploads the result. currentPath is kept so that
     * onPostExecute can key the uploaded name by the original path, not the compressed file;
     * deleteAfterUpload is true so the compressed copy is deleted once the upload succeeds.
     */
    private class CompressFileTask extends AsyncTask<String, Void, File> {
        private String currentPath = "";

        @Override
        protected File doInBackground(String... params) {
            currentPath = params[0];

            return ImageLoaderUtils.compressImage(activity, currentPath, 500);
        }

        @Override
        protected void onPostExecute(File file) {
            /*压缩完成以后，再上传图片到七牛云*/
            uploadFile(currentPath, file, true);
        }
    }

    /**
     * 收集已经上传成功的图片名
     */
    private void collectUploadedImages() {
        // Rebuilds uploadedImages in photoPaths order rather than completion order. It skips any
        // path with no stored name or a name under 10 characters; with paths [a, b] where only a
        // has a 12-character name, only a's name is added.
        for (String path : photoPaths) {
            String filePath = uploadedNames.get(path);
            if (!TextUtils.isEmpty(filePath) && filePath.length() >= 10) {
                uploadedImages.add(filePath);
            }
        }
    }


    /**
     * 检查输入的有效性
     */
    private boolean validateInput() {
        // content must be non-null here; submit assigns it before calling this.
        if (TextUtils.isEmpty(content.trim())) {
            getView().showFailure(activity.getString(R.string.empty_content));
            return false;
        }
        MGLogUtil.debug(logTag, "checkInputValid:///" + content);
        return true;

    }

    private void removeEmptyPaths() {
        // 去除占位的空字符串
        while (photoPaths.contains("")) {
            photoPaths.remove("");
        }
    }

    /**
     * Must run before any upload starts: both collections are cleared so names from an earlier
     * send cannot satisfy the size check in sendRequest.
     */
    private void resetState() {
        getView().showLoading();
        getView().updateSendEnabled();
        getView().hideInput();
        /*开始发送，取消标志置为false*/
        cancelled = false;
        /*开始发送的时候将数组清空*/
        uploadedImages.clear();
        uploadedNames.clear();

    }

    private void endSending() {
        getView().updateSendEnabled();
        getView().hideLoading();
    }

    /**
     * The loop does not wait for uploads, so they finish in any order. cancelled is checked only
     * between iterations, so a failure that sets it makes the next pass show the cancelled state
     * and stop.
     */
    private void uploadAll() {
        /*开始上传图片*/
        for (String path : photoPaths) {
        /*如果用户取消发送图片，终止循环*/
            if (cancelled) {
                getView().showCancelled();
                break;
            }
            File file = new File(path);
            // 大图压缩之后再上传
            if (isLargeFile(file)) {
                new CompressFileTask().execute(path);
            } else {
                uploadFile(path, file, false);
            }

        }
    }

    // 大于500KB的文件
    private boolean isLargeFile(File file) {
        // Integer division: 512,000 bytes gives 500 and is uploaded as is, while 513,024 bytes
        // gives 501 and is compressed.
        return file.length() / 1024 > 500;
    }

    private void uploadFile(final String path, final File file, final boolean deleteAfterUpload) {
        // Without a token from fetchUploadToken, nothing is uploaded and sending ends with an
        // error.
        if (!TextUtils.isEmpty(uploadToken)) {
            // The completion handler works with both compressed and original files, because
            // deleteAfterUpload tells it whether the file is a temporary copy.
            uploadManager.put(file, null, uploadToken, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    if (!info.isOK() || response == null) {
                        MGToastUtil.show(R.string.upload_im_photo_fail);
                        // 上传图片遇到错误，终止发送消息
                        endSending();
                        // Setting the flag also stops the other uploads through the cancellation
                        // signal and makes later sendRequest calls return at once.
                        cancelled = true;
                    } else {
                        // The stored image name comes from the "name" field of the JSON response.
                        String filePath = response.opt("name").toString();
                        // 保存图片路径
                        uploadedNames.put(path, filePath);
                        //把已经上传的图片保存的数组中去，准备好作为后续发表动态时需要的参数
                        uploadedImages.add(filePath);
                        // 删除压缩而来的文件
                        if (file != null && deleteAfterUpload) {
                            MGLogUtil.logValue(logTag, file.delete());
                        }
                        // 发送消息
                        sendRequest(true);
                    }
                    MGLogUtil.debug(logTag, "qiniu:///////key" + key + "//ResponseInfo" + info + "//JSONObject" + response);
                }
            }, new UploadOptions(null, null, false,
                    new UpProgressHandler() {
                        public void progress(String key, double percent) {
                            MGLogUtil.debug(logTag, "qiniu:///////progress:////" + percent);
                        }
                    }, new UpCancellationSignal() {
                // The shared flag is what lets cancelSend or a failed upload stop uploads already
                // in progress.
                public boolean isCancelled() {
                    return cancelled;
                }
            }));
        } else if (!cancelled) {
            MGToastUtil.show(R.string.upload_im_photo_fail);
            endSending();
            cancelled = true;
        }
    }


    /**
     * The token is kept only on status 0 with data present; otherwise the earlier value remains,
     * which is null until a fetch succeeds.
     */
    public void fetchUploadToken() {
        NetClient.getUploadToken(activity, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                TokenModel tokenModel = response.parse(TokenModel.class);
                if (tokenModel == null) {
                    return;
                }
                if (tokenModel.getStatus() == 0) {// 成功
                    TokenModel.DataEntity data = tokenModel.getData();
                    if (data == null)
                        return;
                    uploadToken = data.getImage_token();
                }

                MGLogUtil.debug(logTag, "upload token status:" + tokenModel.getStatus());
            }
        });

    }


    /**
     * 从相册选取照片
     */
    public void openPhotoPicker() {
        // photoCount counts real photos only, so the placeholder never counts toward the limit.
        if (photoCount == maxPhotos) {
            MGToastUtil.show(R.string.photos_maxed);
            return;
        }
        Intent intent = new Intent(activity, PhotoPickerActivity.class);
        intent.putExtra(PhotoPickerActivity.EXTRA_SHOW_CAMERA, true);
        intent.putExtra(PhotoPickerActivity.EXTRA_SELECT_MODE, PhotoPickerActivity.MODE_MULTI);
        intent.putExtra(PhotoPickerActivity.EXTRA_MAX_NUM, maxPhotos);
        // The picker gets a copy without the placeholder, while photoPaths keeps it. The request
        // code must match the one checked in onActivityResult.
        ArrayList<String> refreshedPhotoPaths = new ArrayList<>();
        if (photoPaths != null) {
            refreshedPhotoPaths.addAll(photoPaths);
            while (refreshedPhotoPaths.contains("")) {
                refreshedPhotoPaths.remove("");
            }
        }

        intent.putStringArrayListExtra(PhotoPickerActivity.EXTRA_PHOTO_PATHS, refreshedPhotoPaths);
        activity.startActivityForResult(intent, UINavi.REQUEST_CODE_PICK_PHOTOS);

    }

    @Override
    public void onResume() {
        getView().hideInput();
    }

    @Override
    public void onPause() {
        MGLogUtil.debug(logTag, "onResume:" + photoCount);
        // Re-enables the send control only when at least one real photo is selected.
        if (photoCount > 0)
            getView().updateSendEnabled();
    }


    /**
     * Setting cancelled first stops any in-flight upload and blocks sendRequest; pending network
     * requests registered under SendIMActivity's simple name are cancelled as well.
     */
    public void cancelSend() {
        this.cancelled = true;
        MGNetworkRequestManager.cancelRequests(SendIMActivity.class.getSimpleName());
        getView().showCancelled();
        getView().updateSendEnabled();
    }

    /**
     * Only the connection created by the most recent scanMedia call is reachable here.
     */
    public void disconnectScanner() {
        if (mediaScanner != null && mediaScanner.isConnected()) {
            mediaScanner.disconnect();
        }
    }

    /**
     * The placeholder counts, so a list holding only "" returns true while photoCount is 0; submit
     * therefore checks photoCount too.
     */
    public boolean hasPhotos() {
        return photoPaths != null && photoPaths.size() > 0;
    }


    private void sendRequest(boolean addPhotos) {
        if (cancelled) {
            return;
        }
        // Upload completions call this once per photo. With 3 photos, the first two calls return
        // here at sizes 1 and 2 and the third goes on at size 3. photoPaths has no placeholders at
        // this point, so the sizes compare real photos.
        if (addPhotos && uploadedImages.size() < photoPaths.size()) {
            return;
        }

        // Cleared and rebuilt from uploadedNames so the images follow photoPaths order. Without
        // photos, "images[]" is sent as an empty list.
        uploadedImages.clear();
        if (addPhotos)
            collectUploadedImages();
        MGRequestParams params = new MGRequestParams();
        params.put("content", content);
        params.put("images[]", uploadedImages);
        // Read for every type but used only by SEND_TOPIC.
        String boardId = PersistentData.getInstance().getBoardId();

        MGResponseListener listener = new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                if (isDetached()) {
                    return;
                }
                // Called before parsing, so loading ends for any response, including one that
                // cannot be parsed.
                endSending();

                BaseRsp baseRsp = response.parse(BaseRsp.class);
                if (baseRsp == null) {
                    getView().showFailure(null);
                    return;
                }
                if (baseRsp.getStatus() == 0) {
                    getView().showSuccess();
                }else
                    getView().showFailure(null);
                MGLogUtil.debug(logTag, "requestForSendIM" + response.getBody());
            }
        };
        switch (articleType) {
            case SEND_REPAIRS:
                NetClient.postEstateTicket(activity, params, listener);
                break;
            case SEND_AFTER_SALES:
                NetClient.postAftermarket(activity, afterSalesId, params, listener);
                break;
            case SEND_TOPIC:
                NetClient.postBoardTopic(activity, boardId, params, listener);
                break;
            // Any other type only logs: no request is sent and endSending is not called.
            default:
                MGLogUtil.error(logTag, "没有实现该发布类型" + articleType);
                break;
        }

    }


    /**
     * Refills the same list instance. photoCount is the picked count before the placeholder is
     * added: 3 picked gives [p1, p2, p3, ""] with photoCount 3, while 9 picked gives no
     * placeholder.
     */
    private void setPhotoPaths(ArrayList<String> photoPaths) {
        if (this.photoPaths == null) {
            this.photoPaths = new ArrayList<>();
        }

        this.photoPaths.clear();
        this.photoPaths.addAll(photoPaths);
        // 预留一个图片显示加号
        photoCount = photoPaths.size();
        if (this.photoPaths.size() < maxPhotos && !this.photoPaths.contains("")) {
            this.photoPaths.add("");
        }
        getView().showImages(this.photoPaths);
    }


    /**
     * 扫描照片，使其加入媒体库
     */
    public void scanMedia(Event.RefreshMediaEvent event) {
        // Each call replaces mediaScanner; the client gets the connection so it can use it once
        // connected.
        MGMediaScannerConnectionClient client = new MGMediaScannerConnectionClient(event.getPath());
        mediaScanner = new MediaScannerConnection(activity.getApplicationContext(), client);
        client.setScannerConnection(mediaScanner);
        mediaScanner.connect();
    }

    /**
     * 删除指定照片
     */
    public void removePhoto(int index) {
        // 删除图片后需要添加一个占位的图片
        if (photoCount == maxPhotos) {
            // A full list has no placeholder: removing one of 9 leaves 8 paths, photoCount becomes
            // 8 and "" is appended.
            photoPaths.remove(index);
            photoCount = photoPaths.size();
            photoPaths.add("");

        } else {
            // 去除空字符串
            if (photoCount == 1) {
                // With one photo the list is [p1, ""]; the placeholder goes first, so removing
                // index 0 leaves an empty list and photoCount 0.
                photoPaths.remove("");
            }
            photoPaths.remove(index);
            photoCount--;
        }

        getView().showImages(photoPaths);
    }


    public void submit(String text, boolean hasPhotos) {
        // Nothing is stored or changed when offline.
        if (!isNetworkConnected()) {
            MGToastUtil.show(R.string.connected_first);
            return;
        }
        content = text;
        if (!hasPhotos || photoCount == 0) {
            if (validateInput()) {
                // 没有待上传的图片
                resetState();
                sendRequest(false);
            }
        } else if ((articleType == ArticleType.SEND_REPAIRS && validateInput())
                || (articleType == ArticleType.SEND_AFTER_SALES && validateInput())
                || articleType == ArticleType.SEND_TOPIC) {
            resetState();
            removeEmptyPaths();
            uploadAll();
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isDetached())
            return;

        // Only the picker request code is handled; results for other codes are ignored.
        switch (requestCode) {
            case UINavi.REQUEST_CODE_PICK_PHOTOS:// 照片选择
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> list = data.getStringArrayListExtra(PhotoPickerActivity.KEY_RESULT);
                    setPhotoPaths(list);
                }
                break;
        }
    }
}
