/*
 * Shows the user's locks and their authorization applications in two lists, each with its own
 * empty-state view. onCreate reads the community id and source extras, sets up both adapters, then
 * sends two network requests with this activity as listener. onResponse tells the replies apart by
 * request mode and either fills the matching adapter or swaps in its empty view. The source extra
 * decides whether Back returns to MainActivity or just finishes.
 */
package com.talrator.gege.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGResponseListener;
import com.android.mglibrary.util.MGLogUtil;
import com.talrator.gege.R;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.rsp.BeanAuthProgress;
import com.talrator.gege.network.model.rsp.BeanLockListModel;
import com.talrator.gege.network.model.rsp.LockInfoListModel;
import com.talrator.gege.network.model.rsp.LockInfoModel;
import com.talrator.gege.ui.BaseActivity;
import com.talrator.gege.ui.adapter.AuthProgressListAdapter;
import com.talrator.gege.ui.adapter.UserLockListAdapter;
import com.talrator.gege.util.PersistentData;

import java.util.List;

public class LockAuthListActivity extends BaseActivity implements MGResponseListener {
    private static final String LOG_TAG = "LockAuthListActivity";
    /**
     * Key for the int source extra, SOURCE_MAIN or SOURCE_OTHER; when it is absent, the source
     * counts as SOURCE_OTHER.
     */
    public static String EXTRA_FROM_TAG = "from_tag";
    public static final int SOURCE_OTHER = 0;
    public static final int SOURCE_MAIN = 1;
    /**
     * Sent in place of a community id when none was passed in.
     */
    public static final String ALL_COMMUNITIES_ID = "000000000000000000000000";

    private UserLockListAdapter lockListAdapter;
    private AuthProgressListAdapter authProgressAdapter;
    private Context context;
    private int sourceType;
    private String communityId;

    @Bind(R.id.lv_authList)
    ListView mLockListView;
    @Bind(R.id.lv_auth_process)
    ListView mAuthProgressListView;
    @Bind(R.id.empty_no_key)
    FrameLayout emptyNoKey;
    @Bind(R.id.empty_no_apply)
    FrameLayout emptyNoApply;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_auth_list);
        ButterKnife.bind(this);
        context = LockAuthListActivity.this;
        // Both extras are read before loadLocksAndApplications, which uses communityId, and before
        // onBackPressed can use sourceType.
        communityId = getIntent().getStringExtra("community_id");
        sourceType = getIntent().getIntExtra(EXTRA_FROM_TAG, SOURCE_OTHER);
        initViews();
        loadLocksAndApplications();
    }

    /**
     * Both requests go out together with this activity as listener, so the replies can arrive in
     * either order, and each reply fills only its own list. A null or empty communityId falls back
     * to ALL_COMMUNITIES_ID.
     */
    private void loadLocksAndApplications() {
        NetClient.getUserGglock(context, this);
        if (!TextUtils.isEmpty(communityId)) {
            NetClient.applyGglockCommunity(context, communityId, this);
        } else {
            NetClient.applyGglockCommunity(context, ALL_COMMUNITIES_ID, this);
        }
    }

    /**
     * The null checks let this run without failing even if the bound views are null.
     */
    private void showNoApplyView() {
        if (mAuthProgressListView != null) {
            mAuthProgressListView.setVisibility(View.GONE);
        }
        if (emptyNoApply != null) {
            emptyNoApply.setVisibility(View.VISIBLE);
        }
    }

    private void showNoKeyView() {
        if (mLockListView != null) {
            mLockListView.setVisibility(View.GONE);
        }
        if (emptyNoKey != null) {
            emptyNoKey.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run after ButterKnife.bind, because it sets adapters on the bound lists. It must also
     * run before any reply arrives, because onResponse uses both adapters.
     */
    @Override
    protected void initViews() {
        super.initViews();
        setHeaderTitleRes(R.string.lock_list);
        lockListAdapter = new UserLockListAdapter(context);
        mLockListView.setAdapter(lockListAdapter);

        authProgressAdapter = new AuthProgressListAdapter(context);
        mAuthProgressListView.setAdapter(authProgressAdapter);
    }

    @Override
    public void onBackPressed() {
        // Only the two known source values act, and any other value leaves Back with no effect.
        // From the main screen, MainActivity is started with FLAG_ACTIVITY_SINGLE_TOP before this
        // activity finishes.
        if (sourceType == SOURCE_MAIN) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        } else if (sourceType == SOURCE_OTHER) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
        // A null response is ignored, and both lists stay as they are.
        if (response == null) {
            return;
        }
        // 11: user's lock list, 29: authorization progress
        switch (request.getMode()) {
            // Status 0 with at least one lock fills the list. Any other status, or an empty lock
            // list, shows the no-key view. A null model or null data returns before logging.
            // Unlike the progress list, locks are appended without clearing the adapter first.
            case 11: {
                BeanLockListModel lockListModel = response.parse(BeanLockListModel.class);
                if (lockListModel == null) return;
                if (lockListModel.getStatus() == 0) {
                    LockInfoListModel lockInfoListModel = lockListModel.getData();
                    if (lockInfoListModel == null) return;
                    List<LockInfoModel> lockInfoList = lockInfoListModel.getGglocks();
                    if (lockInfoList.size() > 0) {
                        // Only the first lock's community name is stored in PersistentData. For
                        // example, with three locks from different communities, only the first
                        // lock's community is kept.
                        PersistentData.getInstance().setCommunityName(lockInfoList.get(0).getCommunity().getName());
                        lockListAdapter.addAll(lockInfoList);
                        lockListAdapter.notifyDataSetChanged();
                    } else {
                        showNoKeyView();
                    }
                } else {
                    showNoKeyView();
                }
                MGLogUtil.log(LOG_TAG, "type_getuserlocklist" + response.getBody());
            }
            break;
            // The adapter is cleared before adding, so a repeated reply replaces the shown
            // applications instead of adding to them. A status other than 0, or zero applications,
            // shows the no-apply view.
            case 29: {
                BeanAuthProgress authProgress = response.parse(BeanAuthProgress.class);
                if (authProgress == null) return;
                if (authProgress.getStatus() == 0) {
                    BeanAuthProgress.DataEntity entityData = authProgress.getData();
                    if (entityData == null) return;
                    if (entityData.getApplys().size() > 0) {
                        authProgressAdapter.clear();
                        authProgressAdapter.addAll(entityData.getApplys());
                        authProgressAdapter.notifyDataSetChanged();
                    } else {
                        showNoApplyView();
                    }
                } else {
                    showNoApplyView();
                }
                // Reached only when parsing succeeds and the data is non-null, since the null
                // cases return earlier.
                MGLogUtil.log(LOG_TAG, "type_authprogress" + response.getBody());
            }
            break;
        }
    }
}
