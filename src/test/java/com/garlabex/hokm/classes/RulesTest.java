/*
 * Checks the rules on hand-built tricks: which seat takes a trick, which cards may follow, and
 * what the computer strategy names as hokm and plays.
 */
package com.garlabex.hokm.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garlabex.hokm.game.ai.strategy.PlayerStrategy;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The trick-winner and follow-suit rules, and the computer players' choices that rest on them. */
public class RulesTest {

    static final int SPADES = 0, HEARTS = 1, CLUBS = 2;

    @BeforeClass
    public static void cards() {
        // Card.of hands out the shared cards that init makes, which lets assertSame compare the
        // strategy's choices with Card.of.
        Card.init();
    }

    static Card card(int type, int value) {
        return Card.of(type, value);
    }

    @Test
    public void highestOfTheSuitLedTakesWithoutHokm() {
        Card[] cards = {card(HEARTS, 14), card(SPADES, 5), card(SPADES, 12), card(SPADES, 3)};
        // Seat 1 leads spades with clubs as hokm; the ace of hearts is off suit and counts for
        // nothing, so the queen at seat 2 takes.
        assertEquals(2, Trick.winnerOf(cards, 1, CLUBS));
    }

    @Test
    public void lowestHokmBeatsTheSuitLedAndHigherHokmBeatsIt() {
        Card[] cards = {card(SPADES, 14), card(HEARTS, 2), card(SPADES, 10), null};
        // With hearts as hokm, the 2 of hearts beats the ace of spades that was led, and the null
        // seat has not played; a 3 of hearts then beats the 2.
        assertEquals(1, Trick.winnerOf(cards, 0, HEARTS));
        cards[3] = card(HEARTS, 3);
        assertEquals(3, Trick.winnerOf(cards, 0, HEARTS));
    }

    @Test
    public void aPlayerFollowsSuitUnlessHeHasNone() {
        List<Card> hand = Arrays.asList(card(SPADES, 2), card(HEARTS, 9));
        assertTrue(Trick.canPlay(hand, card(HEARTS, 9), null));
        assertTrue(Trick.canPlay(hand, card(SPADES, 2), card(SPADES, 14)));
        // A lead allows any card; holding a spade forbids the heart on a spade lead, and with no
        // clubs any card goes.
        assertFalse(Trick.canPlay(hand, card(HEARTS, 9), card(SPADES, 14)));
        assertTrue(Trick.canPlay(hand, card(HEARTS, 9), card(CLUBS, 14)));
    }

    @Test
    public void hakemNamesHisLongestSuit() {
        List<Card> five = Arrays.asList(card(SPADES, 14), card(HEARTS, 2), card(HEARTS, 3), card(CLUBS, 13), card(HEARTS, 5));
        assertEquals(HEARTS, new PlayerStrategy().chooseHokm(five));
    }

    @Test
    public void computerWinsCheaplyElseThrowsTheLowest() {
        PlayerStrategy strategy = new PlayerStrategy();
        List<Card> hand = Arrays.asList(card(SPADES, 14), card(SPADES, 11), card(SPADES, 4), card(HEARTS, 2));
        Card[] table = {card(SPADES, 10), null, null, null};
        // Seat 1 takes the 10 of spades with the jack, its lowest winning spade, and keeps the
        // ace.
        assertSame(card(SPADES, 11), strategy.chooseCard(hand, table, 0, 1, HEARTS));
        table[1] = card(HEARTS, 3);
        // After the 3 of hearts has trumped, no spade wins, so seat 2 follows with its lowest
        // spade.
        assertSame(card(SPADES, 4), strategy.chooseCard(hand, table, 0, 2, HEARTS));
        table[0] = card(CLUBS, 10);
        table[1] = null;
        // With no clubs, seat 1 trumps with the 2 of hearts.
        assertSame(card(HEARTS, 2), strategy.chooseCard(hand, table, 0, 1, HEARTS));
        table[1] = card(CLUBS, 12);
        // Seat 3 has no club and its partner at seat 1 is ahead with the queen, so it keeps the
        // hokm and throws the 4 of spades.
        assertSame(card(SPADES, 4), strategy.chooseCard(hand, table, 0, 3, HEARTS));
    }
}
