/*
 * Builds the paths of the two save files in the app's private files directory. It only builds
 * paths, so callers check exists() themselves.
 */
package com.garlabex.hokm.util;

import android.content.Context;

import java.io.File;

/**
 * Where a match is saved: the game file holds the match, the round file the round in play with
 * its tricks so far.
 */
public class SaveStore {

    public static File getGameFile(Context context) {
        return new File(context.getFilesDir(), "game.json");
    }

    public static File getRoundFile(Context context) {
        return new File(context.getFilesDir(), "round.json");
    }
}
