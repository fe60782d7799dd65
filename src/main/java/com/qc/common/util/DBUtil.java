package com.qc.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qc.common.en.ValueEnum;
import com.qc.common.en.data.Data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import the.one.base.BaseApplication;

import top.dalnetra.common.model.Entity;
import top.dalnetra.common.model.EntityInfo;
import top.dalnetra.common.util.CacheUtil;

/**
 * The app's database (SQLite, file getDbFile()). Table entity: the entities of each content by
 * title, as CacheUtil JSON with their current info and the infos of their other sources, a status
 * (STATUS_*) and a sort order (newest first). Table cache: the parsed result of a request by
 * request.toString(), as CacheUtil JSON.
 */
public class DBUtil {

    /**
     * Kept for its reading progress, not on the shelf.
     */
    public static final int STATUS_HIS = 0;
    /**
     * On the shelf.
     */
    public static final int STATUS_FAV = 1;

    private static final String DB_NAME = "data.db";
    private static final String WHERE_ENTITY = "content = ? AND title = ?";

    private static DbHelper helper;
    private static Context helperContext;

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onConfigure(SQLiteDatabase db) {
            // keeps every commit in the database file itself, so that the file can be uploaded
            db.disableWriteAheadLogging();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE entity (content INTEGER, title TEXT, status INTEGER, sort INTEGER, json TEXT, "
                    + "PRIMARY KEY (content, title))");
            db.execSQL("CREATE TABLE cache (request TEXT PRIMARY KEY, json TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static synchronized SQLiteDatabase getDb() {
        Context context = BaseApplication.getInstance();
        if (helper == null || helperContext != context) {
            helper = new DbHelper(context);
            helperContext = context;
        }
        return helper.getWritableDatabase();
    }

    public static File getDbFile() {
        return BaseApplication.getInstance().getDatabasePath(DB_NAME);
    }

    public static String getDbSize(Context context) {
        return FileUtil.getFileSize(context.getDatabasePath(DB_NAME));
    }

    /**
     * Replaces the database with a backup file (a restore); false, and nothing changed, when the
     * file is no SQLite database.
     */
    public static synchronized boolean replaceDb(File file) {
        byte[] head = new byte[16];
        try (InputStream in = new FileInputStream(file)) {
            if (in.read(head) != head.length || !new String(head, StandardCharsets.US_ASCII).equals("SQLite format 3\0")) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        if (helper != null) {
            helper.close();
            helper = null;
        }
        File dbFile = getDbFile();
        new File(dbFile.getPath() + "-journal").delete();
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(dbFile)) {
            FileUtil.copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static String[] entityArgs(String title) {
        return new String[]{String.valueOf(Data.getContentCode()), title};
    }

    private static long nextSort(SQLiteDatabase db) {
        return DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(sort), 0) + 1 FROM entity", null);
    }

    /**
     * Saves the entity of the current content with its infos; a new entity goes first.
     */
    public static synchronized void save(Entity entity, int status) {
        SQLiteDatabase db = getDb();
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("json", CacheUtil.toJson(entity));
        if (db.update("entity", values, WHERE_ENTITY, entityArgs(entity.getTitle())) == 0) {
            values.put("content", Data.getContentCode());
            values.put("title", entity.getTitle());
            values.put("sort", nextSort(db));
            db.insert("entity", null, values);
        }
    }

    /**
     * Moves a saved entity to the front of its list.
     */
    static synchronized void first(Entity entity) {
        SQLiteDatabase db = getDb();
        ContentValues values = new ContentValues();
        values.put("sort", nextSort(db));
        db.update("entity", values, WHERE_ENTITY, entityArgs(entity.getTitle()));
    }

    /**
     * The saved entity of the current content with this title, whatever its status, or null.
     */
    public static synchronized Entity findEntity(String title) {
        try (Cursor cursor = getDb().query("entity", new String[]{"json"}, WHERE_ENTITY, entityArgs(title),
                null, null, null)) {
            return cursor.moveToNext() ? toEntity(cursor.getString(0)) : null;
        }
    }

    /**
     * The current content's entities with this status, first first.
     */
    public static synchronized List<Entity> findEntityList(int status) {
        List<Entity> list = new ArrayList<>();
        try (Cursor cursor = getDb().query("entity", new String[]{"json"}, "content = ? AND status = ?",
                new String[]{String.valueOf(Data.getContentCode()), String.valueOf(status)},
                null, null, "sort DESC")) {
            while (cursor.moveToNext()) {
                list.add(toEntity(cursor.getString(0)));
            }
        }
        return list;
    }

    private static Entity toEntity(String json) {
        Class<Entity> entityClass = ValueEnum.CLASS_ENTITY.value();
        Entity entity = CacheUtil.toObject(json, entityClass);
        // the current info is the one of the entity's source in its info list
        for (EntityInfo info : entity.getInfoList()) {
            if (info.getSourceId() == entity.getSourceId()) {
                entity.setInfo(info);
            }
        }
        return entity;
    }

    /**
     * Adds an info found on another source to the saved entity of its title.
     */
    public static synchronized void saveInfoData(EntityInfo info) {
        Entity entity = findEntity(info.getTitle());
        if (entity != null) {
            EntityUtil.addInfo(entity, info);
            ContentValues values = new ContentValues();
            values.put("json", CacheUtil.toJson(entity));
            getDb().update("entity", values, WHERE_ENTITY, entityArgs(entity.getTitle()));
        }
    }

    /**
     * The JSON saved for the request, or null.
     */
    public static synchronized String findCache(String request) {
        try (Cursor cursor = getDb().query("cache", new String[]{"json"}, "request = ?", new String[]{request},
                null, null, null)) {
            return cursor.moveToNext() ? cursor.getString(0) : null;
        }
    }

    /**
     * Saves a parsed result (an EntityInfo, a list, or their JSON text) for the request.
     */
    public static synchronized void saveCache(String request, Object result) {
        ContentValues values = new ContentValues();
        values.put("request", request);
        values.put("json", result instanceof String ? (String) result : CacheUtil.toJson(result));
        getDb().insertWithOnConflict("cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static synchronized void deleteCache(String request) {
        getDb().delete("cache", "request = ?", new String[]{request});
    }

    public static synchronized void deleteAllCache() {
        SQLiteDatabase db = getDb();
        db.delete("cache", null, null);
        // gives the freed pages back, so that getDbSize shrinks
        db.execSQL("VACUUM");
    }
}
