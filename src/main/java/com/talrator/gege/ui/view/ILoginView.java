package com.talrator.gege.ui.view;

import com.talrator.gege.ui.IBaseView;

/**
 * Login screen view: code login with a send countdown, plus a switch to password login.
 */
public interface ILoginView extends IBaseView {
    // 显示手机号错误
    void showPhoneError(String message);

    // 显示验证码已发送
    void showCodeSent(String message);

    // 显示登录错误
    void showLoginError(String message);

    // 显示语音验证码已发送
    void showVoiceCodeSent();

    // 显示秒计数
    void showCountdown(int seconds);

    // 重置发送按钮文字
    void resetCodeButton();

    // 切换到密码登录
    void showPasswordLogin();
}
