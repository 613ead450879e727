/*
 * A mutable holder for a parsed server reply, filled through setters; nothing is parsed or checked
 * here.
 */
package com.obvanix.pd.bean;

import org.json.JSONObject;

/**
 * A PD server reply: {"status":int,"info":int,"data":{}}, info 1 meaning success.
 */
public class ApiResult {
    private int status;
    private int info;
    /**
     * Null until setData is called.
     */
    private JSONObject data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getInfo() {
        return info;
    }

    public void setInfo(int info) {
        this.info = info;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}
