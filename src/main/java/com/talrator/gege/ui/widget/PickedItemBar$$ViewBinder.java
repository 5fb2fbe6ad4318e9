/*
 * ButterKnife binder for PickedItemBar. bind fills all thirteen bound view fields from the
 * inflated item_picked_delivery layout and attaches the bar's onClick to the call-courier button.
 * unbind sets the same thirteen fields back to null. PickedItemBar runs this through
 * ButterKnife.bind(this) in its constructors, so the layout must contain every id below or binding
 * fails.
 */
package com.talrator.gege.ui.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.talrator.gege.R;

public class PickedItemBar$$ViewBinder<T extends com.talrator.gege.ui.widget.PickedItemBar> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up under source, and castView converts it to the field's declared type,
   * failing if the view has a different type. The string names the field in that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_pick_state, "field 'tvPickState'");
    target.tvPickState = finder.castView(view, R.id.tv_pick_state, "field 'tvPickState'");
    view = finder.findRequiredView(source, R.id.tv_receive_address, "field 'tvReceiveAddress'");
    target.tvReceiveAddress = finder.castView(view, R.id.tv_receive_address, "field 'tvReceiveAddress'");
    view = finder.findRequiredView(source, R.id.tv_receive_time, "field 'tvReceiveTime'");
    target.tvReceiveTime = finder.castView(view, R.id.tv_receive_time, "field 'tvReceiveTime'");
    view = finder.findRequiredView(source, R.id.tv_receive_address0, "field 'tvReceiveAddress0'");
    target.tvReceiveAddress0 = finder.castView(view, R.id.tv_receive_address0, "field 'tvReceiveAddress0'");
    view = finder.findRequiredView(source, R.id.tv_delivery_number, "field 'tvDeliveryNumber'");
    target.tvDeliveryNumber = finder.castView(view, R.id.tv_delivery_number, "field 'tvDeliveryNumber'");
    view = finder.findRequiredView(source, R.id.layout_delivery_number, "field 'layoutDeliveryNumber'");
    target.layoutDeliveryNumber = finder.castView(view, R.id.layout_delivery_number, "field 'layoutDeliveryNumber'");
    view = finder.findRequiredView(source, R.id.tv_box_number, "field 'tvBoxNumber'");
    target.tvBoxNumber = finder.castView(view, R.id.tv_box_number, "field 'tvBoxNumber'");
    view = finder.findRequiredView(source, R.id.layout_box_number, "field 'layoutBoxNumber'");
    target.layoutBoxNumber = finder.castView(view, R.id.layout_box_number, "field 'layoutBoxNumber'");
    // This is the only view bound both to a field and to a method, so the same found view is cast
    // into the field and also given the click listener.
    view = finder.findRequiredView(source, R.id.btn_call_courier, "field 'btnCallCourier' and method 'onClick'");
    target.btnCallCourier = finder.castView(view, R.id.btn_call_courier, "field 'btnCallCourier'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onClick(v);
        }
      });
    // The two phone-pick buttons are bound as fields only; this binder routes no taps from them.
    view = finder.findRequiredView(source, R.id.btn_pick_by_phone, "field 'btnPickByPhone'");
    target.btnPickByPhone = finder.castView(view, R.id.btn_pick_by_phone, "field 'btnPickByPhone'");
    view = finder.findRequiredView(source, R.id.btn_pick_by_phone_not_support, "field 'btnPickByPhoneNotSupport'");
    target.btnPickByPhoneNotSupport = finder.castView(view, R.id.btn_pick_by_phone_not_support, "field 'btnPickByPhoneNotSupport'");
    view = finder.findRequiredView(source, R.id.ll_item, "field 'llItem'");
    target.llItem = finder.castView(view, R.id.ll_item, "field 'llItem'");
    view = finder.findRequiredView(source, R.id.layout_unpicked_address, "field 'layoutUnpickedAddress'");
    target.layoutUnpickedAddress = finder.castView(view, R.id.layout_unpicked_address, "field 'layoutUnpickedAddress'");
  }

  /**
   * Clears every bound field; the call-courier button keeps its click listener.
   */
  @Override public void unbind(T target) {
    target.tvPickState = null;
    target.tvReceiveAddress = null;
    target.tvReceiveTime = null;
    target.tvReceiveAddress0 = null;
    target.tvDeliveryNumber = null;
    target.layoutDeliveryNumber = null;
    target.tvBoxNumber = null;
    target.layoutBoxNumber = null;
    target.btnCallCourier = null;
    target.btnPickByPhone = null;
    target.btnPickByPhoneNotSupport = null;
    target.llItem = null;
    target.layoutUnpickedAddress = null;
  }
}
