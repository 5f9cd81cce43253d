/*
 * Sets up the main screen, with a new-folder button and five action-bar tabs whose tags hold one
 * directory fragment each. Selecting a tab makes its fragment the current one, shows or first adds
 * it, and hands it the Back key. Unselecting hides the fragment. The new-folder dialog creates the
 * folder through the manager from NodeManagerFactory.create() and then refreshes the current
 * fragment. The options menu is built from two parallel arrays, so each menu item's id is also its
 * index into the activity classes.
 */
package com.SelveRio.PrivateCloud.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.SelveRio.PrivateCloud.App;
import com.SelveRio.PrivateCloud.R;
import com.SelveRio.PrivateCloud.dialogs.InputDialog;
import com.SelveRio.PrivateCloud.dialogs.NewFolderDialog;
import com.SelveRio.PrivateCloud.factories.NodeManagerFactory;
import com.SelveRio.PrivateCloud.fragments.AudioDirectoryFragment;
import com.SelveRio.PrivateCloud.fragments.BaseDirectoryFragment;
import com.SelveRio.PrivateCloud.fragments.DeviceDirectoryFragment;
import com.SelveRio.PrivateCloud.fragments.ImageDirectoryFragment;
import com.SelveRio.PrivateCloud.fragments.VideoDirectoryFragment;
import com.SelveRio.PrivateCloud.fragments.WebdavDirectoryFragment;
import com.SelveRio.PrivateCloud.managers.NodeManager;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * The launcher: one action-bar tab for the phone's storage, the Wi-Fi drive's share and its
 * photos, videos and music. The selected tab's fragment is shown and gets the Back key.
 */
public class DashboardActivity extends BaseSherlockFragmentActivity implements ActionBar.TabListener {
	/**
	 * Parallel to MENU_ACTIVITIES: the entry at index i names the menu item that opens the
	 * activity at index i. Both arrays must keep the same length and order.
	 */
	private static final int[] MENU_TITLES = { R.string.menu_settings, R.string.menu_status, R.string.menu_system,
			R.string.menu_network, R.string.menu_about_me, R.string.menu_admin_info };
	private static final Class<?>[] MENU_ACTIVITIES = { SettingsActivity.class, SettingsActivitStatus.class,
			SettingsActivitSystem.class, SettingsActivityNetwork.class, SettingsActivityAboutMe.class,
			AdminInfoActivity.class };

	private Button buttonNewFolder;
	/**
	 * Set only in onTabSelected. The new-folder listener refreshes whichever fragment was selected
	 * last.
	 */
	private BaseDirectoryFragment currentFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dashboard);

		buttonNewFolder = (Button) findViewById(R.id.button_new_folder);
		buttonNewFolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewFolderDialog dialog = new NewFolderDialog(DashboardActivity.this);
				dialog.setInputDialogListener(newFolderDialogListener);
				dialog.show();
			}
		});

		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Tabs are added in this order, so the device tab is first. Adding the first tab selects
		// it, which runs onTabSelected for it.
		addTab(actionBar, R.string.tab_device, DeviceDirectoryFragment.newInstance());
		addTab(actionBar, R.string.tab_wifi, WebdavDirectoryFragment.newInstance());
		addTab(actionBar, R.string.tab_photo, ImageDirectoryFragment.newInstance());
		addTab(actionBar, R.string.tab_video, VideoDirectoryFragment.newInstance());
		addTab(actionBar, R.string.tab_music, AudioDirectoryFragment.newInstance());
	}

	private void addTab(ActionBar actionBar, int text, BaseDirectoryFragment fragment) {
		// The fragment rides on the tab as its tag. The tab callbacks read it back from there, so
		// no other list of fragments is kept.
		actionBar.addTab(actionBar.newTab().setText(text).setTag(fragment).setTabListener(this));
	}

	/**
	 * Returns the label of the selected tab, the same text onTabSelected passes to setName.
	 */
	public String getCurrentTabName() {
		return getSupportActionBar().getSelectedTab().getText().toString();
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The fragment object is created once in onCreate and reused on every selection, so the
		// browsing state it keeps survives tab switches.
		currentFragment = (BaseDirectoryFragment) tab.getTag();
		currentFragment.setName(tab.getText().toString());
		addFragmentKeydownListener(currentFragment);
		// a new fragment shows itself from onResume once it is attached
		if (currentFragment.isAdded()) {
			ft.show(currentFragment);
			currentFragment.onShow();
		} else {
			// The first selection adds the fragment to the container. Later selections only show
			// it again, so it is not added twice.
			ft.add(R.id.fragment_container, currentFragment);
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		BaseDirectoryFragment fragment = (BaseDirectoryFragment) tab.getTag();
		// onHide runs before the fragment is hidden, mirroring onShow in onTabSelected.
		fragment.onHide();
		ft.hide(fragment);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * Shows or hides the new-folder button; these are public so other code can toggle it.
	 */
	public void showNewFolderButton() {
		buttonNewFolder.setVisibility(View.VISIBLE);
	}

	public void hideNewFolderButton() {
		buttonNewFolder.setVisibility(View.GONE);
	}

	/**
	 * Tablets show media from the dashboard; the viewers read App.showNodes.
	 */
	public void showImageFragment() {
		startActivity(new Intent(this, ImageActivity.class));
	}

	/**
	 * Starts VideoActivity, which also plays songs and shows their artist and cover art.
	 */
	public void showAudioFragment() {
		startActivity(new Intent(this, VideoActivity.class));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Each item's id and order are its index, so onOptionsItemSelected can use the id directly
		// as an index into MENU_ACTIVITIES.
		for (int i = 0; i < MENU_TITLES.length; i++)
			menu.add(Menu.NONE, i, i, MENU_TITLES[i]);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The item id is an index from onCreateOptionsMenu, for example id 2 opens
		// SettingsActivitSystem.
		startActivity(new Intent(this, MENU_ACTIVITIES[item.getItemId()]));
		return true;
	}

	/**
	 * The folder is made in the current folder of the shown tab's manager.
	 */
	private InputDialog.InputDialogListener newFolderDialogListener = new InputDialog.InputDialogListener() {
		@Override
		public void onOkClick(DialogInterface dialog, String text) {
			// An empty name does nothing: no folder is made and no refresh happens.
			if (!text.equals("")) {
				try {
					// The manager comes from NodeManagerFactory.create(), and the new node is a
					// child of that manager's current node.
					NodeManager nodeManager = NodeManagerFactory.create();
					nodeManager.create(nodeManager.createNode(nodeManager.getCurrentNode(), text));
				} catch (Exception e) {
					// A failed create is only logged.
					App.printStackTrace("create folder fail.", e);
				}
				// This runs whether or not the create succeeded, so the list always reflects the
				// folder's real contents.
				currentFragment.refreshList();
			}
		}

		@Override
		public void onCancelClick(DialogInterface dialog, String text) {
		}
	};
}
