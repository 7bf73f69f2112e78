/*
 * Menu screen that starts a new game or continues a saved one in GameActivity, adding the continue
 * extra only when both save files exist. onCreate binds the buttons, shows the version, may show
 * an update notice, starts a Remote Config fetch, prepares an interstitial and adds a banner.
 * onResume reinitializes Card and asks AdUtils to load the interstitial. Back presses may be held
 * by a rating prompt, which counts exits in preferences and returns whether it opened.
 */
package com.garlabex.hokm;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garlabex.hokm.classes.Card;
import com.garlabex.hokm.settings.Preferences;
import com.garlabex.hokm.ui.dialogs.AboutDialog;
import com.garlabex.hokm.ui.dialogs.UpdateDialog;
import com.garlabex.hokm.util.AdUtils;
import com.garlabex.hokm.util.AppFonts;
import com.garlabex.hokm.util.SaveStore;
import com.garlabex.hokm.util.SoundPlayer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ir.adad.client.Banner;

import java.io.File;

public class MainActivity extends AppCompatActivity
{
    Button newGameButton, continueButton, shareButton, settingsButton;
    TextView gameVersion, gameTitle;
    ImageView crownImage;

    InterstitialAd interstitialAd;
    /**
     * Cache expiry is 0 seconds in developer mode and 3600 otherwise. The result arrives through
     * an asynchronous Task and applies only after activateFetched on success. As a result,
     * setupBanner later in onCreate still reads earlier activated values or the defaults.
     */
    private void fetchRemoteConfig()
    {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.fetch(remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled() ? 0 : 3600).addOnCompleteListener(this,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task)
                    {
                        if (task.isSuccessful())
                        {
                            remoteConfig.activateFetched();
                        }
                    }
                }
        );
    }

    RelativeLayout bannerLayout;
    /**
     * An unknown type or a false visibility flag leaves the banner area empty.
     */
    public void setupBanner()
    {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        Log.d("MainActivity", "banner main visible = " + remoteConfig.getBoolean("banner_main_visible"));
        Log.d("MainActivity", "banner main type = " + remoteConfig.getString("banner_main_type"));
        if (remoteConfig.getBoolean("banner_main_visible"))
        {
            switch (remoteConfig.getString("banner_main_type"))
            {
                case "admob":
                    AdView adView = new AdView(this);
                    adView.setAdSize(AdSize.BANNER);
                    adView.setAdUnitId(remoteConfig.getString("adunit_main_admob_banner"));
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
    }


    /**
     * Both files must exist. GameActivity deletes the round file when a match ends, so a finished
     * match reads as no saved game.
     */
    public boolean hasSavedGame()
    {
        File gameFile = SaveStore.getGameFile(this);
        File roundFile = SaveStore.getRoundFile(this);
        return (gameFile.exists() && roundFile.exists());
    }

    /**
     * A stored code of 0, which is the default when nothing is saved, shows nothing; so does a
     * code equal to versionCode. Any other stored code shows the dialog and stores versionCode, so
     * the next launch returns at the equality check.
     */
    void showUpdateDialog()
    {
        Preferences preferences = Preferences.getInstance(this);
        int savedVersionCode = preferences.getInt("app_version", 0);
        if (savedVersionCode == 0) return;
        final int versionCode = 54;
        if (savedVersionCode == versionCode) return;
        new UpdateDialog(this).show();
        preferences.putInt("app_version", versionCode).apply();
    }

    /**
     * Returns true only when the dialog opened, which tells onBackPressed not to close; the
     * dialog's buttons then decide. Once rate is true, the dialog never opens again.
     */
    public boolean showRateDialog()
    {
        if (Preferences.getInstance(this).getBoolean("rate", false)) return false;
        int value = Preferences.getInstance(this).getInt("rate_number", 0);
        // Ask for a rating on every third exit
        if (value % 3 != 2) {
            Preferences.getInstance(this).putInt("rate_number", value + 1).apply();
            return false;
        } else {
            Preferences.getInstance(this).putInt("rate_number", 0).apply();
        }
        final Dialog dialog = new Dialog(this);
        // A transparent window background lets only the custom layout's own drawing show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_rate);
        TextView text = (TextView) dialog.findViewById(R.id.dialog_rate_text);
        Button exitButton = (Button) dialog.findViewById(R.id.dialog_rate_exit_button);
        Button rateButton = (Button) dialog.findViewById(R.id.dialog_rate_rate_button);
        text.setTypeface(AppFonts.of(this).small());
        exitButton.setTypeface(AppFonts.of(this).regular());
        rateButton.setTypeface(AppFonts.of(this).regular());
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Exit closes the menu, completing the back press that the dialog held off.
                finish();
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("market://details?id=com.garlabex.hokm"));
                    i.setPackage("com.android.vending");
                    startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "برنامه کافه بازار را نصب ندارید", Toast.LENGTH_SHORT).show();
                }
                // Runs after the try, so the prompt is retired even when the store app could not
                // be opened.
                Preferences.getInstance(MainActivity.this).putBoolean("rate", true).apply();
            }
        });
        dialog.show();
        return true;
    }

    @Override
    public void onBackPressed() {
        if (!showRateDialog()) super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AdUtils.init();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // 1920 px at density 3.0 is 640 dp; these sizes are only logged.
        float screenHeightDp = (displayMetrics.heightPixels / displayMetrics.density);
        float screenWidthDp = (displayMetrics.widthPixels / displayMetrics.density);
        Log.d("MainActivity", "screen size : " + screenWidthDp + "/" + screenHeightDp);

        newGameButton = (Button) findViewById(R.id.new_game);
        continueButton = (Button) findViewById(R.id.continue_game);
        shareButton = (Button) findViewById(R.id.share);
        settingsButton = (Button) findViewById(R.id.settings);
        gameVersion = (TextView) findViewById(R.id.game_version);
        gameTitle = (TextView) findViewById(R.id.game_title);
        crownImage = (ImageView) findViewById(R.id.crown);
        bannerLayout = (RelativeLayout) findViewById(R.id.banner);

        newGameButton.setTypeface(AppFonts.of(this).regular());
        continueButton.setTypeface(AppFonts.of(this).regular());
        shareButton.setTypeface(AppFonts.of(this).regular());
        settingsButton.setTypeface(AppFonts.of(this).regular());

        Glide.with(this)
                .load(R.drawable.crown)
                .into(crownImage);

        // If the package info lookup throws, the version label keeps its layout text.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            gameVersion.setText(String.format("v%s", versionName));
        } catch (Exception ignored) {}

        newGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, GameActivity.class);
                startActivity(intent);
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // GameActivity loads the save from disk when it sees the continue extra, so it is
                // added only after this check passes.
                if (!hasSavedGame()) {
                    Toast.makeText(MainActivity.this, "There is no saved game.", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(MainActivity.this, GameActivity.class);
                intent.putExtra("continue", true);
                startActivity(intent);
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareCompat.IntentBuilder.from(MainActivity.this)
                        .setText("https://play.google.com/store/apps/details?id=com.garlabex.hokm")
                        .setType("text/plain")
                        .setChooserTitle(getResources().getString(R.string.share_using))
                        .startChooser();
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AboutDialog(MainActivity.this).show();
            }
        });
        SoundPlayer.getInstance(this);
        showUpdateDialog();
        fetchRemoteConfig();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(FirebaseRemoteConfig.getInstance().getString("adunit_main_admob_inter"));
        interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                if (interstitialAd.isLoaded())
                {
                    // Show at most one interstitial per configured interval
                    long timeBetweenAds = FirebaseRemoteConfig.getInstance().getLong("time_between_ads");
                    Log.d("MainActivity", "onAdAvailable(): lastAdShowTime=" + AdUtils.lastAdShowTime + " , diff = " +
                            (AdUtils.lastAdShowTime - (System.currentTimeMillis() - (timeBetweenAds * 1000))));
                    // AdUtils.lastAdShowTime is a shared static, so an ad shown on either screen
                    // delays the next one on both.
                    if (AdUtils.lastAdShowTime > System.currentTimeMillis() - (timeBetweenAds * 1000)) return;
                    AdUtils.lastAdShowTime = System.currentTimeMillis();
                    interstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
            }
        });
        // Runs last because it adds views to bannerLayout, which is found above.
        setupBanner();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Card.init and the ad load run on every return to the menu, not only at creation.
        Card.init();
        AdUtils.loadAd(getApplicationContext(), "main", interstitialAd);
    }

}
