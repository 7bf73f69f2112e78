/*
 * Shows the four cards of one trick in a title-less dialog and marks the trick's starter and
 * winner. The constructor only stores the cards and seat numbers, and onCreate does all the view
 * work. The index of each card in the array decides where it sits on screen: 0 right, 1 top, 2
 * left, 3 bottom. The starter's card gets a red background and the winner's card a green one.
 */
package com.garlabex.hokm.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlabex.hokm.R;
import com.garlabex.hokm.classes.Card;
import com.garlabex.hokm.util.AppFonts;

public class LastTrickDialog extends Dialog {

    TextView lastTrickText, starterText, winnerText;
    ImageView topCard, rightCard, bottomCard, leftCard;
    Card[] cards;
    Context context;
    int winnerSeat, starterSeat;

    public LastTrickDialog(Context context, Card[] cards, int winnerSeat, int starterSeat) {
        super(context);
        this.context = context;
        this.cards = cards;
        this.winnerSeat = winnerSeat;
        this.starterSeat = starterSeat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android throws once
        // content has been added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_last_trick);

        topCard = findViewById(R.id.card_top);
        rightCard = findViewById(R.id.card_right);
        leftCard = findViewById(R.id.card_left);
        bottomCard = findViewById(R.id.card_bottom);
        lastTrickText = findViewById(R.id.last_trick_text);
        starterText = findViewById(R.id.trick_starter);
        winnerText = findViewById(R.id.trick_winner);

        // Each of the three labels gets the app's regular typeface from AppFonts.
        lastTrickText.setTypeface(AppFonts.of(context).regular());
        starterText.setTypeface(AppFonts.of(context).regular());
        winnerText.setTypeface(AppFonts.of(context).regular());

        // Cards are placed by seat index (0 right, 1 top, 2 left, 3 bottom), the same order the
        // switch statements below use, so the array must hold exactly four cards.
        Glide.with(context).load(cards[1].imageId()).into(topCard);
        Glide.with(context).load(cards[3].imageId()).into(bottomCard);
        Glide.with(context).load(cards[0].imageId()).into(rightCard);
        Glide.with(context).load(cards[2].imageId()).into(leftCard);

        // A starter seat outside 0..3 matches no case, so no card gets the red mark.
        switch (starterSeat) {
            case 0:
                rightCard.setBackgroundColor(Color.RED);
                break;
            case 1:
                topCard.setBackgroundColor(Color.RED);
                break;
            case 2:
                leftCard.setBackgroundColor(Color.RED);
                break;
            case 3:
                bottomCard.setBackgroundColor(Color.RED);
                break;
        }

        // The winner is painted after the starter, so when one seat both led and won, its card
        // ends up green rather than red.
        switch (winnerSeat) {
            case 0:
                rightCard.setBackgroundColor(Color.GREEN);
                break;
            case 1:
                topCard.setBackgroundColor(Color.GREEN);
                break;
            case 2:
                leftCard.setBackgroundColor(Color.GREEN);
                break;
            case 3:
                bottomCard.setBackgroundColor(Color.GREEN);
                break;
        }

    }
}
