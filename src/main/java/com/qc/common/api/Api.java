/*
 * Wraps each server endpoint in a static method that POSTs a form map through NetUtil. Every URL
 * is ApiConst's current base URL plus a path. Most methods start from getBaseMap, which carries
 * the saved API username and password, and add their own fields on top. init is the startup call:
 * it fills ApiData, sets Data.connectServer and syncs ads, then runs its continuation. Results go
 * to the given callback, either an ApiCallback with onFailure(String) and onResponse(JsonData), or
 * a raw okhttp Callback.
 */
package com.qc.common.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qc.common.api.en.ApiConst;
import com.qc.common.api.en.ApiData;
import com.qc.common.api.model.ApiCallback;
import com.qc.common.api.model.Info;
import com.qc.common.api.model.JsonData;
import com.qc.common.en.SettingEnum;
import com.qc.common.en.data.Data;
import com.qc.common.util.AdUtil;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Callback;

import top.dalnetra.common.util.NetUtil;

public class Api {

    private static Map<String, String> getBaseMap() {
        return getBaseMap(null);
    }

    /**
     * LinkedHashMap keeps the credentials first in the request. putAll runs last, so a caller
     * param with the same key, such as password, replaces the saved value.
     */
    private static Map<String, String> getBaseMap(Map<String, String> param) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("username", SettingEnum.API_USERNAME.value());
        map.put("password", SettingEnum.API_PASSWORD.value());
        if (param != null) {
            map.putAll(param);
        }
        return map;
    }

    /**
     * Fetches the server's info list (and, with the saved login, the user and ad record) into
     * ApiData; end runs afterwards, connected or not.
     */
    public static void init(Runnable end) {
        NetUtil.startLoad(NetUtil.postRequest(ApiConst.getBaseUrl() + ApiConst.URL_INIT, getBaseMap()), new ApiCallback() {
            @Override
            public void onFailure(String errorMsg) {
                // On failure ApiData is left untouched and the server is marked unreachable, which
                // makes ApiService.checkVip return false for any user.
                Data.connectServer = false;
                end.run();
            }

            @Override
            public void onResponse(JsonData jsonData) {
                // connected first, so that whoever sees the user sees the connection too
                Data.connectServer = true;
                Map<String, Object> data = jsonData.getData();
                // infoList is taken out so that only the remaining fields, such as user and ad,
                // are merged as plain data.
                JSONArray infoList = (JSONArray) data.remove("infoList");
                // Info entries are loaded before addDataMap, so a response field with the same key
                // as an info entry ends up holding the response value.
                ApiData.init(infoList.toJavaList(Info.class));
                ApiData.addDataMap(data);
                AdUtil.syncAd();
                end.run();
            }
        });
    }

    /**
     * Sends the caller's map as given, with no saved credentials added.
     */
    public static void login(Map<String, String> param, Callback callback) {
        NetUtil.startLoad(NetUtil.postRequest(ApiConst.getBaseUrl() + ApiConst.URL_LOGIN, param), callback);
    }

    /**
     * Like login, register and the map overload of sendEmail post only the caller's map.
     */
    public static void register(Map<String, String> param, ApiCallback callback) {
        NetUtil.startLoad(NetUtil.postRequest(ApiConst.getBaseUrl() + ApiConst.URL_REGISTER, param), callback);
    }

    public static void sendEmail(Map<String, String> param, ApiCallback callback) {
        NetUtil.startLoad(NetUtil.postRequest(ApiConst.getBaseUrl() + ApiConst.URL_SEND_EMAIL, param), callback);
    }

    /**
     * This overload adds the email to the saved credentials instead of taking a full map.
     */
    public static void sendEmail(String email, ApiCallback callback) {
        String url = ApiConst.getBaseUrl() + ApiConst.URL_SEND_EMAIL;
        Map<String, String> map = getBaseMap();
        map.put("email", email);
        NetUtil.startLoad(NetUtil.postRequest(url, map), callback);
    }

    public static void sendErrorEmail(String content, ApiCallback callback) {
        String url = ApiConst.getBaseUrl() + ApiConst.URL_SEND_ERROR_EMAIL;
        Map<String, String> map = getBaseMap();
        map.put("message", content);
        NetUtil.startLoad(NetUtil.postRequest(url, map), callback);
    }

    /**
     * Caller params are merged over the credentials, so the request can carry a different password
     * than the saved one.
     */
    public static void updatePassword(Map<String, String> param, ApiCallback callback) {
        NetUtil.startLoad(NetUtil.postRequest(ApiConst.getBaseUrl() + ApiConst.URL_UPDATE_PASSWORD, getBaseMap(param)), callback);
    }

    public static void activeCdKey(String cdkey, Callback callback) {
        String url = ApiConst.getBaseUrl() + ApiConst.URL_ACTIVE_CDKEY;
        Map<String, String> map = getBaseMap();
        map.put("keyValue", cdkey);
        NetUtil.startLoad(NetUtil.postRequest(url, map), callback);
    }

    /**
     * The dbPath string goes in as the file field, next to the db type and the settings serialised
     * by SettingEnum.getSettingsJson.
     */
    public static void uploadDb(String dbPath, String dbType, Callback callback) {
        String url = ApiConst.getBaseUrl() + ApiConst.URL_UPLOAD;
        Map<String, String> map = getBaseMap();
        map.put("file", dbPath);
        map.put("dbType", dbType);
        map.put("json", SettingEnum.getSettingsJson());
        NetUtil.startLoad(NetUtil.postRequest(url, map), callback);
    }

    public static void uploadIcon(File file, Callback callback) {
        String url = ApiConst.getBaseUrl() + ApiConst.URL_UPLOAD_ICON;
        Map<String, String> map = getBaseMap();
        map.put("file", file.getAbsolutePath());
        NetUtil.startLoad(NetUtil.postRequest(url, map), callback);
    }

    public static void downloadDb(String dbType, Callback callback) {
        String url = ApiConst.getBaseUrl() + ApiConst.URL_DOWNLOAD;
        Map<String, String> map = getBaseMap();
        map.put("dbType", dbType);
        NetUtil.startLoad(NetUtil.postRequest(url, map), callback);
    }

    public static void downloadJson(Callback callback) {
        NetUtil.startLoad(NetUtil.postRequest(ApiConst.getBaseUrl() + ApiConst.URL_DOWNLOAD_JSON, getBaseMap()), callback);
    }

    public static void updateUser(Map<String, String> param, ApiCallback callback) {
        NetUtil.startLoad(NetUtil.postRequest(ApiConst.getBaseUrl() + ApiConst.URL_UPDATE_USER, getBaseMap(param)), callback);
    }

    /**
     * The reset request carries the email and code alongside the saved credentials.
     */
    public static void resetPassword(String email, String code, ApiCallback callback) {
        String url = ApiConst.getBaseUrl() + ApiConst.URL_RESET_PASSWORD;
        Map<String, String> map = getBaseMap();
        map.put("email", email);
        map.put("code", code);
        NetUtil.startLoad(NetUtil.postRequest(url, map), callback);
    }

    /**
     * Each field is stringified by concatenation, so a missing key is sent as the text "null", and
     * a value of 5 is sent as "5".
     */
    public static void updateAd(JSONObject jsonObject, ApiCallback callback) {
        String url = ApiConst.getBaseUrl() + ApiConst.URL_UPDATE_AD;
        Map<String, String> map = getBaseMap();
        map.put("money", jsonObject.get("money") + "");
        map.put("adSplashTime", jsonObject.get("adSplashTime") + "");
        map.put("adComicTime", jsonObject.get("adComicTime") + "");
        map.put("adNovelTime", jsonObject.get("adNovelTime") + "");
        map.put("adVideoTime", jsonObject.get("adVideoTime") + "");
        NetUtil.startLoad(NetUtil.postRequest(url, map), callback);
    }
}
