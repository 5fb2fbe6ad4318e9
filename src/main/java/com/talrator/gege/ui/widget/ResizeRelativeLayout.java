/*
 * A RelativeLayout that forwards each size change to one optional listener after the base class
 * handles it, letting a screen react to its layout growing or shrinking, e.g. when the visible
 * area changes.
 */
package com.talrator.gege.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ResizeRelativeLayout extends RelativeLayout {

    /**
     * Only one listener is kept; setting a new one replaces the previous one, and null stops
     * notifications.
     */
    private OnResizeRelativeListener listener;

    public ResizeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (listener != null) {
            listener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public interface OnResizeRelativeListener {
        public void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    public void setOnResizeRelativeListener(OnResizeRelativeListener listener) {
        this.listener = listener;
    }
}
