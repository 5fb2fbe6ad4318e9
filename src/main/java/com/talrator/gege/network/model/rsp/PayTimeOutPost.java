/*
 * Holds a status, message and a DataEntity with is_free, fee, msg and order_id.
 */
package com.talrator.gege.network.model.rsp;

public class PayTimeOutPost {
    public int status;
    public String msg;
    public DataEntity data;

    public static class DataEntity {
        public int is_free;
        public String msg;
        public int fee;
        public String order_id;
    }
}
