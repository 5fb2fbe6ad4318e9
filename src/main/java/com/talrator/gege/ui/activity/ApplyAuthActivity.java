/*
 * Collects a name and an address for an access application to a community and posts them. The
 * community id and name come from intent extras in readIntentExtras. On commit, validateInput
 * trims the inputs and stores them in fields, and submitRequest posts them with the community id.
 * The screen then opens LockAuthListActivity with the same community extras and finishes at once,
 * without waiting for the response. onResponse only logs, for mode-28 requests with status 0.
 */
package com.talrator.gege.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGRequestParams;
import com.android.mglibrary.network.MGResponseListener;
import com.android.mglibrary.util.MGLogUtil;
import com.android.mglibrary.util.MGToastUtil;
import com.talrator.gege.R;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.base.BaseRsp;
import com.talrator.gege.ui.BaseActivity;

public class ApplyAuthActivity extends BaseActivity implements MGResponseListener {
    public static final String EXTRA_COMMUNITY_ID = "community_id";
    public static final String EXTRA_COMMUNITY_NAME = "community_name";
    private static final String TAG = ApplyAuthActivity.class.getSimpleName();
    @Bind(R.id.et_inputName)
    EditText etInputName;
    @Bind(R.id.et_inputDetailAddress)
    EditText etInputDetailAddress;
    @Bind(R.id.btn_commit)
    Button btnCommit;
    /**
     * Holds this activity, set in onCreate before initView, and passed to NetClient when posting.
     */
    private Context context;
    private String name;
    private String address;
    private String communityId;
    private String communityName;
    private String requestUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_auth);
        ButterKnife.bind(this);
        context = this;
        initView();
    }

    @Override
    protected void readIntentExtras() {
        // Set by ChooseCommunityActivity from the chosen community.
        communityId = getIntent().getStringExtra(EXTRA_COMMUNITY_ID);
        communityName = getIntent().getStringExtra(EXTRA_COMMUNITY_NAME);
    }

    @Override
    protected void initView() {
        super.initView();
        setHeaderTitle("申请权限");
    }

    private void submitRequest() {
        MGRequestParams params = new MGRequestParams();
        params.put("name", name);
        params.put("address", address);
        MGLogUtil.debug("tag", name + "VS" + address);
        // This activity is the listener, so any result comes back through onResponse.
        NetClient.postGglockCommunityApply(context, communityId, params, this);
        MGLogUtil.debug("tag", requestUrl);
    }

    @Override
    public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
        // Only responses whose request mode is 28 are handled; all others are ignored.
        if (request.getMode() == 28) {
            Log.d("json", response.toJsonObject().toString());
            BaseRsp model = response.parse(BaseRsp.class);
            // A null parse result or a nonzero status produces no message to the user.
            if (model != null && model.getStatus() == 0) {
                MGLogUtil.debug(TAG, "postSuccess");
            }
        }
    }

    /**
     * 输入信息的基本判空
     *
     * @return 输入是否有效
     */
    private boolean validateInput() {
        // The name and address fields are set here even when validation fails, and submitRequest
        // reads them, so this must run first.
        name = etInputName.getText().toString().trim();
        address = etInputDetailAddress.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            MGToastUtil.show(R.string.null_name);
            return false;
        }
        // Example: "A" after trimming has length 1 and gets the invalid_name toast, while "Al"
        // passes.
        if (name.length() < 2) {
            MGToastUtil.show(R.string.invalid_name);
            return false;
        }
        if (TextUtils.isEmpty(address)) {
            MGToastUtil.show(R.string.null_address);
            return false;
        }
        return true;
    }

    @OnClick(R.id.btn_commit)
    void onCommitBtnClick() {
        // The success toast, the navigation and finish all follow the send directly, so they
        // happen whatever the server answers.
        if (validateInput()) {
            submitRequest();
            Intent intent = new Intent(this, LockAuthListActivity.class);
            // A null or empty id or name is left out, so the next screen sees that extra as
            // absent.
            if (!TextUtils.isEmpty(communityId)) {
                intent.putExtra(EXTRA_COMMUNITY_ID, communityId);
            }
            if (!TextUtils.isEmpty(communityName)) {
                intent.putExtra(EXTRA_COMMUNITY_NAME, communityName);
            }
            intent.putExtra(LockAuthListActivity.EXTRA_FROM_TAG, 1);
            startActivity(intent);
            MGToastUtil.show(R.string.commit_finished);
            finish();
        }
    }
}
