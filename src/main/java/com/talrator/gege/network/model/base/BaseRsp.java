package com.talrator.gege.network.model.base;

/**
 * 接口返回基类: every reply is {"status":0,"msg":"","data":...}; status 0 means success.
 * Subclasses add data in the shape of their endpoint.
 */
public class BaseRsp {

    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
