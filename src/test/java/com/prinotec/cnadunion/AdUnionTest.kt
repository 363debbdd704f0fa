/*
 * Checks the ad union's config gating, vendor choice, reward-video event order and ad pool against
 * the TestBackend server. HBAdConfigManager.init fetches the config, and downloadConfig waits
 * until adEnable turns true. Before that, the placement checks and loads shown here fail. Loaded
 * records whichever of the ad or the failure message a load hands back, and loadInterstitial waits
 * until one is set. A plain Activity from setUp is the context for every call.
 */
package com.prinotec.cnadunion

import android.app.Activity
import com.common.walker.Constants
import com.common.walker.TestBackend
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdPool
import com.prinotec.cnadunion.adtype.HBBaseAd
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAd
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAdManager
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAd
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdListener
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdManager
import com.prinotec.cnadunion.adtype.splash.HBSplashAdManager
import com.prinotec.cnadunion.advendor.qq.HBQQAdHelper
import com.prinotec.cnframework.HBApplication
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = HBApplication::class)
class AdUnionTest {

    private lateinit var activity: Activity

    /** What a load hands back: the ad, or the failure's message. */
    private class Loaded<T> : HBAdLoadListener<T> {
        /**
         * Both stay null until the listener fires; the waits test for either one being set.
         */
        var ad: T? = null
        var failure: String? = null
        override fun onSucceed(ad: T) {
            this.ad = ad
        }

        override fun onFailed(message: String) {
            failure = message
        }
    }

    @Before
    fun setUp() {
        TestBackend.server
        // A bare Activity is enough as the context that the managers and ads are given.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun downloadConfig() {
        HBAdConfigManager.init(activity, Constants.adId)
        // adEnable turns true only once the config has arrived, so placement checks after this see
        // the server's placements.
        TestBackend.waitFor { HBAdConfigManager.adEnable }
    }

    private fun loadInterstitial(placement: String) = Loaded<HBInterstitialAd>().also {
        HBInterstitialAdManager.loadAd(activity, placement, it)
        TestBackend.waitFor { it.ad != null || it.failure != null }
    }

    @Test
    fun placementsStayDisabledUntilTheConfigHasArrived() {
        assertFalse(HBAdConfigManager.adEnable)
        assertNull(HBAdConfigManager.getDownloadConfigString(activity))
        assertFalse(HBSplashAdManager.isAdPlacementEnable("splash"))
        val loaded = Loaded<HBRewardVideoAd>()
        HBRewardVideoAdManager.loadAd(activity, "reward_video", loaded)
        // No wait is needed here: with no config the load fails during the call, and its message
        // says no ad info was found.
        assertTrue(loaded.failure!!.contains("adInfo == null"))

        downloadConfig()
        assertTrue(HBSplashAdManager.isAdPlacementEnable("splash_huawei"))
        assertTrue(HBRewardVideoAdManager.isAdPlacementEnable("reward_video"))
        // The stored download config is JSON, and it reports adEnable after the fetch.
        assertTrue(JSONObject(HBAdConfigManager.getDownloadConfigString(activity)!!).getBoolean("adEnable"))
    }

    @Test
    fun shownRewardVideoVerifiesTheRewardBeforeItCloses() {
        downloadConfig()
        val loaded = Loaded<HBRewardVideoAd>()
        HBRewardVideoAdManager.loadAd(activity, "sport_reward_video", loaded)
        // Waits only for the ad; a failure here shows up as a timeout.
        TestBackend.waitFor { loaded.ad != null }
        val events = mutableListOf<String>()
        loaded.ad!!.show(object : HBRewardVideoAdListener {
            override fun onAdClicked() {}
            override fun onAdClose() { events += "close" }
            override fun onAdFailed(message: String) { events += "failed" }
            override fun onAdViewed() { events += "viewed" }
            override fun onRewardVerify() { events += "reward" }
            override fun onVideoComplete() { events += "complete" }
        }, activity)
        TestBackend.waitFor { "close" in events }
        // The listener must hear viewed, complete and reward before close, in that order. The wait
        // ends on close, so every earlier event has already been recorded.
        assertEquals(listOf("viewed", "complete", "reward", "close"), events)
        // This placement is served by the vendor named "oneway" in the config.
        assertEquals("oneway", loaded.ad!!.adInfo.adVendorTypeName)
    }

    @Test
    fun placementMissingFromTheConfigIsDisabledAndFailsToLoad() {
        downloadConfig()
        assertFalse(HBInterstitialAdManager.isAdPlacementEnable("no_such_placement"))
        // A known name under another type is missing too.
        assertFalse(HBInterstitialAdManager.isAdPlacementEnable("reward_video"))
        val loaded = Loaded<HBInterstitialAd>()
        // The failure is reported during the call, so loaded is checked without waiting.
        HBInterstitialAdManager.loadAd(activity, "reward_video", loaded)
        assertNull(loaded.ad)
        assertTrue(loaded.failure!!.contains("adInfo == null"))
    }

    @Test
    fun vendorsAreTriedInOrderAndOneThatShowedLatelyComesLast() {
        downloadConfig()
        // QQ, then TuiYa: QQ showed within the request interval, so TuiYa serves.
        HBQQAdHelper.setLastShowAdTime("close_interstitial")
        assertEquals(AdVenderType.TUIYA.typeId, loadInterstitial("close_interstitial").ad!!.adInfo.adVendorType)
        // A vendor that showed lately is still tried when no other is left.
        HBQQAdHelper.setLastShowAdTime("breakthrough_interstitial_qq")
        // QQ is the only vendor left for this placement, so it serves despite having shown lately.
        assertEquals(AdVenderType.QQ.typeId, loadInterstitial("breakthrough_interstitial_qq").ad!!.adInfo.adVendorType)
        // TT has no interstitial loader here, so the next vendor serves.
        assertEquals(AdVenderType.QQ.typeId, loadInterstitial("breakthrough_interstitial_tt").ad!!.adInfo.adVendorType)
    }

    @Test
    fun poolServesTheHeaviestAdAndDropsExpiredOnes() {
        val pool = HBAdPool<HBBaseAd>()
        // ageSeconds moves the ad's creation time back by that many seconds; weight is the last
        // AdInfo argument.
        fun ad(weight: Int, ageSeconds: Long) = object : HBBaseAd("home_bottom", AdInfo("1", 2, "qq", 0, 60, weight),
            System.currentTimeMillis() - ageSeconds * 1000) {}
        val light = ad(1, 0)
        val heavy = ad(5, 0)
        pool.addAd(light)
        pool.addAd(heavy)
        assertTrue(pool.existValidAd("home_bottom"))
        // The pool hands out the weight-5 ad before the weight-1 ad, and each pop removes the ad.
        assertEquals(heavy, pool.popAd("home_bottom"))
        assertEquals(light, pool.popAd("home_bottom"))

        // An expired heavy ad does not hide a valid light one.
        pool.addAd(light)
        // Created 61 s ago, this weight-9 ad counts as expired, so the light ad is served.
        pool.addAd(ad(9, 61))
        assertTrue(pool.existValidAd("home_bottom"))
        assertEquals(light, pool.popAd("home_bottom"))
        pool.addAd(ad(9, 61))
        // With only the expired ad left, the placement has no valid ad and popAd returns null.
        assertFalse(pool.existValidAd("home_bottom"))
        assertNull(pool.popAd("home_bottom"))
    }
}
