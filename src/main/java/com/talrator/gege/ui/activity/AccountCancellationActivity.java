/*
 * Shows the account-cancellation screen with its header title and the customer phone from the
 * persisted app config, after a label.
 */
package com.talrator.gege.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talrator.gege.R;
import com.talrator.gege.ui.BaseActivity;
import com.talrator.gege.util.PersistentData;

public class AccountCancellationActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_cancellation);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        setHeaderTitleRes(R.string.account_cancellation);
        // Found with findViewById after setContentView; if the layout had no such id, this would
        // be null and setText would throw.
        TextView tvCustomer = findViewById(R.id.tv_customer_phone);
        tvCustomer.setText("客服电话: " + PersistentData.getInstance().getAppConfig().getCustomer_phone());
    }
}
