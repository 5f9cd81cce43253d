/*
 * Picks the transfer direction from the manager's type. A DeviceNodeManager yields a DownloadItem;
 * any other manager, including null, yields an UploadItem. The source and destination nodes are
 * passed through in the given order.
 */
package com.SelveRio.PrivateCloud.factories;

import com.SelveRio.PrivateCloud.items.DownloadItem;
import com.SelveRio.PrivateCloud.items.Node;
import com.SelveRio.PrivateCloud.items.TransferItem;
import com.SelveRio.PrivateCloud.items.UploadItem;
import com.SelveRio.PrivateCloud.managers.DeviceNodeManager;
import com.SelveRio.PrivateCloud.managers.NodeManager;

public class TransferItemFactory {
    public static TransferItem create(NodeManager manager, Node sourceNode, Node destNode) {
        if (manager instanceof DeviceNodeManager)
            return new DownloadItem(sourceNode, destNode);

        return new UploadItem(sourceNode, destNode);
    }
}
