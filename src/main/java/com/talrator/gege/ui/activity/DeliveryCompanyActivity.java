/*
 * Fetches the delivery company list when created and shows the company names in a plain list.
 * onCreate binds the views, sets up the adapter and click handler through initViews, then starts
 * the request. onResponse fills companies and the name adapter together in the same order. A tap
 * posts the picked company's name and code on the default EventBus, then finishes the screen.
 */
package com.talrator.gege.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGResponseListener;
import com.android.mglibrary.util.MGToastUtil;
import com.talrator.gege.R;
import com.talrator.gege.enums.Event;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.rsp.BeanDeliveryCompanyModel;
import com.talrator.gege.network.model.rsp.DeliveryCompanyModel;
import com.talrator.gege.ui.BaseActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the delivery companies the server knows. Picking one posts Event.DeliverySelectEvent,
 * which SearchDeliveryActivity receives, and closes this screen.
 */
public class DeliveryCompanyActivity extends BaseActivity implements MGResponseListener {

    @Bind(R.id.lv_company)
    ListView mListView;
    private ArrayAdapter<String> nameAdapter;
    /**
     * Same order as the names in nameAdapter, so a row position indexes both.
     */
    private List<DeliveryCompanyModel> companies = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_company);
        ButterKnife.bind(this);
        initViews();
        // Requested after initViews, so nameAdapter exists by the time onResponse fills it.
        NetClient.getDeliveryCompanies(activity, this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setHeaderTitleRes(R.string.please_select_company);
        nameAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        mListView.setAdapter(nameAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes companies directly. Before a reply arrives the adapter
                // has no rows, so nothing can be tapped.
                DeliveryCompanyModel company = companies.get(position);
                EventBus.getDefault().post(new Event.DeliverySelectEvent(company.getName(), company.getCode()));
                finish();
            }
        });
    }

    /**
     * A reply that cannot be parsed leaves the list empty; a failed status shows the server's
     * message.
     */
    @Override
    public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
        BeanDeliveryCompanyModel model = response.parse(BeanDeliveryCompanyModel.class);
        if (model == null) {
            return;
        }
        // Any nonzero status counts as failure; 0 is the only success value.
        if (model.getStatus() != 0) {
            MGToastUtil.show(model.getMsg());
            return;
        }
        // A successful reply without data or a company list keeps whatever list is already shown.
        if (model.getData() == null || model.getData().getCompanys() == null) {
            return;
        }
        // The list is replaced, not appended, and the adapter is rebuilt from it in the same
        // order, which keeps row positions aligned with companies.
        companies = model.getData().getCompanys();
        // Clearing first stops a second reply from adding its names after the old ones.
        nameAdapter.clear();
        for (DeliveryCompanyModel company : companies) {
            nameAdapter.add(company.getName());
        }
        nameAdapter.notifyDataSetChanged();
    }
}
