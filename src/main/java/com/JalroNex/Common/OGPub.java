/*
 * Keeps one shared instance that shows and hides a full-screen, non-cancelable loading dialog on
 * the main activity, and offers a static check for an active network. startLoad first calls
 * stopLoad, then shows a new dialog and starts a one-minute timer whose expiry calls stopLoad
 * again. The dialog closes either on an explicit stopLoad or on that timeout. The dialog and timer
 * fields are shared by these two methods.
 */
package com.JalroNex.Common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.JalroNex.DiabloLOL.DiabloLOL;
import com.JalroNex.DiabloLOL.R;

public class OGPub {
	
	public static final boolean DEBUG = true;
	private static OGPub instance = null;
	CountDownTimer mCountTime;
	public AlertDialog.Builder mBuilder;
	Dialog aDialog;
	
	private OGPub() {}
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static OGPub Instance() {
		if (OGPub.instance == null) 
			OGPub.instance = new OGPub();
		return instance;
	}
	
	// 网络是否可用
	public static boolean isNetworkAvailable() {
		// Uses the activity as the context. The result is true only when an active network exists
		// and reports itself connected.
		Context context = DiabloLOL.instance;
		ConnectivityManager connect = (ConnectivityManager) context
				.getSystemService(
						Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connect.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return false;
		return true;
	}
	public void closeLoad()
	{
		// Shows the "network unavailable" toast only while mBuilder is null. Otherwise this method
		// does nothing.
		if(mBuilder==null)
		{
			Toast.makeText(DiabloLOL.instance, "网络不可用", Toast.LENGTH_LONG).show();
		}
	}
	
	public void startLoad()
	{
		// Closing any previous dialog and timer first keeps at most one loading dialog on screen.
		stopLoad();
		//这里控制加载条动画
		try {
			
			LayoutInflater mInflater = DiabloLOL.instance.getLayoutInflater();
			final View layout = mInflater.inflate(R.layout.progress_dialog,
					(ViewGroup) DiabloLOL.instance.findViewById(R.id.progress_dialog_fl));
			aDialog = new Dialog(DiabloLOL.instance, R.style.MyDialog);
			aDialog.setCancelable(false);// 点击界面时不消失
			aDialog.setContentView(layout, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			aDialog.show();
			
			// 1000*60*1 = 60000 ms. Using this as both the total time and the tick interval means
			// onFinish fires once, after one minute.
			long cl = (long)(1000*60*1f);
			cl =Math.round(cl);
			mCountTime=new CountDownTimer(cl,cl)
			{
				@Override
				public void onTick(long millisUntilFinished) {}

				@Override
				public void onFinish() {					
					OGPub.Instance().stopLoad();
				}	
			}.start();	
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stopLoad()
	{		
		 try { 
			 if (aDialog != null && aDialog.isShowing()) {
				aDialog.cancel();
			 }
			 // aDialog is cleared only when a timer exists. That is always the case after
			 // startLoad has reached the timer.
			 if(mCountTime!=null) {
				 mCountTime.cancel();
				 aDialog=null;
			}	 
		  } catch (Exception e) { 
			  e.printStackTrace();
		}
	}
}
