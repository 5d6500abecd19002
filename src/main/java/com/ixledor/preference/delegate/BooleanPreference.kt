/*
 * Backs a Boolean property with one key of PreferenceHelper's shared preferences. Each get and set
 * goes through PreferenceHelper.instance, so any access before init fails.
 */
package com.ixledor.preference.delegate

import com.ixledor.preference.PreferenceHelper
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A Boolean property stored under key in the PreferenceHelper preferences.
 */
class BooleanPreference(private val key: String, private val defaultValue: Boolean) : ReadWriteProperty<Any, Boolean> {
    override fun getValue(thisRef: Any, property: KProperty<*>): Boolean =
        PreferenceHelper.instance.manager().preferences().getBoolean(key, defaultValue)

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) {
        // apply updates memory at once and writes to disk later.
        PreferenceHelper.instance.manager().preferences().edit().putBoolean(key, value).apply()
    }
}
