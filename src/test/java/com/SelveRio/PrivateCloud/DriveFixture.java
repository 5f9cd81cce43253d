package com.SelveRio.PrivateCloud;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.SelveRio.PrivateCloud.activities.DashboardActivity;
import com.SelveRio.PrivateCloud.drive.DriveStandIn;
import com.SelveRio.PrivateCloud.fragments.BaseDirectoryFragment;
import com.SelveRio.PrivateCloud.managers.WebdavNodeManager;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * Test helpers: one drive stand-in per test JVM, emptied for each test, with the drive setting
 * pointed at it; a phone-storage folder per test; waiting for background work.
 */
public class DriveFixture {
    public static DriveStandIn drive;
    public static File driveRoot;
    public static File phoneRoot;

    /** Empties the drive, restores its default settings and makes a new phone root; call before the app runs. */
    public static void setUp() throws Exception {
        if (drive == null) {
            driveRoot = Files.createTempDirectory("drive").toFile();
            drive = new DriveStandIn(driveRoot);
            drive.start();
        }
        delete(driveRoot);
        driveRoot.mkdirs();
        App.wifiHost = drive.host();
        App.wifiMutliMediaHost = drive.host();
        App.wifiEnumHost = "http://127.0.0.1:" + drive.enumPort();
        App.wifiPath = App.wifiRootPath;
        WebdavNodeManager.instance().factoryReset();
        phoneRoot = Files.createTempDirectory("phone").toFile();
        App.deviceRootPath = App.devicePath = phoneRoot.getPath() + "/";
        App.transferItems.clear();
        App.stopTransferItem = null;
        App.currentMount = App.DEVICE;
    }

    public static File write(File root, String path, String content) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }

    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }

    /** Runs the main looper until the condition holds, letting background tasks finish. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Starts the dashboard, selects a tab and waits until its list has loaded. */
    public static DashboardActivity dashboard(int tab) throws Exception {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        activity.getSupportActionBar().setSelectedNavigationItem(tab);
        waitLoaded(activity);
        return activity;
    }

    public static void waitLoaded(final DashboardActivity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !activity.getString(R.string.loading).equals(activity.getSupportActionBar().getTitle());
            }
        });
    }

    public static BaseDirectoryFragment fragment(DashboardActivity activity) {
        return (BaseDirectoryFragment) activity.getSupportActionBar().getSelectedTab().getTag();
    }

    public static ListView list(DashboardActivity activity) {
        return fragment(activity).getListView();
    }

    /** The names of the rows the current tab shows. */
    public static String rows(DashboardActivity activity) {
        ListView list = list(activity);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++)
            names.append(i == 0 ? "" : ",").append(list.getItemAtPosition(i).toString());
        return names.toString();
    }
}
