/*
 * Renders a OneWay feed ad as a native view inside a caller's container. show clears the container
 * and inflates a fixed layout. It loads the icon and the first image with Glide, sets the title,
 * and attaches the layout. It then registers the container with the SDK, so exposure and click
 * callbacks reach the HBExpressAdListener. The activity argument is not used.
 */
package com.prinotec.cnadunion.advendor.oneway

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.R
import com.prinotec.cnadunion.adtype.express.HBExpressAd
import com.prinotec.cnadunion.adtype.express.HBExpressAdListener

import mobi.oneway.export.AdListener.feed.OWFeedAdEventListener
import mobi.oneway.export.feed.IFeedAd

class HBOneWayExpressAd(adPlacement: String, adInfo: AdInfo, loadedTime: Long, val expressAd: IFeedAd) : HBExpressAd(adPlacement, adInfo, loadedTime) {

    companion object {
        private const val TAG = "HBOneWayExpressAd"
    }

    override fun show(container: ViewGroup, listener: HBExpressAdListener, activity: Activity?) {

        Log.d(TAG, "$adPlacement try to show")

        // Clearing first means repeat shows replace the previous ad instead of stacking it.
        container.removeAllViews()

        val layoutInflater = container.context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater

        // With a null root, the layout's own root LayoutParams are not applied; addView gives it
        // the container's defaults.
        val layout = layoutInflater?.inflate(R.layout.oneway_express_ad_layout, null)

        val iconImageView = layout?.findViewById<ImageView>(R.id.iconImageView)
        val descImageView = layout?.findViewById<ImageView>(R.id.descImageView)
        val titleTextView = layout?.findViewById<TextView>(R.id.titleTextView)

        // An empty icon URL skips the load and leaves the ImageView as inflated.
        if (expressAd.iconImage.isNotEmpty()) {
            Glide.with(container.context)
                .load(expressAd.iconImage)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(iconImageView!!)
        }

        // Only the first image is used. For images ["", "b"], the first is empty, so no image is
        // loaded even though "b" exists.
        if (expressAd.images.isNotEmpty() && expressAd.images.first().isNotEmpty()) {
            Glide.with(container.context)
                .load(expressAd.images.first())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(descImageView!!)
        }

        titleTextView!!.text = expressAd.title

        container.addView(layout)

        // Forward the SDK's exposure and click events to the caller's listener
        expressAd.handleAdEvent(container, object : OWFeedAdEventListener {
            override fun onExposured() {
                listener.onAdViewed()
            }

            override fun onClicked() {
                listener.onAdClicked()
            }
        })
    }

    /**
     * Nothing is held here that needs freeing.
     */
    override fun release() {
    }
}
