/*
 * Fills the thirteen view fields of TabPickedListAdapter.ViewHolder from a row layout in bind and
 * clears them in unbind. Each field is handled by the same pair of calls: look up the view by its
 * id, then cast it to the field's type and assign it.
 */
package com.talrator.gege.ui.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talrator.gege.R;

public class TabPickedListAdapter$ViewHolder$$ViewBinder<T extends TabPickedListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for every lookup; it holds only the view just found.
    View view;
    // findRequiredView fails at once with the given field description if the row layout lacks this
    // id, so a layout missing any of the thirteen ids fails during bind rather than at first use.
    view = finder.findRequiredView(source, R.id.tv_receive_address0, "field 'tvReceiveAddress0'");
    // castView converts the found view to the field's declared type, so a view of another class
    // under this id fails here.
    target.tvReceiveAddress0 = finder.castView(view, R.id.tv_receive_address0, "field 'tvReceiveAddress0'");
    view = finder.findRequiredView(source, R.id.tv_pick_state, "field 'tvPickState'");
    target.tvPickState = finder.castView(view, R.id.tv_pick_state, "field 'tvPickState'");
    view = finder.findRequiredView(source, R.id.tv_receive_time, "field 'tvReceiveTime'");
    target.tvReceiveTime = finder.castView(view, R.id.tv_receive_time, "field 'tvReceiveTime'");
    view = finder.findRequiredView(source, R.id.tv_delivery_number, "field 'tvDeliveryNumber'");
    target.tvDeliveryNumber = finder.castView(view, R.id.tv_delivery_number, "field 'tvDeliveryNumber'");
    // The layout_ fields are LinearLayout containers whose visibility the adapter switches, unlike
    // the TextView fields beside them.
    view = finder.findRequiredView(source, R.id.layout_delivery_number, "field 'layoutDeliveryNumber'");
    target.layoutDeliveryNumber = finder.castView(view, R.id.layout_delivery_number, "field 'layoutDeliveryNumber'");
    view = finder.findRequiredView(source, R.id.tv_box_number, "field 'tvBoxNumber'");
    target.tvBoxNumber = finder.castView(view, R.id.tv_box_number, "field 'tvBoxNumber'");
    view = finder.findRequiredView(source, R.id.layout_box_number, "field 'layoutBoxNumber'");
    target.layoutBoxNumber = finder.castView(view, R.id.layout_box_number, "field 'layoutBoxNumber'");
    view = finder.findRequiredView(source, R.id.tv_receive_address, "field 'tvReceiveAddress'");
    target.tvReceiveAddress = finder.castView(view, R.id.tv_receive_address, "field 'tvReceiveAddress'");
    view = finder.findRequiredView(source, R.id.layout_unpicked_address, "field 'layoutUnpickedAddress'");
    target.layoutUnpickedAddress = finder.castView(view, R.id.layout_unpicked_address, "field 'layoutUnpickedAddress'");
    // The three buttons are bound even though only btnCallCourier gets a click listener in the
    // adapter.
    view = finder.findRequiredView(source, R.id.btn_call_courier, "field 'btnCallCourier'");
    target.btnCallCourier = finder.castView(view, R.id.btn_call_courier, "field 'btnCallCourier'");
    view = finder.findRequiredView(source, R.id.btn_pick_by_phone, "field 'btnPickByPhone'");
    target.btnPickByPhone = finder.castView(view, R.id.btn_pick_by_phone, "field 'btnPickByPhone'");
    view = finder.findRequiredView(source, R.id.btn_pick_by_phone_not_support, "field 'btnPickByPhoneNotSupport'");
    target.btnPickByPhoneNotSupport = finder.castView(view, R.id.btn_pick_by_phone_not_support, "field 'btnPickByPhoneNotSupport'");
    // llItem is the row container that receives the whole-row tap.
    view = finder.findRequiredView(source, R.id.ll_item, "field 'llItem'");
    target.llItem = finder.castView(view, R.id.ll_item, "field 'llItem'");
  }

  /**
   * Setting all thirteen fields to null drops the holder's references to the row's views after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.tvReceiveAddress0 = null;
    target.tvPickState = null;
    target.tvReceiveTime = null;
    target.tvDeliveryNumber = null;
    target.layoutDeliveryNumber = null;
    target.tvBoxNumber = null;
    target.layoutBoxNumber = null;
    target.tvReceiveAddress = null;
    target.layoutUnpickedAddress = null;
    target.btnCallCourier = null;
    target.btnPickByPhone = null;
    target.btnPickByPhoneNotSupport = null;
    target.llItem = null;
  }
}
