/*
 * Loads ads of one placement type by walking the configured AdInfo list for a placement and asking
 * each vendor helper for a loader until one succeeds. preloadAd and loadAd both feed loopLoad.
 * loadAd first serves from the shared HBAdPool and registers its listener in loadingAdListeners,
 * while preloadAd registers nothing. A successful ad goes to whichever listener is registered for
 * the placement at that moment, or into the pool if none is. Configs whose vendor showed an ad too
 * recently move to a second queue that is tried only after the first runs dry.
 */
package com.prinotec.cnadunion.adtype

import android.content.Context
import android.util.Log

import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.AdPlacementType
import com.prinotec.cnadunion.AdVenderType
import com.prinotec.cnadunion.HBAdConfigManager
import com.prinotec.cnadunion.advendor.oneway.HBOneWayAdHelper
import com.prinotec.cnadunion.advendor.qq.HBQQAdHelper
import com.prinotec.cnadunion.advendor.tt.HBTTAdHelper
import com.prinotec.cnadunion.advendor.tuiya.HBTuiYaAdHelper
import com.prinotec.cnadunion.utils.reportException

import java.util.LinkedList

/**
 * T ties the pool, the loaders and the listeners to the single ad type given by adPlacementType.
 */
class HBAdHelper<T : HBBaseAd>(
    val adPlacementType: AdPlacementType,
) {

    companion object {
        const val TAG = "HBAdHelper"
    }

    /**
     * Holds one pending listener per placement. A later loadAd for the same placement overwrites
     * the entry, and the replaced listener never hears back. Success and final failure remove the
     * entry before calling it.
     */
    private val loadingAdListeners = mutableMapOf<String, HBAdLoadListener<T>>()

    /**
     * Holds ads that finished while no listener was waiting, such as those from preloadAd; loadAd
     * takes from here first.
     */
    private val adPool: HBAdPool<T> = HBAdPool()

    fun existValidAd(adPlacement: String): Boolean {
        return adPool.existValidAd(adPlacement)
    }

    /**
     * A placement counts as enabled when the config manager returns at least one AdInfo for this
     * type and placement.
     */
    fun isAdPlacementEnable(adPlacement: String): Boolean {
        return HBAdConfigManager.getAdPlacementAdInfos(
            adPlacementType.typeId,
            adPlacement
        ).isNotEmpty()
    }

    fun preloadAd(context: Context, adPlacement: String, adParams: HBAdParams?) {
        try {
            Log.d(
                TAG,
                "$adPlacement start preload ${adPlacementType.typeName} ad, adParams:$adParams"
            )
            // Skips loading when the pool already holds an unexpired ad for this placement, so
            // each call adds at most one more ad.
            if (adPool.existValidAd(adPlacement)) {
                Log.d(
                    TAG,
                    "$adPlacement preload exist valid ${adPlacementType.typeName} ad, adParams:$adParams"
                )
                return
            }
            val adInfos = HBAdConfigManager.getAdPlacementAdInfos(
                adPlacementType.typeId,
                adPlacement
            )
            // Fresh LinkedLists let the poll calls in loopLoad consume copies rather than the
            // config manager's list. No listener is registered here, so the result lands in the
            // pool unless a loadAd for the same placement is waiting by the time it arrives.
            loopLoad(context, adPlacement, LinkedList(adInfos), adParams, LinkedList(), true)
        } catch (e: Exception) {
            reportException(e)
        }
    }

    fun loadAd(context: Context, adPlacement: String, listener: HBAdLoadListener<T>, adParams: HBAdParams?,) {
        try {
            Log.d(
                TAG,
                "$adPlacement start load ${adPlacementType.typeName} ad, adParams:$adParams"
            )
            // popAd prunes expired ads, then returns the highest-weighted one or null, so a pooled
            // ad answers synchronously without any vendor call.
            val poolAd = adPool.popAd(adPlacement)
            if (poolAd != null) {
                listener.onSucceed(poolAd)
                Log.d(
                    TAG,
                    "$adPlacement use a preloaded ${adPlacementType.typeName} ad, adInfo:${poolAd.adInfo}, adParams:$adParams"
                )
                return
            }
            // Registered before loading because loopLoad's callbacks look listeners up by
            // placement when the result arrives.
            loadingAdListeners[adPlacement] = listener
            val adInfos = HBAdConfigManager.getAdPlacementAdInfos(
                adPlacementType.typeId,
                adPlacement
            )
            loopLoad(context, adPlacement, LinkedList(adInfos), adParams, LinkedList(), false)
        } catch (e: Exception) {
            reportException(e)
            // An exception thrown before a loader took over still reaches the caller; remove
            // yields null if a callback already consumed the listener.
            loadingAdListeners.remove(adPlacement)?.onFailed(e.message ?: "exception")
        }
    }

    // Tries ad infos in order; ones blocked by the request interval are retried from the limited queue at the end
    private tailrec fun loopLoad(
        context: Context,
        adPlacement: String,
        adInfoQueue: LinkedList<AdInfo>,
        adParams: HBAdParams?,
        limitedAdInfoQueue: LinkedList<AdInfo>,
        isPreload: Boolean
    ) {
        // useLimitedQueue marks an AdInfo taken from the deferred queue, and it turns off the
        // interval check so deferred configs are tried instead of being deferred again.
        var useLimitedQueue = false
        var adInfo: AdInfo? = adInfoQueue.poll()
        Log.d(TAG, "$adPlacement try to use adInfoQueue")
        if (adInfo == null) {
            useLimitedQueue = true
            adInfo = limitedAdInfoQueue.poll()
            Log.d(TAG, "$adPlacement try to use limitedAdInfoQueue")
        }
        // Both queues are empty: a waiting listener hears the failure, and a preload, which has
        // none, just ends.
        if (adInfo == null) {
            loadingAdListeners.remove(adPlacement)?.onFailed(
                "$adPlacement loopLoad end, adInfo == null"
            )
            return
        }
        // Each vendor branch below either assigns a non-null loader or returns, so adLoader is
        // non-null further down.
        var adLoader: HBBaseAdLoader<T>? = null
        if (adInfo.adVendorType == AdVenderType.TT.typeId) {
            val lastShowAdTime = HBTTAdHelper.getLastShowAdTime(adPlacement)
            // adRequestInterval is in seconds and is compared with the milliseconds since that
            // vendor last showed an ad here. Example: interval 30 and a last show 10 s ago give
            // 10000 <= 30000, so the AdInfo is deferred and the next one is tried; at 31 s it
            // would load now.
            if (System.currentTimeMillis() - lastShowAdTime <= adInfo.adRequestInterval * 1000 && !useLimitedQueue) {
                Log.d(
                    TAG, "$adPlacement loopLoad try to use tt ${adPlacementType.typeName} ad loader, but adRequestInterval limited"
                )
                limitedAdInfoQueue.addLast(adInfo)
                return loopLoad(
                    context, adPlacement, adInfoQueue, adParams, limitedAdInfoQueue, isPreload
                )
            }
            Log.d(
                TAG,
                "$adPlacement loopLoad use tt ${adPlacementType.typeName} ad loader"
            )
            // With no loader from the helper, the AdInfo is dropped rather than deferred, and the
            // next one is tried.
            adLoader = HBTTAdHelper.getAdLoader<T>(adPlacementType, context, adPlacement, adInfo)
            if (adLoader == null) {
                return loopLoad(
                    context,
                    adPlacement,
                    adInfoQueue,
                    adParams,
                    limitedAdInfoQueue,
                    isPreload
                )
            }
        } else if (adInfo.adVendorType == AdVenderType.QQ.typeId) {
            val lastShowAdTime = HBQQAdHelper.getLastShowAdTime(adPlacement)
            if (System.currentTimeMillis() - lastShowAdTime <= adInfo.adRequestInterval * 1000 && !useLimitedQueue) {
                Log.d(
                    TAG, "$adPlacement loopLoad try to use qq ${adPlacementType.typeName} ad loader, but adRequestInterval limited"
                )
                limitedAdInfoQueue.addLast(adInfo)
                return loopLoad(
                    context, adPlacement, adInfoQueue, adParams, limitedAdInfoQueue, isPreload
                )
            }
            Log.d(
                TAG,
                "$adPlacement loopLoad use qq ${adPlacementType.typeName} ad loader"
            )
            adLoader = HBQQAdHelper.getAdLoader<T>(adPlacementType, context, adPlacement, adInfo)
            if (adLoader == null) {
                return loopLoad(
                    context,
                    adPlacement,
                    adInfoQueue,
                    adParams,
                    limitedAdInfoQueue,
                    isPreload
                )
            }
        } else if (adInfo.adVendorType == AdVenderType.ONEWAY.typeId) {
            val lastShowAdTime = HBOneWayAdHelper.getLastShowAdTime(adPlacement)
            if (System.currentTimeMillis() - lastShowAdTime <= adInfo.adRequestInterval * 1000 && !useLimitedQueue) {
                Log.d(
                    TAG, "$adPlacement loopLoad try to use oneway ${adPlacementType.typeName} ad loader, but adRequestInterval limited"
                )
                limitedAdInfoQueue.addLast(adInfo)
                return loopLoad(
                    context, adPlacement, adInfoQueue, adParams, limitedAdInfoQueue, isPreload
                )
            }
            Log.d(
                TAG,
                "$adPlacement loopLoad use oneway ${adPlacementType.typeName} ad loader"
            )
            adLoader =
                HBOneWayAdHelper.getAdLoader<T>(adPlacementType, context, adPlacement, adInfo)
            if (adLoader == null) {
                return loopLoad(
                    context,
                    adPlacement,
                    adInfoQueue,
                    adParams,
                    limitedAdInfoQueue,
                    isPreload
                )
            }
        } else if (adInfo.adVendorType == AdVenderType.TUIYA.typeId) {
            val lastShowAdTime = HBTuiYaAdHelper.getLastShowAdTime(adPlacement)
            if (System.currentTimeMillis() - lastShowAdTime <= adInfo.adRequestInterval * 1000 && !useLimitedQueue) {
                Log.d(
                    TAG, "$adPlacement loopLoad try to use tuiya ${adPlacementType.typeName} ad loader, but adRequestInterval limited"
                )
                limitedAdInfoQueue.addLast(adInfo)
                return loopLoad(
                    context, adPlacement, adInfoQueue, adParams, limitedAdInfoQueue, isPreload
                )
            }
            Log.d(
                TAG,
                "$adPlacement loopLoad use tuiya ${adPlacementType.typeName} ad loader"
            )
            // Unlike the other vendors, the TuiYa helper also receives isPreload.
            adLoader =
                HBTuiYaAdHelper.getAdLoader<T>(adPlacementType, context, adPlacement, adInfo, isPreload)
            if (adLoader == null) {
                return loopLoad(
                    context,
                    adPlacement,
                    adInfoQueue,
                    adParams,
                    limitedAdInfoQueue,
                    isPreload
                )
            }
        } else {
            // Unknown vendor ids are skipped the same way as a missing loader.
            Log.d(
                TAG,
                "$adPlacement loopLoad adInfo.adVendorType not exist right loader"
            )
            return loopLoad(
                context,
                adPlacement,
                adInfoQueue,
                adParams,
                limitedAdInfoQueue,
                isPreload
            )
        }
        // From here the chain continues asynchronously: the callback either ends it or calls
        // loopLoad again with the same queues, which now hold only untried AdInfos.
        adLoader.loadAd(object : HBAdLoadListener<T> {
            override fun onSucceed(ad: T) {
                // The target is chosen when the ad arrives, not when loading started, so a loadAd
                // registered meanwhile receives even a preload's ad.
                if (loadingAdListeners.containsKey(adPlacement)) {
                    loadingAdListeners.remove(adPlacement)?.onSucceed(ad)
                    Log.d(
                        TAG,
                        "$adPlacement load ${adPlacementType.typeName} ad success, callback listener"
                    )
                } else {
                    adPool.addAd(ad)
                    Log.d(
                        TAG,
                        "$adPlacement load ${adPlacementType.typeName} ad success, add to adPool"
                    )
                }
            }

            override fun onFailed(message: String) {
                // Falls back to the next config while the main queue or the deferred queue still
                // has entries. Otherwise the waiting listener gets the failure.
                if (adInfoQueue.size > 0 || limitedAdInfoQueue.size > 0) {
                    Log.e(TAG, "$adPlacement load ad failed, message:$message")
                    // This starts a fresh chain from the callback. The failed AdInfo was already
                    // polled, so it is not retried.
                    loopLoad(
                        context,
                        adPlacement,
                        adInfoQueue,
                        adParams,
                        limitedAdInfoQueue,
                        isPreload
                    )
                } else {
                    loadingAdListeners.remove(adPlacement)
                        ?.onFailed("$adPlacement load ad failed, message:$message, callback listener")
                }
            }
        }, adParams)
    }
}
