/*
 * Describes an app by package id, display name and an isExisted flag that setExisted can change
 * later. Equality and the hash cover all three fields, so flipping isExisted changes both, and an
 * instance already stored in a hash-based collection stays filed under its old hash. hashCode
 * needs a non-null packageId and name.
 */
package com.ixledor.fullscreengestures.model;

import java.util.Objects;

public final class AppModel {

    private String packageId;
    private String name;
    private boolean isExisted;

    public AppModel(String packageId, String name, boolean isExisted) {
        this.packageId = packageId;
        this.name = name;
        this.isExisted = isExisted;
    }

    public final String getName() {
        return name;
    }

    public final String getPackageId() {
        return packageId;
    }

    public final boolean isExisted() {
        return isExisted;
    }

    public final void setExisted(boolean existed) {
        isExisted = existed;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AppModel)) {
            return false;
        }
        AppModel appModel = (AppModel) other;
        if (Objects.equals(packageId, appModel.packageId)) {
            if (Objects.equals(name, appModel.name)) {
                if (isExisted == appModel.isExisted) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // With hashes p and n this gives (p*31 + n)*31, plus 1 when isExisted; int arithmetic
        // wraps on overflow.
        int i = ((packageId.hashCode() * 31) + name.hashCode()) * 31;
        return i + (isExisted ? 1 : 0);
    }

    @Override
    public String toString() {
        return "AppModel(packageId=" + packageId + ", name=" + name + ", isExisted=" + isExisted + ")";
    }
}
