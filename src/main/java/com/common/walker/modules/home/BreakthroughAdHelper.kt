/*
 * Plays an ad before a breakthrough step and reports the outcome through two callbacks. showAd
 * picks an ordered chain of up to three placements from the vendor and ad type in
 * BreakthroughInfo, and each placement's failure callback starts the next one.
 * showLibraryInterstitialAd and showLibraryRewardVideoAd each load one placement from the ad
 * library, show it, and log load, view, click, close and failure events to HBAnalytics. Only the
 * last placement in a chain receives the caller's failedListener, so the caller hears of failure
 * only after every placement in that chain has failed. The most recently loaded ad of each kind is
 * kept in a field and released when the next one of that kind loads or when destroy runs.
 */
package com.common.walker.modules.home

import android.app.Activity
import android.util.Log
import android.widget.Toast
import com.prinotec.cnadunion.AdPlacementType
import com.prinotec.cnadunion.AdVenderType
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAd
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAdListener
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAdManager
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAd
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdListener
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdManager
import com.prinotec.cnframework.analytics.HBAnalytics

/**
 * Being an object, the two ad fields are shared by every caller and activity, so a later showAd
 * call releases and replaces an ad held from an earlier one once its own ad loads.
 */
object BreakthroughAdHelper {

    const val JOO_MOD_REWARD_AD_ID = "YOUR_REWARD_AD_ID"

    const val TAG = "BreakthroughAdHelper"

    /**
     * Last reward video that loaded successfully. It is released and replaced on the next
     * successful reward load and cleared by destroy.
     */
    private var rewardVideoAd: HBRewardVideoAd? = null

    /**
     * Last interstitial that loaded successfully, with the same replace-and-release handling as
     * rewardVideoAd.
     */
    private var interstitialAd: HBInterstitialAd? = null


    // Each branch tries its preferred placement first and falls back to the others on failure
    fun showAd(breakthroughInfo: BreakthroughInfo,
               activity: Activity,
               completedListener: () -> Unit,
               failedListener: () -> Unit) {

        // The toast is shown before any branch test. If vendorType and adType match no branch, the
        // toast still appears, but no ad loads and neither listener is ever called.
        Toast.makeText(activity, "加载中，请稍等", Toast.LENGTH_LONG).show()

        // Example: vendor TT with an interstitial ad type tries breakthrough_interstitial_tt, then
        // breakthrough_interstitial_qq, then the oneway reward video. Only a failure of that last
        // one reaches failedListener.
        if (breakthroughInfo.vendorType == AdVenderType.TT.typeId
                && breakthroughInfo.adType == AdPlacementType.INTERSTITIAL.typeId) {
            showLibraryInterstitialAd("breakthrough_interstitial_tt", activity,
                completedListener) {
                showLibraryInterstitialAd("breakthrough_interstitial_qq", activity,
                    completedListener) {
                    showLibraryRewardVideoAd("breakthrough_reward_video_oneway", activity,
                        completedListener, failedListener)
                }
            }
        } else if (breakthroughInfo.vendorType == AdVenderType.QQ.typeId
                && breakthroughInfo.adType == AdPlacementType.INTERSTITIAL.typeId) {
            showLibraryInterstitialAd("breakthrough_interstitial_qq", activity,
                completedListener) {
                showLibraryInterstitialAd("breakthrough_interstitial_tt", activity,
                    completedListener) {
                    showLibraryRewardVideoAd("breakthrough_reward_video_oneway", activity,
                        completedListener, failedListener)
                }
            }
        } else if (breakthroughInfo.vendorType == AdVenderType.TT.typeId
                && breakthroughInfo.adType == AdPlacementType.REWARD_VIDEO.typeId) {
            // Reward-video chains end with a reward placement just as the interstitial chains do,
            // so in every chain the final step needs a verified reward to complete.
            showLibraryRewardVideoAd("breakthrough_reward_video_tt", activity,
                completedListener) {
                showLibraryRewardVideoAd("breakthrough_reward_video_qq", activity,
                    completedListener) {
                    showLibraryRewardVideoAd("breakthrough_reward_video_oneway", activity,
                        completedListener, failedListener)
                }
            }
        } else if (breakthroughInfo.vendorType == AdVenderType.QQ.typeId
                && breakthroughInfo.adType == AdPlacementType.REWARD_VIDEO.typeId) {
            showLibraryRewardVideoAd("breakthrough_reward_video_qq", activity,
                completedListener) {
                showLibraryRewardVideoAd("breakthrough_reward_video_tt", activity,
                    completedListener) {
                    showLibraryRewardVideoAd("breakthrough_reward_video_oneway", activity,
                        completedListener, failedListener)
                }
            }
        } else if (breakthroughInfo.vendorType == 3) {
            // Matched on vendorType alone, so any adType reaches this branch when the earlier
            // branches did not match. It puts oneway first and qq last.
            showLibraryRewardVideoAd("breakthrough_reward_video_oneway", activity,
                completedListener) {
                showLibraryRewardVideoAd("breakthrough_reward_video_tt", activity,
                    completedListener) {
                                showLibraryRewardVideoAd("breakthrough_reward_video_qq", activity,
                                    completedListener, failedListener)
                }
            }
        } else if (breakthroughInfo.vendorType == 4) {
            // Also matched on vendorType alone. It uses the same tt, qq, oneway reward order as
            // the TT reward-video branch.
            showLibraryRewardVideoAd("breakthrough_reward_video_tt", activity,
                completedListener) {
                showLibraryRewardVideoAd("breakthrough_reward_video_qq", activity,
                    completedListener) {
                    showLibraryRewardVideoAd("breakthrough_reward_video_oneway", activity,
                        completedListener, failedListener)
                }
            }
        }
    }


    /**
     * Logs a load event, then requests an ad for adPlacement. The result arrives later in the
     * listener, so this method returns before anything is shown.
     */
    private fun showLibraryInterstitialAd(adPlacement: String,
                                          activity: Activity,
                                          completedListener: () -> Unit,
                                          failedListener: () -> Unit) {

        HBAnalytics.logEvent(activity, "ad", adPlacement, "load")
        HBInterstitialAdManager.loadAd(activity, adPlacement, object :
            HBAdLoadListener<HBInterstitialAd> {
            override fun onSucceed(ad: HBInterstitialAd) {
                // Releases the previous interstitial before its only reference is overwritten.
                interstitialAd?.release()
                interstitialAd = ad
                interstitialAd?.show(object: HBInterstitialAdListener {

                    override fun onAdClicked() {
                        Log.d(TAG,"onAdClicked")
                        // Each event is logged twice: once under a category named from the loaded
                        // ad's vendor, and once under the generic "ad" category. This gives both
                        // per-vendor and overall counts.
                        HBAnalytics.logEvent(activity, "ad_" + ad.adInfo.adVendorTypeName, adPlacement, "clicked")
                        HBAnalytics.logEvent(activity, "ad", adPlacement, "clicked")
                    }

                    override fun onAdClosed() {
                        Log.d(TAG, "onAdClosed")
                        // Closing preloads the same placement for a later call and then signals
                        // completion. An interstitial counts as done on close, with no reward
                        // check.
                        HBInterstitialAdManager.preloadAd(activity, adPlacement)
                        HBAnalytics.logEvent(activity, "ad_" + ad.adInfo.adVendorTypeName, adPlacement, "closed")
                        HBAnalytics.logEvent(activity, "ad", adPlacement, "closed")
                        completedListener()
                    }

                    override fun onAdFailed(message: String) {
                        Log.d(TAG, "ad show onFailed message: $message")
                        HBAnalytics.logEvent(activity, "ad_" + ad.adInfo.adVendorTypeName, adPlacement, "failed")
                        HBAnalytics.logEvent(activity, "ad", adPlacement, "failed")
                        // Inside showAd, failedListener is usually the next placement in the
                        // chain, so a show failure moves on to another ad.
                        failedListener()
                    }

                    override fun onAdViewed() {
                        Log.d(TAG,"onAdViewed")
                        HBAnalytics.logEvent(activity, "ad_" + ad.adInfo.adVendorTypeName, adPlacement, "viewed")
                        HBAnalytics.logEvent(activity, "ad", adPlacement, "viewed")
                    }
                }, activity)
            }

            override fun onFailed(message: String) {
                Log.d(TAG, "loadAd onFailed adPlacement: $adPlacement, message: $message")
                // A load failure preloads the placement before moving on. The reward-video load
                // path does not preload; it shows a toast instead.
                HBInterstitialAdManager.preloadAd(activity, adPlacement)
                HBAnalytics.logEvent(activity, "ad", adPlacement, "failed")
                failedListener()
            }

        })
    }

    /**
     * Completion here depends on reward verification rather than on closing. Show failures are
     * logged as "error", not as "failed".
     */
    private fun showLibraryRewardVideoAd(adPlacement: String,
                                         activity: Activity,
                                         completedListener: () -> Unit,
                                         failedListener: () -> Unit,) {

        HBAnalytics.logEvent(activity, "ad", adPlacement, "load")
        HBRewardVideoAdManager.loadAd(activity, adPlacement, object :
            HBAdLoadListener<HBRewardVideoAd> {
            override fun onSucceed(ad: HBRewardVideoAd) {
                Log.d(TAG, "RewardVideo onAdLoad")
                // Releases the previous reward video before its reference is replaced, mirroring
                // the interstitial path.
                rewardVideoAd?.release()
                rewardVideoAd = ad
                rewardVideoAd?.show(object: HBRewardVideoAdListener {

                    override fun onAdClicked() {
                        Log.d(TAG,"RewardVideo onAdClicked")
                        HBAnalytics.logEvent(activity, "ad_" + ad.adInfo.adVendorTypeName, adPlacement, "clicked")
                        HBAnalytics.logEvent(activity, "ad", adPlacement, "clicked")
                    }

                    // Closing only logs. If the reward was never verified, closing calls neither
                    // listener.
                    override fun onAdClose() {
                        Log.d(TAG, "RewardVideo onAdClose")
                        HBAnalytics.logEvent(activity, "ad_" + ad.adInfo.adVendorTypeName, adPlacement, "closed")
                        HBAnalytics.logEvent(activity, "ad", adPlacement, "closed")
                    }

                    override fun onAdFailed(message: String) {
                        Log.d(TAG, "RewardVideo onAdFailed message:$message")
                        HBAnalytics.logEvent(activity, "ad_" + ad.adInfo.adVendorTypeName, adPlacement, "error")
                        HBAnalytics.logEvent(activity, "ad", adPlacement, "error")
                        // Hands control to the next placement in the chain, or to the caller's
                        // failedListener when this is the last one.
                        failedListener()
                    }

                    override fun onAdViewed() {
                        Log.d(TAG,"RewardVideo onAdViewed")
                        HBAnalytics.logEvent(activity, "ad_" + ad.adInfo.adVendorTypeName, adPlacement, "viewed")
                        HBAnalytics.logEvent(activity, "ad", adPlacement, "viewed")
                    }

                    override fun onRewardVerify() {
                        Log.d(TAG,"RewardVideo onRewardVerify")
                        HBAnalytics.logEvent(activity, "ad_" + ad.adInfo.adVendorTypeName, adPlacement, "reward_verify")
                        HBAnalytics.logEvent(activity, "ad", adPlacement, "reward_verify")
                        // This is the only place a reward video reports success. onVideoComplete
                        // alone does not call completedListener.
                        completedListener()
                    }

                    override fun onVideoComplete() {
                        Log.d(TAG,"RewardVideo onVideoComplete")
                        HBAnalytics.logEvent(activity, "ad_" + ad.adInfo.adVendorTypeName, adPlacement, "completed")
                        HBAnalytics.logEvent(activity, "ad", adPlacement, "completed")
                    }
                }, activity)
            }

            override fun onFailed(message: String) {
                Log.d(TAG, "RewardVideo onFailed message:$message")
                // Each failed reward load shows its own toast. A reward-only chain whose three
                // loads all fail shows this message three times before failedListener finally
                // runs.
                Toast.makeText(activity, "视频播放失败，请稍后重试", Toast.LENGTH_LONG).show()
                HBAnalytics.logEvent(activity, "ad", adPlacement, "error")
                failedListener()
            }
        })
    }

    /**
     * Releases whichever ads are still held and nulls both fields, so the release calls in the
     * load paths find nothing left over from before.
     */
    fun destroy(){
        rewardVideoAd?.release()
        rewardVideoAd = null
        interstitialAd?.release()
        interstitialAd = null
    }
}
