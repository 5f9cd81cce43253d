/*
 * Checks that WebdavNodeManager reads the drive's device-status, network-info and disk-list XML
 * with or without an outer Reply element. A local HttpServer on a free port answers every request
 * with an XML declaration followed by the current reply string, and setUp points App.wifiHost at
 * it. Each test therefore only sets reply before calling the manager. Status and net info are
 * all-or-nothing: one missing field leaves every field empty. The disk list keeps the entries read
 * before the first incomplete one and drops the rest.
 */
package com.SelveRio.PrivateCloud;

import static org.junit.Assert.assertEquals;

import com.SelveRio.PrivateCloud.items.DeviceStatus;
import com.SelveRio.PrivateCloud.items.DiskInfo;
import com.SelveRio.PrivateCloud.items.NetInfo;
import com.SelveRio.PrivateCloud.managers.WebdavNodeManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drive's XML replies as WebdavNodeManager reads them, served by a tiny server of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoRulesTest {
    private HttpServer server;
    /**
     * Volatile because the server's handler thread reads what the test thread writes.
     */
    private volatile String reply;
    private final WebdavNodeManager manager = WebdavNodeManager.instance();

    @Before
    public void setUp() throws Exception {
        DriveFixture.setUp();
        // Port 0 lets the system pick a free port; getAddress returns it below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // Every path and query gets the same body, so these tests cover parsing, not which
                // URL the manager requests.
                byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + reply).getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "text/xml");
                // The exact byte length is sent as the content length, so the body has to be
                // encoded before the headers go out.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        // This runs after DriveFixture.setUp, which pointed wifiHost at the drive server, and
        // sends the manager's requests to this server instead.
        App.wifiHost = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void deviceStatusWithOrWithoutWrapperAndAllOrNothing() {
        // The "&amp;" entity must come out as "&", as the expected "Caf&e" shows.
        String fields = "<SSID>S</SSID><FwVersion>2.1</FwVersion><ConnectAp>Caf&amp;e</ConnectAp>"
                + "<LanIp>10.0.0.2</LanIp><WanIp>1.2.3.4</WanIp>";
        reply = "<Reply><DevStatus>" + fields + "</DevStatus></Reply>";
        assertEquals("S|2.1|Caf&e|10.0.0.2|1.2.3.4", status(manager.getDeviceStatus()));
        reply = "<Reply>" + fields + "</Reply>";
        assertEquals("S|2.1|Caf&e|10.0.0.2|1.2.3.4", status(manager.getDeviceStatus()));
        // Without WanIp all five fields come back as empty strings, so joining them gives "||||".
        reply = "<DevStatus>" + fields.replace("<WanIp>1.2.3.4</WanIp>", "") + "</DevStatus>";
        assertEquals("||||", status(manager.getDeviceStatus()));
    }

    @Test
    public void netInfoWithOrWithoutWrapperAndAllOrNothing() {
        String fields = "<SSID>S</SSID><UserName>u</UserName><Password>p</Password>";
        reply = "<Reply><NetInfo>" + fields + "</NetInfo></Reply>";
        assertEquals("S|u|p", net(manager.getNetInfo()));
        reply = "<NetInfo>" + fields + "</NetInfo>";
        assertEquals("S|u|p", net(manager.getNetInfo()));
        reply = "<NetInfo><SSID>S</SSID><Password>p</Password></NetInfo>";
        // UserName is missing, so all three fields are empty: "||".
        assertEquals("||", net(manager.getNetInfo()));
    }

    @Test
    public void diskInfoWithOrWithoutWrapperKeepsEntriesBeforeABrokenOne() {
        String a = disk("sda1", "<Used>30</Used>"), b = disk("sdb1", "<Used>5</Used>"), broken = disk("sdc1", "");
        reply = "<Reply><DiskList>" + a + b + "</DiskList></Reply>";
        assertEquals(Arrays.asList("sda1 100/30/70", "sdb1 100/5/70"), disks(manager.listDiskInfo()));
        reply = "<DiskList>" + a + b + "</DiskList>";
        assertEquals(Arrays.asList("sda1 100/30/70", "sdb1 100/5/70"), disks(manager.listDiskInfo()));
        reply = "<DiskList>" + a + broken + b + "</DiskList>";
        // The broken entry sits between a and b. Reading stops there, so b is dropped even though
        // it is complete.
        assertEquals(Arrays.asList("sda1 100/30/70"), disks(manager.listDiskInfo()));
    }

    private static String disk(String name, String used) {
        // Total 100 and Available 70 are fixed. Only Used varies, and an empty used string makes
        // the entry incomplete.
        return "<DiskInfo><Disk>" + name + "</Disk><Total>100</Total>" + used + "<Available>70</Available></DiskInfo>";
    }

    private static String status(DeviceStatus s) {
        return s.ssid + "|" + s.firmwareVersion + "|" + s.connectAp + "|" + s.lanIp + "|" + s.wanIp;
    }

    private static String net(NetInfo n) {
        return n.getSsid() + "|" + n.getUsername() + "|" + n.getPasswd();
    }

    private static List<String> disks(List<DiskInfo> infos) {
        List<String> out = new ArrayList<String>();
        for (DiskInfo d : infos)
            out.add(d.label + " " + d.total + "/" + d.used + "/" + d.available);
        return out;
    }
}
