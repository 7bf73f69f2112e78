/*
 * An alert with the update title and text and a single OK button; its null listener means a tap
 * only dismisses the dialog.
 */
package com.garlabex.hokm.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.garlabex.hokm.R;

/**
 * Tells what this version brings.
 */
public class UpdateDialog extends AlertDialog {

    public UpdateDialog(Context context) {
        super(context);
        setTitle(R.string.update_title);
        setMessage(context.getString(R.string.update_text));
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), (DialogInterface.OnClickListener) null);
    }
}
