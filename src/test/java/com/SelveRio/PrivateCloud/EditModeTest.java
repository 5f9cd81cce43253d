/*
 * Robolectric tests of the dashboard's edit mode and its new-folder button. A long click starts an
 * action mode whose Open, Upload, Rename and Delete items are enabled or disabled to fit the
 * selection. The new-folder button creates a folder on the phone or the drive through a text
 * dialog. The helpers drive the UI directly: longClick calls the fragment's handler, type fills
 * the dialog's text field and presses OK, and find searches the view tree by class or by visible
 * text. After each dialog the test waits for the list to reload before it reads rows or files.
 */
package com.SelveRio.PrivateCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.SelveRio.PrivateCloud.activities.DashboardActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EditModeTest {
    @Before
    public void setUp() throws Exception {
        DriveFixture.setUp();
    }

    @Test
    public void selectionEnablesActionsRenameAndDeleteOnPhone() throws Exception {
        DriveFixture.write(DriveFixture.phoneRoot, "Docs/Sub/c.txt", "c");
        DriveFixture.write(DriveFixture.phoneRoot, "Docs/a.txt", "a");
        DriveFixture.write(DriveFixture.phoneRoot, "Docs/b.txt", "b");
        DashboardActivity activity = DriveFixture.dashboard(0);
        ListView list = DriveFixture.list(activity);
        // Row 0 is Docs; from here on, row 0 is "..".
        list.performItemClick(null, 0, 0);
        DriveFixture.waitLoaded(activity);
        assertEquals("..,Sub,a.txt,b.txt", DriveFixture.rows(activity));

        // rename (one selection only): an existing name changes nothing, a new one renames
        assertTrue(longClick(activity, 2));
        // With only a.txt selected, all four actions are enabled.
        assertEnabled(activity, true, true, true, true);
        click(activity, "Rename");
        // b.txt already exists, so renaming a.txt to that name leaves both files and their
        // contents as they were, which the reads confirm.
        type(ShadowAlertDialog.getLatestAlertDialog(), "b.txt");
        DriveFixture.waitLoaded(activity);
        assertEquals("a", read(new File(DriveFixture.phoneRoot, "Docs/a.txt")));
        assertEquals("b", read(new File(DriveFixture.phoneRoot, "Docs/b.txt")));
        // The rejected rename left the list unchanged, so row 2 is still a.txt.
        longClick(activity, 2);
        click(activity, "Rename");
        type(ShadowAlertDialog.getLatestAlertDialog(), "z.txt");
        DriveFixture.waitLoaded(activity);
        // The file renamed to z.txt now sorts after b.txt.
        assertEquals("..,Sub,b.txt,z.txt", DriveFixture.rows(activity));
        assertEquals("a", read(new File(DriveFixture.phoneRoot, "Docs/z.txt")));

        // After the rename, row 2 is b.txt and row 3 is z.txt.
        longClick(activity, 2);
        list.performItemClick(null, 3, 3);            // two files: no open, no rename
        assertEnabled(activity, false, true, false, true);
        list.performItemClick(null, 1, 1);            // + folder: no transfer
        assertEnabled(activity, false, false, false, true);
        list.performItemClick(null, 0, 0);            // + back row: nothing
        assertEnabled(activity, false, false, false, false);
        // Clicks in edit mode toggle the selection. This second click on ".." removes it, and the
        // click on row 3 below removes z.txt again.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 3, 3);            // Sub and b.txt

        // delete: Cancel keeps the files and the selection, OK deletes them and reloads
        click(activity, "Delete");
        // The negative button closes the dialog without deleting, and the action mode and its
        // selection stay.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEnabled(activity, false, false, false, true);
        assertTrue(new File(DriveFixture.phoneRoot, "Docs/Sub/c.txt").exists());
        click(activity, "Delete");
        // Deleting the folder Sub also removes c.txt inside it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DriveFixture.waitLoaded(activity);
        assertEquals("..,z.txt", DriveFixture.rows(activity));
        assertFalse(new File(DriveFixture.phoneRoot, "Docs/Sub").exists());
    }

    @Test
    public void newFolderOnPhoneAndDrive() throws Exception {
        DriveFixture.write(DriveFixture.phoneRoot, "Docs/a.txt", "a");
        DriveFixture.write(DriveFixture.driveRoot, "sda1/x.txt", "x");
        DashboardActivity activity = DriveFixture.dashboard(0);
        // The button is visible at the phone root.
        View button = activity.findViewById(R.id.button_new_folder);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        type(ShadowAlertDialog.getLatestAlertDialog(), "New");
        DriveFixture.waitLoaded(activity);
        assertEquals("Docs,New", DriveFixture.rows(activity));
        button.performClick();
        // An empty name creates nothing, so the rows stay "Docs,New".
        type(ShadowAlertDialog.getLatestAlertDialog(), "");
        DriveFixture.waitLoaded(activity);
        assertEquals("Docs,New", DriveFixture.rows(activity));

        activity.getSupportActionBar().setSelectedNavigationItem(1);
        DriveFixture.waitLoaded(activity);
        // The button is hidden on the drive's partition list and shown again once a partition is
        // open.
        assertEquals(View.GONE, button.getVisibility());
        // Row 0 opens sda1.
        DriveFixture.list(activity).performItemClick(null, 0, 0);
        DriveFixture.waitLoaded(activity);
        assertEquals(View.VISIBLE, button.getVisibility());
        // the Download dialog lists phone folders, but the drive tab keeps acting on the drive
        longClick(activity, 1);
        ((AlertDialog) TransferTest.pick(activity, "Download").getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Closing the action mode after the cancelled dialog puts the fragment back into plain
        // browsing before the button is pressed.
        DriveFixture.fragment(activity).finishActionMode();
        button.performClick();
        type(ShadowAlertDialog.getLatestAlertDialog(), "Made #1");
        DriveFixture.waitLoaded(activity);
        assertEquals("..,Made #1,x.txt", DriveFixture.rows(activity));
        // The name, with its space and "#", is kept as typed in the drive folder.
        assertTrue(new File(DriveFixture.driveRoot, "sda1/Made #1").isDirectory());
    }

    /** The window after the main looper ran, so the action mode bar shows its item views. */
    static View bar(DashboardActivity activity) {
        // Idling the main looper runs the posted layout work, so the action mode bar's item views
        // exist before the search.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getWindow().getDecorView();
    }

    static boolean longClick(DashboardActivity activity, int position) {
        // The clicked view is null and the position is also used as the id. The first call asserts
        // the handler's return value.
        return DriveFixture.fragment(activity).onItemLongClick(DriveFixture.list(activity), null, position, position);
    }

    static void type(AlertDialog dialog, String text) {
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The action mode's item views, shown in the window's action mode bar. */
    static void click(DashboardActivity activity, String title) {
        // Fails with the title as the message if the item is disabled, so a test never clicks an
        // inactive action.
        View item = find(bar(activity), title);
        assertTrue(title, item.isEnabled());
        item.performClick();
    }

    static void assertEnabled(DashboardActivity activity, boolean open, boolean transfer, boolean rename, boolean delete) {
        View root = bar(activity);
        assertEquals("open", open, find(root, "Open").isEnabled());
        // The transfer action is found by its "Upload" title, as it is labelled on the phone tab.
        assertEquals("transfer", transfer, find(root, "Upload").isEnabled());
        assertEquals("rename", rename, find(root, "Rename").isEnabled());
        assertEquals("delete", delete, find(root, "Delete").isEnabled());
    }

    static View find(View view, Object key) {
        // A Class key matches any view of that type. Any other key matches only a shown TextView
        // with equal text, so hidden views with the same title are skipped.
        if (key instanceof Class ? ((Class<?>) key).isInstance(view)
                : view instanceof TextView && view.isShown() && key.equals(((TextView) view).getText().toString()))
            return view;
        // The search is depth-first in child order, and the first match wins.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), key);
                if (found != null)
                    return found;
            }
        // Returns null when nothing in the subtree matches.
        return null;
    }

    static String read(File file) throws Exception {
        // Reads the whole file as UTF-8, the encoding DriveFixture.write uses.
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
