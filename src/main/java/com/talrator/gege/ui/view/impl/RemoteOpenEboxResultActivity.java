/*
 * Shows the outcome of a remote box opening and lets the user act on it. After a success it offers
 * to open the same box again; after a failure it shows the box password, a retry button and a
 * customer-service link. The starting intent supplies the box model and the outcome, and
 * showResult draws either layout again whenever the presenter reports back. Each open request
 * waits in locatePermissionCallback until location permission is granted, then goes to the
 * presenter with the current coordinates. Leaving by back or the header always returns RESULT_OK.
 */
package com.talrator.gege.ui.view.impl;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.mglibrary.util.MGToastUtil;
import com.talrator.gege.R;
import com.talrator.gege.network.model.rsp.DeliveryBoxModel;
import com.talrator.gege.presenter.RemoteOpenEBoxPresenter;
import com.talrator.gege.ui.BaseActivity;
import com.talrator.gege.ui.view.IRemoteOpenEBoxView;
import com.talrator.gege.ui.widget.CustomDialog;
import com.talrator.gege.util.LocateHelper;
import com.talrator.gege.util.MyTextUtils;
import com.talrator.gege.util.UmengUtil;
import com.talrator.gege.util.helper.UIHelper;
import com.talrator.gege.util.helper.UINavi;

public class RemoteOpenEboxResultActivity extends BaseActivity<IRemoteOpenEBoxView, RemoteOpenEBoxPresenter> implements IRemoteOpenEBoxView {

    /**
     * Request code the caller gets back together with the RESULT_OK set by finishWithResult.
     */
    public static final int REQUEST_CODE_OPEN_EBOX = 1001;
    public static final String EXTRA_DELIVERY_BOX_MODEL = "extra_delivery_box_model";

    @Bind(R.id.iv_open_ebox_result)
    ImageView mIvOpenEboxResult;
    @Bind(R.id.tv_box_number)
    TextView mTvBoxNumber;
    @Bind(R.id.tv_description)
    TextView mTvDescription;
    @Bind(R.id.tv_delivery_number)
    TextView mTvDeliveryNumber;
    @Bind(R.id.tv_again_open)
    TextView mTvAgainOpen;
    @Bind(R.id.btn_again)
    Button mBtnAgain;
    /**
     * Filled by readIntentExtras; showResult calls getters on it, so it must be non-null before
     * initViews runs.
     */
    private DeliveryBoxModel deliveryBoxModel;
    /**
     * Outcome currently on screen; showResult rewrites it, so onClick branches on the latest
     * layout and not only on the intent value.
     */
    private boolean success;
    /**
     * Set by the first tap on the again-open link and never cleared in this class, so later status
     * reports keep the success layout.
     */
    private boolean openedAgain = false;
    public static final String EXTRA_IS_SUCCESS = "extra_is_success";

    /**
     * Every exit reports RESULT_OK, whatever the opening outcome was.
     */
    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        deliveryBoxModel = (DeliveryBoxModel) getIntent().getSerializableExtra(EXTRA_DELIVERY_BOX_MODEL);
        success = getIntent().getBooleanExtra(EXTRA_IS_SUCCESS, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Needs the views bound and deliveryBoxModel read, since showResult writes the model's
        // values into the views at once.
        showResult(deliveryBoxModel, success);
    }

    @Override
    protected void goBack() {
        finishWithResult();
    }

    /**
     * Pending action for the next permission grant; each tap replaces it, so only the latest tap's
     * request is sent.
     */
    private OnLocatePermissionGranted locatePermissionCallback;

    @Override
    protected void onLocationPermissionGranted() {
        if (locatePermissionCallback != null) {
            // Cleared after one run so a later grant does not send the same open request a second
            // time.
            locatePermissionCallback.onPermissionGranted();
            locatePermissionCallback = null;
        }
    }

    @Override
    protected void showLocationPermissionDialog() {
        // Redraws the current outcome first, which restores the button and link text the tap had
        // changed, because no request is sent without location.
        showResult(deliveryBoxModel, success);
        new CustomDialog.Builder(this).setTitle("定位失败").setMessage(R.string
                .permission_location_denied_in_delivery).setMessageGravity(Gravity.CENTER).setPositiveButton(
                "去开启", new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens this app's system settings so the user can grant location there.
                UIHelper.openCurrentAppSettings();
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @OnClick({R.id.tv_again_open, R.id.btn_again})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_again_open:
                // After a success the link opens the box again; after a failure the same link
                // leads to customer service instead.
                if (success) {
                    openedAgain = true;
                    UmengUtil.trackEvent(activity, "openBoxSecond");
                    // The text is set plain and then set again with an underline span over its
                    // full length, because a plain setText carries no span.
                    mTvAgainOpen.setText("开柜中……");
                    mTvAgainOpen.setText(MyTextUtils.createUnderlineSpan(mTvAgainOpen.getText(), 0, mTvAgainOpen.getText()
                            .length()));
                    mTvAgainOpen.setTextColor(ContextCompat.getColor(activity, R.color
                            .property_profile_submit_text_label));
                    locatePermissionCallback = new OnLocatePermissionGranted() {
                        @Override
                        public void onPermissionGranted() {
                            new LocateHelper(activity, new LocateHelper
                                    .OnReceiveLocationInfoListener() {
                                @Override
                                public void onLocationReceived(String addr, double lat, double
                                        lon) {
                                    // Uses openEBoxRemote with the flags false and true, unlike
                                    // the retry button, which calls openEBox with a single false
                                    // flag.
                                    presenter.openEBoxRemote(deliveryBoxModel.getOrder_id(), lat,
                                            lon, false, true);
                                }
                            }).startLocation();
                        }
                    };
                    // The callback above runs only when onLocationPermissionGranted is called.
                    checkCoarseLocationPermission();
                } else {
                    UmengUtil.trackEvent(activity, "openBoxFailureContactService");
                    UINavi.openCustomerService(this);
                }
                break;

            case R.id.btn_again:
                UmengUtil.trackEvent(activity, "openBoxFailureTryOneMoreTime");
                mBtnAgain.setText("重试中……");
                // Stays disabled until the next showResult re-enables it, so repeated taps cannot
                // queue several retries.
                mBtnAgain.setEnabled(false);
                locatePermissionCallback = new OnLocatePermissionGranted() {
                    @Override
                    public void onPermissionGranted() {
                        new LocateHelper(activity, new LocateHelper
                                .OnReceiveLocationInfoListener() {
                            @Override
                            public void onLocationReceived(String addr, double lat, double
                                    lon) {
                                presenter.openEBox(deliveryBoxModel.getOrder_id(), lat, lon, false);
                            }
                        }).startLocation();
                    }
                };
                checkCoarseLocationPermission();
                break;
        }
    }

    public static void start(Activity activity, DeliveryBoxModel deliveryBoxModel, boolean
            isSuccess) {
        Intent intent = new Intent(activity, RemoteOpenEboxResultActivity.class);
        intent.putExtra(EXTRA_DELIVERY_BOX_MODEL, deliveryBoxModel);
        intent.putExtra(EXTRA_IS_SUCCESS, isSuccess);
        // Started for a result, so the caller receives REQUEST_CODE_OPEN_EBOX back.
        activity.startActivityForResult(intent, REQUEST_CODE_OPEN_EBOX);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_open_ebox_result);
        // Views are bound before initViews because showResult writes into them immediately.
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    public RemoteOpenEBoxPresenter createPresenter() {
        return new RemoteOpenEBoxPresenter(this);
    }

    private void showResult(DeliveryBoxModel model, boolean isSuccess) {
        // Resets every part both layouts share, so switching from one outcome to the other leaves
        // no earlier state behind.
        success = isSuccess;
        // Rack name and box name are joined with no separator; for example rack "A" and box "03"
        // give "A03".
        mTvBoxNumber.setText(String.format("%s%s", model.getRack_name(), model.getBox_name()));
        mTvDeliveryNumber.setText(model.getPassword());
        mTvAgainOpen.setTextColor(ContextCompat.getColor(activity, R.color.action_text_label));
        mBtnAgain.setEnabled(true);
        mBtnAgain.setText("再试一次");
        if (isSuccess) {
            mIvOpenEboxResult.setImageResource(R.drawable.img_open_ebox_success);
            mTvDescription.setText("已打开格口如果意外关上，可使用再次开柜取出未取物品");
            ((View) mTvDeliveryNumber.getParent()).setVisibility(View.GONE);
            mTvAgainOpen.setText("再次开柜>>");
            mBtnAgain.setVisibility(View.GONE);
        } else {
            mIvOpenEboxResult.setImageResource(R.drawable.img_open_ebox_failure);
            mTvDescription.setText("一键开柜失败，建议尝试提取码取件");
            ((View) mTvDeliveryNumber.getParent()).setVisibility(View.VISIBLE);
            mTvAgainOpen.setText("联系客服>>");
            mBtnAgain.setVisibility(View.VISIBLE);
        }
        mTvAgainOpen.setText(MyTextUtils.createUnderlineSpan(mTvAgainOpen.getText(), 0, mTvAgainOpen.getText()
                .length()));
    }

    @Override
    public void showRemoteOpening() {

    }

    @Override
    public void hideRemoteOpening() {

    }

    @Override
    public void showRemoteStatus(boolean isSuccess, String message) {
        // After a second opening the success layout stays even when that request failed; only the
        // toast below shows the real result.
        if (openedAgain) {
            showResult(deliveryBoxModel, true);
        } else {
            showResult(deliveryBoxModel, isSuccess);
        }

        if (isSuccess) {
            MGToastUtil.showToast("开柜成功");
        } else {
            // A null or empty server message falls back to the default failure text.
            if (TextUtils.isEmpty(message)) {
                MGToastUtil.showToast("开柜失败");
            } else {
                MGToastUtil.showToast(message);
            }
        }

    }

    @Override
    public void showRemoteResult(int protocolCode, String message, boolean status) {
        // Always draws the failure layout, whatever protocolCode and status carry, and shows the
        // message as given.
        showResult(deliveryBoxModel, false);
        MGToastUtil.showToast(message);
    }

    @Override
    public IRemoteOpenEBoxView createView() {
        return this;
    }

    @Override
    protected boolean useTranslucentStatusBar() {
        return true;
    }

    /**
     * Callback type held in locatePermissionCallback for the one deferred open request.
     */
    public interface OnLocatePermissionGranted {
        void onPermissionGranted();
    }
}
