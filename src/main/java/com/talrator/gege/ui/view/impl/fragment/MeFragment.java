/*
 * Shows the signed-in user's profile page: nickname, avatar, board name, VIP tag, points, balance,
 * coupon and order counts, plus entries that open other screens. Views are filled by ButterKnife
 * in bindViews and cleared in onDestroyView. Text kept locally is read from PersistentData in
 * onResume and onHiddenChanged, while the numeric figures come from MePresenter, which calls back
 * into the IMeView show methods. The avatar is also refreshed on a RefreshAvatarEvent, received
 * because usesEventBus returns true.
 */
package com.talrator.gege.ui.view.impl.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.mglibrary.imageloader.MGImageLoader;
import com.talrator.gege.R;
import com.talrator.gege.enums.Event;
import com.talrator.gege.network.model.rsp.UserModel;
import com.talrator.gege.presenter.MePresenter;
import com.talrator.gege.ui.BaseFragment;
import com.talrator.gege.ui.view.IMeView;
import com.talrator.gege.ui.widget.CircleImageView;
import com.talrator.gege.ui.widget.PersonalMiddleView;
import com.talrator.gege.util.ImageLoaderUtils;
import com.talrator.gege.util.PersistentData;
import com.talrator.gege.util.helper.UINavi;

public class MeFragment extends BaseFragment<IMeView, MePresenter> implements IMeView {
    private static final String TAG = "MeFragment";

    @Bind(R.id.tv_integral)
    TextView mTxtIntegration;

    @Bind(R.id.tv_nick)
    TextView tvNick;

    @Bind(R.id.txt_board_name)
    TextView txtBoardName;

    public static BaseFragment newInstance() {
        return new MeFragment();
    }

    @Bind(R.id.user_avatar)
    CircleImageView mUserAvatar;

    @Bind(R.id.middle_view)
    PersonalMiddleView mMiddleView;

    @Bind(R.id.vip)
    ImageView mImgVIP;

    @Bind(R.id.title)
    View mTitleArea;

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        setActivityViews(mTitleArea, new View[]{mTitleArea});
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Override
    public MePresenter createPresenter() {
        // The presenter keeps this fragment as its view, and createView returns the same object,
        // so presenter results land in the show methods below.
        return new MePresenter(this);
    }

    @Override
    public IMeView createView() {
        return this;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_me;
    }

    @Override
    protected void initViews() {

    }

    // Asks the presenter to reload every figure shown on this page
    public void loadFigures() {
        // The five requests are issued back to back without waiting; each result comes back
        // separately through its own show or set callback, and nothing here fixes the order in
        // which they arrive.
        presenter.loadIntegral();
        presenter.loadBalance();
        presenter.loadCouponCount();
        presenter.loadOrderCount();
        presenter.loadStatus();
    }

    @Override
    protected void bindViews(View view) {
        ButterKnife.bind(this, view);
    }

    @Override
    public void showBalance(int balance) {
        // Views are null after onDestroyView unbinds them, so a presenter result arriving later is
        // dropped instead of touching a missing view; the same check guards the other callbacks.
        if (mMiddleView != null) {
            mMiddleView.setBalance(balance);
        }
    }

    @Override
    public void setVipVisible(boolean isVip) {
        if (mImgVIP != null) {
            mImgVIP.setImageResource(isVip ? R.drawable.ic_vip_tag : R.drawable.vip_no);
        }
    }

    @Override
    public void showOrderCount(int count) {
        if (mMiddleView != null) {
            mMiddleView.setOrderCount(count);
        }
    }

    @Override
    public void showCouponCount(int couponCount) {
        if (mMiddleView != null) {
            mMiddleView.setCouponCount(couponCount);
        }
    }

    @Override
    public void showPointsCount(int points) {
        if (null != mTxtIntegration) {
            // The points value fills the format argument of the points_now string; for example,
            // 120 yields that string with 120 in place.
            mTxtIntegration.setText(getResources().getString(R.string.points_now, points));
        }
    }


    @OnClick({R.id.title, R.id.txt_setting, R.id.txt_feedback, R.id.txt_weiwen, R.id.txt_address, R.id.rl_integration, R.id.txt_help})
    public void onClick(View view) {
        // Each case opens one screen through UINavi, and ids not listed do nothing; help passes
        // getActivity() while the others pass context.
        switch (view.getId()) {
            case R.id.title:
                UINavi.openEditPersonInfo(context);
                break;
            case R.id.txt_setting:
                UINavi.openSetting(context);
                break;
            case R.id.txt_weiwen:
                UINavi.openMyBlog(context);
                break;
            case R.id.txt_address:
                UINavi.openAddressManagement(context);
                break;
            case R.id.rl_integration:
                UINavi.openPointMarket(context);
                break;
            case R.id.txt_help:
                UINavi.openCustomerService(getActivity());
                break;
            case R.id.txt_feedback:
                UINavi.openFeedBack(context);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding after super nulls the bound fields, which is what the null checks in the show
        // methods rely on.
        ButterKnife.unbind(this);
    }

    /**
     * Called through the event bus; it reads the stored user again rather than anything in the
     * event, and with an empty avatar it leaves the current image, unlike onResume, which falls
     * back to the default avatar.
     */
    public void onEvent(Event.RefreshAvatarEvent event) {
        UserModel userModel = PersistentData.getInstance().getUserInfo();
        if (userModel == null) {
            return;
        }
        String avatar = userModel.getAvatar();
        if (!TextUtils.isEmpty(avatar)) {
            MGImageLoader.getDrawable(mUserAvatar, ImageLoaderUtils.getImageBaseUrl(avatar));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Fragments switched by show and hide do not pass through onResume, so the board name is
        // refreshed here too; this runs on both hiding and showing.
        CharSequence boardName = PersistentData.getInstance().getBoardName();
        if (txtBoardName != null) {
            txtBoardName.setText(TextUtils.isEmpty(boardName) ? getText(R.string.not_set_board_yet) : boardName);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        CharSequence boardName = PersistentData.getInstance().getBoardName();
        txtBoardName.setText(TextUtils.isEmpty(boardName) ? getText(R.string.not_set_board_yet) : boardName);
        UserModel userModel = PersistentData.getInstance().getUserInfo();
        // With no stored user, nickname and avatar keep whatever they showed before.
        if (userModel != null) {
            CharSequence nickname = userModel.getNickname();
            tvNick.setText(TextUtils.isEmpty(nickname) ? getText(R.string.not_set_nick_name_yet) : nickname);
            String avatar = userModel.getAvatar();
            if (!TextUtils.isEmpty(avatar)) {
                MGImageLoader.getDrawable(mUserAvatar, ImageLoaderUtils.getImageBaseUrl(avatar));
            } else {
                mUserAvatar.setImageResource(R.drawable.icon_default_avatar);
            }
        }
        // Offline, the requests are skipped and the figures from the last load stay on screen.
        if (isNetworkAvailable()) {
            loadFigures();
        }
    }
}
