/*
 * Presents the topic list for the user's chosen board, using a topic model that fetches pages and
 * a board model that looks up a board id when none is stored. loadBoard either asks the board
 * model for an id or goes straight to refreshBoard, which shows the board title and reloads from
 * the first page. Each page arrives through onUpdateTopicCursor and onLoadTopic and is appended to
 * the shared topics list, which the view is always handed whole. Cached topics can fill the list
 * first, and the next network load then discards them. saveTopics writes the list back to
 * PersistentData.
 */
package com.talrator.gege.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talrator.gege.enums.Event;
import com.talrator.gege.model.ITopicModel;
import com.talrator.gege.model.IUserBoardModel;
import com.talrator.gege.model.impl.TopicModel;
import com.talrator.gege.model.impl.UserBoardModel;
import com.talrator.gege.network.model.rsp.TopicBean;
import com.talrator.gege.ui.BasePresenter;
import com.talrator.gege.ui.activity.MainActivity;
import com.talrator.gege.ui.view.IimView;
import com.talrator.gege.util.PersistentData;
import com.talrator.gege.util.helper.UINavi;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class IMPresenter extends BasePresenter<IimView> implements
        ITopicModel.OnLoadTopicListener, IUserBoardModel.onLoadBoardIdListener {

    private static final String logTag = "IMPresenter";
    /**
     * Cursor sent with the next page request, where empty means the first page.
     * onUpdateTopicCursor replaces it, and it is reset to empty whenever a load starts over.
     */
    private String topicCursor = "";
    private String boardId = "";

    private List<TopicBean.DataEntity.TopicsEntity> topics = new ArrayList<>();
    /**
     * True for reloadTopics and false for loadMoreTopics. It tells loadTopics whether to clear the
     * list before fetching.
     */
    private boolean refreshing = true;
    /**
     * Set once cached topics are shown. The next network load, even a load-more, then clears them
     * and starts from the first page rather than appending fresh pages to cached data.
     */
    private boolean loadedFromCache = false;

    private final ITopicModel topicModel;
    private final IUserBoardModel userBoardModel;

    public IMPresenter(Context context) {
        topicModel = new TopicModel(context, this);
        userBoardModel = new UserBoardModel(context, this);
    }

    /**
     * Decides between the empty state and the list by whether topics holds any entry. The loaded
     * flag goes to showEmpty: true after an append or removal, false after a load error.
     */
    private void updateListState(boolean loaded) {
        if (topics.isEmpty()) {
            getView().showEmpty(loaded);
        } else {
            getView().showList();
        }
    }

    /**
     * With a connection, a refresh or a cache-filled list clears the topics and the cursor first,
     * so the reply replaces the list. Otherwise the stored cursor fetches the next page. Without a
     * connection, only the loading indicator is stopped and the error state is handled.
     */
    private void loadTopics() {
        if (isNetworkConnected()) {
            if (refreshing || loadedFromCache) {
                topicCursor = "";
                topics.clear();
                loadedFromCache = false;
            }
            topicModel.loadTopic(topicCursor);

        } else {
            getView().stopLoading();
            if (topics.isEmpty()) {
                getView().showNetworkError(!topics.isEmpty());
            }
        }
    }

    private void showBoardInfo() {
        String boardName = PersistentData.getInstance().getBoardName();
        int count = PersistentData.getInstance().getBoardPeopleCount();
        getView().showBoardTitle(boardName, count);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Re-reads the stored board id on every visibility change, because the choose-board screen
        // can change it. The prompt appears only while the fragment is visible and no id is
        // stored.
        boardId = PersistentData.getInstance().getBoardId();
        if (getView().isFragmentVisible() && TextUtils.isEmpty(boardId)) {
            getView().askToChooseBoard();
        }
    }

    @Override
    public void onNetworkDisconnected() {
        // Tells the view whether a list is already showing, and blocks load-more until the
        // connection returns.
        if (!isDetached()) {
            getView().showNetworkError(!topics.isEmpty());
            getView().setLoadMoreEnabled(false);
        }
    }

    @Override
    public void onNetworkConnected() {
        if (!isDetached()) {
            getView().hideNetErrorHint();
            getView().setLoadMoreEnabled(true);
        }
    }


    public void loadBoard() {
        boardId = PersistentData.getInstance().getBoardId();
        if (TextUtils.isEmpty(boardId)) {
            userBoardModel.requestForBoardId();
        } else {
            refreshBoard();
        }
    }

    public void loadCachedTopics() {
        if (isDetached()) {
            return;
        }
        List<TopicBean.DataEntity.TopicsEntity> cache = PersistentData.getInstance().getImCache();
        if (cache != null && !cache.isEmpty()) {
            appendTopics(cache);
            loadedFromCache = true;
        }
    }

    public void refreshBoard() {
        showBoardInfo();
        reloadTopics();
    }

    /**
     * If the list came from the cache, this still restarts from the first page, because
     * loadedFromCache forces a reset in loadTopics.
     */
    public void loadMoreTopics() {
        refreshing = false;
        loadTopics();
    }

    public void reloadTopics() {
        refreshing = true;
        loadTopics();
    }

    @Override
    public void onLoadBoardInfo(String boardId, String boardName) {
        this.boardId = boardId;
        showBoardInfo();
        refreshBoard();
    }

    @Override
    public void onLoadBoardIdError() {

    }

    /**
     * Only appends the page. The cursor for the following page arrives separately through
     * onUpdateTopicCursor.
     */
    @Override
    public void onLoadTopic(List<TopicBean.DataEntity.TopicsEntity> entities) {
        appendTopics(entities);
        getView().stopLoading();
    }

    @Override
    public void onLoadTopicError() {
        updateListState(false);
        getView().hideLoadMore();
        getView().stopLoading();
    }

    @Override
    public void onUpdateTopicCursor(String cursor) {
        topicCursor = cursor;
    }

    public void saveTopics() {
        PersistentData.getInstance().setImCache(this.topics);
    }

    private void appendTopics(List<TopicBean.DataEntity.TopicsEntity> entities) {
        topics.addAll(entities);
        getView().showTopics(topics);
        // Load-more stays enabled only while the list has entries and this batch added at least
        // one. An empty page therefore turns it off.
        getView().setLoadMoreEnabled(!topics.isEmpty() && !entities.isEmpty());
        updateListState(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isDetached()) {
            // When a board was chosen, the board is refreshed and the profile dialog is shown, and
            // data must then be non-null. Any other result posts an event that switches to the
            // home tab.
            if (requestCode == UINavi.REQUEST_CODE_CHOOSE_BOARD) {
                if (resultCode == Activity.RESULT_OK) {
                    refreshBoard();
                    boardId = data.getStringExtra(UINavi.EXTRA_BOARD_ID);
                    getView().showCompleteProfileDialog();
                } else {
                    EventBus.getDefault().post(new Event.ReplaceFragmentEvent(MainActivity.TAB_HOME));
                }
            }
        }
    }

    /**
     * topicPosition must be a valid index, or List.remove throws IndexOutOfBoundsException.
     */
    public void removeTopic(int topicPosition) {
        topics.remove(topicPosition);
        getView().showTopics(topics);
        updateListState(true);
    }

    public void handleUpdateIMStatus(Event.UpdateIMStatusEvent event) {
        if (event.isFromImHistory()) {
            return;
        }
        TopicBean.DataEntity.TopicsEntity topicsEntity = event.getEntity();
        if (topicsEntity == null) {
            return;
        }
        int desPosition = event.getPosition();

        // replace the entry at desPosition
        topics.add(desPosition, topicsEntity);
        // The insert shifts the old entry to desPosition + 1, so removing it keeps the size
        // unchanged. For example, [a,b,c] with x at 1 becomes [a,x,b,c] and then [a,x,c].
        topics.remove(desPosition + 1);
        getView().showTopics(topics);
    }
}
