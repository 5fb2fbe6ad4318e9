/*
 * Invite screen that shares an app download link to one of four social targets through ShareSDK. A
 * tap stores the clicked view and calls resetPermissionCallback. The share itself runs from
 * notifyPermissionGranted, which passes that view to shareByButton; shareByButton checks that the
 * target app is installed, then calls shareTo. shareTo builds the share parameters, writes the
 * logo as a PNG into the cache for the thumbnail, and registers this activity as the listener. The
 * complete, error and cancel callbacks each clear the SDK cache, show a toast and delete the
 * temporary image.
 */
package com.talrator.gege.ui.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.mglibrary.util.MGLogUtil;
import com.android.mglibrary.util.MGToastUtil;
import com.talrator.gege.R;
import com.talrator.gege.ui.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * 我要邀请
 *
 */
public class ShareAppActivity extends BaseActivity implements PlatformActionListener {

    private static final String TAG = "ShareAppActivity";
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String SHARE_URL = "http://m.sharehost.example/app/download/latest?source=kdchaxun";
    /**
     * Set by onClick and read later by notifyPermissionGranted, since the permission callbacks
     * receive no view.
     */
    private View clickedView;
    /**
     * Path of the latest thumbnail written by shareTo. Each of the three listener callbacks
     * deletes that file.
     */
    private String tempSharePicPath;

    @Override
    protected boolean useTranslucentStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_app);
        ButterKnife.bind(this);
        // The SDK is initialised here, before any tap can reach ShareSDK.getPlatform in shareTo.
        ShareSDK.initSDK(activity);
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();

        setHeaderTitleRes(R.string.invite);
    }

    @OnClick({R.id.txt_wx, R.id.txt_wx_friends, R.id.txt_qq, R.id.txt_qzone})
    public void onClick(View view) {
        this.clickedView = view;
        resetPermissionCallback();
    }

    @Override
    protected void notifyPermissionGranted() {
        super.notifyPermissionGranted();
        shareByButton(clickedView);
    }

    @Override
    protected void notifyPermissionDenied() {
        super.notifyPermissionDenied();
        // When permission is denied, no share is attempted; only this toast is shown.
        MGToastUtil.show("无法分享，请打开SD卡访问权限");
    }

    private void shareByButton(View view) {
        // Any other id matches no case, so nothing is shared and no toast is shown.
        switch (view.getId()) {
            case R.id.txt_wx: {
                if (isAppInstalled(WECHAT_PACKAGE)) {
                    shareTo(Wechat.NAME);
                } else {
                    MGToastUtil.show("您未安装微信");
                }
                break;
            }
            case R.id.txt_wx_friends: {
                if (isAppInstalled(WECHAT_PACKAGE)) {
                    shareTo(WechatMoments.NAME);
                } else {
                    MGToastUtil.show("您未安装微信");
                }
                break;
            }

            case R.id.txt_qq: {
                if (isAppInstalled(QQ_PACKAGE)) {
                    shareTo(QQ.NAME);
                } else {
                    MGToastUtil.show("您未安装QQ");
                }
                break;
            }

            case R.id.txt_qzone: {
                if (isAppInstalled(QQ_PACKAGE)) {
                    shareTo(QZone.NAME);
                } else {
                    MGToastUtil.show("您未安装QQ");
                }
                break;
            }
        }
    }

    private boolean isAppInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // the catch turns that into false.
            PackageInfo info = activity.getPackageManager().getPackageInfo(packageName, 0);
            if (info != null) {
                return true;
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void shareTo(String platformName) {
        Platform.ShareParams sp = new Platform.ShareParams();
        // The two Wechat targets use the webpage share type with setUrl; QQ and QZone receive the
        // link through setTitleUrl.
        if (platformName.equals(WechatMoments.NAME) || platformName.equals(Wechat.NAME)) {
            sp.setShareType(Platform.SHARE_WEBPAGE);
            /**  设置微信点击分享内容的跳转链接 */
            sp.setUrl(SHARE_URL);
        } else {
            sp.setTitleUrl(SHARE_URL);
        }
        sp.setTitle(activity.getString(R.string.share_title));
        /**  设置分享的文本 */
        sp.setText(activity.getString(R.string.share_content));
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_share_app_logo);
        // If decoding or writing the image fails, the share still goes out, just without an image
        // path.
        if (bitmap != null && !bitmap.isRecycled()) {
            /** 设置分享缩略图 */
            tempSharePicPath = saveBitmapToCache(bitmap);
            if (tempSharePicPath != null) {
                sp.setImagePath(tempSharePicPath);
            }
        }
        Platform platform = ShareSDK.getPlatform(platformName);
        // This activity receives the outcome, so each callback below cleans up after the share.
        platform.setPlatformActionListener(this);
        platform.share(sp);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        ShareSDK.deleteCache();
        MGToastUtil.showRes(R.string.share_success);
        deleteTempSharePic();
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        throwable.printStackTrace();
        ShareSDK.deleteCache();
        MGToastUtil.showRes(R.string.share_error);
        deleteTempSharePic();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        ShareSDK.deleteCache();
        MGToastUtil.showRes(R.string.share_cancel);
        deleteTempSharePic();
    }

    /**
     * 缓存分享图片
     */
    private String saveBitmapToCache(Bitmap bitmap) {
        File file;
        // Files go in a share_path subfolder of the app cache, named by the current time in
        // milliseconds plus .png.
        String dir = activity.getCacheDir().getAbsolutePath() + "/share_path";
        File shareDir = new File(dir);
        if (!shareDir.exists()) {
            shareDir.mkdirs();
        }
        file = new File(dir, System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written file is removed, and returning null tells shareTo to send no image.
            file.delete();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * 删除临时生成的分享图片
     */
    private void deleteTempSharePic() {
        // Only the path from the most recent shareTo is deleted, and the delete result is only
        // logged.
        if (!TextUtils.isEmpty(tempSharePicPath)) {
            boolean result = new File(tempSharePicPath).delete();
            MGLogUtil.log("###delete temp share pic " + (result ? "success" : "fail"));
        }
    }
}
