/*
 * Holds one shared ad request and the time stamp of the last interstitial shown on any screen.
 * init must run before loadAd, because loadAd sends the stored request as it is, and that request
 * stays null until init builds it.
 */
package com.garlabex.hokm.util;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Interstitial loading shared by the menu and the game screen. lastAdShowTime is the time of the
 * last interstitial shown on either screen; the listeners compare it with time_between_ads.
 */
public class AdUtils {

    public static long lastAdShowTime = 0;
    private static AdRequest adRequest;

    /** Builds the request that loadAd sends, once. */
    public static void init() {
        if (adRequest == null) adRequest = new AdRequest.Builder().build();
    }

    /** Requests an interstitial; the ad's listener decides whether to show it. */
    public static void loadAd(Context context, String placement, InterstitialAd interstitialAd) {
        // placement is used only in this log line.
        Log.d("AdUtils", "loadAd(" + placement + ")");
        interstitialAd.loadAd(adRequest);
    }
}
