package com.prinotec.cnframework.mmkv

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

/**
 * Declares the authority under which HBMMKV and the app tell each other's processes of changes.
 * It holds no rows: the values themselves stay in HBMMKV.
 */
class HBMMKVProvider : ContentProvider() {

    companion object {
        fun getContentUri(context: Context): Uri = Uri.parse("content://${context.packageName}.mmkv")
    }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
