/*
 * Two video sources with ids 1 and 2; each constant only stores the id and name passed to its
 * constructor.
 */
package top.dalnetra.common.en;

/**
 * Video sources: id and name.
 */
public enum VSourceEnum {
    HU_YA_ZY(1, "虎牙资源"),
    JIN_YING_ZY(2, "金鹰资源");

    private final int id;

    private final String name;

    VSourceEnum(int id, String name) {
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
