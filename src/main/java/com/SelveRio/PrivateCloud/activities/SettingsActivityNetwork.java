/*
 * Shows and edits the device's network settings through the WebdavNodeManager that
 * NodeManagerFactory returns for App.WEBDAV. Each onResume runs AsyncTaskReceive, which fetches a
 * NetInfo off the UI thread and then writes its SSID, username and password into three text views.
 * The two buttons open input dialogs whose listeners send a new SSID or password to the manager;
 * after an SSID change, an alert offers to open the system wireless settings. The listener fields
 * are initialised in the constructor, before onCreate runs, so the click handlers can hand them to
 * the dialogs.
 */
package com.SelveRio.PrivateCloud.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.SelveRio.PrivateCloud.App;
import com.SelveRio.PrivateCloud.R;
import com.SelveRio.PrivateCloud.dialogs.InputDialog;
import com.SelveRio.PrivateCloud.dialogs.PasswordSettingDialog;
import com.SelveRio.PrivateCloud.dialogs.SsidSettingDialog;
import com.SelveRio.PrivateCloud.factories.NodeManagerFactory;
import com.SelveRio.PrivateCloud.items.NetInfo;
import com.SelveRio.PrivateCloud.items.Node;
import com.SelveRio.PrivateCloud.managers.WebdavNodeManager;
import com.SelveRio.PrivateCloud.utils.CompatibilityUtil;
import com.actionbarsherlock.app.ActionBar;

import java.util.regex.Pattern;

public class SettingsActivityNetwork extends BaseSherlockFragmentActivity {
	private SettingsActivityNetwork context;
	private Button buttonChangeSsid, buttonChangePasswd;
	private ToggleButton toggleBtnHideSSID;
	private TextView viewSsid, viewUsername, viewPassword;

	private int HideSSIDStatus = 0;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		App.v("Content Activity Configuration Changed.");
		super.onConfigurationChanged(newConfig);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 宣告 使用函式庫繼續下去
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_network);
		context = this;

		// 設定 ActionBar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setTitle(R.string.menu_network);

		// button
		buttonChangeSsid = (Button) findViewById(R.id.button_change_ssid_network);
		buttonChangePasswd = (Button) findViewById(R.id.button_change_password_network);

		viewSsid = (TextView) findViewById(R.id.ssid_network);
		viewUsername = (TextView) findViewById(R.id.username_network);
		viewPassword = (TextView) findViewById(R.id.password_network);

		// show editview to edit SSID.
		buttonChangeSsid.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SsidSettingDialog settingDialog = new SsidSettingDialog(context);
				settingDialog.setInputDialogListener(dialogSsidSettingListener);
				settingDialog.show();
			}
		});

		// show editview to edit Password.
		buttonChangePasswd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PasswordSettingDialog settingDialog = new PasswordSettingDialog(context);
				settingDialog.setInputDialogListener(dialogPasswordSettingListener);
				settingDialog.show();
			}
		});

	}// onCreate

	/**
	 * Empty input does nothing; any other text is sent unchecked as the new SSID, and then the
	 * alert is shown.
	 */
	InputDialog.InputDialogListener dialogSsidSettingListener = new InputDialog.InputDialogListener() {
		public void onOkClick(DialogInterface dialog, String inputText) {
			if (!inputText.equals("")) {
				WebdavNodeManager manager = (WebdavNodeManager) NodeManagerFactory.create(App.WEBDAV);
				manager.ssidSetting(inputText);
				AlertDialog alertDialog = new AlertDialog.Builder(context).create();
				alertDialog.setTitle(R.string.menu_ap_client_mode_setting);
				alertDialog.setMessage(App.instance().getString(R.string.dialog_to_reset_wifi));
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, App.instance().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Open the system wireless settings so the user can reconnect.
						Intent intent;
						// Kindle Fire devices get the general wireless settings screen; all others
						// open the Wi-Fi settings screen directly.
						if (CompatibilityUtil.isKindleFire()) {
							intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
						} else {
							intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
						}
						// The settings screen is launched in a new task, apart from this app's
						// back stack.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
				alertDialog.show();
			}// if
		}// onOkClick

		public void onCancelClick(DialogInterface dialog, String inputText) {
		}
	};


	/**
	 * Accepts a new password only when it is non-empty and made entirely of ASCII letters and
	 * digits.
	 */
	InputDialog.InputDialogListener dialogPasswordSettingListener = new InputDialog.InputDialogListener() {
		public void onOkClick(DialogInterface dialog, String inputText) {
			if (!inputText.equals("")) {
				// Allow:[a-zA-Z0-9]*	Deny:[^a-zA-Z0-9]*
				Pattern p = Pattern.compile("[a-zA-Z0-9]*");

				// matches() checks the whole string: "abc123" is sent, while "abc-123" is dropped
				// with no message to the user.
				if (p.matcher(inputText).matches()) {
					WebdavNodeManager manager = (WebdavNodeManager) NodeManagerFactory.create(App.WEBDAV);
					manager.passwordSetting(inputText);
				}

			}// if
		}// onOkClick

		public void onCancelClick(DialogInterface dialog, String inputText) {
		}
	};

	/**
	 * Refetching on every resume keeps the three fields current after the user returns from system
	 * settings or another screen.
	 */
	@Override
	protected void onResume() {
		AsyncTaskReceive asyncReceive = new AsyncTaskReceive();
		asyncReceive.execute();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected class AsyncTaskReceive extends AsyncTask<Node, Void, Void> {
		/**
		 * Written by doInBackground on the worker thread and read in onPostExecute on the UI
		 * thread; AsyncTask orders the two, so no extra locking is used.
		 */
		private NetInfo netInfo;

		@Override
		protected Void doInBackground(Node... arg0) {
			WebdavNodeManager manager = (WebdavNodeManager) NodeManagerFactory.create(App.WEBDAV);
			netInfo = manager.getNetInfo();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Views are updated here rather than in doInBackground because Android views may only
			// be touched on the UI thread.
			viewSsid.setText(netInfo.getSsid());
			viewUsername.setText(netInfo.getUsername());
			viewPassword.setText(netInfo.getPasswd());
			super.onPostExecute(result);
		}
	}
}
