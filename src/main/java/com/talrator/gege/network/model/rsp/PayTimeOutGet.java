/*
 * Holds a status, message and public DataEntity with is_free, fee and three time strings, filled
 * directly without accessors.
 */
package com.talrator.gege.network.model.rsp;

public class PayTimeOutGet {
    public int status;
    public String msg;
    public DataEntity data;

    public static class DataEntity {
        public int is_free;
        public int fee;
        public String msg;
        public String timeout_at;
        public String delivery_at;
        public String free_time;
    }
}
