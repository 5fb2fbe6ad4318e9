/*
 * A ScrollView that reports each scroll position to an optional listener and toggles an optional
 * floating view. Once both flowView and topView are set, the floating view is shown while the
 * scroll offset is at least topView's height and hidden above that. The host supplies all three
 * through setters, and any of them may be left null.
 */
package com.talrator.gege.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.android.mglibrary.util.MGLogUtil;

public class HomeScrollView extends ScrollView {
    private static final String TAG = "HomeScrollView";

    private ScrollListener scrollListener;


    private View flowView;
    private View topView;

    private boolean scrolling = false;


    public HomeScrollView(Context context) {
        super(context);
    }

    public HomeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Worked example: with a topView 300 pixels tall, y = 299 hides flowView and y = 300 shows it.
     * Visibility is recomputed on every scroll change, so it also follows scrolling back up.
     */
    @Override
    protected void onScrollChanged(int x, int y, int ox, int oy) {
        super.onScrollChanged(x, y, ox, oy);

        // show the floating view once the top view has scrolled out
        if (flowView != null && topView != null)
            flowView.setVisibility(y >= topView.getHeight() ? VISIBLE : GONE);

        int scrollY = getScrollY();
        if (scrollListener != null) {
            scrollListener.onScrolled(scrollY);
        }

        MGLogUtil.log("scrollview", "scrollY : " + scrollY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            int scrollY = this.getScrollY();
            int height = this.getHeight();
            int scrollViewMeasuredHeight = this.getChildAt(0).getMeasuredHeight();
            if (scrollY + height == scrollViewMeasuredHeight) {
            }
        }
        return super.onTouchEvent(ev);
    }

    public void setFlowView(View flowView){
        this.flowView = flowView;
    }

    public void setListener(ScrollListener listener){
        scrollListener = listener;
    }


    public void setTopView(View topView) {
        this.topView = topView;
    }

    /**
     * Receives the vertical scroll offset in pixels on each scroll change.
     */
    public interface ScrollListener{
        void onScrolled(int scrollY);

    }
}
