/*
 * Shows Wi-Fi access point items from ApClientModeManager and keeps reloading them while the
 * fragment is resumed. Each load runs as an AsyncTask that fetches the items off the UI thread,
 * installs a new adapter and then arms a Timer. The timer first fires 5 s later and then every 10
 * s, and each tick starts another load on the UI thread. onPause cancels both the timer and any
 * running load.
 */
package com.SelveRio.PrivateCloud.fragments;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;

import com.SelveRio.PrivateCloud.activities.ApClientModeActivity;
import com.SelveRio.PrivateCloud.adapters.WifiApItemAdapter;
import com.SelveRio.PrivateCloud.items.WifiApItem;
import com.SelveRio.PrivateCloud.managers.ApClientModeManager;
import com.actionbarsherlock.app.SherlockListFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ApClientModeFragment extends SherlockListFragment {

	private ApClientModeActivity activity;
	private WifiApItemAdapter WifiApItemAdapter;
	private ArrayList<WifiApItem> items = new ArrayList<WifiApItem>();

	private AsyncUpdateList asyncUpdateList;

	private Timer updateApItemTimer;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		this.activity = (ApClientModeActivity)this.getActivity();
		this.getView().setBackgroundColor(Color.WHITE);
		this.getListView().setItemsCanFocus(true);
		// The adapter is built here over the still-empty list, but it is only attached to the list
		// view once the first load finishes.
		this.WifiApItemAdapter = new WifiApItemAdapter(items);
	}
	
	@Override
	public void onPause() {
		
		if (this.updateApItemTimer != null) {
			this.updateApItemTimer.cancel();
			this.updateApItemTimer.purge();
		}
		this.cancelUpdateList();
		super.onPause();
	}

	@Override
	public void onResume() {
		this.startUpdateList();
		super.onResume();
	}

	public void updateList() {
		this.startUpdateList();
	}
	
	private void cancelUpdateList() {
		if (this.asyncUpdateList != null) {
			this.asyncUpdateList.cancel(true);
			this.asyncUpdateList = null;
		}
	}
	
	private void startUpdateList() {
		this.cancelUpdateList();
		this.asyncUpdateList = new AsyncUpdateList();
		this.asyncUpdateList.execute();
	}

	private void timerUpdateList(int delay) {
		// Every finished load calls this, so the old timer must be cancelled first; otherwise
		// timers would pile up, each firing its own reloads.
		if (this.updateApItemTimer != null) {
			this.updateApItemTimer.cancel();
			this.updateApItemTimer.purge();
		}
		
		this.updateApItemTimer = new Timer();
		this.updateApItemTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The load starts on the UI thread, and only while the fragment is resumed.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if (isResumed())
								startUpdateList();
						}
					});
				}
			}, new Date(System.currentTimeMillis() + delay), 10 * 1000);
	}

	private class AsyncUpdateList extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a worker thread; the items field is replaced here and read back in
			// onPostExecute on the UI thread.
			items = ApClientModeManager.instance().getWifiApItems(activity);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			WifiApItemAdapter = new WifiApItemAdapter(items);
			setListAdapter(WifiApItemAdapter);
			timerUpdateList(5000);
			super.onPostExecute(result);
		}
	}
}
