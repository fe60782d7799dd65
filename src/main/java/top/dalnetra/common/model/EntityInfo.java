/*
 * Holds one source's detail of an entity (title, author, intro, update text, image and detail
 * urls), its chapters and the reader's place in them, all as plain properties. Every setter only
 * stores its value; no field is derived from another.
 */
package top.dalnetra.common.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What one source tells of an entity: its detail and chapters, and where the reader stands in them.
 * chapterInfoMap holds the same chapters as chapterInfoList, keyed by their id.
 */
public class EntityInfo {

    private int sourceId;

    private String title;

    private String author;

    private String intro;

    private String updateTime;

    private String updateChapter;

    private String updateStatus;

    private String imgUrl;

    private String detailUrl;

    /**
     * An int kept apart from the updateStatus text; nothing here derives one from the other.
     */
    private int status;

    /**
     * Set separately from curChapterTitle; nothing here checks that both name the same chapter or
     * that the id is a key of chapterInfoMap.
     */
    private int curChapterId;

    private String curChapterTitle;

    /**
     * A stored count, not derived from chapterInfoList, so it can differ from
     * chapterInfoList.size() once either changes.
     */
    private int chapterNum;

    /**
     * Starts empty, so a fresh info reads as zero chapters rather than null.
     */
    private List<ChapterInfo> chapterInfoList = new ArrayList<>();

    /**
     * A LinkedHashMap keeps insertion order, so putting chapters in list order and iterating the
     * values gives them back in reading order.
     */
    private Map<Integer, ChapterInfo> chapterInfoMap = new LinkedHashMap<>();

    public EntityInfo() {
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateChapter() {
        return updateChapter;
    }

    public void setUpdateChapter(String updateChapter) {
        this.updateChapter = updateChapter;
    }

    public String getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(String updateStatus) {
        this.updateStatus = updateStatus;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCurChapterId() {
        return curChapterId;
    }

    public void setCurChapterId(int curChapterId) {
        this.curChapterId = curChapterId;
    }

    public String getCurChapterTitle() {
        return curChapterTitle;
    }

    public void setCurChapterTitle(String curChapterTitle) {
        this.curChapterTitle = curChapterTitle;
    }

    public int getChapterNum() {
        return chapterNum;
    }

    public void setChapterNum(int chapterNum) {
        this.chapterNum = chapterNum;
    }

    public List<ChapterInfo> getChapterInfoList() {
        return chapterInfoList;
    }

    /**
     * Replaces the list object only; chapterInfoMap keeps its old entries until the caller
     * rebuilds it.
     */
    public void setChapterInfoList(List<ChapterInfo> chapterInfoList) {
        this.chapterInfoList = chapterInfoList;
    }

    public Map<Integer, ChapterInfo> getChapterInfoMap() {
        return chapterInfoMap;
    }

    public void setChapterInfoMap(Map<Integer, ChapterInfo> chapterInfoMap) {
        this.chapterInfoMap = chapterInfoMap;
    }
}
