/*
 * Shadows that do nothing, so the real TabHost code runs inside dialogs too.
 */
package com.garlabex.hokm;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow finds the tab strip only in an activity's views, not in a
 * dialog's; with these in its place, TabHost's real code runs, as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /**
     * Empty for the same reason: TabSpec's real methods run.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
