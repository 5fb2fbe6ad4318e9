/*
 * loadTopic requests a page of topics; the listener receives the list, an error signal, or the
 * cursor for the next page.
 */
package com.talrator.gege.model;

import com.talrator.gege.network.model.rsp.TopicBean;

import java.util.List;

public interface ITopicModel {

    public interface OnLoadTopicListener extends BaseResultListener {
        void onLoadTopic(List<TopicBean.DataEntity.TopicsEntity> topics);

        void onLoadTopicError();

        void onUpdateTopicCursor(String newTopicCursors);
    }

    void loadTopic(String bid);

}
