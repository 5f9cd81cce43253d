/*
 * Shows a read-only status summary of the device: network name, firmware version, connected access
 * point, LAN and WAN addresses and a list of disks. Each time the activity comes to the
 * foreground, onResume starts an AsyncTaskReceive. Its background step asks a WebDAV node manager
 * for the network info, device status and disk list. Its UI-thread step then copies those results
 * into the views that onCreate looked up earlier.
 */
package com.SelveRio.PrivateCloud.activities;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SelveRio.PrivateCloud.App;
import com.SelveRio.PrivateCloud.R;
import com.SelveRio.PrivateCloud.factories.NodeManagerFactory;
import com.SelveRio.PrivateCloud.items.DeviceStatus;
import com.SelveRio.PrivateCloud.items.DiskInfo;
import com.SelveRio.PrivateCloud.items.NetInfo;
import com.SelveRio.PrivateCloud.items.Node;
import com.SelveRio.PrivateCloud.managers.WebdavNodeManager;
import com.actionbarsherlock.app.ActionBar;

import java.util.ArrayList;

public class SettingsActivitStatus extends BaseSherlockFragmentActivity {
    private TextView  viewSsid;
    private SettingsActivitStatus context;
    private TextView  viewFirmwareVer;
    private TextView  viewConnectedAp;
    private TextView  viewLanIp;
    private TextView  viewWanIp;
    private LinearLayout layoutDiskInfos;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        App.v("Content Activity Configuration Changed.");
        super.onConfigurationChanged( newConfig );

    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_status);

        context = this;

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled( false );
        actionBar.setDisplayUseLogoEnabled( false );
        actionBar.setTitle( R.string.menu_status  );

        viewSsid = (TextView) findViewById( R.id.ssid1 );

        viewFirmwareVer = (TextView) findViewById( R.id.firmware_version1 );
        viewConnectedAp = (TextView) findViewById( R.id.connected_ap1 );
        viewLanIp = (TextView) findViewById( R.id.lan_ip1 );
        viewWanIp = (TextView) findViewById( R.id.wan_ip1 );

        layoutDiskInfos = (LinearLayout) findViewById( R.id.disk_infos1 );
	}
	/**
	 * A new task is made on each resume, since an AsyncTask instance can run only once; returning
	 * to this screen therefore re-reads the status.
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

	/**
	 * The three result fields carry data from doInBackground, on a worker thread, to
	 * onPostExecute, on the UI thread; the params argument is not read.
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
            viewFirmwareVer.setText( deviceStatus.firmwareVersion );
            viewConnectedAp.setText( deviceStatus.connectAp );
            viewLanIp.setText( deviceStatus.lanIp );
            viewWanIp.setText( deviceStatus.wanIp );

            // Old entries are cleared first so that repeated resumes replace the disk list instead
            // of appending to it; each DiskInfo is itself added as a child view.
            layoutDiskInfos.removeAllViews();
            for(DiskInfo diskInfo : diskInfos) {
                layoutDiskInfos.addView(diskInfo);

            }
            super.onPostExecute(result);
		}
	}
}
