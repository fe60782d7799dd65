/*
 * Picks one of three values per constant by the current content code, which indexes the constant's
 * values array. SOURCE_MAP instead builds a map of newly constructed sources for that content.
 * Callers receive the result through the generic value(), so the type expected at each call must
 * match the stored value.
 */
package com.qc.common.en;

import com.qc.common.en.data.Data;

import java.util.LinkedHashMap;
import java.util.Map;

import top.dalnetra.common.model.BaseSource;
import top.dalnetra.common.model.Entity;
import top.dalnetra.common.model.EntityInfo;
import top.dalnetra.common.model.Source;
import top.dalnetra.common.source.comic.CiYuan;
import top.dalnetra.common.source.comic.Copy;
import top.dalnetra.common.source.comic.XinXin;
import top.dalnetra.common.source.comic.YanShi;
import top.dalnetra.common.source.novel.BaYi;
import top.dalnetra.common.source.novel.LingYu;
import top.dalnetra.common.source.novel.QingKan;
import top.dalnetra.common.source.novel.QuanShu;
import top.dalnetra.common.source.novel.QuanXiaoShuo;
import top.dalnetra.common.source.novel.ReXin;
import top.dalnetra.common.source.video.HuYaZY;
import top.dalnetra.common.source.video.JinYingZY;

/**
 * Values that depend on the current content (Data.getContentCode()): one value each for comics,
 * novels and videos.
 */
public enum ValueEnum {
    /**
     * toString returns value(), so placing CONTENT_NAME in text gives the name of whichever
     * content is current.
     */
    CONTENT_NAME("漫画", "小说", "影视") {
        @Override
        public String toString() {
            return value();
        }
    },
    /**
     * Source id -> source, the content's valid sources only; a new map on each call.
     */
    SOURCE_MAP(),
    CLASS_ENTITY(Entity.class, Entity.class, Entity.class),
    CLASS_ENTITY_INFO(EntityInfo.class, EntityInfo.class, EntityInfo.class),
    SE_SOURCE_OPEN(SettingEnum.COMIC_SOURCE_OPEN, SettingEnum.NOVEL_SOURCE_OPEN, SettingEnum.VIDEO_SOURCE_OPEN),
    SE_SOURCE_TOTAL(SettingEnum.COMIC_SOURCE_TOTAL, SettingEnum.NOVEL_SOURCE_TOTAL, SettingEnum.VIDEO_SOURCE_TOTAL),
    /**
     * The ApiData key whose value lists the source ids that the server closes, joined by "-".
     */
    SOURCE_CLOSE("COMIC_SOURCE_CLOSE", "NOVEL_SOURCE_CLOSE", "VIDEO_SOURCE_CLOSE");

    /**
     * One entry per content in code order: [0] comic, [1] novel, [2] video; SOURCE_MAP's array is
     * empty and is never indexed.
     */
    private final Object[] values;

    ValueEnum(Object... values) {
        this.values = values;
    }

    @SuppressWarnings("unchecked")
    public <T> T value() {
        int code = Data.getContentCode();
        // SOURCE_MAP is handled before the array lookup, since its values are empty and
        // values[code] would throw.
        if (this == SOURCE_MAP) {
            if (code == Data.NOVEL_CODE) {
                return (T) getSourceMap(new BaYi(), new LingYu(), new QingKan(), new QuanShu(), new QuanXiaoShuo(), new ReXin());
            } else if (code == Data.VIDEO_CODE) {
                return (T) getSourceMap(new HuYaZY(), new JinYingZY());
            }
            // Any code other than novel or video falls through to the comic sources.
            return (T) getSourceMap(new CiYuan(), new Copy(), new XinXin(), new YanShi());
        }
        // With code 1 (novel), SE_SOURCE_OPEN yields SettingEnum.NOVEL_SOURCE_OPEN; a code outside
        // 0..2 throws ArrayIndexOutOfBoundsException.
        return (T) values[code];
    }

    private static Map<Integer, Source> getSourceMap(BaseSource... sources) {
        Map<Integer, Source> map = new LinkedHashMap<>();
        for (BaseSource source : sources) {
            // Invalid sources are left out; the map keeps argument order, and a repeated id keeps
            // the later source.
            if (source.isValid()) {
                map.put(source.getSourceId(), source);
            }
        }
        return map;
    }
}
