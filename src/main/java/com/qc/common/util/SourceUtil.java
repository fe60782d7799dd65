/*
 * Builds the app's source registries when the class loads, and wraps calls into each Source's
 * parsers. init reads every Source from ValueEnum.SOURCE_MAP. VIP sources only trigger
 * ApiService.checkVip. The others fill the name map, the name list and sourceList. It then checks
 * the saved total and open id settings against the current ids, and trims sourceList down to the
 * open ids that are not listed in the remote close value. Id lookups use sourceMap, which holds
 * every source. Name lookups use sourceNameMap, which holds only non-VIP ones. The factories
 * create the configured Entity and EntityInfo classes by reflection.
 */
package com.qc.common.util;

import com.qc.common.api.ApiService;
import com.qc.common.api.en.ApiData;
import com.qc.common.en.SettingEnum;
import com.qc.common.en.ValueEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import top.dalnetra.common.model.Content;
import top.dalnetra.common.model.Entity;
import top.dalnetra.common.model.EntityInfo;
import top.dalnetra.common.model.Source;
import top.dalnetra.common.model.builder.EntityInfoBuilder;
import top.dalnetra.common.util.MapUtil;
import top.dalnetra.common.util.StringUtil;

public class SourceUtil {
    private static Map<Integer, Source> sourceMap;
    private static Map<Integer, String> sourceNameMap;
    private static List<Source> sourceList;
    private static List<String> sourceNameList;
    private static Class<Entity> entityClass;
    private static Class<EntityInfo> infoClass;

    static {
        init();
    }

    public static void init() {
        sourceMap = ValueEnum.SOURCE_MAP.value();
        sourceNameMap = new LinkedHashMap<>();
        sourceList = new ArrayList<>();
        sourceNameList = new ArrayList<>();

        entityClass = ValueEnum.CLASS_ENTITY.value();
        infoClass = ValueEnum.CLASS_ENTITY_INFO.value();

        // VIP sources stay in sourceMap, so getSource(int) still finds them, but they never enter
        // the name map or the lists.
        for (Source source : sourceMap.values()) {
            if (source.isVip()) {
                ApiService.checkVip();
            } else {
                sourceNameMap.put(source.getSourceId(), source.getSourceName());
                sourceList.add(source);
                sourceNameList.add(source.getSourceName());
            }
        }

        // A working copy of the saved open ids. Later removals change only this copy and
        // sourceList, not the saved setting.
        Set<Integer> openSet = new LinkedHashSet<>((Collection<Integer>) ((SettingEnum) ValueEnum.SE_SOURCE_OPEN.value()).value());
        LinkedHashSet<Integer> totalSet = new LinkedHashSet<>((Collection<Integer>) ((SettingEnum) ValueEnum.SE_SOURCE_TOTAL.value()).value());
        Set<Integer> sourceIdSet = new LinkedHashSet<>(SourceUtil.getSourceMap().keySet());
        // The saved total set is compared with the current ids in order. For example, total {1,2}
        // and current {1,2,3} saves total {1,2,3}, leaves {3} as new and opens 3. Total {1,2,3}
        // and current {1,2} saves {1,2} and opens nothing.
        if (!Objects.equals(totalSet, sourceIdSet)) {
            ((SettingEnum) ValueEnum.SE_SOURCE_TOTAL.value()).setValue(new LinkedHashSet<>(sourceIdSet));
            sourceIdSet.removeAll(totalSet);
            if (!sourceIdSet.isEmpty()) {
                openSet.addAll(sourceIdSet);
                ((SettingEnum) ValueEnum.SE_SOURCE_OPEN.value()).setValue(new LinkedHashSet<>(openSet));
            }
        }

        // Any failure while reading or parsing the close list is printed and stops the removals.
        // Ids removed before the failure stay removed.
        try {
            String close = ApiData.getValue((String) ValueEnum.SOURCE_CLOSE.value());
            for (String id : StringUtil.split(close, "-")) {
                // A segment that is not an integer throws, which ends the loop.
                openSet.remove(Integer.parseInt(id));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only sourceList is pruned. sourceNameList and sourceNameMap keep every non-VIP source.
        // Iterator.remove avoids a concurrent-modification error.
        Iterator<Source> sourceIterator = SourceUtil.getSourceList().iterator();
        while (sourceIterator.hasNext()) {
            Source s = sourceIterator.next();
            if (!openSet.contains(s.getSourceId())) {
                sourceIterator.remove();
            }
        }
    }

    /**
     * Only removes sources, never adds any back. Ids are compared as strings, so "3" matches
     * source id 3.
     */
    public static void updateSourceList() {
        String close = ApiData.getValue((String) ValueEnum.SOURCE_CLOSE.value(), "");
        Set<String> set = new HashSet<>(Arrays.asList(StringUtil.split(close, "-")));
        Iterator<Source> sourceIterator = SourceUtil.getSourceList().iterator();
        while (sourceIterator.hasNext()) {
            Source s = sourceIterator.next();
            if (set.contains(String.valueOf(s.getSourceId()))) {
                sourceIterator.remove();
            }
        }
    }

    public static Source getSource(int sourceId) {
        return sourceMap.get(sourceId);
    }

    public static Source getSource(String sourceName) {
        return sourceMap.get(getSourceId(sourceName));
    }

    /**
     * Returns null when the id is unknown.
     */
    public static String getSourceName(int sourceId) {
        Source source = getSource(sourceId);
        if (source == null) {
            return null;
        } else {
            return source.getSourceName();
        }
    }

    /**
     * A reverse lookup on sourceNameMap, so VIP source names do not resolve here.
     */
    public static Integer getSourceId(String sourceName) {
        return MapUtil.getKeyByValue(sourceNameMap, sourceName);
    }

    /**
     * Returns the live list, so changes by callers also change size().
     */
    public static List<Source> getSourceList() {
        return sourceList;
    }

    public static Map<Integer, Source> getSourceMap() {
        return sourceMap;
    }

    public static List<String> getSourceNameList() {
        return sourceNameList;
    }

    /**
     * Falls back to ValueEnum if the field is still null when called.
     */
    public static Class<Entity> getEntityClass() {
        if (entityClass == null) {
            entityClass = ValueEnum.CLASS_ENTITY.value();
        }
        return entityClass;
    }

    public static Class<EntityInfo> getEntityInfoClass() {
        if (infoClass == null) {
            infoClass = ValueEnum.CLASS_ENTITY_INFO.value();
        }
        return infoClass;
    }

    public static int size() {
        return sourceList.size();
    }

    /**
     * Uses infoClass directly, so it relies on init having run. Returns null if the class cannot
     * be instantiated.
     */
    public static EntityInfo getInfo() {
        try {
            return infoClass.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copies each field into a fresh instance. The chapter list is a new ArrayList, so adding or
     * removing chapters on the copy leaves the original list alone, but both lists share the
     * chapter objects.
     */
    public static EntityInfo getInfo(EntityInfo info) {
        return new EntityInfoBuilder(getInfo())
                .buildSourceId(info.getSourceId())
                .buildTitle(info.getTitle())
                .buildAuthor(info.getAuthor())
                .buildIntro(info.getIntro())
                .buildUpdateTime(info.getUpdateTime())
                .buildUpdateChapter(info.getUpdateChapter())
                .buildUpdateStatus(info.getUpdateStatus())
                .buildImgUrl(info.getImgUrl())
                .buildDetailUrl(info.getDetailUrl())
                .buildChapterInfoList(new ArrayList<>(info.getChapterInfoList()))
                .build();
    }

    public static Entity getEntity() {
        try {
            return entityClass.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The given info becomes both the current info and the first item of the info list. Any
     * exception, including one from a null info, returns null.
     */
    public static Entity getEntity(EntityInfo info) {
        try {
            Entity entity = entityClass.newInstance();
            entity.setSourceId(info.getSourceId());
            entity.setTitle(info.getTitle());
            entity.setInfo(info);
            entity.getInfoList().add(info);
            return entity;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parser failures become an empty list, so callers cannot tell an error apart from no results.
     */
    public static List<EntityInfo> getInfoList(Source source, String html) {
        try {
            return source.getInfoList(html);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Exceptions are swallowed, so info may be left partly filled.
     */
    public static void setInfoDetail(Source source, EntityInfo info, String html, Map<String, Object> params) {
        try {
            source.setInfoDetail(info, html, params);
        } catch (Exception ignored) {
        }
    }

    public static List<Content> getContentList(Source source, String html, int chapterId, Map<String, Object> params) {
        try {
            return source.getContentList(html, chapterId, params);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public static List<EntityInfo> getRankInfoList(Source source, String html) {
        try {
            return source.getRankInfoList(html);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }
}
