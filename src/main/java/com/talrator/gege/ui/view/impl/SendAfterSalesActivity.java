/*
 * Screen for posting an after-sales request on an order. The base article screen supplies the
 * editor and sending flow, while this class provides its texts, header buttons and the send rule.
 * The order id from the intent goes to an ArticlePresenter of type SEND_AFTER_SALES. Sending is
 * allowed only when the text is not empty, and success posts RefreshWebViewEvent for subscribers.
 */
package com.talrator.gege.ui.view.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.talrator.gege.R;
import com.talrator.gege.enums.ArticleType;
import com.talrator.gege.enums.Event;
import com.talrator.gege.presenter.ArticlePresenter;

import de.greenrobot.event.EventBus;

/**
 * Description：发布售后
 * <p/>
 */
public class SendAfterSalesActivity extends BaseArticleActivity {

    /**
     * Intent key read in onCreate; start is the only place in this class that sets it.
     */
    public static final String EXTRA_ORDER_ID = "ext_order_id";

    private String orderId;

    /**
     * 跳转至发布售后页面
     *
     * @param activity 上下文
     */
    public static void start(Context activity, String orderId) {
        Intent intent = new Intent(activity, SendAfterSalesActivity.class);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        activity.startActivity(intent);
    }

    @Override
    protected boolean isSendEnabled() {
        // A null editor counts as length 0, so sending stays disabled; photos are not considered
        // here.
        if ((this.mEditEmojiIcon != null ? this.mEditEmojiIcon.length() : 0) > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so orderId is already set if the base class creates the
        // presenter during onCreate.
        orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getInputHint() {
        return getString(R.string.after_sales_hint);
    }

    @Override
    protected String getCancelMessage() {
        return getString(R.string.after_sales_canceled);
    }

    @Override
    protected String getFailureMessage() {
        return getString(R.string.after_sales_send_failed);
    }

    @Override
    public String getSuccessMessage() {
        // Posts the refresh event each time the success message is requested, as a side effect of
        // building it.
        EventBus.getDefault().post(new Event.RefreshWebViewEvent());
        return getString(R.string.after_sales_send_success);
    }

    @Override
    public String getProgressMessage() {
        return getString(R.string.after_sales_sending);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.send_after_sales);
    }

    @Override
    protected void initHeaderButtons() {
        setRightText(getString(R.string.submit));
        setLeftText(getString(R.string.cancel));
        getRightText().setTextColor(ContextCompat.getColorStateList(this, R.color.selector_txt_send));
        // Submit starts disabled, and the color selector shows the disabled state.
        getRightText().setEnabled(false);
    }

    @Override
    public ArticlePresenter createPresenter() {
        return new ArticlePresenter(this, ArticleType.SEND_AFTER_SALES, orderId);
    }
}
