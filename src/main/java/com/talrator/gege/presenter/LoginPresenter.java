/*
 * Drives phone login: sending SMS or voice codes, fetching a captcha image when the server asks
 * for one, logging in, and falling back to registration. Every request goes through NetClient with
 * an anonymous listener that drops the reply once the view has detached, parses it, and branches
 * on its status. The SMS and voice senders keep separate retry counters that rise only on a status
 * 0 reply. On status 310 either sender opens the captcha dialog tagged with its type and calls
 * requestCaptcha to load the image. When login returns status 400, it goes straight on to
 * registerByPhone.
 */
package com.talrator.gege.presenter;

import android.app.Activity;
import android.content.Context;

import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGRequestParams;
import com.android.mglibrary.network.MGResponseListener;
import com.android.mglibrary.util.MGLogUtil;
import com.talrator.gege.AppApplication;
import com.talrator.gege.config.GlobalConfig;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.base.BaseRsp;
import com.talrator.gege.network.model.rsp.CaptachCode;
import com.talrator.gege.network.model.rsp.RspUserModel;
import com.talrator.gege.ui.BasePresenter;
import com.talrator.gege.ui.view.ILoginView;
import com.talrator.gege.util.FunctionUtils;
import com.talrator.gege.util.PersistentData;
import com.talrator.gege.util.UmengUtil;
import com.talrator.statistics.MGStatService;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LoginPresenter extends BasePresenter<ILoginView> {

    private static final String logTag = "LoginPresenter";
    /**
     * Context passed to every NetClient call made here.
     */
    private Activity activity;

    /**
     * Values passed to showCaptchaDialog to tell which code to resend once the captcha is entered.
     * CaptachType has SOURCE retention, so it is not kept in class files.
     */
    public static final int TYPE_SMS = 1;
    public static final int TYPE_VOICE = 2;
    @Retention(RetentionPolicy.SOURCE)
    public @interface CaptachType {}
    /**
     * Sent as the retry parameter and raised by one after each status 0 reply, so the third SMS
     * request after two accepted sends carries 2. Both counters live only as long as this
     * presenter.
     */
    private int smsRetryCount = 0;
    private int voiceRetryCount = 0;

    public LoginPresenter(Activity activity) {
        this.activity = activity;
    }

    /**
     * verifyCode is sent as captcha_code. A status 0 reply starts the resend countdown.
     */
    public void sendVoiceCode(String phone, final String verifyCode) {

        MGRequestParams params = new MGRequestParams();
        params.put("source", "login");
        // Counts only earlier accepted voice sends. Failed attempts and captcha prompts leave it
        // unchanged.
        params.put("retry", voiceRetryCount);
        params.put("captcha_code", verifyCode);
        // Common parameters are added after the request-specific ones, into the same params
        // object.
        FunctionUtils.addCommonParams(params);
        NetClient.sendVoiceCode(activity, phone, params, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                if (isDetached()) {
                    return;
                }
                BaseRsp rspModel = response.parse(BaseRsp.class);
                // An unparseable reply shows a fixed error text instead of a server message.
                if (rspModel == null) {
                    getView().showSendCodeError("语音验证码发送失败");
                    return;
                }
                final int status = rspModel.getStatus();
                if (status == 0) {
                    voiceRetryCount++;
                    getView().showVoiceCodeSent();
                } else if (status == 310) {
                    // The captcha dialog and image request start together. The image arrives later
                    // through showCaptchaImage.
                    getView().showCaptchaDialog(TYPE_VOICE);
                    requestCaptcha();
                } else {
                    getView().showSendCodeError(rspModel.getMsg());
                }
            }
        });
    }

    /**
     * Fetches a captcha image. On status 0 it stores the reply's cookie in PersistentData before
     * showing the image by name. Any other status shows the server message, and a null parse shows
     * nothing.
     */
    public void requestCaptcha() {
        NetClient.getCaptcha(activity, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                if (isDetached()) {
                    return;
                }
                CaptachCode captachCode = response.parse(CaptachCode.class);
                if (captachCode == null) {
                    return;
                }
                int status = captachCode.getStatus();
                if (status == 0) {
                    PersistentData.getInstance().setCookie(response.getCookie());
                    getView().showCaptchaImage(captachCode.data.image_name);
                } else {
                    getView().showSendCodeError(captachCode.getMsg());
                }
            }
        });
    }

    /**
     * Same flow as the voice code, but a successful send is reported through showSmsCodeSent and
     * counts toward the SMS retry count.
     */
    public void sendSmsCode(String phone, final String verifyCode) {
        MGRequestParams params = new MGRequestParams();
        params.put("source", "login");
        params.put("retry", smsRetryCount);
        params.put("captcha_code", verifyCode);
        FunctionUtils.addCommonParams(params);

        NetClient.sendMobileCode(activity, phone, params, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                if (isDetached()) {
                    return;
                }
                BaseRsp rspModel = response.parse(BaseRsp.class);
                if (rspModel == null) {
                    getView().showSendCodeError("短信验证码发送失败");
                    return;
                }
                int status = rspModel.getStatus();
                if (status == 0) {
                    getView().showSmsCodeSent();
                    smsRetryCount++;
                } else if (status == 310) {
                    getView().showCaptchaDialog(TYPE_SMS);
                    requestCaptcha();
                } else {
                    getView().showSendCodeError(rspModel.getMsg());
                }
            }
        });
    }

    /**
     * Login with code and location from GlobalConfig. Status 0 stores user and cookie and uses the
     * user id as the statistics device id. Status 400 goes on to registerByPhone with the same
     * phone. Any other status shows the server message.
     */
    public void login(final String phone, String verifyCode) {

        MGRequestParams params = new MGRequestParams();
        params.put("mobile", phone);
        params.put("code", verifyCode);
        params.put("longitude", GlobalConfig.getLongitude());
        params.put("latitude", GlobalConfig.getLatitude());
        FunctionUtils.addCommonParams(params);

        NetClient.login(activity, params, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                if (isDetached()) {
                    return;
                }

                RspUserModel rspModel = response.parse(RspUserModel.class);
                // An unparseable reply returns without telling the view anything.
                if (rspModel == null) {
                    return;
                }
                int status = rspModel.getStatus();
                if (status == 0) {
                    AppApplication.saveUser(rspModel.getData(), response.getCookie());
                    // The statistics device id is set to the user id after the user and cookie are
                    // saved, and before the view is told.
                    MGStatService.getInstance().setDeviceId(rspModel.getData().get_id());
                    getView().onLoggedIn();
                } else if (status == 400) {
                    // Only the phone is passed on; the verification code is not sent with the
                    // registration.
                    registerByPhone(phone);
                } else {
                    getView().showLoginError(rspModel.getMsg());
                }
                // Runs for every parsed reply, whatever its status, but not when parsing fails.
                MGLogUtil.debug(logTag, "login://" + response.getBody());
            }

        });
    }
    /**
     * 手机号直接注册并登录
     */
    private void registerByPhone(final String phone) {
        MGRequestParams params = new MGRequestParams();
        // The phone number doubles as the username.
        params.put("username", phone);
        params.put("longitude", GlobalConfig.getLongitude());
        params.put("latitude", GlobalConfig.getLatitude());
        FunctionUtils.addCommonParams(params);

        NetClient.register(activity, params, new MGResponseListener() {

            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                if (isDetached()) {
                    return;
                }

                RspUserModel rspUserModel = response.parse(RspUserModel.class);
                if (rspUserModel == null) {
                    return;
                }
                int status = rspUserModel.getStatus();
                if (status == 0) {

                    AppApplication.saveUser(rspUserModel.getData(), response.getCookie());
                    // On success, the login is also recorded for analytics under the username.
                    // Unlike login, this path does not set the statistics device id.
                    UmengUtil.onLogin(AppApplication.getInstance(),
                            rspUserModel.getData().getUsername());
                    getView().onLoggedIn();
                } else {
                    getView().showLoginError(rspUserModel.getMsg());
                }
            }
        });
    }

}
