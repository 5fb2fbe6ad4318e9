/*
 * Shows the user's topic history in a pull-to-refresh list that the server pages through with a
 * cursor. onCreate binds the views, builds the adapter and list handlers in initViews, then starts
 * a load with an empty cursor. First load, pull-to-refresh and load-more all go through
 * loadTopics. An empty cursor clears and replaces the list, a non-empty one appends, and
 * nextCursor keeps the cursor for the following page. Event-bus updates swap one row in place, and
 * deleting the last row starts a full refresh.
 */
package com.talrator.gege.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGResponseListener;
import com.android.mglibrary.util.MGLogUtil;
import com.android.mglibrary.util.MGToastUtil;
import com.talrator.gege.R;
import com.talrator.gege.enums.Event;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.rsp.TopicBean;
import com.talrator.gege.ui.BaseActivity;
import com.talrator.gege.ui.adapter.IMListAdapter;
import com.talrator.gege.ui.widget.LoadMoreXListView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

public class MyIMActivity extends BaseActivity {
    private static final String TAG = "MyIMActivity";
    @Bind(R.id.list_view)
    LoadMoreXListView mListView;
    @Bind(R.id.fl_empty)
    FrameLayout mEmptyView;
    @Bind(R.id.ptr)
    PtrFrameLayout mPtrFrameLayout;

    private IMListAdapter adapter;

    /**
     * Cursor for the next page; empty means the first page. It only advances when a response
     * brings at least one topic, so an empty page leaves it unchanged.
     */
    private String nextCursor = "";

    private void showTopics(List<TopicBean.DataEntity.TopicsEntity> topics) {
        adapter.addAll(topics);
        adapter.notifyDataSetChanged();
        if (adapter.isEmpty()) {
            mListView.setEmptyView(mEmptyView);
        }
        // Load-more stays on only while the list has rows and the last page brought any. For
        // example, a first page of 10 topics enables it, and a following page of 0 turns it off.
        boolean hasMoreTopic = !adapter.isEmpty() && !topics.isEmpty();
        mListView.setLoadMoreEnabled(hasMoreTopic);
    }

    private void loadTopics(final String cursor) {
        NetClient.getUserTopics(activity, cursor, new MGResponseListener() {

            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                TopicBean topicBean = response.parse(TopicBean.class);
                // An unparsable response still stops both spinners, so neither the refresh header
                // nor the load-more footer hangs.
                if (topicBean == null) {
                    mPtrFrameLayout.refreshComplete();
                    mListView.stopLoadMore();
                    return;
                }
                // A load-more response whose cursor no longer matches the field belongs to a list
                // that has since been restarted, so it is dropped.
                if (!TextUtils.isEmpty(cursor) && !cursor.equals(nextCursor)) {
                    mListView.stopLoadMore();
                    return;
                }
                // With a non-zero status the list is left as it was, but the indicators below are
                // still stopped.
                if (topicBean.getStatus() == 0) {
                    TopicBean.DataEntity data = topicBean.getData();

                    // A first-page response clears the old rows before adding, so a refresh
                    // replaces the list rather than appending to it.
                    if (TextUtils.isEmpty(cursor)) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }
                    List<TopicBean.DataEntity.TopicsEntity> topics = data.getTopics();
                    // On an empty page the old cursor is kept, and showTopics then switches
                    // load-more off.
                    if (topics.size() > 0) {
                        nextCursor = data.getNext_cursor();
                    }

                    showTopics(topics);
                }
                mPtrFrameLayout.refreshComplete();
                mListView.stopLoadMore();
                MGLogUtil.log(TAG, "getIMHistory:///" + response.getBody());
            }
        });
    }

    private void reloadTopics() {
        nextCursor = "";
        loadTopics(nextCursor);
    }

    private void initListView() {
        setupPtrHeader(mPtrFrameLayout);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull only starts a refresh when the list can no longer scroll up, that is,
                // when it is at the top.
                return !mListView.canScrollVertically(-1);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The missing connection is only reported; the request is sent anyway.
                if (!isNetworkConnected()) {
                    showConnectFirstToast();
                }
                nextCursor = "";
                loadTopics(nextCursor);
            }
        });
        // Load-more stays off until showTopics sees a page with topics.
        mListView.setLoadMoreEnabled(false);
        mListView.setLoadMoreListener(new LoadMoreXListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!isNetworkConnected()) {
                    showConnectFirstToast();
                }
                loadTopics(nextCursor);
            }
        });
        adapter = new IMListAdapter(activity, new IMListAdapter.IMListAdapterListener() {
            @Override
            public void onTopicDeleted(int position) {
                adapter.removeAt(position);
                adapter.notifyDataSetChanged();
                // When the last row is deleted, autoRefresh runs onRefreshBegin, which reloads
                // from an empty cursor.
                if (adapter.getCount() == 0) {
                    mPtrFrameLayout.autoRefresh();
                }
            }
        }, true);
        adapter.setActivity(this);
        mListView.setAdapter(adapter);
    }

    @Override
    protected boolean useTranslucentStatusBar() {
        return true;
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setHeaderTitleRes(R.string.my_im_history);
        initListView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_im);
        ButterKnife.bind(this);
        // Must follow ButterKnife.bind so the views are set. reloadTopics needs the adapter that
        // initViews creates.
        initViews();
        reloadTopics();
    }

    public void onEvent(Event.UpdateIMStatusEvent event) {
        // replace the entry at the event's position with the updated one
        if (event.isFromImHistory()) {
            TopicBean.DataEntity.TopicsEntity topic = event.getEntity();
            if (topic == null) {
                return;
            }
            // Insert then remove swaps the row. For position 2, the new entry goes to index 2, the
            // old one shifts to 3 and is removed there.
            int position = event.getPosition();
            adapter.insert(position, topic);
            adapter.removeAt(position + 1);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a toast is shown; nothing is reloaded on resume.
        if (!isNetworkConnected()) {
            MGToastUtil.show(R.string.network_disconnect);
        }
    }
}
