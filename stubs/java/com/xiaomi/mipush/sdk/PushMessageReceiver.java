/*
 * Stand-in for MiPush's receiver (com.xiaomi.mipush.sdk): it turns the register result broadcast
 * of the MiPushClient stand-in into onReceiveRegisterResult and onCommandResult, as MiPush does.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Only register results reach the callbacks in this stub; MiPush also delivers other
        // commands' results and pushed messages to this receiver.
        if (MiPushClient.ACTION_RECEIVE_MESSAGE.equals(intent.getAction())
                && MiPushClient.COMMAND_REGISTER.equals(intent.getStringExtra(MiPushCommandMessage.EXTRA_COMMAND))) {
            MiPushCommandMessage message = new MiPushCommandMessage(intent);
            onReceiveRegisterResult(context, message);
            onCommandResult(context, message);
        }
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }
}
