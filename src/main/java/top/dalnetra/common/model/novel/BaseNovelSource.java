package top.dalnetra.common.model.novel;

import top.dalnetra.common.en.NSourceEnum;
import top.dalnetra.common.model.BaseSource;

/**
 * A novel source; its id and name come from its NSourceEnum entry.
 */
public abstract class BaseNovelSource extends BaseSource {

    public abstract NSourceEnum getNSourceEnum();

    @Override
    public int getSourceId() {
        return getNSourceEnum().getId();
    }

    @Override
    public String getSourceName() {
        return getNSourceEnum().getName();
    }
}
