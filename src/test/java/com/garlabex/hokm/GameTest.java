/*
 * Drives the game screen under Robolectric through a Table, which taps the local player's cards
 * while the computer seats move on the paused main looper. The tests cover dealing, naming the
 * hokm, refusing an illegal card, round scoring with the hakem handover, a whole match, and
 * leaving with two back presses.
 */
package com.garlabex.hokm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlabex.hokm.classes.Card;
import com.garlabex.hokm.classes.HokmGame;
import com.garlabex.hokm.classes.Trick;
import com.garlabex.hokm.ui.dialogs.ResultDialog;
import com.garlabex.hokm.util.SaveStore;
import com.garlabex.hokm.util.SoundPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    final Table table = new Table();

    /** Deals the next round with the given hakem, through GameActivity's own listener. */
    HokmGame deal(GameActivity activity, int seat) {
        activity.game.finishRound();
        return activity.game = new HokmGame(activity, activity.players, activity.roundListener, seat, 2);
    }

    @Test
    public void newGameShowsThePlayersAndDealsWithACrownedHakem() {
        GameActivity activity = table.open(R.id.new_game);
        HokmGame game = activity.game;
        assertEquals("Dara", activity.nameEast.getText().toString());
        assertEquals("Shirin", activity.nameNorth.getText().toString());
        assertEquals("Kaveh", activity.nameWest.getText().toString());
        assertEquals("You", activity.nameSouth.getText().toString());
        assertNotNull(activity.avatarNorth.getDrawable());
        assertEquals("0", activity.pointsUs.getText().toString());
        assertEquals("0", activity.pointsThem.getText().toString());
        assertEquals(1, game.roundNumber);
        View[] crowns = {activity.crownEast, activity.crownNorth, activity.crownWest};
        // Seats 0 to 2 are East, North and West, and only the crown at the hakem's seat is
        // visible, so for hakem 3 all three stay hidden.
        for (int i = 0; i < 3; i++) assertEquals(i == game.seat, crowns[i].getVisibility() == View.VISIBLE);
        for (int i = 0; i < 4; i++) assertEquals(13, game.players.get(i).hand.size());
    }

    @Test
    public void computerHakemNamesTheHokm() {
        HokmGame game = deal(table.open(R.id.new_game), 2);
        // -1 means no hokm is named yet; the computer names it after a delay, which idle lets
        // pass.
        assertEquals(-1, game.hokm);
        Table.idle(1000);
        // The expected suit is the strategy's pick from the first five cards of the hakem's hand;
        // afterwards the local hand view shows all 13.
        assertEquals(game.players.get(2).strategy.chooseHokm(game.players.get(2).hand.subList(0, 5)), game.hokm);
        assertEquals(View.VISIBLE, table.activity.hokmLayout.getVisibility());
        assertEquals(13, ((ViewGroup) table.activity.findViewById(R.id.hand)).getChildCount());
    }

    @Test
    public void localHakemNamesTheHokmByTappingACard() {
        HokmGame game = deal(table.open(R.id.new_game), 3);
        ViewGroup hand = table.activity.findViewById(R.id.hand);
        // While the local player is hakem, only the first five cards are shown, and the tapped
        // card's suit becomes the hokm.
        assertEquals(5, hand.getChildCount());
        Card tapped = game.players.get(3).hand.get(2);
        hand.getChildAt(2).performClick();
        assertEquals(tapped.type, game.hokm);
        assertEquals(13, hand.getChildCount());
    }

    @Test
    public void anIllegalTapIsRefused() {
        table.open(R.id.new_game);
        // Plays on until it is seat 3's turn with a card that may not follow; canPlay accepts any
        // card on a lead, so only a follow turn ends the loop.
        while (true) {
            Table.idle(100);
            List<Card> hand = table.activity.game.players.get(3).hand;
            for (Card card : hand) {
                if (table.turn() != 3 || Trick.canPlay(hand, card, table.led())) continue;
                table.tap(card);
                assertTrue(hand.contains(card));
                assertEquals(3, table.turn());
                return;
            }
            table.play();
        }
    }

    @Test
    public void aWholeMatchPlaysToItsResult() {
        GameActivity activity = table.open(R.id.new_game);
        // Each pass plays one round until a team has seven tricks, and the loop stops once the
        // match's ResultDialog appears.
        while (!(ShadowDialog.getLatestDialog() instanceof ResultDialog)) {
            HokmGame game = table.playRound();
            assertTrue(game.usTricks == 7 || game.themTricks == 7);
        }
        assertTrue(activity.usScore >= 7 || activity.themScore >= 7);
    }

    @Test
    public void roundEndScoresAndPassesTheHakemOn() {
        GameActivity activity = table.open(R.id.new_game);
        int hakem = activity.game.seat;
        HokmGame ended = table.playRound();
        boolean weWon = ended.usTricks == 7;
        // A round scores 1 unless the losers took no trick: then the hakem's team scores 2, or the
        // other team scores 3 for sweeping the hakem. With hakem 2 and a 7-0 win for us, 2 % 2 is
        // 0, not 1, so we get 3.
        int sweep = (weWon ? ended.themTricks : ended.usTricks) == 0 ? (hakem % 2 == (weWon ? 1 : 0) ? 2 : 3) : 1;
        assertEquals(weWon ? sweep : 0, activity.usScore);
        assertEquals(weWon ? 0 : sweep, activity.themScore);
        // The hakem keeps the seat when his team wins; otherwise the seat passes on, so hakem 3
        // losing gives (3 + 1) % 4 = 0.
        assertEquals(hakem % 2 == (weWon ? 1 : 0) ? hakem : (hakem + 1) % 4, activity.game.seat);
        assertEquals(2, activity.game.roundNumber);
        assertEquals(String.valueOf(activity.usScore), activity.pointsUs.getText().toString());
    }

    @Test
    public void matchEndShowsTheResultWithItsSoundAndReturnsToTheMenu() {
        GameActivity activity = table.open(R.id.new_game);
        // Clears the private pool's played list, so only sounds from this match count.
        ShadowSoundPool sounds = shadowOf(ReflectionHelpers.<android.media.SoundPool>getField(SoundPlayer.getInstance(activity), "soundPool"));
        sounds.clearPlayed();
        // At 6 to 6, any team that wins the next round reaches at least 7, so one round ends the
        // match.
        activity.usScore = 6;
        activity.themScore = 6;
        table.playRound();
        ResultDialog dialog = (ResultDialog) ShadowDialog.getLatestDialog();
        boolean won = activity.usScore > activity.themScore;
        assertEquals(won ? "You Win" : "Game Over", ((TextView) dialog.findViewById(R.id.result_title)).getText().toString());
        assertTrue(sounds.wasResourcePlayed(won ? R.raw.win : R.raw.lose));
        assertFalse(SaveStore.getRoundFile(activity).exists());
        dialog.findViewById(R.id.result_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backTwiceLeavesTheGame() {
        GameActivity activity = table.open(R.id.new_game);
        activity.onBackPressed();
        // The first press only shows the toast; Table.open reset the static press time, so no
        // earlier press counts.
        assertEquals(activity.getString(R.string.press_agin_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        Table.idle(1000);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(activity.active);
    }
}
