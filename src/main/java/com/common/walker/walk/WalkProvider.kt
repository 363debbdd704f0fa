/*
 * Declares a content provider whose authority is the package name followed by .walk_provider. The
 * URI is built on the first getContentUri call and cached in the companion object. onCreate
 * returns true, so the provider loads successfully, but it stores nothing: query, getType and
 * insert return null, and delete and update report zero rows.
 */
package com.common.walker.walk

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

class WalkProvider : ContentProvider() {
    companion object {
        private const val AUTHORITY_NAME = ".walk_provider"
        private var contentProviderUri: Uri? = null
        fun getContentUri(context: Context): Uri? {
            // The package name of the first context passed in is used for every later call.
            if (contentProviderUri == null) {
                contentProviderUri = Uri.parse("content://" + context.packageName + AUTHORITY_NAME)
            }
            return contentProviderUri
        }
    }

    override fun onCreate(): Boolean {
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }
}
