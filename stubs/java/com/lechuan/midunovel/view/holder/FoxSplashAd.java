/* Stand-in for the TuiYa ad SDK (com.lechuan.midunovel): see standin.AdStandIn. */
package com.lechuan.midunovel.view.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import standin.AdStandIn;

/** The splash ad: its view reports exposure, then close, once it is on screen. */
public class FoxSplashAd {
    private final View view;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

    FoxSplashAd(Context context, FoxNativeSplashHolder.LoadSplashAdListener listener) {
        view = new LinearLayout(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                // Exposure and then close are posted as soon as the view is attached; no countdown
                // runs here, unlike the SDK's splash ad.
                AdStandIn.post(listener::onAdExposure, listener::onCloseClick);
            }
        };
        ((LinearLayout) view).addView(AdStandIn.placeholder(context),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setCountTtime(int seconds) {
    }

    public View getView() {
        return view;
    }
}
