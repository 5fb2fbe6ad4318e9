/*
 * A LoadMoreXListView that replaces any height constraint with AT_MOST Integer.MAX_VALUE >> 2. It
 * therefore measures to its full content height inside a scrolling parent.
 */
package com.talrator.gege.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 测量时展开全部高度，便于嵌套在可滚动的父布局中
 */
public class NestedXListView extends LoadMoreXListView {

	public NestedXListView(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public NestedXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
