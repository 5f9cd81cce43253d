/*
 * Browses the folders of one NodeManager as a list, loading each directory off the UI thread and
 * opening, transferring, renaming or deleting the entries the user picks. updateList cancels any
 * running AsyncUpdateList and stores the path. The task then replaces the shared nodes list in the
 * background, adds a back entry when not at the root, sets the action bar title, installs a new
 * NodeAdapter and calls the subclass hook onListUpdated. A normal tap enters folders, passes media
 * to viewers through App.showNodes and App.currentShowPosition, or downloads other files. A long
 * tap starts an edit action mode whose menu items are enabled to suit the selection. onShow and
 * onHide tie loading to whether this fragment's name equals the activity's current tab name.
 */
package com.SelveRio.PrivateCloud.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.SelveRio.PrivateCloud.App;
import com.SelveRio.PrivateCloud.R;
import com.SelveRio.PrivateCloud.activities.BaseSherlockFragmentActivity;
import com.SelveRio.PrivateCloud.activities.DashboardActivity;
import com.SelveRio.PrivateCloud.activities.ImageActivity;
import com.SelveRio.PrivateCloud.activities.VideoActivity;
import com.SelveRio.PrivateCloud.activities.VideoPlayerActivity;
import com.SelveRio.PrivateCloud.adapters.NodeAdapter;
import com.SelveRio.PrivateCloud.dialogs.ConfirmDialog;
import com.SelveRio.PrivateCloud.dialogs.InputDialog;
import com.SelveRio.PrivateCloud.dialogs.LoadingDialog;
import com.SelveRio.PrivateCloud.dialogs.RenameDialog;
import com.SelveRio.PrivateCloud.factories.HttpRequestFactory;
import com.SelveRio.PrivateCloud.factories.NodeManagerFactory;
import com.SelveRio.PrivateCloud.items.AudioFileP;
import com.SelveRio.PrivateCloud.items.BackNode;
import com.SelveRio.PrivateCloud.items.Folder;
import com.SelveRio.PrivateCloud.items.ImageFile;
import com.SelveRio.PrivateCloud.items.Node;
import com.SelveRio.PrivateCloud.items.VideoFile;
import com.SelveRio.PrivateCloud.managers.DeviceNodeManager;
import com.SelveRio.PrivateCloud.managers.NodeManager;
import com.SelveRio.PrivateCloud.managers.WebdavNodeManager;
import com.SelveRio.PrivateCloud.utils.CompatibilityUtil;
import com.SelveRio.PrivateCloud.utils.MediaUtil;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;

/**
 * Receives back-key events from the host activity through FragmentKeyDownListener, as well as row
 * clicks and long clicks from its own list.
 */
public abstract class BaseDirectoryFragment extends SherlockListFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, BaseSherlockFragmentActivity.FragmentKeyDownListener {
	/**
	 * The four menu items are created in EditActionMode.onCreateActionMode, so they are null until
	 * edit mode first starts; rename stays null unless the manager is a DeviceNodeManager, which
	 * is why it is null-checked everywhere.
	 */
	public MenuItem open;
	protected MenuItem delete;
	protected MenuItem rename;
	protected MenuItem transfer;

	protected String name;
	/**
	 * Path of the directory last requested; AsyncUpdateList reads it on its background thread.
	 */
	protected String currentPath;
	protected NodeManager nodeManager;
	/**
	 * Replaced as a whole by each list load rather than edited in place, apart from the back entry
	 * inserted at index 0.
	 */
	protected ArrayList<Node> nodes;
	protected NodeAdapter nodeAdapter;
	protected DashboardActivity activity;
	protected AsyncUpdateList asyncUpdateList;

	protected Fragment currentFragment;
	/**
	 * True from the long click that starts the action mode until onDestroyActionMode, and it
	 * switches onItemClick from navigation to selection.
	 */
	protected Boolean isEditMode;
	protected ActionMode actionMode;
	/**
	 * Set on the first onShow while this tab is current and cleared by onHide, so repeated onShow
	 * calls from onResume and onConfigurationChanged load only once.
	 */
	private boolean onShow;
	/**
	 * Set in onShow and onConfigurationChanged; AsyncTaskOpenFile builds its loading dialog from
	 * it, so it must be set before any file is opened.
	 */
	protected Context context;
	private ArrayList<Node> playList;
	private Node currentNode;

	/**
	 * The manager must already have a current node, because the starting path is read from it at
	 * once.
	 */
	public BaseDirectoryFragment(NodeManager nodeManager) {
		nodes = new ArrayList<Node>();
		nodeAdapter = new NodeAdapter(nodes);

		isEditMode = false;
		currentPath = "";
		this.nodeManager = nodeManager;
		currentPath = nodeManager.getCurrentNode().getPath();
	}

	public void finishActionMode() {
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	public Node getCurrentNode() {
		return nodeManager.getCurrentNode();
	}

	public String getName() {
		return name;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Restores the tab name saved in onSaveInstanceState, which onShow compares against the
		// current tab.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("name")) {
				setName(savedInstanceState.getString("name"));
			}
		}

		activity = (DashboardActivity) getActivity();
		getView().setBackgroundColor(0xFFF4F4F4);
		// Multiple choice lets edit mode select several rows, and rows that don't take focus let
		// clicks reach this listener.
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		getListView().setItemsCanFocus(false);
		getListView().setOnItemClickListener(this);
		getListView().setOnItemLongClickListener(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		DashboardActivity activity = ((DashboardActivity) getActivity());
		// Reloads only if this fragment is the visible tab; onShow itself also skips the load when
		// it is already shown.
		if (activity.getCurrentTabName().equals(name)) {
			onShow();
		}
		context = getActivity();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Stops any load, leaves edit mode and empties the list, and clears the shown flag so the next
	 * onShow loads again.
	 */
	public void onHide() {
		App.d(name + " DirectoryFragment onHide , when " + activity.getCurrentTabName());
		onShow = false;
		cancelUpdateList();
		finishActionMode();
		nodeAdapter.clearItem();
		nodeAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> listview, View view, int position, long id) {
		final Node selectedNode = nodeAdapter.getItem(position);

		if (isEditMode) {
			selectedNode.toggleSelected();

			int selectedCount = nodeAdapter.getSelectedCount();
			
			// Open and rename need exactly one selected row, while delete and transfer need at
			// least one; for example, two selected files disable open but leave delete enabled.
			open.setEnabled(selectedCount == 1);
			
			if (rename != null)
				rename.setEnabled(selectedCount == 1);
			
			delete.setEnabled(selectedCount > 0);
			transfer.setEnabled(selectedCount > 0);
			
			// back entries allow no action, folders cannot be opened or transferred
			ArrayList<Node> selectedNodes = nodeAdapter.getSelectedItem();
			// The loop stops at the first back entry or folder in the selection.
			for(Node node:selectedNodes){
				if(node instanceof BackNode)
				{
					open.setEnabled(false);
					if (rename != null)
					rename.setEnabled(false);
					delete.setEnabled(false);
					transfer.setEnabled(false);
					break;
				}
				
				if(node instanceof Folder)
				{
					transfer.setEnabled(false);
					open.setEnabled(false);
					break;
				}
			}
		} else {
			// Outside edit mode, folders and back entries navigate by loading the node's own path.
			if (selectedNode instanceof Folder || selectedNode instanceof BackNode) {
				currentPath = selectedNode.getPath();
				updateList(currentPath);
			} else if (selectedNode instanceof ImageFile) {
				setShowNodes(selectedNode);
				showImageFragment();
			} else if (selectedNode instanceof VideoFile) {
				// setShowNodes must run first, because showVideoFragment reads App.showNodes
				// through getCurrentMediaPath.
				setShowNodes(selectedNode);
				showVideoFragment();
			}else if (selectedNode instanceof AudioFileP) {
				setShowNodes(selectedNode);
				showAudioFragment();
			} else {
				// Any other file is fetched to a local file in the background and then offered to
				// an app chooser.
				AsyncTaskOpenFile retrieveListSource = new AsyncTaskOpenFile();
				retrieveListSource.execute(selectedNode);
			}
		}
	}
	

	@Override
	public boolean onItemLongClick(AdapterView<?> listview, View view, int position, long id) {
		// Only one action mode can run at a time, so a long click during edit mode returns false
		// and changes nothing.
		if (actionMode != null) {
			return false;
		}

		// no edit mode at the root of the Wi-Fi device
		if (name.equals("Wi-Fi Huber")
				&& nodeManager instanceof WebdavNodeManager
				&& nodeManager.isRoot()) {
			return false;
		}

		// Starting the mode runs onCreateActionMode, which creates open, transfer and delete, so
		// they are non-null for the loop below.
		actionMode = activity.startActionMode(new EditActionMode());
		actionMode.invalidate();
		isEditMode = true;
		nodeAdapter.setEditMode(true);
		// The long-pressed row becomes the first selection; unlike onItemClick, the menu items
		// keep the enabled state they were created with unless this row is a back entry or folder.
		nodeAdapter.getItem(position).selected();
		
		
		ArrayList<Node> selectedNodes = nodeAdapter.getSelectedItem();
		for(Node node:selectedNodes){
			if(node instanceof BackNode)
			{
				open.setEnabled(false);
				if (rename != null)
				rename.setEnabled(false);
				delete.setEnabled(false);
				transfer.setEnabled(false);
				break;
			}
			
			if(node instanceof Folder)
			{
				transfer.setEnabled(false);
				open.setEnabled(false);
				break;
			}
		}

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves to the parent directory and consumes the key; at the root it returns false so
		// the activity handles back itself.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!nodeManager.isRoot()) {
				currentPath = nodeManager.getCurrentNode().getParentPath();
				updateList(currentPath);

				return true;
			}
		}
		return false;
	}

	@Override
	public void onResume() {
		// onShow loads the list only if this fragment is the current tab.
		onShow();
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("name", name);

		super.onSaveInstanceState(outState);
	}

	public void onShow() {
		final DashboardActivity activity = (DashboardActivity) getActivity();
		context = getActivity();
		final String currentTabName = activity.getCurrentTabName();
		// Loads once per visible period: the tab name must match and the shown flag must be clear.
		if (currentTabName.equals(name) && !onShow) {
			onShow = true;
			App.d(name + " DirectoryFragment onShow , when " + activity.getCurrentTabName());
			nodeAdapter = new NodeAdapter(nodes);
			refreshList();
		}
	}

	/**
	 * Called on the UI thread after the new adapter has been set.
	 */
	protected abstract void onListUpdated();

	public void refreshList() {
		updateList(currentPath);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void updateList(String path) {
		// A cancelled AsyncTask skips onPostExecute, so an older load cannot overwrite the list of
		// the path requested now.
		cancelUpdateList();

		currentPath = path;
		asyncUpdateList = new AsyncUpdateList();
		asyncUpdateList.execute();
	}
	
	/**
	 * Fetches the selected node to a local file through nodeManager.get and opens it with an
	 * ACTION_VIEW chooser. It must be created on the UI thread after context is set.
	 */
	protected class AsyncTaskOpenFile extends AsyncTask<Node, Void, Void> {
		private Node selectedNode;
		private File temp;
		private LoadingDialog loadingDialog;

		public AsyncTaskOpenFile() {
			loadingDialog = LoadingDialog.createDialog(context, true);
		}

		@Override
		protected Void doInBackground(Node... nodes) {
			selectedNode = nodes[0];
			try {
				// If the fetch throws, temp stays null and onPostExecute offers no chooser.
				temp = BaseDirectoryFragment.this.nodeManager.get(selectedNode);
			} catch (IOException e) {
				loadingDialog.dismiss();
				App.printStackTrace(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				loadingDialog.dismiss();

				Intent intent = new Intent(Intent.ACTION_VIEW);
				if (temp != null) {
					// The local copy is offered as a file URI typed with the node's MIME type.
					Uri u = Uri.parse("file://" + temp.getPath());
					intent.setDataAndType(u, selectedNode.getMIMEType());
					startActivity(Intent.createChooser(intent, App.instance().getString(R.string.dialog_open_with)));
				}
				
				super.onPostExecute(result);
			} catch (Exception ex) {
				App.printStackTrace(ex);
			}
		}

		@Override
		protected void onPreExecute() {
			// Cancelling the dialog aborts the HttpGet that HttpRequestFactory returns for the
			// node's encoded WebDAV path. The host is stripped and then added back, so a path that
			// already starts with App.wifiHost is not doubled.
			loadingDialog.setLoadingDialogListener(new LoadingDialog.LoadingDialogListener() {
				@Override
				public void onCancelClick(DialogInterface dialog) {
					try {
						// selectedNode is set only in doInBackground, so a cancel before then
						// throws here and the empty catch swallows it; the catch also hides any
						// abort failure.
						String path = selectedNode.getPath();
						path = path.replace(App.wifiHost, "");
						HttpGet get = HttpRequestFactory.getHttpGet(nodeManager.encodePath(App.wifiHost + path));
			        	if (get != null)
			        		get.abort();
			    	}
					catch (Exception e) {}					
				}
			});
			loadingDialog.show();

			super.onPreExecute();
		}
	}
	
	/**
	 * Runs in three steps: onPreExecute shows a loading title and empties the list, doInBackground
	 * fetches the entries, and onPostExecute builds and installs the new adapter.
	 */
	protected class AsyncUpdateList extends AsyncTask<Void, Void, Void> {
		private ActionBar actionBar;

		@Override
		protected Void doInBackground(Void... voids) {
			App.d(name + " AsyncUpdateList doInBackground");
			// Runs off the UI thread and replaces the field, so the adapter on screen still holds
			// the previous list until onPostExecute.
			nodes = nodeManager.list(currentPath);
			App.d(name + " AsyncUpdateList doneInBackground");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			App.d(name + " AsyncUpdateList onPostExecute");
			nodeAdapter.clearItem();
			nodeAdapter.notifyDataSetChanged();

			if (!nodeManager.isRoot()) {
				// Below the root, index 0 is the back entry, so adapter positions count it.
				nodes.add(0, nodeManager.createBackNode());
			}

			// The title drops "/webdav", so "/webdav/photos" shows as "/photos".
			actionBar.setTitle(currentPath.replace("/webdav", ""));

			nodeAdapter = new NodeAdapter(nodes);
			setListAdapter(nodeAdapter);
			onListUpdated();
			App.d(name + " AsyncUpdateList doonPreExecute");
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			App.d(name + " AsyncUpdateList onPreExecute");
			// The action bar is taken on the UI thread here so onPostExecute can set the final
			// title.
			actionBar = activity.getSupportActionBar();
			actionBar.setTitle(App.instance().getString(R.string.loading));

			if (nodeAdapter.getCount() > 0) {
				nodeAdapter.clearItem();
				nodeAdapter.notifyDataSetChanged();	
			}
			App.d(name + " AsyncUpdateList doonPreExecute");
			super.onPreExecute();
		}
	}

	protected void cancelUpdateList() {
		if (asyncUpdateList != null) {
			// Passing true allows the running background thread to be interrupted; clearing the
			// field makes a second call do nothing.
			asyncUpdateList.cancel(true);

			asyncUpdateList = null;
		}
	}
	
	/**
	 * Builds App.showNodes from the nodes sharing the selected node's MIME type.
	 * currentShowPosition is the selected node's index within that filtered list. For example,
	 * with [a.jpg, b.txt, c.jpg] and c.jpg selected, showNodes is [a.jpg, c.jpg] and the position
	 * is 1. Nodes are matched by path, since the media tabs may list one name in several folders.
	 * If no path matches, the position keeps its old value.
	 */
	protected void setShowNodes(Node selectedNode) {
		App.currentShowFileType = selectedNode;
		App.showNodes = new ArrayList<Node>();
		int count = 0;
		for (Node node : nodes) {
			if (node.getPath().equals(selectedNode.getPath()))
			App.currentShowPosition = count;
			
			if (node.getMIMEType().equals(selectedNode.getMIMEType())) {
				App.showNodes.add(node);
				count++;
			}
		}
	}
	
	/**
	 * On phones audio also opens VideoActivity; otherwise the dashboard shows its audio fragment.
	 */
	protected void showAudioFragment() {
		if (CompatibilityUtil.isPhone()) {
			Intent intent = new Intent(activity, VideoActivity.class);
			startActivity(intent);
		} else
			activity.showAudioFragment();
	}
	
	protected void showImageFragment() {
		if (CompatibilityUtil.isPhone()) {
			Intent intent = new Intent(activity, ImageActivity.class);
			startActivity(intent);
		} else
			activity.showImageFragment();
	}
	
	/**
	 * Returns the encoded full path of App.showNodes at App.currentShowPosition, or null if that
	 * list is null or empty. For the device mount, a path under the device root becomes a file
	 * URI, and any other path switches the mount to WebDAV first.
	 */
	protected String getCurrentMediaPath() { 
    	playList = App.showNodes;
		if(playList == null || playList.size() == 0) {
			return null;
		}
		
		currentNode = playList.get(App.currentShowPosition);
		String path = NodeManagerFactory.create().getFullPath(currentNode);
		if (App.currentMount == App.DEVICE) {
			// local files are played through a file URI
			if (path.indexOf(App.deviceRootPath) == 0) {
				if ("/storage/".equals(App.deviceRootPath)) {
					path = "file:///" + NodeManagerFactory.create().getFullPath(currentNode);
				} else {
					path = "file:///mnt" + NodeManagerFactory.create().getFullPath(currentNode);
				}
			}
			else {
				// This changes the global mount to App.WEBDAV for every later caller.
				App.currentMount = App.WEBDAV;
				path = NodeManagerFactory.create().getFullPath(currentNode);
			}
		}
		// Encoded by a manager for the current mount, which the branch above may have just changed
		// to WebDAV.
		return NodeManagerFactory.create().encodePath(path);
    }
	
	protected void showVideoFragment() {
    	String readMediaPath = getCurrentMediaPath();
    	
    	// Takes the text after the last dot in lowercase, so "clip.MKV" gives "mkv" and opens
    	// VideoActivity; with no dot the whole path is compared. Other extensions start
    	// VideoPlayerActivity with the path.
    	String end = readMediaPath.substring(readMediaPath.lastIndexOf(".") + 1, readMediaPath.length()).toLowerCase();
		if (end.equals("avi") || end.equals("mp4") || end.equals("mkv") || end.equals("3gp")) {
			Intent intent = new Intent(activity, VideoActivity.class);
			startActivity(intent);
		} else {
    		VideoPlayerActivity.start(getActivity(), readMediaPath);
		}
    }

	/**
	 * The transfer item downloads from a WebdavNodeManager into the device manager, and otherwise
	 * uploads into the WebDAV manager. Rename exists only for a DeviceNodeManager.
	 */
	protected final class EditActionMode implements ActionMode.Callback {
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Returns false because each menu item has its own click listener.
			return false;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			App app = App.instance();

			open = menu.add(app.getString(R.string.menu_open));
			open.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			open.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			ArrayList<Node> nodes = nodeAdapter
					.getSelectedItem();
			// Only the first selected node is used. Video, audio and unknown streams open straight
			// from their encoded full path without a download, and that branch leaves the action
			// mode open.
			int mediaType = MediaUtil.getMediaType(nodes.get(0).getName());
			// media is opened directly from its encoded path, other files are fetched first
			if (mediaType == MediaUtil.mediaTypeVideo || mediaType == MediaUtil.mediaTypeUnknowStream || mediaType == MediaUtil.mediaTypeAudio) {
				String path = NodeManagerFactory.create().getFullPath(nodes.get(0));
				path = nodeManager.encodePath(path);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri u = Uri.parse(path);
				intent.setDataAndType(u, nodes.get(0).getMIMEType());
				startActivity(Intent.createChooser(intent, App.instance().getString(R.string.dialog_open_with)));
			} else {
				AsyncTaskOpenFile retrieveListSource = new AsyncTaskOpenFile();
				retrieveListSource.execute(nodes.get(0));
				actionMode.finish();
			}
			return false;
		}
	});

			if (nodeManager instanceof WebdavNodeManager) {
				transfer = menu.add(app.getString(R.string.menu_download));
				transfer.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				transfer.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						ArrayList<Node> nodes = nodeAdapter
								.getSelectedItem();
						for(Node node:nodes)
						{
							App.d("node download:"+node.getPath());
						}
						// The destination picker lists the device manager's folders; its OK button
						// reaches dialogTransferListener, which starts the transfer service.
						DestinationNodeFragment dialog = DestinationNodeFragment
								.newInstance(NodeManagerFactory.create(App.DEVICE), nodes);
						dialog.setDestinationNodeDialogListener(dialogTransferListener);
						dialog.show(activity.getSupportFragmentManager(),
								"dialog");
						return false;
					}
				});
			} else {
				transfer = menu.add(app.getString(R.string.menu_upload));
				transfer.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				transfer.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						ArrayList<Node> nodes = nodeAdapter
								.getSelectedItem();
						DestinationNodeFragment dialog = DestinationNodeFragment
								.newInstance(NodeManagerFactory.create(App.WEBDAV), nodes);
						dialog.setDestinationNodeDialogListener(dialogTransferListener);
						dialog.show(activity.getSupportFragmentManager(),
								"dialog");
						return false;
					}
				});
			}

			if (nodeManager instanceof DeviceNodeManager) {
				rename = menu.add(app.getString(R.string.menu_rename));
				rename.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				rename.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						ArrayList<Node> nodes = nodeAdapter
								.getSelectedItem();
						RenameDialog renameDialog = new RenameDialog(
								activity, nodes.get(0).getName());
						renameDialog.setInputDialogListener(renameDialogListener);
						renameDialog.show();
						return false;
					}
				});
			}

			delete = menu.add(app.getString(R.string.menu_delete));
			delete.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			delete.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Deleting waits for confirmation in deleteDialogListener.
					ConfirmDialog confirmDialog = new ConfirmDialog(
							activity, App.instance().getString(
									R.string.dialog_delete_title), App
									.instance().getString(
											R.string.dialog_delete_message));
					confirmDialog
							.setConfirmDialogListener(deleteDialogListener);
					confirmDialog.show();
					return false;
				}
			});

			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clearing actionMode lets the next long click start a new mode.
			actionMode = null;
			isEditMode = false;
			nodeAdapter.setEditMode(false);
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returns false because the menu is never changed after it is created.
			return false;
		}
	}

	protected DestinationNodeFragment.DestinationNodeDialogListener dialogTransferListener = new DestinationNodeFragment.DestinationNodeDialogListener() {
		@Override
		public void onCancelClick() {

		}

		@Override
		public void onOkClick() {
			Intent serviceIntent = new Intent(
					"com.SelveRio.PrivateCloud.services.TransferService.TRANSFER_START");
			// Limiting the intent to this app's package makes it explicit, which Android requires
			// when a service is started by action string.
			serviceIntent.setPackage(activity.getPackageName());
			activity.startService(serviceIntent);
			// Ends edit mode once the transfer service is started.
			actionMode.finish();
		}
	};

	protected ConfirmDialog.ConfirmDialogListener deleteDialogListener = new ConfirmDialog.ConfirmDialogListener() {
		@Override
		public void onCancelClick(DialogInterface dialog) {
			// Cancelling keeps edit mode and its selection and only refreshes the action mode.
			actionMode.invalidate();
		}

		@Override
		public void onOkClick(DialogInterface dialog) {
			try {
				ArrayList<Node> nodes = nodeAdapter.getSelectedItem();
				nodeManager.delete(nodes);
			} catch (Exception e) {
				App.printStackTrace("delete file fail.", e);
			} finally {
				// The finally block ends edit mode and reloads even if the delete fails, so the
				// list shows what is actually left.
				actionMode.finish();
				refreshList();
			}
		}
	};

	protected InputDialog.InputDialogListener renameDialogListener = new InputDialog.InputDialogListener() {
		@Override
		public void onCancelClick(DialogInterface dialog, String text) {

		}

		@Override
		public void onOkClick(DialogInterface dialog, String text) {
			try {
				Node currentNode = nodeManager.getCurrentNode();
				// The target is built by nodeManager from the directory being browsed and the
				// typed name.
				Node toNode = nodeManager.createNode(currentNode, text);

				ArrayList<Node> nodes = nodeAdapter.getSelectedItem();
				nodeManager.rename(nodes.get(0), toNode);
			} catch (Exception e) {
				App.printStackTrace("rename file fail.", e);
			} finally {
				actionMode.finish();
				refreshList();
			}
		}
	};
}
