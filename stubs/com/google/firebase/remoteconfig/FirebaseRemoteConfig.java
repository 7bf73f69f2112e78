// Stand-in for Firebase Remote Config, which no registry here serves. Values come from the XML
// defaults resource; no config server exists here, so a fetch fails and there is nothing to activate.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private final Map<String, String> values = new HashMap<>();

    /**
     * Needs no FirebaseApp, unlike Firebase, whose getInstance fails when the default app is not
     * initialized.
     */
    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /** Reads entries of key and value from the XML resource. */
    public void setDefaults(int resourceId) {
        XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId);
        try {
            String tag = null, key = null;
            for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlResourceParser.START_TAG) tag = parser.getName();
                if (event != XmlResourceParser.TEXT) continue;
                if ("key".equals(tag)) key = parser.getText();
                if ("value".equals(tag)) values.put(key, parser.getText());
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad defaults resource", e);
        } finally {
            parser.close();
        }
    }

    /**
     * Only "true", in any case, reads as true here; Firebase also takes 1, t, yes, y and on.
     */
    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forException(new Exception("No config server"));
    }

    public boolean activateFetched() {
        return false;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo();
    }
}
