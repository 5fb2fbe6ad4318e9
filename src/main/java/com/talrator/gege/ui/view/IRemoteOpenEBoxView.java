/*
 * Remote box-opening view with a start call, status and result reports, and a stop call. Other
 * views gain these methods by extending it.
 */
package com.talrator.gege.ui.view;

import com.talrator.gege.ui.IBaseView;

public interface IRemoteOpenEBoxView extends IBaseView {

    // 开始远程开箱
    void showRemoteOpening();

    // 显示远程开箱状态
    void showRemoteStatus(boolean success, String message);

    // 停止远程开箱
    void hideRemoteOpening();

    // 显示开箱结果
    void showRemoteResult(int status, String message, boolean success);
}
