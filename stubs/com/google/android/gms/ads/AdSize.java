// Stand-in for the AdMob SDK, which no registry here serves: only what the app calls.
package com.google.android.gms.ads;

/**
 * Carries no width or height, unlike AdMob's BANNER, which is 320 by 50 dp.
 */
public class AdSize {
    /** The banner size. */
    public static final AdSize BANNER = new AdSize();
}
