/*
 * Fills one ChapterInfo through chained calls that each return the builder.
 */
package top.dalnetra.common.model.builder;

import top.dalnetra.common.model.ChapterInfo;

/**
 * Builds a chapter from the fields a source reads.
 */
public class ChapterInfoBuilder {

    private final ChapterInfo chapterInfo = new ChapterInfo();

    public ChapterInfoBuilder buildTitle(String title) {
        chapterInfo.setTitle(title);
        return this;
    }

    public ChapterInfoBuilder buildUrl(String url) {
        chapterInfo.setChapterUrl(url);
        return this;
    }

    /**
     * Returns the same chapter every call, so later build calls still change it; its id stays 0
     * here.
     */
    public ChapterInfo build() {
        return chapterInfo;
    }
}
