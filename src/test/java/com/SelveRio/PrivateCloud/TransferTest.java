/*
 * Robolectric tests for moving files between the phone folder and the drive. Files are selected in
 * DashboardActivity's edit mode and a target is chosen in DestinationNodeFragment. TransferService
 * is then started by hand from the intent the app recorded, and each item's result is read from
 * its notification. pick, open and ok drive the destination dialog, and the queue is
 * App.transferItems. runService starts the service, waitGone waits for items to leave the queue,
 * and shown and state inflate a notification's RemoteViews to read its progress bar and result
 * text.
 */
package com.SelveRio.PrivateCloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.SelveRio.PrivateCloud.activities.DashboardActivity;
import com.SelveRio.PrivateCloud.factories.NodeFactory;
import com.SelveRio.PrivateCloud.fragments.DestinationNodeFragment;
import com.SelveRio.PrivateCloud.items.DownloadItem;
import com.SelveRio.PrivateCloud.items.Node;
import com.SelveRio.PrivateCloud.items.TransferItem;
import com.SelveRio.PrivateCloud.services.TransferService;
import com.SelveRio.PrivateCloud.utils.ProgressInputStream;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    @Before
    public void setUp() throws Exception {
        DriveFixture.setUp();
    }

    @Test
    public void downloadTwoDriveFilesAndAMissingOneFails() throws Exception {
        // A fixed seed makes the 100000 bytes the same on every run, so the copy can be compared
        // byte for byte.
        byte[] big = new byte[100000];
        new Random(7).nextBytes(big);
        // write is given empty content only to create the file and get it back; the random bytes
        // then replace that content.
        Files.write(DriveFixture.write(DriveFixture.driveRoot, "sda1/big.bin", "").toPath(), big);
        DriveFixture.write(DriveFixture.driveRoot, "sda1/gone.txt", "g");
        DriveFixture.write(DriveFixture.driveRoot, "sda1/small.txt", "small");
        File inbox = new File(DriveFixture.phoneRoot, "Inbox");
        inbox.mkdirs();
        DashboardActivity activity = DriveFixture.dashboard(1);
        assertFalse(EditModeTest.longClick(activity, 0));   // no edit mode at the drive's root
        // The first row is opened and its listing awaited. In that listing, rows 1 to 3 are then
        // selected by one long click and two clicks, giving three items in row order.
        DriveFixture.list(activity).performItemClick(null, 0, 0);
        DriveFixture.waitLoaded(activity);
        EditModeTest.longClick(activity, 1);
        assertNull(EditModeTest.find(EditModeTest.bar(activity), "Rename"));
        DriveFixture.list(activity).performItemClick(null, 2, 2);
        DriveFixture.list(activity).performItemClick(null, 3, 3);

        // The phone side offers only Inbox as a target, and opening row 0 makes Inbox the
        // destination.
        DestinationNodeFragment destination = pick(activity, "Download");
        assertEquals("Inbox", rows(destination));
        open(destination, 0);
        List<TransferItem> items = ok(activity, destination);
        assertEquals(3, items.size());
        // gone.txt is deleted after it was queued but before the service runs, so its download,
        // the second item, must fail.
        new File(DriveFixture.driveRoot, "sda1/gone.txt").delete();
        runService();
        waitGone(items.toArray(new TransferItem[0]));

        assertArrayEquals(big, Files.readAllBytes(new File(inbox, "big.bin").toPath()));
        assertEquals("small", EditModeTest.read(new File(inbox, "small.txt")));
        assertFalse(new File(inbox, "gone.txt").exists());
        assertEquals("Done", state(items.get(0)));
        // The big file's progress bar must have moved off zero by the time its notification shows
        // Done.
        assertNotEquals(0, ((ProgressBar) shown(items.get(0)).findViewById(R.id.progress)).getProgress());
        assertEquals("Failed", state(items.get(1)));
        assertEquals("Done", state(items.get(2)));
        for (TransferItem item : items)   // done and failed notifications clear on a tap, nothing more
            assertEquals(Notification.FLAG_AUTO_CANCEL, notification(item).flags
                    & (Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_INSISTENT));
    }

    @Test
    public void uploadToDriveFolderAndCancelFromNotification() throws Exception {
        // A named pipe gives an upload source that yields data only once this test writes to it.
        final File pipe = new File(DriveFixture.phoneRoot, "Out/a.pipe");   // holds its upload open
        DriveFixture.write(DriveFixture.phoneRoot, "Out/b.txt", "upload me");
        // mkfifo must exit with 0, so this test needs that tool on the host.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        DriveFixture.write(DriveFixture.driveRoot, "sda1/sub/old.txt", "o");
        DashboardActivity activity = DriveFixture.dashboard(0);
        DriveFixture.list(activity).performItemClick(null, 0, 0);
        DriveFixture.waitLoaded(activity);
        EditModeTest.longClick(activity, 1);
        DriveFixture.list(activity).performItemClick(null, 2, 2);

        DestinationNodeFragment destination = pick(activity, "Upload");
        assertEquals("sda1", rows(destination));
        // OK stays disabled while the dialog lists the drive's top level and is pressed only after
        // descending into sda1/sub.
        assertFalse(((AlertDialog) destination.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        open(destination, 0);
        // Inside sda1, row 0 is the ".." back row and row 1 is sub, which open then enters.
        assertEquals("..,sub", rows(destination));
        open(destination, 1);
        final List<TransferItem> items = ok(activity, destination);
        assertEquals(2, items.size());

        // Opening the pipe read-write here gives the pipe a writer before the service starts
        // reading it.
        RandomAccessFile writer = new RandomAccessFile(pipe, "rw");
        runService();
        // Once the pipe's item has a notification, its upload is under way and can be cancelled.
        DriveFixture.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return notification(items.get(0)) != null;
            }
        });
        // Sending the item's content intent must take it off the queue, record it in
        // App.stopTransferItem and remove its notification.
        items.get(0).contentIntent.send();
        waitGone(items.get(0));
        assertSame(items.get(0), App.stopTransferItem);
        assertNull(notification(items.get(0)));
        // Writing and closing the pipe lets reads still waiting on it return, then the test waits
        // for b.txt to finish.
        writer.write(new byte[1000]);
        writer.close();
        waitGone(items.get(1));

        assertEquals("upload me", EditModeTest.read(new File(DriveFixture.driveRoot, "sda1/sub/b.txt")));
        assertEquals("Done", state(items.get(1)));
        assertNull(notification(items.get(0)));
        // The pipe's copy on the drive must not hold all 1000 bytes, showing that the cancelled
        // upload did not run on.
        assertNotEquals(1000, new File(DriveFixture.driveRoot, "sda1/sub/a.pipe").length());
    }

    @Test
    public void progressPostsEach20480BytesAndAWholeTransferReaches100() throws Exception {
        Node source = NodeFactory.create("/x/a.bin");
        // 40960 bytes, read in 4096-byte chunks, gives ten progress events.
        source.setContentLength(40960L);
        final TransferItem item = new DownloadItem(source, NodeFactory.create("/y/"));
        item.appendToList();
        final List<Integer> seen = new ArrayList<Integer>();
        ProgressInputStream in = new ProgressInputStream(new ByteArrayInputStream(new byte[40960]), 0L);
        in.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                item.updateProgress((Long) event.getNewValue());
                seen.add(((ProgressBar) shown(item).findViewById(R.id.progress)).getProgress());
            }
        });
        byte[] buffer = new byte[4096];
        while (in.read(buffer) != -1) ;
        // One bar value is recorded per event. After four chunks (16384 bytes) the bar is still 0.
        // The fifth chunk (20480 bytes) moves it to 50, and the tenth (40960) to 100.
        assertEquals(Arrays.asList(0, 0, 0, 0, 50, 50, 50, 50, 50, 100), seen);
    }

    @Test
    public void destinationDialogListsAgainAfterAPauseAndIsRecreated() throws Exception {
        DriveFixture.write(DriveFixture.phoneRoot, "Out/b.txt", "b");
        DriveFixture.write(DriveFixture.driveRoot, "sda1/x.txt", "x");
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity activity = controller.get();
        DriveFixture.waitLoaded(activity);
        DriveFixture.list(activity).performItemClick(null, 0, 0);
        DriveFixture.waitLoaded(activity);
        EditModeTest.longClick(activity, 1);
        EditModeTest.click(activity, "Upload");
        // Running pending transactions makes the dialog fragment exist before the activity is
        // paused.
        activity.getSupportFragmentManager().executePendingTransactions();
        controller.pause().resume();   // the user leaves while the drive is listed
        DestinationNodeFragment destination = (DestinationNodeFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        waitListed(destination);
        assertEquals("sda1", rows(destination));

        // After recreate the fragment is looked up again under "dialog" in the new activity, and
        // it must finish listing again.
        controller.recreate();
        waitListed((DestinationNodeFragment) controller.get().getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    /**
     * Presses the named action in the edit bar, then waits until the dialog fragment tagged
     * "dialog" has finished listing.
     */
    static DestinationNodeFragment pick(DashboardActivity activity, String action) throws Exception {
        EditModeTest.click(activity, action);
        EditModeTest.bar(activity);
        DestinationNodeFragment fragment = (DestinationNodeFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        waitListed(fragment);
        return fragment;
    }

    /**
     * Clicks a row of the dialog's list and waits for the listing that follows.
     */
    static void open(DestinationNodeFragment fragment, int position) throws Exception {
        ((ListView) fragment.getDialog().findViewById(R.id.list_node)).performItemClick(null, position, position);
        waitListed(fragment);
    }

    /**
     * A listing counts as done once the dialog's loading view is GONE.
     */
    static void waitListed(final DestinationNodeFragment fragment) throws Exception {
        DriveFixture.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fragment.getDialog().findViewById(R.id.loading).getVisibility() == View.GONE;
            }
        });
    }

    /**
     * Presses the dialog's positive button, then returns a copy of App.transferItems. The service
     * later removes items from the queue, but the copy keeps them in queue order.
     */
    static List<TransferItem> ok(DashboardActivity activity, DestinationNodeFragment fragment) {
        ((AlertDialog) fragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditModeTest.bar(activity);
        return new ArrayList<TransferItem>(App.transferItems);
    }

    /**
     * Joins the adapter's row names with commas and no trailing comma; an empty adapter gives "".
     */
    static String rows(DestinationNodeFragment fragment) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < fragment.nodeAdapter.getCount(); i++)
            names.append(i == 0 ? "" : ",").append(fragment.nodeAdapter.getItem(i).getName());
        return names.toString();
    }

    /** Runs the service the recorded intent names, as the host would after resolving it. */
    static void runService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedService();
        // The recorded intent must carry the start action and resolve to TransferService through
        // the package manager before the service is built with it.
        assertEquals("com.SelveRio.PrivateCloud.services.TransferService.TRANSFER_START", intent.getAction());
        assertEquals(TransferService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        Robolectric.buildService(TransferService.class, intent).create().startCommand(0, 1);
    }

    /** Waits until the service (or the receiver) has taken the items off the queue. */
    static void waitGone(final TransferItem... items) throws Exception {
        DriveFixture.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Collections.disjoint(App.transferItems, Arrays.asList(items));
            }
        });
    }

    /**
     * Looks up the notification posted under the item's id; null when none was posted or it was
     * cancelled.
     */
    static Notification notification(TransferItem item) {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(item.getId());
    }

    /** The item's notification as the status bar would show it. */
    static View shown(TransferItem item) {
        Context app = RuntimeEnvironment.getApplication();
        return notification(item).contentView.apply(app, new FrameLayout(app));
    }

    /**
     * The result text counts only while it is visible; otherwise the item is reported as
     * "running".
     */
    static String state(TransferItem item) {
        TextView result = (TextView) shown(item).findViewById(R.id.result);
        return result.getVisibility() == View.VISIBLE ? result.getText().toString() : "running";
    }
}
