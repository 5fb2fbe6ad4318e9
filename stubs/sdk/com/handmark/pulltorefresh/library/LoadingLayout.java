/*
 * Stand-in for Android-PullToRefresh's LoadingLayout: the header (pull from start) or footer
 * (pull from end) of a PullToRefreshBase, an image and a label that follows the pull's state. An
 * animated image runs while refreshing.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the library's LoadingLayout, which is abstract and shows a progress bar and a second,
 * last-updated label, this stub is concrete with one image and one label, and its default labels
 * are fixed Chinese strings rather than string resources.
 */
class LoadingLayout extends LinearLayout implements ILoadingLayout {

    private final ImageView image;
    private final TextView label;
    private CharSequence pullLabel;
    private CharSequence refreshingLabel;
    private CharSequence releaseLabel;

    LoadingLayout(Context context, boolean start) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        image = new ImageView(context);
        int size = Math.round(24 * getResources().getDisplayMetrics().density);
        addView(image, new LayoutParams(size, size));
        label = new TextView(context);
        label.setPadding(size / 2, 0, 0, 0);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        pullLabel = start ? "下拉刷新" : "上拉加载更多";
        refreshingLabel = "正在加载...";
        releaseLabel = start ? "松开刷新" : "松开加载";
        reset();
    }

    void pullToRefresh() {
        label.setText(pullLabel);
    }

    void releaseToRefresh() {
        label.setText(releaseLabel);
    }

    void refreshing() {
        label.setText(refreshingLabel);
        if (image.getDrawable() instanceof Animatable) {
            ((Animatable) image.getDrawable()).start();
        }
    }

    void reset() {
        label.setText(pullLabel);
        if (image.getDrawable() instanceof Animatable) {
            ((Animatable) image.getDrawable()).stop();
        }
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        this.pullLabel = pullLabel;
        reset();
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        this.releaseLabel = releaseLabel;
    }

    @Override
    public void setLoadingDrawable(Drawable drawable) {
        image.setImageDrawable(drawable);
    }
}
