/*
 * Connects an UnpickedItemBar's annotated fields to the views in its inflated layout and routes
 * clicks on its two buttons to its single onClick method. bind looks up each required view by id
 * from the source and casts it into the matching field. The text passed with each lookup names
 * that field in the exception ButterKnife raises if the view is absent. unbind clears the same
 * fields again so the target keeps no view references.
 */
package com.talrator.gege.ui.widget;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talrator.gege.R;

public class UnpickedItemBar$$ViewBinder<T extends UnpickedItemBar> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // A single local is reused for every lookup, because each view is needed only until it is
    // stored or given a listener.
    View view;
    view = finder.findRequiredView(source, R.id.tv_delivery_number, "field 'tvDeliveryNumber'");
    target.tvDeliveryNumber = finder.castView(view, R.id.tv_delivery_number, "field 'tvDeliveryNumber'");
    view = finder.findRequiredView(source, R.id.tv_pick_code, "field 'tvPickCode'");
    target.tvPickCode = finder.castView(view, R.id.tv_pick_code, "field 'tvPickCode'");
    view = finder.findRequiredView(source, R.id.tv_receive_time, "field 'tvReceiveTime'");
    target.tvReceiveTime = finder.castView(view, R.id.tv_receive_time, "field 'tvReceiveTime'");
    view = finder.findRequiredView(source, R.id.tv_box_number, "field 'tvBoxNumber'");
    target.tvBoxNumber = finder.castView(view, R.id.tv_box_number, "field 'tvBoxNumber'");
    view = finder.findRequiredView(source, R.id.tv_receive_address, "field 'tvReceiveAddress'");
    target.tvReceiveAddress = finder.castView(view, R.id.tv_receive_address, "field 'tvReceiveAddress'");
    // The description names both a field and a method because this view also receives a click
    // listener below.
    view = finder.findRequiredView(source, R.id.btn_pick_by_phone, "field 'btnPickByPhone' and method 'onClick'");
    target.btnPickByPhone = finder.castView(view, R.id.btn_pick_by_phone, "field 'btnPickByPhone'");
    // DebouncingOnClickListener ignores further clicks until the current one has been handled,
    // then forwards the view to the target's shared onClick, which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_receive_address0, "field 'tvReceiveAddress0'");
    target.tvReceiveAddress0 = finder.castView(view, R.id.tv_receive_address0, "field 'tvReceiveAddress0'");
    view = finder.findRequiredView(source, R.id.layout_delivery_number, "field 'layoutDeliveryNumber'");
    target.layoutDeliveryNumber = finder.castView(view, R.id.layout_delivery_number, "field 'layoutDeliveryNumber'");
    view = finder.findRequiredView(source, R.id.layout_box_number, "field 'layoutBoxNumber'");
    target.layoutBoxNumber = finder.castView(view, R.id.layout_box_number, "field 'layoutBoxNumber'");
    view = finder.findRequiredView(source, R.id.layout_unpicked_address, "field 'layoutUnpickedAddress'");
    target.layoutUnpickedAddress = finder.castView(view, R.id.layout_unpicked_address, "field 'layoutUnpickedAddress'");
    view = finder.findRequiredView(source, R.id.btn_call_courier, "field 'btnCallCourier' and method 'onClick'");
    target.btnCallCourier = finder.castView(view, R.id.btn_call_courier, "field 'btnCallCourier'");
    // Same debounced forwarding as the pick button; onClick tells the two buttons apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_item, "field 'llItem'");
    target.llItem = finder.castView(view, R.id.ll_item, "field 'llItem'");
  }

  /**
   * Must mirror bind: every field set there is set to null here, including both buttons. The click
   * listeners stay attached to the views themselves.
   */
  @Override
  public void unbind(T target) {
    target.tvDeliveryNumber = null;
    target.tvPickCode = null;
    target.tvReceiveTime = null;
    target.tvBoxNumber = null;
    target.tvReceiveAddress = null;
    target.btnPickByPhone = null;
    target.tvReceiveAddress0 = null;
    target.layoutDeliveryNumber = null;
    target.layoutBoxNumber = null;
    target.layoutUnpickedAddress = null;
    target.btnCallCourier = null;
    target.llItem = null;
  }
}
