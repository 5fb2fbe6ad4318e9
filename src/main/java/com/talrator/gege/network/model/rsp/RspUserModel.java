package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

/**
 * Reply of login, sign-in and register: the user under data.
 */
public class RspUserModel extends BaseRsp {

    private UserModel data;

    public UserModel getData() {
        return data;
    }
}
