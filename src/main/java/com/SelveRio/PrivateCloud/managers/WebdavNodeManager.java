/*
 * Talks to a network storage device in two ways. File operations go through a Sardine WebDAV
 * client built once with the account and password held in App. Device settings, disk, network and
 * media queries go through HTTP requests to CGI commands, whose XML replies are parsed with DOM
 * or, for media lists, with the inner pull parser. URLs are built from an App host prefix plus a
 * node path, mostly passed through encodePath. The current folder lives in App.wifiPath: list
 * writes it, and create, getCurrentNode and createBackNode read it, so listing a folder first
 * decides where those calls act.
 */
package com.SelveRio.PrivateCloud.managers;

import android.graphics.Bitmap;
import android.util.Xml;

import com.SelveRio.PrivateCloud.App;
import com.SelveRio.PrivateCloud.factories.NodeFactory;
import com.SelveRio.PrivateCloud.items.AudioFileP;
import com.SelveRio.PrivateCloud.items.DeviceStatus;
import com.SelveRio.PrivateCloud.items.DiskInfo;
import com.SelveRio.PrivateCloud.items.Folder;
import com.SelveRio.PrivateCloud.items.NetInfo;
import com.SelveRio.PrivateCloud.items.Node;
import com.SelveRio.PrivateCloud.items.TransferItem;
import com.SelveRio.PrivateCloud.items.UnknownFile;
import com.SelveRio.PrivateCloud.items.VideoFile;
import com.SelveRio.PrivateCloud.utils.MediaUtil;
import com.SelveRio.PrivateCloud.utils.NetUtil;
import com.SelveRio.PrivateCloud.utils.ProgressInputStream;
import com.googlecode.sardine.DavResource;
import com.googlecode.sardine.Sardine;
import com.googlecode.sardine.SardineFactory;

import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WebdavNodeManager extends NodeManager {

	/**
	 * Single shared instance, created on the first call to instance().
	 */
	private static WebdavNodeManager wifiNodeManager;

	/**
	 * Built once in the constructor from App.wifiAccount and App.wifiPassword; later changes to
	 * those fields do not reach this client, because the constructor runs only once.
	 */
	private Sardine sardine;

	public static WebdavNodeManager instance() {
		if (wifiNodeManager == null) {
			wifiNodeManager = new WebdavNodeManager();
		}
		return wifiNodeManager;
	}

	private WebdavNodeManager() {
		super();
		if (sardine == null) {
			sardine = SardineFactory.begin(App.wifiAccount, App.wifiPassword);
		}
	}

	@Override
	public void check(Node node) {

	}

	@Override
	public void create(Node node) throws IOException {
		// The folder is created inside the current folder held in App.wifiPath, not under a parent
		// node. The name comes from createNode, which has already encoded it.
		sardine.createDirectory(App.wifiHost + App.wifiPath + node.getName());
	}

	@Override
	public Node createBackNode() {
		String currentPath = getCurrentNode().getPath();
		// The search for "/" starts at length - 2 to skip a trailing slash, so the result is the
		// parent folder either way. For "/webdav/a/b/" (length 12) the search from index 10 finds
		// "/" at 9, giving "/webdav/a/"; "/webdav/a/b" gives the same.
		int bpath = currentPath.lastIndexOf("/", currentPath.length() - 2) + 1;
		return NodeFactory.createBackNode(currentPath.substring(0, bpath));
	}

	@Override
	public Node createNode(Node folder, String name) {
		// The name is appended directly, so the folder path must already end with "/"; only the
		// name is encoded, not the folder part.
		return NodeFactory.create(folder.getPath() + encodePath(name));
	}

	@Override
	public void delete(ArrayList<Node> nodes) {
		for (Node node : nodes) {
			// Each node is deleted on its own; a failure is logged inside delete(Node) and the
			// loop goes on with the rest.
			delete(node);
		}

	}

	@Override
	public void delete(Node node) {
		App.i("WebDav Delete Path:" + App.wifiHost + encodePath(node.getPath()));
		try {
			// An IOException is only logged, not rethrown, so callers get no sign that the delete
			// failed.
			sardine.delete(App.wifiHost + encodePath(node.getPath()));
		} catch (IOException e) {
			App.e(e.toString());
		}
	}

	@Override
	public String encodePath(String path) {
		String temp ="";

		try {
			// With only the path component set, the URI constructor percent-quotes characters that
			// are illegal in a path and keeps "/". For example, "/my docs/a b.txt" becomes
			// "/my%20docs/a%20b.txt". Callers pass both bare paths and full URLs that include
			// App.wifiHost.
			URI uri = new URI(null, null, path,null);

			App.d("encode path:" + uri.toString());
			temp = uri.toString();
		} catch (URISyntaxException e) {
			App.printStackTrace(e);
			// The fallback escapes only space, brackets, braces and parentheses; every other
			// character, including a literal "%", is left as it is.
			temp = path.replaceAll(" ", "%20");
			temp = temp.replaceAll("\\[", "%5B");
			temp = temp.replaceAll("\\]", "%5D");
			temp = temp.replaceAll("\\{", "%7B");
			temp = temp.replaceAll("\\}", "%7D");
			temp = temp.replaceAll("\\(", "%28");
			temp = temp.replaceAll("\\)", "%29");
		}
		return temp;
	}

	public boolean factoryReset() {
		try {
			// The reply lines are only logged, so true means the reply was read without an
			// exception, not that the device reported success.
			String url = App.wifiHost + "/cgi-bin/WiFiDriveCtrl.cgi?TrendTecWiFi&cmd_load_default";
			InputStream in = NetUtil.doRequest(url, 1500);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line;
			while ((line = reader.readLine()) != null)
				App.d("line:" + line);
			return true;
		} catch (MalformedURLException e) {
			App.printStackTrace(e);
		} catch (IOException e) {
			App.printStackTrace(e);
		} catch (Exception e) {
			App.printStackTrace(e);
		}
		return false;
	}
	
	@Override
	public File get(Node node) throws IOException {
		return get(node.getPath());
	}

	@Override
	public File get(String path) throws IOException {
		InputStream in = null;
		FileOutputStream out = null;
		String rpath = "";
		try {
			// Accepts either a full URL or a host-relative path: the host is stripped and then
			// added again, so both forms give the same request URL.
			rpath = path.replace(App.wifiHost, "");
			App.d("Webdav get:" + App.wifiHost + rpath);
			in = sardine.get(encodePath(App.wifiHost + rpath));
			// The cache copy is named by the last path segment only: "/webdav/music/a.mp3" is
			// stored as "a.mp3" in App.cacheDirectory. Two remote files with the same name share
			// one cache file, and the later download replaces the earlier one.
			out = new FileOutputStream(new File(App.cacheDirectory, rpath.substring(rpath.lastIndexOf("/") + 1)));
			byte buf[] = new byte[32768];
			int len = 0;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} finally {
			// Flushing and closing run in finally, so a partial file is still closed when the copy
			// throws; the exception then propagates.
			if (out != null) {
				out.flush();
				out.close();
			}
			if (in != null)
				in.close();
		}
		// Rebuilt from the same rpath, so it points to the file just written.
		return new File(App.cacheDirectory, rpath.substring(rpath.lastIndexOf("/") + 1));
		
	}

	@Override
	public void get(TransferItem transferItem, PropertyChangeListener propertyChangeListener) throws IOException {
		String path = transferItem.getSourceNode().getPath();
		path = path.replace(App.wifiHost, "");
		App.d("Webdav get:" + encodePath(App.wifiHost + path));
		InputStream in = sardine.get(encodePath(App.wifiHost + path));
		// The listener is attached before the first read, so every chunk copied below passes
		// through the progress stream.
		ProgressInputStream pin = new ProgressInputStream(in, 0L);
		pin.addPropertyChangeListener(propertyChangeListener);
		// The destination is a local folder taken from the destination node. localFileName rejects
		// names with separators, ".", ".." or empty names, so the file is written directly inside
		// that folder.
		File destFile = new File(new File(transferItem.getDestinationNode().getPath()), localFileName(transferItem.getSourceNode().getName()));
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(destFile);
			byte buf[] = new byte[32768];
			int len = 0;
			do {
				if ((len = pin.read(buf)) == -1)
					break;
				out.write(buf, 0, len);
			} while (true);
			out.flush();
		} finally {
			// pin is closed in finally even when opening the output file threw.
			if (out != null)
				out.close();
			pin.close();
		}
	}

	public Bitmap getCoverArt(Node node) {
		InputStream in = null;
		Bitmap b = null;
		String path = encodePath(node.getPath());
		// The CGI command takes the path without the "/webdav" prefix. For example,
		// "/webdav/Music/a b.mp3" is sent as "/Music/a%20b.mp3". Every occurrence is removed, not
		// only the leading one.
		path = path.replace("/webdav", "");
		String url = App.wifiHost + "/cgi-bin/WiFiEnum.cgi?TrendTecWiFi&cmd_get_music_image&" + path;
		App.d("getCoverArt:" + url);
		try {
			in = NetUtil.doRequest(url);
			// The same cache file is overwritten on each call, so the image is decoded straight
			// after the copy. Any failure in the request, copy or decode returns null.
			File f = new File(App.cacheDirectory, "coverArt.jpg");
			OutputStream os = new FileOutputStream(f);
			try {
				MediaUtil.CopyStream(in, os);
			} finally {
				os.close();
			}
			b = MediaUtil.decodeFile(f);
		} catch (Exception e) {
			App.printStackTrace(e);
			b = null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				App.printStackTrace(e);
			}
		}
        return b;
	}

	@Override
	public Node getCurrentNode() {
		// Built from App.wifiPath, which list() last set.
		return NodeFactory.create(App.wifiPath);
	}

	public DeviceStatus getDeviceStatus() {
		DeviceStatus deviceStatus = new DeviceStatus();
		try {
			String url = App.wifiHost + "/cgi-bin/WiFiDriveCtrl.cgi?TrendTecWiFi&cmd_get_dev_status";
			InputStream inputStream = NetUtil.doRequest(url, 3600000);
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document documentXML = documentBuilder.parse(inputStream);
			Element rootXML = documentXML.getDocumentElement();
			// The fields may sit inside a DevStatus element or directly under the root; the root
			// is used when no DevStatus element exists.
			Element elmDevStatus = (Element) rootXML.getElementsByTagName("DevStatus").item(0);
			if (elmDevStatus == null)
				elmDevStatus = rootXML;
			Element elmSSID = (Element) elmDevStatus.getElementsByTagName("SSID").item(0);
			// A missing or empty element throws a NullPointerException, which the catch below
			// logs. The fields are assigned only at the end, so any failure leaves all of them at
			// their defaults.
			String ssid = elmSSID.getFirstChild().getNodeValue();
			Element elmFwVersion = (Element) elmDevStatus.getElementsByTagName("FwVersion").item(0);
			String firmwareVersion = elmFwVersion.getFirstChild().getNodeValue();
			Element elmConnectAp = (Element) elmDevStatus.getElementsByTagName("ConnectAp").item(0);
			String connectAp = elmConnectAp.getFirstChild().getNodeValue();
			Element elmLanIp = (Element) elmDevStatus.getElementsByTagName("LanIp").item(0);
			String lanIp = elmLanIp.getFirstChild().getNodeValue();
			Element elmWanIp = (Element) elmDevStatus.getElementsByTagName("WanIp").item(0);
			String wanIp = elmWanIp.getFirstChild().getNodeValue();
			// The access point name may be split over several child nodes
			NodeList childNodes = elmConnectAp.getChildNodes();
			if (childNodes.getLength() != 1) {
				String SsidName = "";
				for (int i = 0; i < childNodes.getLength(); i++) {
					// String.valueOf turns a child with a null node value into the text "null"
					// inside the joined name.
					SsidName = SsidName
							+ String.valueOf(childNodes.item(i).getNodeValue());
				}
				connectAp = SsidName;
			}

			deviceStatus.ssid = ssid;
			deviceStatus.firmwareVersion = firmwareVersion;
			deviceStatus.connectAp = connectAp;
			deviceStatus.lanIp = lanIp;
			deviceStatus.wanIp = wanIp;
		} catch (Exception ex) {
			App.printStackTrace(ex);
		}
		return deviceStatus;
	}

	@Override
	public String getFullPath(Node node) {
		// Audio and video nodes get the multimedia host, so playback URLs use a different base
		// than other files, which use App.wifiHost.
		return (node instanceof AudioFileP || node instanceof VideoFile) ? App.wifiMutliMediaHost + node.getPath() : App.wifiHost + node.getPath();
	}

	public NetInfo getNetInfo() {
		NetInfo netinfo = new NetInfo();
		try {
			String url = App.wifiHost + "/cgi-bin/WiFiDriveCtrl.cgi?TrendTecWiFi&cmd_get_net_info";
			App.d("url:" + url);
			InputStream inputStream = NetUtil.doRequest(url, 3600000);
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document documentXML = documentBuilder.parse(inputStream);
			Element rootXML = documentXML.getDocumentElement();
			// Same fallback as in getDeviceStatus: the root is used when no NetInfo wrapper
			// element exists.
			Element elmNetInfo = (Element) rootXML.getElementsByTagName("NetInfo").item(0);
			if (elmNetInfo == null)
				elmNetInfo = rootXML;
			Element elmSSID = (Element) elmNetInfo.getElementsByTagName("SSID").item(0);
			String ssid = elmSSID.getFirstChild().getNodeValue();
			Element elmUserName = (Element) elmNetInfo.getElementsByTagName("UserName").item(0);
			String username = elmUserName.getFirstChild().getNodeValue();
			Element elmPassword = (Element) elmNetInfo.getElementsByTagName("Password").item(0);
			String password = elmPassword.getFirstChild().getNodeValue();
			// The setters run only after all three values were read, so one missing tag leaves
			// netinfo entirely unset.
			netinfo.setPasswd(password);
			netinfo.setSsid(ssid);
			netinfo.setUsername(username);
		} catch (Exception ex) {
			App.printStackTrace(ex);
		}
		return netinfo;
	}

	@Override
	public Node getRootNode() {
		return NodeFactory.create(App.wifiRootPath);
	}

	public boolean hasCoverArt(Node node) {
		// Always true, so callers always try getCoverArt, which returns null when nothing can be
		// fetched.
		return true;
	}

	@Override
	public Boolean isRoot() {
		// formatPath adds a trailing slash, so App.wifiPath with or without one matches a root
		// path that ends in "/".
		return formatPath(App.wifiPath).equals(App.wifiRootPath);
	}

	@Override
	public ArrayList<Node> list(String path) {
		App.i("WebDav List Path:" + App.wifiHost + formatPath(encodePath(path)));

		ArrayList<Node> list = new ArrayList<Node>();
		try {
			// The folder path is encoded for the request. The listing includes the folder itself,
			// which is dropped below by comparing the resource path with the formatted, unencoded
			// path.
			List<DavResource> resources = sardine.list(App.wifiHost
					+ formatPath(encodePath(path)));
			ArrayList<Node> fileList = new ArrayList<Node>();
			for (DavResource res : resources) {
				if (res.getPath().equals(formatPath(path)))
					continue;
				Node node = null;
				// Exact string match: only when path equals App.wifiRootPath exactly are the
				// entries built as partition nodes.
				if (path.equals(App.wifiRootPath))
					node = NodeFactory.createPartitionNode(res);
				else
					node = NodeFactory.create(res);
				if (node instanceof Folder)
					list.add(node);
				else
					fileList.add(node);
			}

			// Folders and files are sorted separately with NodeComparator, so folders come first
			// and each group is ordered on its own.
			Collections.sort(list, new NodeComparator());
			Collections.sort(fileList, new NodeComparator());

			// Folders first, then files
			for (Node node : fileList)
				list.add(node);

		} catch (IOException e) {
			App.e(e.toString());
		} catch (Exception e) {
			App.printStackTrace(e);
		}

		// Set even when the listing failed and an empty list is returned, so the current folder
		// moves to path regardless of the result.
		App.wifiPath = path;
		return list;
	}

	public ArrayList<Node> listAudios() {
		InputStream inputStream = null;
		ArrayList<Node> nodes = new ArrayList<Node>();
		try {
			// Media lists come from App.wifiEnumHost. FileListParser closes the stream, and any
			// parse error leaves the empty list created above.
			String url = App.wifiEnumHost + "/cgi-bin/WiFiEnum.cgi?TrendTecWiFi&cmd_get_audio_list";
			App.d("listAudios:" + url);
			inputStream = NetUtil.doRequest(url, 3600000);
			FileListParser fileListParser = new FileListParser();
			nodes = fileListParser.parse(inputStream);
		} catch (Exception ex) {
			App.printStackTrace(ex);
		}
		return nodes;
	}

	public ArrayList<DiskInfo> listDiskInfo() {
		ArrayList<DiskInfo> diskInfos = new ArrayList<DiskInfo>();
		try {
			String url = App.wifiHost + "/cgi-bin/WiFiDriveCtrl.cgi?TrendTecWiFi&cmd_get_hdd_capacity";
			InputStream inputStream = NetUtil.doRequest(url, 3600000);
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document documentXML = documentBuilder.parse(inputStream);
			Element elmRoot = documentXML.getDocumentElement();
			Element elmDiskList = (Element) elmRoot.getElementsByTagName("DiskList").item(0);
			if (elmDiskList == null)
				elmDiskList = elmRoot;
			// Each DiskInfo element becomes one entry, with its values kept as strings. An
			// exception on one entry ends the loop but keeps the entries already added.
			NodeList nodeList = elmDiskList.getElementsByTagName("DiskInfo");
			for (int i = 0; i < nodeList.getLength(); i++) {
				Element elmDiskInfo = (Element) nodeList.item(i);
				Element elDisk = (Element) elmDiskInfo.getElementsByTagName(
						"Disk").item(0);
				String disk = elDisk.getFirstChild().getNodeValue();

				Element elTotal = (Element) elmDiskInfo.getElementsByTagName(
						"Total").item(0);
				String total = elTotal.getFirstChild().getNodeValue();
				Element elUsed = (Element) elmDiskInfo.getElementsByTagName(
						"Used").item(0);
				String used = elUsed.getFirstChild().getNodeValue();
				Element elAvailable = (Element) elmDiskInfo.getElementsByTagName(
						"Available").item(0);
				String available = elAvailable.getFirstChild().getNodeValue();
				DiskInfo diskInfo = new DiskInfo();
				diskInfo.label = disk;
				diskInfo.total = total;
				diskInfo.used = used;
				diskInfo.available = available;
				// Called after all four fields are set.
				diskInfo.setViewContent();
				diskInfos.add(diskInfo);
			}
		} catch (Exception ex) {
			App.printStackTrace(ex);
		}
		return diskInfos;
	}

	public ArrayList<Node> listFirmwareUpdates() {
		InputStream inputStream = null;
		ArrayList<Node> nodes = new ArrayList<Node>();
		try {
			String url = App.wifiHost + "/cgi-bin/WiFiDriveCtrl.cgi?TrendTecWiFi&cmd_get_firmware_list";
			App.d("listFirmwareUpdates:" + url);
			inputStream = NetUtil.doRequest(url, 3600000);
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document documentXML = documentBuilder.parse(inputStream);
			Element rootXML = documentXML.getDocumentElement();
			Element elmFileList = (Element) rootXML.getElementsByTagName("FileList").item(0);
			if (elmFileList == null)
				elmFileList = rootXML;
			NodeList childNodes = elmFileList.getElementsByTagName("File");
			for (int i = 0; i < childNodes.getLength(); i++) {
				Element elmFile = (Element) childNodes.item(i);
				Element elmPath = (Element) elmFile.getElementsByTagName("Path").item(0);
				String path = elmPath.getFirstChild().getNodeValue();
				// The device path is prefixed with App.wifiRootPath so it matches WebDAV node
				// paths; updateFirmware strips "/webdav" again before sending it back.
				path = App.wifiRootPath + path;
				Element elmVersion = (Element) elmFile.getElementsByTagName("Version").item(0);
				String version = elmVersion.getFirstChild().getNodeValue();
				// Each firmware entry becomes an UnknownFile, whatever its extension, carrying its
				// version string.
				UnknownFile unknownFile = new UnknownFile(path);
				unknownFile.setVersion(version);
				nodes.add(unknownFile);
			}

		} catch (Exception ex) {
			App.printStackTrace(ex);
		}
		return nodes;
	}

	public ArrayList<Node> listImages() {
		InputStream inputStream = null;
		ArrayList<Node> nodes = new ArrayList<Node>();
		try {
			String url = App.wifiEnumHost + "/cgi-bin/WiFiEnum.cgi?TrendTecWiFi&cmd_get_photo_list";
			App.d("listImages:" + url);
			inputStream = NetUtil.doRequest(url, 3600000);
			FileListParser fileListParser = new FileListParser();
			nodes = fileListParser.parse(inputStream);
		} catch (Exception ex) {
			App.printStackTrace(ex);
		}
		return nodes;
	}

	public ArrayList<Node> listVideos() {
		InputStream inputStream = null;
		ArrayList<Node> nodes = new ArrayList<Node>();
		try {
			String url = App.wifiEnumHost + "/cgi-bin/WiFiEnum.cgi?TrendTecWiFi&cmd_get_video_list";
			App.d("listVideos:" + url);
			inputStream = NetUtil.doRequest(url, 3600000);
			FileListParser fileListParser = new FileListParser();
			nodes = fileListParser.parse(inputStream);
		} catch (Exception ex) {
			App.printStackTrace(ex);
		}
		return nodes;
	}
	
	

	public boolean passwordSetting(String passwd) {
		try {
			// passwd is appended as the last query part as given; it is not passed through
			// encodePath.
			String url = App.wifiHost + "/cgi-bin/WiFiDriveCtrl.cgi?TrendTecWiFi&cmd_set_admin_passwd&" + passwd;
			InputStream in = NetUtil.doRequest(url, 1500);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line;
			while ((line = reader.readLine()) != null)
				App.d("line:" + line);
			return true;
		} catch (Exception e) {
			App.printStackTrace(e);
		}
		return false;
	}
	
	@Override
	public void put(TransferItem transferItem, PropertyChangeListener propertyChangeListener) throws IOException {
		// The upload reads the local file at the source node path. The target is the destination
		// path plus the source name, so the destination path must end with "/".
		InputStream in = new FileInputStream(new File(transferItem.getSourceNode().getPath()));
		ProgressInputStream pin = new ProgressInputStream(in, 0L);
		pin.addPropertyChangeListener(propertyChangeListener);
		try {
			sardine.put(
					encodePath(App.wifiHost + transferItem.getDestinationNode().getPath()
							+ transferItem.getSourceNode().getName()), pin);
		} finally {
			// Closed whether put returns or throws; the exception still propagates.
			pin.close();
		}
	}

	public boolean reboot() {
		try {
			String url = App.wifiHost + "/cgi-bin/WiFiDriveCtrl.cgi?TrendTecWiFi&cmd_system_reboot";
			InputStream in = NetUtil.doRequest(url, 1500);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(in));

			String line;
			while ((line = reader.readLine()) != null) {
				App.d("line:" + line);
			}
			return true;
		} catch (Exception e) {
			App.printStackTrace(e);
		}
		return false;

	}

	@Override
	public void rename(Node oldNode, Node newNode) throws Exception {
		String oldPath = oldNode.getPath();
	    String newPath = newNode.getPath();
	    if ((oldNode instanceof Folder)) {
	      // Only the new path of a folder gets the trailing slash; the old path is sent as stored.
	      newPath = newPath + "/";
	    }
	    App.i("Rename:" + App.wifiHost + encodePath(oldPath) + " to " + App.wifiHost + encodePath(newPath));

	    // Unlike delete, exceptions from move propagate to the caller.
	    this.sardine.move(App.wifiHost + encodePath(oldPath), App.wifiHost + encodePath(newPath));
	}

	public boolean ssidSetting(String ssid) {
		try {
			String url = App.wifiHost + "/cgi-bin/WiFiDriveCtrl.cgi?TrendTecWiFi&cmd_set_ssid&" + ssid;
			InputStream in = NetUtil.doRequest(url, 1500);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(in));
			String line;
			while ((line = reader.readLine()) != null) {
				App.d("line:" + line);
			}
			return true;
		} catch (Exception e) {
			App.printStackTrace(e);
		}
		return false;

	}

	public boolean updateFirmware(Node node) {
		try {
			String path = node.getPath();
			path = encodePath(path);
			// Made relative the same way as in getCoverArt, by encoding and then removing
			// "/webdav".
			path = path.replace("/webdav", "");
			String url = App.wifiHost + "/cgi-bin/WiFiDriveCtrl.cgi?TrendTecWiFi&cmd_firmware_upgrade&" + path;
			InputStream in = NetUtil.doRequest(url, 3600000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in));
			boolean success = false;
			String line;
			// The last line reports the progress; "100" means the upgrade finished
			while ((line = reader.readLine()) != null) {
				App.d("line:" + line.subSequence(line.length() - 3, line.length()));
				if ("100".equals(line.subSequence(line.length() - 3, line.length())))
					success = true;
				else
					success = false;

			}
			return success;
		} catch (Exception e) {
			App.printStackTrace(e);
		}
		return false;
	}

	private static String localFileName(String name) throws IOException {
		// new File(name).getName() returns only the last segment, so "a/b.txt" gives "b.txt",
		// which differs from name and is rejected. Null, empty, "." and ".." are rejected too.
		if (name == null || name.length() == 0 || name.equals(".") || name.equals("..")
				|| !new File(name).getName().equals(name)) {
			throw new IOException("Invalid file name: " + name);
		}
		return name;
	}

	private String decodePath(String path) {
		// Only the &apos; entity is turned back into a quote. Any other entity stays as it is.
		String temp = path;
		temp = temp.replaceAll("&apos;", "'");
		return temp;
	}

	/**
	 * "" becomes "/", "a" becomes "a/", and "a/" is returned unchanged.
	 */
	private String formatPath(String path) {
		String newPath = path;
		if (path.equals(""))
			newPath = "/";
		else if (!path.equals("") && !path.substring(path.length() - 1).equals("/"))
			newPath = newPath + "/";
		return newPath;
	}

	/**
	 * Pull parser for media list replies of the form FileList, File children, then Path, Size,
	 * AlbumTitle, Artist and Date. Each reader method begins on its element's start tag and ends
	 * on its end tag.
	 */
	class FileListParser {

		/**
		 * A null namespace makes require check only the event type and the element name.
		 */
		private final String ns = null;

		public ArrayList<Node> parse(InputStream inputStream) throws XmlPullParserException,
				IOException {
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setFeature(
						"http://xmlpull.org/v1/doc/features.html#process-namespaces",
						false);
				// A null encoding lets the parser detect the encoding from the stream.
				parser.setInput(inputStream, null);
				// Moves to the root start tag, which readFileList requires to be FileList, or it
				// throws.
				parser.nextTag();
				return readFileList(parser);
			} finally {
				// The stream is closed even when parsing throws.
				inputStream.close();
			}
		}

		private String readAlbumTitle(XmlPullParser parser) throws IOException,
				XmlPullParserException {
			// Each reader starts on its own start tag and ends on its own end tag.
			parser.require(XmlPullParser.START_TAG, ns, "AlbumTitle");
			String title = readText(parser);
			parser.require(XmlPullParser.END_TAG, ns, "AlbumTitle");
			return title;
		}

		private String readArtist(XmlPullParser parser) throws IOException,
				XmlPullParserException {
			parser.require(XmlPullParser.START_TAG, ns, "Artist");
			String atrist = readText(parser);

			parser.require(XmlPullParser.END_TAG, ns, "Artist");
			return atrist;
		}

		private String readDate(XmlPullParser parser) throws IOException,
				XmlPullParserException {
			parser.require(XmlPullParser.START_TAG, ns, "Date");
			String date = readText(parser);

			parser.require(XmlPullParser.END_TAG, ns, "Date");
			return date;
		}

		private Node readFile(XmlPullParser parser) throws XmlPullParserException,
				IOException {
			parser.require(XmlPullParser.START_TAG, ns, "File");
			String path = null;
			String size = null;
			String albumTitle = null;
			String artist = null;
			String date = null;
			// The loop stops at the File END_TAG, because every child reader and skip leave
			// the parser on that child's own end tag.
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG)
					continue;
				String name = parser.getName();
				if (name.equals("Path")) {
					path = readPath(parser);
					// The device path is prefixed with App.wifiRootPath, and every "//" is
					// collapsed. This covers a root ending in "/" joined to a device path that
					// starts with one.
					path = App.wifiRootPath + path;
					path = path.replace("//", "/");
				} else if (name.equals("Size"))
					size = readSize(parser);
				else if (name.equals("AlbumTitle"))
					albumTitle = readAlbumTitle(parser);
				else if (name.equals("Artist"))
					artist = readArtist(parser);
				else if (name.equals("Date"))
					date = readDate(parser);
				else
					skip(parser);
			}
			// decodePath turns &apos; back into a quote before NodeFactory chooses the node type
			// from the path.
			Node node = NodeFactory.create(decodePath(path));
			if (size != null)
				node.setContentLength(Long.parseLong(size));

			if (date != null) {
				try {
					// The pattern expects English weekday and month abbreviations and a 1 to 24
					// hour (kk). An unparseable date is logged, and the node is kept without a
					// modified time.
					SimpleDateFormat sdf = new SimpleDateFormat(
							"EEE MMM dd kk:mm:ss yyyy", Locale.ENGLISH);
					Date modifiedDate = sdf.parse(date);
					node.setModified(modifiedDate);
				} catch (ParseException e) {
					
					App.printStackTrace(e);
				}
			}
			// Album title and artist are applied only when the path produced an audio node; for
			// other nodes they are read and dropped.
			if (node instanceof AudioFileP) {
				if (albumTitle != null)
					((AudioFileP) node).setAlbumTitle(albumTitle);
				if (artist != null)
					((AudioFileP) node).setArtist(artist);
			}
			return node;
		}

		private ArrayList<Node> readFileList(XmlPullParser parser) throws XmlPullParserException,
				IOException {
			ArrayList<Node> nodes = new ArrayList<Node>();
			parser.require(XmlPullParser.START_TAG, ns, "FileList");
			// Runs until the FileList end tag; children other than File are skipped with their
			// whole subtree.
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					String curName = parser.getName();
					if (curName.equals("File"))
						nodes.add(readFile(parser));
					else
						skip(parser);
				}
			}
			return nodes;
		}

		private String readPath(XmlPullParser parser) throws IOException, XmlPullParserException {
			parser.require(XmlPullParser.START_TAG, ns, "Path");
			String path = readText(parser);

			parser.require(XmlPullParser.END_TAG, ns, "Path");
			return path;
		}

		private String readSize(XmlPullParser parser) throws IOException, XmlPullParserException {
			parser.require(XmlPullParser.START_TAG, ns, "Size");
			String size = readText(parser);

			parser.require(XmlPullParser.END_TAG, ns, "Size");
			return size;
		}

		private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
			String text = "";
			// An empty element yields END_TAG rather than TEXT here, so "" is returned with the
			// parser already on the end tag. Otherwise nextTag moves it onto the end tag, which is
			// what the callers' require(END_TAG, ...) expects.
			if (parser.next() == XmlPullParser.TEXT) {
				text = parser.getText();
				parser.nextTag();
			}
			return text;
		}

		private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
			// skip must start on a start tag, or it throws IllegalStateException.
			if (parser.getEventType() != XmlPullParser.START_TAG)
				throw new IllegalStateException();
			// Depth counts nested START_TAG and END_TAG events, so the whole subtree is
			// consumed and the parser stops on the matching end tag.
			for (int depth = 1; depth != 0;) {
				switch (parser.next()) {
				case XmlPullParser.END_TAG:
					depth--;
					break;

				case XmlPullParser.START_TAG:
					depth++;
					break;
				}
			}
		}
	}

}
