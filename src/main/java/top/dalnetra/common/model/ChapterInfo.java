package top.dalnetra.common.model;

/**
 * One chapter of an entity. The id is the chapter's position in reading order.
 */
public class ChapterInfo {

    private int id;

    private String title;

    private String chapterUrl;

    public ChapterInfo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }

    public void setChapterUrl(String chapterUrl) {
        this.chapterUrl = chapterUrl;
    }
}
