/*
 * Stand-in for ShareSDK's Platform: one share target. share() keeps the parameters (see
 * getLastShareParams), copies a local image into the SDK's cache, as the SDK does before handing
 * it to the target app (the caller may delete its own file once told the share ended), and
 * reports onComplete(platform, ACTION_SHARE, result) to the listener on the main thread.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;

/**
 * Records each share's parameters, copies a local image into the SDK cache and reports onComplete,
 * or the copy's IOException through onError, to the listener on the main thread; no target app or
 * service is reached, unlike ShareSDK, whose share hands the content to the chosen platform.
 */
public abstract class Platform {

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    public static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;
    private ShareParams lastShareParams;

    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(final ShareParams params) {
        lastShareParams = params;
        ShareSDK.onShare(this);
        final HashMap<String, Object> result = new HashMap<>();
        Throwable failure = null;
        if (!TextUtils.isEmpty(params.getImagePath()) && ShareSDK.cacheDir() != null) {
            File image = new File(params.getImagePath());
            File cached = new File(ShareSDK.cacheDir(), image.getName());
            try {
                ShareSDK.cacheDir().mkdirs();
                Files.copy(image.toPath(), cached.toPath(), StandardCopyOption.REPLACE_EXISTING);
                result.put("imagePath", cached.getPath());
            } catch (IOException e) {
                failure = e;
            }
        }
        final PlatformActionListener target = listener;
        if (target == null) {
            return;
        }
        final Throwable error = failure;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    target.onError(Platform.this, ACTION_SHARE, error);
                } else {
                    target.onComplete(Platform.this, ACTION_SHARE, result);
                }
            }
        });
    }

    /** What the last share() on this platform shared, or null. */
    public ShareParams getLastShareParams() {
        return lastShareParams;
    }

    /** The content of a share. */
    public static class ShareParams {
        private int shareType = SHARE_TEXT;
        private String title;
        private String titleUrl;
        private String text;
        private String url;
        private String imagePath;
        private String imageUrl;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public int getShareType() {
            return shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public String getTitleUrl() {
            return titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
