/*
 * Provides the load-more row at the bottom of XListView: a content area holding a hint text and a
 * progress bar. XListView uses the content's bottom margin as the pull-up distance and sets one of
 * three states to choose what is shown. It also collapses or restores the content when loading is
 * switched off or on.
 */
package com.talrator.gege.ui.widget;

import android.content.Context;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrator.gege.R;

public class XListViewFooter extends LinearLayout {
    public final static int STATE_NORMAL  = 0;
    public final static int STATE_READY   = 1;
    public final static int STATE_LOADING = 2;

    private Context context;

    private View contentView;
    private View progressBar;
    /**
     * Public so that XListView.noMoreData can set its text directly.
     */
    public  TextView hintView;
    /**
     * Caller-chosen hint for the normal state; 0 selects the default click hint.
     */
    @StringRes
    private int hintRes;

    public XListViewFooter(Context context) {
        super(context);
        init(context);
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The inflated row is added as a child and stretched to full width.
        LinearLayout moreView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
        addView(moreView);
        moreView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView = moreView.findViewById(R.id.xlistview_footer_content);
        progressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
        hintView = moreView.findViewById(R.id.xlistview_footer_hint_textview);
    }

    /**
     * Shows the progress bar in place of the hint; showHint does the reverse.
     */
    public void showLoading() {
        hintView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void showHint() {
        hintView.setVisibility(VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    public void showContent() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(lp);
    }

    /**
     * The bottom margin of the content area doubles as the current pull-up distance.
     */
    public int getBottomMargin() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        return lp.bottomMargin;
    }

    /**
     * set bottom margin
     *
     * @param height 底部margin
     */
    public void setBottomMargin(int height) {
        // Negative heights are ignored rather than clamped to zero, so the margin stays unchanged.
        if (height < 0) {
            return;
        }
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.bottomMargin = height;
        contentView.setLayoutParams(lp);
    }


    /**
     * @param hintRes localRes
     */
    public void setHint(@StringRes int hintRes) {
        this.hintRes = hintRes;
    }

    /**
     * @param state Footer状态
     */
    public void setState(int state) {
        // Both views are hidden first, so each state shows one of them: ready and normal show the
        // hint, and loading shows the progress bar.
        hintView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        hintView.setVisibility(View.INVISIBLE);
        if (state == STATE_READY) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(R.string.xlistview_footer_hint_ready);
        } else if (state == STATE_LOADING) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(View.VISIBLE);
            // With hintRes 0 the default click hint is used; otherwise the text set through
            // setHint is shown.
            hintView.setText(hintRes == 0 ? R.string.xlistview_footer_hint_click_normal : hintRes);
        }
    }


    /**
     * Zero height collapses the content; showContent restores wrap-content.
     */
    public void hideContent() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.height = 0;
        contentView.setLayoutParams(lp);
    }

}
