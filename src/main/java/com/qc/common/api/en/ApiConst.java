/*
 * Holds endpoint paths, role and status codes, and the server base URL. The base URL list has one
 * entry, taken from the api.url system property with a fixed default.
 */
package com.qc.common.api.en;

import top.dalnetra.common.util.StringUtil;

public class ApiConst {

    public static final String URL_FILE_PUBLIC = "/file";
    public static final String URL_INIT = "/user/init";
    public static final String URL_LOGIN = "/user/login";
    public static final String URL_REGISTER = "/user/register";
    public static final String URL_SEND_EMAIL = "/user/sendEmail";
    public static final String URL_SEND_ERROR_EMAIL = "/user/sendErrorEmail";
    public static final String URL_UPDATE_PASSWORD = "/user/updatePassword";
    public static final String URL_UPDATE_USER = "/user/updateUser";
    public static final String URL_RESET_PASSWORD = "/user/resetPassword";
    public static final String URL_ACTIVE_CDKEY = "/user/activeCdKey";
    public static final String URL_DOWNLOAD = "/user/downloadDb";
    public static final String URL_UPLOAD = "/user/uploadDb";
    public static final String URL_UPLOAD_ICON = "/user/uploadIcon";
    public static final String URL_DOWNLOAD_JSON = "/user/downloadJson";
    public static final String URL_UPDATE_AD = "/user/updateAd";

    private static final String[] baseUrls = {
            System.getProperty("api.url", "http://203.0.113.10:8100"),
    };

    private static String baseUrl = baseUrls[0];

    /**
     * Moves baseUrl to the entry after the current one and returns it. At the last entry, which
     * with this one-entry list is always the case, baseUrl stays unchanged.
     */
    public static String updateBaseUrl() {
        boolean next = false;
        for (String url : baseUrls) {
            if (next) {
                baseUrl = url;
                break;
            }
            if (url.equals(baseUrl)) {
                next = true;
            }
        }
        return baseUrl;
    }

    /**
     * Removes the listed base URLs from url via StringUtil.remove.
     */
    public static String removeBaseUrl(String url) {
        return StringUtil.remove(url, baseUrls);
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * The roles are Integer so ApiService can call equals on them with JSON getInteger results
     * that may be null.
     */
    public static final Integer ROLE_USER = 0, ROLE_VIP = 1, ROLE_SVIP = 10;
    /**
     * NORMAL is the only Info status that ApiData.init keeps.
     */
    public static final int NORMAL = 0, DISABLE = 1;

}
