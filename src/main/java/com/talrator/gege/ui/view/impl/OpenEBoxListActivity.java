/*
 * Lists the orders waiting in a parcel box and lets the user open a box for one of them with a
 * single tap, with a presenter doing the work. A pull to refresh, or the automatic refresh on
 * every resume, calls presenter.reloadOrders. The presenter answers through the view methods:
 * showOrders fills the adapter, showNoOrders or showOrderCount replace the list with an inflated
 * stub, and hideRefresh ends the spinner. A tap in the adapter reaches presenter.startOpen, and
 * the open flow then goes through showOpening, hideOpening and showOpenResult, which hands off to
 * the result screen.
 */
package com.talrator.gege.ui.view.impl;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talrator.gege.R;
import com.talrator.gege.network.model.rsp.EBoxOrderBean;
import com.talrator.gege.network.model.rsp.OpenEboxResultModel;
import com.talrator.gege.presenter.OpenEBoxListPresenter;
import com.talrator.gege.ui.BaseActivity;
import com.talrator.gege.ui.adapter.OpenEboxAdapter;
import com.talrator.gege.ui.view.IOpenEBoxListView;
import com.talrator.gege.ui.widget.ProgressDialog;
import com.talrator.gege.util.MyTextUtils;
import com.talrator.gege.util.helper.UINavi;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class OpenEBoxListActivity extends BaseActivity<IOpenEBoxListView, OpenEBoxListPresenter>
		implements IOpenEBoxListView, OpenEboxAdapter.OnOneKeyOpenListener {
	private static final String TAG = OpenEBoxListActivity.class.getSimpleName();
	@Bind(R.id.root_address)
	FrameLayout mRootAddress;
	@Bind(R.id.ebox_address)
	TextView    mTxtEboxAddress;
	@Bind(R.id.recycler_view)
	RecyclerView mRecyclerView;
	@Bind(R.id.ptr)
	PtrFrameLayout mPtr;

	@Bind(R.id.stub_empty)
	ViewStub mStubEmpty;
	@Bind(R.id.stub_error_position)
	ViewStub mStubErrorPosition;

	private OpenEboxAdapter adapter;
	private ProgressDialog  progressDialog;
	/**
	 * Holds the count text from the first inflation of the error stub, so later showOrderCount
	 * calls can update it after the stub is gone.
	 */
	private TextView        unpickedCountView;
	/**
	 * Created once on first use and reused for every later open.
	 */
	private android.app.ProgressDialog openingDialog;

	@Override
	protected void initViews() {
		super.initViews();
		setHeaderTitle("开门取件");
		initPullToRefresh();
		initRecyclerView();
	}

	private void readQrCode() {
		// A missing or empty extra leaves the presenter's QR code unset.
		String qrcode = getIntent().getStringExtra(UINavi.EXTRA_OPEN_EBOX_ARGS);
		if (!TextUtils.isEmpty(qrcode)) {
			presenter.setQrCode(qrcode);
		}
	}


	private void initRecyclerView() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
		mRecyclerView.setLayoutManager(layoutManager);
		adapter = new OpenEboxAdapter(this);
		mRecyclerView.setAdapter(adapter);
	}

	private void initPullToRefresh() {
		addStatusBarHeight(mPtr);
		mPtr.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Runs on a user pull and also after autoRefresh in onResume; hideRefresh is what
				// ends the spinner afterwards.
				presenter.reloadOrders();
			}
		});
	}

	@Override
	public void hideRefresh() {
		mPtr.refreshComplete();
	}

	@Override
	public void showNoOrders() {
		// The list and the address bar are both hidden, so the empty stub is all that remains
		// visible.
		mPtr.setVisibility(View.GONE);
		mRootAddress.setVisibility(View.GONE);
		try {
			mStubEmpty.inflate();
		} catch (Exception e) {
			// the stub can only be inflated once
			mStubEmpty.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void showOrderCount(int unpickedCount) {
		mPtr.setVisibility(View.GONE);
		try {
			// The first call inflates the stub; on later calls inflate throws and the catch branch
			// reuses the stored view.
			RelativeLayout viewGroup = (RelativeLayout) mStubErrorPosition.inflate();
			unpickedCountView = viewGroup.findViewById(R.id.unpicked_count);
			String str = getString(R.string.open_ebox_error_position, unpickedCount);
			int colorAccent = getResources().getColor(R.color.header_bg_color);
			// Colours the count's digits, starting at index 2 and spanning as many characters as
			// the count has digits, e.g. unpickedCount 12 colours indices 2 to 4.
			unpickedCountView.setText(MyTextUtils.createColorSpan(str, colorAccent, 2,
			                                                      2 + String.valueOf(unpickedCount).length()));
			viewGroup.findViewById(R.id.check_unpicked).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Leaves this screen for the delivery list and removes it from the back stack.
					UINavi.openMyDelivery(activity);
					finish();
				}
			});
		} catch (Exception e) {
			// the stub can only be inflated once
			mStubErrorPosition.setVisibility(View.VISIBLE);
			// On this path the text is set without the colour span that the first call applied.
			unpickedCountView.setText(getString(R.string.open_ebox_error_position,unpickedCount));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_ebox_list);
		// Fields must be bound before initViews, which uses mPtr and mRecyclerView; the QR code is
		// handed to the presenter last.
		ButterKnife.bind(this);
		initViews();
		readQrCode();
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses the opening dialog so it is not left showing while the screen is paused, for
		// example once the result screen opens.
		hideOpening();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the orders every time the screen returns, so the list reflects boxes opened on
		// the result screen.
		mPtr.autoRefresh();
	}

	@Override
	public OpenEBoxListPresenter createPresenter() {
		return new OpenEBoxListPresenter(this);
	}

	//======================= v implement =========================

	@Override
	public void showOpening() {
		if (openingDialog == null) {
			openingDialog = new android.app.ProgressDialog(activity);
			openingDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
			openingDialog.setMessage("开柜ing");
		}
		openingDialog.show();
	}

	@Override
	public void showTerminalAddress(boolean visible, String address) {
		mRootAddress.setVisibility(visible ? View.VISIBLE : View.GONE);
		// The address text is set even when the bar is hidden.
		mTxtEboxAddress.setText(address);

	}

	@Override
	public void hideOpening() {
		if (openingDialog != null)
			openingDialog.dismiss();
	}

	@Override
	public void showOpenResult(OpenEboxResultModel model) {
		// The result screen opens in every case; this list finishes only when the box opened and
		// leftCount is 0, e.g. opened with 2 left keeps the list to come back to.
		UINavi.openEBoxResult(activity,model);
		if (model.isOpened() && model.getLeftCount() == 0) {
			finish();
		}
	}

	//==================adapter callback==============

	@Override
	public void onOneKeyOpen(EBoxOrderBean.DataEntity.OrdersEntity order) {
		// Hands the tapped order to the presenter, which drives the opening dialog and the result
		// callback.
		presenter.startOpen(order);

	}

	@Override
	public void showOrders(List<EBoxOrderBean.DataEntity.OrdersEntity> entities) {
		// Hands the whole list to the adapter each time the presenter reloads.
		adapter.setOrders(entities);
	}

	@Override
	public IOpenEBoxListView createView() {
		return this;
	}
}
