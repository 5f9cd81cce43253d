/*
 * Plain holder for a device's network and firmware strings, each starting empty.
 */
package com.SelveRio.PrivateCloud.items;

public class DeviceStatus {
    public String ssid = "";
    public String firmwareVersion = "";
    public String connectAp = "";
    public String lanIp = "";
    public String wanIp = "";
}
