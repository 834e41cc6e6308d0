/*
 * Stand-in for android.net.http.AndroidHttpClient, which left the Android platform (Robolectric's
 * android-all 15 lacks it): an Apache HttpClient with the given user agent. Only newInstance is called
 * (cn.m4399.recharge.utils.common.network.HttpClientStack, the pre-Gingerbread path).
 */
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient extends DefaultHttpClient {

    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient();
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return client;
    }
}
