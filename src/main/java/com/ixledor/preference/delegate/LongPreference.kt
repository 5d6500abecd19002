/*
 * Backs a Long property with one key of PreferenceHelper's shared preferences. Each access goes
 * through PreferenceHelper.instance, which fails until init has run.
 */
package com.ixledor.preference.delegate

import com.ixledor.preference.PreferenceHelper
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A Long property stored under key in the PreferenceHelper preferences.
 */
class LongPreference(private val key: String, private val defaultValue: Long) : ReadWriteProperty<Any, Long> {
    /**
     * Gives defaultValue until the key has been stored.
     */
    override fun getValue(thisRef: Any, property: KProperty<*>): Long =
        PreferenceHelper.instance.manager().preferences().getLong(key, defaultValue)

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Long) {
        PreferenceHelper.instance.manager().preferences().edit().putLong(key, value).apply()
    }
}
