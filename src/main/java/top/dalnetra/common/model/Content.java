package top.dalnetra.common.model;

/**
 * One part of a chapter: an image url (comic), a play url (video) or the text (novel). cur is the
 * part's position in the chapter.
 */
public class Content {

    private int chapterId;

    private int cur;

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
