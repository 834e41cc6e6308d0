/*
 * Static bridge between a DiabloLOL instance and native code: it exposes device and package facts,
 * network state, feedback and bulletin web pages, Bluetooth actions, purchase calls and a
 * running-process check, and declares native methods. init must be called first, because most
 * methods dereference sContext and throw a NullPointerException while it is null. Calls that
 * affect the UI either hand a Message to sContext.sendMessage or move onto the UI thread of
 * Bluetooth.getInstance().mActivity with runOnUiThread. digest, getMD5 and
 * ConvertStringFromUTF8ToURL are the only helpers that need no context.
 */
package com.JalroNex.DiabloLOL;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.example.bluetoothdemo.activity.DiviceListActivity;
import com.example.bluetoothdemo.common.Bluetooth;
import com.example.bluetoothdemo.common.RequestResult;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class BLHelper
{
	/**
	 * Assigned only by init.
	 */
	private static DiabloLOL sContext = null;
	public static void init(Handler handler, DiabloLOL context) {
		sContext = context;
	}
	
	/**
	 * Lowercase hex alphabet shared by digest and getMD5.
	 */
	private static final char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
		                                      'a', 'b', 'c', 'd', 'e', 'f' };
	
	/**
	 * 获取MD5数字签名
	 * 
	 * @param getByte
	 *            字节数组
	 * @return String 十六进制表示的MD5字符串
	 */
	public static final String digest(byte[] getByte) {
		try {
			// MD5
			java.security.MessageDigest alga = MessageDigest
					.getInstance("MD5");
			alga.update(getByte);
			byte[] md = alga.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// Each byte yields two characters, high nibble first; the shift on a negative byte
				// sign-extends, but & 0xf keeps only the nibble, so byte 0xAB gives 'a' then 'b'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			// Returns null on any failure, including a null input array.
			return null;
		}
	}
	public static String getVersion() {
		String VersionInfo = "";

		try {
			VersionInfo = sContext.getPackageManager()
					.getPackageInfo(sContext.getPackageName(), 0).versionName;
			// A package without a versionName reports 1.0, while a failed lookup leaves the empty
			// string.
			if (VersionInfo == null) {
				VersionInfo = "1.0";
			}

		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return VersionInfo;
	}
	public static void reYunExit()
	{
		Message m = new Message();
		m.what = DiabloLOL.HANDLER_REYUN_EXIT;
		sContext.sendMessage(m);
	}
	public static String ConvertStringFromUTF8ToURL(String str)
	{
		
		// The one-argument encode uses the platform default charset, which is UTF-8 on Android,
		// and turns spaces into +.
		return URLEncoder.encode(str);
	}
	public static native void setSoundEffectStatue(boolean status);
	public static int CheckNetWork() {
		ConnectivityManager    manager = (ConnectivityManager) sContext.getSystemService (Context.CONNECTIVITY_SERVICE) ;  
        NetworkInfo  info = manager.getActiveNetworkInfo() ;  
        // Returns 1 when an active network exists and reports isAvailable, else 0; unlike
        // BlackName.Check it does not require isConnected.
        if(info!=null && info.isAvailable())
        	return 1;
        else
        	return 0;
        
	}	
	public static void backButtonPrompt()
	{
		Message m = new Message();
		m.what = DiabloLOL.HANDLER_SHOW_BACKPROMPT_DIALOG;
		sContext.sendMessage(m);
	}
	
	public static void openUrlFanKui(int type)
	{
		String deviceID = BLHelper.getDeviceID();
		String appKey = getAppKey();
		String ver = getVersion();
		String model = android.os.Build.MODEL;
		String sdkv = android.os.Build.VERSION.RELEASE; 

		TelephonyManager manager = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
			
		DisplayMetrics dm = new DisplayMetrics();
		sContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		int screenWidth = dm.widthPixels;   	    
		int screenHeight = dm.heightPixels;
			 
		// Screen size written as width x height, for example 1080x1920.
		String	iscr = new StringBuilder().append(screenWidth).append("x").append(screenHeight).toString();
		String carr = manager.getSimOperator();
		// A null or empty SIM operator is replaced by a fixed fallback code.
		if(carr==null||carr.equals(""))
		{
			carr = "46003";
		}
		
		String tmpUrl = "";
		
		// Type 0 opens a path-style URL carrying device id, app key, package, version, screen
		// size, model, OS release, operator and telephony id segments; any other type opens a
		// short query URL with only app key and device id.
		if(type == 0)
		{
		  tmpUrl = "http://app.sdkhost.example/feedback/"+deviceID+"/"+appKey+"/"+sContext.getPackageName()+"/"+ver+"/0/121324242/"+iscr+"/"+model+"/"
				+sdkv+"/"+carr+"/1.0/"+manager.getDeviceId();
		}
		else
		{
			tmpUrl = "http://app.sdkhost.example/feedback/my.php?app="+appKey+"&dv="+deviceID;
		}
		
		
		Log.e("qq","responseUrl===" + tmpUrl);
		
   	    // WebActivity receives the address in the url extra and an empty data extra.
   	    Intent intent = new Intent(sContext, WebActivity.class);
        intent.putExtra("url", tmpUrl);
        intent.putExtra("data",  "");
        sContext.startActivity(intent);
	}
	public static void openUrlHuoJiang()
	{
		String deviceID = BLHelper.getDeviceID();
		String appKey = getAppKey();
		String ver = getVersion();
		String ch = getEmChannel();

		TelephonyManager manager = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
			
		DisplayMetrics dm = new DisplayMetrics();
		sContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		int screenWidth = dm.widthPixels;   	    
		int screenHeight = dm.heightPixels;
			 
		String	iscr = new StringBuilder().append(screenWidth).append("x").append(screenHeight).toString();
		String carr = manager.getSimOperator();
		if(carr==null||carr.equals(""))
		{
		}
		
		// Only device id, app key, version and channel are sent; ch becomes the text null when
		// EMChannel is missing.
		String tmpUrl = "http://bulletin.sdkhost.example/billboard/activity?did="+deviceID+"&appkey="+appKey+"&ver="+ver+"&ch="+ch;
		
		Log.e("qq","responseUrl===" + tmpUrl);
		
   	    Intent intent = new Intent(sContext, WebActivity.class);
        intent.putExtra("url", tmpUrl);
        intent.putExtra("data",  "");
        sContext.startActivity(intent);
	}
	
	/**
     * 获取设备ID（IMEI），无法获得时使用默认值
     * 
     * @return
     */
    public static String getDeviceID()
    { 
    	String imei = null;
 
    	TelephonyManager tm = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
    	imei = tm.getDeviceId();
    	// Falls back to StickGame when the telephony id is null; an empty id is returned
    	// unchanged.
    	if (imei == null)
    	{
    		imei = "StickGame";
    	}
    
      	Log.e("######deviceID#####",imei);
    	return imei;
      

    }
    
    /**
     * 获取WiFi的MAC地址
     * 
     * @return
     */
	public static String getMacID() {
		String mac = null;
		WifiManager wifi = (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);  
        WifiInfo info = wifi.getConnectionInfo();
        mac = info.getMacAddress();
        // A null address is only logged and is still returned as null.
        if(mac == null)
        {
        	Log.e("获取android mac地址失败", "0000000"); 
        }
        Log.e("获取android mac地址 " + mac, "00000000"); 
		return mac;
	}
    
	public static String getAPPSecretString() {
		String secret = "";
		try {
			//获取包名 
			PackageManager pm = sContext.getPackageManager();
			String pkname = sContext.getPackageName();
			
			//---<通过包名来获取相应的签名>---//
			PackageInfo packageinfo = pm.getPackageInfo(pkname, PackageManager.GET_SIGNATURES);
	        Signature[] signatures = packageinfo.signatures;
	        
	        // The secret is the lowercase MD5 hex of the first signing certificate, 32 characters
	        // long, and stays empty if the package lookup fails.
	        secret = digest(packageinfo.signatures[0].toByteArray());

			
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return secret;
	}
    
    public static void onBluetoothHost()
    {
    	// Enabling the adapter and then opening the server run in that order inside one Runnable
    	// on the Bluetooth Activity's UI thread.
    	Bluetooth.getInstance().mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
		        Bluetooth.getInstance().mBtAdapter.enable();
		        
		        Bluetooth.getInstance().openServer();    
			}
		});
    }
    
    public static void onBluetoothDisconnect()
    {
    	Bluetooth.getInstance().mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Bluetooth.getInstance().close();
			}
		});
    }
    public static void onBluetoothClient()
    {
    	Bluetooth.getInstance().mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
		        Bluetooth.getInstance().mBtAdapter.enable();
		        
		        Activity context = Bluetooth.getInstance().mActivity;
		    	Intent intent = new Intent(context, DiviceListActivity.class);
		    	// Started for result with REQUEST_MAIN, so the chosen device comes back through
		    	// that Activity's onActivityResult.
		    	context.startActivityForResult(intent, RequestResult.REQUEST_MAIN);
			}
		});
    }
    
	public static void sendData(String paramString){
		// Runs on the caller's thread, with no hop to the UI thread.
		Bluetooth.getInstance().sendMessage(paramString);
	}
	
	public static void purchaseComplete(String paramString)
	{
		// Forwards a Java-side purchase result to the native buyComplete.
		buyComplete(paramString);
	}
	
	public static void purchase(String paramString) {
		sContext.order(paramString);		
	}
	public static native void buyComplete(String type);
	public static native void buyFailed();
	public static native void receiveData(String paramString);

	public static native void closeShieldLayer();
	public static native void connectSuccess();
	
	public static boolean getIsCrack()
	{
		 //存储正在运行中的作弊软件
		  List<RunningAppProcessInfo> apps = new ArrayList<RunningAppProcessInfo>();
		  ActivityManager mActivityManager = (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
		  List<RunningAppProcessInfo> mRunningProcess = mActivityManager.getRunningAppProcesses();

		  // Process names are compared exactly and case-sensitively, hence both sbstools and
		  // SBSTools are listed.
		  List<String> str = new ArrayList<String>();
		  str.add("GameKiller");
		  str.add("GamePlayer");
		  str.add("GameMaster");
		  str.add("sbstools");
		  str.add("SBSTools");
		  str.add("iapfree");
		  str.add("iGameGuardian");
		  
		  boolean FindCheatSoftware = false;
		  // Returns true when at least one listed name equals a running process name; apps is only
		  // checked for emptiness.
		  for (RunningAppProcessInfo amProcess : mRunningProcess) {
		    for (String i : str)
		    //一款一款轮询，看是否找到了正在运行的作弊软件
			if (i.equals(amProcess.processName))
			  FindCheatSoftware = true;
		    if (FindCheatSoftware)
			//找到了，就取出信息
			apps.add(amProcess);
		    else
			continue;
		  }
		  //如果存在作弊软件
		  if (apps.size() != 0) {
           return true;
		  }
		  else
		  return false;
	}
	
	public static native void webout();
	public static native void exitGame();
	public static String getAppKey()
	{
		String key = null;
		try
		{
			System.out.println("call AppKey");
			ApplicationInfo appInfo = sContext.getPackageManager()
			        .getApplicationInfo(sContext.getPackageName(),
			                PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			// Reads the same appKey meta-data entry as BlackName and returns null if the package
			// lookup fails.
			key = bundle.getString("appKey");
		}
		catch (NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		return key;
	}
	
	public static String getEmChannel() {
		if (sContext != null && !TextUtils.isEmpty("EMChannel")) 
		{
			ApplicationInfo ai = null;
			try 
			{
				PackageManager pm = sContext.getPackageManager();
				if (pm != null)
				{
					ai = pm.getApplicationInfo(sContext.getPackageName(),	PackageManager.GET_META_DATA);
					if(ai != null && ai.metaData != null)
					{
						// Returns null when sContext is unset, the package or its meta-data is
						// missing, or EMChannel is absent; unlike BlackName, no a00000 default is
						// applied.
						return ai.metaData.getString("EMChannel");
					}
				}
			} catch (NameNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static String getMD5(String pString) {
		try
		{
			// getBytes uses the platform default charset, so on Android the UTF-8 bytes are
			// hashed; the hex loop below matches digest.
			byte[] getByte = pString.getBytes();
			java.security.MessageDigest alga= MessageDigest.getInstance("MD5");
			alga.update(getByte);
			byte[] md = alga.digest();
			int j = md.length;
			char str[] = new char[j*2];
			int k =0;
			
			for (int i=0; i<j; i++)
			{
				byte byte0 = md[i];
				str[k++] = hexDigits[byte0 >>> 4 &0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			return null;
		}
	} 
 
}
