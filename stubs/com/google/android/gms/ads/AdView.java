package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the mobile-ads banner view (ad services are not rebuilt here). It shows nothing and
 * reports each load as done to its listener, as a real banner does once an ad has arrived.
 */
public class AdView extends View {

    private AdListener listener;

    public AdView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (listener != null) {
            // Reports success on every call and fetches nothing, unlike the real AdView, which can
            // fail.
            new Handler(Looper.getMainLooper()).post(listener::onAdLoaded);
        }
    }
}
