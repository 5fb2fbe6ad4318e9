/*
 * Drives a balance payment that is confirmed by a verification code. show builds a
 * BalancePayDialog, and its get-code button sends an SMS code request. onResponse, acting as the
 * network listener, starts a one-second countdown on the button when the server accepts the
 * request. When the SMS countdown runs out, the user is offered a voice code, which runs a shorter
 * countdown. Confirming an entered code hands orderNo and the code to BalancePayListener, while a
 * confirmed cancel calls onCancel and then release. show must run before any request or response,
 * since both use the dialog's views.
 */
package com.talrator.gege.util.helper.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGRequestParams;
import com.android.mglibrary.network.MGResponseListener;
import com.android.mglibrary.util.MGToastUtil;
import com.talrator.gege.R;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.base.BaseRsp;
import com.talrator.gege.ui.widget.CustomDialog;

/**
 * 余额支付处理
 *
 */
public class BalancePayController implements MGResponseListener{

    /**
     * The SMS countdown has 61 ticks. The first tick, one second after the success response, shows
     * "60S", and the button re-enables on the tick after "0S".
     */
    private static final int COUNTDOWN_TOTAL = 61;
    /**
     * The voice countdown starts at 61 - 40 = 21, so its first tick shows "20S".
     */
    private static final int RESEND_COUNTDOWN = COUNTDOWN_TOTAL - 40;
    private Activity activity;
    private String orderNo;
    private String mobile;
    private BalancePayDialog dialog;
    private BalancePayListener listener;
    private int countdownLeft = COUNTDOWN_TOTAL;
    /**
     * Each counter grows on every response of its kind, success or failure, and is sent as the
     * retry parameter of the next request. The first SMS request sends "0", and the one after a
     * response sends "1".
     */
    private int checkCodeRetryCount = 0;
    private int voiceRetryCount = 0;
    /**
     * what 0 drives the SMS countdown, which offers a voice code when it runs out. what 1 drives
     * the voice countdown, which only re-enables the button. Each tick reposts itself one second
     * later until countdownLeft reaches 0. It uses the dialog's views, so show must have run.
     */
    private Handler countdownHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // The button stays disabled from the request until this point, so a code cannot be
                // requested again mid-countdown.
                if (countdownLeft == 0) {
                    dialog.getCodeButton().setEnabled(true);
                    dialog.getCodeButton().setText(R.string.retry_get_checkcode);

                    //显示尝试语音验证码的对话框
                    showVoiceCodeConfirm();
                } else {
                    countdownLeft--;
                    dialog.getCodeButton().setText(String.valueOf(countdownLeft) + "S");
                    // The tick is reposted through this Handler rather than the button, so
                    // release's removeCallbacksAndMessages drops it and no tick runs after
                    // countdownHandler is nulled.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            countdownHandler.sendEmptyMessage(0);
                        }
                    }, 1000);
                }
            } else {
                // At 0 the voice countdown only re-enables the button, so the next tap goes back
                // to requesting an SMS code.
                if (countdownLeft == 0) {
                    dialog.getCodeButton().setEnabled(true);
                    dialog.getCodeButton().setText(R.string.retry_get_checkcode);
                } else {
                    countdownLeft--;
                    dialog.getCodeButton().setText(String.valueOf(countdownLeft) + "S");
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Message message = Message.obtain();
                            message.what = 1;
                            countdownHandler.sendMessage(message);
                        }
                    }, 1000);
                }
            }


            super.handleMessage(msg);
        }
    };

    /**
     * Only the activity is set. orderNo can be supplied later with setOrderNo, and with no
     * listener the confirm and cancel callbacks are skipped by their null checks.
     */
    public BalancePayController(Activity activity) {
        this.activity = activity;
    }

    public BalancePayController(Activity activity, String orderNo, String mobile, BalancePayListener listener) {
        this.activity = activity;
        this.orderNo = orderNo;
        this.mobile = mobile;
        this.listener = listener;

    }


    public BalancePayController setOrderNo(String orderNo) {
        this.orderNo = orderNo;
        return this;
    }

    @Override
    public void onResponse(MGNetworkRequest request,
                           MGNetworkResponse response) {
        // The request mode separates the two code responses. Any other mode falls through
        // untouched.
        int mode = request.getMode();
        switch (mode) {
            // 短信验证码
            case 104:
                BaseRsp checkcodeResult = response.parse(BaseRsp.class);
                checkCodeRetryCount ++;


                // A null parse result is treated as a send failure and re-enables the button so
                // the user can ask again.
                if (checkcodeResult == null) {
                    dialog.getCodeButton().setEnabled(true);
                    MGToastUtil.showToastRes(R.string.send_checkcode_fail);
                } else {
                    // Status 0 is the only accepted result. On success the button stays disabled
                    // and the countdown takes over re-enabling it.
                    if (checkcodeResult.getStatus() == 0) {
                        MGToastUtil.showToastRes(R.string.send_checkcode_success);
                        dialog.setMessage(String.format(
                                activity.getResources().getString(R.string.send_tip),
                                mobile));

                        //反向倒数
                        countdownLeft = COUNTDOWN_TOTAL;
                        // This is posted on the button rather than the Handler, so release does
                        // not remove it. The null check stops it from starting a countdown after
                        // release.
                        dialog.getCodeButton().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (countdownHandler != null) countdownHandler.sendEmptyMessage(0);
                            }
                        }, 1000);
                    } else {
                        if (!TextUtils.isEmpty(checkcodeResult.getMsg())) {
                            MGToastUtil.showToast(checkcodeResult.getMsg());
                        }
                        dialog.getCodeButton().setEnabled(true);
                    }
                }
                break;
            // 语音验证码
            case 105:
                BaseRsp voiceCodeResult = response.parse(BaseRsp.class);
                voiceRetryCount ++;
                if (voiceCodeResult == null) {
                    MGToastUtil.showToastRes(R.string.send_voice_code_fail);
                    dialog.getCodeButton().setEnabled(true);
                } else {
                    if (voiceCodeResult.getStatus() == 0) {
                        MGToastUtil.showToastRes(R.string.send_voice_code_success);
                        dialog.setMessage(String.format(
                                activity.getString(R.string.send_tip2),
                                mobile));

                        // The voice countdown starts lower and, at 0, never offers the voice
                        // prompt again.
                        countdownLeft = RESEND_COUNTDOWN;
                        dialog.getCodeButton().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Message message = Message.obtain();
                                message.what = 1;
                                if (countdownHandler != null) countdownHandler.sendMessage(message);
                            }
                        }, 1000);
                    } else {
                        if (!TextUtils.isEmpty(voiceCodeResult.getMsg())) {
                            MGToastUtil.showToast(voiceCodeResult.getMsg());
                        }
                        dialog.getCodeButton().setEnabled(true);
                    }
                }
                break;
        }



    }

    /**
     * The dialog is non-cancelable, so the user must choose. Confirming requests a voice code for
     * the current orderNo, which disables the button again.
     */
    private void showVoiceCodeConfirm() {
        Dialog retryCodeDialog = new CustomDialog.Builder(activity).setTitle(R.string.general_tips)
                .setMessage(R.string.try_voice_code_confirm)
                .setPositiveButton(R.string.general_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestVoiceCode(orderNo);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        retryCodeDialog.setCancelable(false);
        retryCodeDialog.setCanceledOnTouchOutside(false);
        retryCodeDialog.show();
    }

    public BalancePayController show(){
        dialog = new BalancePayDialog(activity, R.string.balance_pay, R.string.blance_pay_sms_tips, R.string.confirm_pay, R.string.general_cancel);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // getInputCode trims the code, so a code of only spaces also gets the toast and
                // keeps the dialog open. A non-empty code goes to the listener, and the dialog
                // stays open; only release closes it here.
                String code = BalancePayController.this.dialog.getInputCode();
                if (TextUtils.isEmpty(code)) {
                    MGToastUtil.showToastRes(R.string.checkcode_empty);
                    return;
                }
                if (listener != null) listener.onConfirm(orderNo, code);
            }
        });
        dialog.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling asks for confirmation first. Only its confirm button calls onCancel
                // and then release, after which countdownHandler is null.
                Dialog cancelPayDialog = new CustomDialog.Builder(activity)
                        .setTitle(R.string.general_tips)
                        .setMessage(R.string.cancel_pay_confirm)
                        .setPositiveButton(R.string.general_confirm, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) listener.onCancel(orderNo);
                                dialog.dismiss();
                                release();
                            }
                        })
                        .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                cancelPayDialog.show();
            }
        });
        dialog.setGetCodeListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestCheckCode(orderNo);
            }
        });

        dialog.show();
        return this;
    }

    /**
     * A second call finds countdownHandler null and the dialog no longer showing, so it does
     * nothing more.
     */
    public void release() {
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
            countdownHandler = null;
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void requestCheckCode(String orderNo) {
        // The button is disabled before sending so repeated taps cannot send overlapping requests.
        // onResponse re-enables it on failure, or the countdown does when it reaches 0.
        dialog.getCodeButton().setEnabled(false);
        MGRequestParams params = new MGRequestParams();
        params.put("retry", String.valueOf(checkCodeRetryCount));
        NetClient.sendBalanceCode(activity, orderNo, params, this);
    }

    private void requestVoiceCode(String orderNo) {
        dialog.getCodeButton().setEnabled(false);
        MGRequestParams params = new MGRequestParams();
        params.put("retry", String.valueOf(voiceRetryCount));
        NetClient.sendBalanceVoiceCode(activity, orderNo, params, this);
    }


    /**
     * 余额支付过程中的各种回调
     *
     */
    public interface BalancePayListener {
        void onConfirm(String orderNo, String checkCode);
        void onCancel(String orderNo);
    }
}
