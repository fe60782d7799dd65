/*
 * Turns a user JSON object's role and vipTime into display text and a VIP check, and tests the ad
 * record in ApiData against the clock. SVIP is role 10 and VIP role 1. Any other role, including a
 * missing one, falls through to the plain user label.
 */
package com.qc.common.api;

import com.alibaba.fastjson.JSONObject;
import com.qc.common.api.en.ApiConst;
import com.qc.common.api.en.ApiData;
import com.qc.common.en.data.Data;

import java.util.Date;
import java.util.Locale;

import top.dalnetra.common.util.DateUtil;

public class ApiService {

    public static String getRoleName(JSONObject jsonObject) {
        // The constant's equals handles a missing role, where getInteger gives null, by moving on
        // to the next branch.
        if (ApiConst.ROLE_SVIP.equals(jsonObject.getInteger("role"))) {
            return "SVIP";
        } else if (ApiConst.ROLE_VIP.equals(jsonObject.getInteger("role"))) {
            return "VIP";
        } else {
            return "用户";
        }
    }

    public static String getVipExpire(JSONObject jsonObject) {
        // vipTime stays 0 when the field is missing or not numeric, because Long.valueOf throws
        // NumberFormatException in both cases. A VIP without it shows the epoch date.
        long vipTime = 0;
        try {
            vipTime = Long.valueOf(jsonObject.getString("vipTime"));
        } catch (NumberFormatException ignore) {
        }
        if (ApiConst.ROLE_SVIP.equals(jsonObject.getInteger("role"))) {
            return "永久";
        } else if (ApiConst.ROLE_VIP.equals(jsonObject.getInteger("role"))) {
            return DateUtil.format(new Date(vipTime));
        } else {
            return "用户";
        }
    }

    public static String getVipText(JSONObject jsonObject) {
        if (ApiConst.ROLE_SVIP.equals(jsonObject.getInteger("role"))) {
            return "SVIP【永久】";
        } else if (ApiConst.ROLE_VIP.equals(jsonObject.getInteger("role"))) {
            return String.format(Locale.CHINA, "VIP【到期时间：%s】", getVipExpire(jsonObject));
        } else {
            return "用户";
        }
    }

    public static boolean checkVip() {
        return checkVip((JSONObject) ApiData.getValue("user"));
    }

    /**
     * Returns false whenever the last init failed or there is no user, whatever the role.
     */
    public static boolean checkVip(JSONObject user) {
        if (Data.connectServer && user != null) {
            Integer role = user.getInteger("role");
            return ApiConst.ROLE_SVIP.equals(role) || ApiConst.ROLE_VIP.equals(role);
        }
        return false;
    }

    /**
     * True only while the stored time is later than now. A value of now plus 60000 ms skips for
     * one minute; a missing key reads as 0 and gives false.
     */
    public static boolean checkSkip(String key) {
        JSONObject ad = ApiData.getValue("ad");
        return ad != null && ad.getLongValue(key) > System.currentTimeMillis();
    }

}
