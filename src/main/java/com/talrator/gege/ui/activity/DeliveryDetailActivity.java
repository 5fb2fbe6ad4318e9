/*
 * Shows a list of logistics records that the launching Intent passes in. onCreate inflates the
 * layout, binds the views and reads the list extra, then initViews fills the adapter. Depending on
 * whether the list is empty, initViews also shows or hides the bound header block.
 */
package com.talrator.gege.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talrator.gege.R;
import com.talrator.gege.network.model.rsp.LogisticsModel;
import com.talrator.gege.ui.BaseActivity;
import com.talrator.gege.ui.adapter.LogisticsListAdapter;

import java.util.ArrayList;

public class DeliveryDetailActivity extends BaseActivity {

    @Bind(R.id.logisticsLisView)
    ListView mListView;
    @Bind(R.id.fl_root_empty)
    LinearLayout flRootEmpty;
    @Bind(R.id.ll_header)
    LinearLayout llHeader;

    private LogisticsListAdapter adapter;
    private ArrayList<LogisticsModel> logisticsModels;

    @Override
    protected boolean useTranslucentStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_detail);
        ButterKnife.bind(this);
        // The caller must put an ArrayList of LogisticsModel under this key, because initViews
        // hands it to the adapter and reads its size directly.
        logisticsModels = (ArrayList<LogisticsModel>) getIntent().getSerializableExtra("EXTRA_LOGISTICS_MODEL_LIST");
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setHeaderTitleRes(R.string.delivery_detail_title);
        adapter = new LogisticsListAdapter(activity);
        // The header is inflated with the list as parent, so the list's layout params apply, but
        // it is not attached. It is added before setAdapter, an order that older ListView versions
        // require.
        View view = getLayoutInflater().inflate(R.layout.header_activity_delivery_detail, mListView, false);
        mListView.addHeaderView(view);
        mListView.setAdapter(adapter);
        // flRootEmpty takes the list's place while the wrapped adapter holds no records.
        mListView.setEmptyView(flRootEmpty);

        adapter.clear();
        adapter.addAll(logisticsModels);
        adapter.notifyDataSetChanged();
        // llHeader shows only for an empty list: zero records make it VISIBLE alongside the empty
        // view, and one or more records hide it.
        if (logisticsModels.size() == 0) {
            llHeader.setVisibility(View.VISIBLE);
        } else {
            llHeader.setVisibility(View.GONE);
        }
    }
}
