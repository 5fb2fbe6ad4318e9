package com.talrator.gege.ui.view;

import com.talrator.gege.ui.IBaseView;

import java.util.List;

/**
 * Article screen view: loading, pull-to-refresh, success, error and empty states, then the text
 * and image content.
 */
public interface IArticleView extends IBaseView{

    // 加载中
    void showLoading();

    // 停止加载
    void hideLoading();

    // 下拉刷新中
    void setRefreshing(boolean pullToRefresh);

    // 成功
    void showSuccess();

    // 错误
    void showNetworkError();

    // 空内容
    void showEmpty();

    // 显示文章内容
    void showContent(String content);

    // 显示图片
    void showImages(List<String> images);
}
