/*
 * Sets EntityInfo fields by chained calls on one instance, either one passed in and filled in
 * place or a new one made by reflection; each build method writes through its setter and returns
 * the builder.
 */
package top.dalnetra.common.model.builder;

import java.util.List;

import top.dalnetra.common.model.ChapterInfo;
import top.dalnetra.common.model.EntityInfo;

/**
 * Fills a new info of the given class, or an existing info in place.
 */
public class EntityInfoBuilder {

    private final EntityInfo info;

    /**
     * The given info itself is changed, so whoever holds it sees every build call at once.
     */
    public EntityInfoBuilder(EntityInfo info) {
        this.info = info;
    }

    public EntityInfoBuilder(Class<? extends EntityInfo> infoClass) {
        EntityInfo newInfo;
        try {
            // Needs an accessible no-argument constructor; any exception, including one from a
            // null infoClass, falls back to a plain EntityInfo, so the result may not be of the
            // class asked for.
            newInfo = infoClass.newInstance();
        } catch (Exception e) {
            newInfo = new EntityInfo();
        }
        this.info = newInfo;
    }

    public EntityInfoBuilder buildSourceId(int sourceId) {
        info.setSourceId(sourceId);
        return this;
    }

    public EntityInfoBuilder buildTitle(String title) {
        info.setTitle(title);
        return this;
    }

    public EntityInfoBuilder buildAuthor(String author) {
        info.setAuthor(author);
        return this;
    }

    public EntityInfoBuilder buildIntro(String intro) {
        info.setIntro(intro);
        return this;
    }

    public EntityInfoBuilder buildUpdateTime(String updateTime) {
        info.setUpdateTime(updateTime);
        return this;
    }

    public EntityInfoBuilder buildUpdateChapter(String updateChapter) {
        info.setUpdateChapter(updateChapter);
        return this;
    }

    public EntityInfoBuilder buildUpdateStatus(String updateStatus) {
        info.setUpdateStatus(updateStatus);
        return this;
    }

    public EntityInfoBuilder buildImgUrl(String imgUrl) {
        info.setImgUrl(imgUrl);
        return this;
    }

    public EntityInfoBuilder buildDetailUrl(String detailUrl) {
        info.setDetailUrl(detailUrl);
        return this;
    }

    public EntityInfoBuilder buildStatus(int status) {
        info.setStatus(status);
        return this;
    }

    /**
     * Stores the list object as given; chapterInfoMap is not filled from it.
     */
    public EntityInfoBuilder buildChapterInfoList(List<ChapterInfo> chapterInfoList) {
        info.setChapterInfoList(chapterInfoList);
        return this;
    }

    /**
     * Returns the same instance every call.
     */
    public EntityInfo build() {
        return info;
    }
}
