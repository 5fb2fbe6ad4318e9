package com.talrator.gege.ui.view;

import com.talrator.gege.network.model.rsp.TopicBean;
import com.talrator.gege.ui.IBaseView;

import java.util.List;

/**
 * Topic feed view. Visibility can be read back through isFragmentVisible.
 */
public interface IimView extends IBaseView {

    // 显示空列表: true 加载成功但无内容, false 加载失败
    void setLoadingVisible(boolean visible);

    // 未加入圈子, 提示选择圈子
    void showRefreshDone();

    /**
     * Topic list states: network error hint hidden, title, list shown, list and refresh done.
     */
    void showTopicsLoading();

    void showTopicTitle(String topicName, int position);

    void showTopicError();

    void showTopics(List<TopicBean.DataEntity.TopicsEntity> topics);

    void showTopicEmpty();

    // 是否可见
    boolean isFragmentVisible();

    // 已加入圈子, 提示完善资料
    void showLoadMore();

    // 加载失败
    void hideLoadMore();

    // 控制载入更多
    void setCollapsed(boolean collapsed);

    // 显示网络错误: true 列表上方提示, false 错误页
    void setFollowed(boolean followed);
}
