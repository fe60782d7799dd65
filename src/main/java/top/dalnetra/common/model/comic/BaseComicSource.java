package top.dalnetra.common.model.comic;

import top.dalnetra.common.en.CSourceEnum;
import top.dalnetra.common.model.BaseSource;

/**
 * A comic source; its id and name come from its CSourceEnum entry.
 */
public abstract class BaseComicSource extends BaseSource {

    public abstract CSourceEnum getCSourceEnum();

    @Override
    public int getSourceId() {
        return getCSourceEnum().getId();
    }

    @Override
    public String getSourceName() {
        return getCSourceEnum().getName();
    }
}
