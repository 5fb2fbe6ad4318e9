/*
 * Wires the delivery-state screen's layout views into the activity's fields. bind looks up each
 * view by id in source through the Finder, casts it to the field's declared type and assigns it,
 * and attaches long-click listeners to the address text and the renew button. unbind sets the same
 * sixteen fields back to null so the activity stops holding the views. Every lookup is required,
 * so bind has to run after the layout is in place; the activity reaches it through
 * ButterKnife.bind(this) right after setContentView.
 */
package com.talrator.gege.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.baidu.mapapi.map.MapView;
import com.talrator.gege.R;
import com.talrator.gege.ui.widget.NestedXListView;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class DeliveryStateActivity$$ViewBinder<T extends com.talrator.gege.ui.activity.DeliveryStateActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		// One local is reused for every lookup. Each findRequiredView/castView pair gets the same
		// id and a description string, so a missing view or a wrong type reports which field
		// failed.
		View view;
		view = finder.findRequiredView(source, R.id.rl_general_header, "field 'headerView'");
		target.headerView = finder.<RelativeLayout>castView(view, R.id.rl_general_header, "field 'headerView'");
		view = finder.findRequiredView(source, R.id.map_view, "field 'mMapView'");
		target.mMapView = finder.<MapView>castView(view, R.id.map_view, "field 'mMapView'");
		view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
		target.mListView = finder.<NestedXListView>castView(view, R.id.list_view, "field 'mListView'");
		// tv_address also gets a long-click listener that returns onAddressLongClick's result, so the
		// press is consumed only if that method returns true.
		view = finder.findRequiredView(source, R.id.tv_address, "field 'mTvAddress' and method 'onAddressLongClick'");
		target.mTvAddress = finder.<TextView>castView(view, R.id.tv_address, "field 'mTvAddress'");
		// The listener captures the final target and forwards each long press to it, so the
		// activity's method decides whether the press is consumed.
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				return target.onAddressLongClick();
			}
		});
		view = finder.findRequiredView(source, R.id.ptr, "field 'mRefreshLayout'");
		target.mRefreshLayout = finder.<PtrFrameLayout>castView(view, R.id.ptr, "field 'mRefreshLayout'");
		view = finder.findRequiredView(source, R.id.fl_root_empty, "field 'flRootEmpty'");
		target.flRootEmpty = finder.<LinearLayout>castView(view, R.id.fl_root_empty, "field 'flRootEmpty'");
		view = finder.findRequiredView(source, R.id.layout_container, "field 'mLayoutContainer'");
		target.mLayoutContainer = finder.<RelativeLayout>castView(view, R.id.layout_container, "field 'mLayoutContainer'");
		view = finder.findRequiredView(source, R.id.fab_nav, "field 'mFabNav'");
		target.mFabNav = finder.<TextView>castView(view, R.id.fab_nav, "field 'mFabNav'");
		view = finder.findRequiredView(source, R.id.tv_noDeliveryInfo, "field 'tvNoDeliveryInfo'");
		target.tvNoDeliveryInfo = finder.<TextView>castView(view, R.id.tv_noDeliveryInfo, "field 'tvNoDeliveryInfo'");
		view = finder.findRequiredView(source, R.id.tv_pick_code, "field 'mTvPickCode'");
		target.mTvPickCode = finder.<TextView>castView(view, R.id.tv_pick_code, "field 'mTvPickCode'");
		view = finder.findRequiredView(source, R.id.tv_box_number, "field 'mTvBoxNumber'");
		target.mTvBoxNumber = finder.<TextView>castView(view, R.id.tv_box_number, "field 'mTvBoxNumber'");
		view = finder.findRequiredView(source, R.id.tv_delivery_number, "field 'mTvDeliveryNumber'");
		target.mTvDeliveryNumber = finder.<TextView>castView(view, R.id.tv_delivery_number, "field 'mTvDeliveryNumber'");
		view = finder.findRequiredView(source, R.id.tv_store_time, "field 'mTvStoreTime'");
		target.mTvStoreTime = finder.<TextView>castView(view, R.id.tv_store_time, "field 'mTvStoreTime'");
		view = finder.findRequiredView(source, R.id.tv_time_label, "field 'mTvTimeLabel'");
		target.mTvTimeLabel = finder.<TextView>castView(view, R.id.tv_time_label, "field 'mTvTimeLabel'");
		// btn_renew gets the same long-click forwarding to onRenewButtonLongClick; its normal click
		// listener is set separately in bindDeliveryInfo.
		view = finder.findRequiredView(source, R.id.btn_renew, "field 'mBtnRenew' and method 'onRenewButtonLongClick'");
		target.mBtnRenew = finder.<TextView>castView(view, R.id.btn_renew, "field 'mBtnRenew'");
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				return target.onRenewButtonLongClick();
			}
		});
		view = finder.findRequiredView(source, R.id.tv_alert_message, "field 'mTvAlertMessage'");
		target.mTvAlertMessage = finder.<TextView>castView(view, R.id.tv_alert_message, "field 'mTvAlertMessage'");
	}

	/**
	 * Only the sixteen fields are cleared here; the long-click listeners set in bind stay on their
	 * views.
	 */
	@Override
	public void unbind(T target) {
		target.headerView = null;
		target.mMapView = null;
		target.mListView = null;
		target.mTvAddress = null;
		target.mRefreshLayout = null;
		target.flRootEmpty = null;
		target.mLayoutContainer = null;
		target.mFabNav = null;
		target.tvNoDeliveryInfo = null;
		target.mTvPickCode = null;
		target.mTvBoxNumber = null;
		target.mTvDeliveryNumber = null;
		target.mTvStoreTime = null;
		target.mTvTimeLabel = null;
		target.mBtnRenew = null;
		target.mTvAlertMessage = null;
	}
}
