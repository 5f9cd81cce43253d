/*
 * Lists firmware update files from the WebDAV manager and installs the one the user picks. A click
 * stores the node in selectedNode and asks for confirmation; OK on that dialog runs
 * AsyncUpdateFirmware, which shows a loading dialog, calls updateFirmware in the background and
 * reports success or failure in an alert. AsyncUpdateList fills the list each time the fragment
 * resumes, showing a loading title in the action bar while it runs. Both tasks rely on the
 * activity cached in onActivityCreated.
 */
package com.SelveRio.PrivateCloud.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.SelveRio.PrivateCloud.App;
import com.SelveRio.PrivateCloud.R;
import com.SelveRio.PrivateCloud.adapters.NodeAdapter;
import com.SelveRio.PrivateCloud.dialogs.ConfirmDialog;
import com.SelveRio.PrivateCloud.dialogs.LoadingDialog;
import com.SelveRio.PrivateCloud.factories.NodeManagerFactory;
import com.SelveRio.PrivateCloud.items.Node;
import com.SelveRio.PrivateCloud.managers.WebdavNodeManager;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;

import java.util.ArrayList;

public class FirmwareUpdateFragment extends SherlockListFragment implements AdapterView.OnItemClickListener {
	
	protected NodeAdapter nodeAdapter;
	protected AsyncUpdateList asyncUpdateList;
	protected ArrayList<Node> nodes = new ArrayList<Node>();
	private AsyncUpdateFirmware asyncUpdateFirmware;
	private Node selectedNode;
	private SherlockFragmentActivity activity;
	protected WebdavNodeManager nodeManager;
	/**
	 * Only OK starts the update; cancel does nothing here.
	 */
	protected ConfirmDialog.ConfirmDialogListener updateFirmwareDialogListener = new ConfirmDialog.ConfirmDialogListener() {
		public void onCancelClick(DialogInterface dialog) {
		}

		public void onOkClick(DialogInterface dialog) {
			updateFirmware();
		}
				
	};

	public static FirmwareUpdateFragment newInstance() {
		FirmwareUpdateFragment fragment = new FirmwareUpdateFragment();
		return fragment;
	}
	public FirmwareUpdateFragment() {
		// The cast requires the factory to return a WebdavNodeManager for App.WEBDAV, otherwise
		// construction throws ClassCastException; the typed field gives access to
		// listFirmwareUpdates and updateFirmware.
		nodeManager = (WebdavNodeManager) NodeManagerFactory.create(App.WEBDAV);
		this.nodeAdapter = new NodeAdapter(this.nodes);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Cached for the click handler and both tasks, which dereference it; they need this
		// callback to have run first.
		this.activity = (SherlockFragmentActivity)getActivity();
		this.getView().setBackgroundColor(0xFFF4F4F4);
		this.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		this.getListView().setItemsCanFocus(false);
		this.getListView().setOnItemClickListener(this);
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> listview, View view, int position, long id) {
		// The choice is kept in a field because the update task reads selectedNode, not its
		// execute arguments.
		selectedNode = nodeAdapter.getItem(position);
		App.d("select firmware update file:"+selectedNode.getPath());
		ConfirmDialog confirmDialog;
		confirmDialog = new ConfirmDialog(activity, App.instance().getString(R.string.menu_firmware_update), App.instance().getString(R.string.dialog_update_message));
		confirmDialog.setConfirmDialogListener(updateFirmwareDialogListener);
		confirmDialog.show();
	}
	
	@Override
	public void onResume() {
		// The old adapter is emptied and a new one made over the current nodes before refreshList
		// replaces both with a fresh listing.
		if(this.nodeAdapter!=null) {
			this.nodeAdapter.clearItem();
			this.nodeAdapter.notifyDataSetChanged();
		}
		this.nodeAdapter = new NodeAdapter(nodes);
		refreshList();
		super.onResume();
	}
	
	/**
	 * A running update is cancelled, so its result dialog is not shown on a destroyed activity.
	 */
	@Override
	public void onDestroy() {
		cancelUpdateFirmware();
		super.onDestroy();
	}
	
	public void refreshList() {
		updateList();
	}
	
	public void updateFirmware() {
		// A previous update task is cancelled so its onPostExecute does not run, leaving one
		// result alert per confirmation.
		cancelUpdateFirmware();
		asyncUpdateFirmware = new AsyncUpdateFirmware();
		asyncUpdateFirmware.execute();
	}
	
	public void updateList() {
		// ensure only one updating job at one time.
		cancelUpdateList();
		
		asyncUpdateList = new AsyncUpdateList();
		asyncUpdateList.execute();
	}

	
	protected void cancelUpdateFirmware() {
		if (asyncUpdateFirmware != null) {
			asyncUpdateFirmware.cancel(true);
			asyncUpdateFirmware = null;
		}
	}
	protected void cancelUpdateList() {
		if (asyncUpdateList != null) {
			asyncUpdateList.cancel(true);
			asyncUpdateList = null;
		}
	}
	
	protected class AsyncUpdateFirmware extends AsyncTask<Node, Void, Boolean> {
		private LoadingDialog loadingDialog;

		protected AsyncUpdateFirmware() {
			// Built with the task, shown in onPreExecute, and dismissed in onPostExecute before
			// the result alert.
			this.loadingDialog = LoadingDialog.createDialog(activity,false);
		}
		
		protected Boolean doInBackground(Node... nodes) {			
			// The varargs are ignored, as execute passes none; the node comes from selectedNode.
			return nodeManager.updateFirmware(selectedNode);
		}
		
		protected void onPostExecute(Boolean isSuccess) {
			App.d("Update Firmware Result:" + isSuccess);
			loadingDialog.dismiss();
			AlertDialog alertDlg = new AlertDialog.Builder(activity).create();
			alertDlg.setTitle(R.string.menu_firmware_update);
			// true picks the success message, false the failure message; the OK button only closes
			// the alert.
			alertDlg.setMessage(isSuccess ? App.instance().getString(R.string.dialog_update_successful) : App.instance().getString(R.string.dialog_update_failed));
			alertDlg.setButton(DialogInterface.BUTTON_POSITIVE, App.instance().getString(R.string.ok), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDlg.show();
		}
				
		protected void onPreExecute() {
			loadingDialog.show();
			super.onPreExecute();
		}
	}
	
	protected class AsyncUpdateList extends AsyncTask<Void, Void, Void> {
		/**
		 * Captured in onPreExecute so onPostExecute can swap the loading title for the firmware
		 * title.
		 */
		private ActionBar actionBar;
		
		@Override
		protected Void doInBackground(Void... params) {
			// Replaces the shared nodes list on the background thread; onPostExecute wraps it in a
			// new adapter.
			nodes = nodeManager.listFirmwareUpdates();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			App.d("Firmware AsyncUpdateList onPostExecute");
			actionBar.setTitle(App.instance().getString(R.string.menu_firmware_update));
			nodeAdapter = new NodeAdapter(nodes);
			setListAdapter(nodeAdapter);
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			App.d("Firmware AsyncUpdateList onPreExecute");
			actionBar = activity.getSupportActionBar();
			actionBar.setTitle(App.instance().getString(R.string.loading));
			nodeAdapter.clearItem();
			nodeAdapter.notifyDataSetChanged();
			super.onPreExecute();
		}
	}

}
