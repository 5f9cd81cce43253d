/*
 * Transfer notification for an upload, adding nothing to TransferItem.
 */
package com.SelveRio.PrivateCloud.items;

public class UploadItem extends TransferItem {
	public UploadItem(Node source, Node destination) {
		super(source, destination);
	}
}
