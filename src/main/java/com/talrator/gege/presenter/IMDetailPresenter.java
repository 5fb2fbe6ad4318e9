/*
 * Drives a board topic's detail screen: the topic header, its like state, and a paged list of
 * comments that can be posted, replied to and deleted. onNewIntent must run first, because it
 * fills boardId, topicId and the cached topic that every request and bind uses. Topic detail
 * responses pass through bindTopic, which updates the cached topic, the liked flag and the tag
 * through updateTopicCounts. Comment pages pass through loadCommentList into appendComments, which
 * adds to the in-memory list. Any successful like, post or delete sets statusChanged, and
 * notifyStatusChanged then posts the updated topic on the EventBus.
 */
package com.talrator.gege.presenter;

import android.app.Activity;
import android.content.Intent;

import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGRequestParams;
import com.android.mglibrary.network.MGResponseListener;
import com.android.mglibrary.util.MGLogUtil;
import com.android.mglibrary.util.MGToastUtil;
import com.talrator.gege.R;
import com.talrator.gege.enums.Event;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.base.BaseRsp;
import com.talrator.gege.network.model.rsp.CommentBean;
import com.talrator.gege.network.model.rsp.IMDetailModel;
import com.talrator.gege.network.model.rsp.ReplyTopicModel;
import com.talrator.gege.network.model.rsp.TopicBean;
import com.talrator.gege.ui.BasePresenter;
import com.talrator.gege.ui.view.IimDetailView;
import com.talrator.gege.ui.widget.TwoActionBottomDialog;
import com.talrator.gege.util.PersistentData;
import com.talrator.gege.util.helper.UINavi;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class IMDetailPresenter extends BasePresenter<IimDetailView> {

    private static final String TAG = "IMDetailPresenter";
    /**
     * Every comment loaded since the last refresh, page after page; the view is always given this
     * whole list.
     */
    private List<CommentBean.DataEntity.PostsEntity> comments;
    /**
     * Paging cursor for comments; "" means the first page, and it changes only after a page with
     * posts arrives.
     */
    private String nextCursor = "";
    private String topicId;
    private String boardId;
    /**
     * Topic read from the intent, possibly null; updateTopicCounts writes server values into it so
     * the object posted in UpdateIMStatusEvent carries current counts.
     */
    private TopicBean.DataEntity.TopicsEntity topic;
    private boolean fromImHistory = false;
    private boolean wantToComment = false;
    private boolean wantToViewComment = false;
    /**
     * Set by a successful delete, like or comment post; notifyStatusChanged only posts an event
     * while it is true.
     */
    private boolean statusChanged = false;
    /**
     * Last like state read from the server through bindTopic; toggleLike sends its opposite.
     */
    private boolean liked = false;
    private Activity activity;
    /**
     * Copied from the cached topic in updateTopicCounts and shown by bindTopic; it stays at its
     * last value, initially null, while the topic is null.
     */
    private String tag;
    /**
     * Topic's position in the list it was opened from, defaulting to -1, sent back in the status
     * event.
     */
    private int topicPosition;
    /**
     * True means the next comment load starts over from the first page; loadMoreComments sets it
     * false and refreshData sets it true.
     */
    private boolean refreshing = true;
    /**
     * Set by loadMoreComments and cleared on every path of the comment callback, so canLoadMore
     * blocks overlapping page requests.
     */
    private boolean loadingComments = false;
    /**
     * True when the last page had at least one post; an empty page ends paging.
     */
    private boolean hasMoreComments = false;

    public IMDetailPresenter(Activity activity) {
        comments = new ArrayList<CommentBean.DataEntity.PostsEntity>();
        this.activity = activity;
    }

    /**
     * In refresh mode the cursor and list are cleared before requesting, so page one replaces what
     * was shown; otherwise the saved cursor fetches the following page.
     */
    private void resetAndLoadComments() {
        if (refreshing) {
            nextCursor = "";
            comments.clear();
        }
        loadCommentList(nextCursor);
    }

    @Override
    public void onResume() {
        getView().hideCommentInput();
    }

    @Override
    public void onPause() {
        // The comment input is shown only while a comment intent has not yet been used by
        // appendComments.
        if (wantToComment) {
            getView().showCommentInput();
        }
    }

    public boolean canLoadMore() {
        return !loadingComments && hasMoreComments;
    }

    public void toggleLike() {
        // Without a network only a toast is shown and no request is sent.
        if(!isNetworkConnected()) {
            showNotConnectedToast();
            return;
        }
        // Passes the current state; updateLike then asks the server for its opposite, so a liked
        // topic gets unliked.
        updateLike(liked);
    }

    /**
     * Fills the header from the topic passed in the intent, before any server response, with an
     * empty string for the content. With fromImHistory the nickname and avatar come from the
     * signed-in user's stored info rather than the topic author.
     */
    public void bindTopicView() {
        if (topic == null) {
            return;
        }
        getView().setLiked(topic.getLike() != null);
        String nickname;
        String avatar;
        if (fromImHistory) {
            nickname = PersistentData.getInstance().getUserInfo().getNickname();
            avatar = PersistentData.getInstance().getUserInfo().getAvatar();
        } else {
            avatar = topic.getAuthor().getAvatar();
            nickname = topic.getAuthor().getNickname();
        }
        List<String> images = topic.getImages();
        String tag = topic.getTag();
        getView().showPostDetail(avatar, nickname, topic.getCrts(), topic.getLike_count(), topic.getPost_count(), images, tag, "");
    }

    /**
     * Reloads the topic and comments only when online. Whether comments restart from page one
     * depends on refreshing, which this method leaves unchanged.
     */
    public void refreshTopicAndComments() {
        if(isNetworkConnected()) {
            loadTopicDetail();
            resetAndLoadComments();
        } else {
            showNotConnectedToast();
        }
    }

    /**
     * Switches to append mode before checking the flag, so a call made while a page is loading
     * still leaves refreshing false.
     */
    public void loadMoreComments() {
        refreshing = false;
        if(!loadingComments) {
            loadingComments = true;
            resetAndLoadComments();
        }
    }

    public void notifyStatusChanged() {
        if (statusChanged) {
            EventBus.getDefault().post(new Event.UpdateIMStatusEvent(fromImHistory, topicPosition, topic));
        }
    }

    /**
     * Forces page-one mode so the comment list is rebuilt from scratch.
     */
    public void refreshData() {
        refreshing = true;
        refreshTopicAndComments();
    }

    public void loadTopicDetail() {
        NetClient.getBoardTopicDetail(activity, boardId, topicId, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                if (isDetached()) {
                    return;
                }
                IMDetailModel model = response.parse(IMDetailModel.class);
                if (model == null) {
                    return;
                }
                if (model.getStatus() == 0) {
                    IMDetailModel.DataEntity data = model.getData();
                    bindTopic(data.getTopic());
                }

                MGLogUtil.debug(TAG, response.getBody());
            }
        });
    }


    private void deleteComment(String postId) {
        NetClient.deleteTopicPost(activity, boardId, topicId, postId, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                if (isDetached()) {
                    return;
                }
                BaseRsp model = response.parse(BaseRsp.class);
                if (model == null) {
                    return;
                }
                if (model.getStatus() == 0) {
                    // A successful delete marks the topic changed and reloads both the topic and
                    // the comments from the first page.
                    statusChanged = true;
                    refreshData();
                } else {
                    MGToastUtil.show(model.getMsg());
                }

                MGLogUtil.debug(TAG, "deleteComment:///" + response.getBody());
            }
        });
    }


    private void loadCommentList(String cursor) {

        NetClient.getTopicPosts(activity, boardId, topicId, cursor, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                // Clears the loading flag even after detach, so a later attach can request pages
                // again.
                if (isDetached()) {
                    loadingComments = false;
                    return;
                }


                CommentBean model = response.parse(CommentBean.class);
                if (model == null) {
                    getView().finishLoadMore();
                    loadingComments = false;
                    return;
                }
                if (model.getStatus() == 0) {
                    CommentBean.DataEntity data = model.getData();
                    List<CommentBean.DataEntity.PostsEntity> posts = data.getPosts();

                    // Any non-empty page allows another loadMore; for example 20 posts gives true,
                    // and 0 posts gives false.
                    hasMoreComments = posts.size() > 0;

                    if (posts.size() > 0) {
                        nextCursor = data.getNext_cursor();
                    }

                    appendComments(posts);
                } else {
                    // A nonzero status only ends the load-more indicator; the flag reset and
                    // stopLoading below still run.
                    getView().finishLoadMore();
                }

                loadingComments = false;
                getView().stopLoading();
                MGLogUtil.debug(TAG, "requestForCommentList:>>>>>" + response.getBody());
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        // All state comes from the intent extras. The topic position defaults to -1 and the three
        // flags default to false when absent.
        boardId = intent.getStringExtra(UINavi.EXTRA_BOARD_ID);
        topicId = intent.getStringExtra(UINavi.EXTRA_TOPIC_ID);
        topic = (TopicBean.DataEntity.TopicsEntity) intent.getSerializableExtra(UINavi.EXTRA_IM_MODEL);
        topicPosition = intent.getIntExtra(UINavi.EXTRA_IM_MODEL_POSITION, -1);
        fromImHistory = intent.getBooleanExtra(UINavi.EXTRA_FROM_IM_HISTORY, false);
        wantToComment = intent.getBooleanExtra(UINavi.EXTRA_WANT_TO_COMMENT, false);
        wantToViewComment = intent.getBooleanExtra(UINavi.EXTRA_WANT_TO_VIEW_COMMENT, false);
    }


    public void updateLike(final boolean liked) {

        // Sends the inverse of liked: passing true asks the server to unlike. On success the topic
        // is reloaded, and bindTopic reads the new like state back into the liked field.
        NetClient.toggleBoardLike(!liked, activity, boardId, topicId, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                BaseRsp model = response.parse(BaseRsp.class);
                if (model == null) {
                    // A failed parse picks the toast from the requested action: the unlike failure
                    // text when liked was true, otherwise the like failure text.
                    MGToastUtil.show(liked ? R.string.unlike_IM_fail : R.string.likedIM_fail);
                    return;
                }
                if (model.getStatus() == 0) {
                    statusChanged = true;
                    loadTopicDetail();
                } else {
                    MGToastUtil.show(model.getMsg());
                }
                MGLogUtil.debug("like topic", "likeIM:>>>>" + response.getBody());
            }
        });

    }

    private void appendComments(List<CommentBean.DataEntity.PostsEntity> commentsList) {
        comments.addAll(commentsList);
        getView().showComments(comments);

        // The list scrolls to the comments once, on the first appended page after opening with a
        // comment intent. Clearing wantToComment also stops onPause from showing the comment input
        // later.
        if (wantToComment || wantToViewComment) {
            getView().scrollToComments();
            wantToComment = false;
            wantToViewComment = false;
        }
        // The view gets the total comment count, not the size of the page just added.
        getView().sizeEmptyFooter(comments.size());
    }

    public void postComment(String content, boolean isReply, String replied_pid) {
        MGRequestParams params = new MGRequestParams();
        params.put("content", content);
        if (isReply) {
            // The replied post id is sent as "post_pid" only for replies; a top-level comment
            // omits it.
            params.put("post_pid", replied_pid);
        }
        NetClient.postBoardTopicDetail(activity, boardId, topicId, params, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                if (isDetached()) {
                    return;
                }
                ReplyTopicModel model = response.parse(ReplyTopicModel.class);
                if (model == null) {
                    return;
                }
                if (model.getStatus() == 0) {
                    statusChanged = true;
                    // Only the view is notified; the comment list is not reloaded here.
                    getView().onCommentPosted();
                } else {
                    getView().showPostFailed(model.getMsg());
                }
                MGLogUtil.debug(TAG, "requestForPostComment:>>>>>" + response.getBody());
            }
        });
    }

    /**
     * Binds a server response to the header. It uses the stored user's name and avatar when opened
     * from history, and shows the tag from the cached topic together with the server's content.
     */
    public void bindTopic(IMDetailModel.DataEntity.TopicEntity topicEntity) {
        getView().setLiked(topicEntity.getLike() != null);

        String nickname;
        String avatar;

        if (fromImHistory) {
            nickname = PersistentData.getInstance().getUserInfo().getNickname();
            avatar = PersistentData.getInstance().getUserInfo().getAvatar();
        } else {
            avatar = topicEntity.getAuthor().getAvatar();
            nickname = topicEntity.getAuthor().getNickname();
        }
        long crts = topicEntity.getCrts();
        int like_count = topicEntity.getLike_count();
        int post_count = topicEntity.getPost_count();
        boolean currentLikeStatus = topicEntity.getLike() != null;
        // Runs before showPostDetail so that tag is taken from the cached topic before it is
        // displayed.
        updateTopicCounts(currentLikeStatus, like_count, post_count);
        List<String> images = topicEntity.getImages();
        getView().showPostDetail(avatar, nickname, crts, like_count, post_count, images, tag, topicEntity.getContent());
    }

    private void updateTopicCounts(final boolean liked, int like_count, int post_count) {
        // Without an intent topic nothing is updated, so liked and tag keep their previous values.
        if (topic == null) {
            return;
        }
        // Like state is stored as presence or absence of a LikeEntity, matching how setLiked reads
        // getLike() != null.
        topic.setLike(liked ? new TopicBean.DataEntity.TopicsEntity.LikeEntity() : null);
        this.liked = liked;
        topic.setLike_count(like_count);
        topic.setPost_count(post_count);
        tag = topic.getTag();
    }

    /**
     * The bottom dialog's first action, labelled with the delete string, runs the delete for this
     * post id.
     */
    public void confirmDeleteComment(final String postId) {
        TwoActionBottomDialog.show(activity, new TwoActionBottomDialog.OnFirstActionBtnClickedListener() {
            @Override
            public void onFirstActionClicked() {
                deleteComment(postId);
            }
        }, R.string.delete);
    }
}
