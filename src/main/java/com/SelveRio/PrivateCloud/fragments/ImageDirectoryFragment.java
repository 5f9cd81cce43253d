/*
 * Lists every image on the WebDAV server inside the shared directory fragment, ignoring the
 * requested path. Showing it makes WebDAV the current mount and hides the new-folder button. Its
 * edit action mode offers download, which opens DestinationNodeFragment over the device folders
 * with the selected images as sources, and delete, which asks for confirmation first.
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

public class ImageDirectoryFragment extends BaseDirectoryFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, BaseSherlockFragmentActivity.FragmentKeyDownListener{
	protected AsyncUpdateList asyncUpdateList;
	/**
	 * Typed as WebdavNodeManager so the listing task can call listImages; the cast throws if the
	 * factory returns another type for App.WEBDAV.
	 */
	protected WebdavNodeManager nodeManager;
	
	public static ImageDirectoryFragment newInstance() {
		ImageDirectoryFragment fragment = new ImageDirectoryFragment();
		return fragment;
	}
	public ImageDirectoryFragment() {
		super(NodeManagerFactory.create(App.WEBDAV));
		nodeManager = (WebdavNodeManager) NodeManagerFactory.create(App.WEBDAV);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false reports every key event as not handled by this fragment.
		return false;
	}
	@Override
	public void onShow() {
		App.currentMount = App.WEBDAV;
		
		activity.hideNewFolderButton();
		super.onShow();
	}
	
	@Override
	public void updateList(String path) {
		// Any running listing is cancelled first. The path is only recorded in currentPath; the
		// task lists all images whatever path is passed.
		cancelUpdateList();
		currentPath = path;
		asyncUpdateList = new AsyncUpdateList();
		asyncUpdateList.execute();
	}
	
	@Override
	protected void cancelUpdateList() {
		if (asyncUpdateList != null) {
			asyncUpdateList.cancel(true);
			asyncUpdateList = null;
		}
	}
	
	@Override
	protected void onListUpdated() {};

	/**
	 * Same flow as the firmware list: loading title and empty adapter first, images fetched in the
	 * background, then a new adapter and the photo tab title.
	 */
	protected class AsyncUpdateList extends AsyncTask<Void, Void, Void> {
		private ActionBar actionBar;
		
		@Override
		protected Void doInBackground(Void... params){
			nodes = nodeManager.listImages();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			App.d("Image AsyncUpdateList onPostExecute");
			actionBar.setTitle(App.instance().getString(R.string.tab_photo));
			nodeAdapter = new NodeAdapter(nodes);
			setListAdapter(nodeAdapter);
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			App.d("Image AsyncUpdateList onPreExecute");
			actionBar = activity.getSupportActionBar();
			actionBar.setTitle(App.instance().getString(R.string.loading));
			nodeAdapter.clearItem();
			nodeAdapter.notifyDataSetChanged();
			super.onPreExecute();
		}
	}

	/**
	 * Adds download and delete items, each with its own click listener; onActionItemClicked and
	 * onPrepareActionMode return false and add no handling of their own.
	 */
	protected final class EditActionMode implements ActionMode.Callback {
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			return false;
		}
	
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			App app = App.instance();
			transfer = menu.add(app.getString(R.string.menu_download));
			transfer.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			transfer.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
				public boolean onMenuItemClick(MenuItem item) {
					ArrayList<Node> nodes = nodeAdapter.getSelectedItem();
					// The selected items come from this fragment's adapter. The folders come from
					// the device manager.
					DestinationNodeFragment dialog = DestinationNodeFragment.newInstance(NodeManagerFactory.create(App.DEVICE),nodes);
					dialog.setDestinationNodeDialogListener(dialogTransferListener);
					dialog.show(activity.getSupportFragmentManager(), "dialog");
					return false;
				}
			});
			
			delete = menu.add(app.getString(R.string.menu_delete));
			delete.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			delete.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
				public boolean onMenuItemClick(MenuItem item) {
					ConfirmDialog confirmDialog = new ConfirmDialog(activity, App.instance().getString(R.string.dialog_delete_title), App.instance().getString(R.string.dialog_delete_message));
					confirmDialog.setConfirmDialogListener(deleteDialogListener);
					confirmDialog.show();
					return false;
				}
			});
			return true;
		}
	
		public void onDestroyActionMode(ActionMode mode) {
			// Clearing actionMode, isEditMode and the adapter's edit mode returns the list to
			// normal browsing when the action mode ends.
			actionMode = null;
			isEditMode = false;
			nodeAdapter.setEditMode(false);
	
		}
	
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}
	
	}

}
