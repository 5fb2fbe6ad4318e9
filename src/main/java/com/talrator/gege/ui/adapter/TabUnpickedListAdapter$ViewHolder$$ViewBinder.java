/*
 * Fills and clears the view fields of TabUnpickedListAdapter.ViewHolder for ButterKnife. bind
 * looks up each layout id under the source view and casts the result to the field's declared type,
 * and unbind sets the same fields back to null. The ViewHolder constructor triggers bind through
 * ButterKnife.bind. The fields assigned here must match that class's @Bind fields one for one, so
 * adding or renaming a bound view means changing both places.
 */
package com.talrator.gege.ui.adapter;

import butterknife.ButterKnife;

import com.talrator.gege.R;

/**
 * ViewBinder for com.talrator.gege.ui.adapter.TabUnpickedListAdapter.ViewHolder.
 */
public class TabUnpickedListAdapter$ViewHolder$$ViewBinder<T extends com.talrator.gege.ui.adapter.TabUnpickedListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required: a missing id or a view of the wrong class makes ButterKnife throw,
   * and the quoted field description names the field that failed. After a normal return, none of
   * the fields is null.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Fields are assigned in this order, so if one lookup throws, the fields before it are set and
    // the ones after it stay unset.
    target.tvReceiveAddress0 = finder.<android.widget.TextView>castView(finder.<android.widget.TextView>findRequiredView(source, R.id.tv_receive_address0, "field 'tvReceiveAddress0'"), R.id.tv_receive_address0, "field 'tvReceiveAddress0'");
    target.tvPickCode = finder.<android.widget.TextView>castView(finder.<android.widget.TextView>findRequiredView(source, R.id.tv_pick_code, "field 'tvPickCode'"), R.id.tv_pick_code, "field 'tvPickCode'");
    target.tvReceiveTime = finder.<android.widget.TextView>castView(finder.<android.widget.TextView>findRequiredView(source, R.id.tv_receive_time, "field 'tvReceiveTime'"), R.id.tv_receive_time, "field 'tvReceiveTime'");
    target.tvDeliveryNumber = finder.<android.widget.TextView>castView(finder.<android.widget.TextView>findRequiredView(source, R.id.tv_delivery_number, "field 'tvDeliveryNumber'"), R.id.tv_delivery_number, "field 'tvDeliveryNumber'");
    target.layoutDeliveryNumber = finder.<android.widget.LinearLayout>castView(finder.<android.widget.LinearLayout>findRequiredView(source, R.id.layout_delivery_number, "field 'layoutDeliveryNumber'"), R.id.layout_delivery_number, "field 'layoutDeliveryNumber'");
    target.layoutPickNumber = finder.<android.widget.LinearLayout>castView(finder.<android.widget.LinearLayout>findRequiredView(source, R.id.layout_pick_number, "field 'layoutPickNumber'"), R.id.layout_pick_number, "field 'layoutPickNumber'");
    target.tvBoxNumber = finder.<android.widget.TextView>castView(finder.<android.widget.TextView>findRequiredView(source, R.id.tv_box_number, "field 'tvBoxNumber'"), R.id.tv_box_number, "field 'tvBoxNumber'");
    target.layoutBoxNumber = finder.<android.widget.LinearLayout>castView(finder.<android.widget.LinearLayout>findRequiredView(source, R.id.layout_box_number, "field 'layoutBoxNumber'"), R.id.layout_box_number, "field 'layoutBoxNumber'");
    target.tvReceiveAddress = finder.<android.widget.TextView>castView(finder.<android.widget.TextView>findRequiredView(source, R.id.tv_receive_address, "field 'tvReceiveAddress'"), R.id.tv_receive_address, "field 'tvReceiveAddress'");
    target.layoutUnpickedAddress = finder.<android.widget.LinearLayout>castView(finder.<android.widget.LinearLayout>findRequiredView(source, R.id.layout_unpicked_address, "field 'layoutUnpickedAddress'"), R.id.layout_unpicked_address, "field 'layoutUnpickedAddress'");
    target.btnCallCourier = finder.<android.widget.Button>castView(finder.<android.widget.Button>findRequiredView(source, R.id.btn_call_courier, "field 'btnCallCourier'"), R.id.btn_call_courier, "field 'btnCallCourier'");
    target.btnPickByPhone = finder.<android.widget.Button>castView(finder.<android.widget.Button>findRequiredView(source, R.id.btn_pick_by_phone, "field 'btnPickByPhone'"), R.id.btn_pick_by_phone, "field 'btnPickByPhone'");
    target.llItem = finder.<android.widget.LinearLayout>castView(finder.<android.widget.LinearLayout>findRequiredView(source, R.id.ll_item, "field 'llItem'"), R.id.ll_item, "field 'llItem'");
    target.flError = finder.<android.widget.FrameLayout>castView(finder.<android.widget.FrameLayout>findRequiredView(source, R.id.fl_error, "field 'flError'"), R.id.fl_error, "field 'flError'");
    target.tvError = finder.<android.widget.TextView>castView(finder.<android.widget.TextView>findRequiredView(source, R.id.tv_error, "field 'tvError'"), R.id.tv_error, "field 'tvError'");
  }

  /**
   * Drops every reference that bind set, so the holder no longer keeps the row's views alive. Any
   * later use of a holder field would hit null until bind runs again.
   */
  @Override
  public void unbind(T target) {
    target.tvReceiveAddress0 = null;
    target.tvPickCode = null;
    target.tvReceiveTime = null;
    target.tvDeliveryNumber = null;
    target.layoutDeliveryNumber = null;
    target.layoutPickNumber = null;
    target.tvBoxNumber = null;
    target.layoutBoxNumber = null;
    target.tvReceiveAddress = null;
    target.layoutUnpickedAddress = null;
    target.btnCallCourier = null;
    target.btnPickByPhone = null;
    target.llItem = null;
    target.flError = null;
    target.tvError = null;
  }
}
