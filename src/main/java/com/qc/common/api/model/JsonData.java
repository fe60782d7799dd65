/*
 * Parses a server reply's text once, in the constructor, into its code, message and data object;
 * ApiCallback then branches on getCode(), and a missing code reads as 0.
 */
package com.qc.common.api.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * A reply of the API server: {"code":…,"message":…,"data":{…}}.
 */
public class JsonData {

    private final int code;
    private final String message;
    private final JSONObject data;

    public JsonData(String json) {
        JSONObject jsonObject = JSON.parseObject(json);
        code = jsonObject.getIntValue("code");
        message = jsonObject.getString("message");
        JSONObject data = jsonObject.getJSONObject("data");
        // A missing or null data becomes an empty object, so getData() never returns null and
        // callers can read keys directly.
        this.data = data == null ? new JSONObject() : data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
