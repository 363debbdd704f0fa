package com.prinotec.cnframework.mmkv

import android.content.Context
import android.content.SharedPreferences
import android.database.ContentObserver
import android.net.Uri
import com.prinotec.cnframework.HBApplication

/**
 * A key-value store shared by the app's processes. HBMMKV itself is the default store and
 * customized(name) opens a store of its own. Each access reopens the store in multi-process mode,
 * so a value written by another process is read. Changes of a key are told to observers through
 * HBMMKVProvider's uri with the key appended.
 */
open class HBMMKV(private val name: String) {

    companion object : HBMMKV("hb_mmkv") {
        fun customized(name: String) = HBMMKV(name)
    }

    @Suppress("DEPRECATION")
    private val preferences: SharedPreferences
        get() = HBApplication.context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS)

    fun getBoolean(key: String, defaultValue: Boolean) = preferences.getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun getString(key: String, defaultValue: String): String = preferences.getString(key, defaultValue) ?: defaultValue

    fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()

    fun getLong(key: String, defaultValue: Long) = preferences.getLong(key, defaultValue)

    fun putLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()

    fun getInt(key: String, defaultValue: Int) = preferences.getInt(key, defaultValue)

    fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    fun getStringSet(key: String, defaultValue: Set<String>): Set<String> =
        preferences.getStringSet(key, defaultValue)?.toSet() ?: defaultValue

    fun putStringSet(key: String, value: Set<String>) = preferences.edit().putStringSet(key, value).apply()

    fun notifyChange(context: Context, key: String) {
        context.contentResolver.notifyChange(keyUri(context, key), null)
    }

    fun registerObserver(context: Context, observer: ContentObserver, key: String) {
        context.contentResolver.registerContentObserver(keyUri(context, key), false, observer)
    }

    fun unregisterObserver(context: Context, observer: ContentObserver) {
        context.contentResolver.unregisterContentObserver(observer)
    }

    private fun keyUri(context: Context, key: String): Uri =
        Uri.withAppendedPath(HBMMKVProvider.getContentUri(context), key)
}
