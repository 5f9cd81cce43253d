/*
 * Robolectric checks of the app at start-up: the dashboard's five action-bar tabs and its first
 * listing, the drive tab's partition rows, the application singleton with its cache folder, the
 * bitmap cache being emptied on low memory, and the ten named animations. Every test begins with
 * DriveFixture.setUp. It empties the drive folder, makes a new phone folder and points the app's
 * host settings at the local drive server, so the rows and URLs depend only on the files each test
 * writes.
 */
package com.SelveRio.PrivateCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.SelveRio.PrivateCloud.activities.DashboardActivity;
import com.SelveRio.PrivateCloud.factories.AnimationFactory;
import com.SelveRio.PrivateCloud.managers.ImageLoaderManager;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.videolan.vlc.BitmapCache;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Before
    public void setUp() throws Exception {
        DriveFixture.setUp();
    }

    @Test
    public void startShowsFiveTabsAndListsPhoneStorage() throws Exception {
        DriveFixture.write(DriveFixture.phoneRoot, "Music/a.mp3", "a");
        DriveFixture.write(DriveFixture.phoneRoot, "Camera/b.jpg", "b");
        // Tab 0 is the phone tab, and dashboard waits until the title is no longer the loading
        // text. Only top-level entries are listed: a.mp3 and b.jpg sit inside Music and Camera,
        // which gives "Camera,Music" in sorted order.
        DashboardActivity activity = DriveFixture.dashboard(0);

        assertEquals(5, activity.getSupportActionBar().getTabCount());
        String[] names = { "Phone", "Wi-Fi Huber", "Photos", "Videos", "Music" };
        for (int i = 0; i < names.length; i++)
            assertEquals(names[i], activity.getSupportActionBar().getTabAt(i).getText());
        assertEquals("Phone", activity.getCurrentTabName());
        assertEquals("Camera,Music", DriveFixture.rows(activity));
    }

    @Test
    public void wifiTabListsTheDrivePartitions() throws Exception {
        DriveFixture.write(DriveFixture.driveRoot, "USB1/a.txt", "a");
        // An empty folder still lists as a partition, so SD1 comes before USB1.
        new java.io.File(DriveFixture.driveRoot, "SD1").mkdirs();
        DashboardActivity activity = DriveFixture.dashboard(1);

        assertEquals("Wi-Fi Huber", activity.getCurrentTabName());
        assertEquals("SD1,USB1", DriveFixture.rows(activity));
        assertTrue(DriveFixture.list(activity).getItemAtPosition(0) instanceof com.SelveRio.PrivateCloud.items.Partition);
    }

    @Test
    public void appSetsCacheAndLowMemoryEmptiesBitmapCache() throws Exception {
        assertSame(RuntimeEnvironment.getApplication(), App.instance());
        assertTrue(App.cacheDirectory.isDirectory());

        byte[] png = pngBytes();
        java.nio.file.Files.write(new java.io.File(DriveFixture.driveRoot, "p.png").toPath(), png);
        // The drive serves the folder's files under the /webdav path of the wifi host, so this URL
        // reaches p.png.
        final String url = App.wifiHost + "/webdav/p.png";
        new ImageLoaderManager(App.instance()).DisplayImage(url, new ImageView(App.instance()));
        // The image loads in the background, so the looper is idled until the bitmap is in the
        // memory cache under its URL. Only then does the onLowMemory check below prove anything.
        DriveFixture.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return BitmapCache.getInstance().getBitmapFromMemCache(url) != null;
            }
        });
        App.instance().onLowMemory();
        assertNull(BitmapCache.getInstance().getBitmapFromMemCache(url));
    }

    @Test
    public void animationFactoryLoadsItsTenNames() {
        String[] names = { AnimationFactory.FadeInAnimation, AnimationFactory.FadeInMoveDownAnimation,
                AnimationFactory.FadeInMoveUpAnimation, AnimationFactory.FadeInMoveLeftAnimation,
                AnimationFactory.FadeInMoveRightAnimation, AnimationFactory.FadeOutAnimation,
                AnimationFactory.FadeOutMoveDownAnimation, AnimationFactory.FadeOutMoveUpAnimation,
                AnimationFactory.FadeOutMoveLeftAnimation, AnimationFactory.FadeOutMoveRightAnimation };
        for (String name : names)
            assertNotNull(name, AnimationFactory.getAnimation(name));
        // An unknown name gives null rather than throwing.
        assertNull(AnimationFactory.getAnimation("Spin"));
    }

    /**
     * A 4 by 4 ARGB bitmap compressed to PNG gives real image bytes the loader can decode;
     * BrowseTest uses them too.
     */
    static byte[] pngBytes() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
