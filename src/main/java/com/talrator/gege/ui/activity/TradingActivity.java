/*
 * Hosts a TradingFragment built from the "startUrl" extra in R.id.container, with a translucent
 * status bar.
 */
package com.talrator.gege.ui.activity;

import android.os.Bundle;

import com.talrator.gege.R;
import com.talrator.gege.ui.BaseActivity;
import com.talrator.gege.ui.view.impl.fragment.TradingFragment;

public class TradingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trading);
        String startUrl = getIntent().getStringExtra("startUrl");
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, TradingFragment.newInstanceWithUrl(startUrl))
                .commit();
    }

    @Override
    protected boolean useTranslucentStatusBar() {
        return true;
    }

    /**
     * Because super is not called, the fragment state is not saved, so a recreated activity does
     * not restore the old fragment next to the new one onCreate adds.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存实例状态
    }
}
