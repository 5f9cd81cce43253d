/*
 * Configures the input dialog with the new-folder title and message from string resources and an
 * empty starting value.
 */
package com.SelveRio.PrivateCloud.dialogs;

import android.content.Context;

import com.SelveRio.PrivateCloud.R;

public class NewFolderDialog extends InputDialog {
    public NewFolderDialog(Context context) {
        super(context, context.getString(R.string.dialog_new_folder_title), context.getString(R.string.dialog_new_folder_message), "");
    }
}
