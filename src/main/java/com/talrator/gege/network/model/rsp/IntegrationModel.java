/*
 * Holds crts, integration, uid, upts and _id with plain getters and setters that neither check nor
 * change values. Getters are grouped before setters. crts and upts are strings here, while the
 * lock models hold crts as numbers.
 */
package com.talrator.gege.network.model.rsp;

public class IntegrationModel {

    private String crts;
    /**
     * Reads 0 when no value was set.
     */
    private int integration;
    private String uid;
    private String upts;
    private String _id;

    public String getCrts() {
        return crts;
    }

    public int getIntegration() {
        return integration;
    }

    public String getUid() {
        return uid;
    }

    public String getUpts() {
        return upts;
    }

    public String get_id() {
        return _id;
    }

    public void setCrts(String crts) {
        this.crts = crts;
    }

    public void setIntegration(int integration) {
        this.integration = integration;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUpts(String upts) {
        this.upts = upts;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
