/*
 * Describes one seat at the table: display name, avatar drawable, the strategy that picks its
 * moves and the cards in hand, which HokmGame deals into and plays from.
 */
package com.garlabex.hokm.classes;

import android.content.Context;

import com.garlabex.hokm.R;
import com.garlabex.hokm.game.ai.strategy.PlayerStrategy;

import java.util.ArrayList;
import java.util.List;

public class Player {

    /**
     * There are only three avatars, which limits createPlayers to three players.
     */
    private static final int[] AVATARS = {R.drawable.avatar_0, R.drawable.avatar_1, R.drawable.avatar_2};

    public String name;
    public int seat;
    public int avatar;
    public PlayerStrategy strategy;
    public List<Card> hand = new ArrayList<>();

    /** The computer players, named from player_names, with seats from 1 on. */
    public static List<Player> createPlayers(Context context, int count) {
        // Player i takes names[i] and AVATARS[i], so a count above 3, or above the number of
        // names, throws ArrayIndexOutOfBoundsException.
        String[] names = context.getResources().getStringArray(R.array.player_names);
        List<Player> players = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Player player = new Player();
            player.name = names[i];
            player.seat = i + 1;
            player.avatar = AVATARS[i];
            players.add(player);
        }
        return players;
    }
}
