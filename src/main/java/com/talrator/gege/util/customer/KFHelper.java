/*
 * Eagerly created singleton with no state; its one job is to start the customer-service
 * ChatActivity from whatever activity the caller passes in.
 */
package com.talrator.gege.util.customer;

import android.app.Activity;
import android.content.Intent;

import com.m7.imkfsdk.chat.ChatActivity;

/**
 * 在线客服（7moor）入口
 */
public class KFHelper {

    private static final KFHelper instance = new KFHelper();

    private KFHelper() {
    }

    public static KFHelper getInstance() {
        return instance;
    }

    /**
     * 打开在线客服聊天界面
     */
    public void openCustomerService(Activity activity) {
        activity.startActivity(new Intent(activity, ChatActivity.class));
    }
}
