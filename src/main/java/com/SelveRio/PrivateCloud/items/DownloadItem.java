/*
 * Transfer notification for a download, adding nothing to TransferItem.
 */
package com.SelveRio.PrivateCloud.items;

public class DownloadItem extends TransferItem {
    public DownloadItem(Node source, Node destination) {
        super(source, destination);
    }
}
