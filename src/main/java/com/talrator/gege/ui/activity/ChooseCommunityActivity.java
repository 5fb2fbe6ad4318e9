/*
 * Loads a city list and shows each city as a radio button whose view id is the city's id. Checking
 * a city loads its communities into the list. Tapping a community opens ApplyAuthActivity with
 * that community and closes this screen. Both requests share one listener, onResponse, which
 * branches on the request mode. cityButtons must exist before any city button is added; loadCities
 * creates it before sending the city request.
 */
package com.talrator.gege.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGResponseListener;
import com.android.mglibrary.util.MGAppUtil;
import com.android.mglibrary.util.MGLogUtil;
import com.talrator.gege.R;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.rsp.BeanCityList;
import com.talrator.gege.network.model.rsp.BeanCommunity;
import com.talrator.gege.ui.BaseActivity;
import com.talrator.gege.ui.adapter.CommunityListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChooseCommunityActivity extends BaseActivity implements MGResponseListener {

    @Bind(R.id.rg_city)
    RadioGroup mRadioGroup;
    @Bind(R.id.lv_community)
    ListView mListView;
    public static final String EXTRA_COMMUNITY_ID = "communityId";
    public static final String EXTRA_NAME = "name";

    private CommunityListAdapter communityAdapter;
    /**
     * Holds this activity, for use inside the anonymous listeners and the request calls.
     */
    private Context context;
    private List<RadioButton> cityButtons;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_community);
        ButterKnife.bind(this);
        context = this;
        initViews();
        loadCities();

    }

    @Override
    protected void initViews() {
        super.initViews();
        setHeaderTitleRes(R.string.choose_lock_auth);
        communityAdapter = new CommunityListAdapter(context);
        mListView.setAdapter(communityAdapter);

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The group's current checked id is read instead of the checkedId argument.
                int checkedRadioButtonId = group.getCheckedRadioButtonId();
                // Only ids belonging to a city button trigger a load. Since city ids become button
                // ids, a check loads one city.
                for (RadioButton button : cityButtons) {
                    if (checkedRadioButtonId == button.getId()) {
                        loadCommunities(checkedRadioButtonId);
                        MGLogUtil.log("click", "一次" + checkedRadioButtonId);
                    }
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                BeanCommunity.CommunityListModel.CommunityModel community = communityAdapter.getItem(position);
                // Picking a community opens ApplyAuthActivity with the community and closes this screen.
                Intent intent = new Intent(context, ApplyAuthActivity.class);
                intent.putExtra(ApplyAuthActivity.EXTRA_COMMUNITY_ID, community.get_id());
                intent.putExtra(ApplyAuthActivity.EXTRA_COMMUNITY_NAME, community.getName());
                startActivity(intent);
                // Finishing means back navigation from ApplyAuthActivity does not return to this
                // list.
                finish();
            }
        });
    }

    private void loadCommunities(int cityId) {
        // cityId is the checked button's id, which showCities set to the city's own id.
        NetClient.getGglockCommunities(context, cityId, this);

    }

    private void loadCities() {
        // The list is recreated before the request, so showCities can add to it when the answer
        // arrives.
        cityButtons = new ArrayList<RadioButton>();
        NetClient.getGglockCities(context, this);

    }

    @Override
    public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
        BeanCommunity beanCommunity=null;
        BeanCityList beanCityList = null;
        // Both requests report to this one listener, so the request mode tells which answer
        // arrived.
        switch (request.getMode()) {
            // city list
            case 26:
                beanCityList = response.parse(BeanCityList.class);
                // A null parse or a non-zero status is ignored, and no buttons are built.
                if (beanCityList != null && beanCityList.getStatus() == 0) {
                    BeanCityList.CityListModel data = beanCityList.getData();
                    showCities(data);
                }
                break;
            // community list of the chosen city
            case 27:
                beanCommunity=response.parse(BeanCommunity.class);
                if( beanCommunity != null && beanCommunity.getStatus() == 0){
                    BeanCommunity.CommunityListModel communityListModel=beanCommunity.getData();
                    if(communityListModel!=null) {
                        // Clearing first makes the list show only the chosen city's communities.
                        communityAdapter.clearItems();
                        communityAdapter.addItems(communityListModel.getCommunitys());
                        communityAdapter.notifyDataSetChanged();
                    }
                }
                break;

        }
    }

    @SuppressLint("NewApi")
    private void showCities(BeanCityList.CityListModel cityListModel) {

        if (cityListModel == null) return;
        List<BeanCityList.CityListModel.CityModel> citys = cityListModel.getCitys();
        // A null or empty city list leaves the radio group empty, so no communities are ever
        // loaded.
        if (citys == null || citys.size() <= 0) return;

        for (int i = 0; i < citys.size(); i++) {

            RadioButton radioButton = new RadioButton(context);
            // Because the first button is already checked when it is added, the group takes it as
            // its checked button and fires its listener. That listener loads the first city's
            // communities without a tap.
            if (i == 0) {
                radioButton.setChecked(true);
            }
            radioButton.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));//去掉单选按钮
            // Padding is given in pixels, not density-independent units.
            radioButton.setPadding(5, 50, 5, 50);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setBackgroundResource(R.drawable.item_textview);

            BeanCityList.CityListModel.CityModel cityModel = citys.get(i);
            radioButton.setText(cityModel.getName());
            radioButton.setTextSize(16);
            radioButton.setTextColor(Color.BLACK);
            // The id must be set, and the button recorded in cityButtons, before addView.
            // Otherwise the check-change listener fired during addView would find no matching
            // button.
            radioButton.setId(cityModel.get_id());
            cityButtons.add(radioButton);
            mRadioGroup.addView(radioButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        }


    }

}
