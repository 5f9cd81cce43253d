/*
 * Talks to the device's CGI control endpoint on App.wifiHost to scan for access points, join or
 * forget one in client mode, and read its IP address. Every request goes through
 * NetUtil.doRequest. Survey and address responses are parsed with DOM, and each child of the
 * survey's root element becomes a WifiApItem. A single instance is created lazily on the first
 * call to instance().
 */
package com.SelveRio.PrivateCloud.managers;

import android.content.Context;

import com.SelveRio.PrivateCloud.App;
import com.SelveRio.PrivateCloud.items.WifiApItem;
import com.SelveRio.PrivateCloud.utils.NetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ApClientModeManager {
    private static ApClientModeManager manager;
    /**
     * Command URLs are built once, when the instance is made, so this object never sees a later
     * change to App.wifiHost.
     */
    private final String cmd_get_site_survey = App.wifiHost + "/cgi-bin/WiFiDriveCtrl.cgi?TrendTecWiFi&cmd_get_site_survey";
    private final String cmd_connect = App.wifiHost + "/cgi-bin/WiFiDriveCtrl.cgi?TrendTecWiFi&cmd_connect";
    private final String cmd_forget = App.wifiHost + "/cgi-bin/WiFiDriveCtrl.cgi?TrendTecWiFi&cmd_forget_connect";
    private final String cmd_get_ip_address = App.wifiHost + "/cgi-bin/WiFiDriveCtrl.cgi?TrendTecWiFi&cmd_get_ip_address";

    public static ApClientModeManager instance() {
        if (manager == null) {
            manager = new ApClientModeManager();
        }
        return manager;
    }

    /**
     * Parameters are appended positionally after the command, separated by &: SSID, channel,
     * security mode, then credentials chosen by mode. For example, SSID Cafe, channel 6,
     * WPA2PSK/AES and password p give cmd_connect&Cafe&6&WPA2PSK/AES&p.
     */
    public void connectAp(WifiApItem wifiApItem, int keyIndex, String key, String password) throws ClientProtocolException, IOException, URISyntaxException {
        String url = cmd_connect;

        String StrSsid=wifiApItem.getName().replace("&","$#38");//'&' separates the URL parameters, so it is encoded in the SSID, key and password

        url = url + "&" + StrSsid;
        url = url + "&" + wifiApItem.getChannel();
        url = url + "&" + wifiApItem.getSecurity();

        App.d("wifiApItem.getSecurity().toUpperCase():" + wifiApItem.getSecurity().toUpperCase());

        // Mode names are matched case-insensitively, but the security string is sent exactly as
        // stored. Modes not listed, such as NONE, send no credential, and keyIndex, key and
        // password are ignored.
        if (wifiApItem.getSecurity().toUpperCase().equals("WEP")) {
            url = url + "&" + keyIndex;
            url = url + "&" + key.replace("&","$#38");
        } else if (wifiApItem.getSecurity().toUpperCase().equals("WPAPSK/TKIP")
                || wifiApItem.getSecurity().toUpperCase().equals("WPAPSK/AES")
                || wifiApItem.getSecurity().toUpperCase().equals("WPA2PSK/AES")
                || wifiApItem.getSecurity().toUpperCase().equals("WPA1PSKWPA2PSK/AES")
                || wifiApItem.getSecurity().toUpperCase().equals("WPA1PSKWPA2PSK/TKIPAES")
                ) {
            // Only this branch reads password and only the WEP branch reads key, so the unused one
            // is never touched.
            url = url + "&" + password.replace("&","$#38");
        }

        NetUtil.doRequest(url, 6000);
    }

    public void forgetAp() throws ClientProtocolException, IOException, URISyntaxException {
        NetUtil.doRequest(cmd_forget, 6000);
    }

    /**
     * Parses the response and returns the first child node of the root element, or null when the
     * root has no children. Network and parse errors propagate to the caller.
     */
    public Node getAddress() throws ClientProtocolException, IOException, URISyntaxException, ParserConfigurationException, SAXException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        InputStream is = NetUtil.doRequest(cmd_get_ip_address);
        DocumentBuilder builder = dbf.newDocumentBuilder();
        Document document = builder.parse(is);
        NodeList list = document.getChildNodes().item(0).getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            return list.item(i);
        }

        return null;
    }

    /**
     * Never throws. Any network or parse failure is logged, and the return in finally hands back
     * the list built so far, which can be empty or partial.
     */
    public ArrayList<WifiApItem> getWifiApItems(Context context) {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        ArrayList<WifiApItem> wifiApItems = new ArrayList<WifiApItem>();
        try {
            InputStream is = NetUtil.doRequest(cmd_get_site_survey, 3000);
            DocumentBuilder builder = dbf.newDocumentBuilder();
            Document document = builder.parse(is);
            NodeList list = document.getChildNodes().item(0).getChildNodes();
            for (int i = 0; i < list.getLength(); i++) {
                // Every child node of the root, of any node type, becomes one item.
                WifiApItem wifiApItem = new WifiApItem(context, list.item(i));
                wifiApItems.add(wifiApItem);
            }
        } catch (Exception e) {
            App.printStackTrace("Get Ap List Fail.", e);
        } finally {
            return wifiApItems;
        }
    }
}
