package com.talrator.gege.ui.view;

import com.talrator.gege.ui.IBaseView;

import java.util.List;

/**
 * Article compose view: sending progress, the send button state, success, cancel and failure
 * messages, hiding the input, and the chosen images.
 */
public interface IArticleView extends IBaseView{

    // 加载中
    void showLoading();

    // 停止加载
    void hideLoading();

    // 更新发送按钮是否可用
    void updateSendEnabled();

    // 成功
    void showSuccess();

    // 发送已取消
    void showCancelled();

    // 隐藏表情面板和键盘
    void hideInput();

    // 发送失败
    void showFailure(String message);

    // 显示图片
    void showImages(List<String> images);
}
