/*
 * A ListView that forwards scroll events, asks for more items when the user scrolls down near the
 * end, and tells the host to hide the soft keyboard whenever the scroll state changes. Both
 * constructors install one internal OnScrollListener, so calling setOnScrollListener from outside
 * would replace it; hosts use the three listener setters instead. Loading is guarded by the
 * loading flag, which is set when loadMore is requested and cleared only by finishLoadMore. The
 * host must therefore call finishLoadMore after every load, or no further load fires.
 */
package com.talrator.gege.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class IMDetailListView extends ListView {

    private boolean loading = false;

    private OnListViewSrollListener scrollListener;
    private OnLoadMoreListener loadMoreListener;
    private OnHideSofeInputListener hideSoftInputListener;

    public IMDetailListView(Context context) {
        super(context);
        initScrollListener();
    }

    public IMDetailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    public void setOnHideSofeInputListener(OnHideSofeInputListener listener) {
        this.hideSoftInputListener = listener;
    }

    public void setOnListViewSrollListener(OnListViewSrollListener listener) {
        this.scrollListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    private void initScrollListener() {
        this.setOnScrollListener(new OnScrollListener() {
            // Last visible index seen by the previous onScroll call, starting at 0; a load
            // triggers only when this index grows, which means downward movement.
            private int lastVisibleIndex;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollListener != null)
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

                // Worked example: with firstVisibleItem 15, visibleItemCount 5 and totalItemCount
                // 21, the last visible index is 19, and 19 >= 21 - 2. If the previous index was
                // below 19 and no load is running, canLoadMore is asked last, and loadMore runs
                // only if it returns true.
                int currentLastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
                // 上划加载更多条目
                if (loadMoreListener != null && !loading && lastVisibleIndex < currentLastVisibleIndex
                        && currentLastVisibleIndex >= totalItemCount - 2 && loadMoreListener.canLoadMore()) { // 当可见的最后一条达到 总长度-2 表示接近底部
                    loading = true;
                    loadMoreListener.loadMore();
                }
                // Updated on every call, including calls that trigger no load, so holding still at
                // the bottom does not trigger again.
                lastVisibleIndex = currentLastVisibleIndex;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (hideSoftInputListener != null)
                    hideSoftInputListener.onHideSoftInput();
            }
        });
    }

    /**
     * Re-arms the trigger; the next load still needs the last visible index to grow and reach the
     * last two rows.
     */
    public void finishLoadMore() {
        loading = false;
    }

    public interface OnListViewSrollListener {
        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /**
     * canLoadMore is asked only after the other trigger conditions pass, which lets the host stop
     * requests once no more items exist.
     */
    public interface OnLoadMoreListener {
        void loadMore();

        boolean canLoadMore();
    }

    public interface OnHideSofeInputListener {
        void onHideSoftInput();
    }
}
