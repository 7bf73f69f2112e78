/*
 * Keeps one instance that holds three typefaces read from the assets. The first call to of builds
 * it under the class lock from the application context, so no activity is held. Later calls return
 * the same objects, which is why the menu test can compare typefaces with assertSame.
 */
package com.garlabex.hokm.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's three typefaces, loaded once from assets/fonts.
 */
public class AppFonts {

    private static AppFonts instance;
    private final Typeface regular, heading, small;

    private AppFonts(Context context) {
        regular = Typeface.createFromAsset(context.getAssets(), "fonts/regular.ttf");
        heading = Typeface.createFromAsset(context.getAssets(), "fonts/heading.ttf");
        small = Typeface.createFromAsset(context.getAssets(), "fonts/small.ttf");
    }

    public static synchronized AppFonts of(Context context) {
        if (instance == null) instance = new AppFonts(context.getApplicationContext());
        return instance;
    }

    public Typeface regular() {
        return regular;
    }

    public Typeface heading() {
        return heading;
    }

    public Typeface small() {
        return small;
    }
}
