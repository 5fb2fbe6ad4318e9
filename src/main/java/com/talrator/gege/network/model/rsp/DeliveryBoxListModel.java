/*
 * Holds DeliveryBoxModel rows under deliverys and next_cursor, the value sent back to fetch the
 * following page.
 */
package com.talrator.gege.network.model.rsp;

import java.util.List;

/**
 * One page of the user's parcels.
 */
public class DeliveryBoxListModel {

    private List<DeliveryBoxModel> deliverys;
    private String next_cursor;

    public List<DeliveryBoxModel> getDeliverys() {
        return deliverys;
    }

    public String getNext_cursor() {
        return next_cursor;
    }
}
