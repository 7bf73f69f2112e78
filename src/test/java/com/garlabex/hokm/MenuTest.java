/*
 * Starts the menu anew for each test and checks its screen, interstitial timing, the game, share
 * and about buttons, the update notice and the rating prompt on leaving. Preferences and the
 * static ad time persist across the several starts inside one test, and the update and rating
 * tests rely on that.
 */
package com.garlabex.hokm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import com.garlabex.hokm.settings.Preferences;
import com.garlabex.hokm.ui.dialogs.AboutDialog;
import com.garlabex.hokm.ui.dialogs.UpdateDialog;
import com.garlabex.hokm.util.AdUtils;
import com.garlabex.hokm.util.AppFonts;
import com.garlabex.hokm.util.SaveStore;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * setup takes the activity through create, start and resume, so the resume-time ad logic has
     * already run when a test looks.
     */
    static ActivityController<MainActivity> start() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * The store the activity reads, so values put here are seen by the next start.
     */
    static Preferences preferences() {
        return Preferences.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startShowsTheMenuWithItsBanner() {
        MainActivity activity = start().get();
        assertEquals("Hokm", activity.gameTitle.getText().toString());
        assertEquals("v2.5", activity.gameVersion.getText().toString());
        assertSame(AppFonts.of(activity).regular(), activity.newGameButton.getTypeface());
        assertTrue(((ViewGroup) activity.findViewById(R.id.banner)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void interstitialShowsOncePerInterval() {
        // Moves the last interstitial 61 seconds back, past the interval. The start then shows
        // one, stamps the current time and leaves no ad loaded. Pause and resume load a new ad,
        // but the stamp is too recent for it to be shown.
        AdUtils.lastAdShowTime = System.currentTimeMillis() - 61000;
        ActivityController<MainActivity> controller = start();
        long shown = AdUtils.lastAdShowTime;
        assertTrue(shown >= System.currentTimeMillis() - 1000);
        assertFalse(controller.get().interstitialAd.isLoaded());
        controller.pause().resume();
        assertEquals(shown, AdUtils.lastAdShowTime);
        assertTrue(controller.get().interstitialAd.isLoaded());
    }

    @Test
    public void newGameAndContinueOpenTheGame() throws Exception {
        MainActivity activity = start().get();
        activity.newGameButton.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        activity.continueButton.performClick();
        // With no save files, continue starts nothing and only shows a toast.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("There is no saved game.", ShadowToast.getTextOfLatestToast());
        // Empty files are enough: continue then starts the game with "continue" set to true.
        SaveStore.getGameFile(activity).createNewFile();
        SaveStore.getRoundFile(activity).createNewFile();
        activity.continueButton.performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("continue", false));
    }

    @Test
    public void shareOpensAChooser() {
        MainActivity activity = start().get();
        activity.shareButton.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.garlabex.hokm", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void settingsOpensAbout() {
        MainActivity activity = start().get();
        activity.settingsButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AboutDialog && dialog.isShowing());
    }

    @Test
    public void updateDialogShowsOnceAfterAnUpdate() {
        // A stored 53, lower than the app's 54, shows the notice and stores 54, so the next start
        // shows nothing; a stored 0 shows nothing either.
        preferences().putInt("app_version", 53).apply();
        start();
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertEquals(54, preferences().getInt("app_version", 0));
        ShadowDialog.reset();
        start();
        assertNull(ShadowDialog.getLatestDialog());
        preferences().putInt("app_version", 0).apply();
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void everyThirdBackAsksForARating() {
        // With activity checks on, an intent that no installed app handles fails as it would on a
        // device, so the rate button shows the toast checked below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The first two backs leave at once, and the counter kept in Preferences carries over, so
        // the third start's back opens the rating dialog instead.
        for (int i = 0; i < 2; i++) {
            MainActivity leaving = start().get();
            leaving.onBackPressed();
            assertTrue(leaving.isFinishing());
        }
        MainActivity activity = start().get();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_rate_rate_button).performClick();
        assertEquals("برنامه کافه بازار را نصب ندارید", ShadowToast.getTextOfLatestToast());
        // Once "rate" is stored, back leaves without asking again.
        assertTrue(preferences().getBoolean("rate", false));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateDialogExitClosesTheApp() {
        // Two earlier backs are already counted, so the first back here opens the rating dialog.
        preferences().putInt("rate_number", 2).apply();
        MainActivity activity = start().get();
        activity.onBackPressed();
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rate_exit_button)).performClick();
        assertTrue(activity.isFinishing());
    }
}
