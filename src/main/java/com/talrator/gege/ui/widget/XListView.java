/*
 * Extends ListView with pull-down-to-refresh through an XListViewHeader and pull-up-to-load-more
 * through an XListViewFooter. onTouchEvent turns vertical finger movement into header height or
 * footer bottom margin. On release it fires IXListViewListener.onRefresh or onLoadMore when the
 * pull passed its threshold. A Scroller then animates the header or footer back, and computeScroll
 * applies each frame to whichever part scrollTarget names. The refreshing and loadingMore flags
 * block repeat callbacks until the owner calls stopRefresh or stopLoadMore.
 */
package com.talrator.gege.ui.widget;

import android.content.Context;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.talrator.gege.R;

/**
 * <ul>
 * <li>pull down to refresh the data</li>
 * <li>pull up to load more data</li>
 * </ul>
 * Need implements {@link IXListViewListener}, to get refresh or load more
 * event;
 *
 * @see IXListViewListener
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Length in milliseconds of the header and footer spring-back animations.
     */
    private static final int   SCROLL_DURATION      = 400;
    /**
     * Footer bottom margin, in pixels, that a pull must exceed to reach the ready state and to
     * trigger loading on release.
     */
    private static final int   PULL_LOAD_THRESHOLD  = 50;
    private static final int   STATE_NORMAL         = 0;
    private static final int   STATE_READY          = 1;
    /**
     * Finger travel is divided by this, so a 90 px drag changes the header height or footer margin
     * by 50 px.
     */
    private static final float OFFSET_RADIO         = 1.8f;

    private Scroller                scroller;
    /**
     * Receives the forwarded scroll events. It is set through the overridden setOnScrollListener
     * and is never registered on ListView itself.
     */
    private OnScrollListener        scrollListener;
    private IXListViewListener      listener;
    private OnHideSofeInputListener hideSoftInputListener;

    /**
     * Raw Y of the previous touch event; -1 means no gesture is being tracked.
     */
    private float             lastTouchY             = -1;
    private boolean           pullRefreshEnabled     = true;
    private boolean           pullLoadEnabled        = false;
    private boolean           refreshing             = false;
    private boolean           loadingMore            = false;
    private boolean           footerAdded            = false;
    private XListViewHeader   headerView;
    private RelativeLayout    headerContent;
    private TextView          headerTime;
    /**
     * Height of the header content after its first layout. A pull taller than this arms a refresh.
     */
    private int               headerHeight;
    private XListViewFooter   footerView;
    /**
     * 0 when the running Scroller animation drives the header height, 1 when it drives the footer
     * margin.
     */
    private int               scrollTarget;
    /**
     * Latest item count reported to onScroll, which includes the header and footer. It is used to
     * tell when the last row is visible.
     */
    private int               totalItemCount;

    /**
     * 构造函数
     *
     * @param context Context
     */
    public XListView(Context context) {
        super(context);
        init(context);
    }

    /**
     * 构造函数
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        //init list view
        this.scroller = new Scroller(context, new DecelerateInterpolator());
        // ListView calls this object's onScroll and onScrollStateChanged. The overridden
        // setOnScrollListener only stores the outer listener, so the two never clash.
        super.setOnScrollListener(this);
        headerView = new XListViewHeader(context);
        headerContent = headerView.findViewById(R.id.xlistview_header_content);
        headerTime = headerView.findViewById(R.id.xlistview_header_time);
        addHeaderView(headerView);
        footerView = new XListViewFooter(context);

        //获取headerView实际宽高
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Reads the header content height once, after the first layout pass, then removes
                // this listener so later layouts do not read it again.
                headerHeight = headerContent.getHeight();
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // This default outer listener asks hideSoftInputListener to hide the keyboard on each
        // scroll state change. A later setOnScrollListener call replaces it and stops those calls.
        setOnScrollListener(new XListView.OnXScrollListener() {
            @Override
            public void onXScroll(View view) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (hideSoftInputListener != null) {
                    hideSoftInputListener.onHideSoftInput();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
    }


    /**
     * callback when scroll,use to hide softinput
     */
    public interface OnHideSofeInputListener {
        public void onHideSoftInput();
    }


    /**
     * 刷新与加载更多回调接口
     */
    public interface IXListViewListener {
        /**
         * 刷新时回调，刷新请求数据
         */
        public void onRefresh();

        /**
         * 加载更多时回调，请求更多数据
         */
        public void onLoadMore();
    }


    /**
     * OnXScrollListener, let outer know the current Y of xlistview's top item
     */
    public interface OnXScrollListener extends OnScrollListener {
        public void onXScroll(View view);
    }

    /**
     * Adds delta to the footer's bottom margin. While loading is enabled and idle, it shows ready
     * above PULL_LOAD_THRESHOLD and normal otherwise. setBottomMargin ignores negative values, so
     * a margin of 10 with a delta of -30 stays at 10.
     */
    private void updateFooterHeight(float delta) {
        int height = footerView.getBottomMargin() + (int) delta;
        if (pullLoadEnabled && !loadingMore) {
            if (height > PULL_LOAD_THRESHOLD) {
                footerView.setState(XListViewFooter.STATE_READY);
            } else {
                footerView.setState(XListViewFooter.STATE_NORMAL);
            }
        }
        footerView.setBottomMargin(height);
    }

    /**
     * The loadingMore guard makes repeat calls, from a release or a footer click, do nothing until
     * stopLoadMore or setPullLoadEnable(true) clears it.
     */
    private void startLoadMore() {
        if (!loadingMore) {
            loadingMore = true;
            footerView.setState(XListViewFooter.STATE_LOADING);
            if (listener != null) {
                listener.onLoadMore();
            }
        }
    }


    /**
     * Grows or shrinks the header by delta, clamped at zero by setVisibleHeight. Unless a refresh
     * is running, it flips the header between ready and normal around headerHeight.
     */
    private void updateHeaderHeight(float delta) {
        headerView.setVisibleHeight((int) delta + headerView.getVisibleHeight());
        if (pullRefreshEnabled && !refreshing) {
            if (headerView.getVisibleHeight() > headerHeight) {
                headerView.setState(XListViewHeader.STATE_READY);
            } else {
                headerView.setState(XListViewHeader.STATE_NORMAL);
            }
        }
        // Keeps the list pinned at its first row while the header is being pulled.
        setSelection(0); // scroll to top each time
    }

    /**
     * Animates the header back after a release or stopRefresh. When not refreshing, a visible
     * height of 120 scrolls by -120 to 0. When refreshing with headerHeight 80 and a visible
     * height of 120, it scrolls by -40 and stops at 80, keeping the loading header in view.
     */
    private void resetHeader() {
        int visibleHeight = headerView.getVisibleHeight();
        if (visibleHeight == 0)
            return;
        // A running refresh that is already at or below headerHeight is left where it is.
        if (refreshing && visibleHeight <= headerHeight)
            return;

        int finalHeight = 0;
        if (refreshing && visibleHeight > headerHeight) {
            finalHeight = headerHeight;
        }
        scrollTarget = 0;
        scroller.startScroll(0, visibleHeight, 0, finalHeight - visibleHeight, SCROLL_DURATION);
        invalidate();
    }

    /**
     * Animates a positive footer margin back to zero; for example, 60 scrolls by -60.
     */
    private void resetFooterMargin() {
        int margin = footerView.getBottomMargin();
        if (margin > 0) {
            scrollTarget = 1;
            scroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
            invalidate();
        }
    }

    /**
     * Only listeners that implement OnXScrollListener get onXScroll, during header pulls and on
     * each spring-back frame.
     */
    private void notifyXScroll() {
        if (scrollListener instanceof OnXScrollListener) {
            ((OnXScrollListener) scrollListener).onXScroll(this);
        }
    }


    @Override
    public void computeScroll() {
        // computeScrollOffset is true while the animation runs, and postInvalidate requests
        // another frame, so this keeps being called until the animation ends.
        if (scroller.computeScrollOffset()) {
            if (scrollTarget == 0) {
                headerView.setVisibleHeight(scroller.getCurrY());
            } else {
                footerView.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
            notifyXScroll();
        }
        super.computeScroll();
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stored for the last-row checks in onTouchEvent before being passed on.
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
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

        // If no ACTION_DOWN set it, the first event seen seeds lastTouchY, making the first delta
        // zero.
        if (lastTouchY == -1) {
            lastTouchY = ev.getRawY();
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive deltaY means the finger moved down since the last event.
                final float deltaY = ev.getRawY() - lastTouchY;
                lastTouchY = ev.getRawY();
                // At the top, a downward pull or an already visible header resizes the header. At
                // the last row, an upward pull or an existing margin resizes the footer. The
                // header branch wins when both apply.
                if (getFirstVisiblePosition() == 0 && (headerView.getVisibleHeight() > 0 || deltaY > 0)) {
                    // the first item is showing, header has shown or pull down.
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                    notifyXScroll();
                } else if (getLastVisiblePosition() == totalItemCount - 1 && (footerView.getBottomMargin() > 0 || deltaY < 0)) {
                    // last item, already pulled up or want to pull up.
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            default:
                // Any other action, such as up or cancel, ends the gesture. It resets tracking,
                // fires refresh or load more if the pull passed its threshold, then springs back.
                lastTouchY = -1; // reset
                if (getFirstVisiblePosition() == 0) {
                    // invoke refresh
                    if (pullRefreshEnabled && headerView.getVisibleHeight() > headerHeight && !refreshing) {
                        refreshing = true;
                        headerView.setState(XListViewHeader.STATE_LOADING);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                    resetHeader();
                } else if (getLastVisiblePosition() == totalItemCount - 1) {
                    // invoke load more.
                    if (pullLoadEnabled && footerView.getBottomMargin() > PULL_LOAD_THRESHOLD && !loadingMore) {
                        startLoadMore();
                    }
                    resetFooterMargin();
                }
                break;
        }
        // ListView still gets every event, so normal scrolling and clicks keep working during
        // pulls.
        return super.onTouchEvent(ev);
    }


    /**
     * Also resets the footer to normal, which shows the current hint text.
     */
    public void setFooterClickable(boolean clickable) {
        footerView.setClickable(clickable);
        footerView.setState(XListViewFooter.STATE_NORMAL);
    }

    /**
     * The hint shows the next time the footer enters the normal state; 0 means the default click
     * hint.
     */
    public void setFooterHint(@StringRes int hintRes) {
        footerView.setHint(hintRes);
    }

    public void setOnHideSofeInputListener(OnHideSofeInputListener hideSoftInputListener) {
        this.hideSoftInputListener = hideSoftInputListener;
    }

    /**
     * Stores the listener for forwarding instead of passing it to ListView, which keeps this view
     * as ListView's own scroll listener.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    /**
     * 下拉刷新
     *
     * @param enable 是否启用
     */
    public void setPullRefreshEnable(boolean enable) {
        // Disabling only makes the header content invisible. With pulls disabled the header can
        // still be stretched, but it never arms a refresh.
        pullRefreshEnabled = enable;
        if (!pullRefreshEnabled) {
            headerContent.setVisibility(INVISIBLE);
        } else {
            headerContent.setVisibility(VISIBLE);
        }
    }

    /**
     * 上拉加载更多
     *
     * @param enable 是否启用
     */
    public void setPullLoadEnable(boolean enable) {
        // Disabling collapses the footer content to zero height and removes its click handler.
        // Enabling clears loadingMore, shows the content in the normal state and lets a footer tap
        // start loading.
        pullLoadEnabled = enable;
        if (!pullLoadEnabled) {
            footerView.hideContent();
            footerView.setOnClickListener(null);
        } else {
            loadingMore = false;
            footerView.showContent();
            footerView.setState(XListViewFooter.STATE_NORMAL);
            footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    /**
     * stop refresh, reset header view.
     */
    public void stopRefresh() {
        // Acts only during a refresh. With refreshing cleared, resetHeader animates the header
        // fully closed.
        if (refreshing) {
            refreshing = false;
            resetHeader();
        }
    }

    public void stopLoadMore() {
        // Clears the guard so the next pull or footer tap can load again, and returns the footer
        // to its hint.
        if (loadingMore) {
            loadingMore = false;
            footerView.setState(XListViewFooter.STATE_NORMAL);
        }
    }

    public void noMoreData() {
        // Writes the text straight to the hint. Any later setState to normal replaces it with
        // hintRes or the default hint.
        footerView.hintView.setText(getResources().getString(R.string.no_more_data));
    }


    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added once, before the adapter is set, so repeated setAdapter calls do not
        // add it again.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView);
        }
        super.setAdapter(adapter);
    }
}
