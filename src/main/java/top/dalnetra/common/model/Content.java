package top.dalnetra.common.model;

/**
 * One part of a chapter: an image url (comic), a play url (video) or the text (novel). cur is the
 * part's position in the chapter, total the number of parts.
 */
public class Content {

    private int chapterId;

    private int cur;

    private int total;

    private String url;

    private String content;

    public Content() {
    }

    public Content(int chapterId, String content) {
        this.chapterId = chapterId;
        this.content = content;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getCur() {
        return cur;
    }

    public void setCur(int cur) {
        this.cur = cur;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
