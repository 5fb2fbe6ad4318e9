package com.talrator.gege.ui.view;

import com.talrator.gege.ui.IBaseView;

/**
 * Login screen view: SMS or voice code login with a resend countdown, a captcha dialog, and the
 * step into the app once logged in.
 */
public interface ILoginView extends IBaseView {
    // 显示图形验证码图片
    void showCaptchaImage(String imageName);

    // 显示登录错误
    void showLoginError(String message);

    // 显示验证码发送错误
    void showSendCodeError(String message);

    // 显示语音验证码已发送
    void showVoiceCodeSent();

    // 显示图形验证码对话框
    void showCaptchaDialog(int codeType);

    // 显示短信验证码已发送
    void showSmsCodeSent();

    // 登录成功, 进入首页
    void onLoggedIn();
}
