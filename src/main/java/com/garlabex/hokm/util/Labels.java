/*
 * Turns round, trick and suit numbers into display text; suit indices 0 to 3 stand for spades,
 * hearts, clubs and diamonds.
 */
package com.garlabex.hokm.util;

/**
 * Names shown in the score dialogs.
 */
public class Labels {

    private static final String[] SUITS = {"Spades", "Hearts", "Clubs", "Diamonds"};

    public static String roundName(int number) {
        return "Round " + number;
    }

    /** The hokm's suit name, or "-" before it is named. */
    public static String hokmName(int hokm) {
        // Any index outside 0 to 3, such as -1 or 4, gives "-".
        return hokm >= 0 && hokm < SUITS.length ? SUITS[hokm] : "-";
    }

    public static String handLabel(int number) {
        return "Trick " + number;
    }
}
