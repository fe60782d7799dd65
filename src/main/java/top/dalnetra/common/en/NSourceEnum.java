/*
 * Novel source ids run from 1 to 6 in declaration order, with no id-0 entry like CSourceEnum's
 * EMPTY_SOURCE; each constant only stores its id and name.
 */
package top.dalnetra.common.en;

/**
 * Novel sources: id and name.
 */
public enum NSourceEnum {
    BA_YI(1, "八一中文"),
    LING_YU(2, "灵域小说"),
    QING_KAN(3, "请看小说"),
    QUAN_SHU(4, "全书网"),
    QUAN_XIAO_SHUO(5, "全小说"),
    RE_XIN(6, "热新小说");

    private final int id;

    private final String name;

    NSourceEnum(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
