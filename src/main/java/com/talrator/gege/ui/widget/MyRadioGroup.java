/*
 * A RadioGroup laid out as a flow. Children go left to right with 20 px gaps and wrap to a new row
 * when the next one would pass the measured width. onMeasure counts rows the same way and makes
 * the height rows × (tallest child + 20). onLayout records the first row's height, which
 * setLabelView uses to center a label against that row.
 */
package com.talrator.gege.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

public class MyRadioGroup extends RadioGroup {

	/**
	 * 子项item之间的距离
	 */
	public static final int ITEM_SPACING = 20;

	/**
	 * 第一行的高度
	 */
	private int firstRowHeight = 0;

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public MyRadioGroup(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		int childleft;

		int childTop;
		int childExceptTop;

		int start_l = getPaddingLeft();
		int start_t = getPaddingTop();

		childleft = start_l;
		childTop = start_t;

		// 当前行的最大高度
		int rowHeight = 0;

		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			MarginLayoutParams lp = (MarginLayoutParams) child
					.getLayoutParams();

			// The child's width plus its horizontal margins.
			childExceptTop = child.getMeasuredWidth() + lp.leftMargin
					+ lp.rightMargin;

			int child_h = child.getMeasuredHeight() + lp.bottomMargin
					+ lp.topMargin;

			if (childleft + childExceptTop > getMeasuredWidth()) {
				// Recorded once, at the first wrap; if every child fits on one row, it stays 0.
				if (0 == firstRowHeight) {
					firstRowHeight = rowHeight;
				}

				childleft = getPaddingLeft();

				// The next row's top is the previous row's height, plus this child's top margin,
				// plus the 20 px spacing.
				childTop += rowHeight + lp.topMargin + ITEM_SPACING;

				rowHeight = child_h;

			}
			// The child's box spans its measured size plus its margins.
			child.layout(childleft, childTop, childleft
					+ child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin,
					childTop + child.getMeasuredHeight() + lp.bottomMargin
							+ lp.topMargin);

			if (child_h > rowHeight) {
				rowHeight = child_h;
			}

			childleft += child.getMeasuredWidth() + lp.leftMargin
					+ lp.rightMargin + ITEM_SPACING;
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measuring through the superclass first gives each child a valid measured size for the
		// loop.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int childCount = getChildCount();
		boolean unspecified = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
		int childleft = getPaddingLeft();
		// Any child means at least one row; an empty group measures 0 rows and so 0 height.
		int rows = childCount > 0 ? 1 : 0;

		int myHeight = 0;
		int parentWidth = 0;
		int parentHeight = 0;

		parentWidth += getPaddingLeft() + getPaddingRight();
		if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                MarginLayoutParams lp = (MarginLayoutParams) child
                        .getLayoutParams();

                parentWidth += child.getMeasuredWidth() + lp.leftMargin
                        + lp.rightMargin + (i == childCount - 1 ? 0 : ITEM_SPACING);

                int childW = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                // Example: zero padding, 100 px children and a width of 250 put the third child at
                // 240, and 340 > 250 starts row 2.
                if (!unspecified && childleft + childW > widthSize) {
                    rows++;
                    childleft = getPaddingLeft();
                }
                childleft += childW + ITEM_SPACING;

                int child_h = child.getMeasuredHeight() + lp.topMargin
                        + lp.bottomMargin;

                if (child_h > myHeight) {
                    myHeight = child_h;
                }
            }
		}

		parentHeight += ITEM_SPACING + myHeight;

		// Rows are counted by wrapping the children the same way onLayout does, each as tall as the
		// tallest child plus 20. An unspecified width keeps all children on one row.
		if (unspecified) {
			widthSize = parentWidth;
		}

		// With a width given, the full spec size is used.
		setMeasuredDimension(widthSize, rows * parentHeight);
	}

	public void setLabelView(View labelView) {
		MarginLayoutParams params = (MarginLayoutParams) labelView.getLayoutParams();
		// Example: a first row 80 px tall and a 30 px label give a top margin of 25; before any
		// wrap, the same label gets -15.
		params.topMargin = firstRowHeight/2 - labelView.getMeasuredHeight()/2;
		labelView.setLayoutParams(params);
	}
}
