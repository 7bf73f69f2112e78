/*
 * Holds one row of the match history: the hand number, the points each team gained in that hand,
 * the running totals after it and its hokm. Records compare by value.
 */
package com.garlabex.hokm.classes;

import com.garlabex.hokm.util.Labels;

import java.util.Arrays;

/**
 * One finished hand in the match's history. Index 0 is the team of players 0 and 2, index 1 ours
 * (1 and 3); rule is the hand's hokm.
 */
public class HandRecord {

    public int number;
    public int[] scores = new int[2];
    public int[] totals = new int[2];
    public int rule;

    /**
     * Labels.hokmName turns the suit index into a display name.
     */
    public String ruleName() {
        return Labels.hokmName(rule);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof HandRecord)) return false;
        HandRecord other = (HandRecord) o;
        return number == other.number && rule == other.rule
                && Arrays.equals(scores, other.scores) && Arrays.equals(totals, other.totals);
    }

    @Override
    public int hashCode() {
        // Combines the four fields with factor 31 and uses the array contents, as equals does, so
        // equal records get equal hashes.
        return 31 * (31 * (31 * number + rule) + Arrays.hashCode(scores)) + Arrays.hashCode(totals);
    }
}
