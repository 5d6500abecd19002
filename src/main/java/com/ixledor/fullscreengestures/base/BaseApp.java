/*
 * Initializes the shared preference helper with this application when the process starts, then
 * creates an AppOpenManager from the app and its context and keeps it in a field.
 */
package com.ixledor.fullscreengestures.base;

import android.app.Application;

import com.ixledor.fullscreengestures.util.AppOpenManager;
import com.ixledor.preference.PreferenceHelper;

public final class BaseApp extends Application {

    private AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceHelper.Companion.getInstance().init(this);
        appOpenManager = new AppOpenManager(this, getApplicationContext());
    }
}
