/*
 * Builds an input dialog with the password-setting title and message from string resources,
 * starting from an empty value.
 */
package com.SelveRio.PrivateCloud.dialogs;

import android.content.Context;

import com.SelveRio.PrivateCloud.R;

public class PasswordSettingDialog extends InputDialog {
    public PasswordSettingDialog(Context context) {
        super(context, context.getString(R.string.dialog_password_setting_title), context.getString(R.string.dialog_password_setting_message), "");
    }
}
