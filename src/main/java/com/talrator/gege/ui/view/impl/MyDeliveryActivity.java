/*
 * Shows the user's deliveries in two tabs, unpicked and picked, each a load-more list inside a
 * pull-to-refresh frame with its own empty view. onCreate binds views, builds tabs, refresh
 * handlers and adapters, then asks the presenter for both lists. The presenter answers through
 * showUnpickedDeliveries and showPickedDeliveries, which stop the refresh and load-more indicators
 * and decide whether more pages may load. Opening a box, calling a number and scanning go through
 * permission checks: the item's data is first stored in selectedBox, phoneNumber or
 * pendingLocateCallback, and the matching permission-granted callback reads it later. Persisted
 * flags decide whether a one-time guide overlay and a prompt to open another delivery app appear.
 */
package com.talrator.gege.ui.view.impl;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.mglibrary.util.MGDeviceInfoUtil;
import com.android.mglibrary.util.MGToastUtil;
import com.talrator.gege.R;
import com.talrator.gege.enums.OnCallListener;
import com.talrator.gege.network.model.rsp.DeliveryBoxModel;
import com.talrator.gege.presenter.MyDeliveryPresenter;
import com.talrator.gege.ui.BaseActivity;
import com.talrator.gege.ui.adapter.TabPickedListAdapter;
import com.talrator.gege.ui.adapter.TabUnpickedListAdapter;
import com.talrator.gege.ui.view.IMyDeliveryView;
import com.talrator.gege.ui.widget.CustomDialog;
import com.talrator.gege.ui.widget.GuideDialog;
import com.talrator.gege.ui.widget.GuideLayout;
import com.talrator.gege.ui.widget.LoadMoreXListView;
import com.talrator.gege.ui.widget.OpenBoxConfirmDialog;
import com.talrator.gege.ui.widget.RemoteOpenDialog;
import com.talrator.gege.util.FunctionUtils;
import com.talrator.gege.util.PersistentData;
import com.talrator.gege.util.UmengUtil;
import com.talrator.gege.util.ViewUtil;
import com.talrator.gege.util.helper.UIHelper;
import com.talrator.gege.util.helper.UINavi;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

/**
 * Acts as its own view for the presenter: createView returns this, so the presenter's results
 * arrive in the show and hide methods below.
 */
public class MyDeliveryActivity extends BaseActivity<IMyDeliveryView, MyDeliveryPresenter> implements IMyDeliveryView {

    private static final String TAG = "MyDeliveryActivity";
    private TabUnpickedListAdapter unpickedAdapter;
    private TabPickedListAdapter pickedAdapter;
    @Bind(R.id.rl_general_header)
    View mTitleArea;
    @Bind(R.id.tv_header_middle_title)
    View mTitleTV;
    @Bind(R.id.iv_customer_service)
    ImageView mIvCutomerService;
    @Bind(R.id.tab_layout)
    TabLayout mTabLayout;
    @Bind(R.id.lv_unpicked)
    LoadMoreXListView mLvUnpicked;
    @Bind(R.id.ptr_unpicked)
    PtrFrameLayout mPtrUnpicked;
    @Bind(R.id.lv_picked)
    LoadMoreXListView mLvPicked;
    @Bind(R.id.ptr_picked)
    PtrFrameLayout mPtrPicked;
    @Bind(R.id.empty_unpicked)
    RelativeLayout emptyUnpicked;
    @Bind(R.id.empty_picked)
    RelativeLayout emptyPicked;

    View contentView2;
    /**
     * Built on the first showRemoteOpening and reused afterwards; before that, hideRemoteOpening
     * has nothing to dismiss.
     */
    private Dialog remoteOpenDialog;
    private Dialog pendingDialog;
    /**
     * Set by either adapter's call listener just before the permission check, and read in
     * onCallPhonePermissionGranted to show and dial the number.
     */
    private String phoneNumber;
    /**
     * The box the user last chose to open; passed to the result screen and the scan confirmation,
     * and matched by order id against each unpicked response.
     */
    private DeliveryBoxModel selectedBox;
    /**
     * Base time for the delay before the guide overlay; set when the pull-to-refresh setup runs
     * and on each unpicked pull.
     */
    private long lastRefreshTime = 0;
    /**
     * Built once on the first guide display and reused for later shows.
     */
    private GuideDialog guideDialog;
    /**
     * Kept so the tab listener can tell which tab was chosen and so the guide can switch back to
     * the unpicked list.
     */
    private TabLayout.Tab unpickedTab;

    /**
     * 位置权限检查成功后执行的回调
     */
    private OnLocatePermissionGranted pendingLocateCallback;

    // 两个列表都不在下拉刷新中时才允许加载更多
    private boolean canLoadMore() {
        // Both load-more listeners use this check. A refresh of either frame reloads both lists
        // from their first page, so a next-page request made during it would be refused.
        return !mPtrPicked.isRefreshing() && !mPtrUnpicked.isRefreshing();
    }

    /**
     * Requests the first page of both lists (append false), so each response clears its adapter
     * before filling it. Runs on create, on a pull in either frame, on network reload and on an OK
     * result for request code 1001.
     */
    private void reloadDeliveries() {
        presenter.loadUnpickedDeliveries(false);
        presenter.loadPickedDeliveries(false);
    }

    private void postAutoRefreshUnpicked() {
        // Calls autoRefresh(true) on the unpicked frame 150 ms later instead of right away.
        mPtrUnpicked.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrUnpicked.autoRefresh(true);
            }
        }, 150);
    }

    private void initListAdapters() {
        // Unpicked rows report two actions: picking up a box and calling a phone number; picked
        // rows report only the call.
        unpickedAdapter = new TabUnpickedListAdapter(activity, new TabUnpickedListAdapter.BTLockListener() {
            @Override
            public void onPickByPhone(final DeliveryBoxModel model) {
                selectedBox = model;
                // When the app config flag is 1, opening waits for location permission and then
                // RemoteOpenDialog.checkAndOpen asks the presenter to open the box. Any other
                // value shows a confirmation whose OK button leads to the camera permission check
                // and then the cabinet scanner.
                if (PersistentData.getInstance().getAppConfig().is_allow_direct_pickup == 1) {
                    // The callback is stored before checkCoarseLocationPermission because the
                    // grant arrives later in onLocationPermissionGranted. A later pick replaces a
                    // callback that has not run yet.
                    pendingLocateCallback = new OnLocatePermissionGranted() {
                        @Override
                        public void onGranted() {
                            RemoteOpenDialog.checkAndOpen(activity, new RemoteOpenDialog.Callback() {
                                @Override
                                public void call() {
                                    presenter.openDeliveryBox(model, false);
                                }
                            }, FunctionUtils.getBoxInfo(model));
                        }
                    };
                    checkCoarseLocationPermission();
                } else {
                    final OpenBoxConfirmDialog dialog = new OpenBoxConfirmDialog(activity);
                    dialog.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            checkCameraPermission();
                        }
                    });
                    dialog.show();
                }
            }
        }, new OnCallListener() {
            @Override
            public void onCall(String phone) {
                phoneNumber = phone;
                checkCallPhonePermission();
            }
        });

        pickedAdapter = new TabPickedListAdapter(activity, new OnCallListener() {
            @Override
            public void onCall(String phone) {
                phoneNumber = phone;
                checkCallPhonePermission();
            }
        });
        mLvPicked.setAdapter(pickedAdapter);
        mLvUnpicked.setAdapter(unpickedAdapter);
        // Both lists start with load-more disabled; showUnpickedDeliveries and showPickedDeliveries
        // turn it on only after a non-empty response.
        mLvPicked.setLoadMoreEnabled(false);
        // A load-more request during a refresh is refused, and the footer is stopped at once so
        // its loading state does not stay on screen.
        mLvPicked.setLoadMoreListener(new LoadMoreXListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (canLoadMore())
                    presenter.loadPickedDeliveries(true);
                else
                    mLvPicked.stopLoadMore();
            }
        });
        mLvUnpicked.setLoadMoreEnabled(false);
        mLvUnpicked.setLoadMoreListener(new LoadMoreXListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (canLoadMore())
                    presenter.loadUnpickedDeliveries(true);
                else
                    mLvUnpicked.stopLoadMore();
            }
        });
    }

    private void initPullToRefresh() {
        setupPtrHeader(mPtrPicked);
        setupPtrHeader(mPtrUnpicked);
        // Set here so the guide delay has a base even when the first response comes from the
        // onCreate reload, with no pull before it.
        lastRefreshTime = System.currentTimeMillis();
        mPtrPicked.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is at its top;
                // canScrollVertically(-1) is true while rows remain above the visible ones.
                return !mLvPicked.canScrollVertically(-1);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull on either frame reloads both lists; only the unpicked handler also resets
                // lastRefreshTime.
                reloadDeliveries();
            }
        });
        mPtrUnpicked.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return !mLvUnpicked.canScrollVertically(-1);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                lastRefreshTime = System.currentTimeMillis();
                reloadDeliveries();
            }
        });
    }

    private void initTabs() {
        unpickedTab = mTabLayout.newTab();
        TabLayout.Tab pickedTab = mTabLayout.newTab();
        // Both tabs are added, with unpicked selected, before the listener is attached, so nothing
        // auto-refreshes at startup; the first data comes from reloadDeliveries in onCreate.
        mTabLayout.addTab(unpickedTab.setText(R.string.unpicked_title), 0, true);
        mTabLayout.addTab(pickedTab.setText(R.string.picked_title), 1, false);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The two frames are switched together, so exactly one is visible. autoRefresh(true)
                // is then posted on the frame just shown, 150 ms later.
                mPtrUnpicked.setVisibility(tab == unpickedTab ? View.VISIBLE : View.GONE);
                mPtrPicked.setVisibility(tab == unpickedTab ? View.GONE : View.VISIBLE);
                if (tab == unpickedTab)
                    mPtrUnpicked.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPtrUnpicked.autoRefresh(true);
                        }
                    }, 150);
                else
                    mPtrPicked.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPtrPicked.autoRefresh(true);
                        }
                    }, 150);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting the tab that is already shown does nothing, so it starts no refresh.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public MyDeliveryPresenter createPresenter() {
        return new MyDeliveryPresenter(this);
    }

    @Override
    public IMyDeliveryView createView() {
        return this;
    }

    @Override
    public void hideRemoteOpening() {
        // The null check covers the case where no opening dialog has been built yet.
        if (remoteOpenDialog != null)
            remoteOpenDialog.dismiss();
    }

    @Override
    public void showUnpickedDeliveries(List<DeliveryBoxModel> delivies, boolean append) {
        // Both the pull header and the load-more footer are stopped, whichever of the two started
        // this request.
        mPtrUnpicked.refreshComplete();
        mLvUnpicked.stopLoadMore();
        // append false means a first page that replaces the rows; append true adds the next page
        // after the current rows.
        if (!append)
            unpickedAdapter.clear();
        unpickedAdapter.addAll(delivies);
        unpickedAdapter.notifyDataSetChanged();
        // The count is taken after the merge, so it covers every row shown, not only this page.
        int originCount = unpickedAdapter.getCount();
        if (unpickedAdapter.isEmpty())
            mLvUnpicked.setEmptyView(emptyUnpicked);
        // Load-more stays on only while the list has rows and the latest page was non-empty. For
        // example, an appended empty page turns it off, which ends paging until the next
        // first-page load.
        mLvUnpicked.setLoadMoreEnabled(!(unpickedAdapter.isEmpty()) && !(delivies.isEmpty()));
        // The guide appears only when rows exist and the persisted flag is unset; it sets the flag
        // after showing, so it appears once.
        if (originCount > 0 && !PersistentData.getInstance().isMyDeliveryGuide()) {
            // Aims to show the guide about 1100 ms after lastRefreshTime. For example, if the
            // refresh began 300 ms ago, delay is 700 and the post waits 800 ms; if it began 1500
            // ms ago, delay is -500 and the post waits the 100 ms minimum.
            int delay = (int) (1000 - (System.currentTimeMillis() - lastRefreshTime));
            mLvUnpicked.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A screen left meanwhile shows no guide; it shows on the next visit.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    // If the picked tab is showing, selecting the unpicked tab fires the tab
                    // listener, which swaps the frames and posts an auto-refresh.
                    unpickedTab.select();
                    if (guideDialog == null) {
                        guideDialog = new GuideDialog(MyDeliveryActivity.this);
                        guideDialog.setHighlightViewDecorator(new GuideLayout.HighlightViewDecorator() {
                            @Override
                            public void decorate(GuideLayout parent, View highlight, Rect rect) {
                                ImageView guideImage = new ImageView(MyDeliveryActivity.this);
                                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_guide_renew_store);
                                guideImage.setImageBitmap(bitmap);
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                // The guide image is centred horizontally with its top 16 dp below
                                // the bottom of the highlighted row.
                                layoutParams.topMargin = rect.bottom + ViewUtil.dp2px(activity, 16.0);
                                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                parent.addView(guideImage, layoutParams);
                                guideImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        guideDialog.dismiss();
                                    }
                                });
                                ImageView button = new ImageView(MyDeliveryActivity.this);
                                button.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_guide_i_know));
                                RelativeLayout.LayoutParams buttonParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                // With the image at its bitmap height, this places the button's
                                // top 30 dp below the image: rect.bottom plus 16 dp, plus the
                                // image height, plus another 30 dp.
                                buttonParam.topMargin = rect.bottom + bitmap.getHeight() + ViewUtil.dp2px(activity, 46.0);
                                buttonParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                parent.addView(button, buttonParam);
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        guideDialog.dismiss();
                                    }
                                });
                            }
                        });
                        // The highlighted row is the list's first child at the time the dialog is
                        // built; later shows reuse that same registration.
                        guideDialog.addHighlightView(new GuideLayout.HighlightViewHolder(mLvUnpicked.getChildAt(0), 0.0F));
                    }
                    guideDialog.show();
                    PersistentData.getInstance().setMyDeliveryGuide(true);
                }
            }, delay > 0 ? delay + 100 : 100);
        }

        // Checks by order id whether the last selected box is among the rows of this response
        // only, not the whole list. If it is absent, or nothing was selected, a showing
        // pendingDialog is dismissed.
        boolean exists = false;
        for (DeliveryBoxModel deliveryBoxModel : delivies) {
            if (selectedBox != null && selectedBox != null) {
                if (deliveryBoxModel != null && deliveryBoxModel.getOrder_id().equals(selectedBox.getOrder_id())) {
                    exists = true;
                    break;
                }
            }
        }
        if (!exists) {
            if (pendingDialog != null && pendingDialog.isShowing())
                pendingDialog.dismiss();
        }
    }

    @Override
    public void showPickedDeliveries(List<DeliveryBoxModel> deliveries, boolean append) {
        // Follows the unpicked flow for paging and the empty view, with no guide overlay and no
        // selected-box check.
        mPtrPicked.refreshComplete();
        mLvPicked.stopLoadMore();
        if (!append)
            pickedAdapter.clear();
        pickedAdapter.addAll(deliveries);
        pickedAdapter.notifyDataSetChanged();
        if (pickedAdapter.isEmpty())
            mLvPicked.setEmptyView(emptyPicked);
        mLvPicked.setLoadMoreEnabled(!(pickedAdapter.isEmpty()) && !(deliveries.isEmpty()));
    }

    @Override
    public void showRemoteOpening() {
        // The opening dialog is built lazily and reused, so hideRemoteOpening can dismiss the same
        // instance later.
        if (remoteOpenDialog == null)
            remoteOpenDialog = RemoteOpenDialog.createOpeningDialog(activity);

        remoteOpenDialog.show();
    }

    @Override
    public void showRemoteStatus(boolean isSuccess, String message) {
        // Either outcome records an event and opens the result screen for selectedBox with the
        // success flag. A failure also shows the server message as a toast when that message is
        // non-empty.
        if (isSuccess) {
            UmengUtil.onEvent(activity, "ShowOpenSuccess");
            RemoteOpenEboxResultActivity.start(activity, selectedBox, true);
        } else {
            UmengUtil.onEvent(activity, "ShowOpenFailed");
            RemoteOpenEboxResultActivity.start(activity, selectedBox, false);
            if (!TextUtils.isEmpty(message))
                MGToastUtil.show(message);
        }
    }

    @Override
    public void showRemoteResult(final int code, String msg, boolean isSuccess) {
        String string = "";
        // The code only chooses the prompt text; any other code leaves it empty. Confirming the
        // dialog leads to the camera permission check and then to the scanner.
        switch (code) {
            case 310:
                string = "离柜机太远，避免开柜丢件";
                break;
            case 311:
                string = "检测附近有多个格格货栈";
                break;
        }
        RemoteOpenDialog.showScanConfirmDialog(activity, string, FunctionUtils.getBoxInfo(selectedBox), new RemoteOpenDialog.Callback() {
            @Override
            public void call() {
                checkCameraPermission();
            }
        });
    }

    @Override
    protected boolean shouldCheckNetwork() {
        return true;
    }

    @Override
    protected int getNetworkErrorTargetId() {
        // Network errors are shown inside the content_area view, and the reload button there calls
        // onNetworkReload.
        return R.id.content_area;
    }

    @Override
    protected void onNetworkReload() {
        reloadDeliveries();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setHeaderTitle("我的快递");
        setRightIcon(R.drawable.ic_title_search);
        // The tabs, the refresh handlers and the adapters must all exist before any presenter
        // response arrives, because the show methods use each of them.
        initTabs();
        initPullToRefresh();
        initListAdapters();
        // The prompt appears only when the config flag is non-zero, the other app is installed and
        // the user has ignored the prompt fewer than 2 times. Each Ignore raises that count by
        // one, so after two ignores the prompt stops appearing.
        if (PersistentData.getInstance().getAppConfig().is_redirect_guoguo != 0 && FunctionUtils.isPackageInstalled(this, "com.cainiao.wireless") &&
            PersistentData.getInstance().getOpenGuoguoIgnore() < 2) {
            Dialog dialog = new CustomDialog.Builder(this)
                .setTitle(getResources().getString(R.string.dialog_title_my_delivery))
                .setMessage(getResources().getString(R.string.dialog_message_goto_guoguo))
                .setMessageTextSize(16)
                .setMessageColor(R.color.grey_no_click)
                .setPositiveButton("使用裹裹", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // An installed version code of 69 or higher gets a deep link that carries
                        // the user id; older versions get the plain home-page link. In both cases
                        // a missing handler shows a toast instead of crashing.
                        if (FunctionUtils.getPackageVersionCode(MyDeliveryActivity.this, "com.cainiao.wireless") >= 69) {
                            String data = String.format("cainiao://startapp/take_express?userid=%s&sourceapp=gege&data={\"needLogin\":\"true\"}", PersistentData.getInstance().getUserInfo().get_id());
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(data));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                MGToastUtil.show(R.string.cannot_start_other_app);
                            }
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("guoguo://go/home_page"));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                MGToastUtil.show("请下载最新版菜鸟裹裹");
                            }
                        }
                    }
                })
                .setNegativeButton("忽略", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PersistentData.getInstance().setOpenGuoguoIgnore(PersistentData.getInstance().getOpenGuoguoIgnore() + 1);
                        dialog.dismiss();
                    }
                })
                .create();
            // The dialog cannot be cancelled, so Back cannot close it without a choice and the
            // ignore count is never skipped.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    protected void onCallPhonePermissionGranted() {
        // Asks the user to confirm before dialing the number that the tapped row stored in
        // phoneNumber.
        new CustomDialog.Builder(activity)
            .setMessageOnly(true)
            .setMessage(phoneNumber)
            .setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 调用拨号
                    MGDeviceInfoUtil.callPhone(activity, phoneNumber);
                    dialog.dismiss();
                }
            })
            .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .create().show();
    }

    @Override
    protected void onCameraPermissionGranted() {
        // Reached from the open confirmation and from the scan prompt in showRemoteResult, after
        // camera permission is granted.
        UINavi.openScanCabinet(activity);
    }

    @Override
    protected void onLocationPermissionGranted() {
        // The stored callback runs once and is then cleared, so a repeated grant does not open the
        // box again; with no callback stored, nothing happens.
        if (pendingLocateCallback != null) {
            pendingLocateCallback.onGranted();
            pendingLocateCallback = null;
        }
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();
        // The right title icon was set to the search icon in initViews.
        UINavi.openSearch(activity);
    }

    @Override
    protected void showLocationPermissionDialog() {
        // Shown when location access is refused; its positive button opens this app's system
        // settings so the user can turn the permission on.
        new CustomDialog.Builder(this)
            .setTitle("定位失败")
            .setMessageRes(R.string.permission_location_denied_in_delivery)
            .setMessageGravity(Gravity.CENTER)
            .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UIHelper.openCurrentAppSettings();
                    dialog.dismiss();
                }
            })
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .create().show();
    }

    @Override
    protected boolean useTranslucentStatusBar() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            reloadDeliveries();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_delivery);
        // Binding must come before initViews, because every setup step reads fields that
        // ButterKnife fills here.
        ButterKnife.bind(this);
        initViews();
        // The data load starts only after the adapters exist, so the presenter's responses always
        // have lists to fill.
        reloadDeliveries();
    }

    @OnClick(R.id.iv_customer_service)
    public void onCustomerServiceClick() {
        // ButterKnife's binder connects this method to the customer-service icon with a debounced
        // click listener.
        UINavi.openCustomerService(this);
    }

    /**
     * The pick flow stores an implementation of this, and onLocationPermissionGranted runs it once
     * location permission is granted.
     */
    public interface OnLocatePermissionGranted {
        void onGranted();
    }
}
