package com.common.walker.request

import android.util.Base64

/**
 * The protocol carries the reply's data as Base64 of its JSON text.
 */
object EncryptUtil {

    fun decrypt(data: String): String = String(Base64.decode(data, Base64.DEFAULT), Charsets.UTF_8)
}
