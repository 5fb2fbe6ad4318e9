package com.talrator.gege.ui.view;

import com.talrator.gege.network.model.rsp.TopicBean;
import com.talrator.gege.ui.IBaseView;

import java.util.List;

/**
 * Topic feed view. Visibility can be read back through isFragmentVisible.
 */
public interface IimView extends IBaseView {

    // 显示空列表: true 加载成功但无内容, false 加载失败
    void showEmpty(boolean loaded);

    // 未加入圈子, 提示选择圈子
    void askToChooseBoard();

    /**
     * Topic list states: network error hint hidden, title, list shown, list and refresh done.
     */
    void hideNetErrorHint();

    void showBoardTitle(String boardName, int peopleCount);

    void showList();

    void showTopics(List<TopicBean.DataEntity.TopicsEntity> topics);

    void stopLoading();

    // 是否可见
    boolean isFragmentVisible();

    // 已加入圈子, 提示完善资料
    void showCompleteProfileDialog();

    // 加载失败
    void hideLoadMore();

    // 控制载入更多
    void setLoadMoreEnabled(boolean enabled);

    // 显示网络错误: true 列表上方提示, false 错误页
    void showNetworkError(boolean hasTopics);
}
