/*
 * Sets up an input dialog with the rename title and message from string resources, prefilled with
 * the defaultValue the caller passes in.
 */
package com.SelveRio.PrivateCloud.dialogs;

import android.content.Context;

import com.SelveRio.PrivateCloud.R;

public class RenameDialog extends InputDialog {
    public RenameDialog(Context context, String defaultValue) {
        super(context,
                context.getString(R.string.dialog_rename_title),
                context.getString(R.string.dialog_rename_message),
                defaultValue);
    }
}
