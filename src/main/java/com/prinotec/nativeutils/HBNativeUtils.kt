package com.prinotec.nativeutils

import android.content.Context
import java.security.MessageDigest

object HBNativeUtils {

    /**
     * The sign of a request: the MD5 hex digest of its parameters as "key=value" pairs sorted by
     * key and joined with "&", followed by "&key=" and the package name. The map is not changed.
     */
    fun getEncodeRequestString(parameters: Map<String, String>, context: Context): String {
        val text = parameters.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" } + "&key=${context.packageName}"
        return MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
