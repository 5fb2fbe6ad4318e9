/*
 * Shows and edits the signed-in user's profile: name, phone, board and avatar come from
 * PersistentData, and taps open the nickname or board editors or start an avatar change. An avatar
 * change runs as a chain of activity results: a gallery pick or camera capture leaves its image in
 * avatarUri, a square crop follows, and the cropped bitmap is JPEG-encoded and uploaded with a
 * token fetched at creation. The returned name is then saved to the user record through NetClient.
 * clickEnabled is shared across that chain and blocks clicks and back while an upload is in
 * flight, and avatarUri survives recreation through the saved instance state.
 */
package com.talrator.gege.ui.activity;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.mglibrary.imageloader.MGImageLoader;
import com.android.mglibrary.network.MGNetworkRequest;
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
import com.talrator.gege.network.model.rsp.UserModel;
import com.talrator.gege.ui.BaseActivity;
import com.talrator.gege.ui.widget.CircleImageView;
import com.talrator.gege.ui.widget.CustomDialog;
import com.talrator.gege.util.FunctionUtils;
import com.talrator.gege.util.ImageLoaderUtils;
import com.talrator.gege.util.PersistentData;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class ModifyInfoActivity extends BaseActivity {
    private static final String TAG = "ModifyInfoActivity";

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to route each
     * step of the avatar chain.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_CROP = 2;
    private static final int REQUEST_PICK = 3;


    @Bind(R.id.tv_header_middle_title)
    TextView tvTitle;

    @Bind(R.id.user_avatar)
    CircleImageView userAvatar;

    @Bind(R.id.txt_name)
    TextView txtName;

    @Bind(R.id.txt_phone)
    TextView txtPhone;

    @Bind(R.id.tv_board)
    TextView tvBoardName;

    @Bind(R.id.title_area)
    View mTitleArea;

    /**
     * avatarFile is the camera's output file; avatarUri is the image the crop step reads, set
     * either by openCamera or by a gallery pick.
     */
    private File avatarFile;
    private Uri avatarUri;
    private static final String KEY_AVATAR_URI = "avatar_uri";
    /**
     * Filled asynchronously by fetchUploadToken; while it is still empty, uploadAvatar reports
     * failure instead of uploading.
     */
    private String uploadToken;

    /**
     * Set to false once a cropped avatar starts uploading and back to true when the upload fails
     * or the replenishInfo response arrives. While false, all clicks and the back key are ignored.
     */
    private boolean clickEnabled =true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // avatarUri is restored first because the camera or gallery app may have caused this
        // activity to be recreated, and the crop step that follows needs the same URI.
        if (savedInstanceState != null) {
            avatarUri = savedInstanceState.getParcelable(KEY_AVATAR_URI);
        }
        setContentView(R.layout.activity_modify_info);
        // The fields are usable only after binding, so showUserInfo must come after this call.
        ButterKnife.bind(this);

        showUserInfo();
        // The token is fetched up front so it is likely ready by the time the user finishes
        // picking and cropping.
        prefetchUploadToken();

    }

    //头像裁剪
    private void cropAvatar() {
        // This is the implicit crop action; matching apps are queried first because starting an
        // intent nothing resolves would throw.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        //获取裁剪资源列表
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
        if (list.size() == 0) {
            MGToastUtil.showToast("can't find crop app");
            return;
        } else {
            // The crop source is whichever URI the camera or gallery step last left in avatarUri.
            intent.setData(avatarUri);
            //裁剪完毕的图片尺寸
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);
            //设置宽高比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);

            intent.putExtra("scale", true);
            //设置是否返回数据
            intent.putExtra("return-data", true);

            // From N on, avatarUri may be a FileProvider content URI, so read access is granted to
            // the crop app through FunctionUtils before launch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FunctionUtils.grantUriPermissionToActivities(activity, intent, avatarUri);
            }

            // The first matching crop app is targeted explicitly, so no chooser is shown.
            ResolveInfo res = list.get(0);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

            //开启剪裁的Activity
            startActivityForResult(intent, REQUEST_CROP);
        }
    }

    /**
     * Reached from onActivityResult for REQUEST_CROP. If the extras are missing, nothing happens
     * and clickEnabled stays as it was.
     */
    private void handleCropResult(Intent result) {
        Bundle extras = result.getExtras();
        if (null != extras) {
            Bitmap bitmap = extras.getParcelable("data");
            // 判断网络
            if(!isNetworkConnected()){
                MGToastUtil.showToast("没有网络，头像上传失败。。。");
                return;
            }
            userAvatar.setImageBitmap(bitmap);

            // Clicks stay locked until uploadAvatar or saveAvatar resets this flag, on each
            // failure path or after the save response.
            clickEnabled =false;
            MGToastUtil.showToast("头像上传中...");
            //上传到服务器

            byte[] bytes = ImageLoaderUtils.bitmapToJpegBytes(bitmap);
            uploadAvatar(bytes);
        }

    }

    /**
     * Records the uploaded image name as the user's avatar on the server. On status 0 it also
     * updates the local user copy and posts RefreshAvatarEvent so listeners can reload the avatar.
     */
    private void saveAvatar(String avatarUrl) {
        MGRequestParams params = new MGRequestParams();
        params.put("avatar", avatarUrl);
        NetClient.putUser(activity, params, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {

                BaseRsp responseData = response.parse(BaseRsp.class);
                // A response that cannot be parsed counts as failure and unlocks clicks.
                if (responseData == null) {
                    MGToastUtil.showToast(R.string.upload_avatar_fail);
                    clickEnabled =true;
                    return;
                }

                if (responseData.getStatus() == 0) {
                    MGToastUtil.showToast(R.string.upload_avatar_success);
                    UserModel userModel = PersistentData.getInstance().getUserInfo();
                    userModel.setAvatar(avatarUrl);
                    PersistentData.getInstance().setUserInfo(userModel);

                    EventBus.getDefault().post(new Event.RefreshAvatarEvent());
                } else {
                    MGToastUtil.showToast(R.string.upload_avatar_fail);
                }

                // Clicks unlock on both the success path and the non-zero status path.
                clickEnabled =true;

                MGLogUtil.log(TAG, "requestForReplenishInfo://" + response.getBody());
            }
        });
    }

    private void prefetchUploadToken() {
        fetchUploadToken();
    }

    /**
     * Phone and avatar are set once here; nickname and board are set in onResume so they update
     * after returning from their editors.
     */
    private void showUserInfo() {
        tvTitle.setText(R.string.title_modify_info);
        String phone = PersistentData.getInstance().getUserInfo().getUsername();
        txtPhone.setText(phone);

        String avatarUrl = PersistentData.getInstance().getUserInfo().getAvatar();
        // With no stored avatar URL, nothing is loaded into the view.
        if (!TextUtils.isEmpty(avatarUrl)) {
            MGImageLoader.displayImage(userAvatar, ImageLoaderUtils.getImageBaseUrl(avatarUrl), R.drawable.icon_default_avatar);
        }
    }

    @OnClick({R.id.fl_choose_board, R.id.fl_back, R.id.fl_modify_name, R.id.user_avatar})
    public void onClick(View view) {

        // While an upload is in flight this guard stops a second avatar change or leaving the
        // screen mid-chain.
        if(!clickEnabled){
            return;
        }
        switch (view.getId()) {
            //点击进入修改昵称页面
            case R.id.fl_modify_name:
                Intent intent = new Intent(activity, ModifyNickNameActivity.class);
                startActivity(intent);
                break;

            //点击进入选择板块页面
            case R.id.fl_choose_board:
                Intent intentToBoard = new Intent(activity, ChooseBoardActivity.class);
                startActivity(intentToBoard);
                break;

            case R.id.fl_back:
                goBack();
                break;

            //点击修改头像
            case R.id.user_avatar:
                // Checked before the dialog so an offline user never starts a pick or capture that
                // could only fail at upload.
                if (!isNetworkConnected()) {
                    showConnectFirstToast();
                    return;
                }
                createSelectAvatarDialog();

                break;

        }
    }

    /**
     * Hook reached once camera permission is granted, as requested by the dialog's camera button;
     * it is the only caller of openCamera here.
     */
    @Override
    protected void onCameraPermissionGranted() {
        openCamera();
    }

    private void createSelectAvatarDialog() {

        CustomDialog.Builder customBuilder = new CustomDialog.Builder(activity);
        customBuilder.setCancelable(true)
                .setTitleSize(18)
                .setTitle("选择头像")
                .setButtonColor(R.color.btn_blue)
                .setNegativeButton("相册", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, REQUEST_PICK);
                    }
                })
                .setPositiveButton("拍照", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        checkCameraPermission();

                    }
                })
                .create().show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (avatarUri != null) {
            outState.putParcelable(KEY_AVATAR_URI, avatarUri);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled step ends the chain silently; clickEnabled is still true here because it is
        // only cleared after a crop.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // The capture was written to avatarUri through EXTRA_OUTPUT, so the crop reads it from
            // there.
            case REQUEST_CAMERA:
                cropAvatar();
                break;

            case REQUEST_CROP:
                if(data != null){
                    handleCropResult(data);
                }
                break;

            case REQUEST_PICK:
                // The picked image's URI replaces avatarUri, so the crop uses it instead of any
                // earlier capture.
                avatarUri = data.getData();
                cropAvatar();
                break;
        }
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The millisecond timestamp gives each capture its own file name in external storage.
        avatarFile = new File(Environment.getExternalStorageDirectory(),
                "avatar" + "_" + String.valueOf(System.currentTimeMillis()) + ".png");

        // From N on, file URIs may not be handed to other apps, so a FileProvider URI under the
        // package-name-plus-.provider authority is used and access is granted to the camera app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            avatarUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", avatarFile);
            FunctionUtils.grantUriPermissionToActivities(activity, intent, avatarUri);
        } else {
            avatarUri = Uri.fromFile(avatarFile);
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, avatarUri);

        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed; during an upload it does nothing instead of closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(clickEnabled){
                goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //从PersistentData中获取nickName
        CharSequence nickName = PersistentData.getInstance().getUserInfo().getNickname();
        if (!TextUtils.isEmpty(nickName)) {
            txtName.setText(nickName);
        } else {
            txtName.setText(getText(R.string.not_set_nick_name_yet));
        }

        //从PersistentData中获取boardName
        CharSequence boardName = PersistentData.getInstance().getBoardName();
        if (!TextUtils.isEmpty(boardName)) {
            tvBoardName.setText(boardName);
        } else {
            tvBoardName.setText(getText(R.string.not_set_board_yet));
        }

    }

    @Override
    protected void applyHeaderInset() {
        // The title area is padded by the status bar height because this screen opts into a
        // translucent status bar.
        addStatusBarHeight(mTitleArea,mTitleArea);
    }

    private void fetchUploadToken() {
        NetClient.getUploadToken(activity, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                // An unparsable response or a non-zero status leaves uploadToken unset, and a
                // later upload then fails with a toast.
                TokenModel responseData = response.parse(TokenModel.class);

                if (responseData == null) {
                    return;
                }

                if (responseData.getStatus() == 0) {
                    TokenModel.DataEntity dataEntity = responseData.getData();
                    uploadToken = dataEntity.getImage_token();
                }

                MGLogUtil.log(TAG, "upload token" + response.getBody());

            }
        });
    }

    private void uploadAvatar(byte[] bitmapBytes) {
        // The raw JPEG bytes are sent with a null key and no options; the completion handler
        // drives the next step.
        UploadManager uploadManager = new UploadManager();
        if (!TextUtils.isEmpty(uploadToken)) {
            uploadManager.put(bitmapBytes, null, uploadToken, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    // Success is judged only by a name field in the JSON reply; a null reply or a
                    // missing name counts as failure and unlocks clicks.
                    Object name = response == null ? null : response.opt("name");
                    if (name == null) {
                        MGToastUtil.showToast(R.string.upload_avatar_fail);
                        clickEnabled =true;
                        return;
                    }
                    String avatarUrl = name.toString();
                    // From here on, saveAvatar is responsible for unlocking clicks.
                    saveAvatar(avatarUrl);
                    MGLogUtil.log(TAG, "avatar url" + avatarUrl);
                }
            }, null);
        } else {
            // With no token the upload is not attempted and clicks unlock at once; the token is
            // not fetched again here.
            MGToastUtil.showToast(R.string.upload_avatar_fail);
            clickEnabled =true;
        }

    }

    @Override
    protected boolean useTranslucentStatusBar() {
        // Turns on the translucent status bar that applyHeaderInset compensates for.
        return true;
    }
}
