/*
 * Embeds a WebView in the main activity's frame layout and reports page loading to the shared
 * loading dialog and to native code. initWebViewParam takes UTF-8 byte arrays and replaces any web
 * view already held by the activity with a new instance. That instance's initView builds a sized,
 * centered WebView and loads the URL when the network is up. The class acts as its own
 * WebViewClient: onPageStarted starts a ten-second timer and shows the dialog, and onPageFinished
 * stops both. A slow load or an error stops loading and posts a close-web message to the activity.
 * Each intercepted link is loaded in the same view and passed to the native
 * OnshouldOverrideUrlLoading.
 */
package com.JalroNex.Common;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.JalroNex.DiabloLOL.DiabloLOL;
import com.JalroNex.DiabloLOL.R;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("SetJavaScriptEnabled") public class OGWebView extends WebViewClient{
	/**
	 * Implemented in native code. It receives every URL handled by shouldOverrideUrlLoading.
	 */
	private native void OnshouldOverrideUrlLoading(String  url);
	public ValueCallback<Uri> mUploadMessage;
/**
 * Request code that setwebresultcode passes to startActivityForResult.
 */
public static final int WEBFILECHOOSER_RESULTCODE=1;
	private native void quitWeb();
	private Context mContext;
	public String mName;
	private WebView mWebView;
	private String mUrl;
	private FrameLayout mLayout;
	private ViewGroup mParent;
	private int mWidth;
	private int mHeight;
	private ProgressDialog mProgress = null;
	private Timer timer;             //定时器
	/**
	 * 10000 ms. startTimer checks the load progress once, after this delay.
	 */
	private long timeout=1000*10;   //定时时间
	
	public OGWebView(Context context) {
		super();
		mContext = context;		
	}
	
	/**
	 * 初始化webview参数
	 */
	public static void initWebViewParam(float width,float height,float x,float y,int visible,byte[]urlTemp,byte[]webTemp){
		
		DiabloLOL.instance.runOnUiThread(new Runnable() {
			public void run() {
				Log.e("DiabloLOL.instance","initView",null);
				int mWidth=(int)width;
				int mHeight=(int)height;
				int x1=(int) x;
				int y1=(int) y;
				String url=null,webnameString = null;
				try {
				     url=new String(urlTemp,"UTF-8");
				     webnameString=new String(webTemp,"UTF-8");
				} catch (Exception e) {
						
				}
				if(DiabloLOL.instance.mWebView!=null)
				{
					DiabloLOL.instance.mWebView.closeView();
					DiabloLOL.instance.mWebView=null;
				}
				DiabloLOL.instance.mWebView = new OGWebView(DiabloLOL.instance);				
				DiabloLOL.instance.mWebView.initView(DiabloLOL.mFrameLayout, x1, y1, mWidth, mHeight, visible, url,webnameString);
			}
		});
	}

	
	//定时器代码
	private void startTimer(){
		DiabloLOL.instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(timer!=null) timer.cancel();
				timer = new Timer();      
			    TimerTask task = new TimerTask() {  
			        @Override  
			        public void run() {  
			        	DiabloLOL.instance.runOnUiThread(new Runnable() {
			        	public void run() {
			        	if(mWebView==null)
			        	{
			                return;
			            }
			            if(mWebView.getProgress()<50)
			            {
			            	// Here this is the anonymous Runnable, so its class name is what gets
			            	// logged.
			            	Debug.print(this, "webviewlihy getProgress","50");
			            	OGPub.Instance().stopLoad();
			            	timer.cancel();
							timer.purge();
							mWebView.stopLoading();
							ReLoadUrl();							
			            }
			        	}
			        	});
			        };  
			    };  
			    timer.schedule(task, timeout);    
			}
		});
	 }
	//结束定时器
	private void stopTimer(){
		DiabloLOL.instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				timer.cancel();
				timer.purge();
			}
		});
	 
	}
	public static native boolean onRequestURL(String aUrl);
	
	public static void setWebViewVisible(int visible, byte[] urlTemp) {
		Debug.print("setWebViewVisible == visible ==  "+visible);
		DiabloLOL.instance.runOnUiThread(new Runnable() {
			public void run() {
				try {
					String url = new String(urlTemp, "UTF-8");
				} catch (Exception e) {

				}

			}
		});
	}
	
	/**
	 * On the UI thread, closes the activity's web view and hides the soft keyboard if input is
	 * active. The activity's reference is cleared even when it was already null, and the byte
	 * argument is never read.
	 */
	public static void onCloseWebView(byte[] urlTemp){
		DiabloLOL.instance.runOnUiThread(new Runnable() {
			public void run() {
				Debug.print("webview","onCloseWebView","onCloseWebView");
				if(DiabloLOL.instance.mWebView!=null)
				{
					DiabloLOL.instance.mWebView.closeView();
					InputMethodManager imm = (InputMethodManager) DiabloLOL.instance.getSystemService(Context.INPUT_METHOD_SERVICE);  
					if (imm.isActive() ) {   
					     imm.hideSoftInputFromWindow(DiabloLOL.instance.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘
					} 
				}
				DiabloLOL.instance.mWebView=null;
			}
		});
	}
	/**
	 * Does not reload the page. It sends a HANDLER_CLOSEWEB message to the activity; reloading
	 * mUrl is done by reLoadUrl, which differs in case.
	 */
	public void ReLoadUrl() {
		Message message = new Message();
		message.what = DiabloLOL.HANDLER_CLOSEWEB;
		DiabloLOL.instance.sendMessage(message);
	}
	private Object getWindowManager() {
		return null;
	}

	/**
	 * Detaches the WebView from its frame and the frame from the parent, then clears the cache,
	 * disk files included. Both references are dropped, so a second call only reassigns nulls.
	 */
	public void closeView() {
		if (mLayout!=null&&mWebView!=null) {
			mLayout.removeView(mWebView);
			mParent.removeView(mLayout);
		}
		if(mWebView!=null)
		{
			mWebView.clearCache(true);
		}
		mWebView = null;// 注意销毁引用
		mLayout = null;// 注意销毁引用
	}

	public int getViewHeight() {
		return mHeight;
	}

	public int getViewWidth() {
		return mWidth;
	}

	/**
	 * Adds a full-size frame to parentView and a centered WebView inside it. width and height are
	 * kept only for the getters, and x and y are only logged. The WebView's actual size comes from
	 * dimension resources.
	 */
	public void initView(ViewGroup parentView, int x, int y, int width,
			int height, int visible, String url,String webName) {

		mWidth = width;
		mHeight = height;

		Context context = mContext;

		mLayout = new FrameLayout(context);
		android.widget.FrameLayout.LayoutParams fl_params = new android.widget.FrameLayout.LayoutParams(
				android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
				android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
		mLayout.setLayoutParams(fl_params);

		mParent = parentView;
		mParent.addView(mLayout);

		// 按屏幕密度缩放网页尺寸
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		DisplayMetrics dm = new DisplayMetrics();
		DiabloLOL.instance.getWindowManager().getDefaultDisplay()
			.getMetrics(dm);
		float density = dm.density;
		Debug.print(this, "onCreate", "density " + density);
		float w = mContext.getResources().getDimension(
				R.dimen.web_width);
		float h = mContext.getResources().getDimension(
				R.dimen.web_height);
		mName=webName;
		// webName must be non-null because equals is called on it. The name campaign_question
		// selects the web_width1 and web_height1 dimensions instead of the defaults.
		if(mName.equals("campaign_question"))
		{
			w = mContext.getResources().getDimension(
					R.dimen.web_width1);
			h = mContext.getResources().getDimension(
					R.dimen.web_height1);
		}
		// Density 3.0 scales by 9/8 and density 2.5 by 4/3; any other density keeps the resource
		// size. The int cast binds before the multiply, so a w of 400.7 becomes 400, and 400*9/8
		// gives 450.
		if (density == 3.0f) {
			layoutParams.width = (int) w *9 / 8;
			layoutParams.height = (int) h *9 / 8;

		} else if (density == 2.5f) {

			layoutParams.width = (int) w *4 / 3;
			layoutParams.height = (int) h*4 / 3;
		} else {
			layoutParams.width = (int) w;
			layoutParams.height = (int) h;
		}
		layoutParams.gravity = Gravity.CENTER;

		mUrl = url;
		Debug.print(this,"webview","width"+width + "height"+ height + "x"
				+ x + "y"+ y);
		mWebView = new WebView(context);
		mWebView.setLayoutParams(layoutParams);
		// Color 0 is fully transparent, so the game shows through wherever the page draws nothing.
		mWebView.setBackgroundColor(0);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Exposes this object to page scripts as JSBridge only on API 17 and later. The braced
		// block below is not part of the if and always runs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			mWebView.addJavascriptInterface(this, "JSBridge");

		{
			mWebView.getSettings().setJavaScriptEnabled(true);
		}

		mWebView.setWebViewClient(this);
		
		mWebView.setFocusable(true);
		// The second setWebChromeClient call replaces this one, so the anonymous client below is
		// the one in effect.
		OGWebChromeClient mWebChromeClient =new OGWebChromeClient();
		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onGeolocationPermissionsHidePrompt() {
				super.onGeolocationPermissionsHidePrompt();
				
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// Denies location access to every origin and does not retain the decision.
				callback.invoke(origin, false, false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}

	
			// Keeps the upload callback in mUploadMessage and opens an image chooser. The activity
			// receives the result under WEBFILECHOOSER_RESULTCODE.
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType, String capture)
		    {
		            Debug.print(this, "webviewlihy", "openFileChooser");
		           mUploadMessage=uploadMsg;
		           
		        	   setwebresultcode();
		    }

		});
		
		// Without a network only a toast is shown, but the empty WebView is still added to the
		// layout.
		if(OGPub.isNetworkAvailable())
		{
			mWebView.loadUrl(url);
		}
		else
		{
			Toast.makeText(DiabloLOL.instance, "网络不可用", Toast.LENGTH_LONG).show();
		}
		
		mLayout.addView(mWebView);
	}

	public boolean isCanGoBackWeb() {
		if (mWebView == null)
			return false;
		return mWebView.canGoBack();
	}

	/**
	 * Returns true only when a history step was taken, so the caller can treat the back press as
	 * handled.
	 */
	public boolean onBackbuttonClick() {
		boolean iscanBack=isCanGoBackWeb();
		if(iscanBack)
		{
			mWebView.goBack();
		}
		return iscanBack;
	}
	
	/**
	 * Acts on the activity's current web view, not necessarily this one: it hides the loading
	 * dialog and calls native quitWeb.
	 */
	public void onKeyDown() {
		if(DiabloLOL.instance.mWebView!=null)
		{	
			OGPub.Instance().stopLoad();
			DiabloLOL.instance.mWebView.quitwebview();
		}
	}
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		stopTimer();
		OGPub.Instance().stopLoad();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		startTimer();
		OGPub.Instance().startLoad();

	}

	/**
	 * On a load error, stops loading, asks the activity to close the web view, hides the dialog
	 * and cancels the timeout check.
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		mWebView.stopLoading();
		ReLoadUrl();		
		OGPub.Instance().stopLoad();
		stopTimer();
	}

	public void quitwebview() {
		quitWeb();
	}
	
	public void reLoadUrl() {
		mWebView.loadUrl(mUrl);
	}

	public void reloadView() {
		if (mWebView != null) {
			mWebView.reload();
		}
	}
	
	/**
	 * Opens a system chooser for openable image content with request code 1. The activity receives
	 * the outcome in its result callback.
	 */
	public void setwebresultcode(){
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
        i.addCategory(Intent.CATEGORY_OPENABLE);  
        i.setType("image/*");  
        DiabloLOL.instance.startActivityForResult(Intent.createChooser(i,"File Chooser"), WEBFILECHOOSER_RESULTCODE); 
	}

	/**
	 * Always returns true and loads the URL itself, so each navigation stays in this view. The
	 * keyboard is hidden first and native code is then told the URL. An exception skips the
	 * remaining steps, but true is still returned.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		try {
			
			Debug.print(this, "webviewlihy shouldOverrideUrlLoading ","shouldOverrideUrlLoading"+url);
			Log.e("qweqwe","123123");
			InputMethodManager imm = (InputMethodManager) DiabloLOL.instance.getSystemService(Context.INPUT_METHOD_SERVICE);  
			if (imm.isActive() ) {   
			     imm.hideSoftInputFromWindow(DiabloLOL.instance.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘
			}
			mWebView.loadUrl(url);
			OnshouldOverrideUrlLoading(url);
		} catch (Exception e) {

		}
		return true;
	}
}
