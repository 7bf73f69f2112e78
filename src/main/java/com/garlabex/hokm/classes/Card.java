/*
 * Keeps the 52 cards as shared instances in a suit-by-rank table that init fills once, finding
 * each card's drawable through the R.drawable field named card_<type>_<value>. of and deck read
 * that table, so init must run before either of them; until then the table is null.
 */
package com.garlabex.hokm.classes;

import com.garlabex.hokm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One of the 52 cards: type is the suit (0 spades, 1 hearts, 2 clubs, 3 diamonds) and value the
 * rank, 2 to 14 (ace). Card.of returns the one instance of each card, made by init().
 */
public class Card {

    /**
     * Also the table bound: values run up to 14, so each suit row has 15 slots and slots 0 and 1
     * stay empty.
     */
    public static final int ACE = 14;
    public static final int[] SUIT_IMAGES = {R.drawable.suit_0, R.drawable.suit_1, R.drawable.suit_2, R.drawable.suit_3};
    private static Card[][] cards;

    public final int type, value;
    private final int imageId;

    private Card(int type, int value, int imageId) {
        this.type = type;
        this.value = value;
        this.imageId = imageId;
    }

    /** Makes the 52 cards with their images, once. */
    public static void init() {
        // A second call keeps the first table, so each card remains a single instance.
        if (cards != null) return;
        Card[][] made = new Card[4][ACE + 1];
        try {
            for (int type = 0; type < 4; type++) {
                for (int value = 2; value <= ACE; value++) {
                    // Reflection looks up the drawable id by name. A missing field throws, and the
                    // catch below turns that into an IllegalStateException.
                    made[type][value] = new Card(type, value,
                            R.drawable.class.getField("card_" + type + "_" + value).getInt(null));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Missing card image", e);
        }
        // The table is set only after all 52 cards are made, so a failed init leaves cards null.
        cards = made;
    }

    /**
     * There is no bounds check: value 0 or 1 returns null, and a call before init throws
     * NullPointerException.
     */
    public static Card of(int type, int value) {
        return cards[type][value];
    }

    /** A new list of the 52 cards, in order. */
    public static List<Card> deck() {
        // Builds a fresh list on every call, suit by suit from 2 to ace, so callers may shuffle it
        // without affecting anyone else.
        List<Card> deck = new ArrayList<>();
        for (int type = 0; type < 4; type++) {
            for (int value = 2; value <= ACE; value++) {
                deck.add(cards[type][value]);
            }
        }
        return deck;
    }

    public int imageId() {
        return imageId;
    }
}
