/*
 * Picks computer moves from the current hand and table alone and keeps no memory between calls.
 * chooseHokm ranks the suits in the first five cards; chooseCard tries each legal card on the
 * table through Trick.winnerOf.
 */
package com.garlabex.hokm.game.ai.strategy;

import com.garlabex.hokm.classes.Card;
import com.garlabex.hokm.classes.Trick;

import java.util.List;

/**
 * A computer player's choices: the hokm from the hakem's first five cards, and a legal card for
 * a trick, winning it as cheaply as it can, else throwing the lowest.
 */
public class PlayerStrategy {

    /** The suit with the most cards among the five, the higher ranks breaking a tie. */
    public int chooseHokm(List<Card> cards) {
        int[] weight = new int[4];
        for (Card card : cards) {
            // Each card adds 20 plus its rank, so card count decides first: two cards weigh at
            // least 44 and one card at most 34. Equal weights keep the lower suit index.
            weight[card.type] += 20 + card.value;
        }
        int best = 0;
        for (int type = 1; type < 4; type++) {
            if (weight[type] > weight[best]) best = type;
        }
        return best;
    }

    /**
     * table holds the cards played so far in this trick, by index. When the partner already takes
     * the trick, or no legal card can take it, the lowest legal card goes; otherwise the lowest one
     * that takes it. A hokm counts above every other suit.
     */
    public Card chooseCard(List<Card> hand, Card[] table, int starter, int index, int hokm) {
        Card lowest = null, cheapestWin = null;
        // The partner has the other index of the same parity. winnerOf cannot return index itself
        // here, since that slot is still empty.
        boolean partnerTakes = table[starter] != null && Trick.winnerOf(table, starter, hokm) % 2 == index % 2;
        for (Card card : hand) {
            if (!Trick.canPlay(hand, card, table[starter])) continue;
            if (lowest == null || strength(card, hokm) < strength(lowest, hokm)) lowest = card;
            // Tries the card in the caller's table and empties the slot again, so the table is
            // unchanged on return.
            table[index] = card;
            boolean takes = Trick.winnerOf(table, starter, hokm) == index;
            table[index] = null;
            if (takes && (cheapestWin == null || strength(card, hokm) < strength(cheapestWin, hokm))) cheapestWin = card;
        }
        // When leading, every card takes the empty table on its own, so cheapestWin is the same
        // card as lowest.
        return partnerTakes || cheapestWin == null ? lowest : cheapestWin;
    }

    /**
     * Adding 100 puts any hokm above any other suit: a 2 of hokm scores 102 against 14 for a plain
     * ace.
     */
    private static int strength(Card card, int hokm) {
        return card.type == hokm ? card.value + 100 : card.value;
    }
}
