/*
 * Wraps a list of LockInfoModel under gglocks, stored and returned without copying.
 */
package com.talrator.gege.network.model.rsp;

import java.util.List;

public class LockInfoListModel {

    private List<LockInfoModel> gglocks;

    public List<LockInfoModel> getGglocks() {
        return gglocks;
    }

    public void setGglocks(List<LockInfoModel> gglocks) {
        this.gglocks = gglocks;
    }
}
