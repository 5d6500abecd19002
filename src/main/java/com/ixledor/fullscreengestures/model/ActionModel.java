/*
 * Holds an action name and whether it is selected, as an immutable value compared on both fields:
 * equals uses Objects.equals on the name and == on the flag. hashCode is name.hashCode() * 31 plus
 * 1 when selected, so it needs a non-null name.
 */
package com.ixledor.fullscreengestures.model;

import java.util.Objects;

public final class ActionModel {

    private String name;
    private boolean selected;

    public ActionModel(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public final String getName() {
        return name;
    }

    public final boolean isSelected() {
        return selected;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ActionModel)) {
            return false;
        }
        ActionModel actionModel = (ActionModel) other;
        return Objects.equals(name, actionModel.name) && selected == actionModel.selected;
    }

    @Override
    public int hashCode() {
        int i = name.hashCode() * 31;
        return i + (selected ? 1 : 0);
    }

    @Override
    public String toString() {
        return "ActionModel(name=" + name + ", selected=" + selected + ")";
    }
}
