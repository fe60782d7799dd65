package top.dalnetra.common.en;

/**
 * Comic sources: id and name. EMPTY_SOURCE is for the sources that have no entry of their own.
 */
public enum CSourceEnum {
    EMPTY_SOURCE(0, "无"),
    CI_YUAN(1, "次元漫画"),
    YAN_SHI(2, "炎狮漫画");

    private final int id;

    private final String name;

    CSourceEnum(int id, String name) {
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
