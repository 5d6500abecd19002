/*
 * An immutable value for one entry of a language list: its display name, its code, and whether it
 * is marked selected, all fixed when it is built.
 */
package com.ixledor.fullscreengestures.model;

public final class LanguageItem {

    private final String name;
    private final String code;
    private final boolean selected;

    public LanguageItem(String name, String code, boolean selected) {
        this.name = name;
        this.code = code;
        this.selected = selected;
    }

    public final String getName() {
        return name;
    }

    public final String getCode() {
        return code;
    }

    public final boolean isSelected() {
        return selected;
    }
}
