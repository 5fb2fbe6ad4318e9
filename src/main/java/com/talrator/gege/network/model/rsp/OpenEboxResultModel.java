/*
 * Carries the result of opening one box between screens. It is filled through setters, then
 * written to a Parcel in a fixed field order, and CREATOR rebuilds it by reading the same order.
 * getClone gives a separate object with all six fields for another attempt.
 */
package com.talrator.gege.network.model.rsp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 开柜结果: the box opened (or not), its password and how many of the user's boxes are left at
 * the terminal; accessToken and orderId open it again. Parcelable, as it travels to the result
 * screen in an Intent.
 */
public class OpenEboxResultModel implements Parcelable {

    private String accessToken;
    private String orderId;
    private String boxName;
    private String password;
    private int leftCount;
    private boolean opened;

    /**
     * Empty constructor for filling by setters; the fields start as null, 0 or false.
     */
    public OpenEboxResultModel() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; swapping two readString
     * calls would swap, for example, accessToken and orderId.
     */
    protected OpenEboxResultModel(Parcel in) {
        accessToken = in.readString();
        orderId = in.readString();
        boxName = in.readString();
        password = in.readString();
        leftCount = in.readInt();
        // Any non-zero byte counts as true; writeToParcel writes 1 for true and 0 for false.
        opened = in.readByte() != 0;
    }

    /**
     * Used by Parcelable to rebuild the object from an Intent; newArray returns an array of nulls
     * of the given size.
     */
    public static final Creator<OpenEboxResultModel> CREATOR = new Creator<OpenEboxResultModel>() {
        @Override
        public OpenEboxResultModel createFromParcel(Parcel in) {
            return new OpenEboxResultModel(in);
        }

        @Override
        public OpenEboxResultModel[] newArray(int size) {
            return new OpenEboxResultModel[size];
        }
    };

    /**
     * A copy with the same values, so a retry does not change the model it was given.
     */
    public OpenEboxResultModel getClone() {
        // The strings are shared references, which cannot change because String is immutable, so
        // the copy is independent.
        OpenEboxResultModel clone = new OpenEboxResultModel();
        clone.accessToken = accessToken;
        clone.orderId = orderId;
        clone.boxName = boxName;
        clone.password = password;
        clone.leftCount = leftCount;
        clone.opened = opened;
        return clone;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getBoxName() {
        return boxName;
    }

    public void setBoxName(String boxName) {
        this.boxName = boxName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getLeftCount() {
        return leftCount;
    }

    public void setLeftCount(int leftCount) {
        this.leftCount = leftCount;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    @Override
    public int describeContents() {
        // 0 because only strings and numbers are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor, so a new field needs a read at the same
        // position there.
        dest.writeString(accessToken);
        dest.writeString(orderId);
        dest.writeString(boxName);
        dest.writeString(password);
        dest.writeInt(leftCount);
        // The boolean is sent as a single byte: 1 for true, 0 for false.
        dest.writeByte((byte) (opened ? 1 : 0));
    }
}
