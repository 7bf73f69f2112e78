/*
 * Checks that a match left mid-round comes back through continue with the same hands, tricks,
 * hokm, hakem, round and scores, and that the save is gone once the match ends. It also checks how
 * the scores and last-trick dialogs show hands and tricks. Hand-written records show that
 * duplicates are dropped and reading keeps only the rows before a damaged entry.
 */
package com.garlabex.hokm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garlabex.hokm.classes.HandRecord;
import com.garlabex.hokm.classes.HokmGame;
import com.garlabex.hokm.classes.Trick;
import com.garlabex.hokm.settings.Preferences;
import com.garlabex.hokm.ui.dialogs.LastTrickDialog;
import com.garlabex.hokm.ui.dialogs.ResultDialog;
import com.garlabex.hokm.ui.dialogs.TabbedScoresDialog;
import com.garlabex.hokm.util.SaveStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class SavedGameTest {

    final Table table = new Table();

    /** Plays on until the given number of tricks is taken, and the last one is still on the table. */
    void playUntilTricks(int count) {
        // turn() is -1 while a full trick is still on the table, so the loop stops with trick
        // number count showing. play() taps only on the local seat's move.
        for (Table.idle(100); table.tricks().size() < count || table.turn() != -1; Table.idle(100)) table.play();
    }

    /** The pager of the scores dialog that was just opened. */
    static ViewPager scores(FragmentActivity activity) {
        // show() commits the fragment transaction later; idling the looper runs it, so the tag
        // lookup finds the dialog.
        Table.idle(100);
        TabbedScoresDialog dialog = (TabbedScoresDialog) activity.getSupportFragmentManager().findFragmentByTag("scores");
        return dialog.getView().findViewById(R.id.viewpager);
    }

    static ListView page(ViewPager pager, int index) {
        // Page 0 lists finished hands and page 1 the tricks of the round in play, each in a list
        // with id game_history.
        return ((TabbedScoresDialog.ScoresPagerAdapter) pager.getAdapter()).getItem(index).getView().findViewById(R.id.game_history);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void continueBringsTheMatchBackAndPlaysOn() {
        // Plays round 1 and two tricks of round 2 and records the hands and tricks, then two back
        // presses leave the game, which saves the match.
        GameActivity left = table.open(R.id.new_game);
        table.playRound();
        playUntilTricks(2);
        HokmGame saved = left.game;
        List<String> hands = new ArrayList<>();
        for (int i = 0; i < 4; i++) hands.add(saved.players.get(i).hand.toString());
        List<Trick> tricks = new ArrayList<>(table.tricks());
        left.onBackPressed();
        left.onBackPressed();
        assertTrue(left.isFinishing());

        // Continue rebuilds a new HokmGame from the files rather than reusing the old object.
        GameActivity activity = table.open(R.id.continue_game);
        HokmGame game = activity.game;
        assertNotSame(saved, game);
        for (int i = 0; i < 4; i++) assertEquals(hands.get(i), game.players.get(i).hand.toString());
        assertEquals(tricks, table.tricks());
        assertEquals(saved.hokm, game.hokm);
        assertEquals(saved.seat, game.seat);
        assertEquals(saved.roundNumber, game.roundNumber);
        // Only the total of both teams' tricks is compared.
        assertEquals(saved.usTricks + saved.themTricks, game.usTricks + game.themTricks);
        assertEquals(left.usScore, activity.usScore);
        assertEquals(String.valueOf(left.themScore), activity.pointsThem.getText().toString());
        // The second trick's winner leads the third, and the loop then plays the restored match to
        // its result.
        assertEquals(tricks.get(1).winner, table.turn());
        while (!(ShadowDialog.getLatestDialog() instanceof ResultDialog)) table.playRound();
    }

    @Test
    public void noSavedGameAfterTheMatchEnds() {
        GameActivity activity = table.open(R.id.new_game);
        activity.usScore = 6;
        activity.themScore = 6;
        // One round at 6 to 6 ends the match; after the result button, the menu's continue finds
        // no save.
        table.playRound();
        ShadowDialog.getLatestDialog().findViewById(R.id.result_button).performClick();
        table.menu.get().continueButton.performClick();
        assertEquals("There is no saved game.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scoresDialogShowsTheHandsAndThisHandsTricks() {
        GameActivity activity = table.open(R.id.new_game);
        HokmGame first = table.playRound();
        table.playRound();
        playUntilTricks(2);
        // Opens the scores dialog after two finished rounds and two tricks of the third.
        activity.pointsUsLayout.performClick();
        ViewPager pager = scores(activity);
        ListView hands = page(pager, 0);
        assertEquals(2, hands.getAdapter().getCount());
        View last = hands.getAdapter().getView(1, null, hands);
        assertEquals("Round 2", text(last, R.id.hand));
        // Column 0 holds their running total and column 1 ours; the rule column names the round's
        // hokm.
        assertEquals(String.valueOf(activity.themScore), text(last, R.id.total_0));
        assertEquals(String.valueOf(activity.usScore), text(last, R.id.total_1));
        assertEquals(((HandRecord) hands.getAdapter().getItem(0)).ruleName(), text(hands.getAdapter().getView(0, null, hands), R.id.rule));
        assertEquals(first.hokm, ((HandRecord) hands.getAdapter().getItem(0)).rule);

        FragmentTabHost tabs = ((View) pager.getParent()).findViewById(R.id.tab);
        // The tab moves the pager and the pager moves the tab, so the two stay in step both ways.
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        ListView tricks = page(pager, 1);
        HokmGame game = activity.game;
        assertEquals(game.usTricks + game.themTricks, tricks.getAdapter().getCount());
        // The label ends with the count as (them-us), for example (1-1) after two tricks split
        // evenly.
        assertTrue(text(tricks.getAdapter().getView(tricks.getAdapter().getCount() - 1, null, tricks), R.id.hand_number)
                .endsWith("(" + game.themTricks + "-" + game.usTricks + ")"));
        pager.setCurrentItem(0);
        assertEquals(0, tabs.getCurrentTab());
    }

    @Test
    public void lastTrickDialogMarksItsStarterAndWinner() {
        GameActivity activity = table.open(R.id.new_game);
        playUntilTricks(1);
        Trick last = table.tricks().get(table.tricks().size() - 1);
        activity.hokmLayout.performClick();
        LastTrickDialog dialog = (LastTrickDialog) ShadowDialog.getLatestDialog();
        // In seat order 0 to 3: right, top, left, bottom.
        int[] views = {R.id.card_right, R.id.card_top, R.id.card_left, R.id.card_bottom};
        for (int i = 0; i < 4; i++) {
            // The winner is green and the starter red unless he also won; other cards have no
            // background, which reads as 0.
            int color = i == last.winner ? Color.GREEN : i == last.starter ? Color.RED : 0;
            ColorDrawable background = (ColorDrawable) dialog.findViewById(views[i]).getBackground();
            assertEquals(color, background == null ? 0 : background.getColor());
        }
    }

    @Test
    public void scoresDialogOpensWithNoTricksSaved() {
        FragmentActivity activity = table.menu.get();
        // Opened from the menu with no round file, the tricks page is empty.
        TabbedScoresDialog.newInstance(0, 1, null).show(activity.getSupportFragmentManager(), "scores");
        assertEquals(0, page(scores(activity), 1).getAdapter().getCount());
    }

    @Test
    public void damagedRecordsKeepTheRowsBeforeThemAndDropDuplicates() throws Exception {
        FragmentActivity activity = table.menu.get();
        // Hands: a record, an identical copy, a record with other numbers, a record with only num,
        // then another record. Only two rows remain, so the copy is dropped and the record after
        // the damaged one is not shown.
        String hand = "{\"num\":1,\"score0\":1,\"score1\":0,\"total0\":1,\"total1\":0,\"rule\":2}";
        Preferences.getInstance(activity).putString("game_history",
                "[" + hand + "," + hand + "," + hand.replace(":1,", ":2,") + ",{\"num\":3}," + hand.replace(":1,", ":4,") + "]").apply();
        String trick = "{\"c\":[{\"t\":0,\"v\":2},{\"t\":0,\"v\":3},{\"t\":0,\"v\":4},{\"t\":0,\"v\":5}],\"s\":0,\"w\":3}";
        try (FileWriter writer = new FileWriter(SaveStore.getRoundFile(activity))) {
            // Tricks follow the same pattern with a trick that differs only in winner; two rows
            // remain again.
            writer.write("{\"tricks\":[" + trick + "," + trick + "," + trick.replace("\"w\":3", "\"w\":2") + ",{\"s\":1}," + trick + "]}");
        }
        TabbedScoresDialog.newInstance(0, 1, null).show(activity.getSupportFragmentManager(), "scores");
        ViewPager pager = scores(activity);
        assertEquals(2, page(pager, 0).getAdapter().getCount());
        assertEquals(2, page(pager, 1).getAdapter().getCount());
    }
}
