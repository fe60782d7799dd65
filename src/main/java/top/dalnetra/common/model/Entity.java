/*
 * Keeps a shelf entry's title, chosen source id, priority, update flag and per-source infos as
 * plain properties with getters and setters.
 */
package top.dalnetra.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A shelf entry: one title with its infos from several sources; info is the one being read.
 */
public class Entity {

    private String title;

    private int sourceId;

    private int priority;

    private boolean update;

    /**
     * Set apart from infoList and sourceId: nothing here keeps them matching, so a caller that
     * switches source must update each one.
     */
    private EntityInfo info;

    /**
     * Starts empty so a new entry can take infos at once; setInfoList swaps in the list object
     * given instead of copying into it.
     */
    private List<EntityInfo> infoList = new ArrayList<>();

    public Entity() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public EntityInfo getInfo() {
        return info;
    }

    public void setInfo(EntityInfo info) {
        this.info = info;
    }

    public List<EntityInfo> getInfoList() {
        return infoList;
    }

    public void setInfoList(List<EntityInfo> infoList) {
        this.infoList = infoList;
    }
}
