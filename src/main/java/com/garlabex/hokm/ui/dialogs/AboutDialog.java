/*
 * Builds a plain alert whose title joins the app name and the installed version name, with the
 * about text and one OK button.
 */
package com.garlabex.hokm.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.garlabex.hokm.R;

/**
 * Shows the app's name and version.
 */
public class AboutDialog extends AlertDialog {

    public AboutDialog(Context context) {
        super(context);
        String version = "";
        // If the lookup fails, the title ends in " v" with no version.
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {}
        setTitle(context.getString(R.string.app_name) + " v" + version);
        setMessage(context.getString(R.string.about_text));
        // With a null listener, the button only closes the dialog.
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), (DialogInterface.OnClickListener) null);
    }
}
