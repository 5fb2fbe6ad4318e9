/*
 * A ScrollView that passes each onOverScrolled call on to an optional listener. The clamped flags
 * report whether the scroll hit an edge on that axis.
 */
package com.talrator.gege.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView2 extends ScrollView {

	public interface OverScrolledListener {
		public void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
									boolean clampedY);
	};

    public MyScrollView2(Context context) {
        super(context);
    }

    public MyScrollView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	private OverScrolledListener overScrolledListener;

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		// The superclass applies the scroll first, so the listener sees the updated position.
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		if (null != overScrolledListener) {
			overScrolledListener.onOverScrolled(scrollX, scrollY, clampedX,
					clampedY);
		}
	}

	public void setOverScrolledListener(OverScrolledListener listener) {
		overScrolledListener = listener;
	}

}
