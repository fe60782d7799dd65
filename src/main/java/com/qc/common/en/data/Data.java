package com.qc.common.en.data;

import android.content.Context;

import com.qc.common.en.SettingEnum;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import the.one.base.BaseApplication;

/**
 * The app's shared state: the current content, flags and the paths under the app's storage.
 */
public class Data {

    /**
     * The contents; each is an index into ValueEnum's values. A screen that switches content calls
     * setContentCode and then SourceUtil.init().
     */
    public static final int COMIC_CODE = 0;
    public static final int NOVEL_CODE = 1;
    public static final int VIDEO_CODE = 2;

    private static int contentCode = COMIC_CODE;

    /**
     * The info directory whose downloads the download screen lists; null for all.
     */
    public static String infoPath;

    public static boolean isCache = (Boolean) SettingEnum.IS_CACHE.value();

    /**
     * When the shelf was last checked for updates, in ms.
     */
    public static long time;

    public static boolean connectServer;

    private static final Map<String, Object> MAP_DATA = new HashMap<>();

    public static int getContentCode() {
        return contentCode;
    }

    public static void setContentCode(int contentCode) {
        Data.contentCode = contentCode;
    }

    /**
     * The app's external files directory, or its files directory when there is no external one.
     */
    public static String getAppPath() {
        Context context = BaseApplication.getInstance();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    private static final String[] CONTENT_DIRS = {"comic", "novel", "video"};

    /**
     * [0]: the current content's download directory.
     */
    public static String[] getDownloadPath() {
        return new String[]{getAppPath() + "/download/" + CONTENT_DIRS[contentCode]};
    }

    /**
     * [0]: the cover image cache directory.
     */
    public static String[] getImgPath() {
        return new String[]{getAppPath() + "/img"};
    }

    /**
     * [0]: the file a manual backup of the database is saved to.
     */
    public static String[] getSavePathName() {
        return new String[]{getAppPath() + "/backup_comic.db"};
    }

    public static void setMapData(String key, Object value) {
        MAP_DATA.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getMapData(String key) {
        return (T) MAP_DATA.get(key);
    }
}
