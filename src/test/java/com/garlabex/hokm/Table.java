/*
 * Plays as the local player at seat 3. open taps a menu button and builds the game screen from the
 * intent it starts, play taps legal cards, and idle advances the paused main looper so the
 * computer seats move. The tricks played, whose turn it is and the cards on the table are private,
 * so they are read through reflection.
 */
package com.garlabex.hokm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.garlabex.hokm.classes.Card;
import com.garlabex.hokm.classes.HokmGame;
import com.garlabex.hokm.classes.Trick;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** Drives the menu and the game screen as a player would: taps legal cards and waits for the others. */
class Table {

    /**
     * JUnit makes a new Table with each test instance, so every test gets one fresh menu.
     */
    final ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class).setup();
    GameActivity activity;

    /** Taps a menu button and opens the game screen that it starts. */
    GameActivity open(int button) {
        // The press time is static and outlives each activity; setting it far back keeps an
        // earlier press from counting as the first of a pair.
        ReflectionHelpers.setStaticField(GameActivity.class, "lastBackPressTime", -10000L);
        menu.get().findViewById(button).performClick();
        Intent intent = shadowOf(menu.get()).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        return activity = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
    }

    static void idle(long millis) {
        // Moves the looper clock forward and runs the tasks that fall due, which is how computer
        // moves and round ends happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets a tenth of a second pass, then plays. */
    void step() {
        idle(100);
        play();
    }

    /** The local player names the hokm, or plays his first legal card when it is his turn. */
    void play() {
        HokmGame game = activity.game;
        List<Card> hand = game.players.get(3).hand;
        // As hakem before the hokm is named, the first of the five cards names it; when it is not
        // seat 3's move, nothing is tapped.
        if (game.hokm == -1 && game.seat == 3) {
            tap(hand.get(0));
        } else if (game.hokm != -1 && turn() == 3) {
            for (Card card : hand) {
                if (Trick.canPlay(hand, card, led())) {
                    tap(card);
                    break;
                }
            }
        }
    }

    /** Plays until a team has 7 tricks and the round is scored, checking each trick as it is taken. */
    HokmGame playRound() {
        HokmGame game = activity.game;
        // checked starts at the tricks already taken, so after a continue only new tricks are
        // checked.
        for (int checked = tricks().size(); game.usTricks < 7 && game.themTricks < 7; ) {
            step();
            while (tricks().size() > checked) check(game, tricks().get(checked++));
        }
        // Lets the round be scored and the next one dealt; the object returned is the ended round,
        // not the new activity.game.
        idle(1000);
        return game;
    }

    /** Every card follows the suit led unless its player had none, and the right player takes it. */
    static void check(HokmGame game, Trick trick) {
        Card led = trick.cards[trick.starter];
        for (int i = 0; i < 4; i++) {
            // Hands only shrink, so a led-suit card still held now was also held when the player
            // went off suit.
            if (trick.cards[i].type == led.type) continue;
            for (Card held : game.players.get(i).hand) assertTrue(held.type != led.type);
        }
        assertEquals(Trick.winnerOf(trick.cards, trick.starter, game.hokm), trick.winner);
    }

    /** The hand's views stand in the order of the hand. */
    void tap(Card card) {
        ViewGroup hand = activity.findViewById(R.id.hand);
        // Child index must match hand index; a card missing from the hand gives -1, and getChildAt
        // then returns null.
        hand.getChildAt(activity.game.players.get(3).hand.indexOf(card)).performClick();
    }

    List<Trick> tricks() {
        return ReflectionHelpers.getField(activity.game, "playedTricks");
    }

    int turn() {
        return ReflectionHelpers.getField(activity.game, "turn");
    }

    Card led() {
        // The starter's card, or null before the lead.
        Card[] table = ReflectionHelpers.getField(activity.game, "table");
        return table[ReflectionHelpers.<Integer>getField(activity.game, "starter")];
    }
}
