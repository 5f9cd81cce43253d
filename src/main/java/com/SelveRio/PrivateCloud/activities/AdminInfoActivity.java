/*
 * Displays the device's network name, user name and password without letting the user edit them.
 * onCreate inflates the layout, sets up the action bar and binds the three text views before it
 * starts the background task. The task fetches the network info through the WebDAV node manager
 * off the UI thread, then onPostExecute writes the values into the views on the UI thread. The
 * views must be bound first, because onPostExecute reads them.
 */
package com.SelveRio.PrivateCloud.activities;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.SelveRio.PrivateCloud.App;
import com.SelveRio.PrivateCloud.R;
import com.SelveRio.PrivateCloud.factories.NodeManagerFactory;
import com.SelveRio.PrivateCloud.items.NetInfo;
import com.SelveRio.PrivateCloud.items.Node;
import com.SelveRio.PrivateCloud.managers.WebdavNodeManager;
import com.actionbarsherlock.app.ActionBar;

public class AdminInfoActivity extends BaseSherlockFragmentActivity {

	private TextView viewSsid;
	private TextView viewUsername;
	private TextView viewPassword;

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		App.v("Content Activity Configuration Changed.");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admin_info);
		ActionBar action = getSupportActionBar();
		action.setDisplayHomeAsUpEnabled(false);
		action.setDisplayUseLogoEnabled(false);
		action.setTitle(R.string.menu_admin_info);
		action.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		viewSsid = (TextView)findViewById(R.id.ssid);
		viewUsername = (TextView)findViewById(R.id.username);
		viewPassword = (TextView)findViewById(R.id.password);
		AsyncTaskReceive task = new AsyncTaskReceive();
		task.execute();
	}

	/**
	 * Takes no parameters in practice; params is never read.
	 */
	protected class AsyncTaskReceive extends AsyncTask<Node, Void, Void> {

		/**
		 * Written in doInBackground and read in onPostExecute. AsyncTask orders these calls, so
		 * the value written on the worker thread is visible on the UI thread.
		 */
		private NetInfo netInfo;
		@Override
		protected Void doInBackground(Node... params) {
			// The cast relies on the factory returning a WebdavNodeManager for the WEBDAV id.
			WebdavNodeManager wnm = (WebdavNodeManager)NodeManagerFactory.create(App.WEBDAV);
			netInfo = wnm.getNetInfo();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			viewSsid.setText(netInfo.getSsid());
			viewPassword.setText(netInfo.getPasswd());
			viewUsername.setText(netInfo.getUsername());
			super.onPostExecute(result);
		}
	}
}
