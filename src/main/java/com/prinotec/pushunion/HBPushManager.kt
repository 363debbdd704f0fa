/*
 * Picks one vendor push channel for the device, registers the app with it, and reports readiness
 * and registration ids to a single listener. It tries vivo first whenever the vivo SDK reports
 * support. Otherwise it tries Huawei or Honor by manufacturer name, then OPPO when the Heytap SDK
 * reports support after its own init, and last Xiaomi by manufacturer name; a device matching none
 * of these registers nothing and gets no callback. App ids and keys come from string resources the
 * app must override, and an empty one throws in debug builds but is only logged in release, where
 * registration goes ahead anyway. HBHmsMessageService and HBXiaomiPushReceiver also read the
 * listener stored here, to deliver the Huawei token and Xiaomi readiness.
 */
package com.prinotec.pushunion

import android.content.Context
import android.os.Build
import android.util.AndroidRuntimeException
import android.util.Log
import com.heytap.msp.push.HeytapPushManager
import com.heytap.msp.push.callback.ICallBackResultService
import com.huawei.hmf.tasks.OnCompleteListener
import com.huawei.hms.push.HmsMessaging
import com.vivo.push.IPushActionListener
import com.vivo.push.PushClient
import com.xiaomi.channel.commonutils.logger.LoggerInterface
import com.xiaomi.mipush.sdk.Logger
import com.xiaomi.mipush.sdk.MiPushClient

object HBPushManager {
    private const val TAG = "HBPushManager"

    const val BRAND_TYPE_OPPO = 1

    const val BRAND_TYPE_VIVO = 2

    const val BRAND_TYPE_HUAWEI = 4


    /**
     * Set only by init and read by the vendor callbacks here and in the service and receiver;
     * reading it before init throws UninitializedPropertyAccessException, and a second init call
     * replaces it.
     */
    internal lateinit var listener: HBPushListener

    /**
     * Trims leading and trailing characters at or below the space code (spaces and control
     * characters) and turns a null manufacturer into an empty string, so the brand checks never
     * see null.
     */
    private fun getManufacturer(): String = Build.MANUFACTURER?.trim { it <= ' ' } ?: ""


    /**
     * Substring match on the lowercased name, so " HONOR " trims to "HONOR", lowers to "honor" and
     * counts as Huawei; lowercasing uses the default locale.
     */
    private fun isHuawei(): Boolean {
        return getManufacturer().toLowerCase().contains("huawei") || getManufacturer().toLowerCase()
            .contains("honor")
    }

    private fun isXiaomi(): Boolean {
        return getManufacturer().toLowerCase().contains("xiaomi")
    }

    /**
     * Runs at most one vendor's registration per call; results arrive later through SDK callbacks,
     * not as a return value.
     */
    fun init(context: Context, debug: Boolean, listener: HBPushListener) {
        Log.d(TAG, "init")
        // Stored before any SDK call because every success path below, and in the message service
        // and receiver, reports through it.
        this.listener = listener
        // vivo support is checked before any manufacturer test, so a device whose vivo SDK reports
        // support never reaches the Huawei, OPPO or Xiaomi branches.
        val vivoSupport = PushClient.getInstance(context).isSupport
        if (vivoSupport) {
            Log.d(TAG, "vivo push init")
            val vivoAppId = context.getString(R.string.vivo_app_id)
            val vivoAppKey = context.getString(R.string.vivo_app_key)
            val vivoAppSecret = context.getString(R.string.vivo_app_secret)
            // Each empty value throws in debug, while release only logs and still initializes vivo
            // with the empty value.
            if (vivoAppId.isEmpty()) {
                if (debug) {
                    throw AndroidRuntimeException("应用的string.xml需要覆盖vivo_app_id")
                } else {
                    Log.e(TAG, "应用的string.xml需要覆盖vivo_app_id")
                }
            }
            if (vivoAppKey.isEmpty()) {
                if (debug) {
                    throw AndroidRuntimeException("应用的string.xml需要覆盖vivo_app_key")
                } else {
                    Log.e(TAG, "应用的string.xml需要覆盖vivo_app_key")
                }
            }
            if (vivoAppSecret.isEmpty()) {
                if (debug) {
                    throw AndroidRuntimeException("应用的string.xml需要覆盖vivo_app_secret")
                } else {
                    Log.e(TAG, "应用的string.xml需要覆盖vivo_app_secret")
                }
            }
            // initialize comes before turnOnPush, and the regId is read only after the state
            // callback reports 0.
            PushClient.getInstance(context).initialize()
            PushClient.getInstance(context).turnOnPush(object : IPushActionListener {
                override fun onStateChanged(state: Int) {
                    // State 0 counts as success: the listener gets readiness and then the current
                    // regId; any other state is only logged, so the listener hears nothing.
                    if (state == 0) {
                        val pushClient = PushClient.getInstance(context)
                        Log.d(TAG, "Vivo PushClient 初始化成功 regId:${pushClient.regId}")
                        listener.onVivoPushInited()
                        listener.onVivoPushToken(PushClient.getInstance(context).regId)

                    } else {
                        Log.e(TAG, "Vivo PushClient 初始化失败，state:$state")
                    }
                }
            })


        } else {
            if (isHuawei()) {
                Log.d(TAG, "华为 push init")
                // Automatic init lets HMS issue a token without an explicit request; that token
                // reaches the listener through HBHmsMessageService.onNewToken, not through this
                // branch, which only reports readiness.
                HmsMessaging.getInstance(context).isAutoInitEnabled = true

                val onCompleteListener = OnCompleteListener<Void> {
                    if (it.isSuccessful) {
                        Log.d(TAG, "Hms turnOnPush 成功")
                        listener.onHuaweiPushInited()
                    } else {
                        Log.e(TAG, "Hms turnOnPush 失败，failed:${it.exception.message}")
                    }

                }

                HmsMessaging.getInstance(context)
                    .turnOnPush().addOnCompleteListener(onCompleteListener)

            } else {
                Log.d(TAG, "oppo push init")
                // The Heytap SDK is initialized on every device that reaches this branch,
                // including non-OPPO ones, and only then asked whether push is supported.
                HeytapPushManager.init(context, debug)
                if (HeytapPushManager.isSupportPush()) {
                    Log.d(TAG, "oppo push support")
                    val oppoAppKey = context.getString(R.string.oppo_app_key)
                    val oppoAppSecret = context.getString(R.string.oppo_app_secret)
                    // Same rule as for vivo: an empty key or secret throws in debug, is only
                    // logged in release, and registration still runs.
                    if (oppoAppKey.isEmpty()) {
                        if (debug) {
                            throw AndroidRuntimeException("应用的string.xml需要覆盖oppo_app_key")
                        } else {
                            Log.e(TAG, "应用的string.xml需要覆盖oppo_app_key")
                        }
                    }
                    if (oppoAppSecret.isEmpty()) {
                        if (debug) {
                            throw AndroidRuntimeException("应用的string.xml需要覆盖oppo_app_secret")
                        } else {
                            Log.e(TAG, "应用的string.xml需要覆盖oppo_app_secret")
                        }
                    }
                    HeytapPushManager.register(
                        context,
                        context.getString(R.string.oppo_app_key),
                        context.getString(R.string.oppo_app_secret),
                        object : ICallBackResultService {
                            override fun onGetNotificationStatus(
                                responseCode: Int,
                                notificationStatus: Int
                            ) {
                                Log.d(
                                    TAG,
                                    "HeytapPushManager onGetNotificationStatus responseCode:$responseCode status:$notificationStatus"
                                )
                            }

                            override fun onGetPushStatus(responseCode: Int, status: Int) {
                                Log.d(
                                    TAG,
                                    "HeytapPushManager onGetPushStatus responseCode:$responseCode status:$status"
                                )
                            }

                            override fun onRegister(
                                responseCode: Int,
                                registerID: String?
                            ) {
                                Log.d(
                                    TAG,
                                    "HeytapPushManager onRegister responseCode:$responseCode registerID:$registerID"
                                )
                                // responseCode 0 means registered: readiness is reported first,
                                // then the register id, which may be null; any other code is only
                                // logged.
                                if (responseCode == 0) {
                                    listener.onOppoPushInited()
                                    listener.onOppoPushToken(registerID)
                                }
                            }

                            override fun onSetPushTime(responseCode: Int, pushTime: String?) {
                                Log.d(
                                    TAG,
                                    "HeytapPushManager onSetPushTime responseCode:$responseCode pushTime:$pushTime"
                                )
                            }

                            override fun onUnRegister(responseCode: Int) {
                                Log.d(TAG, "HeytapPushManager onUnRegister responseCode:$responseCode")
                            }
                        })
                } else {
                    Log.d(TAG, "oppo push not support")
                    // Xiaomi is tried only after vivo, Huawei and OPPO have all been ruled out,
                    // and only by manufacturer name.
                    if (isXiaomi()) {
                        Log.d(TAG, "xiaomi push init")
                        // The xiaomi_app_id string fills xiaomiAppKey and xiaomi_app_key fills
                        // xiaomiAppSecret; they are passed to registerPush in that order.
                        val xiaomiAppKey = context.getString(R.string.xiaomi_app_id)
                        val xiaomiAppSecret = context.getString(R.string.xiaomi_app_key)
                        if (xiaomiAppKey.isEmpty()) {
                            if (debug) {
                                throw AndroidRuntimeException("应用的string.xml需要覆盖xiaomi_app_id")
                            } else {
                                Log.e(TAG, "应用的string.xml需要覆盖xiaomi_app_id")
                            }
                        }
                        if (xiaomiAppSecret.isEmpty()) {
                            if (debug) {
                                throw AndroidRuntimeException("应用的string.xml需要覆盖xiaomi_app_key")
                            } else {
                                Log.e(TAG, "应用的string.xml需要覆盖xiaomi_app_key")
                            }
                        }
                        // Registration is asynchronous; its outcome arrives in
                        // HBXiaomiPushReceiver, which reports readiness to the listener.
                        MiPushClient.registerPush(
                            context,
                            xiaomiAppKey,
                            xiaomiAppSecret
                        )
                        // Routes Xiaomi SDK log output to Logcat at debug level under this
                        // object's TAG; setTag is ignored, so every line carries that TAG.
                        Logger.setLogger(context, object : LoggerInterface {
                            override fun setTag(tag: String) {
                            }

                            override fun log(content: String, t: Throwable) {
                                Log.d(TAG, content, t)
                            }

                            override fun log(content: String) {
                                Log.d(TAG, content)
                            }
                        })
                    }

                }

            }

        }
    }
}
