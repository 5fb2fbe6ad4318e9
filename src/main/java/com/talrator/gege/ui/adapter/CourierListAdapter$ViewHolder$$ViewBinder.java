/*
 * Wires a courier row's avatar, name, phone number and root layout into the holder fields. bind
 * finds each view by id in the source, failing when one is absent, and casts it to the field's
 * type; unbind sets the same four fields back to null. The root is bound so the adapter can attach
 * the row's call click to it.
 */
package com.talrator.gege.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.talrator.gege.R;

public class CourierListAdapter$ViewHolder$$ViewBinder<T extends CourierListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_avatar, "field 'imgAvatar'");
    target.imgAvatar = finder.castView(view, R.id.img_avatar, "field 'imgAvatar'");
    view = finder.findRequiredView(source, R.id.tv_courier_name, "field 'tvCourierName'");
    target.tvCourierName = finder.castView(view, R.id.tv_courier_name, "field 'tvCourierName'");
    view = finder.findRequiredView(source, R.id.tv_phone_number, "field 'tvPhoneNumber'");
    target.tvPhoneNumber = finder.castView(view, R.id.tv_phone_number, "field 'tvPhoneNumber'");
    view = finder.findRequiredView(source, R.id.root, "field 'root'");
    target.root = finder.castView(view, R.id.root, "field 'root'");
  }

  @Override
  public void unbind(T target) {
    target.imgAvatar = null;
    target.tvCourierName = null;
    target.tvPhoneNumber = null;
    target.root = null;
  }
}
