/*
 * Stand-in for MiPush's command result (com.xiaomi.mipush.sdk), read from the broadcast that the
 * MiPushClient stand-in sends.
 */
package com.xiaomi.mipush.sdk;

import android.content.Intent;
import java.util.Arrays;
import java.util.List;

public class MiPushCommandMessage {
    static final String EXTRA_COMMAND = "command";
    static final String EXTRA_RESULT_CODE = "resultCode";
    static final String EXTRA_ARGUMENTS = "arguments";

    private final String command;
    private final long resultCode;
    private final List<String> commandArguments;

    MiPushCommandMessage(Intent intent) {
        command = intent.getStringExtra(EXTRA_COMMAND);
        resultCode = intent.getLongExtra(EXTRA_RESULT_CODE, -1L);
        String[] arguments = intent.getStringArrayExtra(EXTRA_ARGUMENTS);
        commandArguments = arguments == null ? null : Arrays.asList(arguments);
    }

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }
}
