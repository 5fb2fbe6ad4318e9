package com.talrator.gege.network.model.rsp;

import java.io.Serializable;

/**
 * Holds an access token, encrypt_key, pin, two long values created_at and expried_at, and the
 * LockInfoModel they apply to, all serializable together. The class only stores and returns values
 * and never compares expried_at with any clock.
 */
public class LockAuthInfoModel implements Serializable {

    /**
     * Kept at 1L so that earlier streams still read; changing it makes them fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String access_token;
    private long created_at;//令牌生成时间
    private String encrypt_key;
    private long expried_at;
    /**
     * The nested lock is written along with this object, which works because LockInfoModel is
     * Serializable.
     */
    private LockInfoModel gglock;
    private String pin;//开锁人员ID

    public String getAccess_token() {
        return access_token;
    }

    public long getCreated_at() {
        return created_at;
    }

    public String getEncrypt_key() {
        return encrypt_key;
    }

    public long getExpried_at() {
        return expried_at;
    }

    public LockInfoModel getGglock() {
        return gglock;
    }

    public String getPin() {
        return pin;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public void setEncrypt_key(String encrypt_key) {
        this.encrypt_key = encrypt_key;
    }

    public void setExpried_at(long expried_at) {
        this.expried_at = expried_at;
    }

    public void setGglock(LockInfoModel gglock) {
        this.gglock = gglock;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    /**
     * Exposes the fixed stream version constant and has no effect on field values.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
