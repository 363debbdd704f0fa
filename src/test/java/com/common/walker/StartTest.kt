/*
 * Launches the app from the launcher and checks its first screens against values planted
 * beforehand. Today's steps go into HBMMKV and are read by the home tab. Coins go onto the
 * backend's record for this device's visitor and are read by the Me tab.
 */
package com.common.walker

import android.widget.TextView
import com.common.walker.modules.me.MeFragment
import com.common.walker.request.RequestManager
import com.common.walker.walk.WalkManager
import com.prinotec.cnframework.mmkv.HBMMKV
import kotlinx.android.synthetic.main.fragment_home.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherOpensTheHomeTabWithTodayStepsAndTheBalance() {
        // The balance is the stand-in's: 5678 and whatever the day's automatic check-in adds.
        HBMMKV.putInt(WalkManager.MMKV_TODAY_STEP, 1234)
        val visitor = TestBackend.server.visitor(RequestManager.requestBaseParameter.getValue("device_id"))
        visitor.coins = 5678
        val activity = AppHost.launch() as MainActivity
        assertEquals("1234", activity.todayStepCount.text.toString())
        val me = activity.supportFragmentManager.fragments.first { it is MeFragment }.requireView()
        // visitor.coins is read after launch, so the expected value includes whatever the app's
        // start added.
        assertEquals(visitor.coins.toString(), me.findViewById<TextView>(R.id.coinsTextView).text.toString())
    }
}
