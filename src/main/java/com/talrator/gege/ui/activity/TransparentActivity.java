/*
 * Acts as a pass-through screen: when PersistentData holds user info, it forwards the URL extra to
 * MainActivity. In every case it finishes inside onCreate, so it never stays on screen.
 */
package com.talrator.gege.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.talrator.gege.ui.BaseActivity;
import com.talrator.gege.util.PersistentData;

/********************************************
 * 透明窗口
 */
public class TransparentActivity extends BaseActivity {

    public static final String EXTRA_URL="URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 已登录时跳转到主界面
        if (PersistentData.getInstance().getUserInfo() != null) {
            String mUrl = getIntent().getStringExtra(EXTRA_URL);
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra(EXTRA_URL,mUrl);
            startActivity(intent);
        }
        finish();
    }
}
