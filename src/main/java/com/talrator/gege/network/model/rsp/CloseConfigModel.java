/*
 * Implements Serializable and declares its own public status, msg and data rather than extending
 * BaseRsp.
 */
package com.talrator.gege.network.model.rsp;

import java.io.Serializable;

public class CloseConfigModel implements Serializable {

    public int status;
    public String msg;
    public DataBean data;
    public static class DataBean implements Serializable {

        /**
         * These boxed Integers are null when unset, and unboxing a null to int throws
         * NullPointerException.
         */
        public Integer is_guoguo_close_sent, is_guoguo_redirect_sent;//是否关闭寄件，外链
        public Integer is_guoguo_close_delivery,is_guoguo_redirect_delivery;//是否关闭快递柜，外链
        public Integer is_guoguo_close_scan,is_guoguo_redirect_scan;//是否关闭扫码寄件，外链
    }
}
