package com.talrator.gege.ui.view;

import com.talrator.gege.ui.IBaseView;

/**
 * Feedback form view: a success callback and a failure callback.
 */
public interface IFeedBackView extends IBaseView {
    // 提交成功
    void showSubmitSuccess();

    // 提交失败
    void showSubmitFailed();
}
