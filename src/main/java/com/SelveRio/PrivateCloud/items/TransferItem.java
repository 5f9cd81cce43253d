/*
 * Notification for one file transfer, with a custom layout that shows the source name, a progress
 * bar and a cancel button. The constructor picks a unique id, builds the layout and attaches a
 * broadcast that asks for removal of that id. appendToList posts the notification, updateProgress
 * redraws the bar, and finished or failed swap the bar for a result text. Once cancel removes the
 * notification, the isCanceled flag makes those later calls do nothing.
 */
package com.SelveRio.PrivateCloud.items;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.SelveRio.PrivateCloud.App;
import com.SelveRio.PrivateCloud.R;

public class TransferItem extends Notification {
    public static final int DOWNLOAD = 1;
    public static final int UPLOAD = 2;

    /**
     * Last id handed out, shared by every instance so that ids keep rising.
     */
    private static int lastId;
    private boolean isCanceled = false;
    /**
     * Byte count at the last redraw, used to throttle updates.
     */
    private Long progress = 0L;
    private NotificationManager notificationManager;

    private Node destinationNode;
    private int id;
    private Node sourceNode;

    public TransferItem(Node source, Node destination) {
        super();
        this.notificationManager = (NotificationManager) App.instance()
                .getBaseContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The millisecond clock is truncated to int and may be negative, so the sign is flipped.
        // Items made in the same millisecond take the next id, so each keeps its own notification.
        this.id = (int) System.currentTimeMillis();
        id=id<0?-id:id;
        // For example, a clock value of 500 with lastId already at 500 gives id 501.
        id=id>lastId?id:lastId+1;
        lastId=id;
        sourceNode = source;
        destinationNode = destination;

        this.icon = R.drawable.ic_launcher;
        this.tickerText = source.getName();
        // The ongoing flag keeps the notification from being dismissed while the transfer runs.
        this.flags |= Notification.FLAG_ONGOING_EVENT;


        // Both layouts must contain the icon, name, progress, cancel and result views used below.
        if (App.isTP81200QC()) {
            contentView = new RemoteViews(App.instance().getPackageName(),
                    R.layout.notification_transfer_item_large);
        } else {
            contentView = new RemoteViews(App.instance().getPackageName(),
                    R.layout.notification_transfer_item);
        }
        contentView.setImageViewResource(R.id.icon, R.drawable.ic_launcher);
        contentView.setTextViewText(R.id.name, source.getName());
        contentView.setProgressBar(R.id.progress, 100, 0, false);
        
        Intent removeTransferItemIntent = new Intent("com.SelveRio.PrivateCloud.receivers.TransferReceiver" +
                ".REMOVE_TRANSFER_ITEM");
        removeTransferItemIntent.putExtra("KEY_REMOVE_TRANSFER_ITEM_ID", getId());
        // Using the id as request code keeps each item's pending intent separate, because intents
        // that differ only in extras would otherwise match. One-shot lets it fire once.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(App.instance().getBaseContext(), getId(),
                removeTransferItemIntent, PendingIntent.FLAG_ONE_SHOT);
        
        contentView.setOnClickPendingIntent(R.id.cancel, pendingIntent);
        // Tapping the notification body sends the same removal broadcast as the cancel button.
        contentIntent = pendingIntent;
        
        App.d("TransferItem:" + getId());
    }

    /**
     * Posts the notification under this id, or replaces the one already there. Nothing shows until
     * this is called.
     */
    public void appendToList() {
        notificationManager.notify(getId(), this);
    }

    public void cancel() {
        App.d("cancel:" + getId());

        // The notification is removed here, and isCanceled stops later calls from posting it
        // again.
        flags &= ~Notification.FLAG_ONGOING_EVENT;
        flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager = (NotificationManager) App.instance()
                .getBaseContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(getId());

        isCanceled = true;
    }

    public void disableCancel() {
    	
    }
    
    public void failed() {
        if (!isCanceled) {
            // Dropping the ongoing flag and adding auto-cancel lets the user dismiss the final
            // result.
            flags &= ~Notification.FLAG_ONGOING_EVENT;
            flags |= Notification.FLAG_AUTO_CANCEL;

            contentView.setTextViewText(R.id.result,
                    App.instance().getString(R.string.failed));
            contentView.setViewVisibility(R.id.result, android.view.View.VISIBLE);
            contentView.setViewVisibility(R.id.progress, android.view.View.GONE);
            contentView.setViewVisibility(R.id.cancel, android.view.View.GONE);
            // Posting under the same id replaces the progress view in place.
            notificationManager.notify(getId(), this);
        }
    }

    public void finished() {
        if (!isCanceled) {
            flags &= ~Notification.FLAG_ONGOING_EVENT;
            flags |= Notification.FLAG_AUTO_CANCEL;

            contentView.setTextViewText(R.id.result,
                    App.instance().getString(R.string.done));
            contentView.setViewVisibility(R.id.result, android.view.View.VISIBLE);
            contentView.setViewVisibility(R.id.progress, android.view.View.GONE);
            contentView.setViewVisibility(R.id.cancel, android.view.View.GONE);
            App.d("finished:" + getId());
            notificationManager.notify(getId(), this);
        }
    }

    public Node getDestinationNode() {
        return destinationNode;
    }

    public int getId() {
        return id;
    }

    public Node getSourceNode() {
        return sourceNode;
    }

    public void updateProgress(Long progress) {
        
        // Redraws only after at least 20480 more bytes: starting from 0, a call with 10000 is
        // skipped and one with 25000 is drawn. Bytes after the last redraw never reach the bar,
        // but finished hides the bar anyway.
        if ((progress-this.progress)>=20480&&!isCanceled) {
            this.progress = progress;
            // Progress 500 of a 1000-byte source gives 50.
            int progressInt = (int) ((float) progress
                    / sourceNode.getContentLength() * 100);
            contentView.setProgressBar(R.id.progress, 100, progressInt, false);
            notificationManager.notify(getId(), this);
        
        }
    }
}
