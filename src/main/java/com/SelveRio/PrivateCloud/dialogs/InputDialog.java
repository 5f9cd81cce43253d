/*
 * A two-button alert dialog with a single-line EditText filled with defaultValue. Both buttons
 * read the field's current text at click time and pass it, along with the dialog, to the listener.
 */
package com.SelveRio.PrivateCloud.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.SelveRio.PrivateCloud.R;

/**
 * Asks for one line of text, starting from defaultValue; OK and Cancel hand the typed text to the
 * listener.
 */
public class InputDialog extends AlertDialog {
    public interface InputDialogListener {
        void onOkClick(DialogInterface dialog, String text);
        void onCancelClick(DialogInterface dialog, String text);
    }

    private InputDialogListener listener;
    /**
     * Created in the constructor and set as the dialog's view before the buttons are added.
     */
    private final EditText input;

    public InputDialog(Context context, String title, String message, String defaultValue) {
        super(context);
        setTitle(title);
        setMessage(message);
        input = new EditText(context);
        // Single line, so Enter cannot put a newline into names such as folder names.
        input.setSingleLine();
        input.setText(defaultValue);
        setView(input);
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The text may be empty, or the unchanged default. Callers such as
                // DashboardActivity's new-folder listener check for the empty case themselves.
                listener.onOkClick(dialog, input.getText().toString());
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel also gets the typed text, although a listener may ignore it.
                listener.onCancelClick(dialog, input.getText().toString());
            }
        });
    }

    public void setInputDialogListener(InputDialogListener listener) {
        this.listener = listener;
    }
}
