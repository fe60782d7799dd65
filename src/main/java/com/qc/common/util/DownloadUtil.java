/*
 * Keeps a download cache on disk, laid out as download root, sanitized title, source id, chapter
 * id and then numbered jpg files, with chapterList.json for each entity and contentList.json for
 * each chapter. The path helpers build these paths, and the cache getters and setters read or
 * write the JSON through CacheUtil and FileUtil. downloadChapterList takes a chapter's content
 * list from the cache or fetches and parses it from the source. It then fetches each image on the
 * thread pool, points each content at its local file and saves the list after every success. The
 * shared set of in-progress chapter paths stops getDownloadInfoList from deleting empty entries
 * while work runs, and an optional view is told to refresh as downloads progress.
 */
package com.qc.common.util;

import com.qc.common.en.data.Data;
import com.qc.common.ui.view.DownloadView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import top.dalnetra.common.model.ChapterInfo;
import top.dalnetra.common.model.Content;
import top.dalnetra.common.model.EntityInfo;
import top.dalnetra.common.model.Source;
import top.dalnetra.common.self.CommonCallback;
import top.dalnetra.common.self.RunnableTask;
import top.dalnetra.common.self.ThreadPool;
import top.dalnetra.common.util.CacheUtil;
import top.dalnetra.common.util.NetUtil;

public class DownloadUtil {

    /**
     * Holds the chapter paths whose download is in progress. A path is added before any
     * asynchronous work starts and removed when that work ends or fails. While the set is not
     * empty, getDownloadInfoList deletes nothing. Downloads and scans run on several threads, so
     * the set is a concurrent one.
     */
    private static final Set<String> CHAPTER_PATH_SET = ConcurrentHashMap.newKeySet();

    /**
     * Only the first element of the download path array is used, and the title is sanitized so it
     * stays a single directory level. For example, title "a/b" with source id 3 gives root +
     * "/a_b/3".
     */
    public static String getInfoPath(EntityInfo info) {
        return Data.getDownloadPath()[0] + "/" + toFileName(info.getTitle()) + "/" + info.getSourceId();
    }

    /**
     * String.valueOf turns a null name into "null". Replacing both slash kinds keeps the name from
     * adding directory levels. A name of exactly "." or ".." would point at the current or parent
     * directory, so it becomes "_" or "__". A name such as "..x" is kept unchanged.
     */
    private static String toFileName(String name) {
        String fileName = String.valueOf(name).replace('/', '_').replace('\\', '_');
        if (fileName.equals(".") || fileName.equals("..")) {
            return fileName.replace('.', '_');
        }
        return fileName;
    }

    public static String getChapterPath(EntityInfo info, int chapterId) {
        return getChapterPath(getInfoPath(info), chapterId);
    }

    public static String getChapterPath(String infoPath, int chapterId) {
        return infoPath + "/" + chapterId;
    }

    /**
     * Image names are one-based. A content in chapter 7 with cur 2 maps to infoPath + "/7/3.jpg".
     */
    public static String getContentPathName(String infoPath, Content content) {
        return getChapterPath(infoPath, content.getChapterId())
                + "/" + (content.getCur() + 1) + ".jpg";
    }

    /**
     * Uses the same one-based naming as above, so index 0 becomes "1.jpg".
     */
    public static String getContentPathName(String chapterPath, int index) {
        return chapterPath + "/" + (index + 1) + ".jpg";
    }

    public static String getCacheInfoText(EntityInfo info) {
        String infoPath = getInfoPath(info);
        return FileUtil.readFile(new File(infoPath, "chapterList.json"));
    }

    public static EntityInfo getCacheInfo(EntityInfo info) {
        return CacheUtil.toObject(getCacheInfoText(info), EntityInfo.class);
    }

    public static EntityInfo getCacheInfo(String path) {
        return CacheUtil.toObject(FileUtil.readFile(new File(path, "chapterList.json")), EntityInfo.class);
    }

    /**
     * The entity directory is the chapter directory's parent. A path with no parent, or a read or
     * parse error, gives null instead of throwing.
     */
    public static EntityInfo getCacheInfoWithChapterPath(String chapterPath) {
        try {
            return getCacheInfo(new File(chapterPath).getParentFile().getAbsolutePath());
        } catch (Exception ignore) {
            return null;
        }
    }

    public static void setCacheInfo(EntityInfo info) {
        String infoPath = getInfoPath(info);
        FileUtil.writeFile(CacheUtil.toJson(info), infoPath, "chapterList.json");
    }

    public static boolean existContentFile(EntityInfo info, ChapterInfo chapterInfo) {
        // Builds the same path as getChapterPath. The content list file only means that the
        // chapter's page list is known, not that its images are downloaded.
        String chapterPath = getInfoPath(info) + "/" + chapterInfo.getId();
        return new File(chapterPath, "contentList.json").exists();
    }

    public static List<Content> getCacheContentList(EntityInfo info) {
        // Reads the content list of the entity's current chapter.
        return getCacheContentList(getInfoPath(info) + "/" + info.getCurChapterId());
    }

    public static String getCacheContentListJson(EntityInfo info, int chapterId) {
        String chapterPath = getInfoPath(info) + "/" + chapterId;
        return FileUtil.readFile(new File(chapterPath, "contentList.json"));
    }

    public static List<Content> getCacheContentList(String chapterPath) {
        return CacheUtil.toArray(FileUtil.readFile(new File(chapterPath, "contentList.json")), Content.class);
    }

    /**
     * The chapter id comes from the first content, so every item is expected to share it. An empty
     * list has no id and is written under chapter "-1".
     */
    public static void setCacheContentList(EntityInfo info, List<Content> list) {
        int chapterId = -1;
        if (!list.isEmpty()) {
            chapterId = list.get(0).getChapterId();
        }
        String chapterPath = getInfoPath(info) + "/" + chapterId;
        FileUtil.writeFile(CacheUtil.toJson(list), chapterPath, "contentList.json");
    }

    /**
     * Walks the cache two levels deep and returns titles in listing order, keyed by directory
     * name. An entity whose chapterList.json parses to null is skipped but not deleted. Any
     * exception, such as from a listing that returns null, ends the scan, and the map keeps the
     * titles gathered before it.
     */
    public static Map<String, List<EntityInfo>> getDownloadInfoList() {
        Map<String, List<EntityInfo>> map = new LinkedHashMap<>();
        File file = new File(Data.getDownloadPath()[0]);
        if (file.exists() && file.isDirectory()) {
            try {
                for (File titleDir : file.listFiles()) {
                    String title = titleDir.getName();
                    List<EntityInfo> list = new ArrayList<>();
                    for (File infoDir : titleDir.listFiles()) {
                        EntityInfo cacheInfo = DownloadUtil.getCacheInfo(infoDir.getAbsolutePath());
                        if (cacheInfo != null) {
                            // empty downloads are removed only while no chapter is downloading
                            if (cacheInfo.getChapterInfoList().isEmpty() && CHAPTER_PATH_SET.isEmpty()) {
                                FileUtil.deleteFile(infoDir);
                            } else {
                                list.add(cacheInfo);
                            }
                        }
                    }
                    // The set is checked again here because a download may have started while this
                    // title was being scanned.
                    if (list.isEmpty() && CHAPTER_PATH_SET.isEmpty()) {
                        FileUtil.deleteFile(titleDir);
                    } else {
                        map.put(title, list);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * The path must be built the way getChapterPath builds it, or the lookup misses.
     */
    public static boolean containsChapterPath(String chapterPath) {
        return CHAPTER_PATH_SET.contains(chapterPath);
    }

    /**
     * Optional listener. While it is null, downloads run without any UI updates.
     */
    private static DownloadView downloadView;

    public static void setDownloadView(DownloadView downloadView) {
        DownloadUtil.downloadView = downloadView;
    }

    /**
     * Returns as soon as each chapter's work has been queued or requested, not when the images are
     * downloaded. Each chapter takes the cached branch if its contentList.json exists, and the
     * network branch if not.
     */
    public static void downloadChapterList(EntityInfo info, List<ChapterInfo> list) {
        String infoPath = DownloadUtil.getInfoPath(info);
        for (ChapterInfo chapterInfo : list) {
            Source source = SourceUtil.getSource(info.getSourceId());
            String chapterPath = DownloadUtil.getChapterPath(infoPath, chapterInfo.getId());
            if (DownloadUtil.existContentFile(info, chapterInfo)) {
                List<Content> contentList = DownloadUtil.getCacheContentList(chapterPath);
                // A cached but empty list gives nothing to fetch, so the chapter is never added to
                // the in-progress set.
                if (contentList.isEmpty()) {
                    continue;
                }
                // The path is added before the task is queued, so a scan that runs in the meantime
                // already sees the chapter as active.
                CHAPTER_PATH_SET.add(chapterPath);
                ThreadPool.run(new RunnableTask(chapterPath) {
                    @Override
                    public void running() {
                        for (Content content : contentList) {
                            // skip contents already stored locally
                            if (content.getUrl() == null ||
                                    content.getUrl().startsWith("/storage/")) {
                                continue;
                            }
                            String pathName = DownloadUtil.getContentPathName(infoPath, content);
                            // Saving the whole list after each success lets an interrupted
                            // download resume later from the first content that still holds a
                            // remote URL. Failed items keep their URL and are retried on the next
                            // call.
                            if (DownloadUtil.downloadFile(content.getUrl(), pathName, source.getImageHeaders())) {
                                content.setUrl(pathName);
                                DownloadUtil.setCacheContentList(info, contentList);
                                if (downloadView != null) {
                                    // Progress updates carry the current time, and runEnd sends
                                    // one update without a time after the task ends.
                                    downloadView.updateData(System.currentTimeMillis());
                                }
                            }
                        }
                        CHAPTER_PATH_SET.remove(chapterPath);
                    }

                    @Override
                    public void runEnd() {
                        super.runEnd();
                        if (downloadView != null) {
                            downloadView.updateData();
                        }
                    }
                });
            } else {
                CHAPTER_PATH_SET.add(chapterPath);
                // The path is marked before the request, so a chapter waiting for its response
                // already counts as in progress. onFailure clears it because no task will follow.
                NetUtil.startLoad(source.getContentRequest(chapterInfo.getChapterUrl()), new CommonCallback(source, "content") {

                    @Override
                    public void onFailure(String msg) {
                        CHAPTER_PATH_SET.remove(chapterPath);
                    }

                    @Override
                    public void onResponse(String body, Map<String, Object> map) {
                        // The parsed list is saved at once, so existContentFile is true for this
                        // chapter on the next call, even before any image exists.
                        List<Content> contentList = SourceUtil.getContentList(getSource(), body, chapterInfo.getId(), map);
                        DownloadUtil.setCacheContentList(info, contentList);
                        if (downloadView != null) {
                            downloadView.updateData();
                        }
                        ThreadPool.run(new RunnableTask(chapterPath) {
                            @Override
                            public void running() {
                                // The list here has just been parsed, so there is no local-path
                                // check. A null URL makes downloadFile return false and leaves the
                                // item as it is.
                                for (Content content : contentList) {
                                    String pathName = DownloadUtil.getContentPathName(infoPath, content);
                                    if (DownloadUtil.downloadFile(content.getUrl(), pathName,
                                            source.getImageHeaders())) {
                                        content.setUrl(pathName);
                                        DownloadUtil.setCacheContentList(info, contentList);
                                        if (downloadView != null) {
                                            downloadView.updateData(System.currentTimeMillis());
                                        }
                                    }
                                }
                                CHAPTER_PATH_SET.remove(chapterPath);
                            }

                            @Override
                            public void runEnd() {
                                super.runEnd();
                                if (downloadView != null) {
                                    downloadView.updateData();
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Gives the Content-Length reported by the server, or -1 when it is unknown or the connection
     * fails. getContentLengthLong is the call that connects, and the finally block disconnects
     * HTTP connections afterwards.
     */
    public static long getFileSize(String url) {
        try {
            URLConnection conn = new URL(url).openConnection();
            conn.setConnectTimeout(20 * 1000);
            try {
                return conn.getContentLengthLong();
            } finally {
                if (conn instanceof HttpURLConnection) {
                    ((HttpURLConnection) conn).disconnect();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Sends no extra request headers.
     */
    public static boolean downloadFile(String url, String pathName) {
        return downloadFile(url, pathName, new HashMap<>());
    }

    /**
     * Headers must be set before connecting, and a null map is accepted. If URL parsing or opening
     * fails, it returns false before any file is created.
     */
    public static boolean downloadFile(String url, String pathName, Map<String, String> header) {
        URLConnection conn;
        try {
            conn = new URL(url).openConnection();
            conn.setConnectTimeout(20 * 1000);
            if (header != null) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // The target file is created before connecting. FileOutputStream then truncates any
        // existing content at this path.
        File file = FileUtil.createFile(pathName);
        System.out.println("FileUtils.downloadFile:" + file.getAbsolutePath());
        // getInputStream performs the connect. If it fails, the outer catch logs the error, and
        // the zero-length check below deletes the file and returns false.
        try (InputStream inputStream = conn.getInputStream()) {
            try (FileOutputStream fileOutputStream = new FileOutputStream(file.getAbsolutePath())) {
                // The body is copied in 1024-byte chunks until read returns -1.
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, len);
                }
            } catch (Exception e) {
                // A read error leaves a cut file: it is deleted, so that the length check fails it.
                file.delete();
                // Rethrown so that the outer catch logs the error, while this block only handles
                // cleanup.
                throw e;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Success depends on file length alone; a zero-byte file is deleted so the caller keeps
        // the remote URL.
        if (file.length() == 0) {
            file.delete();
            return false;
        }
        return true;
    }

}
