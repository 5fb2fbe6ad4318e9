/*
 * A TextView with both standard constructors whose onMeasure runs the normal TextView measurement
 * first and then reads the width and height spec sizes; the measured result stays whatever
 * TextView set.
 */
package com.talrator.gege.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RectTextView extends TextView {
	public RectTextView(Context context) {
		super(context);
	}

	public RectTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int sizeW = MeasureSpec.getSize(widthMeasureSpec);
        int sizeH = MeasureSpec.getSize(heightMeasureSpec);

		// 较大边长只被计算，并未应用到测量结果
		Math.max(sizeW,sizeH);
	}
}
