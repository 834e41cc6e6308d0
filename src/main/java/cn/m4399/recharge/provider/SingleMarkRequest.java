/*
 * Posts one set of request parameters to the single-mark endpoint and reports the outcome through
 * a ResultCallback. Each handler path (success, server refusal, empty body or transport failure)
 * makes one onResult call, and the ticket argument is always null here.
 */
package cn.m4399.recharge.provider;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 单一mark请求。
 *
 * @param <Type> 处理返回时，回调第4个参数的类型。 
 */
public class SingleMarkRequest<Type> {

	private Context mContext;
	
	private String mark;
	private ResultCallback<Type> callback;
	protected RequestParams params;
	
	private PersistentCookieStore cookieStore;
	
	public interface ResultCallback<T> {
		void onResult(boolean success, int statusCode, String message, T ticket);
	}
	
	/**
	 * The params object is kept by reference and sent as it is by each post.
	 */
	public SingleMarkRequest(final Context context, 
			final RequestParams params, final ResultCallback<Type> callback) {
		mContext = context;
		this.callback = callback;
		this.params = params;
		
		cookieStore = new PersistentCookieStore(mContext);
	}

	/**
	 * Stores the mark and posts at once; the post sends the params given to the constructor.
	 */
	public void startMarkRequest(final String mark) {
		this.mark = mark;
		postMarkRequest();
	}
	
	/**
	 * 请求单一mark，根据返回的code和message回调结果。
	 */
	public void postMarkRequest() {

		AsyncHttpClient client = new AsyncHttpClient();

		client.post("https://api.recharge.example/openapi/pay-singleMark.html",
				params, new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						FtnnLog.v("requestImp, " + "onSuccess: [ statusCode=" + statusCode + ", response=" + response + "]");
						// A null JSON body is reported like a network failure: false with code
						// 5004.
						if (null == response) {
							callback.onResult(false, 5004, 
									FtnnRes.RStringStr("m4399_rec_result_no_network"), null);
							return;
						}
						int code = response.optInt("code");
						String message = response.optString("message");
						// Code 100 succeeds and passes the HTTP status with the server message.
						// Codes 32 and 33 fail with 5007 and the server message. Anything else,
						// including a missing code, which optInt reads as 0, fails with 5004 and
						// the local no-network text.
						if (code == 100) {
							callback.onResult(true, statusCode, message, null);
						} else if (code == 32 || code == 33) {
							callback.onResult(false, 5007, message, null);
						} else {
							callback.onResult(false, 5004, 
									FtnnRes.RStringStr("m4399_rec_result_no_network"), null);
						}
					}

					// Both failure overloads, one for a non-JSON body and one for a JSON error
					// body, report 5004 with the no-network text.
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						FtnnLog.v("requestImp, " + "onFailure: [ statusCode=" + statusCode + ", responseString="
								+ responseString + "]");
						callback.onResult(false, 5004, 
								FtnnRes.RStringStr("m4399_rec_result_no_network"), null);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,errorResponse);
						FtnnLog.v("requestImp, " + "onFailure: [ statusCode=" + statusCode + ", errorResponse="
								+ errorResponse + "]");
						callback.onResult(false, 5004, 
								FtnnRes.RStringStr("m4399_rec_result_no_network"), null);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
		});
	}
}
