/*
 * A two-button alert dialog that forwards OK to the listener's onOkClick and Cancel to its
 * onCancelClick.
 */
package com.SelveRio.PrivateCloud.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.SelveRio.PrivateCloud.R;

/**
 * Asks a yes/no question; OK and Cancel are reported to the listener.
 */
public class ConfirmDialog extends AlertDialog {
    public interface ConfirmDialogListener {
        void onOkClick(DialogInterface dialog);
        void onCancelClick(DialogInterface dialog);
    }

    /**
     * Must be set before either button is pressed, because both click handlers call it without a
     * null check.
     */
    private ConfirmDialogListener listener;

    public ConfirmDialog(Context context, String title, String message) {
        super(context);
        setTitle(title);
        setMessage(message);
        // AlertDialog dismisses itself after a button click, so the listener does not need to
        // close the dialog.
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listener.onOkClick(dialog);
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancelClick(dialog);
            }
        });
    }

    public void setConfirmDialogListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }
}
