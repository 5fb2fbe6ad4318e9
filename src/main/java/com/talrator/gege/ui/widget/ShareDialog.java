package com.talrator.gege.ui.widget;

import android.annotation.SuppressLint;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Offers a bottom sheet of share targets and sends one share through ShareSDK. Builder collects
 * title, text, link and image URL. The constructor initializes the SDK, inflates the sheet and
 * binds its clicks to onClick. onClick checks that the target app is installed and calls shareTo,
 * which builds the share parameters and registers this object as the platform listener.
 * onComplete, onError and onCancel then show a result toast and delete the SDK cache and the
 * temporary logo file that shareTo may have written to imagePath.
 */
public class ShareDialog implements PlatformActionListener {
    private Context context;
    private BottomSheetDialog dialog;
    private String title;
    private String imageUrl;
    private String text;
    private String url;
    /**
     * Package names passed to isAppInstalled before sharing; the two Wechat targets share one
     * package, as do QQ and QZone.
     */
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    // 分享用的临时图片路径，分享结束后删除
    private String imagePath;

    public static class Builder {
        private Context context;
        private String title;
        private String imageUrl;
        private String text;
        private String url;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public ShareDialog build() {
            return new ShareDialog(this);
        }
    }

    /**
     * The order matters: setContentView has to come before getParent, because the parent is the
     * sheet container the dialog creates.
     */
    public ShareDialog(Builder builder) {
        this.context = builder.context;
        this.title = builder.title;
        this.imageUrl = builder.imageUrl;
        this.text = builder.text;
        this.url = builder.url;

        ShareSDK.initSDK(context);
        dialog = new BottomSheetDialog(context);
        dialog.getDelegate().setLocalNightMode(2);
        @SuppressLint("InflateParams")
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.bottom_sheet_dialog_share, null);
        ButterKnife.bind(this, contentView);
        dialog.setContentView(contentView);
        View parent = (View) contentView.getParent();
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(parent);
        // Measuring with 0, 0 means UNSPECIFIED on both axes, so the height is the content's full
        // natural height; used as the peek height, the sheet opens with all its content visible.
        contentView.measure(0, 0);
        int height = contentView.getMeasuredHeight();
        behavior.setPeekHeight(height);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        params.gravity = Gravity.CENTER | Gravity.TOP;
        parent.setLayoutParams(params);
    }

    /**
     * The image choice depends on imageUrl: when it is set, it is passed as a URL. When it is
     * empty, the bundled logo is written to cache and passed as a file path. If that save fails,
     * no image is set.
     */
    private void shareTo(String platformName) {
        Platform.ShareParams sharingParams = new Platform.ShareParams();
        MGToastUtil.showToast("正在跳转分享...");

        // Wechat and WechatMoments get a webpage share type with the link in setUrl. Every other
        // platform gets the link as the title URL.
        if (!platformName.equals(WechatMoments.NAME) && !platformName.equals(Wechat.NAME)) {
            sharingParams.setTitleUrl(url);
        } else {
            // 微信好友和朋友圈以网页形式分享
            sharingParams.setShareType(Platform.SHARE_WEBPAGE);
            sharingParams.setUrl(url);
        }

        sharingParams.setTitle(title);
        sharingParams.setText(text);

        // 若imageUrl为空，则使用App logo
        if (TextUtils.isEmpty(imageUrl)) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_share_app_logo);
            if (bitmap != null && !bitmap.isRecycled()) {
                String shareImagePath = saveBitmapToCache(bitmap);
                // Stored even when null; deleteTempImage skips an empty path. Each share
                // overwrites it, so only the latest file is cleaned up.
                imagePath = shareImagePath;
                if (shareImagePath != null) {
                    sharingParams.setImagePath(shareImagePath);
                }
            }
        } else {
            sharingParams.setImageUrl(imageUrl);
        }

        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(this);
        platform.share(sharingParams);
    }

    public void show() {
        dialog.show();
    }

    //=========================================================================
    @Override
    public void onCancel(Platform p, int i) {
        MGToastUtil.showToast(R.string.share_cancel);
        ShareSDK.deleteCache();
        deleteTempImage();
    }

    @OnClick({R.id.img_wx, R.id.img_wx_friends, R.id.img_qq, R.id.txt_cancel, R.id.img_qZone})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_wx: {
                if (isAppInstalled(WECHAT_PACKAGE)) {
                    shareTo(Wechat.NAME);
                } else {
                    MGToastUtil.showToast("您未安装微信");
                }
                break;
            }
            case R.id.img_wx_friends: {
                if (isAppInstalled(WECHAT_PACKAGE)) {
                    shareTo(WechatMoments.NAME);
                } else {
                    MGToastUtil.showToast("您未安装微信");
                }
                break;
            }
            case R.id.img_qq: {
                if (isAppInstalled(QQ_PACKAGE)) {
                    shareTo(QQ.NAME);
                } else {
                    MGToastUtil.showToast("您未安装QQ");
                }
                break;
            }
            case R.id.img_qZone: {
                if (isAppInstalled(QQ_PACKAGE)) {
                    shareTo(QZone.NAME);
                } else {
                    MGToastUtil.showToast("您未安装QQ");
                }
                break;
            }
            case R.id.txt_cancel:
                break;
            default:
                break;
        }
        dialog.dismiss();
    }

    @Override
    public void onComplete(Platform p, int i, HashMap<String, Object> stringObjectHashMap) {
        MGToastUtil.showToast(R.string.share_success);
        ShareSDK.deleteCache();
        deleteTempImage();
    }

    @Override
    public void onError(Platform p, int i, Throwable throwable) {
        throwable.printStackTrace();
        MGToastUtil.showToast(R.string.share_error);
        ShareSDK.deleteCache();
        deleteTempImage();
    }
    //=========================================================================

    /**
     * 检查是否安装了指定包名的应用
     *
     * @return true:已安装；false：未安装
     */
    private boolean isAppInstalled(String packageName) {
        // Querying the package with flags 0 is enough to test presence; NameNotFoundException
        // means the package is not installed and gives false.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 保存图片到缓存文件夹中
     *
     * @param bitmap
     * @return 保存后文件路径
     */
    private String saveBitmapToCache(Bitmap bitmap) {
        // Files go to <cacheDir>/share_path named by millisecond time, e.g. 1500000000000.png. After an
        // IOException the file is deleted and null is returned.
        String shareImagePath = context.getCacheDir().getAbsolutePath() + "/share_path";
        File shareImageFolder = new File(shareImagePath);
        //noinspection ResultOfMethodCallIgnored
        if (!shareImageFolder.exists()) shareImageFolder.mkdirs();
        File file = new File(shareImagePath, String.valueOf(System.currentTimeMillis()) + ".png");

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 does not affect the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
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

    // 删除临时分享图片
    private void deleteTempImage() {
        // The path is not cleared after deletion, so a later callback for the same share would
        // only try the delete again and log a failure.
        if (!TextUtils.isEmpty(imagePath)) {
            //noinspection ResultOfMethodCallIgnored,UnusedAssignment
            boolean ret = new File(imagePath).delete();
            MGLogUtil.log("###delete temp share pic " + ((ret ? "success" : "fail")));
        }
    }
}
