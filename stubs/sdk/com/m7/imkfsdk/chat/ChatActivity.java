/*
 * Stand-in for the 7moor customer-service SDK's chat screen. No chat service is reachable, so it
 * is a plain screen that opens and says which service it stands for.
 */
package com.m7.imkfsdk.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("在线客服");
        text.setGravity(Gravity.CENTER);
        text.setTextSize(18);
        setContentView(text);
    }
}
