package com.talrator.gege.ui.view;

import com.talrator.gege.network.model.rsp.TopicBean;
import com.talrator.gege.ui.IBaseView;

import java.util.List;

/**
 * Topic feed view. Collapse state can be read back through isCollapsed as well as set.
 */
public interface IimView extends IBaseView {

    // 设置加载可见性
    void setLoadingVisible(boolean visible);

    // 设置下拉刷新状态
    void setRefreshDone();

    /**
     * Topic list states: loading, title, error, list and empty.
     */
    void showTopicsLoading();

    void showTopicTitle(String topicName, int position);

    void showTopicError();

    void showTopics(List<TopicBean.DataEntity.TopicsEntity> topics);

    void showTopicEmpty();

    // 是否折叠
    boolean isCollapsed();

    // 控制载入更多
    void showLoadMore();

    // 隐藏载入更多
    void hideLoadMore();

    // 设置折叠状态
    void setCollapsed(boolean collapsed);

    // 设置关注状态
    void setFollowed(boolean followed);
}
