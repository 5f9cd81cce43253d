package com.SelveRio.PrivateCloud.services;

import android.app.IntentService;
import android.content.Intent;

import com.SelveRio.PrivateCloud.App;
import com.SelveRio.PrivateCloud.factories.NodeManagerFactory;
import com.SelveRio.PrivateCloud.items.DownloadItem;
import com.SelveRio.PrivateCloud.items.TransferItem;
import com.SelveRio.PrivateCloud.managers.NodeManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.CancellationException;

/**
 * Runs the queued App.transferItems one after another on its worker thread: a DownloadItem is
 * fetched from the Wi-Fi drive, any other item is put onto it. Each item shows as its own
 * notification until it is finished, failed or cancelled.
 */
public class TransferService extends IntentService {
	public TransferService() {
		super("TransferService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		NodeManager manager = NodeManagerFactory.create(App.WEBDAV);
		for (final TransferItem item : App.transferItems) {
			// a cancelled item has already left the list
			if (!App.transferItems.contains(item))
				continue;
			item.appendToList();
			PropertyChangeListener listener = new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent event) {
					if (App.stopTransferItem == item)
						throw new CancellationException();
					item.updateProgress((Long) event.getNewValue());
				}
			};
			try {
				if (item instanceof DownloadItem)
					manager.get(item, listener);
				else
					manager.put(item, listener);
				item.finished();
			} catch (Exception e) {
				App.printStackTrace("transfer fail.", e);
				item.failed();
			}
			App.transferItems.remove(item);
		}
	}
}
