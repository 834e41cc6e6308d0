/*
 * Sends one pay request described by a BaseRequest and reports the outcome through
 * RequestCallback; failures are also passed to the request's own handleResult. request posts the
 * request's URL and params, shows a progress dialog unless the hide-dialog bit is set, and routes
 * the JSON reply through handleResponse. A "request_unusual" reply opens a captcha dialog. The
 * captcha image fetch and the captcha check share one persistent cookie store, and a passed check
 * reissues the same request. For console games a success reply must also carry a uid that matches
 * the cached one, and the uid is saved the first time it is seen.
 */
package cn.m4399.recharge.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import cn.m4399.common.ProgressDialog;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.request.BaseRequest;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.order.Order;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.IdVerifyDialog;
import cn.m4399.recharge.ui.widget.ToastUtil;
import cn.m4399.recharge.utils.common.FtnnIOUtils;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

public class PayTask<Type> {
	/**
	 * Bit flags combined with | and passed to requestWithMode: 0x2 suppresses the progress dialog,
	 * and 0x4 reports "request_unusual" as a failure instead of showing a captcha.
	 */
	public static int MODE_HIDE_DIALOG = 0x2;
	public static int MODE_NO_CAPTCHA = 0x4;
	
	// Default result code
	public static int RESULT_OK = 0;
	/**
	 * Sent to the callback when a console-game success reply fails the identity check.
	 */
	public static int RESULT_NEED_IDENTITY = 1;
	
	private String title;
	/**
	 * Stays 0 unless requestWithMode sets it, so a plain request() shows the dialog and allows the
	 * captcha; once set it persists for later calls on this task.
	 */
	private int mode;
	private Context mContext;
	private ProgressDialog progressDialog;
	final private String appId = "106900000000000";
	final private boolean sandbox = false;
	private IdVerifyDialog captchaDialog;
	private BaseRequest<Type> requestSource;
	private RequestCallback<Type> callback;
	/**
	 * Used only by the captcha image and captcha check requests, so cookies set by one are sent
	 * with the other; request() itself posts without it.
	 */
	private PersistentCookieStore cookieStore;
	
	public PayTask(Context context, BaseRequest<Type> src, RequestCallback<Type> l) {
		mContext = context;
		requestSource = src;
		callback = l;
		cookieStore = new PersistentCookieStore(mContext);
	}
	
	/**
	 * Records the uid on the shared Order, then caches it in a file: the external file is used
	 * only if it already exists and is writable, otherwise a file in the cache directory; a failed
	 * write is only logged.
	 */
	private void saveUid(String uid) {
		Order.getInstance().setUid(uid);
		
		// Cache the uid
		boolean isSuccess = false;
		File extCidFile = FtnnIOUtils.getExternalFile(".ftnncuid");
		// Fall back to the cache file if the external file is not writable.
		if (extCidFile != null
				&& extCidFile.exists()
				&& extCidFile.canWrite())
			isSuccess = FtnnIOUtils.writeFile(extCidFile, uid);
		else {
			
			File cacheFile = FtnnIOUtils.getCacheFile(mContext, ".ftnncuid");
			if (cacheFile != null)
				isSuccess = FtnnIOUtils.writeFile(cacheFile, uid);
		}
		FtnnLog.v("Write uid success?:  " + isSuccess);
	}
	
	/**
	 * Posts the typed text with the current uid. A "success" stat dismisses the dialog and
	 * reissues the original request, any other stat shows the dialog's error line, and a network
	 * failure or a null body only shows a toast.
	 */
	private void checkCaptcha(String text) {
		// Check captcha
		AsyncHttpClient mClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		
		params.put("uid", Order.getInstance().getUid());
		params.put("token", "");
		params.put("captcha", text);
		
		FtnnLog.v("checkIdCode params: " + params);
		mClient.setCookieStore(cookieStore);
		// The token field is always sent empty.
		mClient.post("https://m.paysdk.example/pay/sdk_pay_notify.php?ac=checkcap", params, 
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode,
							Header[] headers,
							String responseString,
							Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						showToast("m4399_rec_id_fail_no_network");
						
						FtnnLog.v("checkIdCode, onFailure: [ statusCode=" 
							+ statusCode + ", responseString=" + responseString + "]");
					}
					
					@Override
					public void onFailure(int statusCode, 
							Header[] headers, 
							Throwable throwable, 
							JSONObject errorResponse) {
						
						super.onFailure(statusCode, headers, throwable, errorResponse);
						showToast("m4399_rec_id_fail_no_network");

						FtnnLog.v("checkIdCode, onFailure: [ statusCode=" 
								+ statusCode + ", errorResponse=" + errorResponse + "]");
					}
					
					@Override
					public void onSuccess(int statusCode, 
							Header[] headers, 
							JSONObject response) {
						
						super.onSuccess(statusCode, headers, response);
						
						FtnnLog.v("checkIdCode, onSuccess: [ statusCode=" 
								+ statusCode + ", response=" + response + "]");

						if (response != null) {
							if (response.optString("stat").equals("success")) 
								onCaptchaPassed();
							else
								onCaptchaFailed();
						} else 
							showToast("m4399_rec_id_fail_no_network");
					}
				});
	}
	
	private void showToast(String msgTag) {
		ToastUtil.showToast(mContext, getRes(msgTag), 2000);
	}
	
	private String getRes(String tag) {
		return FtnnRes.RStringStr(tag);
	}
	
	/**
	 * Every failure path goes through here, so the request source sees the result before the
	 * caller does; success in handleResponse bypasses this and calls the callback directly with
	 * parsed data.
	 */
	private void notifyResult(boolean isSuccess, int result, String msg) {
		requestSource.handleResult(isSuccess, result);
		callback.onResult(isSuccess, result, msg, null);
	}

	/**
	 * One dialog is reused per task and its listeners are set again on each call; showing it also
	 * fetches the first image.
	 */
	private void showCaptchaDialog() {
		if (captchaDialog == null)
			captchaDialog = new IdVerifyDialog(mContext);

		captchaDialog.setRefreshListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				captchaDialog.clearInput();
				// Refresh a new captcha
				refreshCaptcha();
			}
		});

		captchaDialog.setOkListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Check captcha
				checkCaptcha(captchaDialog.getInputText());
			}
		});
		
		captchaDialog.show();
		// Get a new captcha image
		refreshCaptcha();
	}
	
	private void refreshCaptcha() {
		AsyncHttpClient mClient = new AsyncHttpClient();
		mClient.setCookieStore(cookieStore);
		String[] allowedTypes = new String[] { "image/png", "image/jpeg" };
		// The handler accepts only PNG or JPEG bodies; a null body or undecodable bytes leave a
		// null bitmap on the dialog.
		mClient.post("https://m.paysdk.example/pay/sdk_pay_notify.php?ac=captcha", 
				new BinaryHttpResponseHandler(allowedTypes) {
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] binaryData,
							Throwable error) {
						
						showToast("m4399_rec_id_refresh_no_network");
					}
					
					@Override
					public void onSuccess(int statusCode,
							Header[] headers, byte[] binaryData) {
						
						Bitmap bmp = null;
						if (binaryData != null)
							bmp = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
						
						// Showing the new image also hides any error line left by a failed check.
						if (captchaDialog != null) {
							captchaDialog.setCodeImage(bmp);
							// Hide error tips
							captchaDialog.setMessageVisibility(View.INVISIBLE);
						}
					}
				});
	}

	/**
	 * Retries with the title and mode from the last call, because request() reads them from the
	 * fields.
	 */
	private void onCaptchaPassed() {
		captchaDialog.dismiss();
		
		request();
	}
	
	private void onCaptchaFailed() {
		captchaDialog.setMessageVisibility(View.VISIBLE);
	}
	
	// For console games
	private boolean checkIdentity(JSONObject response) {
		String uid = Order.getInstance().getUid();	
		// No identity info
		if (response.isNull("uid") || StringUtils.isEmpty(response.optString("uid"))) {
			notifyResult(false, 5001, 
					PayResult.resolveMessage(mContext, 5001));
			
			return false;
		} else {
			String identity = response.optString("uid");
			FtnnLog.v(uid + ": " + identity);
			
			if (StringUtils.isEmpty(uid)) {
				// First time to save id
				saveUid(identity);
			} else if (!uid.equals(identity)) {
				// Identity mismatch 
				notifyResult(false, 5002, 
						PayResult.resolveMessage(mContext, 5002));
				
				return false;
			}
		}
		
		return true;
	}
	
	private void handleResponse(JSONObject response) {
		String tip = "";
		
		String status = response.optString("stat");
		// Only stat "success" counts as success. Every other stat is reported as a failure with
		// the server's msg: "mark_repeat" as 5006, and all the rest as 3009, except that
		// "request_unusual" opens the captcha when the no-captcha bit is clear.
		if("success".equals(status)) {		
			// Check identity for console game
			if (RechargeSettings.getSettings().isConsoleGame() && !checkIdentity(response)) {
				// When the check fails, checkIdentity has already reported 5001 or 5002.
			} else
				callback.onResult(true, RESULT_OK, null, requestSource.parse(response));
		} else {
			tip = response.optString("msg");
			FtnnLog.d("onRequestSuccess, but get abnormal result: " + tip);
			
			if ("error".equals(status)) {
				notifyResult(false, 3009, tip);
			} else if ("request_unusual".equals(status)) {
				
				// No captcha dialog in this mode.
				if (isNoCaptcha(mode))
					notifyResult(false, 3009, tip);
				else
					showCaptchaDialog();
			} else if ("mark_repeat".equals(status)) {
				notifyResult(false, 5006, tip);
			} else if ("error_exceed_limits_sms".equals(status)) {
				notifyResult(false, 3009, tip);
			} else
				notifyResult(false, 3009, tip);
		}

	}
	
	private boolean isSilent(int mod) {
		// Tests a single bit: mode 0x6 is both silent and no-captcha, while 0x4 alone still shows
		// the dialog.
		return (mod & MODE_HIDE_DIALOG) == MODE_HIDE_DIALOG;
	}
	
	private boolean isNoCaptcha(int mod) {
		
		return (mod & MODE_NO_CAPTCHA) == MODE_NO_CAPTCHA;
	}
	
	public void requestWithTitle(String title) {
		this.title = title;
		request();
	}
	
	/**
	 * Each call builds a new client; onStart and onFinish bracket the progress dialog, and both
	 * failure overloads report 3002 with the no-network text.
	 */
	public void request() {
		AsyncHttpClient mClient = new AsyncHttpClient();
		FtnnLog.v("requestImpl params: {" 
				+ requestSource.getUrl() + "; " + requestSource.getParams() +"}" );
		mClient.post(requestSource.getUrl(), 
				requestSource.getParams(),
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode,
							Header[] headers,
							String responseString,
							Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						
						FtnnLog.v("requestImp, onFailure: [ statusCode=" 
							+ statusCode + ", responseString=" + responseString + "]");

						notifyResult(false, 3002, 
								FtnnRes.RStringStr("m4399_rec_result_no_network"));
					}
					
					@Override
					public void onFailure(int statusCode, 
							Header[] headers, 
							Throwable throwable, 
							JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						
						FtnnLog.v("requestImp, onFailure: [ statusCode=" 
								+ statusCode + ", errorResponse=" + errorResponse + "]");
						
						notifyResult(false, 3002, 
								FtnnRes.RStringStr("m4399_rec_result_no_network"));
					}
					
					@Override
					public void onFinish() {
						super.onFinish();
						// The null check covers a finish without a dialog having been shown.
						if (!isSilent(mode) && (progressDialog != null))
							progressDialog.dismiss();
					}
					
					@Override
					public void onStart() {
						super.onStart();
						if (!isSilent(mode))
							progressDialog = ProgressDialog.show(mContext, title);
					}
					
					@Override
					public void onSuccess(int statusCode, 
							Header[] headers, 
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						FtnnLog.v("requestImp, onSuccess: [ statusCode=" 
								+ statusCode + ", response=" + response + "]");
						
						// A success callback that carries a null object is reported as 3002 with
						// an empty message.
						if (response != null)
							handleResponse(response);
						else
							// Response error
							notifyResult(false, 3002, "");
					}
				});
	}
	
	/*
	 * Allow running pay way silently without progress dialog.
	 */
	public void requestWithMode(int mode, String title) {
		// mode stays set for later request() calls on this task, including the retry after a
		// passed captcha.
		this.title = title;
		this.mode = mode;
		request();
	}
	
	/**
	 * data carries the request's parsed reply on success and is always null on failure.
	 */
	public interface RequestCallback<Type> {
		void onResult(boolean isSuccess, int result, String msg, Type data);
	}
}
