/*
 * Handles Xiaomi push SDK callbacks for one receiver instance. A successful register result tells
 * HBPushManager's listener that Xiaomi push is ready, without passing the reg id on. Every other
 * callback only copies the latest command arguments or message fields into private fields. Each
 * command branch acts only when the result code is 0, and message callbacks store the content plus
 * at most one of topic, alias or user account.
 */
package com.prinotec.pushunion

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.xiaomi.mipush.sdk.MiPushClient
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver

class HBXiaomiPushReceiver : PushMessageReceiver() {
    private companion object {
        const val TAG = "HBXiaomiPushReceiver"
    }

    private val resultCode: Long = -1L

    private var message: String? = null
    private var regId: String? = null
    private var alias: String? = null
    private var topic: String? = null
    private var userAccount: String? = null
    private var startTime: String? = null
    private var endTime: String? = null
    private var command: String? = null
    private var reason: String? = null

    override fun onReceiveRegisterResult(context: Context?, message: MiPushCommandMessage) {
        val command: String? = message.command
        // A null argument list becomes empty, so the size checks give null rather than an index
        // error when an argument is missing.
        val arguments: List<String> = message.commandArguments ?: listOf()
        val cmdArg1 = if (arguments.size > 0) arguments.get(0) else null
        if (MiPushClient.COMMAND_REGISTER == command) {
            val resultCode = message.resultCode
            // resultCode is a Long compared as an Int; 0 is success, and then the first argument
            // is kept as the reg id.
            if (resultCode.toInt() == 0) {
                this.regId = cmdArg1
                // Only readiness reaches the listener; onXiaomiPushToken is not called from this
                // receiver, so the stored regId stays here.
                HBPushManager.listener.onXiaomiPushInited()
            }
        }
    }

    /**
     * Commands other than those checked, and any non-zero result, change no field.
     */
    override fun onCommandResult(context: Context?, message: MiPushCommandMessage) {
        val command: String? = message.command
        val arguments: List<String> = message.commandArguments ?: listOf()
        val cmdArg1 = if (arguments.size > 0) arguments.get(0) else null
        val cmdArg2 = if (arguments.size > 1) arguments.get(1) else null
        if (MiPushClient.COMMAND_REGISTER == command) {
            val resultCode = message.resultCode
            if (resultCode.toInt() == 0) {
                this.regId = cmdArg1
                Log.d(TAG, "onCommandResult regId:" + this.regId)

            }
        } else if (MiPushClient.COMMAND_SET_ALIAS == command) {
            val resultCode = message.resultCode
            if (resultCode.toInt() == 0) {
                this.alias = cmdArg1
            }

        } else if (MiPushClient.COMMAND_UNSET_ALIAS == command) {
            val resultCode = message.resultCode
            if (resultCode.toInt() == 0) {
                this.alias = cmdArg1
            }

        } else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC == command) {
            val resultCode = message.resultCode
            if (resultCode.toInt() == 0) {
                this.topic = cmdArg1
            }

        } else if (MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC == command) {
            val resultCode = message.resultCode
            if (resultCode.toInt() == 0) {
                this.topic = cmdArg1
            }

        } else if (MiPushClient.COMMAND_SET_ACCEPT_TIME == command) {
            val resultCode = message.resultCode
            // Only the accept-time command uses two arguments: the first is the start time and the
            // second the end time, each null if missing.
            if (resultCode.toInt() == 0) {
                this.startTime = cmdArg1
                this.endTime = cmdArg2
            }

        }
    }

    // 当通知消息到达时的回调
    override fun onNotificationMessageArrived(context: Context?, message: MiPushMessage) {
        this.message = message.content
        // Only the first non-empty of topic, alias and user account is stored, with null counting
        // as empty; for example, an empty topic and alias "a" set alias and leave userAccount
        // untouched.
        if (!TextUtils.isEmpty(message.topic)) {
            this.topic = message.topic
        } else if (!TextUtils.isEmpty(message.alias)) {
            this.alias = message.alias
        } else if (!TextUtils.isEmpty(message.userAccount)) {
            this.userAccount = message.userAccount
        }

    }

    /**
     * Same field rule as for an arriving notification.
     */
    override fun onNotificationMessageClicked(context: Context?, message: MiPushMessage) {
        this.message = message.content
        if (!TextUtils.isEmpty(message.topic)) {
            this.topic = message.topic
        } else if (!TextUtils.isEmpty(message.alias)) {
            this.alias = message.alias
        } else if (!TextUtils.isEmpty(message.userAccount)) {
            this.userAccount = message.userAccount
        }

    }

    /**
     * Same field rule; the content overwrites the message left by earlier callbacks.
     */
    override fun onReceivePassThroughMessage(context: Context?, message: MiPushMessage) {
        this.message = message.content
        if (!TextUtils.isEmpty(message.topic)) {
            this.topic = message.topic
        } else if (!TextUtils.isEmpty(message.alias)) {
            this.alias = message.alias
        } else if (!TextUtils.isEmpty(message.userAccount)) {
            this.userAccount = message.userAccount
        }


    }
}
