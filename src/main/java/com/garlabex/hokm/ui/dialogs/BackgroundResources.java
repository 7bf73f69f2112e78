/*
 * Lists the table background drawables. It has a single entry, so the only valid index is 0.
 */
package com.garlabex.hokm.ui.dialogs;

import com.garlabex.hokm.R;

/**
 * The game screen's table backgrounds; the "game_background" preference indexes them.
 */
public class BackgroundResources {

    public static final int[] backgrounds = {R.drawable.background};
}
