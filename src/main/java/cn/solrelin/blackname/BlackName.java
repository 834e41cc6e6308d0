/*
 * Asks a remote version-check service whether this app build is blocked, and on status 1103 shows
 * a non-cancelable dialog that either opens a download link or closes the app. The constructor
 * reads the app key, channel and debug flag from manifest meta-data. Check then either starts a
 * background thread that builds the request URL and calls loadData, or, when offline, replays the
 * last saved answer from preferences. loadData signs the request, parses the JSON reply, stores it
 * through PreferUtil and posts MSG_SHOW_DIALOG to mHandler so popKuangInfo runs on that handler's
 * thread. The Context passed in must be an Activity, because the dialog code and the click
 * listener cast it.
 */
package cn.solrelin.blackname;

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
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.solrelin.checkversion.item.UpdateItem;
import cn.solrelin.checkversion.util.PreferUtil;
import cn.solrelin.checkversion.util.VerLog;
import cn.solrelin.checkversion.util.utils;

import java.io.BufferedReader;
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

public class BlackName {
    /**
     * Read from the "debug" meta-data flag; it picks the test host URL and enables the VerLog
     * calls that take it.
     */
    private boolean bDebug;
    /**
     * appKey meta-data value sent as the appkey query parameter; it stays null if the meta-data
     * lookup fails.
     */
    private String sKey;
    private String sChannel;
    private Context mContext;
    private float fDensity;
    /**
     * Holds the latest answer, filled either from the server in loadData or from saved preferences
     * in Check; popKuangInfo and mWarnClick read its title, description and link.
     */
    private UpdateItem updateItem;
    /**
     * Set on each Check call and used to pick Chinese or English button labels, so popKuangInfo
     * must not run before Check.
     */
    private String sLanguage;
    public static final String SDK_VERSION = "1.0.0";
    
    private static final String URL_BLACK_TITLE_DEBUG = "http://if.test.sdkhost.example/vercheck/version/check?";
    private static final String URL_BLACK_TITLE = "http://if.sdkhost.example/vercheck/version/check?";
    /**
     * Eight %s slots filled in order: device id, app key, version code, channel, language, package
     * name, MAC and SDK version; the int version code is printed through %s as its decimal text.
     */
    private static final String URL_BLACK_CONTENT = "did=%s&appkey=%s&ver=%s&ch=%s&lang=%s&pkgname=%s&mac=%s&sdkver=%s";
    
    /**
     * What value posted to mHandler once a blocking answer has been parsed.
     */
    private static final int MSG_SHOW_DIALOG = 1000;
    private static final int MSG_DISMISS_DIALOG = 1001;
    
    public BlackName(Context context){
    	mContext = context;
    	
		try {
			ApplicationInfo appInfo = mContext.getPackageManager()
			        .getApplicationInfo(context.getPackageName(),
			                PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			// All three values come from the application's manifest meta-data; bDebug is false
			// when the debug key is absent.
			sKey = bundle.getString("appKey");
            sChannel = bundle.getString("EMChannel");
            bDebug = bundle.getBoolean("debug");
		} catch (NameNotFoundException e) {
		    e.printStackTrace();
		}
		// Covers both a missing EMChannel entry and a failed package lookup, giving the channel
		// a00000.
		if (null == sChannel){
		    sChannel = "a00000";
		}
		fDensity = context.getResources().getDisplayMetrics().density;
    }
    
    public void Check() {
        // Captured on the calling thread before the worker starts, so the URL and the later dialog
        // use the same language.
        sLanguage = Locale.getDefault().getLanguage();
        
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        // Only an active, connected network triggers a request; otherwise the cached answer is
        // used.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            // Network work runs off the calling thread, and the result comes back through
            // mHandler.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    String did = utils.getDeviceID(mContext);
                    // Stays 0 if the package lookup fails, so the request then carries ver=0.
                    int ver = 0;
                    try {
                        ver = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
                    } catch (NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                    String mac = wifi.getConnectionInfo().getMacAddress();

                    String sUrl;
                    if (bDebug) {
                        sUrl = String.format(URL_BLACK_TITLE_DEBUG + URL_BLACK_CONTENT, did, sKey, ver, sChannel, sLanguage, mContext.getPackageName(), mac, SDK_VERSION);
                    } else {
                        sUrl = String.format(URL_BLACK_TITLE + URL_BLACK_CONTENT, did, sKey, ver, sChannel, sLanguage, mContext.getPackageName(), mac, SDK_VERSION);
                    }
                    loadData(sUrl);
                }
            };
            thread.start();
        } else {
            // Offline path: only a saved status of 1103 rebuilds the item, and getIntValue returns
            // 0 when nothing was saved, so a first offline run shows nothing.
            if(PreferUtil.getIntValue(mContext, PreferUtil.PREFER_TAG_BLACK_ITATUS) == 1103){
            	updateItem = new UpdateItem();
            	updateItem.setStatus(PreferUtil.getIntValue(mContext, PreferUtil.PREFER_TAG_BLACK_ITATUS));
                updateItem.setTitle(PreferUtil.getStrValue(mContext, PreferUtil.PREFER_TAG_BLACK_STITLE));
                updateItem.setDescription(PreferUtil.getStrValue(mContext, PreferUtil.PREFER_TAG_BLACK_SMESSAGE));
                updateItem.setLink(PreferUtil.getStrValue(mContext, PreferUtil.PREFER_TAG_BLACK_SURL));
                // show dialog
                popKuangInfo();	
            }
            // Logged on every offline call, whether or not the dialog was shown.
            VerLog.v("connect error!!");
        }
    }

    private void loadData(String surl) {
        VerLog.v(bDebug, "surl= " + surl);
        if(surl == null || surl.equals(""))
            return ;
        
        // Any exception here (network, JSON parsing, a missing key) is caught and printed, and no
        // dialog is shown for that call.
        try {
            HttpClient client = new DefaultHttpClient();
            // 请求参数
            HttpGet get = new HttpGet(surl);
            // 增加授权参数
            long times = Calendar.getInstance().getTimeInMillis();

            // The secret is sent in a header and is also part of the signed string.
            String APP_SEC = utils.getAPPSecretString(mContext);
            String APP_CER = "SNSH";
            String APP_VER = "1.0";

            // The signed string is version, secret, millisecond timestamp and method joined
            // without separators, for example "1.0" + S + T + "SNSH", which is then hashed with
            // utils.getMD5.
            String signature = String.format("%s%s%s%s", APP_VER, APP_SEC, String.format(times + ""), APP_CER);
            signature = utils.getMD5(signature);

            String X_Em_Apk_Certifiction = String.format("%s", APP_SEC);
            String X_Em_Api_Version = String.format("%s", APP_VER);
            String X_Em_Sign_Method = String.format("%s", APP_CER);
            // Uses the same times value as the signature, so the seed header and the signature
            // agree.
            String X_Em_Seed = String.format(times + "");
            String X_Em_Signature = String.format("%s", signature);

            get.addHeader("X-Em-Apk-Certifiction", X_Em_Apk_Certifiction);
            get.addHeader("X-Em-Api-Version", X_Em_Api_Version);
            get.addHeader("X-Em-Sign-Method", X_Em_Sign_Method);
            get.addHeader("X-Em-Seed", X_Em_Seed);
            get.addHeader("X-Em-Signature", X_Em_Signature);
            
            // Non-200 responses are dropped without saving anything, and the connection manager is
            // still shut down below.
            HttpResponse response = client.execute(get);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // 接收返回数据

                HttpEntity httpEntity = response.getEntity();
                InputStreamReader inputStreamReader = new InputStreamReader(
                        httpEntity.getContent(), "UTF-8");
                BufferedReader bufferedReader = new BufferedReader(
                        inputStreamReader);
                StringBuffer buffer = new StringBuffer();
                String content;
                // Lines are joined without their line breaks, which the JSON parser tolerates.
                while ((content = bufferedReader.readLine()) != null) {
                    buffer.append(content);
                }

                // 解析数据
                JSONObject object = new JSONObject(buffer.toString());
                VerLog.v("json = " + object.toString());
                if (object == null)
                    return;
                // A fresh item replaces any earlier one; for statuses other than 1103 the title,
                // description and link are not set here.
                updateItem = new UpdateItem();
                updateItem.setStatus(object.getInt("error"));
                if (updateItem.getStatus() == 1103) {
                    JSONObject Data = object.getJSONObject("data");
                    updateItem.setTitle(Data.getString("authTitle"));
                    updateItem.setDescription(Data.getString("authDesc"));
                    updateItem.setLink(Data.getString("authApkUrl"));
                }
                // Every parsed answer is saved, not only 1103, so a later non-blocking answer
                // overwrites a saved block and the offline path stops showing it.
                PreferUtil.saveIntValue(mContext, PreferUtil.PREFER_TAG_BLACK_ITATUS, updateItem.getStatus());
                PreferUtil.saveStrValue(mContext, PreferUtil.PREFER_TAG_BLACK_STITLE, updateItem.getTitle());
                PreferUtil.saveStrValue(mContext, PreferUtil.PREFER_TAG_BLACK_SMESSAGE, updateItem.getDescription());
                PreferUtil.saveStrValue(mContext, PreferUtil.PREFER_TAG_BLACK_SURL, updateItem.getLink());
                // The dialog goes through mHandler because this method runs on the worker thread
                // started by Check.
                if (updateItem.getStatus() == 1103) {
                    mHandler.sendEmptyMessage(MSG_SHOW_DIALOG);
                }
            }
            client.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void popKuangInfo(){
		// Skips the dialog if the Activity is already finishing; mContext must be an Activity or
		// this cast throws.
		if(!((Activity)mContext).isFinishing()){
		    VerLog.v("有侵权");
		    String sOK = null, sCancle = null;
			// Any language other than zh gets the English labels.
			if (sLanguage.equals("zh")){
				// An empty link means there is nothing to download, so the positive button only
				// acknowledges, and mWarnClick then closes the app.
				if ("".equals(updateItem.getLink())) {
					sOK = "确定";
				}else{
				    sOK = "下载";
				}
				sCancle = "退出";
			}else{
			    if ("".equals(updateItem.getLink())) {
                    sOK = "OK";
                }else{
                    sOK = "Download";
                }
				sCancle = "Exit";
			}
		
		    AlertDialog.Builder BlackMess = new AlertDialog.Builder(mContext);
		    BlackMess.setTitle(updateItem.getTitle());
		    BlackMess.setMessage(updateItem.getDescription());
	        BlackMess.setPositiveButton(sOK, mWarnClick);
	        BlackMess.setNegativeButton(sCancle, mWarnClick);
	        // Non-cancelable, so back presses and outside taps can't dismiss it and the user must
	        // choose one of the two buttons.
	        BlackMess.setCancelable(false).show();
	        
		}
	}
    
    private DialogInterface.OnClickListener mWarnClick = new DialogInterface.OnClickListener(){
        @Override
        public void onClick(DialogInterface dialog, int whichButton){
	        // Positive with an empty link ends the app the same way as the negative button; with a
	        // link it opens it via ACTION_VIEW and finishes only the Activity.
	        if(whichButton == DialogInterface.BUTTON_POSITIVE){
				VerLog.v(bDebug, "click link=" + updateItem.getLink());
				if ("".equals(updateItem.getLink())){
					((Activity)mContext).finish();
					System.exit(1);								
		            android.os.Process.killProcess(android.os.Process.myPid()); 
				}else{
				    Intent it = new Intent(Intent.ACTION_VIEW);
		            it.setData(Uri.parse(updateItem.getLink()));
		            mContext.startActivity(it);
		            ((Activity)mContext).finish();
				}
            }else if(whichButton == DialogInterface.BUTTON_NEGATIVE){
	            dialog.cancel();
	            ((Activity)mContext).finish();
				System.exit(1);
		        android.os.Process.killProcess(android.os.Process.myPid()); 
	        }
        }
    };
    
    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * constructs BlackName; that thread must be the UI thread for the dialog to show.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            VerLog.v("msg.what======" + msg.what);
            switch (msg.what) {
                // Only MSG_SHOW_DIALOG is acted on; any other code is just logged.
                case MSG_SHOW_DIALOG: {
                    popKuangInfo();
                }
            }
        };
    };
}
