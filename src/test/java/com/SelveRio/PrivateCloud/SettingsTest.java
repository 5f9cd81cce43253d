/*
 * Robolectric tests for the dashboard's options menu and the settings, status, network, system,
 * about and admin screens, run against the drive held by DriveFixture. Each test builds an
 * activity and waits until a field shows the drive's value. It then presses buttons and answers
 * the dialog each opens through answer. It checks the command names the drive recorded after a
 * counted point, using commands and since. setUp gives the drive two folders, part1 and part2,
 * which the disk lists show. The last helpers find a dialog's EditText by walking its view tree
 * and check the intent an activity started next.
 */
package com.SelveRio.PrivateCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SelveRio.PrivateCloud.activities.*;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Short names for the dialog button constants, so answer can press the positive or the
     * negative button.
     */
    private static final int OK = DialogInterface.BUTTON_POSITIVE, CANCEL = DialogInterface.BUTTON_NEGATIVE;

    @Before
    public void setUp() throws Exception {
        DriveFixture.setUp();
        // These two folders under the drive root are the rows the disk lists are expected to show,
        // in this order.
        new File(DriveFixture.driveRoot, "part1").mkdir();
        new File(DriveFixture.driveRoot, "part2").mkdir();
    }

    @Test
    public void optionsMenuStartsEachScreen() throws Exception {
        DashboardActivity dashboard = DriveFixture.dashboard(0);
        MenuBuilder menu = new MenuBuilder(dashboard);
        dashboard.onCreateOptionsMenu(menu);
        // titles and screens are parallel arrays: menu item i must carry titles[i] and start
        // screens[i]. The size check also fails if the menu gains or loses an item.
        int[] titles = { R.string.menu_settings, R.string.menu_status, R.string.menu_system, R.string.menu_network,
                R.string.menu_about_me, R.string.menu_admin_info };
        Class<?>[] screens = { SettingsActivity.class, SettingsActivitStatus.class, SettingsActivitSystem.class,
                SettingsActivityNetwork.class, SettingsActivityAboutMe.class, AdminInfoActivity.class };
        assertEquals(titles.length, menu.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(dashboard.getString(titles[i]), menu.getItem(i).getTitle().toString());
            // clickMenuItem returns true only when the activity handled the item; assertStarted
            // then takes the intent that click started.
            assertTrue(shadowOf(dashboard).clickMenuItem(menu.getItem(i).getItemId()));
            assertStarted(dashboard, screens[i]);
        }
    }

    @Test
    public void settingsShowsDriveAndChangesSsidAndPassword() throws Exception {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity a = controller.get();
        // The later fields are read only after ssid shows the drive's value, so they are compared
        // against loaded text rather than layout defaults.
        waitText(a, R.id.ssid, "HUBER-Drive");
        assertEquals("admin", text(a, R.id.username));
        assertEquals("admin", text(a, R.id.password));
        assertEquals("1.0.0", text(a, R.id.firmware_version));
        assertEquals("none", text(a, R.id.connected_ap));
        assertEquals("127.0.0.1", text(a, R.id.lan_ip));
        assertEquals("0.0.0.0", text(a, R.id.wan_ip));
        assertEquals(Arrays.asList("part1", "part2"), diskNames(a, R.id.disk_infos));

        // n is the number of commands recorded so far; since(n) returns only what is sent after
        // it. An empty SSID answered with OK sends nothing, so the two answers together must yield
        // exactly one cmd_set_ssid.
        int n = commands().size();
        answer(a, R.id.button_change_ssid, "", OK);
        answer(a, R.id.button_change_ssid, "Cloud7", OK);
        assertEquals(Collections.singletonList("cmd_set_ssid"), since(n));
        // The new SSID is expected in the field only after the screen is paused and resumed.
        controller.pause().resume();
        waitText(a, R.id.ssid, "Cloud7");

        n = commands().size();
        // "ab!" must be refused without any command, while "Abc123" sends one
        // cmd_set_admin_passwd, both checked against the same n.
        answer(a, R.id.button_change_password, "ab!", OK);
        assertEquals(Collections.emptyList(), since(n));
        answer(a, R.id.button_change_password, "Abc123", OK);
        assertEquals(Collections.singletonList("cmd_set_admin_passwd"), since(n));
        ShadowAlertDialog.getLatestAlertDialog().getButton(OK).performClick(); // reconnect notice reloads
        waitText(a, R.id.password, "Abc123");
    }

    @Test
    public void settingsConfirmsRebootAndResetAndOpensItsScreens() throws Exception {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        waitText(a, R.id.ssid, "HUBER-Drive");
        int[] buttons = { R.id.button_reboot, R.id.button_factory_reset };
        String[] cmds = { "cmd_system_reboot", "cmd_load_default" };
        for (int i = 0; i < buttons.length; i++) {
            int n = commands().size();
            // For each button, Cancel must send nothing and OK exactly one command. Both checks
            // count from the same n, so a command sent on Cancel would also break the second
            // check.
            answer(a, buttons[i], null, CANCEL);
            assertEquals(Collections.emptyList(), since(n));
            answer(a, buttons[i], null, OK);
            assertEquals(Collections.singletonList(cmds[i]), since(n));
        }

        // Each assertStarted takes the next started intent off the queue, so every click must be
        // checked before the next one.
        a.findViewById(R.id.button_change_ap).performClick();
        assertStarted(a, ApClientModeActivity.class);
        a.findViewById(R.id.button_firmware_update).performClick();
        assertStarted(a, FirmwareUpdateActivity.class);
        a.findViewById(R.id.button_security).performClick();
        Intent security = assertStarted(a, SettingSecurityActivity.class);
        // The recorded intent is replayed into a new SettingSecurityActivity to check that its
        // WebView loads App.wifiHost followed by "/security_for_phone.html".
        SettingSecurityActivity page = Robolectric.buildActivity(SettingSecurityActivity.class, security).setup().get();
        android.webkit.WebView web = (android.webkit.WebView) page.findViewById(R.id.setting_page);
        assertEquals(App.wifiHost + "/security_for_phone.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void systemUpdatesRebootsAndResetsThenOpensWifiSettings() throws Exception {
        SettingsActivitSystem a = Robolectric.buildActivity(SettingsActivitSystem.class).setup().get();
        a.findViewById(R.id.button_firmware_update1).performClick();
        assertStarted(a, FirmwareUpdateActivity.class);
        int n = commands().size();
        // Reboot and reset are confirmed in turn, so the two commands must appear in that order.
        answer(a, R.id.button_reboot1, null, OK);
        answer(a, R.id.button_factory_reset1, null, OK);
        assertEquals(Arrays.asList("cmd_system_reboot", "cmd_load_default"), since(n));
        // OK is pressed on whatever dialog shows after the reset. Idling the main looper runs
        // posted work before the next started intent is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(OK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertWifiSettings(a);
    }

    @Test
    public void networkShowsAndChangesSsidAndPassword() throws Exception {
        ActivityController<SettingsActivityNetwork> controller = Robolectric.buildActivity(SettingsActivityNetwork.class).setup();
        SettingsActivityNetwork a = controller.get();
        waitText(a, R.id.ssid_network, "HUBER-Drive");
        assertEquals("admin", text(a, R.id.username_network));
        assertEquals("admin", text(a, R.id.password_network));

        int n = commands().size();
        // "ab!" is refused here too. "xY9" is accepted on this screen, then the SSID change
        // follows, giving the two commands in that order.
        answer(a, R.id.button_change_password_network, "ab!", OK);
        assertEquals(Collections.emptyList(), since(n));
        answer(a, R.id.button_change_password_network, "xY9", OK);
        answer(a, R.id.button_change_ssid_network, "Net 2", OK);
        assertEquals(Arrays.asList("cmd_set_admin_passwd", "cmd_set_ssid"), since(n));
        // Confirming the last dialog must open the system Wi-Fi settings. The new SSID and
        // password show only after the screen is paused and resumed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(OK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertWifiSettings(a);
        controller.pause().resume();
        waitText(a, R.id.ssid_network, "Net 2");
        assertEquals("xY9", text(a, R.id.password_network));
    }

    @Test
    public void statusAboutAndAdminInfoShowTheirValues() throws Exception {
        SettingsActivitStatus status = Robolectric.buildActivity(SettingsActivitStatus.class).setup().get();
        waitText(status, R.id.ssid1, "HUBER-Drive");
        assertEquals(Arrays.asList("part1", "part2"), diskNames(status, R.id.disk_infos1));

        SettingsActivityAboutMe about = Robolectric.buildActivity(SettingsActivityAboutMe.class).setup().get();
        // The version text is passed as the failure message, so a mismatch shows what the screen
        // displayed.
        assertTrue(text(about, R.id.app_version), text(about, R.id.app_version).startsWith("1.0"));

        AdminInfoActivity admin = Robolectric.buildActivity(AdminInfoActivity.class).setup().get();
        waitText(admin, R.id.ssid, "HUBER-Drive");
        assertEquals("admin", text(admin, R.id.username));
        assertEquals("admin", text(admin, R.id.password));
    }

    private static List<String> commands() {
        return DriveFixture.drive.commands();
    }

    /**
     * Returns a view of the recorded list from index n to its end. n must not exceed the current
     * size; when nothing new was recorded the result is empty.
     */
    private static List<String> since(int n) {
        List<String> all = commands();
        return all.subList(n, all.size());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Hands DriveFixture.waitFor a condition that holds once the TextView with this id shows
     * exactly want.
     */
    private static void waitText(final Activity a, final int id, final String want) throws Exception {
        DriveFixture.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return want.equals(text(a, id));
            }
        });
    }

    /**
     * Reads the R.id.name TextView of each child row of the container, in child order, so the
     * result follows the order the screen added the rows.
     */
    private static List<String> diskNames(Activity a, int id) {
        LinearLayout rows = (LinearLayout) a.findViewById(id);
        String[] names = new String[rows.getChildCount()];
        for (int i = 0; i < names.length; i++)
            names[i] = ((TextView) rows.getChildAt(i).findViewById(R.id.name)).getText().toString();
        return Arrays.asList(names);
    }

    /** Clicks the button, types the text into the dialog it opens (if any text) and presses OK or Cancel. */
    private static void answer(Activity a, int button, String text, int which) {
        a.findViewById(button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A null text means the dialog is only confirmed or cancelled and no field is filled.
        if (text != null)
            editText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(which).performClick();
        // Idling runs what the button handler posted to the main looper, so the caller sees the
        // commands and dialogs it caused.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search through the view tree: it returns the first EditText in child order, or
     * null when the tree holds none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Fails unless the next started activity is the given class. It returns the intent so a caller
     * can start that screen from it.
     */
    private static Intent assertStarted(Activity a, Class<?> screen) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The flags must equal FLAG_ACTIVITY_NEW_TASK exactly; any other flag set on the intent fails
     * the check.
     */
    private static void assertWifiSettings(Activity a) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, intent.getAction());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
    }
}
