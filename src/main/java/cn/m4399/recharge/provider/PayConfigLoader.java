/*
 * Fetches the payment configuration for the current game union from the server, keeps the parsed
 * JSON in a process-wide instance and hands it to a ConfigCallback. load must run first: it sets
 * the localOnly flag, opens the property store and posts the request. The response handler then
 * either stores and caches the new config or falls back to the copy saved by an earlier successful
 * load. A progress dialog is shown from request start until finish, whatever the outcome.
 */
package cn.m4399.recharge.provider;

import android.content.Context;

import cn.m4399.common.ProgressDialog;
import cn.m4399.recharge.RechargeSettings;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.PropertyUtils;
import cn.m4399.recharge.utils.common.StringUtils;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PayConfigLoader {

	private JSONObject configJson;

	private static PayConfigLoader instance;

	private PropertyUtils propertyStore;

	/**
	 * A no-op default, so callbacks can be invoked without null checks when load is given null. A
	 * non-null callback passed to load replaces it and stays in place for later loads.
	 */
	private ConfigCallback callback = new ConfigCallback() {

		@Override
		public void onLoaded(JSONObject config) {}

		@Override
		public void onError(int errCode, String errMsg) {}
	};
	private ProgressDialog progressDialog;
	// 为true时请求失败不读取本地配置
	private boolean localOnly;
	// 是否加载完毕
	private boolean loaded = false;

	private PayConfigLoader() {
	}

	/**
	 * 读取本地保存的充值配置
	 */
	private JSONObject readLocalConfig(String key) {
		JSONObject localJson = null;
		// propertyStore is only assigned in load, so this must not run before load has been
		// called.
		String localConfig = propertyStore.getProperty("pay_config_content", null);
		FtnnLog.v("read local rec config: " + localConfig);
		if (localConfig != null) {
			try {
				localJson = new JSONObject(localConfig);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return localJson;
	}

	public static PayConfigLoader getInstance() {
		if (null == instance) {
			instance = new PayConfigLoader();
		}
		return instance;
	}

	/**
	 * 预加载配置中所有充值方式的图标
	 * 
	 */
	private void preloadIcons() {
		ImageLoader loader = SdkEnvironment.getImageLoader();
		DisplayImageOptions options = SdkEnvironment.getDisplayOptions();
		// Each top-level key is a payment type whose value is expected to be a JSON object with an
		// ico_url. The loader gets no listener, so this only warms its caches.
		Iterator<String> it = configJson.keys();
		while (it.hasNext()) {
			String key = it.next();
			JSONObject payType = configJson.optJSONObject(key);
			String ico_url = payType.optString("ico_url");
			loader.loadImage(ico_url, options, null);
		}
	}

	private void fallbackToLocalConfig() {
		// The local copy goes only to the callback; configJson and loaded keep their previous
		// values. Error code 3008 is reported both when localOnly is set and when nothing valid is
		// saved.
		if (!localOnly) {
			// The catch also covers exceptions thrown inside the callback; they are printed and
			// not rethrown.
			try {
				JSONObject localJson = readLocalConfig("pay_config_content");
				if (localJson != null) {
					callback.onLoaded(localJson);
				} else {
					callback.onError(3008, 
							FtnnRes.RStringStr("m4399_rec_result_access_rec_config_error"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			callback.onError(3008, 
					FtnnRes.RStringStr("m4399_rec_result_access_rec_config_error"));
		}
	}

	private void saveConfigProperty(String key, String value) {
		propertyStore.setProperty(key, value);
	}

	private void handleRemoteConfig(JSONObject response) {
		// The version is saved even if the config that follows turns out to be unusable.
		String version = response.optString("version");
		if (!StringUtils.isEmpty(version)) {
			saveConfigProperty("pay_config_version", version);
		}
		String payConfig = response.optString("pay_config");

		if (!StringUtils.isEmpty(payConfig)) {
			try {
				// The text is parsed before it is saved, so malformed text never replaces the
				// stored copy.
				configJson = new JSONObject(payConfig);
				saveConfigProperty("pay_config_content", payConfig);
			} catch (JSONException e) {
				e.printStackTrace();
				fallbackToLocalConfig();
				return;
			}
		} else {
			// A reply without a config is a failed load.
			fallbackToLocalConfig();
			return;
		}

		// 预加载充值方式图标
		preloadIcons();
		// Reached only after a good parse and save. The callback receives the same object that is
		// held in configJson.
		loaded = true;
		callback.onLoaded(configJson);
	}

	public void load(final Context context, boolean localOnly, ConfigCallback callback) {
		// State is set per call: each load overwrites localOnly and reopens the store before the
		// request is sent.
		this.localOnly = localOnly;
		propertyStore = new PropertyUtils(SdkEnvironment.getAppContext(), 
				"rec_sdk", "pay_config");
		if (null != callback) {
			this.callback = callback;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("game_union", RechargeSettings.getSettings().getGameUnion());
		FtnnLog.v("preload: i" + localOnly + ", load rec config params: " + params);
		client.post("https://m.recharge.example/pay/sdk_pay_notify.php?ac=paycon",
				params, new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						// Kept in a field so that onFinish, which runs after both success and
						// failure, can dismiss it.
						progressDialog = 
								ProgressDialog.show(context, FtnnRes.RStringStr("m4399_rec_on_fetching_config"));
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						FtnnLog.v("load rec config, " + "onSuccess: [ statusCode=" 
								+ statusCode + ", response=" + response + "]");

						// A null body counts as a failure and goes to the fallback.
						if (null != response) {
							handleRemoteConfig(response);
						} else {
							fallbackToLocalConfig();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						FtnnLog.v("load rec config, " + "onFailure: [ statusCode=" + statusCode 
								+ ", responseString="+ responseString + "]");
						fallbackToLocalConfig();
					}

					// This overload handles a JSON error body and the previous one a non-JSON
					// body; both fall back the same way.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						FtnnLog.v("load rec config, " + "onFailure: [ statusCode=" + statusCode
								+ ", errorResponse=" + errorResponse + "]");

						fallbackToLocalConfig();
						
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (null != progressDialog) {
							progressDialog.dismiss();
							// Cleared so that a later load starts without a stale dialog.
							progressDialog = null;
						}
					}

				});
	}

	public interface ConfigCallback {

		void onError(int errCode, String errMsg);

		void onLoaded(JSONObject config);
	}

	public JSONObject getConfigJson() {
		return configJson;
	}

	/**
	 * Replaces the held config directly, without touching the property store or the callback.
	 */
	public void setConfigJson(JSONObject configJson) {
		this.configJson = configJson;
	}
}
