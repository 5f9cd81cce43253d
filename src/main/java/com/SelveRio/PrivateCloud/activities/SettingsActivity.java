/*
 * Combines the device status summary with its settings actions on one screen. onCreate picks a
 * layout, binds the views and wires each button. SSID and password changes go through input
 * dialogs whose listeners, the fields at the bottom, send the new value through a WebDAV node
 * manager. Security, access-point mode and firmware update open other activities, while reboot and
 * factory reset need confirmation first. Each onResume runs an AsyncTaskReceive that fetches
 * network info, device status and disks in the background and fills the views on the UI thread.
 */
package com.SelveRio.PrivateCloud.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SelveRio.PrivateCloud.App;
import com.SelveRio.PrivateCloud.R;
import com.SelveRio.PrivateCloud.dialogs.ConfirmDialog;
import com.SelveRio.PrivateCloud.dialogs.InputDialog;
import com.SelveRio.PrivateCloud.dialogs.PasswordSettingDialog;
import com.SelveRio.PrivateCloud.dialogs.SsidSettingDialog;
import com.SelveRio.PrivateCloud.factories.NodeManagerFactory;
import com.SelveRio.PrivateCloud.items.DeviceStatus;
import com.SelveRio.PrivateCloud.items.DiskInfo;
import com.SelveRio.PrivateCloud.items.NetInfo;
import com.SelveRio.PrivateCloud.items.Node;
import com.SelveRio.PrivateCloud.managers.WebdavNodeManager;
import com.actionbarsherlock.app.ActionBar;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class SettingsActivity extends BaseSherlockFragmentActivity {
    private TextView  viewSsid;
    private TextView  viewUsername;
    private TextView  viewPassword;
    /**
     * Alias of this activity for use inside the anonymous listeners, where this would refer to the
     * listener object.
     */
    private SettingsActivity context;
    private TextView  viewFirmwareVer;
    private TextView  viewConnectedAp;
    private TextView  viewLanIp;
    private TextView  viewWanIp;
    private LinearLayout layoutDiskInfos;
    private Button buttonFirmwareUpdate;
    private Button buttonFactoryReset;
    private Button buttonReboot;
    private Button buttonChangeSsid;
    private Button buttonChangeAp;
    private Button buttonChangePasswd;
    private Button buttonSecurity;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        App.v("Content Activity Configuration Changed.");
        super.onConfigurationChanged( newConfig );

    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The large layout is chosen only when App.isTP81200QC() is true; both layouts must
        // contain every view id looked up below, or the casts and listener calls that follow would
        // fail.
        if(App.isTP81200QC())
            setContentView(R.layout.activity_settings_large);
        else
		    setContentView(R.layout.activity_settings);

        context = this;

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled( false );
        actionBar.setDisplayUseLogoEnabled( false );
        actionBar.setTitle( R.string.menu_settings  );
        buttonFirmwareUpdate = (Button) findViewById( R.id.button_firmware_update );
        buttonFactoryReset = (Button) findViewById( R.id.button_factory_reset );
        buttonReboot = (Button) findViewById( R.id.button_reboot );
        buttonChangeSsid = (Button) findViewById( R.id.button_change_ssid );
        buttonChangeAp = (Button) findViewById( R.id.button_change_ap );
        buttonChangePasswd = (Button) findViewById( R.id.button_change_password );
        buttonSecurity = (Button) findViewById( R.id.button_security );
        viewSsid = (TextView) findViewById( R.id.ssid );
        viewUsername = (TextView) findViewById( R.id.username );
        viewPassword = (TextView) findViewById( R.id.password );
        viewFirmwareVer = (TextView) findViewById( R.id.firmware_version );
        viewConnectedAp = (TextView) findViewById( R.id.connected_ap );
        viewLanIp = (TextView) findViewById( R.id.lan_ip );
        viewWanIp = (TextView) findViewById( R.id.wan_ip );
        viewPassword = (TextView) findViewById( R.id.password );

        layoutDiskInfos = (LinearLayout) findViewById( R.id.disk_infos );

        // The dialog returns its text to dialogSsidSettingListener; that listener is a field
        // initialised when the activity is constructed, before onCreate runs, so it is not null
        // here.
        buttonChangeSsid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SsidSettingDialog inputDialog = new SsidSettingDialog(context);
                inputDialog.setInputDialogListener(dialogSsidSettingListener);
                inputDialog.show();

            }
        });
        buttonChangePasswd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordSettingDialog inputDialog = new PasswordSettingDialog(context);
                inputDialog.setInputDialogListener(dialogPasswordSettingListener);
                inputDialog.show();

            }
        });
        // Opens SettingSecurityActivity, which shows the device's security web page.
        buttonSecurity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SettingsActivity.this, SettingSecurityActivity.class);
                SettingsActivity.this.startActivity(intent);

            }
        });
        // Access-point client mode is configured in ApClientModeActivity.
        buttonChangeAp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent apClient = new Intent();
                apClient.setClass(SettingsActivity.this, ApClientModeActivity.class);
                SettingsActivity.this.startActivity(apClient);

            }
        });

        // Opens FirmwareUpdateActivity; nothing is sent to the device from this screen for
        // updates.
        buttonFirmwareUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent apClient = new Intent();
                apClient.setClass(SettingsActivity.this, FirmwareUpdateActivity.class);
                SettingsActivity.this.startActivity(apClient);

            }
        });

        // Reboot is sent only after OK in the confirmation; unlike the system screen, the notice's
        // OK button here has an empty handler and only dismisses the notice.
        buttonReboot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog confirmDialog = new ConfirmDialog(context, context.getString(R.string.dialog_reboot_setting_title), context.getString(R.string.dialog_reboot_setting_message));
                confirmDialog.setConfirmDialogListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onCancelClick(DialogInterface dialog) {

                    }

                    @Override
                    public void onOkClick(DialogInterface dialog) {

                        final WebdavNodeManager nodeManager = (WebdavNodeManager) NodeManagerFactory.create( App.WEBDAV );
                        // The reboot request is made directly in the click handler on the UI
                        // thread, with a new manager from the factory.
                        nodeManager.reboot();
                        AlertDialog alertDialog = new AlertDialog.Builder( context ).create();
                        alertDialog.setTitle( R.string.menu_ap_client_mode_setting );
                        alertDialog.setMessage( App.instance().getString( R.string.dialog_to_reset_wifi ) );
                        alertDialog.setButton( AlertDialog.BUTTON_POSITIVE, App.instance().getString( R.string.ok ), new DialogInterface.OnClickListener() {
                            public void onClick( DialogInterface dialog, int which ) {
                            }
                        } );
                        alertDialog.show();


                    }
                });

                confirmDialog.show();

            }
        });

        // Factory reset follows the same confirm-then-notify flow as reboot, calling
        // factoryReset() instead.
        buttonFactoryReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog confirmDialog = new ConfirmDialog(context, context.getString(R.string.dialog_factory_reset_title), context.getString(R.string.dialog_factory_reset_message));
                confirmDialog.setConfirmDialogListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onCancelClick(DialogInterface dialog) {

                    }
                    @Override
                    public void onOkClick(DialogInterface dialog) {
                        final WebdavNodeManager nodeManager = (WebdavNodeManager) NodeManagerFactory.create( App.WEBDAV );
                        nodeManager.factoryReset();
                        AlertDialog alertDialog = new AlertDialog.Builder( context ).create();
                        alertDialog.setTitle( R.string.menu_ap_client_mode_setting );
                        alertDialog.setMessage( App.instance().getString( R.string.dialog_to_reset_wifi ) );
                        alertDialog.setButton( AlertDialog.BUTTON_POSITIVE, App.instance().getString( R.string.ok ), new DialogInterface.OnClickListener() {
                            public void onClick( DialogInterface dialog, int which ) {
                            }
                        } );
                        alertDialog.show();

                    }
                });

                confirmDialog.show();

            }
        });
	}
	@Override
	protected void onResume(){
		// A new task is made per resume, since an AsyncTask runs only once; coming back from a
		// child activity, such as the security or firmware update screens, re-reads every value.
		AsyncTaskReceive asyncReceive = new AsyncTaskReceive();
		asyncReceive.execute();
        super.onResume();

	}

	/**
	 * The fields carry the three results from the worker thread to onPostExecute; params is never
	 * read, so execute() is called with no nodes.
	 */
	protected class AsyncTaskReceive extends AsyncTask<Node, Void, Void> {
        private NetInfo netInfo;
        private DeviceStatus deviceStatus;
        private ArrayList<DiskInfo> diskInfos;

		@Override
		protected Void doInBackground(Node... params) {
			WebdavNodeManager nodeManager = (WebdavNodeManager) NodeManagerFactory.create( App.WEBDAV );
            netInfo = nodeManager.getNetInfo();
            deviceStatus = nodeManager.getDeviceStatus();
            diskInfos = nodeManager.listDiskInfo();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result){
            viewSsid.setText( netInfo.getSsid() );
            viewUsername.setText( netInfo.getUsername() );
            // The password comes from the same NetInfo as the SSID and is shown as returned, which
            // is why a successful password change reruns this task.
            viewPassword.setText( netInfo.getPasswd() );
            viewFirmwareVer.setText( deviceStatus.firmwareVersion );
            viewConnectedAp.setText( deviceStatus.connectAp );
            viewLanIp.setText( deviceStatus.lanIp );
            viewWanIp.setText( deviceStatus.wanIp );

            // Cleared before refilling so that repeated runs, from resumes or a password change,
            // replace the disk rows instead of adding duplicates; each DiskInfo is itself a child
            // view.
            layoutDiskInfos.removeAllViews();
            for(DiskInfo diskInfo : diskInfos) {
                layoutDiskInfos.addView(diskInfo);

            }

			super.onPostExecute(result);
		}
	}

    /**
     * Handles the SSID dialog's OK. An empty string sends nothing and shows nothing. Any other
     * text is passed to ssidSetting unchanged, with no character check, before the Wi-Fi notice
     * appears.
     */
    InputDialog.InputDialogListener dialogSsidSettingListener = new InputDialog.InputDialogListener() {
        @Override
        public void onOkClick(DialogInterface dialog, String inputText) {

            if(!inputText.equals("")) {
                final WebdavNodeManager nodeManager = (WebdavNodeManager) NodeManagerFactory.create( App.WEBDAV );
                nodeManager.ssidSetting(inputText);
                AlertDialog alertDialog = new AlertDialog.Builder( context ).create();
                alertDialog.setTitle(R.string.menu_ap_client_mode_setting);
                alertDialog.setMessage(App.instance().getString(R.string.dialog_to_reset_wifi));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, App.instance().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    // Unlike the password notice, OK here only dismisses; the displayed SSID is
                    // refreshed on the next resume.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
            }
        }
        @Override
        public void onCancelClick(DialogInterface dialog, String inputText) {
        }
    };

    /**
     * Handles the password dialog's OK in three cases: empty input is ignored, text of only ASCII
     * letters and digits is sent to the device, and anything else brings up the password rule
     * dialog without sending.
     */
    InputDialog.InputDialogListener dialogPasswordSettingListener = new InputDialog.InputDialogListener() {
        @Override
        public void onOkClick(DialogInterface dialog, String inputText) {

            if(!inputText.equals("")) {
                //检查新口令是否包含中文或除a-Z,0-9之外的字符
                Pattern p = Pattern.compile("[a-zA-Z0-9]*");
                if (p.matcher(inputText).matches()) {
                    //同步设置
                    final WebdavNodeManager nodeManager= (WebdavNodeManager) NodeManagerFactory.create( App.WEBDAV );
                    nodeManager.passwordSetting(inputText);
                    //提示重连 WiFi 并重新验证
                    AlertDialog alertDialog = new AlertDialog.Builder( context ).create();
                    alertDialog.setTitle(R.string.menu_ap_client_mode_setting);
                    alertDialog.setMessage(App.instance().getString(R.string.dialog_to_reset_wifi));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, App.instance().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        // Pressing OK on the notice reruns the status fetch, so the password shown
                        // on screen is re-read from the device.
                        public void onClick(DialogInterface dialog, int which) {
                            AsyncTaskReceive asyncReceive = new AsyncTaskReceive();
                            asyncReceive.execute();
                        }
                    });
                    alertDialog.show();
                } else {
                    // Other characters are refused, and the rule is shown again.
                    new AlertDialog.Builder( context ).setTitle(R.string.dialog_password_setting_title)
                            .setMessage(R.string.dialog_password_setting_message).setPositiveButton(R.string.ok, null).show();
                }
            }
        }
        // Cancelling leaves the password unchanged and sends nothing.
        @Override
        public void onCancelClick(DialogInterface dialog, String inputText) {
        }
    };
}
