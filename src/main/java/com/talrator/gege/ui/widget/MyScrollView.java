/*
 * A ScrollView that reports to one ScrollListener when the scroll position is at the top or away
 * from it. During drags it also reports reaching the bottom. It does not scroll to bring a focused
 * child's rectangle on screen.
 */
package com.talrator.gege.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.android.mglibrary.util.MGLogUtil;

public class MyScrollView extends ScrollView {

    private ScrollListener scrollListener;

	public interface ScrollListener {
		void onScrolledToTop();

        void onScrolledToBottom();

		void onLeaveTop();
	};

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // Returning 0 stops focus and rectangle requests from moving the scroll position.
        return 0;
    }

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Runs on every scroll change, so onScrolledToTop and onLeaveTop repeat rather than firing
        // only on transitions.
        int scrollY = getScrollY();
        if (scrollY <= 0) {
            if (null != scrollListener) {
                scrollListener.onScrolledToTop();
            }

        } else {
            if (null != scrollListener) {
                scrollListener.onLeaveTop();
            }
        }

        MGLogUtil.log("scrollview", "scrollY : " + scrollY);
		super.onScrollChanged(l, t, oldl, oldt);

	}

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_MOVE){
            // Only checked while dragging, and only on an exact match with the first child's
            // height; a first child must exist.
            if(getScrollY() + getHeight() == getChildAt(0).getMeasuredHeight()) {
                if(null != scrollListener){
                    scrollListener.onScrolledToBottom();
                }
            }
        }
        return super.onTouchEvent(ev);
    }

    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

}
