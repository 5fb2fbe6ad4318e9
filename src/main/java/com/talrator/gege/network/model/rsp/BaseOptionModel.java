package com.talrator.gege.network.model.rsp;

/**
 * 选项: one row of a choice list (pay types), with its id, name and icon.
 */
public class BaseOptionModel {

    private String _id;
    private String name;
    private int resId;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
