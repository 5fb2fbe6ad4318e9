package com.talrator.gege.network.model.rsp;

/**
 * Result of creating an order, handed to PayHelper listeners; no field of it is read.
 */
public class MerchantListModel {
}
