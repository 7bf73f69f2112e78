/*
 * Records a finished trick for the history and the save file, and holds the two rules of play that
 * HokmGame and PlayerStrategy share: who is winning a partly or fully played table, and which
 * cards a hand may play.
 */
package com.garlabex.hokm.classes;

import java.util.Arrays;
import java.util.List;

/**
 * A trick: cards by player index, the index that led it and the index that took it. Also holds
 * the rules of play.
 */
public class Trick {

    public Card[] cards;
    public int starter;
    public int winner;

    public Trick(Card[] cards, int starter, int winner) {
        this.cards = cards;
        this.starter = starter;
        this.winner = winner;
    }

    /**
     * The index whose card takes the trick so far: the highest hokm, else the highest card of the
     * suit led. Indexes that have not played yet (null) are skipped.
     */
    public static int winnerOf(Card[] cards, int starter, int hokm) {
        // The leader's card starts as best, and the others are checked in play order after it.
        int best = starter;
        for (int i = 1; i < 4; i++) {
            int index = (starter + i) % 4;
            Card card = cards[index];
            if (card == null) continue;
            // A card of the same suit as best wins only with a higher rank; a card of another suit
            // wins only if it is hokm. With spades as hokm and hearts led by 0: an ace of hearts
            // from 1 becomes best, a 2 of spades from 2 trumps it, and a king of spades from 3
            // beats that.
            if (card.type == cards[best].type ? card.value > cards[best].value : card.type == hokm) best = index;
        }
        return best;
    }

    /** A card may be played when it follows the suit led, or when the hand has none of that suit. */
    public static boolean canPlay(List<Card> hand, Card card, Card led) {
        // A null led card means the trick is empty, so any card may lead.
        if (led == null || card.type == led.type) return true;
        for (Card held : hand) {
            if (held.type == led.type) return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Trick)) return false;
        Trick other = (Trick) o;
        // Cards are compared by instance, which matches card for card because each card is a
        // single instance.
        return starter == other.starter && winner == other.winner && Arrays.equals(cards, other.cards);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * Arrays.hashCode(cards) + starter) + winner;
    }
}
