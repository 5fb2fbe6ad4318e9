/*
 * Renders board topics as list rows and handles the row actions: opening the detail screen,
 * liking, commenting, sharing and deleting. getView fills a new or recycled row from the topic at
 * its position and wires callbacks that capture that topic, its ids and the position. Like and
 * delete send a request through NetClient. On success, the response handler finds the topic again
 * by id with indexOfTopic, so it acts on where the topic sits when the response arrives. Sharing a
 * topic without images relies on the activity set through setActivity, and deleting goes through a
 * confirmation dialog before any request.
 */
package com.talrator.gege.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGResponseListener;
import com.android.mglibrary.util.MGLogUtil;
import com.android.mglibrary.util.MGToastUtil;
import com.talrator.gege.R;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.base.BaseRsp;
import com.talrator.gege.network.model.rsp.TopicBean;
import com.talrator.gege.ui.BaseActivity;
import com.talrator.gege.ui.widget.IMItemAuthorInfoView;
import com.talrator.gege.ui.widget.IMItemBottomView;
import com.talrator.gege.ui.widget.IMItemDivider;
import com.talrator.gege.ui.widget.IMItemPhotoView;
import com.talrator.gege.ui.widget.IMItemTxtContentView;
import com.talrator.gege.ui.widget.ShareIMDialog;
import com.talrator.gege.ui.widget.TwoActionBottomDialog;
import com.talrator.gege.util.PersistentData;
import com.talrator.gege.util.helper.UINavi;

/**
 * Row adapter for board topics. Like and delete act on the item with the row's topic id, then
 * refresh the list or notify the listener.
 */
public class IMListAdapter extends BaseCachedListAdapter<TopicBean.DataEntity.TopicsEntity> {
    private static final String TAG = "IMListAdapter";

    /**
     * Context used for inflating rows, navigation, dialogs and network requests.
     */
    private Context hostContext;

    /**
     * Receives the current index of a topic once the server confirms its deletion; when null, a
     * confirmed deletion only shows the success toast.
     */
    private IMListAdapterListener listener;

    /**
     * 是否是查看当前用户主题的模式
     */
    private boolean ownerMode = false;

    /**
     * Set through setActivity; onShare uses it for the storage-permission check and request
     * whenever the topic has no first image.
     */
    private BaseActivity activity;

    /**
     * ownerMode is fixed for the adapter's lifetime and decides both whose profile a row shows and
     * whether every row offers delete.
     */
    public IMListAdapter(Context context, IMListAdapterListener listener, boolean ownerMode) {
        super(context);
        this.hostContext = context;
        this.listener = listener;
        this.ownerMode = ownerMode;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;
        // A new row is inflated and its holder stored in the tag; a recycled row reuses that
        // holder, so every view state below must be set on each call, not only on creation.
        if (view == null) {
            view = LayoutInflater.from(hostContext).inflate(R.layout.item_im, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final TopicBean.DataEntity.TopicsEntity topic = this.items.get(position);
        // A non-null like object means the current user has liked the topic.
        holder.mBottomView.setLikeSelected(topic.getLike() != null);
        holder.mBottomView.setCounts(topic.getLike_count(), topic.getPost_count());
        final String topicId = topic.get_id();
        final String boardId = topic.getBid();
        String avatar = null;
        String nickName = null;
        // In owner mode every row shows the signed-in user's avatar and nickname instead of the
        // author's; otherwise a missing author leaves both null.
        if (ownerMode) {
            avatar = PersistentData.getInstance().getUserInfo().getAvatar();
            nickName = PersistentData.getInstance().getUserInfo().getNickname();
        } else {
            TopicBean.DataEntity.TopicsEntity.AuthorEntity author = topic.getAuthor();
            if (author != null) {
                avatar = author.getAvatar();
                nickName = author.getNickname();
            }
        }
        // Copied into a final local so the share callbacks can capture it.
        final String shareNickname = nickName;

        holder.mAuthorInfoView.setAuthorInfo(hostContext, avatar, nickName, topic.getCrts(), topic.getTag());
        holder.mContentView.setContent(topic.getDescript());
        // Tapping the text and tapping the row root open the same detail screen with the same
        // arguments.
        holder.mContentView.setCallBack(new IMItemTxtContentView.CallBack() {
            @Override
            public void onContentClick() {
                UINavi.openImDetail(hostContext, boardId, topicId, position, IMListAdapter.this.ownerMode, topic, false);
            }
        });

        //设置Tag后确认Tag仍是本条的图片再赋值
        holder.mPhotoView.setTag(topic.getImages());
        if (holder.mPhotoView.getTag() != null && holder.mPhotoView.getTag() == topic.getImages()) {
            holder.mPhotoView.setPhotos(topic.getImages());
        }
        holder.mLlRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UINavi.openImDetail(hostContext, boardId, topicId, position, IMListAdapter.this.ownerMode, topic, false);
            }
        });

        //最后一条不显示底部分隔线
        holder.mIMItemDivider.setVisibility(position == getItems().size() - 1?View.GONE:View.VISIBLE);

        //如果是用户是创建者,则可以删除
        String userId = PersistentData.getInstance().getUserInfo().get_id();
        // Delete shows in owner mode, or when the author id is non-empty and equals the signed-in
        // user's id; an empty author id never matches, even if the user id is empty as well.
        boolean showDeleteBtn = ownerMode || (topic.getAuthor() != null && !TextUtils.isEmpty(topic.getAuthor().get_id()) && topic.getAuthor().get_id().equals(userId));
        holder.mAuthorInfoView.setShowDeleteBtn(showDeleteBtn);

        // Only the first image is shared; a null or empty image list shares with a null image URL.
        final String firstImage = topic.getImages() == null || topic.getImages().isEmpty() ? null : topic.getImages().get(0);
        holder.mBottomView.setCallBack(new IMItemBottomView.CallBack() {
            @Override
            public void onLike() {
                // Without a connection the like request is not sent and a toast is shown instead.
                if (!isNetworkConnected()) {
                    showConnectFirstToast();
                    return;
                }
                toggleLike(boardId, position, topic.getLike() != null, topicId);
            }

            @Override
            public void onComment() {
                UINavi.openImDetailFull(hostContext, boardId, topicId, position, ownerMode, topic, topic.getPost_count() == 0, true);
            }

            @Override
            public void onShare() {
                // 有图片或已有写入权限时直接分享，否则先申请权限
                if (!TextUtils.isEmpty(firstImage) || activity.hasWriteStoragePermission()) {
                    // The permission branch below builds the same dialog, so a change to the
                    // shared fields must be made in both places.
                    new ShareIMDialog.Builder(hostContext)
                            .setForumId(boardId)
                            .setTopicId(topicId)
                            .setText(topic.getDescript())
                            .setUserName(shareNickname)
                            .setImageUrl(firstImage)
                            .build()
                            .show();
                } else {
                    activity.requestWriteStoragePermission(new BaseActivity.CheckPermissionCallback() {
                        @Override
                        public void onPermissionGranted() {
                            new ShareIMDialog.Builder(hostContext)
                                    .setForumId(boardId)
                                    .setTopicId(topicId)
                                    .setText(topic.getDescript())
                                    .setUserName(shareNickname)
                                    .setImageUrl(firstImage)
                                    .build()
                                    .show();
                        }

                        @Override
                        public void onPermissionDenied() {
                            MGToastUtil.show("无法分享，请打开SD卡访问权限");
                        }
                    });
                }
            }
        });

        holder.mAuthorInfoView.setCallBack(new IMItemAuthorInfoView.CallBack() {
            @Override
            public void onDelete() {
                if (!isNetworkConnected()) {
                    showConnectFirstToast();
                    return;
                }
                // Delete also requires a connection, and then asks for confirmation before any
                // request is made.
                confirmDelete(boardId, position, topicId);
            }
        });

        return view;
    }

    static class ViewHolder {
        @Bind(R.id.author_info)
        IMItemAuthorInfoView mAuthorInfoView;
        @Bind(R.id.txt_content)
        IMItemTxtContentView mContentView;
        @Bind(R.id.im_photo)
        IMItemPhotoView mPhotoView;
        @Bind(R.id.bottom_view)
        IMItemBottomView mBottomView;
        @Bind(R.id.ll_root)
        LinearLayout mLlRoot;
        @Bind(R.id.im_divider)
        IMItemDivider mIMItemDivider;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    private void confirmDelete(final String boardId, final int position, final String topicId) {
        // deleteTopic runs only from the dialog's first action, which carries the R.string.delete
        // label.
        TwoActionBottomDialog.show(hostContext, new TwoActionBottomDialog.OnFirstActionBtnClickedListener() {
            @Override
            public void onFirstActionClicked() {
                deleteTopic(boardId, position, topicId);
            }
        }, R.string.delete);
    }

    /**
     * onTopicDeleted is called with the index the deleted topic has in the items at the time the
     * response arrives.
     */
    public interface IMListAdapterListener {
        void onTopicDeleted(int position);
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * currentlyLiked is true when the topic is liked now, so !currentlyLiked is the state
     * requested. The topic is looked up again by topicId on response.
     */
    private void toggleLike(String boardId, final int position, final boolean currentlyLiked, final String topicId) {
        NetClient.toggleBoardLike(!currentlyLiked, hostContext, boardId, topicId, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                // A null parse result means the response could not be read; the toast names the
                // action that was attempted, unlike or like.
                BaseRsp rsp = response.parse(BaseRsp.class);
                if (rsp == null) {
                    MGToastUtil.show(currentlyLiked ? R.string.unlike_IM_fail : R.string.likedIM_fail);
                    return;
                }
                if (rsp.getStatus() == 0) {
                    int index = indexOfTopic(topicId);
                    TopicBean.DataEntity.TopicsEntity topic = index < 0 ? null : IMListAdapter.this.getItem(index);
                    // If the topic is gone or its like state no longer matches what was sent, the
                    // local data is left as it is and only the body is logged, so a late response
                    // cannot count a like twice.
                    if (topic == null || (topic.getLike() != null) != currentlyLiked) {
                        MGLogUtil.log("like topic", "likeIM:///" + response.getBody());
                        return;
                    }
                    // Example: a liked topic with 5 likes whose unlike succeeds ends with 4 likes
                    // and a null like object; an unliked topic with 5 goes to 6 with a new like
                    // object.
                    int likeCount = topic.getLike_count();
                    if (currentlyLiked) {
                        likeCount--;
                        topic.setLike(null);
                    } else {
                        likeCount++;
                        topic.setLike(new TopicBean.DataEntity.TopicsEntity.LikeEntity());
                    }
                    topic.setLike_count(likeCount);
                    // Redraws all rows so the bottom view shows the new like state and count.
                    IMListAdapter.this.notifyDataSetChanged();
                } else {
                    // A non-zero status shows the server's message and changes nothing locally.
                    MGToastUtil.show(rsp.getMsg());
                }
                MGLogUtil.log("like topic", "likeIM:///" + response.getBody());
            }
        });
    }

    /**
     * Linear search by id over the current items that skips null entries; returns -1 when no item
     * matches.
     */
    private int indexOfTopic(String topicId) {
        for (int i = 0; i < getItems().size(); i++) {
            TopicBean.DataEntity.TopicsEntity item = getItems().get(i);
            if (item != null && TextUtils.equals(item.get_id(), topicId)) return i;
        }
        return -1;
    }

    private void deleteTopic(String boardId, final int position, final String topicId) {
        NetClient.deleteBoardTopic(hostContext, boardId, topicId, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                BaseRsp rsp = response.parse(BaseRsp.class);
                if (rsp == null) {
                    MGToastUtil.show(R.string.delete_topic_fail);
                    return;
                }
                // The success toast shows even when the topic is no longer in the list; the
                // listener is called only when the id is still found and a listener is set.
                if (rsp.getStatus() == 0) {
                    MGToastUtil.show(R.string.delete_topic_success);
                    int index = indexOfTopic(topicId);
                    if (listener != null && index >= 0) listener.onTopicDeleted(index);
                } else {
                    MGToastUtil.show(rsp.getMsg());
                }
                MGLogUtil.log(TAG, "deleteTopic:////" + response.getBody());
            }
        });
    }

}
