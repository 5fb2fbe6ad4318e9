/*
 * Fetches one page of topics for the board id stored in PersistentData and reports through the
 * listener given at construction. The caller passes a cursor, the response supplies next_cursor,
 * and onUpdateTopicCursor hands it back so the caller can ask for the following page. The board id
 * must already be saved, which UserBoardModel does on a successful board request.
 */
package com.talrator.gege.model.impl;

import android.content.Context;
import android.support.annotation.NonNull;

import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGResponseListener;
import com.android.mglibrary.util.MGLogUtil;
import com.talrator.gege.model.ITopicModel;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.rsp.TopicBean;
import com.talrator.gege.util.PersistentData;

import java.util.List;

public class TopicModel implements ITopicModel {

    private static final String TAG = "TopicModel";
    private OnLoadTopicListener mOnLoadTopicListener;
    private Context mContext;

    public TopicModel(Context context, @NonNull OnLoadTopicListener onLoadTopicListener) {
        this.mContext = context;
        this.mOnLoadTopicListener = onLoadTopicListener;
    }

    @Override
    public void loadTopic(String topicCursor) {
        String bid = PersistentData.getInstance().getBoardId();
        NetClient.getBoardTopic(mContext, bid, topicCursor, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                if (mOnLoadTopicListener.isDetached()) {
                    return;
                }

                TopicBean rsp = response.parse(TopicBean.class);
                if (null == rsp) {
                    mOnLoadTopicListener.onLoadTopicError();
                    MGLogUtil.log(TAG, "requestForTopicList:" + response.getErrorMessage());
                    return;
                }

                // Status 0 with an empty list still calls onLoadTopic with that empty list but
                // skips onUpdateTopicCursor, so no new cursor is delivered for that page.
                if (rsp.getStatus() == 0) {
                    TopicBean.DataEntity data = rsp.getData();
                    List<TopicBean.DataEntity.TopicsEntity> topics = data.getTopics();
                    if (topics.size() > 0) {
                        mOnLoadTopicListener.onUpdateTopicCursor(data.getNext_cursor());
                    }
                    mOnLoadTopicListener.onLoadTopic(topics);
                } else {
                    mOnLoadTopicListener.onLoadTopicError();
                }

                // The body is logged after every parsed response that reaches this point, error
                // statuses included.
                MGLogUtil.log(TAG, "TopicList:///" + response.getBody());
            }
        });
    }

}
