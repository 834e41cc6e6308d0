/*
 * Holds process-wide SDK state in static fields: the application context, package name, SMS type,
 * phone number, screen resolution, extra-info JSON, and the image loader with its display options.
 * init fills these, so the static getters return null or 0 until init has run once on the instance
 * from getInstance.
 */
package cn.m4399.recharge.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.SystemUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkEnvironment {

	private static Context mAppContext;

	private static DisplayMetrics resolution;

	private SdkEnvironment() {
	}

	private static SdkEnvironment instance;

	private static DisplayImageOptions displayOptions;

	private static String packageName;

	private static int smsType;

	private static String telNum;

	public static SdkEnvironment getInstance() {
		if (instance == null) {
			instance = new SdkEnvironment();
		}
		return instance;
	}

	public static Context getAppContext() {
		return mAppContext;
	}

	public static int getSmsType() {
		return smsType;
	}

	public static String getTelNum() {
		return telNum;
	}

	private void initDisplayOptions() {
		FadeInBitmapDisplayer fadeInBitmapDisplayer = new FadeInBitmapDisplayer(
				300);

		// A missing or failed image shows the same placeholder drawable, and images fade in over
		// 300 ms. RGB_565 uses two bytes per pixel, half of ARGB_8888.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(
						FtnnRes.RDrawable("m4399_rec_ftnnyb"))
				.showImageOnFail(FtnnRes.RDrawable("m4399_rec_ftnnyb"))
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(fadeInBitmapDisplayer).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public static DisplayImageOptions getDisplayOptions() {
		return displayOptions;
	}

	private void initImageLoader() {
		mImageLoader = ImageLoader.getInstance();
		 // Loader threads run at NORM_PRIORITY - 2, which is 3. LIFO serves the newest requests
		 // first, and disk cache files are named by MD5 and capped at 16.
		 ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mAppContext)
		 .threadPriority(Thread.NORM_PRIORITY - 2)
		 .denyCacheImageMultipleSizesInMemory()
		 .diskCacheFileNameGenerator(new Md5FileNameGenerator())
		 .tasksProcessingOrder(QueueProcessingType.LIFO)
		 .diskCacheFileCount(16).writeDebugLogs().build();
		mImageLoader.init(config);
	}

	public static ImageLoader getImageLoader() {
		return mImageLoader;

	}

	private static ImageLoader mImageLoader;

	private static void initResolution() {
		resolution = SystemUtils.getResolution(mAppContext);
	}

	private static String extraInfoJson;
	public void setExtraInfo(String extraInfo) {
		extraInfoJson = extraInfo;
	}
	// 在附加信息中加入当前网络类型
	public String buildExtraInfo() {
		try {
			// Parses the stored JSON, sets NETWORK_TYPE and writes the result back, so repeated
			// calls keep a single NETWORK_TYPE key holding the latest type. If the stored text is
			// not valid JSON, it is returned unchanged.
			JSONObject extraInfo = new JSONObject(extraInfoJson);
			extraInfo.put("NETWORK_TYPE", SystemUtils.getActiveNetworkType(mAppContext));
			extraInfoJson = extraInfo.toString();
		} catch (JSONException e) {}
		
		return extraInfoJson;
	}
	
	public void init(Context context) {

		// The application context is set first because FtnnRes, the image loader and the
		// resolution all read it. FtnnRes is initialised before initDisplayOptions, which looks up
		// drawables through it.
		mAppContext = context.getApplicationContext();
		packageName = mAppContext.getPackageName();

		FtnnRes.init(mAppContext);
		PayRecords.init(mAppContext);

		smsType = SystemUtils.getSMSType(mAppContext);
		telNum = SystemUtils.getTelNum(mAppContext);
		initDisplayOptions();
		initImageLoader();
		initResolution();
	}
}
