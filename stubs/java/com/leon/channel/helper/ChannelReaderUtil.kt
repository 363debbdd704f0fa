/*
 * Stand-in for VasDolly's channel reader (com.leon.channel:helper), which no registry here serves.
 * It reads the channel that a packaging step wrote as the APK's zip comment; an APK without one
 * has no channel.
 */
package com.leon.channel.helper

import android.content.Context
import java.io.File
import java.util.zip.ZipFile

object ChannelReaderUtil {

    fun getChannel(context: Context): String? = try {
        val apk = File(context.applicationInfo.sourceDir ?: "")
        if (apk.isFile) ZipFile(apk).use { it.comment?.trim()?.ifEmpty { null } } else null
    } catch (e: Exception) {
        null
    }
}
