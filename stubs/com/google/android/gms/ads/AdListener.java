package com.google.android.gms.ads;

/** Stand-in for the mobile-ads listener: told when the banner has loaded. */
public abstract class AdListener {

    public void onAdLoaded() {
    }
}
