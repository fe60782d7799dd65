/*
 * Holds one skin's style resource id, display name, and dark and VIP flags. SkinManager creates
 * one per skin id and reads these values to register and label skins.
 */
package com.qc.common.skin;

public class ThemeInfo {

    private int style;

    private String name;

    private boolean isDark;

    /**
     * Defaults to true, so the two shorter constructors create VIP skins unless setVip(false) is
     * called later.
     */
    private boolean isVip = true;

    public ThemeInfo(int style, String name) {
        this.style = style;
        this.name = name;
    }

    public ThemeInfo(int style, String name, boolean isDark) {
        this.style = style;
        this.name = name;
        this.isDark = isDark;
    }

    public ThemeInfo(int style, String name, boolean isDark, boolean isVip) {
        this.style = style;
        this.name = name;
        this.isDark = isDark;
        this.isVip = isVip;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDark() {
        return isDark;
    }

    public void setDark(boolean dark) {
        isDark = dark;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }
}
