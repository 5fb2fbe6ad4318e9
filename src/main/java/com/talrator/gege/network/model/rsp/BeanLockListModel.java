/*
 * Adds a LockInfoListModel in data to BaseRsp's shared fields; getData returns null until setData
 * assigns it.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

public class BeanLockListModel extends BaseRsp {
    
    private LockInfoListModel data;

    public LockInfoListModel getData() {
        return data;
    }

    public void setData(LockInfoListModel data) {
        this.data = data;
    }
}
