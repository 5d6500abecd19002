package com.ixledor.preference

import android.content.Context
import android.content.SharedPreferences

/**
 * Holds the app's shared preferences. init must run once, from the Application, before any read.
 */
class PreferenceHelper private constructor() {
    private var manager: Manager? = null

    fun init(context: Context) {
        val appContext = context.applicationContext
        manager = Manager(appContext.getSharedPreferences(appContext.packageName + "_preferences", Context.MODE_PRIVATE))
    }

    fun manager(): Manager = checkNotNull(manager) { "PreferenceHelper.init was not called" }

    class Manager(private val preferences: SharedPreferences) {
        fun preferences(): SharedPreferences = preferences
    }

    companion object {
        val instance = PreferenceHelper()
    }
}
