/*
 * Sets up process-wide services at app start. Remote Config gets its defaults first, so reads
 * before any fetch return them. Each ad SDK is initialized inside its own try so one failure does
 * not block the others. Pushe is initialized last, outside any try.
 */
package com.garlabex.hokm;

import android.support.multidex.MultiDexApplication;

import co.ronash.pushe.Pushe;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ir.adad.client.Adad;
import ir.tapsell.sdk.Tapsell;

public class MainApplication extends MultiDexApplication {
    public void initRemoteConfig() {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        firebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
    }


    @Override
    public void onCreate()
    {
        super.onCreate();
        initRemoteConfig();

        try {
            Tapsell.initialize(this, "");
        } catch (Exception ignored)
        {}
        try {
            Adad.initialize(this);
        } catch (Exception ignored)
        {}
        try {
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        } catch (Exception ignored) {}

        Pushe.initialize(this, false);
    }
}
