package com.android.mglibrary.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

/**
 * 图片加载，基于 Glide
 * <p>
 * Besides http(s) and file:// addresses, "drawable://" + resource id loads an app drawable. A
 * placeholder of 0 means none; the placeholder also stays when the load fails. Width and height
 * of 0 or less load at the view's size.
 */
public class MGImageLoader {

    private static final String DRAWABLE_SCHEME = "drawable://";

    private MGImageLoader() {
    }

    public static void display(ImageView imageView, String url) {
        displayImage(imageView, url);
    }

    public static void displayImage(ImageView imageView, String url) {
        displayImage(imageView, url, 0);
    }

    public static void displayImage(ImageView imageView, String url, int placeholderResId) {
        displayImage(imageView, url, placeholderResId, 0, 0);
    }

    public static void displayImage(ImageView imageView, String url, int placeholderResId,
                                    int width, int height) {
        displayImage(imageView, url, placeholderResId, width, height, null);
    }

    public static void displayImage(ImageView imageView, String url, int placeholderResId,
                                    int width, int height, ImageView.ScaleType scaleType) {
        displayImage(imageView.getContext(), imageView, url, placeholderResId, width, height, scaleType, false);
    }

    /**
     * A scaleType is set on the view before loading, and Glide crops or fits the image to match
     * it. With circle, the image is cut to the largest centred circle (CropCircleTransformation)
     * instead.
     */
    public static void displayImage(Context context, ImageView imageView, String url, int placeholderResId,
                                    int width, int height, ImageView.ScaleType scaleType, boolean circle) {
        DrawableRequestBuilder<?> request = load(Glide.with(context), url);
        if (placeholderResId != 0) {
            request.placeholder(placeholderResId);
        }
        if (width > 0 && height > 0) {
            request.override(width, height);
        }
        if (scaleType != null) {
            imageView.setScaleType(scaleType);
        }
        if (circle) {
            request.bitmapTransform(new CropCircleTransformation(context));
        }
        request.into(imageView);
    }

    public static void loadImage(ImageView imageView, String url, int placeholderResId,
                                 int width, int height, ImageView.ScaleType scaleType) {
        loadImage(imageView.getContext(), imageView, url, placeholderResId, width, height, scaleType);
    }

    public static void loadImage(Context context, ImageView imageView, String url, int placeholderResId,
                                 int width, int height, ImageView.ScaleType scaleType) {
        displayImage(context, imageView, url, placeholderResId, width, height, scaleType, false);
    }

    /**
     * Loads the image as a drawable and sets it on the view without a cross-fade, for views that
     * draw the bitmap themselves (a circular avatar view, for example). The view keeps its
     * current image until the drawable arrives.
     */
    public static void getDrawable(ImageView imageView, String url) {
        load(Glide.with(imageView.getContext()), url).into(new ViewTarget<ImageView, GlideDrawable>(imageView) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                view.setImageDrawable(resource);
            }
        });
    }

    private static DrawableRequestBuilder<?> load(RequestManager manager, String url) {
        if (url != null && url.startsWith(DRAWABLE_SCHEME)) {
            return manager.load(Integer.valueOf(url.substring(DRAWABLE_SCHEME.length())));
        }
        return manager.load(url);
    }
}
