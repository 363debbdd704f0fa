/*
 * Keeps loaded ads per placement, sorted by adInfo.adSortWeight from highest down, and drops ads
 * older than adInfo.adExpireTime seconds. addAd and popAd prune; existValidAd only reads. Example:
 * with adExpireTime 600, an ad loaded 601 s ago goes on the next add or pop.
 */
package com.prinotec.cnadunion.adtype

class HBAdPool<T : HBBaseAd> {

    private val adsMap = mutableMapOf<String, MutableList<T>>()

    // 移除过期广告
    private fun removeInvalidAd() {
        val iterator = adsMap.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            entry.value.removeAll { System.currentTimeMillis() - it.loadedTime > it.adInfo.adExpireTime * 1000 }
            if (entry.value.isEmpty()) iterator.remove()
        }
    }

    fun addAd(ad: T) {
        removeInvalidAd()
        if (adsMap.containsKey(ad.adPlacement)) {
            adsMap[ad.adPlacement]?.add(ad)
            // The sort is stable, so index 0 holds the highest weight and equal weights keep
            // arrival order.
            adsMap[ad.adPlacement]
                ?.takeIf { it.size > 1 }
                ?.sortByDescending { it.adInfo.adSortWeight }
        } else {
            adsMap[ad.adPlacement] = mutableListOf(ad)
        }
    }

    fun existValidAd(adPlacement: String): Boolean {
        val ads = adsMap[adPlacement]
        if (ads.isNullOrEmpty()) return false

        ads.forEach {
            // Any ad not yet expired counts, since popAd prunes the expired ones before it serves.
            // Nothing is pruned here.
            if (System.currentTimeMillis() - it.loadedTime < it.adInfo.adExpireTime * 1000) return true
        }
        return false
    }

    fun popAd(adPlacement: String): T? {
        // 移除过期广告
        removeInvalidAd()
        // The prune removes lists emptied by earlier pops, so this sees either a non-empty list or
        // null.
        return adsMap[adPlacement]?.removeAt(0)
    }
}
