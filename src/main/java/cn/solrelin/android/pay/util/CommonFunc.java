/*
 * Static helpers that read this app's manifest metadata, device identifiers and screen info for
 * the payment managers. connecChoose also asks a remote switch service which payment company to
 * use. The per-company lookups switch on the same integer codes that the managers pass to
 * ConnecThread, and most of them re-read the metadata Bundle on every call. connecChoose builds
 * its request URL from getDeviceID, getAppKey, getAppVersion, getDefaultCompany and that company's
 * key and channel. It parses the SAX reply and stores the chosen company through PreferUtil.
 */
package cn.solrelin.android.pay.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.solrelin.android.pay.choose.ChooseItem;
import cn.solrelin.android.pay.choose.ChooseRssKeywordParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

@SuppressLint("NewApi")
public class CommonFunc {
	
	/**
	 * Returns false both when no network is active and when the active one is not connected yet.
	 */
	public static boolean checkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if(networkInfo != null){
			return networkInfo.isConnected();
		}
		return false;
	}
	
	/**
	 * Does blocking network I/O on the calling thread, so it must run off the Android main thread,
	 * where the platform throws NetworkOnMainThreadException. Parser, SAX and I/O errors are only
	 * printed, and the stored company is left unchanged.
	 */
	public static void connecChoose(final Context ctx) {

		try {
			SAXParserFactory spf=SAXParserFactory.newInstance();
	        SAXParser sp=spf.newSAXParser();
	        XMLReader xr = sp.getXMLReader(); 
	        
	        // 不解析远程文档中的外部实体
	        try {
	        	// If the first setFeature throws, the second is skipped; either way parsing goes
	        	// on, because the SAXException is only printed.
	        	xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        	xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        } catch (SAXException e) {
	        	e.printStackTrace();
	        }
	        
	        ChooseRssKeywordParser keywordParser = new ChooseRssKeywordParser();
	        xr.setContentHandler(keywordParser);
	        
	        int defCompany = getDefaultCompany(ctx);
	        // The seven path segments are, in order: device id, manifest appKey, package name,
	        // version code, default company code, and that company's app key and channel id. A
	        // null value is formatted as the text null.
	        String url = "http://pay.example/switch/%s/%s/%s/%d/%d/%s/%s";
	        String report_url = String.format(url, 
	        		getDeviceID(ctx), 
	        		getAppKey(ctx),  
	        		ctx.getPackageName(),
	        		getAppVersion(ctx), 
	        		defCompany, 
	        		getAppKeyByCompany(ctx, defCompany), 
	        		getChannelIDByCompany(ctx, defCompany));
	        // format escapes only '?' and spaces, so a component that contains '?' stays in the
	        // path instead of starting a query; other reserved characters pass through unchanged.
	        InputStream inputStream = new URL(CommonFunc.format(report_url)).openStream();
			PayLog.v(ctx, report_url);
			
	        xr.parse(new InputSource(inputStream));
	        
	        // A missing item or status 0 stores the default company. Status 1 stores the item's
	        // title only if isExsit accepts it, which happens just for 1000 and 1001 with their
	        // metadata present. Any other status stores nothing.
	        ChooseItem item = keywordParser.getItem();
	        if(item == null){
	        	PreferUtil.saveCurCompany(ctx, getDefaultCompany(ctx));
	        }else{
				if(item.getStatus() == 0){
					PreferUtil.saveCurCompany(ctx, getDefaultCompany(ctx));
				}else if(item.getStatus() == 1){
					if(isExsit(ctx,item.getTitle())){
						PreferUtil.saveCurCompany(ctx, item.getTitle());
					}
				}
	        }
		
	} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * For example, "a b?c" becomes "a%20b%3Fc". Applying it again changes nothing, since the
	 * output contains neither character.
	 */
	public static String format(String url) {
		return url.replace("?", "%3F").replace(" ", "%20");
	}
	
	// 拼装URL中的参数函数
	public static String getAppKey(Context context) {

		// Returns null when the package lookup fails, and also when the manifest has no appKey
		// entry, because Bundle.getString returns null for a missing key.
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return appInfo.metaData.getString("appKey");

	}
	
	//根据运营商获取不同运营商的AppKey
	public static String getAppKeyByCompany(Context ctx,int company){
		// Each case reads one metadata key. The getInt cases return "0" when the key is absent.
		// The substring cases drop a fixed number of leading characters, so 1004 turns "abcdef123"
		// into "123"; those entries must exist and be at least that long. Codes with no case, such
		// as 1005, return null.
		String appKey = null;
		Bundle metaDatas;
		try {
			metaDatas = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
			switch (company) {
			case 1002:
				appKey = metaDatas.getInt("EGAME_APP_ID")+"";
				break;
			case 1001:
				appKey = metaDatas.getString("WIIPAY_APP_ID");
				break;
			case 1000:
				appKey = metaDatas.getInt("TP_CHANNEL_ID")+"";
				break;
			case 1003:
				appKey = metaDatas.getString("MM_APP_ID");
				break;
			case 1004:
				appKey = metaDatas.getString("AppId");
				appKey = appKey.substring(6);
				break;
			case 1010:
				appKey = metaDatas.getString("KLWW_CHANNEL_CODE");
				break;
			case 1008:
				appKey = metaDatas.getString("SKY_APP_ID");
				appKey = appKey.substring(4);
				break;
			case 1006:
				appKey = metaDatas.getString("SOHU_APP_ID");
				break;
			case 1007:
				appKey = metaDatas.getString("UUCUN_APP_ID");
				break;
			case 1009:
				appKey = metaDatas.getInt("XM_APP_ID")+"";
				break;
			case 1011:
				appKey = metaDatas.getString("UNION_APP_ID");
				appKey = appKey.substring(6);
				break;
			case 1013:
				appKey = metaDatas.getString("UNIATET_APP_ID");
				appKey = appKey.substring(5);
				break;
			case 1014:
				appKey = metaDatas.getInt("UNIREAD_CP_ID")+"";
				break;
			case 1012:
				appKey = metaDatas.getString("ZHENQU_APP_ID");
				break;
			default:
				break;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return appKey;
	}
	
	/**
	 * Mirrors getAppKeyByCompany but with channel keys. Code 1000 here reads TP_APP_ID, while the
	 * app-key lookup reads TP_CHANNEL_ID. Code 1010 reads KLWW_CHANNEL_CODE in both lookups, so
	 * both return the same value. Codes 1003, 1004 and 1008 drop 2, 7 and 4 leading characters.
	 */
	public static String getChannelIDByCompany(Context ctx,int company){
		String appKey = null;
		Bundle metaDatas;
		try {
			metaDatas = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
			switch (company) {
			case 1002:
				appKey = metaDatas.getInt("EGAME_CHANNEL")+""; 
				break;
			case 1001:
				appKey = metaDatas.getInt("WIIPAY_CHANNEL_CODE")+"";
				break;
			case 1000:
				appKey = metaDatas.getString("TP_APP_ID");
				break;
			case 1003:
				appKey = metaDatas.getString("MM_CHANNEL_CODE");
				appKey = appKey.substring(2);
				break;
			case 1004:
				appKey = metaDatas.getString("fidsms");
				appKey = appKey.substring(7);
				break;
			case 1010:
				appKey = metaDatas.getString("KLWW_CHANNEL_CODE");
				break;
			case 1008:
				// Appending "" turns a missing entry into the four-letter text null, which
				// substring(4) reduces to an empty string instead of throwing.
				appKey = metaDatas.getString("SKY_CHANNEL_CODE")+"";
				appKey = appKey.substring(4);
				break;
			case 1006:
				appKey = metaDatas.getString("SOHU_CHANNEL_CODE");
				break;
			case 1007:
				appKey = metaDatas.getString("UUCUN_CHANNEL_CODE");
				break;
			case 1009:
				appKey = metaDatas.getString("XM_CHANNEL_CODE");
				break;
			case 1011:
				appKey = metaDatas.getString("UNION_CHANNEL_CODE");
				break;
			case 1013:
				appKey = metaDatas.getString("UNIATET_CHANNEL_CODE");
				break;
			case 1014:
				appKey = metaDatas.getInt("UNIREAD_PRODUCT_CODE")+"";
				break;
			case 1012:
				appKey = metaDatas.getString("ZHENQU_CHANNEL_CODE");
				break;
			default:
				break;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return appKey;
	}
	
	//判断应用中是否存在这个渠道号
	public static boolean isExsit(Context ctx,int company){
		// Only codes 1000 and 1001 can return true, and only when their string metadata is
		// present; every other code returns false, so connecChoose never switches to any other
		// company.
		String appKey = null;
		Bundle metaDatas;
		try {
			metaDatas = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
			switch (company) {
			case 1000:
				appKey = metaDatas.getString("TP_APP_ID");
				break;
			case 1001:
				appKey = metaDatas.getString("WIIPAY_APP_ID");
				break;
			default:
				break;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return appKey != null;
		
	}
	
	//根据运营商获取不同运营商的SDK版本
	public static String getSDKVersionByCompany(Context ctx,int company){
		String version = null;
		Bundle metaDatas;
		// Codes 1007 and 1012 return fixed literals without reading the manifest, and codes with
		// no case return null; the getInt cases give "0" when the key is absent.
		switch (company) {
		case 1000:
			try {
				metaDatas = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
				version = metaDatas.getString("TP_SDK_VERSION");
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case 1001:
			try {
				metaDatas = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
				version = metaDatas.getString("WIIPAY_SDK_VERSION");
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case 1002:
			try {
				metaDatas = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
				version = metaDatas.getString("EGAME_SDK_VERSION");
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case 1006:
			try {
				metaDatas = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
				version = metaDatas.getString("SOHU_SDK_VERSION");
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case 1010:
			try {
				metaDatas = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
				version = metaDatas.getInt("KLWW_SDK_VERSION")+"";
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case 1008:
			try {
				metaDatas = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
				version = metaDatas.getInt("SKY_SDK_VERSION")+"";
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case 1003:
			try {
				metaDatas = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
				version = metaDatas.getString("MM_SDK_VERSION");
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case 1007:
			version = "1.4.18";
			break;
		case 1004:
			try {
				metaDatas = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
				version = metaDatas.getString("UNICOM_SDK_VERSION");
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case 1012:
			version = "1";
			break;
		case 1011:
			try {
				metaDatas = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
				version = metaDatas.getString("UNICOMONLINE_SDK_VERSION");
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case 1009:
			try {
				metaDatas = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
				version = metaDatas.getString("XM_SDK_VERSION")+"";
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case 1013:
			try {
				metaDatas = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
				version = metaDatas.getString("UNIATET_SDK_VERSION");
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case 1014:
			try {
				metaDatas = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
				version = metaDatas.getString("UNIREAD_SDK_VERSION");
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			break;
		}
		return version;
	}
	
	//取得应用名称
	public static String getAppName(Context ctx) {

		// getIdentifier returns 0 when no app_name string exists, and getString(0) then throws
		// Resources.NotFoundException, so the resource must be defined.
		int id = ctx.getResources().getIdentifier("app_name", "string", ctx.getPackageName());

		return ctx.getString(id);

	}

	/**
	 * 取得应用版本号
	 */
	public static int getAppVersion(Context ctx) {
		int version = 0;
		try {
			// Gives 0 if the package lookup fails; connecChoose sends this value as a %d segment.
			version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	// 获取设备唯一编号
	public static String getIMEI(Context context) {

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId can return null, for example on a device without telephony; it is turned
		// into an empty string so callers never get null, unlike getImsi.
		String imei = tm.getDeviceId();
		if (imei == null) {
			imei = "";
		}
		return imei;

	}

	public static String getDeviceID(Context ctx) {
		final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		// Concatenating with "" turns a null into the text null, so missing values still hash to a
		// fixed number.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + android.provider.Settings.Secure.getString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

		// The Android id's hash fills the high 64 bits, sign-extended from int. In the low 64
		// bits, the device id hash takes the upper 32 and the SIM serial hash, masked against sign
		// extension, takes the lower 32. For example, hashes 1 and -1 give low bits
		// 0x00000001FFFFFFFF.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
		String deviceId = deviceUuid.toString();

		return deviceId;
	}

	// 获取手机分辨率
	public static String getResolution(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// For example, a 720 by 1280 display gives "720x1280".
		return String.format("%dx%d", screenWidth, screenHeight);
	}

	// 取得当前时间，格式：yyyy-MM-dd%20HH:mm:ss
	public static String getDate() {
		Date d = new Date();

		// The %20 in the pattern contains no letters, so SimpleDateFormat copies it literally
		// between date and time, giving a string that can go straight into a URL, in the device's
		// default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss");
		String dateNowStr = sdf.format(d);

		return dateNowStr;
	}

	// 取得唯一UDID
	public static String getUDID(Context context) {

		// Locks on the passed Context, so calls with the same Context run one at a time.
		synchronized (context) {

			final String androidId = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

			// android_id 为 9774d56d682e549c 时改用设备号生成
			if ("9774d56d682e549c".equals(androidId)) {

				final String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
				try {
					// nameUUIDFromBytes returns the same UUID for the same device id on every
					// call, but a null device id gets a random UUID, which differs from call to
					// call.
					return deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")).toString() : UUID.randomUUID().toString();
				} catch (final UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}

			}

			try {
				// Builds the same kind of name-based UUID, from the Android id's bytes.
				return UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
			} catch (final UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	//获取IMSI
	public static String getImsi(Context ctx){
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// Unlike getIMEI, a null from getSubscriberId, for example when no SIM is present, is
		// returned unchanged.
		String imsi = tm.getSubscriberId();
		return imsi;
	
	}
	
	public static int getTestDataVersion(Context ctx) {
		ApplicationInfo appInfo = null;
		try {
			appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getInt gives 0 when the testdata key is absent, so -1 means only that the
			// package lookup failed.
			return appInfo.metaData.getInt("testdata");
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	//获得默认运营商
	public static int getDefaultCompany(Context ctx){
		ApplicationInfo appInfo = null;
		try {
			appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			// Same convention: 0 for a missing DEFAULT_COMPANY and -1 for a failed lookup;
			// connecChoose stores this value as its fallback.
			return appInfo.metaData.getInt("DEFAULT_COMPANY");
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * 获取assets中的图片
	 * 
	 * 返回drawable对象
	 */
	public static Drawable getDawableFromAsset(Context ctx,String fileName){
		
		InputStream is = null;
		try {
			is = ctx.getAssets().open(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The stream is closed only after decoding, because createFromStream reads from it.
		Drawable drawable = Drawable.createFromStream(is, null);
		try {
			if (is != null) is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return drawable;

	}
}
