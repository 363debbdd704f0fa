/* Stand-in for the TuiYa ad SDK (com.lechuan.midunovel): see standin.AdStandIn. */
package com.lechuan.midunovel.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

import standin.AdStandIn;

/** The game ad: a load answers the game page of the slot and user; open shows that page. */
public class FoxCustomerTm {
    private final Context context;
    private FoxNsTmListener listener;

    public FoxCustomerTm(Context context) {
        this.context = context;
    }

    public void setAdListener(FoxNsTmListener listener) {
        this.listener = listener;
    }

    public void loadAd(int slotId, String userId) {
        String url = Uri.parse("https://game.tuiya.example/").buildUpon()
                .appendQueryParameter("slot", String.valueOf(slotId))
                .appendQueryParameter("user", userId).build().toString();
        String result = new JSONObject(java.util.Collections.singletonMap("activityUrl", url)).toString();
        AdStandIn.post(() -> listener.onReceiveAd(result));
    }

    public void adExposed() {
    }

    public void adClicked() {
    }

    public void openFoxActivity(String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
