/*
 * Holds process-wide state shared across screens: endpoint strings for the device's HTTP control
 * interface, the current browse paths for the WebDAV mount and the local device, the layout mode,
 * the nodes being shown and the shared transfer queue. Static helpers send all log output under
 * one tag. On creation it makes sure a cache directory exists on external storage, then chooses
 * the local root path. The constructor records itself as the static instance, so static code can
 * reach a Context through getAppContext and getAppResources.
 */
package com.SelveRio.PrivateCloud;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.SelveRio.PrivateCloud.items.Node;
import com.SelveRio.PrivateCloud.items.TransferItem;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.videolan.vlc.BitmapCache;

public class App extends Application 
{		
	/**
	 * Resolved against the external storage root in onCreate, so the leading slash does not make
	 * it absolute.
	 */
	private static final String  CACHE_PATH = "/Android/data/com.SelveRio.PrivateCloud/cache/";
	private static final String TAG	= "Webdav";
	
	/**
	 * WEBDAV and DEVICE are values for currentMount, while NORMAL_LAYOUT and FULLSCREEN_LAYOUT are
	 * values for currentLayout. WEBDAV and FULLSCREEN_LAYOUT are both 1, so the two sets of
	 * constants must not be mixed.
	 */
	public  static final int WEBDAV = 1;		  
	public  static final int NORMAL_LAYOUT     = 0;		  
	public  static final int FULLSCREEN_LAYOUT = 1;
	public  static final int DEVICE            = 2; 
	public  static final boolean DEVELOPER_MODE = BuildConfig.DEBUG;
	
	/**
	 * Endpoints ending in '&' expect the caller to append further query parameters. The three list
	 * endpoints use the same port as wifiEnumHost.
	 */
	public static final String uriCheckDevModel    = "http://10.10.10.254/cgi-bin/WiFiDriveCtrl.cgi?TrendTecWiFi&cmd_get_device_status";
	public static final String uriConnect          = "http://10.10.10.254/cgi-bin/WiFiDriveCtrl.cgi?TrendTecWiFi&cmd_connect";
	public static final String uriFirmwareUpdate   = "http://10.10.10.254/cgi-bin/WiFiDriveCtrl.cgi?TrendTecWiFi&cmd_firmware_upgrade&";	
	public static final String uriForget           = "http://10.10.10.254/cgi-bin/WiFiDriveCtrl.cgi?TrendTecWiFi&cmd_forget_connect";
	public static final String uriGetAudioList     = "http://10.10.10.254:2568/cgi-bin/WiFiEnum.cgi?TrendTecWiFi&cmd_get_audio_list";
	public static final String uriGetDevStatus     = "http://10.10.10.254/cgi-bin/WiFiDriveCtrl.cgi?TrendTecWiFi&cmd_get_dev_status";
	public static final String uriGetFirmwareList  = "http://10.10.10.254/cgi-bin/WiFiDriveCtrl.cgi?TrendTecWiFi&cmd_get_firmware_list";
	public static final String uriGetHddCapacity   = "http://10.10.10.254/cgi-bin/WiFiDriveCtrl.cgi?TrendTecWiFi&cmd_get_hdd_capacity";
	public static final String uriGetIpAddress     = "http://10.10.10.254/cgi-bin/WiFiDriveCtrl.cgi?TrendTecWiFi&cmd_get_ip_address";
	public static final String uriGetMusicImage    = "http://10.10.10.254/cgi-bin/WiFiEnum.cgi?TrendTecWiFi&cmd_get_music_image&";
	public static final String uriGetNetInfo       = "http://10.10.10.254/cgi-bin/WiFiDriveCtrl.cgi?TrendTecWiFi&cmd_get_net_info";
	public static final String uriGetPhotoList     = "http://10.10.10.254:2568/cgi-bin/WiFiEnum.cgi?TrendTecWiFi&cmd_get_photo_list";
	public static final String uriGetSiteSurvey    = "http://10.10.10.254/cgi-bin/WiFiDriveCtrl.cgi?TrendTecWiFi&cmd_get_site_survey";
	public static final String uriGetThumbnail     = "http://10.10.10.254/cgi-bin/WiFiEnum.cgi?TrendTecWiFi&cmd_get_thumbnail&";
	public static final String uriGetVideoList     = "http://10.10.10.254:2568/cgi-bin/WiFiEnum.cgi?TrendTecWiFi&cmd_get_video_list";
	public static final String uriLoadDefault      = "http://10.10.10.254/cgi-bin/WiFiDriveCtrl.cgi?TrendTecWiFi&cmd_load_default";	
	public static final String uriSecurityForPhone = "http://10.10.10.254/security_for_phone.html";
	public static final String uriSetAdminPasswd   = "http://10.10.10.254/cgi-bin/WiFiDriveCtrl.cgi?TrendTecWiFi&cmd_set_admin_passwd&";
	public static final String uriSetSsid          = "http://10.10.10.254/cgi-bin/WiFiDriveCtrl.cgi?TrendTecWiFi&cmd_set_ssid&";
	public static final String uriSetTime          = "http://10.10.10.254/cgi-bin/WiFiDriveCtrl.cgi?TrendTecWiFi&cmd_set_time&"; 
	public static final String uriSystemReboot     = "http://10.10.10.254/cgi-bin/WiFiDriveCtrl.cgi?TrendTecWiFi&cmd_system_reboot";
	public static final String SLEEP_INTENT = "org.videolan.vlc.SleepIntent";
	
	public static Node currentShowFileType;

	private static App instance;
	public static String wifiAccount            = "WIFI_ACCOUNT_PLACEHOLDER";
	public static String wifiPassword           = "WIFI_PASSWORD_PLACEHOLDER";
	/**
	 * Base URLs. wifiEnumHost matches the port of the list endpoints, and wifiMutliMediaHost names
	 * port 80 explicitly.
	 */
	public static String wifiHost               = "http://10.10.10.254";
	public static String wifiEnumHost           = "http://10.10.10.254:2568";
	public static String wifiMutliMediaHost     = "http://10.10.10.254:80";
	/**
	 * Each root is paired with a current path, and both start out equal. set_local_device_path may
	 * replace both device values together.
	 */
	public static String wifiRootPath           = "/webdav/";
	public static String wifiPath               = "/webdav/";
	public static String deviceRootPath         = "/sdcard/";
	public static String devicePath             = "/sdcard/";
	/**
	 * The app starts on the local device mount until switchMount changes it.
	 */
	public static int  currentMount             = DEVICE;
	public static ArrayList<Node> showNodes     = new ArrayList<Node>();
	public static int currentShowPosition       = 0;
	public static int currentLayout             = NORMAL_LAYOUT;
	public static File cacheDirectory;
	/**
	 * Iterators of CopyOnWriteArrayList work on a snapshot, so threads can add or remove transfers
	 * while others loop without a ConcurrentModificationException. Each write copies the backing
	 * array.
	 */
	public static CopyOnWriteArrayList<TransferItem> transferItems = new CopyOnWriteArrayList<TransferItem>();
	public static TransferItem stopTransferItem = null;
	/**
	 * Read once when the class loads.
	 */
	public static String PhoneModel = Build.MODEL;
	public static void d(String msg)
	{
		Log.d(TAG, msg);
	}

	public static void e(String msg)
	{
		Log.e(TAG, msg);
	}

	public static void i(String msg)
	{
		Log.i(TAG, msg);
	}

	public void init_val(){
		set_local_device_path();
	}
	
	/**
	 * Returns the instance the constructor stored. If there is none, it builds one and calls
	 * onCreate on it directly, which also creates the cache directory and sets the local paths.
	 */
	public static App instance()
	{
		if(instance==null){
			instance = new App();
			instance.onCreate();
		}
		return instance;
	}

	public static boolean isFullScreen()
	{
		return (currentLayout == FULLSCREEN_LAYOUT);
	}
	/**
	 * A substring match, so any model name containing the fixed marker counts.
	 * ApClientModeActivity uses this to choose its large layout.
	 */
	public static boolean isTP81200QC()
	{
		boolean QC = false;
        if(PhoneModel.indexOf("TP8-1200QC")>=0)
		    QC = true;
		return QC;
	}
	/**
	 * Logs the message and toString, then each frame at error level. A null message is
	 * concatenated as "null".
	 */
	public static void printStackTrace(Exception e)
	{
		Log.e(TAG,e.getMessage() + ":" + e.toString());
		StackTraceElement stacks[] = e.getStackTrace();
		for(StackTraceElement stack : stacks)
		{
			Log.e(TAG,stack.toString());
		}
	}

	// Prefer /storage/ as the local root when it can be listed
	public static void set_local_device_path(){
		String prefer_path = "/storage/";
		File f = new File(prefer_path);
		// listFiles returns null when the path is not a readable directory. In that case the
		// /sdcard/ defaults stay in place.
		if(f.listFiles()!=null){
			deviceRootPath = prefer_path;
			devicePath = prefer_path;
		}
	}
	/**
	 * mask is passed to Log.println as the priority, for example Log.WARN, and is used for the
	 * header and every frame.
	 */
	public static void printStackTrace(Exception e,int mask)
	{
		Log.println(mask,TAG,e.toString());
		StackTraceElement stacks[] = e.getStackTrace();
		for(StackTraceElement stack : stacks)
		{
			Log.println(mask,TAG,stack.toString());
		}
	}
	public static void printStackTrace(String tag,Exception e)
	{
		Log.e(TAG,tag);
		Log.e(TAG,e.toString());
		StackTraceElement stacks[] = e.getStackTrace();
		for(StackTraceElement stack : stacks)
		{
			Log.e(TAG,stack.toString());
		}
	}
	/**
	 * Each frame is written twice: once at error level and once at the mask priority.
	 */
	public static void printStackTrace(String tag,Exception e,int mask)
	{
		Log.println(mask,TAG,tag);
		Log.println(mask,TAG,e.toString());
		StackTraceElement stacks[] = e.getStackTrace();
		for(StackTraceElement stack : stacks)
		{
			Log.e(TAG,stack.toString());
			Log.println(mask,TAG,stack.toString());
		}
	}
	/**
	 * Accepts any int without checking it.
	 */
	public static void switchMount(int mount)
	{
		currentMount = mount;
	}
	
	/**
	 * Creates an exception only to capture the current stack, whose first frame is Trace itself.
	 * Only frames whose text contains the fixed substring are logged.
	 */
	public static void Trace()
	{
		Exception e = new Exception();
		StackTraceElement stacks[] = e.getStackTrace();
		for(StackTraceElement stack : stacks)
		{
			if(stack.toString().contains("exampledev"))
			{
				Log.d(TAG,stack.toString());
			}
		}
	}
	
	public static void TraceAll()
	{
		Exception e = new Exception();
		StackTraceElement stacks[] = e.getStackTrace();
		for(StackTraceElement stack : stacks)
		{
			Log.d(TAG,stack.toString());
		}
	}

	public static void v(String msg)
	{
		Log.v(TAG, msg);
	}

	public static void w(String msg)
	{
		Log.w(TAG, msg);
	}
	
	/**
	 * Android constructs the Application once per process, so instance is set before onCreate
	 * runs. The most recently constructed App replaces any earlier one.
	 */
	public App()
	{
		instance = this;
	}

	/**
	 * Uses getApplicationContext, which depends on the base context that the framework attaches.
	 */
	public SharedPreferences getSettings()
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		return sp;
	}

	@Override
	public void onCreate() {
		// mkdirs also creates any missing parent directories under external storage.
		cacheDirectory = new File(Environment.getExternalStorageDirectory(),CACHE_PATH);
		if (!cacheDirectory.exists())
		{
			cacheDirectory.mkdirs();
		}
		// Path selection runs after the cache setup, each time onCreate runs.
		init_val();

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.w(TAG, "System is running low on memory");
		// Empties the shared bitmap cache so its memory can be reclaimed.
		BitmapCache.getInstance().clear();
	}

	public static Context getAppContext()
	{
		return instance;
	}

	public static Resources getAppResources()
	{
		// Returns null before any App exists. getAppContext has no such guard and simply returns
		// the field.
		return instance == null ? null : instance.getResources();
	}
}
