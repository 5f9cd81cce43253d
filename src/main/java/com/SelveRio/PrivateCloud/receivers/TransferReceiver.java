package com.SelveRio.PrivateCloud.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.SelveRio.PrivateCloud.App;
import com.SelveRio.PrivateCloud.items.TransferItem;

/**
 * Cancels the transfer whose notification's cancel was pressed: it leaves the queue, its
 * notification goes, and TransferService stops it if it is running.
 */
public class TransferReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		int id = intent.getIntExtra("KEY_REMOVE_TRANSFER_ITEM_ID", 0);
		for (TransferItem item : App.transferItems) {
			if (item.getId() == id) {
				App.stopTransferItem = item;
				App.transferItems.remove(item);
				item.cancel();
			}
		}
	}
}
