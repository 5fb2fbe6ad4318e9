/*
 * Runs the phone-number login screen: the user enters a number, requests an SMS or voice code, may
 * solve an image captcha, and then logs in. Click handlers check the network and the input, then
 * call LoginPresenter. The presenter answers through the ILoginView callbacks, which re-enable
 * buttons, start the 60-second resend countdown, fill in the captcha image or open the main
 * screen. validateInput refreshes the phoneNumber and checkCode fields just before each presenter
 * call, and ButterKnife.bind must follow setContentView because initViews and every handler use
 * the bound views.
 */
package com.talrator.gege.ui.view.impl;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.android.mglibrary.imageloader.MGImageLoader;
import com.android.mglibrary.util.MGToastUtil;
import com.talrator.gege.AppApplication;
import com.talrator.gege.R;
import com.talrator.gege.presenter.LoginPresenter;
import com.talrator.gege.ui.BaseActivity;
import com.talrator.gege.ui.view.ILoginView;
import com.talrator.gege.ui.widget.CustomDialog;
import com.talrator.gege.ui.widget.ProtocolDialog;
import com.talrator.gege.util.FunctionUtils;
import com.talrator.gege.util.ImageLoaderUtils;
import com.talrator.gege.util.InputMethodUtils;
import com.talrator.gege.util.MyTextUtils;
import com.talrator.gege.util.PersistentData;
import com.talrator.gege.util.helper.UIHelper;
import com.talrator.gege.util.helper.UINavi;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity<ILoginView, LoginPresenter> implements ILoginView {

    private static final String LOG_TAG = "LoginActivity:";
    @Bind(R.id.et_phoneNumber) EditText etPhoneNumber;
    @Bind(R.id.et_checkCode) EditText etCheckCode;
    @Bind(R.id.btn_getCode) Button btnGetCode;
    @Bind(R.id.btn_login) Button btnLogin;
    @Bind(R.id.txt_voice_code) TextView mTxtVoiceCode;
    @Bind(R.id.gege_protocol) TextView mGegeProtocol;
    @Bind(R.id.rl_content) RelativeLayout mRlContent;

    /**
     * Trimmed field text captured by validateInput; the presenter calls read these values, not the
     * EditTexts.
     */
    private String phoneNumber;//手机号
    private String checkCode;//验证码

    /**
     * Runs for 60 seconds and ticks once per second; the single instance is reused, so each
     * successful send starts it again from 60.
     */
    private TimeCount countDownTimer = new TimeCount(60 * 1000, 1000);//倒计时
    /**
     * Set on every tick and cleared in onFinish; onClick reads it to refuse a voice code while a
     * resend countdown is running.
     */
    private boolean isCountingDown = false;//是否正在倒计时

    private ProtocolDialog protocolDialog;
    /**
     * Created lazily by playShakeAnimation and cancelled in onPause when it exists.
     */
    private AnimatorSet shakeAnimator;
    CustomDialog captchaDialog;
    View captchaView;

    private String pendingMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Binding must come after setContentView because the binder looks the views up in the
        // inflated layout, and initViews below already reads them.
        ButterKnife.bind(this);
        initViews();
        JPushInterface.init(getApplicationContext());
        // The terms dialog opens on every creation; cancelling it finishes the activity.
        showProtocolDialog();
    }

    @Override
    public ILoginView createView() {
        return this;
    }

    @Override
    public LoginPresenter createPresenter() {
        return new LoginPresenter(this);
    }

    @Override
    protected boolean useTranslucentStatusBar() {
        return true;
    }

    @Override
    public void initViews() {
        super.initViews();
        PersistentData.getInstance().setGuideShow(true);
        int color = getResources().getColor(R.color.btn_blue);
        mTxtVoiceCode.setText(MyTextUtils.createColorSpan(mTxtVoiceCode.getText(), color, 11, 16));
        int color2 = getResources().getColor(R.color.yellow);
        // The nine-character label becomes two links: offsets 0 to 4 cover the first four
        // characters and 5 to 9 the last four, which leaves the joining character at index 4
        // without a link.
        SpannableString ss = new SpannableString("使用条款和隐私协议");
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull final View widget) {
                UIHelper.openPlainWebPage(activity, "https://m.service.example/static/html/use_term.html");
            }

            @Override
            public void updateDrawState(@NonNull final TextPaint ds) {
                super.updateDrawState(ds);
                // Overriding the draw state makes each link yellow and underlined instead of using
                // the default link colour.
                ds.setColor(getResources().getColor(R.color.yellow));
                ds.setUnderlineText(true);
            }
        }, 0, 4, 0);

        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull final View widget) {
                UIHelper.openPlainWebPage(activity, "https://m.service.example/static/html/use_privacy.html");
            }

            @Override
            public void updateDrawState(@NonNull final TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.yellow));
                ds.setUnderlineText(true);
            }
        }, 5, 9, 0);
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpans, so
        // the links would not respond.
        mGegeProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        mGegeProtocol.setText(ss);
    }

    /**
     * 显示图形验证码对话框, 提交后再次发送验证码请求
     *
     * @param codeType 发送的验证码类型: 1 短信, 2 语音
     */
    @Override
    public void showCaptchaDialog(final int codeType) {
        // A fresh dialog and view are built on each call, and the fields point at the latest one.
        // showCaptchaImage later fills the captcha image in this view.
        captchaView = LayoutInflater.from(this).inflate(R.layout.dialog_verification_code, mRlContent, false);
        captchaDialog = new CustomDialog.Builder(activity)
                .setCanceledOnTouchOutside(true)
                .setContentView(captchaView).create();

        // Declared final so the commit listener reads the typed captcha at the moment of the
        // click.
        final EditText captchaEditText = captchaView.findViewById(R.id.et_captcha);

        captchaView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Closing the captcha re-enables the get-code button so the user can request a
                // code again.
                setGetCodeEnabled(true);
                captchaDialog.dismiss();
            }
        });
        captchaView.findViewById(R.id.iv_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clears the old image and shows the progress bar until showCaptchaImage loads the
                // new one and hides it.
                final ImageView captchaImg = captchaView.findViewById(R.id.iv_captcha);
                captchaImg.setImageResource(0);
                captchaView.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
                presenter.requestCaptcha();
            }
        });
        captchaView.findViewById(R.id.btn_captcha_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (TextUtils.isEmpty(captchaEditText.getText().toString())) {
                    showToast("请输入验证码");
                }else {
                    // The dialog closes before the phone number is read again; with a non-empty
                    // captcha, the request is repeated with that captcha for the type given when
                    // the dialog was shown.
                    captchaDialog.dismiss();

                    if (validateInput(true)) {
                        // codeType is compared with the presenter's TYPE_SMS and TYPE_VOICE; any
                        // other value shows a toast and sends nothing.
                        if (codeType == LoginPresenter.TYPE_SMS) {
                            presenter.sendSmsCode(phoneNumber, captchaEditText.getText().toString());
                        }else if (codeType == LoginPresenter.TYPE_VOICE) {
                            presenter.sendVoiceCode(phoneNumber, captchaEditText.getText().toString());
                        }else {
                            showToast("类型错误");
                        }
                        // Once validation passes, the get-code button is disabled until the
                        // countdown or an error callback enables it again.
                        setGetCodeEnabled(false);
                        InputMethodUtils.toggleKeyboard(activity);
                    }
                }
            }
        });
        // With cancelling turned off, the back key does not dismiss the dialog; the close icon,
        // which also re-enables the get-code button, or a commit ends it.
        captchaDialog.setCancelable(false);
        captchaDialog.show();
    }

    @OnClick({R.id.btn_getCode, R.id.btn_login, R.id.txt_voice_code})
    public void onClick(View v) {
        // The network check runs before the id dispatch, so no button changes state while the
        // device is offline.
        if (!isNetworkConnected()) {
            showConnectFirstToast();
            return;
        }
        switch (v.getId()) {
            case R.id.btn_getCode:
                // validateInput(true) checks only the phone number, because a code request needs
                // no entered code; the captcha argument is an empty string here.
                if (validateInput(true)) {
                    presenter.sendSmsCode(phoneNumber,"");
                    setGetCodeEnabled(false);
                    InputMethodUtils.toggleKeyboard(activity);
                }
                break;
            case R.id.btn_login:
                // The login button stays disabled until showLoginError re-enables it.
                if (validateInput(false)) {
                    setLoginEnabled(false);
                    presenter.login(phoneNumber, checkCode);
                }
                break;
            case R.id.txt_voice_code:
                // A voice code is refused while the countdown from an earlier send is still
                // running.
                if (isCountingDown) {
                    MGToastUtil.show(R.string.wait_sms_end);
                    return;
                }
                if (validateInput(true)) {
                    presenter.sendVoiceCode(phoneNumber,"");
                    InputMethodUtils.toggleKeyboard(activity);
                }
                break;
        }
    }

    /**
     * 设置获取短信验证码按钮状态
     *
     * @param enabled 是否可用
     */
    private void setGetCodeEnabled(final boolean enabled) {
        // The background drawable changes together with the enabled state, so a disabled button
        // also looks disabled.
        btnGetCode.setBackgroundResource(enabled ? R.drawable.selector_blue_btn : R.drawable.btn_get_code_enable_false);
        btnGetCode.setEnabled(enabled);
    }

    /**
     * 设置登录按钮状态
     *
     * @param enabled 是否可用
     */
    private void setLoginEnabled(final boolean enabled) {
        // The label shows a progress text while the button is disabled and goes back to the login
        // label when it is enabled again.
        btnLogin.setText(enabled ? "登录" : "登录中..");
        btnLogin.setEnabled(enabled);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ButterKnife.unbind runs the binder's unbind, which nulls the bound view fields.
        ButterKnife.unbind(this);
    }

    /**
     * 重发获取验证码倒计时
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Also called directly from stopCountdown, so it must leave the button fully usable
            // without a running timer.
            isCountingDown = false;
            // setGetCodeEnabled has already enabled the button; restoring the label replaces the
            // seconds text that onTick wrote.
            setGetCodeEnabled(true);
            btnGetCode.setEnabled(true);
            btnGetCode.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Setting the flag on every tick keeps it true for the whole countdown, starting from
            // the first tick right after start.
            isCountingDown = true;
            setGetCodeEnabled(false);
            // Shows whole seconds left, truncated: 45,300 ms displays 45 followed by the seconds
            // unit.
            btnGetCode.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    /**
     * 验证手机号和验证码输入
     */
    private boolean validateInput(boolean checkPhone) {
        // Both fields are read and stored before any check, so even a failed validation updates
        // phoneNumber and checkCode.
        phoneNumber = etPhoneNumber.getText().toString().trim();
        checkCode = etCheckCode.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            MGToastUtil.show(R.string.phone_number_empty);
            etPhoneNumber.setFocusable(true);
            etPhoneNumber.requestFocus();
            return false;
        }
        // When checkPhone is true the code field is skipped, which fits code requests; login
        // passes false so both fields are required.
        if (checkPhone) {
            return true;
        }
        if (TextUtils.isEmpty(checkCode)) {
            MGToastUtil.show(R.string.check_code_empty);
            etCheckCode.setFocusable(true);
            etCheckCode.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press counts, so holding the key down does not
        // trigger the exit logic.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // When isRepeatedClick(2000) reports true the app exits, otherwise a toast is shown;
            // returning true consumes the key either way, so the default back handling never
            // closes the activity.
            if (FunctionUtils.isRepeatedClick(2000)) {
                AppApplication.getInstance().exitApp();
            }else {
                MGToastUtil.show(R.string.repeat_quit_confirm);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        InputMethodUtils.hideKeyboard(getCurrentFocus(), activity);
        // Leaving the screen cancels the countdown and resets the button through onFinish, so a
        // code can be requested again after returning.
        stopCountdown();

        if (shakeAnimator != null) {
            shakeAnimator.cancel();
        }
    }

    private void stopCountdown() {
        if (countDownTimer != null) {
            // cancel on its own does not run onFinish, so onFinish is called directly to clear
            // isCountingDown and restore the button.
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus and the keyboard move to the phone field each time the screen comes back to the
        // foreground.
        etPhoneNumber.requestFocus();
        InputMethodUtils.showKeyboard(etPhoneNumber, activity);
    }

    @Override
    protected boolean hideKeyboardOnTouch() {
        return true;
    }

    private void showProtocolDialog() {
        // Built once per activity; later calls only show the existing dialog with the page it
        // already loaded.
        if (protocolDialog == null) {
            protocolDialog = new ProtocolDialog(this, getResources().getDimensionPixelSize(R.dimen.protocol_dialog_width), getResources().getDimensionPixelSize(R.dimen.protocol_dialog_height));
            protocolDialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    protocolDialog.dismiss();
                }
            });
            protocolDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    protocolDialog.dismiss();
                    // Declining the terms closes the login screen.
                    finish();
                }
            });
            protocolDialog.loadUrl("https://m.service.example/static/html/use_term.html");
        }
        protocolDialog.show();
    }


    @Override
    public void onLoggedIn() {
        UINavi.openMain(activity);
        // The login activity finishes after navigation, so pressing back from the main screen does
        // not return to it.
        finish();
    }

    @Override
    public void showSendCodeError(final String message) {
        // A failed send re-enables the button that onClick or the captcha commit disabled, and
        // moves focus back to the phone field.
        setGetCodeEnabled(true);
        etPhoneNumber.requestFocus();
        MGToastUtil.show(message);
    }

    @Override
    public void showVoiceCodeSent() {
        setGetCodeEnabled(false);
        // Starting the 60-second timer keeps the button disabled until onFinish enables it.
        countDownTimer.start();
        MGToastUtil.show(R.string.send_voice_code_success);
        etCheckCode.requestFocus();
    }

    @Override
    public void showSmsCodeSent() {
        setGetCodeEnabled(false);
        countDownTimer.start();
        MGToastUtil.show(R.string.send_checkcode_success);
        etCheckCode.requestFocus();
    }

    @Override
    public void showLoginError(final String message) {
        // Re-enables the login button that onClick disabled and restores its label.
        setLoginEnabled(true);
        MGToastUtil.show(message);
    }

    /**
     * The AnimatorSet is kept between calls; each call adds a new scale-then-move sequence to it
     * and starts it.
     */
    private void playShakeAnimation(final View target) {
        if (shakeAnimator == null) {
            shakeAnimator = new AnimatorSet();
        }

        ObjectAnimator scaleXObjectAnimator = ObjectAnimator.ofFloat(target, "scaleX", 1f, 1.5f, 1f, 1.5f);
        ObjectAnimator scaleYObjectAnimator = ObjectAnimator.ofFloat(target, "scaleY", 1f, 1.5f, 1f, 1.5f);
        ObjectAnimator translationXObjectAnimator = ObjectAnimator.ofFloat(target, "translationX", 0.0f, 60f, 0f, 60f, 0f);

        // Scale X and scale Y run together, and the horizontal move starts after both finish;
        // setDuration then gives each of these animations 60 * 1000 ms, one minute.
        shakeAnimator.play(scaleXObjectAnimator).with(scaleYObjectAnimator).before(translationXObjectAnimator);
        shakeAnimator.setDuration(60 * 1000);
        shakeAnimator.start();
    }

    @Override
    public void showCaptchaImage(String imageName) {
        // captchaDialog is assigned together with captchaView in showCaptchaDialog, so it is non-null
        // here. A result that arrives after the dialog has closed is dropped.
        if (captchaView != null && captchaDialog.isShowing()) {
            MGImageLoader.displayImage(captchaView.findViewById(R.id.iv_captcha), ImageLoaderUtils.getImageBaseUrl(imageName));
            // Hiding the progress bar ends the loading state that the refresh icon set up.
            captchaView.findViewById(R.id.progressbar).setVisibility(View.GONE);
        }
    }
}
