package com.qc.common.api.model;

/**
 * One entry of the info list that the server sends at init: a key, its value and its status
 * (ApiConst.NORMAL or ApiConst.DISABLE).
 */
public class Info {

    private int status;
    private String infoKey;
    private String infoValue;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getInfoKey() {
        return infoKey;
    }

    public void setInfoKey(String infoKey) {
        this.infoKey = infoKey;
    }

    public String getInfoValue() {
        return infoValue;
    }

    public void setInfoValue(String infoValue) {
        this.infoValue = infoValue;
    }
}
