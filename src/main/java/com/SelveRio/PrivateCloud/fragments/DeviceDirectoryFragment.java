/*
 * A directory fragment backed by the device node manager: showing it sets App.currentMount to the
 * device before the base handling runs, and each finished listing shows the new-folder button.
 */
package com.SelveRio.PrivateCloud.fragments;

import com.SelveRio.PrivateCloud.App;
import com.SelveRio.PrivateCloud.factories.NodeManagerFactory;

public class DeviceDirectoryFragment extends BaseDirectoryFragment {
	public static DeviceDirectoryFragment newInstance() {
		DeviceDirectoryFragment fragment = new DeviceDirectoryFragment();
		return fragment;
	}
	public DeviceDirectoryFragment() {
		super(NodeManagerFactory.create(App.DEVICE));
	}
	@Override
	public void onShow() {
		App.currentMount = App.DEVICE;
		super.onShow();
	}
	@Override
	protected void onListUpdated() {
		activity.showNewFolderButton();
	}
}
