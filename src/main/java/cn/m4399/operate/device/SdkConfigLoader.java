/*
 * Fetches the online game config by posting the device JSON, phone number and IMSI, and falls back
 * to a locally cached copy. On a response whose code is "100", the result object is cached and its
 * client id, key, forum id, store URL and feature flags are pushed into the shared SdkContext
 * before the callback fires. On any failure, the preload flag decides whether the cache is
 * consulted. Callers supply a ConfigCallback per fetch, and its methods run from the HTTP client's
 * response handler.
 */
package cn.m4399.operate.device;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.PropertyUtils;
import cn.m4399.recharge.utils.common.StringUtils;
import cn.m4399.recharge.utils.common.SystemUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkConfigLoader {

    /**
     * A no-op default, so the loader can report results even when fetch is given a null callback.
     */
    private ConfigCallback callback = new ConfigCallback() {

        @Override
        public void onConfigLoaded(JSONObject config) {

        }

        @Override
        public void onConfigFailed() {

        }
    };
    private PropertyUtils properties;
    private String phone;
    private String imsi;
    private SdkContext sdkContext;

    public SdkConfigLoader(Context context) {
        this.sdkContext = SdkContext.getInstance();
        // Phone number and IMSI are read once here and reused for every fetch made by this loader.
        this.phone = SystemUtils.getTelNum(context);
        this.imsi = SystemUtils.getImsi(context);
        this.properties = new PropertyUtils(context, "ope_sdk", "online_config");
    }

    /**
     * Returns null when nothing is cached or the cached text is not valid JSON.
     */
    private JSONObject readCachedConfig() {
        String cache = this.properties.getProperty("online_config", null);
        JSONObject json = null;
        if (cache != null) {
            try {
                json = new JSONObject(cache);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * A preload fetch never reads the cache and fails straight away. A normal fetch reports the
     * cached config, or fails when there is none.
     */
    private void loadFromCache(boolean preLoad) {
        if (!preLoad) {
            try {
                JSONObject json = readCachedConfig();

                if (json != null) {
                    this.callback.onConfigLoaded(json);
                } else {
                    this.callback.onConfigFailed();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            this.callback.onConfigFailed();
        }
    }

    /**
     * Only the inner "result" object is cached and passed to the callback, not the whole response.
     */
    private void handleResult(JSONObject response) {
        JSONObject result = response.optJSONObject("result");

        if (result != null) {
            saveConfig(result);
        }

        // Client id and key overwrite the context only when non-empty, so an empty value keeps the
        // earlier ones.
        String clientId = result.optString("client_id", "");
        if (!StringUtils.isEmpty(clientId)) {
            this.sdkContext.setClientId(clientId);
        }

        String gameKey = result.optString("key", "");
        if (!StringUtils.isEmpty(gameKey)) {
            this.sdkContext.setGameKey(gameKey);
        }

        // Stores -1 when forums_id is absent or not a number.
        int forumId = result.optInt("forums_id", -1);
        this.sdkContext.getGameInfo().setForumId(forumId);

        String storeUrl = result.optString("game_store_url");
        this.sdkContext.setStoreUrl(storeUrl);

        // Only the exact string "1" enables each flag; anything else, including a missing field,
        // disables it.
        boolean isAutoUpgrade = "1".equals(result.optString("is_autoupdate"));
        this.sdkContext.getGameInfo().setUpgradeEnabled(isAutoUpgrade);

        boolean isShowPopWindow = "1".equals(result.optString("isShowPopWindow"));
        this.sdkContext.getGameInfo().setSdkEnabled(isShowPopWindow);

        FtnnLog.v("After net config loaded: " + sdkContext);

        this.callback.onConfigLoaded(result);
    }

    private void saveConfig(JSONObject result) {
        this.properties.setProperty("online_config", result.toString());
    }

    /**
     * A null cb keeps the callback from the previous call, or the no-op default.
     */
    public void fetch(final boolean preload, ConfigCallback cb) {
        if (cb != null) {
            this.callback = cb;
        }

        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        // The device string includes the UID, so the user info should be loaded before fetching.
        params.put("device", this.sdkContext.buildJsonParamsWithUid());
        params.put("phone", this.phone);
        params.put("imsi", this.imsi);

        FtnnLog.v("init sdk config params: [ preload: " + preload + ", params: " + params + "]");
        client.post("https://m.api.example/openapi/game-config.html", params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        FtnnLog.v("onFailure: [ statusCode=" + statusCode + ", responseString="
                                + responseString + "]");
                        loadFromCache(preload);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        FtnnLog.v("onFailure: [ statusCode=" + statusCode + ", errorResponse="
                                + errorResponse + "]");
                        loadFromCache(preload);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        FtnnLog.v("onSuccess: [ statusCode=" + statusCode + ", response="
                                + response + "]");
                        // A JSON body with any code other than "100", or without a result, is
                        // treated like a network failure and goes to the cache fallback.
                        if ((response != null) && (response.optString("code").equals("100"))
                                && (response.optJSONObject("result") != null)) {
                            handleResult(response);
                        } else {
                            loadFromCache(preload);
                        }
                    }
                });
    }

    /**
     * Exactly one of these methods is called per fetch, except when reading the cache throws,
     * which is caught and logged without a call.
     */
    public interface ConfigCallback {
        void onConfigLoaded(JSONObject jsonObject);

        void onConfigFailed();

    }

}
