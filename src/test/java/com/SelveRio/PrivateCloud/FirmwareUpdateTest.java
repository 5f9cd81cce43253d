/*
 * Tests of the firmware-update screen. It lists the drive's .bin files at any folder depth with a
 * version taken from each name, and asks for confirmation when a row is tapped. It then runs the
 * upgrade in a background task behind a loading dialog and shows a success or failure dialog.
 * upgrade takes one tap through the confirm, loading and result steps. Another test checks that no
 * result dialog appears once the screen is destroyed. The last test feeds raw server bodies to
 * WebdavNodeManager.updateFirmware to show that only the final line decides the result.
 */
package com.SelveRio.PrivateCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.TextView;

import com.SelveRio.PrivateCloud.activities.FirmwareUpdateActivity;
import com.SelveRio.PrivateCloud.dialogs.ConfirmDialog;
import com.SelveRio.PrivateCloud.dialogs.LoadingDialog;
import com.SelveRio.PrivateCloud.fragments.FirmwareUpdateFragment;
import com.SelveRio.PrivateCloud.items.Node;
import com.SelveRio.PrivateCloud.items.UnknownFile;
import com.SelveRio.PrivateCloud.managers.WebdavNodeManager;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    @Before
    public void setUp() throws Exception {
        DriveFixture.setUp();
    }

    /** Taps a row, confirms and returns the result dialog's message. */
    static String upgrade(ListView list, int row, File deleteFirst) throws Exception {
        // The adapter builds the row view, which is passed as the clicked view.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        final AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm instanceof ConfirmDialog);
        // Deleting the file before OK makes the upgrade request fail, which gives the failure
        // case.
        if (deleteFirst != null)
            assertTrue(deleteFirst.delete());
        // Counts the dialogs shown so far, because the first dialog shown after OK, the loading
        // dialog, sits at this index.
        int shown = ShadowDialog.getShownDialogs().size();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until a newer alert, the result dialog, has replaced the confirm dialog as the
        // latest.
        DriveFixture.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != confirm;
            }
        });
        Dialog loading = ShadowDialog.getShownDialogs().get(shown);
        assertTrue(loading instanceof LoadingDialog);
        // By the time the result is shown, the loading dialog has been dismissed.
        assertFalse(loading.isShowing());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void listsFirmwareAndReportsUpgradeResult() throws Exception {
        DriveFixture.write(DriveFixture.driveRoot, "USB1/fw_2.0.1.bin", "fw");
        File gone = DriveFixture.write(DriveFixture.driveRoot, "USB1/sub/hub_3.1.bin", "fw");
        DriveFixture.write(DriveFixture.driveRoot, "USB1/notes.txt", "x");
        FirmwareUpdateActivity activity = Robolectric.buildActivity(FirmwareUpdateActivity.class).setup().get();
        final FirmwareUpdateFragment fragment = (FirmwareUpdateFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        DriveFixture.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A count of 2 means notes.txt is left out while hub_3.1.bin, one folder deeper,
                // is included.
                return fragment.getListAdapter() != null && fragment.getListAdapter().getCount() == 2;
            }
        });
        ListView list = fragment.getListView();
        Node first = (Node) list.getItemAtPosition(0), second = (Node) list.getItemAtPosition(1);
        assertEquals("fw_2.0.1.bin,hub_3.1.bin", first + "," + second);
        // The description holds the version cut from the name: "fw_2.0.1.bin" gives "2.0.1" and
        // "hub_3.1.bin" gives "3.1".
        assertEquals("2.0.1", ((TextView) first.findViewById(R.id.description)).getText().toString());
        assertEquals("3.1", ((TextView) second.findViewById(R.id.description)).getText().toString());

        assertEquals(activity.getString(R.string.dialog_update_successful), upgrade(list, 0, null));
        // hub_3.1.bin was deleted just before the confirmation, so the upgrade reports failure.
        assertEquals(activity.getString(R.string.dialog_update_failed), upgrade(list, 1, gone));
    }

    @Test
    public void leavingDuringAnUpgradeShowsNoResultOnTheClosedScreen() throws Exception {
        DriveFixture.write(DriveFixture.driveRoot, "USB1/fw_2.0.1.bin", "fw");
        ActivityController<FirmwareUpdateActivity> controller = Robolectric.buildActivity(FirmwareUpdateActivity.class).setup();
        final FirmwareUpdateFragment fragment = (FirmwareUpdateFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        DriveFixture.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fragment.getListAdapter() != null && fragment.getListAdapter().getCount() == 1;
            }
        });
        ListView list = fragment.getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Starting the upgrade directly leaves the confirm dialog as the latest alert and lets the
        // activity be destroyed while the task runs.
        fragment.updateFirmware();   // what the confirm dialog's OK runs
        controller.pause().stop().destroy();
        // tasks run one at a time, so this one ends after the upgrade's
        final boolean[] done = new boolean[1];
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                return null;
            }

            protected void onPostExecute(Void result) {
                // onPostExecute runs on the main looper, which waitFor idles, so done turns true
                // only once queued work has run.
                done[0] = true;
            }
        }.execute();
        DriveFixture.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
        // The latest alert is still the confirm dialog, so no result dialog was shown after the
        // screen closed.
        assertSame(confirm, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void onlyTheLastLineDecidesTheUpgrade() throws Exception {
        // A one-element array lets the handler lambda read the body that the loop sets.
        final String[] body = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body[0].getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        try {
            App.wifiHost = "http://127.0.0.1:" + server.getAddress().getPort();
            // The server ignores the path, so the node only needs a name under the drive's root
            // path.
            Node node = new UnknownFile(App.wifiRootPath + "/USB1/fw_2.bin");
            // Only the last line counts, and it must be "100" or end in it. The first case passes
            // despite its trailing newline, while "upgrade 100\n\n" leaves a blank last line and
            // fails. "ok" after a good line fails, and so does an empty body.
            String[][] cases = { { "upgrade 10\nupgrade 100\n", "true" }, { "upgrade 100\nupgrade 50\n", "false" },
                    { "100", "true" }, { "upgrade 100\nok\n", "false" }, { "upgrade 100\n\n", "false" },
                    { "", "false" } };
            for (String[] c : cases) {
                body[0] = c[0];
                // The body is used as the assertion message, so a failure names its case.
                assertEquals(c[0], Boolean.valueOf(c[1]), WebdavNodeManager.instance().updateFirmware(node));
            }
        } finally {
            // The server is stopped in finally so its port is freed even when a case fails.
            server.stop(0);
        }
    }
}
