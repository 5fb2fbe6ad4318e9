/*
 * Lets the user pull down on a header image inside a scroll view to stretch its height, then
 * animates it back when the finger lifts. setImageView must be called before any touch arrives,
 * because dispatchTouchEvent and computeScroll read imageView without a null check. ACTION_DOWN
 * records the image's bottom and height and builds a TouchTool from them. Each ACTION_MOVE maps
 * vertical finger travel through TouchTool.stretchY to a new height, and ACTION_UP starts the
 * Scroller, which computeScroll steps frame by frame back toward originalHeight.
 */
package com.talrator.gege.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

/**
 * @描述 阻尼效果view
 */
public class DampView extends ScrollView {
	private Scroller scroller;
	private static final int DURATION = 500;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int ea = ev.getAction();
		// While the return animation is still running, the event goes to onTouchEvent and skips
		// the pull logic below, so no new pull can start until the Scroller finishes.
		if (!scroller.isFinished()) {
			return super.onTouchEvent(ev);
		}
		lastX = ev.getX();
		lastY = ev.getY();
		int top = imageView.getTop();
		switch (ea) {
			case MotionEvent.ACTION_DOWN:
				startLeft = imageView.getLeft();
				startBottom = imageView.getBottom();
				viewWidth = this.getWidth();
				viewHeight = this.getHeight();
				originalHeight = imageView.getHeight();
				downX = lastX;
				downY = lastY;
				// The start y is the image's current bottom, so stretchY yields heights counted
				// from there; finalX and finalY are passed, but the TouchTool constructor stores
				// only the start values.
				touchTool = new DampView.TouchTool(imageView.getLeft(),
						imageView.getBottom(), imageView.getLeft(),
						imageView.getBottom() + PULL_DISTANCE);
				break;
			case MotionEvent.ACTION_UP:
				released = true;
				// Moves y from the current bottom by originalHeight minus that bottom, so it ends
				// at originalHeight after DURATION ms; for example, bottom 500 and originalHeight
				// 300 give dy -200, while the x delta of minus left ends x at 0.
				scroller.startScroll(imageView.getLeft(), imageView.getBottom(),
						0 - imageView.getLeft(), originalHeight
								- imageView.getBottom(), DURATION);
				invalidate();

				break;
			case MotionEvent.ACTION_MOVE:// 移动中动态设置位置
				if (imageView.isShown() && imageView.getTop() >= 0) {
					if (touchTool != null) {
						// Example: startBottom 300 and a 100 px downward drag give 300 + 100 / 2.5
						// = 340, so the image grows by 40% of the finger's travel.
						int distance = touchTool.stretchY(lastY - downY);
						// A height is applied only from the starting bottom up to PULL_DISTANCE
						// past the current bottom, so drags above the start point and single jumps
						// of more than 200 px are ignored.
						if (distance >= startBottom
								&& distance <= imageView.getBottom()
										+ PULL_DISTANCE) {
							ViewGroup.LayoutParams layoutParams = imageView
									.getLayoutParams();
							layoutParams.height = (distance);
							imageView.setLayoutParams(layoutParams);
						}
					}
					released = false;
				}
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setImageView(ImageView v, LinearLayout contentLayout) {
		this.imageView = v;
		this.contentLayout = contentLayout;
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset advances the animation and returns false once it has ended, so this
		// block runs only while the Scroller is active.
		if (scroller.computeScrollOffset()) {
			int oldX = scroller.getCurrX();
			int oldY = scroller.getCurrY();
			// Places the image's bottom edge at the animated y at once, without waiting for a
			// layout pass; invalidate then schedules the next frame, which calls computeScroll
			// again.
			imageView.layout(0, 0, imageView.getWidth() + oldX, oldY);
			invalidate();
			if (!scroller.isFinished()) {
				// Layout params follow the animation only after a release and while y is above
				// 200, so the last part of the shrink is carried by the layout call above alone.
				if (released && oldY > 200) {
					ViewGroup.LayoutParams layoutParams = imageView
							.getLayoutParams();
					layoutParams.height = (oldY);
					imageView.setLayoutParams(layoutParams);
				}
			}
		}
	}

	private static final int PULL_DISTANCE = 200;
	private static final int SNAP_DISTANCE = 200;
	int viewWidth;
	int viewHeight;
	int startLeft;
	int startBottom;
	int originalHeight;
	float lastX;
	float lastY;
	float downX;
	float downY;
	ImageView imageView;
	LinearLayout contentLayout;
	TouchTool touchTool;
	/**
	 * Set on ACTION_UP and cleared by any ACTION_MOVE that passes the visibility check;
	 * computeScroll reads it to decide whether to update layout params.
	 */
	boolean released;

	public class TouchTool {

		private int startX;
		private int startY;

		public TouchTool(int startX, int startY, int finalX, int finalY) {
			this.startX = startX;
			this.startY = startY;
		}

		public int stretchX(float x) {
			return (int) ((x / 2.5F) + startX);
		}

		/**
		 * Divides the travel by 2.5 to damp it, then adds the start offset; the int cast truncates
		 * toward zero.
		 */
		public int stretchY(float y) {
			return (int) ((y / 2.5F) + startY);
		}
	}

	public DampView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		scroller = new Scroller(context);
	}

	public DampView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	public DampView(Context context) {
		super(context);
		scroller = new Scroller(context);
	}

}
