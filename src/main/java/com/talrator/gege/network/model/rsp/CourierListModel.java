/*
 * Holds CourierModel rows under deliverys and next_cursor, the value sent back to fetch the
 * following page.
 */
package com.talrator.gege.network.model.rsp;

import java.util.List;

/**
 * One page of couriers.
 */
public class CourierListModel {

    private List<CourierModel> deliverys;
    private String next_cursor;

    public List<CourierModel> getDeliverys() {
        return deliverys;
    }

    public String getNext_cursor() {
        return next_cursor;
    }
}
