/*
 * Browses the WebDAV mount through the base directory fragment, recording the mount on show and
 * toggling the new-folder button after each list update.
 */
package com.SelveRio.PrivateCloud.fragments;

import com.SelveRio.PrivateCloud.App;
import com.SelveRio.PrivateCloud.factories.NodeManagerFactory;

public class WebdavDirectoryFragment extends BaseDirectoryFragment {

    public static WebdavDirectoryFragment newInstance() {
        WebdavDirectoryFragment fragment = new WebdavDirectoryFragment();
        return fragment;
    }

    public WebdavDirectoryFragment() {
        super(NodeManagerFactory.create(App.WEBDAV));
    }

    public void onShow() {
        App.currentMount = App.WEBDAV;
        super.onShow();
    }

    @Override
    protected void onListUpdated() {
        // Skipped when there is no activity. Otherwise the button is hidden at the root only.
        if (activity != null) {
            if (nodeManager.isRoot()) {
                activity.hideNewFolderButton();
            } else {
                activity.showNewFolderButton();
            }
        }
    }
}
