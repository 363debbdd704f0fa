/*
 * Sends the coins-info request through TaskRequestHelper against the TestBackend server. It checks
 * the code and data that reach the callback.
 */
package com.common.walker.request

import com.common.walker.TestBackend
import com.prinotec.cnframework.HBApplication
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = HBApplication::class)
class RequestTest {

    @Before
    fun startBackend() {
        // Reaches the server before each test, so the request has an endpoint to answer it.
        TestBackend.server
    }

    @Test
    fun coinsInfoReachesTheCallbackThroughTheSignedEnvelope() {
        // Sets a distinct coin count on this device's visitor, so the returned 345 can only come
        // from the server.
        TestBackend.server.visitor(RequestManager.requestBaseParameter.getValue("device_id")).coins = 345
        var result: ResultData? = null
        TaskRequestHelper.getCoinsInfo(object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                result = resultData
            }
        })
        // The callback fires asynchronously; waitFor runs until result is set.
        TestBackend.waitFor { result != null }
        val data = result!!.data as JSONObject
        assertEquals(0, result!!.code)
        assertEquals(345, data.getInt("coins"))
        // The rate is fixed by the server's answer, not set by this test.
        assertEquals(10000, data.getInt("rate"))
    }
}
