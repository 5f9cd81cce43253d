package com.SelveRio.PrivateCloud;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.SelveRio.PrivateCloud.activities.DashboardActivity;
import com.SelveRio.PrivateCloud.drive.DriveStandIn;
import com.SelveRio.PrivateCloud.fragments.BaseDirectoryFragment;
import com.SelveRio.PrivateCloud.items.Node;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the host would: the drive stand-in over a sample folder (or -Ddrive=FOLDER),
 * the drive setting pointed at it, a phone-storage folder, then DashboardActivity. Prints each
 * tab's rows and writes target/dashboard.png.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        File sample = Files.createTempDirectory("sample").toFile();
        File drive = System.getProperty("drive") != null ? new File(System.getProperty("drive")) : new File(sample, "drive");
        write(new File(drive, "USB1/Photos/beach.jpg"));
        write(new File(drive, "USB1/Music/song.mp3"));
        write(new File(drive, "USB1/readme.txt"));
        write(new File(drive, "SD1/movie.mp4"));
        write(new File(sample, "phone/Download/notes.txt"));
        write(new File(sample, "phone/photo.jpg"));
        DriveStandIn standIn = new DriveStandIn(drive);
        standIn.start();
        App.wifiHost = standIn.host();
        App.wifiMutliMediaHost = standIn.host();
        App.wifiEnumHost = "http://127.0.0.1:" + standIn.enumPort();
        App.deviceRootPath = App.devicePath = new File(sample, "phone").getPath() + "/";

        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        print(activity);
        activity.getSupportActionBar().setSelectedNavigationItem(1);
        print(activity);

        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/dashboard.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/dashboard.png");
        standIn.stop();
    }

    private static void write(File file) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), file.getName().getBytes());
    }

    /** Waits for the selected tab's list to load, then prints it. */
    private static void print(DashboardActivity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && activity.getString(R.string.loading).equals(activity.getSupportActionBar().getTitle()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListView list = ((BaseDirectoryFragment) activity.getSupportActionBar().getSelectedTab().getTag()).getListView();
        System.out.println("tab: " + activity.getCurrentTabName() + "  " + activity.getSupportActionBar().getTitle());
        for (int i = 0; i < list.getCount(); i++)
            System.out.println("  " + ((Node) list.getItemAtPosition(i)).getName());
    }
}
