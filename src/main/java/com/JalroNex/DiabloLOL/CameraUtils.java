/*
 * Captures a View's drawing cache as a bitmap, optionally through a CreateMethod converter, and
 * saves it as a PNG or loads it back. createSnapShot grabs the cache, savePicture copies it, and a
 * SaveThread writes the copy off the calling thread; loadPicture decodes it again. Paths join the
 * static sdcardTmpDir and a file name with no separator, so initSdCardTmp, which sets a directory
 * ending in "/tmp/", should run before any save or load.
 */
package com.JalroNex.DiabloLOL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 截图方法类
 */
public class CameraUtils {
	/**
	 * PNG is lossless, so compress ignores this quality value.
	 */
	private static final int QUALITY_MIDDLE = 80;
	/**
	 * 分享写入文件路径
	 */
	private static String sdcardTmpDir = "/sdcard/tmp";

	private static final String SHARE_FILE_NAME = "tzdfshare.png";

	public static final int JUNK_CLEAN_SHARE_TYPE = 1001;
	public static final int GIFTBOX_LOTTERY_SHARE_TYPE = 1002;

	private static final String JUNK_SHARE_FILE_NAME = "share.png";
	private static final String LOTTERY_SHARE_FILE_NAME = "lotteryshare.png";

	/**
	 * Implementations must return a new bitmap, because the source is the view's drawing cache and
	 * is destroyed right after the call; returning the same object throws
	 * IllegalArgumentException.
	 */
	static public interface CreateMethod {
		/**
		 * 转换截图而非直接对其进行修改
		 * 
		 * @param bitmap
		 * @return 返回转换后的图而非原图
		 */
		public Bitmap convertBitmap(Bitmap bitmap);
	}

	/**
	 * 生成截图
	 * 
	 * @param view
	 *            要截取的View
	 * @param method
	 *            自定义的转换对象
	 */
	public static void snapShare(View view, CreateMethod method) {
		createSnapShot(view, SHARE_FILE_NAME, method);
	}
	
	/**
	 * Every type maps to the same file name; the type argument is not read.
	 */
	private static String getSaveFileName(int type){
		return JUNK_SHARE_FILE_NAME;
	}
	
	public static void snapShare(View view, int type, CreateMethod method) {
		createSnapShot(view, getSaveFileName(type), method);
	}
	public static Bitmap getShareSnap(int type) {
		return loadPicture(getSaveFileName(type));
	}

	public static Bitmap getShareSnap() {
		return loadPicture(SHARE_FILE_NAME);
	}
	public static String getShareSnapPath(int type) {
		return (sdcardTmpDir + getSaveFileName(type));
	}	
	public static String getShareSnapPath() {
		return (sdcardTmpDir + SHARE_FILE_NAME);
	}
	/***
	 * 根据 view 封装成 bitmap 位图
	 * @param v  需要封装的view
	 * @return  Bitmap 
	 */
	public static Bitmap getSnapShot(View v,CreateMethod method) {
		if (v == null) {
			return null;
		}
		Bitmap bitmap = null;
		// getDrawingCache can return null, for instance for a view of zero size, and then this
		// method returns null.
		v.setDrawingCacheEnabled(true);
		Bitmap tmp = v.getDrawingCache();
		if (tmp != null) {
			if (method != null) {
				bitmap = method.convertBitmap(tmp);
				if (bitmap == tmp) {
					throw new IllegalArgumentException("you can't return the original bitmap directly.");
				}
			} else {
				// createBitmap(tmp) makes a copy that survives destroyDrawingCache below.
				bitmap = Bitmap.createBitmap(tmp);
			}
		}
		v.setDrawingCacheEnabled(false);
		v.destroyDrawingCache();

		return bitmap;
	}

	public static void initSdCardTmp(Context context) {
		sdcardTmpDir = Commons.getSdcardTmpDir(context);
	}

	public static Bitmap loadPicture(String picture_name) {
		Bitmap result = null;
		// The result is null when the name is null, the directory or file is missing, or
		// decodeFile cannot read the data.
		if (null != picture_name && null != Commons.checkDir(sdcardTmpDir)) {
			File n_file = Commons
					.checkFile(sdcardTmpDir +picture_name);
			if (n_file != null) {
				result = BitmapFactory.decodeFile(n_file.getAbsolutePath());
			}
		}
		return result;
	}

	public static boolean savePicture(Bitmap bitmap, String picture_name) {
		Log.i("info", "savePictureB--1");
		boolean result = false;
		if (picture_name != null) {
			Log.i("info", "savePictureB--2");
			long start = System.currentTimeMillis();
			// 复制一份位图交给SaveThread保存,保存后由SaveThread回收
			Bitmap tmp = bitmap.copy(bitmap.getConfig(), false);
			Log.i("info", "savePictureB--3");
			if (tmp != null) {
				Log.i("info", "savePictureB--4");
				// The result only says the background save was started, not that the file was
				// written.
				result = onlySavePicture(tmp, picture_name);
			}
			Log.i("info", "savePictureB--5");
			Log.e("bbc", "system " + (System.currentTimeMillis() - start));
		}
		return result;
	}

	/**
	 * Takes ownership of its bitmap: it writes it as PNG to sdcardTmpDir + name, replacing any old
	 * file, and then recycles it; write errors are only printed.
	 */
	public static class SaveThread extends Thread {
		private Bitmap mBitmap;
		private String mName;

		public SaveThread(Bitmap bitmap, String name) {
			mBitmap = bitmap;
			mName = name;
		}

		public void run() {
			if (Commons.checkDirAndCreate(sdcardTmpDir) != null
					&& Commons.checkFileAndDelete(sdcardTmpDir + mName)) {
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(sdcardTmpDir + mName);
					mBitmap.compress(Bitmap.CompressFormat.PNG, QUALITY_MIDDLE, fos);
					fos.flush();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				mBitmap.recycle();
				mBitmap = null;
			}
		}
	}

	private static boolean onlySavePicture(Bitmap bitmap, String picture_name) {
		SaveThread st = new SaveThread(bitmap, picture_name);
		st.start();
		return true;
	}


	/**
	 * 创建当前界面的截图
	 * 
	 * @param view
	 * @param snapName
	 * @param method
	 */
	private static void createSnapShot(View view, String snapName,	CreateMethod method) {
		
		// The converter's identity check throws before the cache is disabled; every other path
		// disables and destroys the cache at the end.
		if (view == null) {
			Log.i("info", "createSnapShot(View==null");
			return;
		}
		
		Log.i("info", "createSnapShot(View==!!!null");
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = view.getDrawingCache();
	
		Log.i("info", "createSnapShot(View==!!!null-----1");
		if (bitmap != null) {
			Log.i("info", "createSnapShot(View==!!!null-----2");
			if (method != null) {
				Log.i("info", "createSnapShot(View==!!!null-----3");
				Bitmap out = method.convertBitmap(bitmap);
				if (out == bitmap) {
					Log.i("info", "createSnapShot(View==!!!null-----4");
					throw new IllegalArgumentException("you can't return the original bitmap directly.");
				}
				Log.i("info", "createSnapShot(View==!!!null-----5");
				savePicture(out, snapName);
				// out can be recycled at once because savePicture has already handed a copy to the
				// save thread.
				out.recycle();
				Log.i("info", "createSnapShot(View==!!!null-----6");
			} else {
				Log.i("info", "createSnapShot(View==!!!null-----7");
				// The cache bitmap is not recycled here; destroyDrawingCache below releases it
				// after savePicture has copied it.
				savePicture(bitmap, snapName);

				Log.i("info", "createSnapShot(View==!!!null-----8");
			}
			Log.i("info", "createSnapShot(View==!!!null-----9");
		}
		view.setDrawingCacheEnabled(false);
		view.destroyDrawingCache();
	}
}
