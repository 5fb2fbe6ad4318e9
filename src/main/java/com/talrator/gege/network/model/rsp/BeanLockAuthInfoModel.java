/*
 * Adds a LockAuthInfoModel in data to BaseRsp's shared fields; getData returns null until setData
 * assigns it.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

public class BeanLockAuthInfoModel extends BaseRsp {
    
    private LockAuthInfoModel data;

    public LockAuthInfoModel getData() {
        return data;
    }

    public void setData(LockAuthInfoModel data) {
        this.data = data;
    }
}
