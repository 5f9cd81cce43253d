/*
 * Holds an ssid, a username and a password, each starting empty; the setters store values as given
 * and the getters return them unchanged.
 */
package com.SelveRio.PrivateCloud.items;

public class NetInfo{
    private String ssid = "";
    private String username = "";
    private String passwd = "";

	public String getPasswd() {
		return passwd;
	}

	public String getSsid() {
		return ssid;
	}

	public String getUsername() {
		return username;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
