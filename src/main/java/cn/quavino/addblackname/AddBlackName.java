/*
 * Checks with a remote server whether this app is flagged and, if so, shows a blocking dialog that
 * either opens a download link or ends the app. The constructor reads appKey, channel and debug
 * flag from manifest metadata into static fields, so it must run before Check. When a network is
 * connected, Check queries the server on a background thread and caches the returned status,
 * title, description and link in preferences; when offline, it replays the cached result. The
 * dialog is raised through mHandler, and the context must be an Activity because the dialog code
 * and button handlers cast it.
 */
package cn.quavino.addblackname;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.solrelin.checkversion.item.UpdateItem;
import cn.solrelin.checkversion.util.PreferUtil;
import cn.solrelin.checkversion.util.VerLog;
import cn.solrelin.checkversion.util.utils;

import com.JalroNex.Common.BLHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class AddBlackName {

	/**
	 * All state is static, so the context and metadata from the most recent constructor call serve
	 * every later check.
	 */
	private static Context mContext;
	private static String sKey;
	private static String sChannel;
	private static float fDensity;
	private static boolean bDebug;
	private static UpdateItem updateItem;
	public static final String SDK_VERSION = "1.0.0";
	private static String sLanguage;

	private static final String URL_BLACK_TITLE = "http://203.0.113.10:80/stickman/api/v1/sign/confirmSign";
	private static final String URL_BLACK_TITLE_DEBUG = "http://203.0.113.20/stickman/api/v1/sign/confirmSign";
	private static final String URL_BLACK_CONTENT = "?did=%s&appkey=%s&ver=%s&ch=%s&lang=%s&pkgname=%s&mac=%s&sdkver=%s&sign=%s";

	public AddBlackName(Context context) {
		mContext = context;

		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			sKey = bundle.getString("appKey");
			sChannel = bundle.getString("EMChannel");
			bDebug = bundle.getBoolean("debug");
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// Defaults the channel when the manifest has no EMChannel entry or the package lookup
		// failed.
		if (sChannel == null) {
			sChannel = "a00000";
		}
		fDensity = context.getResources().getDisplayMetrics().density;
	}

	public static void CheckBlackName() {
		Check();
	}

	private static final int MSG_SHOW_DIALOG = 0x3e8;
	private static final int MSG_DISMISS_DIALOG = 0x3e9;
	
	/**
	 * The language is recorded here for both the query string and the dialog button labels.
	 */
	public static void Check() {
		sLanguage = Locale.getDefault().getLanguage();
		ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// Offline, only a cached status of 1103 shows the dialog again; any other cached value
		// does nothing.
		if (activeNetInfo != null && activeNetInfo.isConnected()) {
			new Thread() {
				@Override
				public void run() {
					String uid = utils.getDeviceID(mContext);
					int versionCode = 0;
					try {
						PackageManager pm = mContext.getPackageManager();
						versionCode = pm.getPackageInfo(mContext.getPackageName(), 0).versionCode;
					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}

					WifiManager wifiMgr = (WifiManager)mContext.getSystemService("wifi");
					WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
					// appSign is the literal prefix followed by the secret string, and it fills
					// the sign parameter of the query.
					String appSign = String.format("X-Em-Apk-Certifiction%s", utils.getAPPSecretString(mContext));
					String url;
					String macId = wifiInfo.getMacAddress();

					// The base comes from BLHelper.serverUrl with the debug address passed in; the
					// nine placeholders take uid, key, version code, channel, language, package
					// name, MAC, SDK version and sign, in that order.
					url = String.format(BLHelper.serverUrl(mContext, URL_BLACK_TITLE_DEBUG) + URL_BLACK_CONTENT, uid, sKey, versionCode, sChannel,
							sLanguage, mContext.getPackageName(), macId, SDK_VERSION, appSign);
					loadData(url);
				}
			}.start();
		} else {
			if (PreferUtil.getIntValue(mContext, "BLACK_ITATUS") == 1103) {
				updateItem = new UpdateItem();
				updateItem.setStatus(PreferUtil.getIntValue(mContext, "BLACK_ITATUS"));
				updateItem.setTitle(PreferUtil.getStrValue(mContext, "BLACK_STITLE"));
				updateItem.setDescription(PreferUtil.getStrValue(mContext, "BLACK_SMESSAGE"));
				updateItem.setLink(PreferUtil.getStrValue(mContext, "BLACK_SURL"));
				popKuangInfo();
			}
		}
	}//end Check


	/**
	 * Runs on the worker thread. It sends a GET with device identifiers and signed headers, parses
	 * the responseBody object from a 200 reply, caches it and requests the dialog for status 1103.
	 * A null or empty url returns at once, and any exception is only printed.
	 */
	private static void loadData(String url) {
		if (null == url || url.equals("")) {
			return;
		}
		try {
			// 创建HttpGet对象
			HttpClient client = new DefaultHttpClient();//创建
			HttpGet httpGet = new HttpGet(url);

			long time = Calendar.getInstance().getTimeInMillis();
			String templateId = utils.getAPPSecretString(mContext);
			String X_Em_Apk_Certifiction = String
								.format("%s", templateId);
			String X_Em_Api_Version = String.format("%s", "1.0");
			String X_Em_Sign_Method = String.format("%s", "SNSH");
			String X_Em_Seed = String.format(time + "");
			// The signature is the MD5 of API version, secret string, timestamp, sign method and
			// the fixed secret, joined in this order; X-Em-Seed carries the same time value, so
			// both must come from one reading.
			String signature = utils.getMD5(String.format("%s%s%s%s%s", "1.0",
					templateId, time + "", "SNSH", "YOUR_SIGN_SECRET"));
			String X_Em_Signature = String.format("%s", signature);

			String uid = utils.getDeviceID(mContext);

			String pid = utils.getMacID(mContext);
			String appkey = utils.getAppKey(mContext);
			httpGet.addHeader("uid", uid);
			httpGet.addHeader("pid", pid);
			httpGet.addHeader("appkey", appkey);
			httpGet.addHeader("X-Em-Apk-Certifiction", X_Em_Apk_Certifiction);
			httpGet.addHeader("X-Em-Api-Version", X_Em_Api_Version);
			httpGet.addHeader("X-Em-Sign-Method", X_Em_Sign_Method);
			httpGet.addHeader("X-Em-Seed", X_Em_Seed);
			httpGet.addHeader("X-Em-Signature", X_Em_Signature);

			// 服务器的响应对象，其中包括响应体和响应头
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				// 读取内容的输入流
				InputStream is = entity.getContent();
				InputStreamReader isr = new InputStreamReader(is, "utf-8");
				BufferedReader buff = new BufferedReader(isr);
				StringBuffer sb = new StringBuffer();
				String str;
				while ((str = buff.readLine()) != null) {
					sb.append(str);
				}
				JSONObject jsAll = new JSONObject(sb.toString());

				if (null != jsAll) {
					JSONObject jsobj = jsAll.getJSONObject("responseBody");

					updateItem = new UpdateItem();
					updateItem.setStatus(jsobj.getInt("status"));
					// Title, description and link are read only for status 1103; for other
					// statuses they are saved from a new UpdateItem that never had them set.
					if (updateItem.getStatus() == 1103) {
						updateItem.setTitle(jsobj.getString("authTitle"));
						updateItem.setDescription(jsobj
								.getString("authDesc"));
						updateItem.setLink(jsobj.optString("authApkUrl"));
					}
					
					// Caching every result lets a later offline Check reuse the latest server
					// answer.
					PreferUtil.saveIntValue(mContext, "BLACK_ITATUS",
							updateItem.getStatus());
					PreferUtil.saveStrValue(mContext, "BLACK_STITLE",
							updateItem.getTitle());
					PreferUtil.saveStrValue(mContext, "BLACK_SMESSAGE",
							updateItem.getDescription());
					PreferUtil.saveStrValue(mContext, "BLACK_SURL",
							updateItem.getLink());

                    // The dialog is requested through mHandler rather than built here, because
                    // this code runs off the UI thread.
                    if (updateItem.getStatus() == 1103) {
						mHandler.sendEmptyMessage(MSG_SHOW_DIALOG);
					}

				} else {
					return;
				}
			}

			client.getConnectionManager().shutdown();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	
	/**
	 * Returns early when the Activity is finishing, so no dialog is attached to a closing window.
	 */
	private static void popKuangInfo() {
		if (((Activity)mContext).isFinishing()) {
			return;
		}
		
		VerLog.v("有侵权");
		String positiveBtn, negativeBtn;
		if (sLanguage.equals("zh")) {
			// An empty link means there is nothing to download, so the positive button is a plain
			// confirm; labels are Chinese only when the language is zh.
			if ("".equals(updateItem.getLink())) {
				positiveBtn = "确定";
			} else {
				positiveBtn = "下载";
			}
			negativeBtn = "退出";
		} else {
			if ("".equals(updateItem.getLink())) {
				positiveBtn = "OK";
			} else {
				positiveBtn = "Download";
			}
			negativeBtn = "Exit";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(updateItem.getTitle());
		builder.setMessage(updateItem.getDescription());
		builder.setPositiveButton(positiveBtn, mWarnClick);
		builder.setNegativeButton(negativeBtn, mWarnClick);
		// The dialog cannot be cancelled, so back presses and outside touches do not dismiss it
		// and the user must choose one of the two buttons.
		builder.setCancelable(false).show();
	}

	/**
	 * MSG_DISMISS_DIALOG sets showFlag to 1, which leads to no action.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int showFlag = -1;
			VerLog.v("msg.what======" + msg.what);
			switch (msg.what) {
			case MSG_SHOW_DIALOG:
				showFlag = 0;
				break;
			case MSG_DISMISS_DIALOG:
				showFlag = 1;
				break;
			}
			if (showFlag == 0) {
				popKuangInfo();
			} else if (showFlag == 1) {
			}
		}
	};

	/**
	 * Both buttons finish the Activity. The negative button, and the positive button when the link
	 * is empty, also end the process; the positive button with a link opens that link through
	 * ACTION_VIEW before finishing.
	 */
	private static android.content.DialogInterface.OnClickListener mWarnClick = new android.content.DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int btnId) {
			if (btnId == DialogInterface.BUTTON_POSITIVE) {
				VerLog.v(bDebug, "click link=" + updateItem.getLink());
				if ("".equals(updateItem.getLink())) {
					((Activity)mContext).finish();
					System.exit(1);
					android.os.Process.killProcess(android.os.Process.myPid());
				} else {
					// The intent is started from the Activity context, so it needs no new-task
					// flag.
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.setData(Uri.parse(updateItem.getLink()));
					mContext.startActivity(intent);
					((Activity)mContext).finish();
				}
			} else if (btnId == DialogInterface.BUTTON_NEGATIVE) {
				dialog.cancel();
				((Activity)mContext).finish();
				System.exit(1);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	};

}// end class
