/*
 * Offers a bottom sheet for sharing a forum topic link through ShareSDK to Wechat, WechatMoments,
 * QQ or QZone. The Builder gathers the context, text, image, user name and the forum and topic
 * ids. The constructor turns the ids into the shared link, initialises ShareSDK and prepares the
 * sheet, and show displays it. A tap reaches onClick, which checks that the target app is
 * installed, calls shareTo and closes the sheet. ShareSDK then reports back through onComplete,
 * onError or onCancel; each one clears the SDK cache and deletes any logo image that shareTo wrote
 * to the cache directory.
 */
package com.talrator.gege.ui.widget;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.talrator.gege.config.NetConfig;
import com.talrator.gege.util.ImageLoaderUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class ShareIMDialog implements PlatformActionListener {
    /**
     * These package names are passed to isAppInstalled. WECHAT_PACKAGE gates both Wechat targets,
     * and QQ_PACKAGE gates both QQ and QZone.
     */
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private Context           context;
    private BottomSheetDialog dialog;
    private String            text;
    private String            imageUrl;
    private String            url;
    private String            userName;
    /**
     * Absolute path of the logo PNG written by saveBitmapToCache, kept so the share callbacks can
     * delete it. It stays null when a remote imageUrl is shared.
     */
    private String            shareImagePath;

    public ShareIMDialog(Builder builder) {
        this.context = builder.context;
        this.userName = builder.userName;
        // With forumId "3" and topicId "42" the link is WEB_URL + "/forum/3/topic/42". A missing
        // id is concatenated as the text null.
        this.url = NetConfig.WEB_URL + "/forum/" + builder.forumId + "/topic/" + builder.topicId;
        this.text = builder.text;
        this.imageUrl = builder.imageUrl;

        // ShareSDK is initialised here, before shareTo asks it for a Platform.
        ShareSDK.initSDK(context);

        dialog = new BottomSheetDialog(context);
        dialog.getDelegate().setLocalNightMode(2);
        View view = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_dialog_share, null);
        // Binding against the inflated view wires the four share views and the cancel view to
        // onClick.
        ButterKnife.bind(this, view);
        dialog.setContentView(view);
        // After setContentView the view sits inside the sheet's container, whose behavior and
        // layout params are adjusted below.
        View parent = (View) view.getParent();

        BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
        // measure(0, 0) measures with unspecified width and height, so the peek height equals the
        // content's full natural height and all of the sheet shows when it opens.
        view.measure(0, 0);
        behavior.setPeekHeight(view.getMeasuredHeight());
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        // Pins the sheet container to the top and horizontal centre of its coordinator parent.
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        parent.setLayoutParams(params);
    }

    /**
     * Builds the share parameters for the ShareSDK platform named plat and starts the share. The
     * result arrives later on one of this class's listener callbacks.
     */
    private void shareTo(String plat) {
        Platform.ShareParams sp = new Platform.ShareParams();

        MGToastUtil.showToast("正在跳转分享...");

        // Both Wechat platforms get a web-page share that carries the link as its URL. QQ and
        // QZone get the link as the title's hyperlink instead.
        if (plat.equals(WechatMoments.NAME) || plat.equals(Wechat.NAME)) {
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setUrl(url);
        } else {
            sp.setTitleUrl(url); // 标题的超链接
        }
        // The title is the user name with an at sign in front, so "abc" becomes "@abc".
        sp.setTitle("@" + userName);
        sp.setText(text);

        // Without an image URL, the bundled app logo is decoded and saved as a file, because it is
        // passed by path. If saving fails, the share goes ahead with no image.
        if (TextUtils.isEmpty(imageUrl)) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_share_app_logo);
            if (bitmap != null && !bitmap.isRecycled()) {
                shareImagePath = saveBitmapToCache(bitmap);
                if (shareImagePath != null) {
                    sp.setImagePath(shareImagePath);
                }
            }
        } else {
            // A given image URL is passed through ImageLoaderUtils.getImageBaseUrl and shared by
            // URL, so no temporary file is made.
            sp.setImageUrl(ImageLoaderUtils.getImageBaseUrl(imageUrl));
        }

        Platform platform = ShareSDK.getPlatform(plat);
        // Registering this object means onComplete, onError or onCancel runs once the platform
        // finishes.
        platform.setPlatformActionListener(this); // 设置分享事件回调
        platform.share(sp);
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onCancel(Platform platform, int i) {
        MGToastUtil.showToastRes(R.string.share_cancel);
        // All three callbacks end the same way: they clear ShareSDK's cache and remove the
        // temporary logo file, if one was written.
        ShareSDK.deleteCache();
        deleteShareImage();
    }

    /**
     * The cancel view, txt_cancel, matches no case below and only reaches the dismiss at the end.
     */
    @OnClick({R.id.img_qZone, R.id.img_qq, R.id.img_wx, R.id.img_wx_friends, R.id.txt_cancel})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_qZone:
                // A share starts only when the app's package is installed. Otherwise a toast says
                // the app is missing and no share is started.
                if (isAppInstalled(QQ_PACKAGE)) {
                    shareTo(QZone.NAME);
                } else {
                    MGToastUtil.showToast("您未安装QQ");
                }
                break;
            case R.id.img_qq:
                if (isAppInstalled(QQ_PACKAGE)) {
                    shareTo(QQ.NAME);
                } else {
                    MGToastUtil.showToast("您未安装QQ");
                }

                break;
            case R.id.img_wx:
                if (isAppInstalled(WECHAT_PACKAGE)) {
                    shareTo(Wechat.NAME);
                } else {
                    MGToastUtil.showToast("您未安装微信");
                }

                break;
            case R.id.img_wx_friends:
                if (isAppInstalled(WECHAT_PACKAGE)) {
                    shareTo(WechatMoments.NAME);
                } else {
                    MGToastUtil.showToast("您未安装微信");
                }
                break;
        }
        // The sheet closes after every tap, whether a share started, the app was missing, or
        // cancel was pressed.
        dialog.dismiss();
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        MGToastUtil.showToastRes(R.string.share_success);
        ShareSDK.deleteCache();
        deleteShareImage();
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        throwable.printStackTrace();
        MGToastUtil.showToastRes(R.string.share_error);
        ShareSDK.deleteCache();
        deleteShareImage();
    }

    private boolean isAppInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that is turned into false.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return (info != null);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    private String saveBitmapToCache(Bitmap bitmap) {
        // Files go into a share_path folder under the app's cache directory, which is created on
        // first use.
        String cacheDir = context.getCacheDir().getAbsolutePath() + "/share_path";
        File path = new File(cacheDir);
        if (!path.exists()) {
            path.mkdirs();
        }
        // Naming the file by the current time in milliseconds gives each save its own file.
        File tempFile = new File(cacheDir, System.currentTimeMillis() + ".png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(tempFile);
            // The quality argument has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure the partial file is removed and null is returned, so shareTo sets
            // no image path.
            tempFile.delete();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return tempFile.getAbsolutePath();
    }

    private void deleteShareImage() {
        // Does nothing when no logo file was written, as when a remote image URL was shared. The
        // result of the delete is only logged.
        if (!TextUtils.isEmpty(shareImagePath)) {
            boolean result = new File(shareImagePath).delete();
            MGLogUtil.log("###delete temp share pic " + (result ? "success" : "fail"));
        }
    }

    /**
     * Collects the share content through chained setters. build then creates the dialog, which
     * inflates its views right away. Any value that is not set stays null.
     */
    public static class Builder {
        private Context context;
        private String  text;
        private String  imageUrl;
        private String  topicId;
        private String  forumId;
        private String  userName;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setForumId(String forumId) {
            this.forumId = forumId;
            return this;
        }


        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }


        public Builder setTopicId(String topicId) {
            this.topicId = topicId;
            return this;
        }

        public ShareIMDialog build() {
            return new ShareIMDialog(this);
        }
    }

}
