/*
 * Runs one round of Hokm on the game screen. Play moves through a chain: lead sets turn, then next
 * either posts a delayed computer move or waits for a tap. play puts the card on the table and
 * either calls next again or scores the trick and posts lead, and lead calls the listener once a
 * team has 7 tricks. Every timed step goes through post, so finishRound can cancel them all by
 * clearing the handler. The state is saved at trick boundaries, and loadSavedGame rebuilds it and
 * re-enters through start.
 */
package com.garlabex.hokm.classes;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlabex.hokm.GameActivity;
import com.garlabex.hokm.R;
import com.garlabex.hokm.game.ai.strategy.PlayerStrategy;
import com.garlabex.hokm.settings.Preferences;
import com.garlabex.hokm.ui.dialogs.LastTrickDialog;
import com.garlabex.hokm.ui.dialogs.TabbedScoresDialog;
import com.garlabex.hokm.util.AdUtils;
import com.garlabex.hokm.util.SaveStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One round of Hokm on the game screen. Player indexes: 0 right, 1 top, 2 left, 3 the local
 * player. usTricks counts the tricks of players 1 and 3, themTricks those of 0 and 2; the round ends
 * when either reaches 7. The round is saved after every trick.
 */
public class HokmGame {

    /**
     * Called once a team has 7 tricks, so the owner can score the round.
     */
    public interface RoundListener {
        void onRoundEnded();
    }

    /** The pause before each computer move and before a finished trick is taken off. */
    static final long MOVE_DELAY = 700;
    /**
     * The four table slots, indexed by player, where each played card is shown.
     */
    static final int[] TABLE_VIEWS = {R.id.table_0, R.id.table_1, R.id.table_2, R.id.table_3};

    public List<Player> players;
    public int seat;
    public int roundNumber;
    /**
     * -1 until the hakem names a suit; start and onCardTapped both branch on this value.
     */
    public int hokm = -1;
    public int usTricks;
    public int themTricks;

    final GameActivity activity;
    final RoundListener listener;
    /**
     * Finished tricks in order. The last one is shown from the hokm badge, and all of them are
     * saved.
     */
    final List<Trick> playedTricks = new ArrayList<>();
    final LinearLayout handLayout;
    final ImageView[] tableViews = new ImageView[4];
    /**
     * Cards of the current trick by player index. A slot stays null until that player plays, which
     * winnerOf and canPlay rely on.
     */
    Card[] table = new Card[4];
    /**
     * Who leads the current trick: the hakem for the first trick, then each trick's taker.
     */
    int starter;
    /** Whose move it is; -1 while a finished trick is still on the table. */
    int turn = -1;
    /**
     * The scores when this round began. finishRound subtracts them to get the round's points, and
     * save stores them as the match score.
     */
    int usBefore, themBefore;

    /**
     * Wires the views shared by a new round and a restored one; the dealing constructor and
     * loadSavedGame both start from here.
     */
    public HokmGame(GameActivity activity, RoundListener listener) {
        this.activity = activity;
        this.listener = listener;
        handLayout = activity.findViewById(R.id.hand);
        for (int i = 0; i < 4; i++) tableViews[i] = activity.findViewById(TABLE_VIEWS[i]);
        View.OnClickListener showScores = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TabbedScoresDialog.newInstance(hokm, roundNumber, null)
                        .show(HokmGame.this.activity.getSupportFragmentManager(), "scores");
            }
        };
        activity.pointsUsLayout.setOnClickListener(showScores);
        activity.pointsThemLayout.setOnClickListener(showScores);
        activity.hokmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the first trick ends there is nothing to show.
                if (playedTricks.isEmpty()) return;
                Trick last = playedTricks.get(playedTricks.size() - 1);
                new LastTrickDialog(HokmGame.this.activity, last.cards, last.winner, last.starter).show();
            }
        });
    }

    /**
     * Deals a round. With seat -1 the hakem is drawn first: cards are dealt face up round the
     * table until an ace, whose holder is hakem. The hakem's first five cards are his own to name
     * the hokm from; the rest of the deal follows.
     */
    public HokmGame(GameActivity activity, List<Player> players, RoundListener listener, int seat, int roundNumber) {
        this(activity, listener);
        this.players = players;
        this.roundNumber = roundNumber;
        // The first round of a match clears the history; later rounds load an interstitial ad
        // instead.
        if (roundNumber == 1) {
            Preferences.getInstance(activity).putString("game_history", "[]").apply();
        } else {
            AdUtils.loadAd(activity, "game", activity.interstitialAd);
        }
        List<Card> deck = Card.deck();
        Collections.shuffle(deck);
        // Worked example: if the first ace lies at deck index 6, seat becomes 6, and 6 % 4 = 2, so
        // the left player is hakem; the cards go round from player 0 by deck index modulo 4. The
        // deck is then shuffled again so the draw does not fix the deal.
        if (seat == -1) {
            seat = 0;
            while (deck.get(seat).value != Card.ACE) seat++;
            seat %= 4;
            Collections.shuffle(deck);
        }
        this.seat = seat;
        // The hakem gets deck[0..12] and each following index the next 13. With seat 2, players 2,
        // 3, 0 and 1 get cards 0–12, 13–25, 26–38 and 39–51.
        for (int i = 0; i < 4; i++) {
            players.get((seat + i) % 4).hand = new ArrayList<>(deck.subList(13 * i, 13 * i + 13));
        }
        usBefore = activity.usScore;
        themBefore = activity.themScore;
        // The hakem leads the first trick.
        starter = seat;
        // Saved before any play, so a round can be restored right after the deal.
        save();
        start();
    }

    /** Shows the players and goes on from where the round stands. */
    void start() {
        activity.nameEast.setText(players.get(0).name);
        activity.nameNorth.setText(players.get(1).name);
        activity.nameWest.setText(players.get(2).name);
        activity.nameSouth.setText(players.get(3).name);
        activity.avatarEast.setImageResource(players.get(0).avatar);
        activity.avatarNorth.setImageResource(players.get(1).avatar);
        activity.avatarWest.setImageResource(players.get(2).avatar);
        activity.crownEast.setVisibility(seat == 0 ? View.VISIBLE : View.INVISIBLE);
        activity.crownNorth.setVisibility(seat == 1 ? View.VISIBLE : View.INVISIBLE);
        activity.crownWest.setVisibility(seat == 2 ? View.VISIBLE : View.INVISIBLE);
        activity.hokmLayout.setVisibility(View.INVISIBLE);
        // A restored round already has its hokm, so it skips naming and goes straight to sorting
        // and leading.
        if (hokm != -1) {
            setHokm(hokm);
            return;
        }
        final Player hakem = players.get(seat);
        // A copy of the hakem's first five cards, the ones the hokm is named from.
        final List<Card> firstFive = new ArrayList<>(hakem.hand.subList(0, 5));
        if (seat == 3) {
            // The local hakem names the hokm by tapping one of his five cards.
            showCards(firstFive);
        } else {
            // A computer hakem names the hokm after the usual pause.
            post(new Runnable() {
                @Override
                public void run() {
                    setHokm(hakem.strategy.chooseHokm(firstFive));
                }
            });
        }
    }

    /**
     * Sorts and shows the local hand, saves, and starts the first trick. It is also how a restored
     * round resumes play.
     */
    void setHokm(int type) {
        hokm = type;
        activity.hokmImage.setImageResource(Card.SUIT_IMAGES[hokm]);
        activity.hokmLayout.setVisibility(View.VISIBLE);
        // Sorts by suit index, then by rank, so the cards of each suit sit together from lowest to
        // highest.
        Collections.sort(players.get(3).hand, new Comparator<Card>() {
            @Override
            public int compare(Card a, Card b) {
                return a.type != b.type ? a.type - b.type : a.value - b.value;
            }
        });
        showCards(players.get(3).hand);
        save();
        lead();
    }

    /**
     * Rebuilds the hand row from scratch. Zero width with weight 1 gives every card the same share
     * of the row.
     */
    void showCards(List<Card> cards) {
        handLayout.removeAllViews();
        for (final Card card : cards) {
            ImageView view = new ImageView(activity);
            view.setImageResource(card.imageId());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCardTapped(card);
                }
            });
            handLayout.addView(view, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
    }

    /** Names the hokm while it is unnamed, else plays the card when it is the local player's legal move. */
    void onCardTapped(Card card) {
        // While the hokm is unnamed, the suit of the tapped card becomes hokm.
        if (hokm == -1) {
            setHokm(card.type);
        } else if (turn == 3 && Trick.canPlay(players.get(3).hand, card, table[starter])) {
            play(3, card);
        }
    }

    /** A computer player moves after a pause; the local player's move waits for his tap. */
    void next() {
        // The local player's move comes from onCardTapped, so nothing is posted.
        if (turn == 3) return;
        // The index is captured now, because the runnable runs only after the delay.
        final int index = turn;
        post(new Runnable() {
            @Override
            public void run() {
                Player player = players.get(index);
                play(index, player.strategy.chooseCard(player.hand, table, starter, index, hokm));
            }
        });
    }

    void play(int index, Card card) {
        // Card has no equals of its own, so this removes by identity; that works because each card
        // is a single shared instance.
        players.get(index).hand.remove(card);
        table[index] = card;
        tableViews[index].setImageResource(card.imageId());
        if (index == 3) showCards(players.get(3).hand);
        // When the next index comes back round to starter, all four players have played.
        turn = (index + 1) % 4;
        if (turn != starter) {
            next();
            return;
        }
        int taker = Trick.winnerOf(table, starter, hokm);
        playedTricks.add(new Trick(table, starter, taker));
        // Odd takers, players 1 and 3, are our team.
        if (taker % 2 == 1) usTricks++; else themTricks++;
        starter = taker;
        // Keeps taps out while the finished trick stays visible.
        turn = -1;
        // At this point the trick is already in playedTricks and its cards are gone from the
        // hands, so a save never holds a half-played trick.
        save();
        post(new Runnable() {
            @Override
            public void run() {
                // The finished Trick keeps the old array itself, so a new one is made rather than
                // clearing it in place.
                table = new Card[4];
                for (ImageView view : tableViews) view.setImageDrawable(null);
                lead();
            }
        });
    }

    /** The round ends once a team has 7 tricks; else the starter leads the next trick. */
    void lead() {
        // With 13 tricks only one team can reach 7, and the round ends at that point without
        // playing the remaining tricks.
        if (usTricks == 7 || themTricks == 7) {
            listener.onRoundEnded();
        } else {
            turn = starter;
            next();
        }
    }

    /**
     * Delays each move by MOVE_DELAY milliseconds and runs it only if the activity is still active
     * when it comes due.
     */
    void post(final Runnable move) {
        activity.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.active) move.run();
            }
        }, MOVE_DELAY);
    }

    /**
     * Takes the round's cards off the screen and cancels its pending moves. A finished round goes
     * into the match's history with the points that GameActivity has just given for it; not when
     * the player leaves, before it is scored.
     */
    public void finishRound() {
        // Drops every pending move and pause still queued on the activity's handler.
        activity.handler.removeCallbacksAndMessages(null);
        handLayout.removeAllViews();
        for (ImageView view : tableViews) view.setImageDrawable(null);
        // Only a round in which a team reached 7 is recorded. For example, if usScore went from 3
        // to 5 this round, score1 is 2 and total1 is 5.
        if (!activity.active || (usTricks < 7 && themTricks < 7)) return;
        try {
            Preferences preferences = Preferences.getInstance(activity);
            JSONArray history = new JSONArray(preferences.getString("game_history", "[]"));
            // Index 0 is them (players 0 and 2) and index 1 is us, the same order HandRecord uses.
            history.put(new JSONObject().put("num", roundNumber)
                    .put("score0", activity.themScore - themBefore).put("score1", activity.usScore - usBefore)
                    .put("total0", activity.themScore).put("total1", activity.usScore).put("rule", hokm));
            preferences.putString("game_history", history.toString()).apply();
        } catch (Exception e) {
            Log.e("HokmGame", "finishRound()", e);
        }
    }

    /** Writes the match to the game file and the round, with its tricks so far, to the round file. */
    void save() {
        // Rewrites both files whole. The game file holds the players and the scores at the start
        // of the round; the round file holds the hokm, the current leader, each hand and the
        // tricks so far. Errors are only logged.
        try {
            JSONArray savedPlayers = new JSONArray(), hands = new JSONArray(), savedTricks = new JSONArray();
            for (Player player : players) {
                savedPlayers.put(new JSONObject().put("name", player.name).put("seat", player.seat).put("avatar", player.avatar));
                hands.put(toJson(player.hand.toArray(new Card[0])));
            }
            for (Trick trick : playedTricks) {
                savedTricks.put(new JSONObject().put("c", toJson(trick.cards)).put("s", trick.starter).put("w", trick.winner));
            }
            // The match score saved is the one from before this round, since the round's result is
            // not in yet.
            write(SaveStore.getGameFile(activity), new JSONObject().put("players", savedPlayers)
                    .put("us", usBefore).put("them", themBefore).put("round", roundNumber).put("seat", seat));
            write(SaveStore.getRoundFile(activity), new JSONObject().put("hokm", hokm).put("starter", starter)
                    .put("hands", hands).put("tricks", savedTricks));
        } catch (Exception e) {
            Log.e("HokmGame", "save()", e);
        }
    }

    /** Puts the saved match back as it was and plays on from the saved turn. */
    public void loadSavedGame() {
        // Both files must exist and parse; any error is rethrown as an IllegalStateException.
        try {
            JSONObject game = new JSONObject(read(SaveStore.getGameFile(activity)));
            JSONObject round = new JSONObject(read(SaveStore.getRoundFile(activity)));
            JSONArray savedPlayers = game.getJSONArray("players"), savedTricks = round.getJSONArray("tricks");
            players = new ArrayList<>();
            for (int i = 0; i < savedPlayers.length(); i++) {
                JSONObject savedPlayer = savedPlayers.getJSONObject(i);
                Player player = new Player();
                player.name = savedPlayer.getString("name");
                player.seat = savedPlayer.getInt("seat");
                player.avatar = savedPlayer.getInt("avatar");
                // PlayerStrategy has no fields, so a fresh one for each player loses nothing.
                player.strategy = new PlayerStrategy();
                // The saved hands are aligned with the players by index.
                Collections.addAll(player.hand, fromJson(round.getJSONArray("hands").getJSONArray(i)));
                players.add(player);
            }
            for (int i = 0; i < savedTricks.length(); i++) {
                JSONObject trick = savedTricks.getJSONObject(i);
                playedTricks.add(new Trick(fromJson(trick.getJSONArray("c")), trick.getInt("s"), trick.getInt("w")));
                // Trick counts are not stored; they are rebuilt from each trick's winner, with odd
                // winners counting for us.
                if (trick.getInt("w") % 2 == 1) usTricks++; else themTricks++;
            }
            // Restores both the round-start scores and the activity's displayed score to the saved
            // values.
            activity.usScore = usBefore = game.getInt("us");
            activity.themScore = themBefore = game.getInt("them");
            activity.pointsUs.setText(String.format("%d", usBefore));
            activity.pointsThem.setText(String.format("%d", themBefore));
            roundNumber = game.getInt("round");
            seat = game.getInt("seat");
            hokm = round.getInt("hokm");
            starter = round.getInt("starter");
        } catch (Exception e) {
            throw new IllegalStateException("The saved game can't be read", e);
        }
        // start resumes with the saved hokm; if none had been named, the hakem names it again from
        // the same first five cards.
        start();
    }

    /**
     * Each card becomes {"t": suit, "v": rank}. fromJson reverses this through Card.of, so
     * Card.init must have run before it.
     */
    static JSONArray toJson(Card[] cards) throws Exception {
        JSONArray array = new JSONArray();
        for (Card card : cards) array.put(new JSONObject().put("t", card.type).put("v", card.value));
        return array;
    }

    static Card[] fromJson(JSONArray array) throws Exception {
        Card[] cards = new Card[array.length()];
        for (int i = 0; i < cards.length; i++) {
            cards[i] = Card.of(array.getJSONObject(i).getInt("t"), array.getJSONObject(i).getInt("v"));
        }
        return cards;
    }

    /**
     * Replaces the file's whole contents with the UTF-8 text.
     */
    static void write(File file, JSONObject json) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(json.toString().getBytes("UTF-8"));
        out.close();
    }

    /**
     * Reads the whole file in 1024-byte chunks and decodes it as UTF-8.
     */
    static String read(File file) throws Exception {
        FileInputStream in = new FileInputStream(file);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int length; (length = in.read(buffer)) != -1; ) bytes.write(buffer, 0, length);
        in.close();
        return bytes.toString("UTF-8");
    }
}
