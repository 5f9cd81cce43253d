/*
 * Robolectric tests for the rules that browsing and opening files rest on. They cover
 * NodeFactory's choice of node class from a path, the drive's FileListParser reading a media list
 * XML, and back nodes on the drive and the phone. They also cover DeviceNodeManager's filtered
 * listings and their effect on App.devicePath, and which nodes App.showNodes and
 * App.currentShowPosition hold after a file is tapped. Several tests set App's static paths
 * directly before calling the managers.
 */
package com.SelveRio.PrivateCloud.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.SelveRio.PrivateCloud.App;
import com.SelveRio.PrivateCloud.DriveFixture;
import com.SelveRio.PrivateCloud.activities.DashboardActivity;
import com.SelveRio.PrivateCloud.factories.NodeFactory;
import com.SelveRio.PrivateCloud.items.AudioFileP;
import com.SelveRio.PrivateCloud.items.BackNode;
import com.SelveRio.PrivateCloud.items.DocFile;
import com.SelveRio.PrivateCloud.items.ExcelFile;
import com.SelveRio.PrivateCloud.items.Folder;
import com.SelveRio.PrivateCloud.items.ImageFile;
import com.SelveRio.PrivateCloud.items.Node;
import com.SelveRio.PrivateCloud.items.PdfFile;
import com.SelveRio.PrivateCloud.items.PptFile;
import com.SelveRio.PrivateCloud.items.TextFile;
import com.SelveRio.PrivateCloud.items.UnknownFile;
import com.SelveRio.PrivateCloud.items.VideoFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules browsing and opening rest on: node types, the media list parser, back nodes, phone listing, viewer lists. */
@RunWith(RobolectricTestRunner.class)
public class NodeRulesTest {
    @Before
    public void setUp() throws Exception {
        DriveFixture.setUp();
    }

    /**
     * A comma goes before each name except while the text so far is empty.
     */
    static String names(ArrayList<Node> nodes) {
        StringBuilder names = new StringBuilder();
        for (Node node : nodes)
            names.append(names.length() == 0 ? "" : ",").append(node.getName());
        return names.toString();
    }

    @Test
    public void nodeTypeFollowsTrailingSlashThenExtension() {
        // A trailing slash makes a Folder even with an image extension, and extensions match in
        // any case (MP3, MOV, JPeg). A last segment with no extension is UnknownFile even when a
        // parent folder's name has a dot.
        Object[][] cases = { { "/a/", Folder.class }, { "/a/x.jpg/", Folder.class }, { "/s.MP3", AudioFileP.class },
                { "/v.mkv", VideoFile.class }, { "/v.MOV", VideoFile.class },
                { "/p.JPeG", ImageFile.class }, { "/d.docx", DocFile.class }, { "/e.xls", ExcelFile.class },
                { "/p.pptx", PptFile.class }, { "/p.pdf", PdfFile.class }, { "/t.txt", TextFile.class },
                { "/README", UnknownFile.class }, { "/a.b/file", UnknownFile.class } };
        for (Object[] c : cases)
            assertEquals((String) c[0], c[1], NodeFactory.create((String) c[0]).getClass());
    }

    @Test
    public void fileListParserReadsFieldsSkipsUnknownElementsAndCollapsesSlashes() throws Exception {
        // The File inside Note and the Path inside Extra must be ignored. The double slash must
        // collapse and "/webdav" be prefixed, &amp; must decode, and an empty Artist element must
        // give "".
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><FileList><Note><File><Path>/no.mp3</Path></File></Note>"
                + "<File><Path>/USB1//Music/s.mp3</Path><Size>2048</Size><Date>Mon Jan 05 13:04:05 2015</Date>"
                + "<Extra><Path>/x</Path></Extra><AlbumTitle>Blue</AlbumTitle><Artist>Miles &amp; Co</Artist></File>"
                + "<File><Path>/USB2/p.jpg</Path><Artist>none</Artist></File>"
                + "<File><Path>/USB2/e.mp3</Path><Artist></Artist></File></FileList>";
        // FileListParser is an inner class, so it is created from the manager's shared instance.
        ArrayList<Node> nodes = WebdavNodeManager.instance().new FileListParser()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        assertEquals("s.mp3,p.jpg,e.mp3", names(nodes));
        AudioFileP song = (AudioFileP) nodes.get(0);
        assertEquals("/webdav/USB1/Music/s.mp3", song.getPath());
        assertEquals(Long.valueOf(2048), song.getContentLength());
        // The Date text is compared with a calendar in the default time zone, built with a
        // zero-based month, so 0 is January.
        assertEquals(new GregorianCalendar(2015, 0, 5, 13, 4, 5).getTime(), song.getModified());
        assertEquals("Blue", song.getAlbumTitle());
        assertEquals("Miles & Co", song.getArtist());
        assertTrue(nodes.get(1) instanceof ImageFile);
        assertEquals("/webdav/USB2/p.jpg", nodes.get(1).getPath());
        assertEquals("", ((AudioFileP) nodes.get(2)).getArtist());
    }

    @Test
    public void backNodeLeadsOneLevelUp() {
        WebdavNodeManager drive = WebdavNodeManager.instance();
        App.wifiPath = "/webdav/USB1/Photos/";
        // On the drive the back path drops the last segment with or without a trailing slash:
        // "/webdav/USB1/Photos/" gives "/webdav/USB1/" and "/webdav/USB1" gives "/webdav/". The
        // drive root gives "/".
        Node back = drive.createBackNode();
        assertTrue(back instanceof BackNode);
        assertEquals("/webdav/USB1/", back.getPath());
        App.wifiPath = "/webdav/USB1";
        assertEquals("/webdav/", drive.createBackNode().getPath());
        App.wifiPath = App.wifiRootPath;
        assertEquals("/", drive.createBackNode().getPath());

        DeviceNodeManager phone = DeviceNodeManager.instance();
        String root = DriveFixture.phoneRoot.getPath();
        new File(root, "Camera").mkdirs();
        App.devicePath = root + "/Camera/";
        // On the phone the back node of the root still leads up one level, to the parent of the
        // phone folder.
        assertEquals(root + "/", phone.createBackNode().getPath());
        App.devicePath = App.deviceRootPath;
        assertEquals(DriveFixture.phoneRoot.getParent() + "/", phone.createBackNode().getPath());
    }

    @Test
    public void phoneListHidesDotNamesAndRootShowsOnlyFolders() throws Exception {
        File phone = DriveFixture.phoneRoot;
        DriveFixture.write(phone, "top.txt", "t");
        DriveFixture.write(phone, ".cache/c.txt", "c");
        DriveFixture.write(phone, "docs/.hidden", "h");
        DriveFixture.write(phone, "docs/b.txt", "b");
        new File(phone, "docs/A").mkdirs();
        DeviceNodeManager manager = DeviceNodeManager.instance();
        // The phone root lists only folders not starting with a dot, so top.txt and .cache are
        // left out. Inside docs, files are listed too, but .hidden is not.
        assertEquals("docs", names(manager.list(App.deviceRootPath)));
        assertEquals("A,b.txt", names(manager.list(App.deviceRootPath + "docs/")));
        assertEquals(App.deviceRootPath + "docs/", App.devicePath);
        // Listing a folder that does not exist returns nothing and leaves App.devicePath on the
        // last listed folder.
        assertEquals("", names(manager.list(App.deviceRootPath + "gone/")));
        assertEquals(App.deviceRootPath + "docs/", App.devicePath);
    }

    @Test
    public void viewerListHoldsTheTappedTypeAtTheTappedPosition() throws Exception {
        for (String name : new String[] { "a.jpg", "b.txt", "c.png", "d.mp4", "e.JPG", "sub/f.jpg" })
            DriveFixture.write(DriveFixture.driveRoot, "USB1/Mixed/" + name, name);
        DashboardActivity activity = DriveFixture.dashboard(1);
        tap(activity, 0);
        tap(activity, 1);
        // The folder sub is listed before a.jpg, ahead of the files, and sub/f.jpg stays out of
        // this folder's listing.
        assertEquals("..,sub,a.jpg,b.txt,c.png,d.mp4,e.JPG", DriveFixture.rows(activity));
        tap(activity, 4);
        // Row 4 is c.png. Only the images of this folder are kept, in row order, and c.png sits at
        // index 1 of them. Row 5 is d.mp4, the only video, so it is at 0.
        assertEquals("a.jpg,c.png,e.JPG", names(App.showNodes));
        assertEquals(1, App.currentShowPosition);
        tap(activity, 5);
        assertEquals("d.mp4", names(App.showNodes));
        assertEquals(0, App.currentShowPosition);
    }

    /**
     * Clicks a row of the dashboard list and waits until the dashboard reports it loaded.
     */
    static void tap(DashboardActivity activity, int position) throws Exception {
        DriveFixture.list(activity).performItemClick(null, position, position);
        DriveFixture.waitLoaded(activity);
    }
}
