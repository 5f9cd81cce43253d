package com.SelveRio.PrivateCloud.factories;

import com.SelveRio.PrivateCloud.App;
import com.SelveRio.PrivateCloud.managers.DeviceNodeManager;
import com.SelveRio.PrivateCloud.managers.NodeManager;
import com.SelveRio.PrivateCloud.managers.WebdavNodeManager;

public class NodeManagerFactory {
    public static NodeManager create() {
        return create(App.currentMount);
    }

    /**
     * Only App.WEBDAV selects the WebDAV manager; every other value, including unknown ids, gets
     * the device manager.
     */
    public static NodeManager create(int mountId) {
        if (mountId == App.WEBDAV)
            return WebdavNodeManager.instance();

        return DeviceNodeManager.instance();
    }
}
