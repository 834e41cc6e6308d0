package com.JalroNex.Common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import cn.solrelin.checkversion.util.utils;

import com.JalroNex.DiabloLOL.DiabloLOL;
import com.JalroNex.DiabloLOL.HttpRequest;
import com.JalroNex.DiabloLOL.WebActivity;
import com.example.bluetoothdemo.activity.DiviceListActivity;
import com.example.bluetoothdemo.common.Bluetooth;
import com.example.bluetoothdemo.common.RequestResult;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class BLHelper {
	private static DiabloLOL sContext;
	public static int IPAYTAYPE =3;
	private static final int PAY_DUANXIN_LIMIT = 3000;
	public static final int PAY_INDUANXIN = 1;
	public static final int PAY_INTHIRDWAY = 2;
	public static void init(Handler mHandler, DiabloLOL context)
	{
		sContext = context;
	}
		
	public native static void receiveData(String data);
	public native static void  buySucess( int count);
	public native static void  buyFailed( );
	public native static void  buyComplete(String shopName,int count);
	public native static void exitGame();
	public native static void savePicture();
	public native static void  showShieldLayer( String type);
	public native static void  closeShieldLayer();
	
	public static void  showShieldLayer(  ) { 
		showShieldLayer("");
	}
	
	public native static void onMonthlyContractPurchased(boolean result);
	public native static void toastMsg(String msg);
	public native static void sendReward();
	public native static void setSoundEffectStatue(boolean status);
	
	public static void savePic()
	{
		savePicture();
	}
	 
	
	
	
	
//反向发送
	
	public static void sendData(String data)
	{		
		Bluetooth.getInstance().sendMessage(data);	
	}
	
	
	public static String getDeviceID() {
		
		final String Device_ID = ((TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		String deviceID = Device_ID;
		if(null == deviceID)
		{
			deviceID = "StickGame";
		}
		Log.e("######deviceID#####",deviceID);
		return deviceID;
	}
	
	public static String getDeviceID(Context context) {
		
		final String Device_ID = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		String deviceID = Device_ID;
		if(null == deviceID)
		{
			deviceID = "StickGame";
		}
		Log.e("######deviceID#####",deviceID);
		return deviceID;
	}
	/**
	 * 获取手机版本
	 */
	public static String getVersionRelease()
	{
		return Build.VERSION.RELEASE;
	}
	
	public static Object getJavaActivity(){
		return sContext;
	}
	
	public static String getVersion()
	{
		String version = "";
		try 
		{
			PackageManager pm = sContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(sContext.getPackageName(), 0);
			version = pi.versionName;
			if (version == null)
				version = "1.0";
		}
		catch (Exception e)
		{
			Log.e("VersionInfo", "Exception", e);
		}
		return version;
	}
	
	public static String getVersion(Context context)
	{
		String version = "";
		try 
		{
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			version = pi.versionName;
			if (version == null)
				version = "1.0";
		}
		catch (Exception e)
		{
			Log.e("VersionInfo", "Exception", e);
		}
		return version;
	}
	
	public static String getEmChannel()
	{
		String channel = null;
		if(sContext != null && !TextUtils.isEmpty("EMChannel"))
		{
			try
			{
				PackageManager pm = sContext.getPackageManager();
				if (pm != null)
				{
					ApplicationInfo appInfo = pm
							.getApplicationInfo(sContext.getPackageName(),
									PackageManager.GET_META_DATA);
					if (appInfo != null && appInfo.metaData != null)
						channel = appInfo.metaData.getString("EMChannel");
				}
			} 
			catch (NameNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		
		// 渠道标识
		return channel;
	} 
	
	public static String getEmChannel(Context context)
	{
		String channel = null;
		try
		{
			PackageManager pm = context.getPackageManager();
			if (pm != null)
			{
				ApplicationInfo appInfo = pm
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				if (appInfo != null && appInfo.metaData != null)
					channel = appInfo.metaData.getString("EMChannel");
			}
		} 
		catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		// 渠道标识
		return channel;
	} 
	
	public static String getUMChannel()
	{
		String channel = null;
		if(sContext != null && !TextUtils.isEmpty("UMENG_CHANNEL"))
		{
			try
			{
				PackageManager pm = sContext.getPackageManager();
				if (pm != null)
				{
					ApplicationInfo appInfo = pm
							.getApplicationInfo(sContext.getPackageName(),
									PackageManager.GET_META_DATA);
					if (appInfo != null && appInfo.metaData != null)
						channel = appInfo.metaData.getString("UMENG_CHANNEL");
				}
			} 
			catch (NameNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		
		// 渠道标识
		return channel;
	} 
	
	
	
	public native static void connectSuccess();
	
	public static void onBluetoothHost()
	{
		Bluetooth.getInstance().mActivity.runOnUiThread(new Runnable()
		{	
			public void run()
			{
				Bluetooth.getInstance().mBtAdapter.enable();
				Bluetooth.getInstance().openServer();
			}
		});
	}

	public static void onBluetoothClient()
	{
		Bluetooth.getInstance().mActivity.runOnUiThread(new Runnable()
		{	
			public void run()
			{
				Bluetooth.getInstance().mBtAdapter.enable();
				Intent serverIntent = new Intent(Bluetooth.getInstance().mActivity, DiviceListActivity.class);
				Bluetooth.getInstance().mActivity.startActivityForResult(serverIntent,RequestResult.REQUEST_MAIN);
			}
		});
	}
	
	public static void onBluetoothDisconnect()
	{
		Bluetooth.getInstance().mActivity.runOnUiThread(new Runnable()
		{	
			public void run()
			{
				Bluetooth.getInstance().close();
			}
		});
	}

	public static void opensumbiturl(final byte[] url) {
		DiabloLOL.instance.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				String strUrl = null;
				try {
					strUrl = new String(url, "UTF-8");
				} catch (Exception e) {
				}
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(strUrl));
				DiabloLOL.instance.startActivity(intent);
			}
		});
		
	}
	
	private static final char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
		'e', 'f' };   
	
	public static final String digest(byte[] btInput)   
	{   
		String resultString = null;   
		try {
			MessageDigest mdInst = MessageDigest.getInstance("MD5");  
			mdInst.update(btInput);
			byte[] md = mdInst.digest();   
			// 把密文转换成十六进制的字符串形式   
			int j = md.length;   
			char str[] = new char[j * 2];   
			int k = 0;   
			for (int i = 0; i < j; i++) {   
				byte byte0 = md[i];   
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];   
				str[k++] = hexDigits[byte0 & 0xf];   
			}
			resultString = new String(str);
		}catch(Exception e) {
			
		} 
		return resultString;   
	}
	
	// 获取appKey
	public static String getAppKey() 
	{
		return getAppKey(sContext);
	}

	public static String getAppKey(Context sContext) 
	{
		String appKey = null;
		try 
		{
			System.out.println("call AppKey");
			ApplicationInfo appInfo = sContext.getPackageManager()
					.getApplicationInfo(sContext.getPackageName(),
							PackageManager.GET_META_DATA);
			appKey = appInfo.metaData.getString("appKey");
		} 
		catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return appKey;
	}
	
	public static String getAPPSecretString() 
	{
		return getAPPSecretString(sContext);
	}

	public static String getAPPSecretString(Context sContext) 
	{
		// 通过package manager 获得packagename
		String packageName = sContext.getPackageName();
		String appSecretString = "";

		try
		{
			PackageInfo packageInfo = sContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			Signature[] signatures = packageInfo.signatures;
			appSecretString = digest(packageInfo.signatures[0].toByteArray());

		} 
		catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return appSecretString;
	}
	
	private static void addHeader(HttpGet get,Context context) {
		String signString = "";
		try {
			long nowTime = Calendar.getInstance().getTimeInMillis();

			String apkSecretString = utils.getAPPSecretString(context);

			String appkeyString = String.format("%s", apkSecretString);
			String apiVersionString = String.format("%s", "1.0");
			String signMethodString = String.format("%s", "SNSH");
			String seedString = String.format(nowTime + "");
			signString = String.format("%s", utils.getMD5(String.format("%s%s%s%s%s", "1.0", apkSecretString,
					String.format(nowTime + ""), "SNSH", "YOUR_SIGN_SALT")));

			String uid = utils.getDeviceID(context);
			String pid = utils.getMacID(context);
			String appkey = utils.getAppKey(context);
			String channel = getEmChannel(context);
			String version = getVersion(context);
			get.addHeader("uid", uid);
			get.addHeader("pid", pid);
			get.addHeader("appkey", appkey);
			get.addHeader("X-Em-Apk-Certifiction" , appkeyString);
			get.addHeader("X-Em-Api-Version" , apiVersionString);
			get.addHeader("X-Em-Sign-Method" , signMethodString);
			get.addHeader("X-Em-Seed" , seedString);
			get.addHeader("X-Em-Signature" , signString);
			get.addHeader("channel",channel);
			get.addHeader("version",version);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static String getMD5(String info) {
		String resultString = null;   
		try{
			byte[] btInput = info.getBytes();
			MessageDigest mdInst = MessageDigest.getInstance("MD5");  
			mdInst.update(btInput);
			byte[] md = mdInst.digest();   
			// 把密文转换成十六进制的字符串形式   
			int j = md.length;   
			char str[] = new char[j * 2];   
			int k = 0;   
			for (int i = 0; i < j; i++) {   
				byte byte0 = md[i];   
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];   
				str[k++] = hexDigits[byte0 & 0xf];   
			}
			resultString = new String(str);
		}catch(Exception e){
		}
		return resultString;   
	} 
	
	public static String getMacID() {
		return getMacID(sContext);
	}

	public static String getMacID(Context sContext) {
		WifiManager wm = (WifiManager) sContext
				.getSystemService(Context.WIFI_SERVICE);
		final String macID = wm.getConnectionInfo().getMacAddress();
		if (null == macID) {
			Log.e("获取android mac地址失败", "0000000");
		}

		Log.e("获取android mac地址 " + macID, "00000000");
		return macID;
	}
	
	public static String ConvertStringFromUTF8ToURL(String utf8GB) {  
	    return URLEncoder.encode(utf8GB);  
	}

	public static boolean isHaveSpecialCharacters(String Userid){
		
		Pattern pattern =Pattern.compile("[^0-9a-zA-Z\u4e00-\u9fa5]");
		Matcher matcher=pattern.matcher(Userid);
		return !matcher.find();
		}
 
	public static void doShare(){
		Message message = new Message();
		message.what=DiabloLOL.HANDLER_SHOWSHARE;
		sContext.sendMessage(message);
	}
	 
	public static void backButtonPrompt(){
		Message message = new Message();
		message.what=DiabloLOL.HANDLER_SHOW_BACKPROMPT_DIALOG;
		sContext.sendMessage(message);
	}
	public static String  copyString="";
	public static void copyCode(String name){
		Message message = new Message();
		message.what=DiabloLOL.HANDLER_COPY_CODE;
		BLHelper.copyString=name;
		sContext.sendMessage(message);
	}
	public static void purchaseSucess(int shopID)
	{ 
		BLHelper.buySucess(shopID);
	}
	public static void purchaseComplete(String shopName,int shopPronum)
	{ 
		BLHelper.buyComplete(shopName,shopPronum);
	}
	  
	public static void   purchasepay(String name,int mode){ 
		IPAYTAYPE=mode;  
		sContext.order(name);  
	}
	 
	public static void purchase(String name)
	{ 
		System.out.println("支付key:"+name);
		IPAYTAYPE =3;
		sContext.order(name);   
	} 


	public static boolean getIsCrack(){
		boolean result = false;
		ActivityManager am = (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
		List<String> crackname = new ArrayList<String>();
		crackname.add("GameKiller");
		crackname.add("GamePlayer");
		crackname.add("GameMaster");
		crackname.add("sbstools");
		crackname.add("SBSTools");
		crackname.add("iapfree");
		crackname.add("iGameGuardian");
		for (ActivityManager.RunningAppProcessInfo app : appProcesses) {
			String pName = app.processName;
			for(String l : crackname){
				if(l.equals(pName)){
					result=true;
					break;
				}
			}
			if(result){
				break;
			}
		}
		return result;
	}

	public static int CheckNetWork(){
		ConnectivityManager conn = (ConnectivityManager)sContext.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo netinfo = conn.getActiveNetworkInfo();
		if(netinfo != null && netinfo.isAvailable())
		{
			return 1;
		}
		else
			return 0;
	}
	public static  int GetUniCom() {
		return DiabloLOL.instance.iFromPay;
	}
	public static String testLogin(){
		return "zhang_san_li_si_0123"+"_MMH_T";
	}

	public static int getOpenCTCC(String key,Context context,boolean isShowShieldLayer){ // 1代表上架,2代表上审核 

		if(isShowShieldLayer){
			showShieldLayer();
		}
		int open=1;// 1代表上架,2代表上审核 

		TelephonyManager phoneManager =  (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

		String IMSI = phoneManager.getSimOperator();	 
		int  opId = 0 ;		 
		if(IMSI!=null && (IMSI.trim().equals( "46001") || IMSI.trim().equals( "50501"))){  // 46001联通   50501 vm
			opId = 2 ;
		}
		else if(IMSI!=null && IMSI.trim().equals( "46003")){		// 46003电信
			opId = 1 ;
		}
		 
		if(phoneManager.getSimState()!=TelephonyManager.SIM_STATE_READY ){	
			open = 2 ; 			 
		}
		else {  
			String  ID = phoneManager.getSimSerialNumber(); 
			String deviceID =getDeviceID(context);
			String url = "http://api.gameserver.example/stickman/api/v1/giftSwitch/"+deviceID+"?smhchTime=0"+"&op="+opId+"&id="+ID;
			Log.i("CMCC_OPEN", "url: " + url);  
			HttpGet request = new HttpGet(url); 
			addHeader(request, context);
			HttpClient client = new DefaultHttpClient(new BasicHttpParams());
			try {
				HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ) {  
					String content = retrieveInputStream(response.getEntity());   
					Log.i( "getOpenCTCC", content ); 
					JSONObject jsonObject = new JSONObject(content);

					if (jsonObject.has(key)) {
						open =  Integer.valueOf(jsonObject.getInt(key));
					}

					if(isShowShieldLayer){
						closeShieldLayer();
					}

				}  
				else{
					if(isShowShieldLayer){
						closeShieldLayer();
					}
					return 1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			catch (Exception e) {
				e.printStackTrace();
				return 1;
			}
			finally {
				request.abort();
			} 
		}   

		return open; 

	}
	public native static void webout();

	// 固定服务器地址：清单中以该地址命名的meta-data给出时，换成它的值
	public static String serverUrl(Context context, String url) {
		String host = url.replaceFirst("^\\w+://", "").replaceFirst("[:/?].*$", "");
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			if (meta != null && meta.getString(host) != null) {
				return url.replace(host, meta.getString(host));
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return url;
	}
	public static void openUrlFanKui(int type){	 
		String deviceID = getDeviceID();
		String appKey = getAppKey() ;
		String version = getVersion(); 
		String ch = getEmChannel();  
		TelephonyManager phoneManager =  (TelephonyManager)sContext.getSystemService(Context.TELEPHONY_SERVICE); 
		String  resolving= "";  
		DisplayMetrics dm = new DisplayMetrics();  
		sContext.getWindowManager().getDefaultDisplay().getMetrics(dm);  
		resolving = dm.widthPixels + "x" + dm.heightPixels;    
		String operator=phoneManager.getSimOperator();	  
		if(!operator.equals("") && operator!=null){   
		}   

		String		url= "http://res.gameserver.example/stickmanb/app/customer.html?uid="+deviceID+"&appkey="+appKey+"&ch="+ch;	

		Intent intent = new Intent(sContext, WebActivity.class); 
		intent.putExtra("url", url);  
		intent.putExtra("data",  "");   
		sContext.startActivity(intent); 

	}

	public static void openUrlHuoJiang(){	 
		String deviceID = getDeviceID();
		String appKey = getAppKey() ;
		String version = getVersion(); 
		String ch = getEmChannel();  
		TelephonyManager phoneManager =  (TelephonyManager)sContext.getSystemService(Context.TELEPHONY_SERVICE); 
		String  resolving= "";  
		DisplayMetrics dm = new DisplayMetrics();  
		sContext.getWindowManager().getDefaultDisplay().getMetrics(dm);  
		resolving = dm.widthPixels + "x" + dm.heightPixels;    
		String operator=phoneManager.getSimOperator();	  
		if(!operator.equals("") && operator!=null){   
		}   

		String		url= serverUrl(sContext, "http://203.0.113.20:80/stickman/api/web/rewardList?did="+deviceID+"&appkey="+appKey+"&ver="+version+"&ch="+ch);	

		Intent intent = new Intent(sContext, WebActivity.class); 
		intent.putExtra("url", url);  
		intent.putExtra("data",  "");    
		sContext.startActivity(intent);  
	}

	public static void openHuaWeiShop(String url){			
		Intent intent = new Intent(sContext, WebActivity.class); 
		intent.putExtra("url", url);  
		intent.putExtra("data",  "");   
		sContext.startActivity(intent); 
	}
	
	public static boolean isHaveSim(){
		TelephonyManager telManager =  (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
		int sta = telManager.getSimState();
		boolean result = false;
		if (sta != TelephonyManager.SIM_STATE_ABSENT) {
			result = true;
		} else {
			result = false;
		}
		return result;
	} 
	 
	public static int getOpenBOL() {
		int open = 0;// 是否开启


		String url = serverUrl(sContext, "http://203.0.113.10/stickman/api/v1/benzhen/getBenzhenSwitch?iccid="
				+ ((TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber());
		HttpGet request = new HttpGet(url);
		addHeader(request, sContext);
		try {
			HttpClient client = new DefaultHttpClient(new BasicHttpParams());
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String content = retrieveInputStream(response.getEntity());

				Log.e("getOpenBOL", content);
				JSONObject jsonObject = new JSONObject(content);

				if (jsonObject.has("benzhen")) {
					open = Integer.valueOf((int) jsonObject.getInt("benzhen"));
				}

			} else {
				open = 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			open = 0;
		} catch (Exception e) {
			e.printStackTrace();
			open = 0;
		} finally {
			request.abort();
		}
		Log.e("open ==", open + "");
		return open;

	}

	public static void reYunExit() {

		Message message = new Message();
		message.what = DiabloLOL.HANDLER_REYUN_EXIT;
		sContext.sendMessage(message);
	}

	public static void showInterAD(String name) {
		Log.w("ad", "-----"+ " showInterAD --" + name);
		int index = 0;
		for (int i = 0; i < adTags.length; i++) {
			if (adTags[i].equals(name)) {
				index = i;
				break;
			}
		}
		Message message = new Message();
		message.what = DiabloLOL.HANDLER_SHOW_INTER_AD;
		message.arg1 = index;
		sContext.sendMessage(message);
	}
	
	public static void closeInterAD() {
	}

	public static void  purchaseMonthlyContract(int orderID)
	{ 
		//申请包月功能
		Message message = new Message();
		message.what = DiabloLOL.HANDLER_MONTHCONTRA;
		message.arg1 = orderID;
		sContext.sendMessage(message);

	}

	public static void  showBanner(String name) {
			
			Message message = new Message();
			message.what = DiabloLOL.HANDLER_SHOWBANNER;
			sContext.sendMessage(message);
		
		
	}
	
	public static void hideBanner() {
		Message message = new Message();
		message.what = DiabloLOL.HANDLER_HIDEBANNER;
		sContext.sendMessage(message);
	}
	
	private static String[] adTags = {"pause", "fail", "buycancle", "exit", "win"};

	
	public static void showNYLargeBanner(int i){
			
	}

	public static void showNYTopBanner(String name){
			 
	}

	private static String retrieveInputStream(HttpEntity httpEntity) {
		int length = (int) httpEntity.getContentLength();  
		if (length<0) length=10000;  
		StringBuffer stringBuffer = new StringBuffer(length);  
		try {  
			InputStreamReader inputStreamReader = new InputStreamReader(httpEntity.getContent(), HTTP.UTF_8);  
			char buffer[] = new char[length];  
			int count;
			while ( (count = inputStreamReader.read(buffer, 0, length-1)) > 0) {  
				stringBuffer.append(buffer, 0, count);
			}
		} catch (IllegalStateException e) {  

		} catch (IOException e) {
		} 
		return stringBuffer.toString();  
	}

	private static String getICCID() {
		String iccid = ((TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();

		Log.e("ICCID==", "ICCID==" + iccid);
		return iccid;
	}

	public static  int checkMyPayable() throws JSONException{  // 1 短信 2 第三方
	
		int payway=1;
		TelephonyManager telManager =  (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
		String IMSI = telManager.getSimOperator();
		int  opId = 0 ;
		if(IMSI!=null && (IMSI.trim().equals( "46001") || IMSI.trim().equals( "50501"))){
			opId = 2 ;
		}
		else if(IMSI!=null && IMSI.trim().equals( "46003")){
			opId = 1 ;
		}

		if(telManager.getSimState()!=TelephonyManager.SIM_STATE_READY ){
			payway = 2 ;
		}
		else {
			String iccid = telManager.getSimSerialNumber();

			String url="http://api.gameserver.example/stickman/api/v1/pay/getPayWay?op="+opId+"&id="+iccid;
			HttpGet request = new HttpGet(url); 
			String content;
			try {
				HttpClient client = new DefaultHttpClient(new BasicHttpParams());
				HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode()!=HttpStatus.SC_OK) {  
					return payway;
				}
				content = retrieveInputStream(response.getEntity());   
			}
			catch(Exception e){
				return payway;
			}
			finally { 
				request.abort();
			}
			// 解析失败时异常抛给调用方
			JSONObject jsonObject = new JSONObject(content);
			payway =  Integer.parseInt(jsonObject.getString("payway"));
		}

		 return payway;

	}

	 
	public static int getPayWay(int  payret)
	{  
		int payway=1;// 1短信2第三方
		try {
			payway=checkMyPayable();

			if(1==payway &&payret>PAY_DUANXIN_LIMIT)//超出短信限额(3000) 
			{
				payway=2; 
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return payway;
	}

	public static void  getStrOrderNum(int payret){

		try {
			getOrderNumber(payret);  //第三方
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	 
	private static void getOrderNumber(int m) throws JSONException {
		 
		showShieldLayer();

		long start= System.currentTimeMillis();
			 
		String  	url="http://api.gameserver.example/stickman/api/v1/pay/"+getDeviceID()+"?amount="+m;
		HttpGet request = new HttpGet(url); 
		addHeader(request,sContext);		
		HttpClient client = new DefaultHttpClient(new BasicHttpParams());
		try {
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode()==HttpStatus.SC_OK) {  
				String content = retrieveInputStream(response.getEntity());   
				JSONObject jsonObject = new JSONObject(content);
				String orderid =String.valueOf( jsonObject.getString("orderId"));
				sContext.payThird(orderid);  
				long endTime= System.currentTimeMillis();
				long diff=endTime-start;
				System.out.println("网络请求时间:"+diff);
				closeShieldLayer();
			}
			else{
				Toast.makeText(sContext,  "网络异常，请稍后再试", Toast.LENGTH_LONG).show(); 
				sContext.resetPayIndex();
				closeShieldLayer();
			}
		} 
		catch (Exception e) {
			sContext.resetPayIndex();
			Toast.makeText(sContext,  "网络异常，请稍后再试", Toast.LENGTH_LONG).show(); 
			return;
		}finally{
			request.abort();
		}
		 
 

	}    
	
	
	public static void  doExchangePay() { 
	}
	
	public static void getTrainWifi() {
		try {
			getTrainState();  
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private static void getTrainState() throws JSONException {

		showShieldLayer();

		JSONObject reqObj = new JSONObject();
		reqObj.put("ip","12.12.12.12");
		reqObj.put("pass","1");
		String url = "http://ria.luokuang.com:8888/rw/service/accesswan.html";
		String res = "requestapp={'ip':'12.12.12.12','pass':'1'}";
		String result = HttpRequest.sendPost(url, res);
		String resultCode = String.valueOf( (new JSONObject(result)).getString("status"));
		closeShieldLayer();
		sContext.payTrain(resultCode);  		 
	} 

}
