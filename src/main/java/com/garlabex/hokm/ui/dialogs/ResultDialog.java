/*
 * Builds the result popup from the dialog_result layout, sized in dp and closable only through its
 * button. It fills the title, icon, optional message and the two team lines, then calls the
 * listener when the button is pressed.
 */
package com.garlabex.hokm.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlabex.hokm.R;
import com.garlabex.hokm.util.AppFonts;

/**
 * The end of a match: a title, an icon, each team's name with its points, and one button. A height
 * of -1 fits the content; a null message or dismiss listener means none.
 */
public class ResultDialog extends Dialog {

    /**
     * Called when the button is pressed, after the dialog has been dismissed.
     */
    public interface ResultDialogListener {
        void onContinue();
    }

    public ResultDialog(Context context, int widthDp, int heightDp, String title, int iconId, String[] names,
                        int[] points, String buttonText, String message, final ResultDialogListener listener,
                        OnDismissListener onDismissListener) {
        super(context);
        // Must come before setContentView, since window features have to be requested first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_result);
        // The back key and outside taps do not close it; only the button does.
        setCancelable(false);
        setOnDismissListener(onDismissListener);
        // Sizes are given in dp and scaled by the screen density: widthDp 300 on a density 2.0
        // screen gives 600 pixels.
        float density = context.getResources().getDisplayMetrics().density;
        // A transparent window background, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout((int) (widthDp * density),
                heightDp == -1 ? WindowManager.LayoutParams.WRAP_CONTENT : (int) (heightDp * density));

        TextView titleText = findViewById(R.id.result_title);
        TextView messageText = findViewById(R.id.result_message);
        // names and points must each have at least two entries; indexes 0 and 1 fill the two
        // lines.
        TextView[] teamTexts = {findViewById(R.id.result_team_0), findViewById(R.id.result_team_1)};
        Button button = findViewById(R.id.result_button);

        titleText.setTypeface(AppFonts.of(context).heading());
        titleText.setText(title);
        ((ImageView) findViewById(R.id.result_icon)).setImageResource(iconId);
        // A null message leaves the message view as the layout defines it.
        if (message != null) {
            messageText.setText(message);
            messageText.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < teamTexts.length; i++) {
            teamTexts[i].setTypeface(AppFonts.of(context).regular());
            // Each line reads "name : points", so the name A with 7 points shows "A : 7".
            teamTexts[i].setText(String.format("%s : %d", names[i], points[i]));
        }
        button.setTypeface(AppFonts.of(context).regular());
        button.setText(buttonText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, then onContinue runs. listener is used without a null
                // check, so it must be given.
                dismiss();
                listener.onContinue();
            }
        });
    }
}
