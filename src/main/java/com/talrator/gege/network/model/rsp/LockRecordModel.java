/*
 * Pairs a long crts and an int status with the LockInfoModel they refer to. Being Serializable, it
 * writes the nested lock along with it.
 */
package com.talrator.gege.network.model.rsp;

import java.io.Serializable;

public class LockRecordModel implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Held as long, unlike the int crts in CommunityEntity.
     */
    private long crts;
    private LockInfoModel gglock;
    /**
     * Reads 0 when no value was set.
     */
    private int status;

    public long getCrts() {
        return crts;
    }

    public LockInfoModel getGglock() {
        return gglock;
    }

    public int getStatus() {
        return status;
    }

    public void setCrts(long crts) {
        this.crts = crts;
    }

    public void setGglock(LockInfoModel gglock) {
        this.gglock = gglock;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
