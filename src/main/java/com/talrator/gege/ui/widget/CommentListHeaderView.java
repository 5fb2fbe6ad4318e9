/*
 * Builds, in code, a white padded row holding one text line with the comment count. Either
 * constructor runs init, which creates the text view and shows a count of 0 until setCommentCount
 * gives the real number.
 */
package com.talrator.gege.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrator.gege.R;

/**
 * Title row above a topic's comment list, showing how many comments the topic has.
 */
public class CommentListHeaderView extends LinearLayout {

    private TextView countView;

    public CommentListHeaderView(Context context) {
        super(context);
        init();
    }

    public CommentListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.white));
        // 12dp on every side; at density 3.0 this is 36 pixels.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        countView = new TextView(getContext());
        countView.setTextColor(getResources().getColor(R.color.text_444_color));
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(countView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Runs after countView exists; calling setCommentCount before this point would fail on a
        // null view.
        setCommentCount(0);
    }

    public void setCommentCount(int count) {
        // The label is fixed text followed by the number; for example, a count of 12 shows as 评论
        // 12.
        countView.setText("评论 " + count);
    }
}
