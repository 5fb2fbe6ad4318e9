/*
 * Adds a LockRecordListModel in data to BaseRsp's shared fields; getData returns null until
 * setData assigns it.
 */
package com.talrator.gege.network.model.rsp;

import com.talrator.gege.network.model.base.BaseRsp;

public class BeanLockRecordListModel extends BaseRsp {
    
    private LockRecordListModel data;

    public LockRecordListModel getData() {
        return data;
    }

    public void setData(LockRecordListModel data) {
        this.data = data;
    }
}
