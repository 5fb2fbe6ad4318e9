/*
 * Builds the home-screen header: a banner carousel with a static fallback image, four
 * icon/count/label slots, a property bar, a GegeLifeView section and a clickable choice title.
 * Construction inflates the header layout into this view, binds the fields, then sets up the
 * banner adapter and carousel timing, so the fields are filled before any public method runs.
 * Callers fill the slots through the four array getters and push data through setBannerData and
 * setGegeLifeData. Clicking the title opens the choice screen through UINavi.
 */
package com.talrator.gege.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.mglibrary.util.MGLogUtil;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.talrator.gege.R;
import com.talrator.gege.network.model.rsp.GegeLifeModel;
import com.talrator.gege.ui.adapter.LoopBannerAdapter;
import com.talrator.gege.util.ViewUtil;
import com.talrator.gege.util.helper.UINavi;

import java.util.List;

public class HomeHeaderView extends LinearLayout {

    private static final String TAG = "HomeHeaderView";

    /**
     * Banner height in units of a 768-wide layout; setBannerData scales it by the actual screen
     * width so the banner keeps the same proportions on every screen.
     */
    private static final int BANNER_HEIGHT = 178;

    @Bind(R.id.img_1)
    ImageView       img1;
    @Bind(R.id.txt_count_1)
    TextView        txtCount1;
    @Bind(R.id.tv_1)
    TextView        tv1;
    @Bind(R.id.action1)
    LinearLayout    action1;

    @Bind(R.id.img_2)
    ImageView       img2;
    @Bind(R.id.txt_count_2)
    TextView        txtCount2;
    @Bind(R.id.tv_2)
    TextView        tv2;
    @Bind(R.id.action2)
    LinearLayout    action2;

    @Bind(R.id.img_3)
    ImageView       img3;
    @Bind(R.id.txt_count_3)
    TextView        txtCount3;
    @Bind(R.id.tv_3)
    TextView        tv3;
    @Bind(R.id.action3)
    LinearLayout    action3;

    @Bind(R.id.img_4)
    ImageView       img4;
    @Bind(R.id.txt_count_4)
    TextView        txtCount4;
    @Bind(R.id.tv_4)
    TextView        tv4;
    @Bind(R.id.action4)
    LinearLayout    action4;

    @Bind(R.id.ll_property)
    LinearLayout llProperty;
    @Bind(R.id.banner_default)
    ImageView mDefaultBanner;
    @Bind(R.id.banner)
    InterceptBannerView mBanner;
    @Bind(R.id.gege_life)
    GegeLifeView mGegeLifeView;

    @Bind(R.id.title_gege_choice)
    FrameLayout titleGegeChoice;

    /**
     * Created in initBanner and kept so setBannerData can hand it new recommendations later.
     */
    private LoopBannerAdapter mBannerAdapter;

    public HomeHeaderView(Context context) {
        super(context);
        init();
    }

    public HomeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflating with attachToRoot true makes the layout's views children of this view, which
        // ButterKnife.bind(this) then searches; binding before inflating would fail on the first
        // required id.
        LayoutInflater.from(getContext()).inflate(R.layout.custom_home_header, this, true);
        ButterKnife.bind(this);

        initBanner();
    }

    private void initBanner() {
        // Needs mBanner to be bound already, so this runs after ButterKnife.bind; the carousel
        // advances every 3000 ms with a 500 ms page animation and shows white dots over a
        // half-transparent white background.
        mBannerAdapter = new LoopBannerAdapter(mBanner, getContext());
        mBanner.setAdapter(mBannerAdapter);
        mBanner.setPlayDelay(3000);
        mBanner.setAnimationDurtion(500);
        mBanner.setHintPadding(5, 0, 15, 28);
        mBanner.setHintView(new ColorPointHintView(getContext(), getResources().getColor(R.color.white) ,getResources().getColor(R.color.fifty_percent_transparent_white)));
    }

    /**
     * Each getter builds a new array on every call, with index 0 to 3 holding slot 1 to 4, so
     * callers can use the same index i across all four arrays to address one slot.
     */
    public View[] getActions() {
        return new View[]{action1, action2, action3, action4};
    }

    public TextView[] getCountTexts(){
        return new TextView[]{txtCount1,txtCount2,txtCount3,txtCount4};
    }

    public ImageView[] getImageViews(){
        return new ImageView[]{img1,img2,img3,img4};
    }

    public TextView[] getTextViews(){
        return new TextView[]{tv1,tv2,tv3,tv4};
    }

    /**
     * Bound to the choice title through the ViewBinder's debouncing listener.
     */
    @OnClick(R.id.title_gege_choice)
    public void onClick() {
        UINavi.openGegeChoice(getContext());
    }

    /**
     * GONE rather than INVISIBLE, so the hidden property bar takes no space in the header.
     */
    public void setPropertyBarVisible(boolean isVisible) {
        llProperty.setVisibility(isVisible ? VISIBLE : GONE);
    }

    /**
     * A null list shows the static default banner and hides the carousel. A non-null list shows
     * the carousel at the scaled height; an empty list shows it but passes nothing to the adapter.
     * For a single item, the dot hint is removed and the play delay is set to 0 before the adapter
     * gets the list.
     */
    public void setBannerData(List<GegeLifeModel.DataBean.RecommendrecommendsBean> bean) {
        // Worked example: on a 1080-pixel-wide screen, 1080 / 768 = 1.40625, and 1.40625 × 178 =
        // 250.31, which the int cast truncates to 250 pixels.
        int mBannerHeight;
        // banner height scaled from a 768-wide design
        mBannerHeight = (int) (((float) ViewUtil.getScreenWidth() / 768) * BANNER_HEIGHT);
        
        // One params object gives whichever banner is shown match-parent width and the scaled
        // height.
        LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                mBannerHeight);
        MGLogUtil.log(TAG,"height://"+mBannerHeight);
        if (bean == null) {
            mDefaultBanner.setVisibility(VISIBLE);
            mBanner.setVisibility(GONE);
            mDefaultBanner.setLayoutParams(param);
        } else {
            mDefaultBanner.setVisibility(GONE);
            mBanner.setVisibility(VISIBLE);
            mBanner.setLayoutParams(param);
            if (bean.size() > 0) {
                if (bean.size() == 1) {
                    mBanner.setHintView(null);
                    mBanner.setPlayDelay(0);
                }
                 mBannerAdapter.setRecommends(bean);
            }
        }
    }

    /**
     * Passes data unchanged to the GegeLifeView section.
     */
    public void setGegeLifeData(GegeLifeModel.DataBean data) {
        mGegeLifeView.setRecommendData(data);
    }
}
