/*
 * A ListView with a load-more footer that the user stretches by dragging up at the end of the
 * list. The footer is added once, on the first setAdapter call. onTouchEvent turns finger travel
 * into the footer's bottom margin. On release, triggerLoadMore runs the load if loading is enabled
 * and the margin is past the trigger. A Scroller then eases the margin back to zero through
 * computeScroll. The list registers itself as the platform scroll listener and forwards events to
 * whatever listener setOnScrollListener stored. Callers end a load with stopLoadMore.
 */
package com.talrator.gege.ui.widget;

import android.content.Context;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * 带有上拉加载更多footer的ListView，onTouchEvent中自行处理footer的拉伸与回弹
 */
public class LoadMoreXListView extends ListView implements
		AbsListView.OnScrollListener {

	private final static int STATE_NORMAL = 0;

	private final static int STATE_READY = 1;

	/**
	 * -1 means there is no previous touch position, so the next event reseeds it before any delta
	 * is taken.
	 */
	private float lastTouchY = -1; // save event y
	private AbsListView.OnScrollListener scrollListener; // user's scroll listener
	private OnListViewSrollListener listViewScrollListener;
	private OnHideSofeInputListener hideSoftInputListener;
	private OnLoadMoreListener loadMoreListener;
	// -- footer view

	private XListViewFooter footer;

	private boolean loadMoreEnabled;
	private boolean loading;
	/**
	 * The footer counts as an item, so when getLastVisiblePosition equals this minus one, the
	 * footer is on screen.
	 */
	private int totalItemCount; // used for detect is the bottom or not.
	private Scroller scroller;
	/**
	 * resetFooter sets this to a nonzero value; only then does computeScroll copy the Scroller's y
	 * into the footer margin.
	 */
	private int resetting;
	private final static int SCROLL_BACK_DURATION = 400;// scroll back duration

	private final static int TRIGGER_OFFSET = 50;
	private final static float OFFSET_RATIO = 1.8f;
	private boolean footerAdded = false;

	public LoadMoreXListView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * The loading flag makes repeated releases or footer clicks call the listener once, until
	 * stopLoadMore or setLoadMoreEnabled(true) clears it.
	 */
	private void triggerLoadMore() {
		if (loading == false) {
			loading = true;
			footer.setState(2); // loading
			if (null != loadMoreListener) {
				loadMoreListener.onLoadMore();
			}
		}
	}

	@Override
	public void computeScroll() {
		// While the Scroller runs, each frame applies its y, schedules another frame with
		// postInvalidate and reports the footer move.
		if (scroller.computeScrollOffset()) {
			if (resetting != STATE_NORMAL) {
				footer.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
			notifyFooterScroll();
		}
		super.computeScroll();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.totalItemCount = totalItemCount;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastTouchY == -1) {
			lastTouchY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// deltaY is negative when the finger moves up. Example: a 90 px upward drag gives
			// updateFooterMargin(50), and since 50 is not above TRIGGER_OFFSET the footer stays
			// normal. A downward drag only shrinks a footer that is already stretched.
			final float deltaY = ev.getRawY() - lastTouchY;
			lastTouchY = ev.getRawY();
			if (getLastVisiblePosition() == totalItemCount - 1
					&& (footer.getBottomMargin() > 0 || deltaY < 0)) {
				updateFooterMargin(-deltaY / OFFSET_RATIO);
			}
			break;
		// Up, cancel and every other action end the gesture; when the footer is visible it may
		// trigger a load, and it always springs back.
		default:
			lastTouchY = -1; // reset
			if (getLastVisiblePosition() == totalItemCount - 1) {
				if (loadMoreEnabled && footer.getBottomMargin() > TRIGGER_OFFSET
						&& !loading) {
					triggerLoadMore();
				}
				resetFooter();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * set whether the footer is clickable and reset its state
	 */
	public void setFooterClickable(boolean b) {
		// Also puts the footer back to its normal state, whether or not a load is running.
		footer.setClickable(b);
		footer.setState(STATE_NORMAL);
	}

	public void setFooterHint(@StringRes int resId) {
		footer.setHint(resId);
	}

	public void setLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	public void setOnHideSofeInputListener(OnHideSofeInputListener listener) {
		hideSoftInputListener = listener;
	}

	public void setOnListViewSrollListener(OnListViewSrollListener listener) {
		listViewScrollListener = listener;
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		scrollListener = l;
	}

	private void init(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		// The list listens to its own scroll events so onScroll can record totalItemCount; the
		// overridden setOnScrollListener only stores a listener to forward to.
		super.setOnScrollListener(this);

		footer = new XListViewFooter(context);

		// This relay is stored as scrollListener, so a later setOnScrollListener call replaces it
		// and the two callbacks it serves stop firing.
		setOnScrollListener(new OnXScrollListener() {

			@Override
			public void onFooterScrolled(View v) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

				if (listViewScrollListener != null) {
					listViewScrollListener.onScroll(view, firstVisibleItem,
							visibleItemCount, totalItemCount);
				}
			}

			// 滚动状态变化时通知隐藏软键盘
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (null != hideSoftInputListener) {
					hideSoftInputListener.onHideSoftInput();
				}
			}
		});
	}

	/**
	 * when footer or header scrolls, will call the callback
	 */
	private void notifyFooterScroll() {
		// Only listeners that implement OnXScrollListener receive footer-scroll notices.
		if (null != scrollListener
				&& scrollListener instanceof OnXScrollListener) {
			((OnXScrollListener) scrollListener).onFooterScrolled(this);
		}
	}

	private void updateFooterMargin(float delta) {
		int bottomMargin = footer.getBottomMargin() + (int) delta;
		// Ready/normal state is updated only while loading is enabled and idle, so a running load
		// keeps its loading display; the margin itself changes either way.
		if (loadMoreEnabled && loading == false) {
			if (bottomMargin > TRIGGER_OFFSET) {
				footer.setState(STATE_READY);
			} else {
				footer.setState(STATE_NORMAL);
			}
		}
		footer.setBottomMargin(bottomMargin);
	}

	private void resetFooter() {
		int bottomMargin = footer.getBottomMargin();
		// Animates the margin from its current value to 0 over 400 ms; nothing happens when the
		// footer is not stretched.
		if (bottomMargin > 0) {
			resetting = STATE_READY;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin,
					SCROLL_BACK_DURATION);
			invalidate();
		}

	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The guard keeps repeated setAdapter calls from adding the footer twice; it must be added
		// before super.setAdapter.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer);
		}
		super.setAdapter(adapter);
	}

	public LoadMoreXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * enable or disable loadMore footer
	 */
	public void setLoadMoreEnabled(boolean b) {
		// Disabling hides the footer's content and removes the click but keeps the footer in the
		// list; enabling clears loading and re-arms the click.
		loadMoreEnabled = b;
		if (!b) {
			footer.hideContent();
			footer.setOnClickListener(null);
		} else {
			loading = false;
			footer.showContent();
			footer.setState(STATE_NORMAL);
			footer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					triggerLoadMore();
				}
			});
		}
	}

	public void stopLoadMore() {
		if (loading == true) {
			loading = false;
			footer.setState(STATE_NORMAL);
		}
	}

	/**
	 * Footer-scroll callbacks are delivered only to a scroll listener of this type.
	 */
	public interface OnXScrollListener extends AbsListView.OnScrollListener {
		void onFooterScrolled(View v);
	}

	public interface OnLoadMoreListener {
		void onLoadMore();

	}

	public interface OnHideSofeInputListener {
		void onHideSoftInput();
	}

	public interface OnListViewSrollListener {
		void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount);

	}

}
