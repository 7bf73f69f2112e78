/*
 * Runs one match of the four-player trick game on screen. onCreate binds the views, fonts,
 * background and ads, then either loads a saved game or builds four players and starts round one
 * by calling the round listener with no game. roundListener is passed to every HokmGame created
 * here. When invoked, it adds match points to usScore or themScore and moves the seat, then either
 * ends the match at 7 with a result dialog or creates the next HokmGame. The game, the players and
 * both scores are shared between the listener and the back handler, which finishes the current
 * round before leaving.
 */
package com.garlabex.hokm;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlabex.hokm.classes.HokmGame;
import com.garlabex.hokm.classes.Player;
import com.garlabex.hokm.game.ai.strategy.PlayerStrategy;
import com.garlabex.hokm.settings.Preferences;
import com.garlabex.hokm.ui.dialogs.BackgroundResources;
import com.garlabex.hokm.ui.dialogs.ResultDialog;
import com.garlabex.hokm.util.AdUtils;
import com.garlabex.hokm.util.AppFonts;
import com.garlabex.hokm.util.SaveStore;
import com.garlabex.hokm.util.SoundPlayer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ir.adad.client.Banner;

import java.util.List;

public class GameActivity extends AppCompatActivity
{
    public InterstitialAd interstitialAd;

    public RelativeLayout mainLayout;
    RelativeLayout bannerLayout;
    public LinearLayout hokmLayout, northLayout, eastLayout, westLayout;
    public LinearLayout pointsUsLayout, pointsThemLayout;
    public TextView nameNorth, nameEast, nameWest, nameSouth;
    public ImageView avatarNorth, avatarEast, avatarWest;
    public TextView pointsUs, pointsThem, hokmTitle, pointsUsTitle, pointsThemTitle;
    public ImageView crownEast, crownWest, crownNorth;
    public ImageView hokmImage;
    public Handler handler;

    /**
     * Set to false on a confirmed back press, just before the running round is finished and the
     * activity closes.
     */
    public boolean active = true;
    HokmGame game;
    List<Player> players;
    /**
     * Match points per side, starting at 0; the first side to reach 7 ends the match.
     */
    public int usScore = 0;
    public int themScore = 0;
    /**
     * Static, so the time of the last unconfirmed back press is shared by every instance of this
     * activity and survives the activity being recreated.
     */
    private static long lastBackPressTime;


    /**
     * Only a strictly higher usScore gives the winning text, so a tie counts as a loss; the icon
     * and sound methods below use the same test.
     */
    private String getResultText() {
        if (usScore > themScore) {
            return "You Win";
        } else {
            return "Game Over";
        }
    }

    private int getResultIcon()
    {
        if (usScore > themScore) {
            return R.drawable.happy_face;
        } else {
            return R.drawable.sad_face;
        }
    }

    private void playResultSound() {
        if (usScore > themScore) {
            SoundPlayer.getInstance(this).playWinSound();
        } else {
            SoundPlayer.getInstance(this).playLoseSound();
        }
    }

    private void showResultDialog()
    {
        playResultSound();
        String usNames = "And You " + players.get(1).name;
        String themNames = players.get(0).name + " You " + players.get(2).name;
        int[] point = { usScore, themScore };

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Dividing pixels by density gives dp. For example, 1080 px at density 3.0 gives a dialog
        // width of 360.
        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
        new ResultDialog(this,
                (int) screenWidthDp,
                -1,
                getResultText(),
                getResultIcon(),
                new String[] { usNames, themNames },
                point,
                "Return to menu",
                null,
                new ResultDialog.ResultDialogListener()
                {
                    @Override
                    public void onContinue() {
                        // Calls the superclass directly, so leaving from the result dialog skips
                        // the two-press check in this class's onBackPressed.
                        GameActivity.super.onBackPressed();
                    }
                }, null).show();
    }

    /**
     * Called once with game null at a new match to start round one, and handed to each HokmGame
     * built below.
     */
    HokmGame.RoundListener roundListener = new HokmGame.RoundListener() {
        @Override
        public void onRoundEnded() {
            if (game != null) {
                // Keeps the list from the finished game, so a game loaded from disk supplies the
                // players for the next round.
                players = game.players;
                // Seven or more tricks scores for "us". With themTricks 0 the gain is 2 when seat is
                // odd and 3 when seat is even; any other themTricks gives 1.
                if (game.usTricks >= 7) {
                    if (game.themTricks == 0) {
                        if (game.seat == 3 || game.seat == 1) {
                            usScore += 2;
                        } else {
                            usScore += 3;
                        }
                    } else {
                        usScore += 1;
                    }
                    // A win by us leaves seat odd: an even seat moves one on (2 becomes 3), while
                    // an odd seat stays.
                    if (game.seat == 0 || game.seat == 2) {
                        game.seat = (game.seat + 1) % 4;
                    }
                } else {
                    // Fewer than 7 tricks for us scores for them. When usTricks is 0 they get 3 if
                    // seat is odd and 2 if seat is even; otherwise they get 1.
                    if (game.usTricks == 0) {
                        if (game.seat == 3 || game.seat == 1) {
                            themScore += 3;
                        } else {
                            themScore += 2;
                        }
                    } else {
                        themScore += 1;
                    }
                    // A win by them leaves seat even: an odd seat moves one on, and the modulo
                    // wraps 3 to 0.
                    if (game.seat == 1 || game.seat == 3) {
                        game.seat = (game.seat + 1) % 4;
                    }
                }
                // The next HokmGame below still reads seat and roundNumber from this finished
                // game, so the seat update must come first.
                game.finishRound();
            }
            // Also runs on the first call, showing 0 to 0 before round one.
            pointsUs.setText(String.format("%d", usScore));
            pointsThem.setText(String.format("%d", themScore));
            // Only one side scores per call, so from scores under 7 at most one side can reach 7.
            // Example: at 6 to 4, a 7-trick round with themTricks 0 and seat 1 gives 8 to 4 and ends
            // the match.
            if (themScore >= 7 || usScore >= 7)
            {
                showResultDialog();
                // The menu's saved-game check needs both the game file and the round file.
                // Deleting the round file makes a finished match report nothing to continue.
                SaveStore.getRoundFile(GameActivity.this).delete();
            } else {
                // Passing this, the listener itself, chains every round to the same handler. With
                // no game yet the seat is -1 and the round is 1; otherwise the seat set above is
                // kept and the round number grows by one.
                game = new HokmGame(GameActivity.this, players, this,
                        game == null ? -1 : game.seat,
                        game == null ? 1 : game.roundNumber + 1);
            }
        }
    };

    /**
     * A first press only shows a toast and records the time. A confirmed press marks the activity
     * inactive, finishes the running round, then closes. Any exception on either path is swallowed
     * and the activity stays open.
     */
    @Override
    public void onBackPressed()
    {
        try {
            // Leaving requires a second back press within two seconds
            if (lastBackPressTime + 2000 > System.currentTimeMillis())
            {
                Log.d("GameActivity", "onBackPressed()");
                active = false;
                if (game != null) game.finishRound();
                super.onBackPressed();
            } else {
                Toast.makeText(getBaseContext(), R.string.press_agin_to_exit, Toast.LENGTH_SHORT)
                        .show();
                lastBackPressTime = System.currentTimeMillis();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Views must be found before the fonts, background and banner use them. The round listener
     * runs last because it writes to pointsUs and pointsThem.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.activity_game);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.d("GameActivity", "onCreate()");
        AdUtils.init();

        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        nameNorth = (TextView) findViewById(R.id.name_north);
        nameEast = (TextView) findViewById(R.id.name_east);
        nameWest = (TextView) findViewById(R.id.name_west);
        nameSouth = (TextView) findViewById(R.id.name_south);
        avatarNorth = (ImageView) findViewById(R.id.avatar_north);
        avatarEast = (ImageView) findViewById(R.id.avatar_east);
        avatarWest = (ImageView) findViewById(R.id.avatar_west);
        hokmLayout = (LinearLayout) findViewById(R.id.hokm_layout);
        crownEast = (ImageView) findViewById(R.id.crown_east);
        crownWest = (ImageView) findViewById(R.id.crown_west);
        crownNorth = (ImageView) findViewById(R.id.crown_north);
        pointsUs = (TextView) findViewById(R.id.points_us);
        pointsThem = (TextView) findViewById(R.id.points_them);
        hokmImage = (ImageView) findViewById(R.id.hokm);
        hokmTitle = (TextView) findViewById(R.id.hokm_title);
        pointsUsTitle = (TextView) findViewById(R.id.points_us_title);
        pointsThemTitle = (TextView) findViewById(R.id.points_them_title);
        northLayout = (LinearLayout) findViewById(R.id.north_layout);
        eastLayout = (LinearLayout) findViewById(R.id.east_layout);
        westLayout = (LinearLayout) findViewById(R.id.west_layout);
        westLayout = (LinearLayout) findViewById(R.id.west_layout);
        pointsUsLayout = (LinearLayout) findViewById(R.id.points_us_layout);
        pointsThemLayout = (LinearLayout) findViewById(R.id.points_them_layout);
        bannerLayout = (RelativeLayout) findViewById(R.id.banner);
        handler = new Handler();

        nameNorth.setTypeface(AppFonts.of(this).regular());
        nameSouth.setTypeface(AppFonts.of(this).regular());
        nameEast.setTypeface(AppFonts.of(this).regular());
        nameWest.setTypeface(AppFonts.of(this).regular());
        pointsUs.setTypeface(AppFonts.of(this).regular());
        pointsThem.setTypeface(AppFonts.of(this).regular());
        hokmTitle.setTypeface(AppFonts.of(this).regular());
        pointsUsTitle.setTypeface(AppFonts.of(this).regular());
        pointsThemTitle.setTypeface(AppFonts.of(this).regular());

        // The stored preference, 0 when unset, is used as an index into
        // BackgroundResources.backgrounds, so it must be a valid index of that array.
        mainLayout.setBackgroundResource(BackgroundResources.backgrounds[
                Preferences.getInstance(this).getInt("game_background", 0)]);
        northLayout.setVisibility(View.VISIBLE);
        eastLayout.setVisibility(View.VISIBLE);
        westLayout.setVisibility(View.VISIBLE);
        pointsUsLayout.setVisibility(View.VISIBLE);
        pointsThemLayout.setVisibility(View.VISIBLE);

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        Log.d("GameActivity", "banner game visible = " + remoteConfig.getBoolean("banner_game_visible"));
        Log.d("GameActivity", "banner game type = " + remoteConfig.getString("banner_game_type"));
        // Visibility and type come from Remote Config. A false flag, or a type other than the
        // three cases, leaves the banner area empty.
        if (remoteConfig.getBoolean("banner_game_visible"))
        {
            switch (remoteConfig.getString("banner_game_type"))
            {
                case "admob":
                    AdView adView = new AdView(this);
                    adView.setAdSize(AdSize.BANNER);
                    adView.setAdUnitId(remoteConfig.getString("adunit_game_admob_banner"));
                    adView.loadAd(new AdRequest.Builder().build());
                    bannerLayout.addView(adView);
                    break;
                case "adad":
                    bannerLayout.addView(new Banner(this));
                    break;
                case "tapsell":
                    bannerLayout.addView(getLayoutInflater().inflate(R.layout.banner_tapsell, null));
                    break;
            }
        }


        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(FirebaseRemoteConfig.getInstance().getString("adunit_game_admob_inter"));
        interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                if (interstitialAd.isLoaded())
                {
                    // Show at most one interstitial per configured interval
                    long timeBetweenAds = FirebaseRemoteConfig.getInstance().getLong("time_between_ads");
                    Log.d("GameActivity", "onAdAvailable(): lastAdShowTime=" + AdUtils.lastAdShowTime + " , diff = " +
                            (AdUtils.lastAdShowTime - (System.currentTimeMillis() - (timeBetweenAds * 1000))));
                    // Example: with time_between_ads at 60, an ad shown 30 seconds ago is later
                    // than now minus 60000 ms, so this one is skipped. AdUtils.lastAdShowTime is
                    // static and also used by the menu screen, so the interval spans both screens.
                    if (AdUtils.lastAdShowTime > System.currentTimeMillis() - (timeBetweenAds * 1000)) return;
                    AdUtils.lastAdShowTime = System.currentTimeMillis();
                    interstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
            }
        });
        // The menu sets this extra only after finding both save files. The game is then rebuilt
        // from disk instead of from new players.
        if (getIntent().getBooleanExtra("continue", false))
        {
            game = new HokmGame(this, roundListener);
            game.loadSavedGame();
        }
        else
        {
            // Three generated players take indexes 0 to 2 and the human is appended at index 3
            // with seat 0, so the returned list must accept add.
            players = Player.createPlayers(this, 3);
            Player me = new Player();
            me.name = getString(R.string.you);
            me.seat = 0;
            players.add(me);
            players.get(0).strategy = new PlayerStrategy();
            players.get(2).strategy = new PlayerStrategy();
            players.get(1).strategy = new PlayerStrategy();
            players.get(3).strategy = new PlayerStrategy();
            // With game still null, this call skips scoring and creates the first HokmGame.
            roundListener.onRoundEnded();
        }
    }


}
