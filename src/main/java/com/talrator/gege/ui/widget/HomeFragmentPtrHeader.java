/*
 * Builds a pull-to-refresh header whose hint text and small spinner are driven by PtrFrameLayout's
 * callbacks. The views are created once in init and kept in two fields, and the PtrUIHandler
 * methods only change the spinner's visibility and the hint's text. Reset and prepare show the
 * normal hint with the spinner hidden. Begin shows the spinner with the loading hint, and complete
 * hides the spinner but keeps the last hint until the next reset. During a drag,
 * onUIPositionChange switches between the normal and ready hints each time the pull crosses the
 * frame's refresh offset.
 */
package com.talrator.gege.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrator.gege.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * Pull-to-refresh header: a hint line that follows the pull (pull, release, loading) and a
 * spinner while the refresh runs. It is both the PtrFrameLayout header view and its UI handler.
 */
public class HomeFragmentPtrHeader extends FrameLayout implements PtrUIHandler {

    private ProgressBar progressBar;
    private TextView hintView;

    public HomeFragmentPtrHeader(Context context) {
        super(context);
        init();
    }

    public HomeFragmentPtrHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 15 dp is converted to pixels for the current screen density and used as the vertical
        // padding; the hint gets half of it as its left gap from the spinner.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                getResources().getDisplayMetrics());
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(0, padding, 0, padding);

        // The small style needs the three-argument constructor with the style attribute. The
        // spinner starts hidden, and only onUIRefreshBegin shows it.
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(View.GONE);
        content.addView(progressBar);

        hintView = new TextView(getContext());
        hintView.setTextColor(getResources().getColor(R.color.text_999_color));
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        hintView.setPadding(padding / 2, 0, 0, 0);
        hintView.setText(R.string.xlistview_header_hint_normal);
        content.addView(hintView);

        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        progressBar.setVisibility(View.GONE);
        hintView.setText(R.string.xlistview_header_hint_normal);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        progressBar.setVisibility(View.GONE);
        hintView.setText(R.string.xlistview_header_hint_normal);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        progressBar.setVisibility(View.VISIBLE);
        hintView.setText(R.string.xlistview_header_hint_loading);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        // The hint keeps its text here; onUIReset sets it back to the normal hint.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * While the finger is down, the hint says whether letting go now would refresh.
     */
    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // Only a finger-driven pull in the prepare state changes the hint, so the spring-back
        // after release and the loading position are ignored.
        if (!isUnderTouch || status != PtrFrameLayout.PTR_STATUS_PREPARE) {
            return;
        }
        int offsetToRefresh = frame.getOffsetToRefresh();
        int currentPos = ptrIndicator.getCurrentPosY();
        int lastPos = ptrIndicator.getLastPosY();
        // The text changes only on the move that crosses the offset, found by comparing the
        // previous and current positions. With an offset of 100, a move from 95 to 102 shows the
        // ready hint and 102 to 98 shows the normal one again, while 102 to 110 leaves the text
        // alone.
        if (currentPos >= offsetToRefresh && lastPos < offsetToRefresh) {
            hintView.setText(R.string.xlistview_header_hint_ready);
        } else if (currentPos < offsetToRefresh && lastPos >= offsetToRefresh) {
            hintView.setText(R.string.xlistview_header_hint_normal);
        }
    }
}
