package com.qc.common.util;

import top.dalnetra.common.model.Entity;
import top.dalnetra.common.model.EntityInfo;

/**
 * The shelf's changes to an entity: its order and the infos of its sources.
 */
public class EntityUtil {

    /**
     * Puts the entity first in the database's order (DBUtil.findEntityList).
     */
    public static void first(Entity entity) {
        DBUtil.first(entity);
    }

    /**
     * Adds an info of another source to the entity; a source the entity already has is kept.
     */
    public static void addInfo(Entity entity, EntityInfo info) {
        for (EntityInfo existInfo : entity.getInfoList()) {
            if (existInfo.getSourceId() == info.getSourceId()) {
                return;
            }
        }
        entity.getInfoList().add(info);
    }
}
