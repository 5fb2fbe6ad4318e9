package com.talrator.gege.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.talrator.gege.R;

/**
 * The 10 dp gap, in the blank_space colour, drawn under a board item to separate it from the next.
 */
public class IMItemDivider extends View {

    private static final int HEIGHT_DP = 10;

    public IMItemDivider(Context context) {
        super(context);
        init();
    }

    public IMItemDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundColor(getResources().getColor(R.color.blank_space));
    }

    /**
     * Full width, fixed height, whatever the parent or the layout asks for.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEIGHT_DP,
                getResources().getDisplayMetrics());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }
}
