/*
 * Test-scope stand-in for the Wi-Fi hard drive (its CGI commands and WebDAV share), not shipped in the app.
 * It runs embedded Tomcat on 127.0.0.1 over a local folder: the folder's subfolders are the drive's
 * partitions, /webdav/* is Tomcat's WebdavServlet over that folder, and /cgi-bin/WiFiDriveCtrl.cgi,
 * /cgi-bin/WiFiEnum.cgi and /security_for_phone.html answer from the folder and a little in-memory state.
 * The site survey comes from stubs/drive/site_survey.txt (one AP a line: ssid|securmode|channel|signal),
 * read relative to the working folder (the project folder under Maven).
 */
package com.SelveRio.PrivateCloud.drive;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.Wrapper;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.servlets.WebdavServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.TomcatURLStreamHandlerFactory;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DriveStandIn {

    public static final String SITE_SURVEY_FILE = "stubs/drive/site_survey.txt";

    private static final String DEFAULT_SSID = "HUBER-Drive";
    private static final String DEFAULT_PASSWORD = "admin";
    private static final List<String> PHOTO = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp");
    private static final List<String> VIDEO = Arrays.asList("avi", "mp4", "mkv", "3gp", "mov", "wmv", "flv", "mpg", "mpeg");
    private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "ogg", "wav", "mid");

    private final File root;
    private Tomcat tomcat;
    private Connector enumConnector;

    // Drive state, guarded by this.
    private String ssid = DEFAULT_SSID;
    private final String user = "admin";
    private String password = DEFAULT_PASSWORD;
    private final String fwVersion = "1.0.0";
    private String connectedAp = "";
    private final String lanIp = "127.0.0.1";
    private final String wanIp = "0.0.0.0";
    private final List<String> lastConnect = new ArrayList<>();
    private final List<String> commands = new ArrayList<>();

    public DriveStandIn(File root) {
        this.root = root.getAbsoluteFile();
    }

    public void start() throws IOException, LifecycleException {
        TomcatURLStreamHandlerFactory.disable();
        tomcat = new Tomcat();
        tomcat.setBaseDir(Files.createTempDirectory("drive-tomcat").toString());
        tomcat.setHostname("127.0.0.1");
        tomcat.setPort(0);
        setUp(tomcat.getConnector());
        enumConnector = new Connector();
        enumConnector.setPort(0);
        setUp(enumConnector);
        tomcat.getService().addConnector(enumConnector);

        Context ctx = tomcat.addContext("", root.getPath());
        Wrapper dav = Tomcat.addServlet(ctx, "webdav", new WebdavServlet());
        dav.addInitParameter("readonly", "false");
        dav.addInitParameter("listings", "true"); // without it WebdavServlet answers PROPFIND with 405
        ctx.addServletMapping("/webdav/*", "webdav");
        Tomcat.addServlet(ctx, "cgi", new CgiServlet());
        ctx.addServletMapping("/cgi-bin/WiFiDriveCtrl.cgi", "cgi");
        ctx.addServletMapping("/cgi-bin/WiFiEnum.cgi", "cgi");
        ctx.addServletMapping("/security_for_phone.html", "cgi");
        tomcat.start();
    }

    private static void setUp(Connector c) {
        c.setProperty("address", "127.0.0.1");
        // The app puts raw SSIDs and passwords in the query; the real drive does not reject them.
        c.setProperty("relaxedQueryChars", "[]|{}^\\`\"<>");
        c.setProperty("relaxedPathChars", "[]|{}^\\`\"<>");
    }

    public int port() {
        return tomcat.getConnector().getLocalPort();
    }

    public int enumPort() {
        return enumConnector.getLocalPort();
    }

    public String host() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() throws LifecycleException {
        if (tomcat != null) {
            tomcat.stop();
            tomcat.destroy();
            tomcat = null;
        }
    }

    /** Every command received (e.g. "cmd_system_reboot"), in order. */
    public synchronized List<String> commands() {
        return new ArrayList<>(commands);
    }

    /** Arguments of the last cmd_connect, decoded: ssid, channel, security[, keyindex, key | password]. */
    public synchronized List<String> lastConnect() {
        return new ArrayList<>(lastConnect);
    }

    private class CgiServlet extends HttpServlet {
        @Override
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            if (req.getServletPath().equals("/security_for_phone.html")) {
                reply(resp, "text/html", "<html><head><title>Security</title></head><body><h1>Security</h1>"
                        + "<p>User: " + esc(user) + "</p></body></html>");
                return;
            }
            String q = req.getQueryString() == null ? "" : req.getQueryString();
            if (q.startsWith("TrendTecWiFi&")) {
                q = q.substring("TrendTecWiFi&".length());
            }
            int amp = q.indexOf('&');
            String cmd = amp < 0 ? q : q.substring(0, amp);
            String arg = amp < 0 ? "" : q.substring(amp + 1);
            synchronized (DriveStandIn.this) {
                commands.add(cmd);
                handle(cmd, arg, resp);
            }
        }
    }

    private void handle(String cmd, String arg, HttpServletResponse resp) throws IOException {
        switch (cmd) {
            case "cmd_get_dev_status":
                xml(resp, "<DevStatus>" + el("SSID", ssid) + el("FwVersion", fwVersion)
                        + el("ConnectAp", connectedAp.isEmpty() ? "none" : connectedAp)
                        + el("LanIp", lanIp) + el("WanIp", wanIp) + "</DevStatus>");
                break;
            case "cmd_get_net_info":
                xml(resp, "<NetInfo>" + el("SSID", ssid) + el("UserName", user) + el("Password", password) + "</NetInfo>");
                break;
            case "cmd_set_ssid":
                ssid = decode(arg);
                text(resp, "ok");
                break;
            case "cmd_set_admin_passwd":
                password = decode(arg);
                text(resp, "ok");
                break;
            case "cmd_load_default":
                ssid = DEFAULT_SSID;
                password = DEFAULT_PASSWORD;
                connectedAp = "";
                text(resp, "load default ok");
                break;
            case "cmd_system_reboot":
                text(resp, "system reboot");
                break;
            case "cmd_get_hdd_capacity": {
                StringBuilder sb = new StringBuilder("<DiskList>");
                for (File part : partitions()) {
                    long mb = 1024L * 1024L;
                    sb.append("<DiskInfo>").append(el("Disk", part.getName()))
                            .append(el("Total", String.valueOf(part.getTotalSpace() / mb)))
                            .append(el("Used", String.valueOf((part.getTotalSpace() - part.getFreeSpace()) / mb)))
                            .append(el("Available", String.valueOf(part.getUsableSpace() / mb)))
                            .append("</DiskInfo>");
                }
                xml(resp, sb.append("</DiskList>").toString());
                break;
            }
            case "cmd_get_photo_list":
                xml(resp, fileList(PHOTO));
                break;
            case "cmd_get_video_list":
                xml(resp, fileList(VIDEO));
                break;
            case "cmd_get_audio_list":
                xml(resp, fileList(AUDIO));
                break;
            case "cmd_get_thumbnail": {
                File f = resolve(arg);
                if (f == null) {
                    resp.sendError(403);
                } else if (!f.isFile()) {
                    resp.sendError(404);
                } else {
                    sendFile(resp, f);
                }
                break;
            }
            case "cmd_get_music_image": {
                File song = resolve(arg);
                File image = null;
                File[] siblings = song == null ? null : song.getAbsoluteFile().getParentFile().listFiles();
                if (siblings != null) {
                    Arrays.sort(siblings);
                    for (File s : siblings) {
                        String ext = ext(s.getName());
                        if (s.isFile() && (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png"))) {
                            image = s;
                            break;
                        }
                    }
                }
                if (image == null) {
                    resp.sendError(404);
                } else {
                    sendFile(resp, image);
                }
                break;
            }
            case "cmd_get_firmware_list": {
                StringBuilder sb = new StringBuilder("<FileList>");
                for (File f : walk(root, new ArrayList<>())) {
                    String name = f.getName();
                    if (!name.endsWith(".bin")) {
                        continue;
                    }
                    String base = name.substring(0, name.length() - 4);
                    String version = base.contains("_") ? base.substring(base.lastIndexOf('_') + 1) : name;
                    sb.append("<File>").append(el("Path", relative(f))).append(el("Version", version)).append("</File>");
                }
                xml(resp, sb.append("</FileList>").toString());
                break;
            }
            case "cmd_firmware_upgrade": {
                File f = resolve(arg);
                if (f != null && f.isFile()) {
                    text(resp, "upgrade 10\nupgrade 50\nupgrade 100");
                } else {
                    text(resp, "upgrade 0\nupgrade fail 050");
                }
                break;
            }
            case "cmd_get_site_survey": {
                StringBuilder sb = new StringBuilder("<SiteSurvey>");
                for (String line : Files.readAllLines(new File(SITE_SURVEY_FILE).toPath(), StandardCharsets.UTF_8)) {
                    String[] p = line.split("\\|");
                    if (p.length < 4) {
                        continue;
                    }
                    sb.append("<AP>").append(el("SSIDName", p[0])).append(el("SecurMode", p[1]))
                            .append(el("APCLIChannel", p[2])).append(el("APCLISignal", p[3]))
                            .append(el("Connected", p[0].equals(connectedAp) ? "1" : "0")).append("</AP>");
                }
                xml(resp, sb.append("</SiteSurvey>").toString());
                break;
            }
            case "cmd_connect": {
                lastConnect.clear();
                // The app sends '&' in an SSID, key or password as "$#38".
                for (String a : arg.split("&", -1)) {
                    lastConnect.add(decode(a).replace("$#38", "&"));
                }
                connectedAp = lastConnect.get(0);
                text(resp, "connect ok");
                break;
            }
            case "cmd_forget_connect":
                connectedAp = "";
                text(resp, "forget ok");
                break;
            case "cmd_get_ip_address":
                xml(resp, "<IpInfo>" + el("IPAddress", lanIp) + "</IpInfo>");
                break;
            default:
                resp.sendError(404, "unknown command " + cmd);
        }
    }

    private List<File> partitions() {
        List<File> parts = new ArrayList<>();
        File[] files = root.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (f.isDirectory()) {
                    parts.add(f);
                }
            }
        }
        return parts;
    }

    private String fileList(List<String> exts) {
        SimpleDateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
        StringBuilder sb = new StringBuilder("<FileList>");
        for (File f : walk(root, new ArrayList<>())) {
            if (exts.contains(ext(f.getName()))) {
                sb.append("<File>").append(el("Path", relative(f))).append(el("Size", String.valueOf(f.length())))
                        .append(el("Date", df.format(new Date(f.lastModified())))).append("</File>");
            }
        }
        return sb.append("</FileList>").toString();
    }

    private static List<File> walk(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (f.isDirectory()) {
                    walk(f, out);
                } else {
                    out.add(f);
                }
            }
        }
        return out;
    }

    /** "/part1/sub/a.jpg" for a file under root. */
    private String relative(File f) {
        return f.getAbsolutePath().substring(root.getPath().length()).replace(File.separatorChar, '/');
    }

    /** The file for an encoded path relative to root, or null when it leaves root. */
    private File resolve(String encoded) throws IOException {
        File f = new File(root, decode(encoded)).getCanonicalFile();
        String r = root.getCanonicalPath();
        return f.getPath().equals(r) || f.getPath().startsWith(r + File.separator) ? f : null;
    }

    private static String decode(String s) {
        try {
            // Percent-decoding only: a '+' stays a '+'.
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String ext(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static String el(String tag, String text) {
        return "<" + tag + ">" + esc(text) + "</" + tag + ">";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void xml(HttpServletResponse resp, String body) throws IOException {
        reply(resp, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body);
    }

    private static void text(HttpServletResponse resp, String body) throws IOException {
        reply(resp, "text/plain", body + "\n");
    }

    private static void reply(HttpServletResponse resp, String type, String body) throws IOException {
        resp.setContentType(type + ";charset=UTF-8");
        PrintWriter w = resp.getWriter();
        w.write(body);
        w.flush();
    }

    private static void sendFile(HttpServletResponse resp, File f) throws IOException {
        String type;
        switch (ext(f.getName())) {
            case "png": type = "image/png"; break;
            case "gif": type = "image/gif"; break;
            case "bmp": type = "image/bmp"; break;
            default: type = "image/jpeg";
        }
        resp.setContentType(type);
        resp.setContentLengthLong(f.length());
        Files.copy(f.toPath(), resp.getOutputStream());
    }
}
