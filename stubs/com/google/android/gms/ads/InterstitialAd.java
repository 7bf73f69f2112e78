// Stand-in for the AdMob SDK, which no registry here serves: a request fills at once with a blank
// ad, and showing it uses it up.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    AdListener listener;
    boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        // Runs the listener before loadAd returns; AdMob reports a load later, asynchronously.
        if (listener != null) listener.onAdLoaded();
    }

    /** Whether an ad is loaded and can be shown. */
    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
