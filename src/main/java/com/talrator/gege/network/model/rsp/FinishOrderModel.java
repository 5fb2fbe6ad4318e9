package com.talrator.gege.network.model.rsp;

/**
 * Payload of a finished order reply; no field of it is read.
 */
public class FinishOrderModel {
}
