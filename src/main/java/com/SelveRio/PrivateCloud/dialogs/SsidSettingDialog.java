/*
 * Configures the input dialog with the SSID-setting title and message from string resources and an
 * empty starting value.
 */
package com.SelveRio.PrivateCloud.dialogs;

import android.content.Context;

import com.SelveRio.PrivateCloud.R;

public class SsidSettingDialog extends InputDialog {
    public SsidSettingDialog(Context context) {
        super(context, context.getString(R.string.dialog_ssid_setting_title), context.getString(R.string.dialog_ssid_setting_message), "");
    }
}
