/*
 * Runs push init as on a Huawei phone and starts the HMS message service the way the system would.
 * It then checks that the listener hears only the Huawei init and a token.
 */
package com.prinotec.pushunion

import android.os.Looper
import com.prinotec.cnframework.HBApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
@Config(application = HBApplication::class)
class HBPushManagerTest {

    @Test
    fun initOnAHuaweiPhoneHandsTheHmsTokenToTheListener() {
        // Set before init, so the manufacturer check picks the Huawei path.
        ShadowBuild.setManufacturer("HUAWEI")
        val heard = mutableListOf<String>()
        // Each callback records its vendor, so any call to the wrong vendor shows up in heard.
        val listener = object : HBPushListener {
            override fun onVivoPushInited() { heard += "vivo" }
            override fun onVivoPushToken(token: String?) { heard += "vivo token" }
            override fun onHuaweiPushInited() { heard += "huawei" }
            override fun onHuaweiPushToken(token: String?) { heard += "huawei token $token" }
            override fun onOppoPushInited() { heard += "oppo" }
            override fun onOppoPushToken(token: String?) { heard += "oppo token" }
            override fun onXiaomiPushInited() { heard += "xiaomi" }
        }
        val app = RuntimeEnvironment.getApplication()

        HBPushManager.init(app, true, listener)
        // Runs init's queued main-looper work, which starts the HMS service.
        shadowOf(Looper.getMainLooper()).idle()
        // The system starts the manifest's HMS service with the token intent.
        val intent = shadowOf(app).nextStartedService
        // create and then startCommand with flags 0 and start ID 1 deliver the intent to the
        // service.
        Robolectric.buildService(HBHmsMessageService::class.java, intent).create().startCommand(0, 1)

        // Exactly two events: the Huawei init first, then its token.
        assertEquals(2, heard.size)
        assertEquals("huawei", heard[0])
        // The token must be 36 characters of lowercase hex digits and dashes; the message shows
        // the actual text on failure.
        assertTrue(heard[1], heard[1].matches(Regex("huawei token [0-9a-f-]{36}")))
    }
}
