/*
 * Provides the pull-down header of XListView: an arrow, hint text and progress bar inside a
 * content layout whose height follows the pull. XListView reads and sets that height during drags
 * and spring-back animations. It calls setState to move between normal, ready and loading, and
 * setState swaps the arrow and the spinner, plays the arrow rotations and sets the hint.
 */
package com.talrator.gege.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrator.gege.R;

public class XListViewHeader extends LinearLayout {
    public static final int STATE_NORMAL  = 0;
    public static final int STATE_READY   = 1;
    public static final int STATE_LOADING = 2;

    private LinearLayout contentLayout;
    private ImageView    arrowImage;
    private ProgressBar  progressBar;
    private TextView     hintView;

    private Animation rotateUp;
    private Animation rotateDown;

    private final int ROTATE_DURATION = 180;

    private int state = STATE_NORMAL;

    public XListViewHeader(Context context) {
        super(context);
        init(context);
    }

    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The content starts at zero height and is bottom-aligned within the header, so a pull
        // reveals it from its bottom edge first.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        contentLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        addView(contentLayout, lp);
        setGravity(Gravity.BOTTOM);

        arrowImage = findViewById(R.id.xlistview_header_arrow);
        hintView = findViewById(R.id.xlistview_header_hint_textview);
        progressBar = findViewById(R.id.xlistview_header_progressbar);

        // Turns the arrow half a turn about its centre over 180 ms. fillAfter keeps it at the
        // final angle: up after rotateUp and back down after rotateDown.
        rotateUp = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUp.setDuration(ROTATE_DURATION);
        rotateUp.setFillAfter(true);

        rotateDown = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDown.setDuration(ROTATE_DURATION);
        rotateDown.setFillAfter(true);
    }

    /**
     * Reports the content's laid-out height, which setVisibleHeight controls.
     */
    public int getVisibleHeight() {
        return contentLayout.getHeight();
    }

    public void setState(int newState) {
        // Repeating the current state does nothing, so the arrow animations play only on a change.
        if (newState == state) return;

        // Loading shows only the spinner; every other state shows only the arrow.
        if (newState == STATE_LOADING) {
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            arrowImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }

        switch (newState) {
            case STATE_NORMAL:
                // Going from ready back to normal turns the arrow down. Coming from loading, the
                // arrow's animation is cleared instead.
                if (state == STATE_READY) {
                    arrowImage.startAnimation(rotateDown);
                }
                if (state == STATE_LOADING) {
                    arrowImage.clearAnimation();
                }
                hintView.setText(R.string.xlistview_header_hint_normal);
                break;
            case STATE_READY:
                if (state != STATE_READY) {
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(rotateUp);
                    hintView.setText(R.string.xlistview_header_hint_ready);
                }
                break;
            case STATE_LOADING:
                hintView.setText(R.string.xlistview_header_hint_loading);
                break;
        }

        // Recorded last so that the comparisons above see the previous state.
        state = newState;
    }

    /**
     * Negative heights become 0, so dragging up past closed leaves the header collapsed.
     */
    public void setVisibleHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) contentLayout.getLayoutParams();
        lp.height = height;
        contentLayout.setLayoutParams(lp);
    }

}
