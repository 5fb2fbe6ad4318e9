package com.talrator.gege.ui.view;

import com.talrator.gege.ui.IBaseView;

/**
 * Feedback form view: a success callback, then clearing of the entered fields.
 */
public interface IFeedBackView extends IBaseView {
    // 提交成功
    void showSubmitSuccess();

    // 清空表单数据
    void clearInput();
}
