package com.SelveRio.PrivateCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.SelveRio.PrivateCloud.activities.ApClientModeActivity;
import com.SelveRio.PrivateCloud.dialogs.ApConnectDialog;
import com.SelveRio.PrivateCloud.fragments.ApClientModeFragment;
import com.SelveRio.PrivateCloud.items.WifiApItem;
import com.SelveRio.PrivateCloud.managers.ApClientModeManager;

import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class ApClientModeTest {
    @Before
    public void setUp() throws Exception {
        // DriveFixture.setUp runs before each test, so each test starts from its own fixture
        // state.
        DriveFixture.setUp();
    }

    /** An AP node as the site survey gives it. */
    static WifiApItem item(String ssid, String security, String channel, String signal, String connected) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element ap = doc.createElement("AP");
        // Each pair is a child tag name and its text. WifiApItem reads these five children, for
        // example "Connected" with "1" marks the row as connected.
        String[][] fields = { { "SSIDName", ssid }, { "SecurMode", security }, { "APCLIChannel", channel },
                { "APCLISignal", signal }, { "Connected", connected } };
        for (String[] f : fields) {
            Element e = doc.createElement(f[0]);
            e.appendChild(doc.createTextNode(f[1]));
            ap.appendChild(e);
        }
        return new WifiApItem(App.instance(), ap);
    }

    static int icon(WifiApItem item) {
        ImageView view = (ImageView) item.findViewById(R.id.ap_signal_icon);
        // Compares resource ids rather than drawables, using the id Robolectric records for the
        // drawable's creation.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static String description(WifiApItem item) {
        return ((TextView) item.findViewById(R.id.ap_description)).getText().toString();
    }

    static AlertDialog open(WifiApItem item) {
        item.performClick();
        // The connect dialog shown by the click becomes the latest alert dialog.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    void waitConnect(final String... expected) throws Exception {
        DriveFixture.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Compares the whole ordered argument list, so an extra field such as a password
                // on an open network makes the wait fail.
                return DriveFixture.drive.lastConnect().equals(Arrays.asList(expected));
            }
        });
    }

    @Test
    public void listsSurveyConnectsRefreshesAndForgets() throws Exception {
        ActivityController<ApClientModeActivity> controller = Robolectric.buildActivity(ApClientModeActivity.class).setup();
        final ApClientModeFragment fragment = (ApClientModeFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.ap_client_mode_fragment);
        // The survey loads in the background, so the test waits until the adapter exists and holds
        // the fixture's three rows.
        DriveFixture.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fragment.getListAdapter() != null && fragment.getListAdapter().getCount() == 3;
            }
        });
        ListAdapter rows = fragment.getListAdapter();
        WifiApItem home = (WifiApItem) rows.getItem(0), old = (WifiApItem) rows.getItem(1), cafe = (WifiApItem) rows.getItem(2);
        assertEquals("HomeNet-5G,OldRouter,Cafe Free WiFi", home.getName() + "," + old.getName() + "," + cafe.getName());
        // The fixture's three networks get icons 4, 2 and 1. An open network's description is
        // empty.
        assertEquals(R.drawable.wifi_signal_4, icon(home));
        assertEquals(R.drawable.wifi_signal_2, icon(old));
        assertEquals(R.drawable.wifi_signal_1, icon(cafe));
        assertEquals("Secured with WPA2PSK/AES", description(home));
        assertEquals("Secured with WEP", description(old));
        assertEquals("", description(cafe));

        AlertDialog dialog = open(home);
        // A WPA2 network shows the password row, and the request carries SSID, channel, security
        // and password in that order.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ap_password_layout).getVisibility());
        ((EditText) dialog.findViewById(R.id.ap_password)).setText("secret12");
        press(dialog);
        waitConnect("HomeNet-5G", "6", "WPA2PSK/AES", "secret12");

        dialog = open(old);
        ((Spinner) dialog.findViewById(R.id.ap_key_index)).setSelection(2);
        ((EditText) dialog.findViewById(R.id.ap_wep_hex_key)).setText("0A1B2C3D4E");
        press(dialog);
        // Spinner position 2 is sent as key index "3", followed by the hex key. A WEP request has
        // no password field.
        waitConnect("OldRouter", "1", "WEP", "3", "0A1B2C3D4E");

        // After the connect, a fresh survey marks the second row (OldRouter) as connected.
        fragment.updateList();
        DriveFixture.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListAdapter a = fragment.getListAdapter();
                return a.getCount() == 3 && ((WifiApItem) a.getItem(1)).isConnected();
            }
        });
        WifiApItem connected = (WifiApItem) fragment.getListAdapter().getItem(1);
        assertEquals("Connected", description(connected));
        dialog = open(connected);
        // A connected row's dialog offers Forget, and pressing it sends cmd_forget_connect to the
        // drive.
        assertEquals("Forget", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        press(dialog);
        DriveFixture.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return DriveFixture.drive.commands().contains("cmd_forget_connect");
            }
        });
        // Runs the activity through its remaining lifecycle after the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void itemReadsNodeAndPicksSignalIcon() throws Exception {
        WifiApItem a = item("Lab", "WPAPSK/TKIP", "9", "20", "0");
        assertEquals("Lab|WPAPSK/TKIP|9|20|false",
                a.getName() + "|" + a.getSecurity() + "|" + a.getChannel() + "|" + a.getSignal() + "|" + a.isConnected());
        // Signal thresholds as the cases set them: 20 is icon 0, 21 to 40 is 1, 41 to 60 is 2, 61
        // to 80 is 3, and 81 to 100 is 4. Text that is not a number gets icon 0.
        String[] signals = { "20", "21", "40", "41", "60", "61", "80", "81", "100", "bad" };
        int[] icons = { R.drawable.wifi_signal_0, R.drawable.wifi_signal_1, R.drawable.wifi_signal_1,
                R.drawable.wifi_signal_2, R.drawable.wifi_signal_2, R.drawable.wifi_signal_3, R.drawable.wifi_signal_3,
                R.drawable.wifi_signal_4, R.drawable.wifi_signal_4, R.drawable.wifi_signal_0 };
        for (int i = 0; i < signals.length; i++)
            assertEquals(signals[i], icons[i], icon(item("Lab", "NONE", "1", signals[i], "0")));
        // An unreadable signal reads back as 0.
        assertEquals(0, item("Lab", "NONE", "1", "bad", "0").getSignal());
        WifiApItem on = item("Lab", "WEP", "1", "50", "1");
        assertTrue(on.isConnected());
        assertEquals("Connected", description(on));
    }

    @Test
    public void connectDialogShowsRowsPerSecurity() throws Exception {
        int[] rows = { R.id.ap_key_index_layout, R.id.ap_wep_hex_key_layout, R.id.ap_show_password_layout,
                R.id.ap_password_layout, R.id.ap_status_layout, R.id.ap_ip_address_layout };
        // Each case gives a security, a Connected value and the expected visibility of the six
        // rows, in the order of rows. A mixed-case WPA string still gets the WPA rows, and a
        // connected network shows only status and IP address.
        Object[][] cases = { { "WEP", "0", "111000" }, { "wpa1pskwpa2psk/tkipaes", "0", "001100" },
                { "NONE", "0", "000000" }, { "WPA2PSK/AES", "1", "000011" } };
        for (Object[] c : cases) {
            new ApConnectDialog(App.instance(), item("Lab", (String) c[0], "3", "70", (String) c[1])).show();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            StringBuilder shown = new StringBuilder();
            for (int id : rows)
                shown.append(dialog.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0");
            // The security and Connected value are in the message, so a failure names its case.
            assertEquals(c[0] + "/" + c[1], c[2], shown.toString());
        }
        // The last dialog opened is the connected case, whose IP row shows the drive's address as
        // the fixture reports it.
        assertEquals("127.0.0.1", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ap_ip_address_value)).getText().toString());
    }

    @Test
    public void connectApSendsWhatTheSecurityNeeds() throws Exception {
        ApClientModeManager manager = ApClientModeManager.instance();
        // WEP sends the key index and hex key but not the password.
        manager.connectAp(item("Lab", "WEP", "4", "50", "0"), 2, "ABCDEF1234", "pw");
        assertEquals(Arrays.asList("Lab", "4", "WEP", "2", "ABCDEF1234"), DriveFixture.drive.lastConnect());
        // WPA sends the password and not the WEP fields, and the drive receives '&', a space and
        // '#' unchanged.
        manager.connectAp(item("Lab", "WPAPSK/AES", "4", "50", "0"), 2, "ABCDEF1234", "p&w #1");
        assertEquals(Arrays.asList("Lab", "4", "WPAPSK/AES", "p&w #1"), DriveFixture.drive.lastConnect());
        // An open network sends only SSID, channel and security, and an '&' in the SSID also
        // arrives unchanged.
        manager.connectAp(item("Tom&Jerry", "NONE", "4", "50", "0"), 2, "ABCDEF1234", "pw");
        assertEquals(Arrays.asList("Tom&Jerry", "4", "NONE"), DriveFixture.drive.lastConnect());
    }
}
