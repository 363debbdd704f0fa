/*
 * Stand-in for MiPush's log hook (com.xiaomi.mipush.sdk): the MiPushClient stand-in logs through
 * the logger that the app sets.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface loggerInterface) {
        logger = loggerInterface;
    }

    static void log(String content) {
        if (logger != null) {
            logger.log(content);
        }
    }
}
