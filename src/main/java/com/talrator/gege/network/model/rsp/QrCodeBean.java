package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

/**
 * 扫码结果: the action (a URL) the scanned content stands for.
 */
public class QrCodeBean extends BaseRsp {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private String action;

        public String getAction() {
            return action;
        }
    }
}
