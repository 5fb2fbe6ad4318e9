package com.talrator.gege.ui;

/**
 * Presenter中向View的回调基类
 */
public interface IBaseView {

    // 显示消息
    void showToast(String msg);
}
