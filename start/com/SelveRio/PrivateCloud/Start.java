/*
 * Lays out a small drive folder and phone folder on disk, serves the drive folder over local HTTP,
 * and points App's static hosts and device paths at it before the activity is built. The activity
 * is then driven through tab indexes 0, 1 and 2 under Robolectric, with print polling the main
 * looper until the action-bar title stops showing the loading text. On the Photos tab the
 * beach.jpg row's icon is polled until it holds a 120x80 bitmap, the size of the JPEG written at
 * the start.
 */
package com.SelveRio.PrivateCloud;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
 * the drive setting pointed at it, a phone-storage folder, then DashboardActivity. Prints the
 * phone, Wi-Fi and Photos tabs' rows and the size of the bitmap in beach.jpg's row icon, and
 * writes target/dashboard.png (Wi-Fi tab) and target/photos.png (Photos tab).
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        File sample = Files.createTempDirectory("sample").toFile();
        // With -Ddrive the sample drive files below are still written into the given folder, so it
        // gains USB1 and SD1 content; the phone files always go under the temp folder.
        File drive = System.getProperty("drive") != null ? new File(System.getProperty("drive")) : new File(sample, "drive");
        File beach = new File(drive, "USB1/Photos/beach.jpg");
        beach.getParentFile().mkdirs();
        // A 120x80 image, blue above row 50 and sand from there down; its size is what the icon
        // poll later matches to tell the image's thumbnail from any other bitmap.
        Bitmap image = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(70, 150, 230));
        Canvas sand = new Canvas(image);
        sand.clipRect(0, 50, 120, 80);
        sand.drawColor(Color.rgb(230, 200, 120));
        try (FileOutputStream out = new FileOutputStream(beach)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // USB1 and SD1 become the drive folder's two top-level folders, which the server reports
        // as partitions.
        write(new File(drive, "USB1/Music/song.mp3"));
        write(new File(drive, "USB1/readme.txt"));
        write(new File(drive, "SD1/movie.mp4"));
        write(new File(sample, "phone/Download/notes.txt"));
        write(new File(sample, "phone/photo.jpg"));
        DriveStandIn standIn = new DriveStandIn(drive);
        // Both connectors bind port 0, so the real ports are known only after start; the host
        // strings below must be read after this call.
        standIn.start();
        App.wifiHost = standIn.host();
        App.wifiMutliMediaHost = standIn.host();
        // The enum host uses the server's second connector, on a different port from the WebDAV
        // and CGI host above.
        App.wifiEnumHost = "http://127.0.0.1:" + standIn.enumPort();
        // Root and current path are the same phone folder, ending in '/'.
        App.deviceRootPath = App.devicePath = new File(sample, "phone").getPath() + "/";
        // The host's first native decode, made on the main thread before the loader's threads decode.
        BitmapFactory.decodeFile(beach.getPath());

        // setup() takes the activity through create, start and resume, so the first print shows
        // tab index 0.
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        print(activity);
        activity.getSupportActionBar().setSelectedNavigationItem(1);
        print(activity);
        draw(activity, "target/dashboard.png");

        activity.getSupportActionBar().setSelectedNavigationItem(2);
        ListView list = print(activity);
        for (int i = 0; i < list.getCount(); i++) {
            Node node = (Node) list.getItemAtPosition(i);
            if (node.getName().equals("beach.jpg")) {
                String size = "";
                // Up to 100 tries of 50 ms, about 5 seconds; each try idles the main looper so
                // icon work posted back from loader threads can run, and the loop stops once the
                // icon is 120x80. "no" means the icon is not a BitmapDrawable.
                for (int tries = 0; tries < 100 && !size.equals("120x80"); tries++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                    Drawable icon = node.getIconView().getDrawable();
                    Bitmap shown = icon instanceof BitmapDrawable ? ((BitmapDrawable) icon).getBitmap() : null;
                    size = shown == null ? "no" : shown.getWidth() + "x" + shown.getHeight();
                }
                System.out.println("beach.jpg icon: " + size + " bitmap, "
                        + (size.equals("120x80") ? "the image's thumbnail" : "not the image"));
            }
        }
        // Taken after the icon poll, so the screenshot shows whatever icon beach.jpg had by then.
        draw(activity, "target/photos.png");
        standIn.stop();
    }

    private static void draw(DashboardActivity activity, String path) throws Exception {
        View view = activity.getWindow().getDecorView();
        // The decor view must already be laid out, since a zero width or height makes createBitmap
        // throw; the relative path resolves against the working folder, so target must exist.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + path);
    }

    private static void write(File file) throws Exception {
        file.getParentFile().mkdirs();
        // The content is the file's own name in the platform default charset, so every sample file
        // is non-empty; song.mp3, for example, is 8 bytes.
        Files.write(file.toPath(), file.getName().getBytes());
    }

    /** Waits for the selected tab's list to load, then prints it. */
    private static ListView print(DashboardActivity activity) throws Exception {
        // Idling first runs the work already posted by the tab switch, which may have set the
        // loading title.
        shadowOf(Looper.getMainLooper()).idle();
        // Polls until the title is no longer the loading string, at most 100 times 50 ms; on
        // timeout it still prints whatever the list holds.
        for (int i = 0; i < 100 && activity.getString(R.string.loading).equals(activity.getSupportActionBar().getTitle()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Each tab's tag holds its directory fragment; any other tag type makes this cast throw.
        ListView list = ((BaseDirectoryFragment) activity.getSupportActionBar().getSelectedTab().getTag()).getListView();
        System.out.println("tab: " + activity.getCurrentTabName() + "  " + activity.getSupportActionBar().getTitle());
        for (int i = 0; i < list.getCount(); i++)
            System.out.println("  " + ((Node) list.getItemAtPosition(i)).getName());
        return list;
    }
}
