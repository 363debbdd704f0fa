/*
 * Builds the one Retrofit instance that all of the app's API calls share, along with the OkHttp
 * interceptors behind it. Every outgoing call first passes SignInterceptor. It adds the fixed app
 * and device fields from requestBaseParameter, a timestamp, a sign computed from them, device
 * identifiers and, when logged in, an Authorization header. ThrottleInterceptor then cancels a
 * call whose URL was last seen under 10 ms earlier. Replies are handed to callbacks through a
 * main-thread executor, and PrettyJsonLogger and print shape HTTP log text for Logcat.
 */
package com.common.walker.request

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.common.walker.Constants
import com.common.walker.UserInfoManager
import com.common.walker.common.utils.DeviceIdUtil
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.prinotec.cnframework.HBApplication
import com.prinotec.nativeutils.HBNativeUtils
import com.leon.channel.helper.ChannelReaderUtil
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

object RequestManager {

    /**
     * Measured in seconds; the client built in retrofit uses it only as the connect timeout.
     */
    const val DEFAULT_TIMEOUT = 60L
    const val REQUEST_SUCCESS_CODE = 0
    const val REQUEST_SHOULD_LOGOUT = 1001

    // Logcat truncates long lines, so the message is logged in 2000-char chunks
    fun print(message: String) {
        // For example, a 4500-char message goes out as 2000, 2000 and then the remaining 500
        // chars, while a message of 2000 chars or fewer goes out in one call.
        var msg = message
        while (msg.length > 2000) {
            Log.d("HttpLogging", msg.substring(0, 2000))
            msg = msg.substring(2000)
        }
        Log.d("HttpLogging", msg)
    }

    /**
     * Pretty-prints log lines that parse as JSON; the brace or bracket check only decides whether
     * parsing is tried at all.
     */
    class PrettyJsonLogger : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            if (message.contains("{") || message.contains("[")) {
                try {
                    val gson = GsonBuilder().setPrettyPrinting().create()
                    val obj = JsonParser.parseString(message)
                    val prettyMsg = gson.toJson(obj)
                    // The leading newline starts the JSON block on its own Logcat line.
                    print(" \n" + prettyMsg)
                    return
                } catch (e: Exception) {
                }
            }
            // Reached both by text with no brace or bracket and by text that contains one but
            // fails to parse; either way the line is logged unchanged.
            print(message)
        }
    }

    class SignInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()

            // Copied into a mutable map so the per-call timestamp never touches the shared base
            // map. The sign is computed over this map only: the base fields plus the timestamp,
            // not the caller's own fields or the imei pair.
            val parameters: MutableMap<String, String> = HashMap(requestBaseParameter)
            // Seconds since the epoch; for example, 12345678 ms becomes "12345".
            parameters["timestamp"] = (System.currentTimeMillis() / 1000).toString()
            // Only POST gets a rebuilt body; every other method, GET included, takes the
            // query-string branch.
            val requestBuilder = if ("POST" == request.method) {
                if (request.body is MultipartBody) {
                    val multipartBuilder = MultipartBody.Builder()
                    multipartBuilder.setType(MultipartBody.FORM)
                    multipartBuilder.addPart((request.body as MultipartBody).part(0))
                    val sign = HBNativeUtils.getEncodeRequestString(parameters, HBApplication.context)
                    multipartBuilder.addFormDataPart("sign", sign)
                    multipartBuilder.addFormDataPart("imei", DeviceIdUtil.getIMEI(HBApplication.context))
                    multipartBuilder.addFormDataPart("imei_device_id", DeviceIdUtil.createImeiDeviceId(HBApplication.context))
                    for (entry in parameters.entries) {
                        multipartBuilder.addFormDataPart(entry.key, entry.value)
                    }
                    request.newBuilder().post(multipartBuilder.build())
                } else {
                    // Serves both form-encoded POSTs and bodiless ones such as getCheckList, whose
                    // empty body is replaced by a form holding just the added fields.
                    val formBuilder = FormBody.Builder()
                    if (request.body is FormBody) {
                        val body = request.body as FormBody
                        for (i in 0 until body.size) {
                            // Encoded names and values are copied as they stand, so the caller's
                            // fields are not escaped a second time.
                            formBuilder.addEncoded(body.encodedName(i), body.encodedValue(i))
                        }
                    }
                    for (entry in parameters.entries) {
                        formBuilder.addEncoded(entry.key, entry.value)
                    }
                    val sign = HBNativeUtils.getEncodeRequestString(parameters, HBApplication.context)
                    formBuilder.addEncoded("sign", sign)
                    formBuilder.addEncoded("imei", DeviceIdUtil.getIMEI(HBApplication.context))
                    formBuilder.addEncoded("imei_device_id", DeviceIdUtil.createImeiDeviceId(HBApplication.context))
                    request.newBuilder().post(formBuilder.build())
                }
            } else {
                val httpUrlBuilder = request.url.newBuilder()
                for (entry in parameters.entries) {
                    httpUrlBuilder.addQueryParameter(entry.key, entry.value)
                }
                httpUrlBuilder.addQueryParameter("sign", HBNativeUtils.getEncodeRequestString(parameters, HBApplication.context))
                httpUrlBuilder.addQueryParameter("imei", DeviceIdUtil.getIMEI(HBApplication.context))
                httpUrlBuilder.addQueryParameter("imei_device_id", DeviceIdUtil.createImeiDeviceId(HBApplication.context))
                request.newBuilder().url(httpUrlBuilder.build())
            }
            // Login is checked here on its own, whichever endpoint the caller chose, and the
            // header is added for every method.
            if (UserInfoManager.isLogin()) {
                requestBuilder.addHeader("Authorization", UserInfoManager.authorization)
            }
            return chain.proceed(requestBuilder.build())
        }
    }

    /**
     * Maps each request URL to the epoch millis at which it last passed the check.
     */
    class ThrottleInterceptor : Interceptor {
        val requestTimes: MutableMap<String, Long> = LinkedHashMap()

        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            // The key is the URL after SignInterceptor has run. GET keys include the timestamp and
            // sign, while POST keys are the bare endpoint whatever the body holds.
            // Calls run on several dispatcher threads, so the check and the update hold the map.
            synchronized(requestTimes) {
                val lastRequestTime = requestTimes[request.url.toString()] ?: 0L
                // Suppose a URL was recorded at 1000 ms. A repeat at 1007 gives 7, so the call is
                // cancelled and 1000 stays stored; a repeat at 1012 gives 12 and stores 1012. A
                // URL never seen reads as 0, so its first call always passes.
                if (System.currentTimeMillis() - lastRequestTime < 10) {
                    chain.call().cancel()
                } else {
                    requestTimes[request.url.toString()] = System.currentTimeMillis()
                }
            }
            return chain.proceed(request)
        }
    }

    /**
     * Falls back to "000" when no channel can be read. It must be declared before
     * requestBaseParameter because object properties initialize in source order and that map reads
     * it.
     */
    val channelId = ChannelReaderUtil.getChannel(HBApplication.context) ?: "000"

    // 任务请求需要传的固定参数
    val requestBaseParameter = mapOf(
            "os" to Build.VERSION.SDK_INT.toString(),
            "version" to "2.0.1",
            "app_id" to Constants.appId,
            "channel_id" to channelId,
            "device_id" to DeviceIdUtil.createDeviceId(HBApplication.context)
    )

    private var localRetrofit: Retrofit? = null

    /**
     * Built on first read and cached in localRetrofit; later reads return the same instance, so
     * the base URL property is read only once.
     */
    val retrofit: Retrofit
        get() {
            localRetrofit?.also { return it }
            val builder = OkHttpClient.Builder().connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            // OkHttp runs application interceptors in the order they are added, so signing happens
            // before throttling.
            builder.addInterceptor(SignInterceptor())
            builder.addInterceptor(ThrottleInterceptor())
            return Retrofit.Builder()
                    // Replies are handed on on the main thread, as Retrofit does on Android.
                    .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                    // The system property "walker.baseUrl" points the app at another server.
                    .baseUrl(System.getProperty("walker.baseUrl") ?: "https://api.example")
                    .client(builder.build())
                    .build()
                    .also { localRetrofit = it }
        }

}
