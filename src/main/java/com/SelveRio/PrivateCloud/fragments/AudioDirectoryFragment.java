/*
 * Lists the audio files of the WebDAV mount and offers download and delete on the selected
 * entries. updateList stores the path and starts an AsyncTask. The task clears the list and shows
 * a loading title, calls listAudios on a worker thread, then shows the music title and a new
 * adapter over the result. In edit mode, EditActionMode adds the two actions; they open a
 * destination picker or a delete confirmation, which report to inherited listener fields.
 */
package com.SelveRio.PrivateCloud.fragments;

import android.os.AsyncTask;
import android.view.KeyEvent;
import android.widget.AdapterView;

import com.SelveRio.PrivateCloud.App;
import com.SelveRio.PrivateCloud.R;
import com.SelveRio.PrivateCloud.activities.BaseSherlockFragmentActivity;
import com.SelveRio.PrivateCloud.adapters.NodeAdapter;
import com.SelveRio.PrivateCloud.dialogs.ConfirmDialog;
import com.SelveRio.PrivateCloud.factories.NodeManagerFactory;
import com.SelveRio.PrivateCloud.items.Node;
import com.SelveRio.PrivateCloud.managers.WebdavNodeManager;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

public class AudioDirectoryFragment extends BaseDirectoryFragment
	implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
	, BaseSherlockFragmentActivity.FragmentKeyDownListener {
	
	/**
	 * A separate manager from the one handed to the superclass constructor; the audio listing in
	 * AsyncUpdateList goes through this one.
	 */
	protected WebdavNodeManager nodeManager = (WebdavNodeManager) NodeManagerFactory.create(App.WEBDAV);
	
	public static AudioDirectoryFragment newInstance() {

		AudioDirectoryFragment fragment = new AudioDirectoryFragment();

		return fragment;
	}

	protected AsyncUpdateList asyncUpdateList;
	
	public AudioDirectoryFragment() {
		super(NodeManagerFactory.create(App.WEBDAV));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return false;
	}
	
	@Override
	public void onShow() 
	{
		// Marks WebDAV as the current mount in the shared App state while this tab is shown.
		App.currentMount = App.WEBDAV;
		
		activity.hideNewFolderButton();

		super.onShow();
	}

	@Override
	public void updateList(String path) 
	{
		// Only one load is kept at a time: a new path cancels the previous task before replacing
		// it.
		this.cancelUpdateList();
		this.currentPath = path;
		this.asyncUpdateList = new AsyncUpdateList();
		this.asyncUpdateList.execute();
	}

	@Override
	protected void cancelUpdateList() 
	{
		if (this.asyncUpdateList != null) {
			this.asyncUpdateList.cancel(true);
			this.asyncUpdateList = null;
		}
	}

	protected class AsyncUpdateList extends AsyncTask<Void, Void, Void> {
		
		private ActionBar actionBar;

		@Override
		protected Void doInBackground(Void... params) {
			
			// Runs on a worker thread and does not use currentPath; the shared nodes field set
			// here is read back in onPostExecute.
			nodes = nodeManager.listAudios();

			return null;
		}
		
		@Override
		protected void onPreExecute() {
			App.d("Audio AsyncUpdateList onPreExecute");
			
			// The action bar is kept in a field so onPostExecute can set the finished title on the
			// same bar.
			actionBar = activity.getSupportActionBar();
			
			actionBar.setTitle(App.instance().getString(R.string.loading));
		 
			// Emptying the adapter first keeps the old entries from showing while the new listing
			// loads.
			nodeAdapter.clearItem();
			nodeAdapter.notifyDataSetChanged();
			
			super.onPreExecute();
			
		}

		
		@Override
		protected void onPostExecute(Void result) {
			App.d("Audio AsyncUpdateList onPostExecute");
			
			actionBar.setTitle(App.instance().getString(R.string.tab_music));
			
			nodeAdapter = new NodeAdapter(nodes);
			setListAdapter(nodeAdapter);
			super.onPostExecute(result);
		}
	}


	@Override
	protected void onListUpdated() {}
	
	protected final class EditActionMode implements ActionMode.Callback {
		
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			
			return false;
		}
		
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			App app = App.instance();
			// The download dialog gets the device node manager and the selected nodes, and it
			// reports back to dialogTransferListener.
			transfer = menu.add(app.getString(R.string.menu_download));
			transfer.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			transfer.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					ArrayList<Node> nodes = nodeAdapter.getSelectedItem();
					
					for (Node node: nodes) {
						App.d("node download:" + node.getPath());
					}
					
					DestinationNodeFragment dialog = 
							DestinationNodeFragment.newInstance(NodeManagerFactory.create(App.DEVICE), nodes);
					dialog.setDestinationNodeDialogListener(dialogTransferListener);
					dialog.show(activity.getSupportFragmentManager(), "dialog");
					return false;
				}
			});
			
			delete = menu.add(app.getString(R.string.menu_delete));
			delete.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			delete.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
				ConfirmDialog confirmDialog = new ConfirmDialog(activity
						, App.instance().getString(R.string.dialog_delete_title)
						, App.instance().getString(R.string.dialog_delete_message));
				confirmDialog.setConfirmDialogListener(deleteDialogListener);
				confirmDialog.show();
				return false;
			}
		});
		
		// Returning true lets the action mode start with these two items.
		return true;
	}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Ending the action mode leaves edit mode in three places: the callback field, the
			// flag and the adapter.
			actionMode = null;
			isEditMode = false;
			nodeAdapter.setEditMode(false);
		}
		
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			
			return false;
		}
	}
}
