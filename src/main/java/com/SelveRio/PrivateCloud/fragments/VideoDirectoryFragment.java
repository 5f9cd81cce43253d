/*
 * Lists video nodes from the WebDAV mount on top of BaseDirectoryFragment. updateList cancels any
 * pending AsyncUpdateList and starts a new one: onPreExecute shows a loading title and empties the
 * current adapter, doInBackground fills the inherited nodes list through listVideos, and
 * onPostExecute installs a fresh NodeAdapter under the video tab title. EditActionMode adds
 * download and delete actions for selected rows, and the new-folder button stays hidden
 * throughout.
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

public class VideoDirectoryFragment extends BaseDirectoryFragment implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        BaseSherlockFragmentActivity.FragmentKeyDownListener {
    /**
     * Typed as WebdavNodeManager so listVideos can be called; inside this class it hides the
     * inherited node manager field of the same name.
     */
    protected WebdavNodeManager nodeManager;
    /**
     * The running list task, or null when none is pending.
     */
    private AsyncUpdateList asyncUpdateList;

    public static VideoDirectoryFragment newInstance() {
        VideoDirectoryFragment fragment = new VideoDirectoryFragment();
        return fragment;
    }

    public VideoDirectoryFragment() {
        super(NodeManagerFactory.create(App.WEBDAV));
        nodeManager = (WebdavNodeManager) NodeManagerFactory
                .create(App.WEBDAV);
    }

    /**
     * Returning false reports every key as unhandled, so the activity processes it normally.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * App.WEBDAV is recorded as the mount before the base onShow runs. The new-folder button is
     * hidden here, and the empty onListUpdated leaves it hidden.
     */
    public void onShow() {
        App.currentMount = App.WEBDAV;
        activity.hideNewFolderButton();
        super.onShow();
    }

    /**
     * The path is stored in currentPath, but the background listing does not use it and always
     * returns the video list. Cancelling first stops an older task from replacing a newer result.
     */
    @Override
    public void updateList(String path) {
        cancelUpdateList();
        currentPath = path;
        asyncUpdateList = new AsyncUpdateList();
        asyncUpdateList.execute();
    }

    /**
     * cancel(true) may interrupt the worker thread, and a cancelled AsyncTask runs onCancelled
     * instead of onPostExecute. Nulling the field makes a repeat call do nothing.
     */
    protected void cancelUpdateList() {
        if (asyncUpdateList != null) {
            asyncUpdateList.cancel(true);
            asyncUpdateList = null;
        }
    }

    /**
     * Left empty so the new-folder button that onShow hid is never shown again after a reload.
     */
    @Override
    protected void onListUpdated() {
    }

    /**
     * Action mode for multi-select: it adds download and delete items and, when closed, resets the
     * inherited edit-mode state.
     */
    protected final class EditActionMode implements ActionMode.Callback {
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            App app = App.instance();

            transfer = menu.add(app.getString(R.string.menu_download));
            transfer.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            transfer.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Opens a destination picker over the device node manager with the currently
                    // selected nodes, registering dialogTransferListener as its listener.
                    ArrayList<Node> nodes = nodeAdapter.getSelectedItem();
                    DestinationNodeFragment dialog = DestinationNodeFragment
                            .newInstance(
                                    NodeManagerFactory.create(App.DEVICE),
                                    nodes);
                    dialog.setDestinationNodeDialogListener(dialogTransferListener);
                    dialog.show(activity.getSupportFragmentManager(), "dialog");

                    // Returning false leaves the click unconsumed, so other handlers may still
                    // run.
                    return false;
                }
            });

            delete = menu.add(app.getString(R.string.menu_delete));
            delete.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            delete.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Deletion waits for confirmation, and deleteDialogListener handles the
                    // answer.
                    ConfirmDialog confirmDialog = new ConfirmDialog(activity,
                            App.instance().getString(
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

        /**
         * Clears the reference and edit flag so a new action mode can begin, and turns edit mode
         * off on the adapter.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            isEditMode = false;
            nodeAdapter.setEditMode(false);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }
    }

    /**
     * Runs listVideos off the UI thread, while the pre and post steps run on the UI thread and
     * touch the action bar and adapter.
     */
    protected class AsyncUpdateList extends AsyncTask<Void, Void, Void> {
        private ActionBar actionBar;

        @Override
        protected Void doInBackground(Void... params) {
            nodes = nodeManager.listVideos();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            App.d("Video AsyncUpdateList onPostExecute");
            actionBar.setTitle(App.instance().getString(R.string.tab_video));
            // A new adapter replaces the cleared one instead of being refilled.
            nodeAdapter = new NodeAdapter(nodes);
            setListAdapter(nodeAdapter);

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            App.d("Video AsyncUpdateList onPreExecute");
            // The action bar is captured here so onPostExecute can reuse it. nodeAdapter must
            // already exist, because it is cleared before the load starts.
            actionBar = activity.getSupportActionBar();
            actionBar.setTitle(App.instance().getString(R.string.loading));
            nodeAdapter.clearItem();
            nodeAdapter.notifyDataSetChanged();

            super.onPreExecute();
        }
    }
}
