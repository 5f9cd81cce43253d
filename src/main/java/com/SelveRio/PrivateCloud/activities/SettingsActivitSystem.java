/*
 * Offers the device's system actions: firmware update, reboot and factory reset. The firmware
 * button only opens FirmwareUpdateActivity. Reboot and factory reset each go through a
 * ConfirmDialog whose OK handler creates a WebDAV node manager and sends the command. It then
 * shows a notice whose OK button opens the phone's wireless settings. Cancelling a confirmation
 * sends nothing.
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

import com.SelveRio.PrivateCloud.App;
import com.SelveRio.PrivateCloud.R;
import com.SelveRio.PrivateCloud.dialogs.ConfirmDialog;
import com.SelveRio.PrivateCloud.factories.NodeManagerFactory;
import com.SelveRio.PrivateCloud.items.Node;
import com.SelveRio.PrivateCloud.managers.WebdavNodeManager;
import com.SelveRio.PrivateCloud.utils.CompatibilityUtil;
import com.actionbarsherlock.app.ActionBar;

public class SettingsActivitSystem extends BaseSherlockFragmentActivity {
    /**
     * Holds this activity so that the anonymous listeners below, where this means the listener,
     * can pass an activity to dialogs, string lookups and startActivity.
     */
    private SettingsActivitSystem context;
    private Button buttonFirmwareUpdate;
    private Button buttonFactoryReset;
    private Button buttonReboot;
    private Button buttonSort;
    private boolean ScanStatus = false;
    private boolean ScanBttonStatus = false;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        App.v("Content Activity Configuration Changed.");
        super.onConfigurationChanged( newConfig );

    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);

        context = this;

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled( false );
        actionBar.setDisplayUseLogoEnabled( false );
        actionBar.setTitle( R.string.menu_system  );

        buttonFirmwareUpdate = (Button) findViewById( R.id.button_firmware_update1 );
        buttonFactoryReset = (Button) findViewById( R.id.button_factory_reset1 );
        buttonReboot = (Button) findViewById( R.id.button_reboot1 );

        // Opens FirmwareUpdateActivity through an explicit intent; no update command is sent to
        // the device from this screen.
        buttonFirmwareUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent apClient = new Intent();
                apClient.setClass(SettingsActivitSystem.this, FirmwareUpdateActivity.class);
                SettingsActivitSystem.this.startActivity(apClient);

            }
        });

        buttonReboot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent to the device until the user presses OK in this confirmation;
                // the onCancelClick handler is empty, so cancelling sends nothing.
                ConfirmDialog confirmDialog = new ConfirmDialog(context, context.getString(R.string.dialog_reboot_setting_title), context.getString(R.string.dialog_reboot_setting_message));
                confirmDialog.setConfirmDialogListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onCancelClick(DialogInterface dialog) {

                    }

                    @Override
                    public void onOkClick(DialogInterface dialog) {

                        // A fresh manager is obtained from the factory on each confirmation, and
                        // reboot() is called directly inside the click handler, on the UI thread,
                        // before the notice below is built.
                        final WebdavNodeManager nodeManager = (WebdavNodeManager) NodeManagerFactory.create( App.WEBDAV );
                        nodeManager.reboot();
                        // The notice reuses the access-point client setting title and the
                        // dialog_to_reset_wifi message, and is shown only after the reboot call
                        // returns.
                        AlertDialog alertDialog = new AlertDialog.Builder( context ).create();
                        alertDialog.setTitle( R.string.menu_ap_client_mode_setting );
                        alertDialog.setMessage( App.instance().getString( R.string.dialog_to_reset_wifi ) );
                        alertDialog.setButton( AlertDialog.BUTTON_POSITIVE, App.instance().getString( R.string.ok ), new DialogInterface.OnClickListener() {
                            public void onClick( DialogInterface dialog, int which ) {
                                Intent intent;
                                // When the compatibility check here reports true, the general
                                // wireless settings action is used; otherwise the dedicated Wi-Fi
                                // settings screen opens.
                                if( CompatibilityUtil.isKindleFire() )
                                    intent = new Intent( android.provider.Settings.ACTION_WIRELESS_SETTINGS );
                                else
                                    intent = new Intent( android.provider.Settings.ACTION_WIFI_SETTINGS );
                                // The new-task flag lets the system settings screen start in its
                                // own task rather than on top of this activity's stack.
                                intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                                context.startActivity( intent );
                            }
                        } );
                        alertDialog.show();


                    }
                });

                confirmDialog.show();

            }
        });

        // Same flow as reboot, with the factory-reset strings in the confirmation and
        // factoryReset() sent on OK; the follow-up notice and settings shortcut are identical.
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
                                Intent intent;
                                if( CompatibilityUtil.isKindleFire() )
                                    intent = new Intent( android.provider.Settings.ACTION_WIRELESS_SETTINGS );
                                else
                                    intent = new Intent( android.provider.Settings.ACTION_WIFI_SETTINGS );
                                intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                                context.startActivity( intent );
                            }
                        } );
                        alertDialog.show();

                    }
                });

                confirmDialog.show();

            }
        });
	}
	/**
	 * A fresh AsyncTaskReceive is created on each resume because an AsyncTask instance can be
	 * executed only once.
	 */
	@Override
	protected void onResume(){
		AsyncTaskReceive asyncReceive = new AsyncTaskReceive();
		asyncReceive.execute();
        super.onResume();

	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

	protected class AsyncTaskReceive extends AsyncTask<Node, Void, Void> {

		@Override
		protected Void doInBackground(Node... params) {
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result){
            super.onPostExecute(result);
		}
	}
}
