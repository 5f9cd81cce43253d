/*
 * Robolectric tests that walk the dashboard's lists: phone folders opened row by row and climbed
 * back with ".." or the back key, drive partitions and folders with the action-bar title tracking
 * the path, and the media tabs that gather the drive's files by type. Rows are read as the items'
 * toString values through DriveFixture. Each tap or back waits for the next list to finish
 * loading, so every assertion sees a complete listing.
 */
package com.SelveRio.PrivateCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.SelveRio.PrivateCloud.activities.DashboardActivity;
import com.SelveRio.PrivateCloud.items.Node;
import com.SelveRio.PrivateCloud.items.Partition;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.videolan.vlc.BitmapCache;

/** Jobs 2, 3 and 4: browsing the phone, the drive and the drive's media lists from the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    @Before
    public void setUp() throws Exception {
        DriveFixture.setUp();
    }

    /** Taps a row and waits for the list it leads to. */
    static void tap(DashboardActivity activity, int position) throws Exception {
        // The list's items are themselves views, so the item at a position is also passed as the
        // clicked view.
        ListView list = DriveFixture.list(activity);
        list.performItemClick((View) list.getItemAtPosition(position), position, position);
        DriveFixture.waitLoaded(activity);
    }

    static void back(DashboardActivity activity) throws Exception {
        // The assertion requires onKeyDown to return true, so the dashboard itself must consume
        // the back key; the parent list then reloads.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        DriveFixture.waitLoaded(activity);
    }

    @Test
    public void phoneListsFoldersFirstSortedAndClimbsBack() throws Exception {
        File phone = DriveFixture.phoneRoot;
        new File(phone, "beta").mkdirs();
        new File(phone, "Alpha").mkdirs();
        DriveFixture.write(phone, "Camera/b.jpg", "b");
        DriveFixture.write(phone, "Camera/A.txt", "a");
        DriveFixture.write(phone, "Camera/c.mp3", "c");
        new File(phone, "Camera/zoo").mkdirs();
        new File(phone, "Camera/Day").mkdirs();
        DashboardActivity activity = DriveFixture.dashboard(0);
        // Sorting ignores case. A case-sensitive order would put Camera before beta, because 'C'
        // is below 'b'; the expected order is "Alpha,beta,Camera".
        assertEquals("Alpha,beta,Camera", DriveFixture.rows(activity));

        tap(activity, 2);
        // Inside Camera, ".." comes first, then the folders Day and zoo, then the files A.txt,
        // b.jpg and c.mp3. Each group is sorted without regard to case.
        assertEquals("..,Day,zoo,A.txt,b.jpg,c.mp3", DriveFixture.rows(activity));
        // Row 1 is the empty Day folder, so only ".." shows; tapping row 0 returns to Camera.
        tap(activity, 1);
        assertEquals("..", DriveFixture.rows(activity));
        tap(activity, 0);
        assertEquals("..,Day,zoo,A.txt,b.jpg,c.mp3", DriveFixture.rows(activity));
        back(activity);
        assertEquals("Alpha,beta,Camera", DriveFixture.rows(activity));
        // Climbing back leaves devicePath at the phone root with the trailing slash that setUp
        // also used.
        assertEquals(DriveFixture.phoneRoot.getPath() + "/", App.devicePath);
    }

    @Test
    public void driveRootListsPartitionsAndTitleShowsPath() throws Exception {
        DriveFixture.write(DriveFixture.driveRoot, "USB1/Photos/x.jpg", "x");
        DriveFixture.write(DriveFixture.driveRoot, "USB1/notes.txt", "n");
        new File(DriveFixture.driveRoot, "USB2").mkdirs();
        DashboardActivity activity = DriveFixture.dashboard(1);
        assertEquals("USB1,USB2", DriveFixture.rows(activity));
        assertTrue(DriveFixture.list(activity).getItemAtPosition(0) instanceof Partition);
        // At the drive root the title is "/", and each opened folder appends its name and a slash,
        // as in "/USB1/Photos/".
        assertEquals("/", activity.getSupportActionBar().getTitle());

        tap(activity, 0);
        assertEquals("..,Photos,notes.txt", DriveFixture.rows(activity));
        assertEquals("/USB1/", activity.getSupportActionBar().getTitle());
        tap(activity, 1);
        assertEquals("..,x.jpg", DriveFixture.rows(activity));
        assertEquals("/USB1/Photos/", activity.getSupportActionBar().getTitle());
        back(activity);
        assertEquals("/USB1/", activity.getSupportActionBar().getTitle());
        // Row 0 at /USB1/ is "..", and tapping it leads back to the partition list and the "/"
        // title.
        tap(activity, 0);
        assertEquals("USB1,USB2", DriveFixture.rows(activity));
        assertEquals("/", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void mediaTabsListTheDrivesFilesWithImageThumbnails() throws Exception {
        // write first creates the empty file and its folders, then the PNG bytes replace the
        // content. The space in the name tests URL encoding below.
        Files.write(new File(DriveFixture.write(DriveFixture.driveRoot, "USB1/Pics/a b.png", "").getPath()).toPath(),
                AppTest.pngBytes());
        DriveFixture.write(DriveFixture.driveRoot, "USB1/v.mp4", "v");
        DriveFixture.write(DriveFixture.driveRoot, "USB2/s.mp3", "s");
        DriveFixture.write(DriveFixture.driveRoot, "USB2/n.txt", "n");
        DashboardActivity activity = DriveFixture.dashboard(2);
        // The Photos tab gathers images from every partition: v.mp4, s.mp3 and n.txt are left out,
        // and the folder Pics is not a row.
        assertEquals("a b.png", DriveFixture.rows(activity));
        final Node image = (Node) DriveFixture.list(activity).getItemAtPosition(0);
        // The node's path keeps the space as it is. The thumbnail URL drops the /webdav prefix,
        // encodes the space as %20 and goes through the enum CGI.
        assertEquals("/webdav/USB1/Pics/a b.png", image.getPath());
        final String url = App.wifiHost + "/cgi-bin/WiFiEnum.cgi?TrendTecWiFi&cmd_get_thumbnail&/USB1/Pics/a%20b.png";
        DriveFixture.waitFor(new Callable<Boolean>() {
            public Boolean call() {   // the placeholder icon is a bitmap too, so wait for the thumbnail itself
                Bitmap shown = ((BitmapDrawable) image.getIconView().getDrawable()).getBitmap();
                return shown == BitmapCache.getInstance().getBitmapFromMemCache(url) && shown != null;
            }
        });

        // Tab 3 shows only the video and tab 4 only the audio file; n.txt appears in none of the
        // media tabs.
        activity.getSupportActionBar().setSelectedNavigationItem(3);
        DriveFixture.waitLoaded(activity);
        assertEquals("v.mp4", DriveFixture.rows(activity));
        activity.getSupportActionBar().setSelectedNavigationItem(4);
        DriveFixture.waitLoaded(activity);
        assertEquals("s.mp3", DriveFixture.rows(activity));
    }
}
