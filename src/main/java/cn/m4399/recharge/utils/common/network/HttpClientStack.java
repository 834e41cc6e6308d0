/*
 * HttpStack backend that sends every request as a form-encoded POST through one AndroidHttpClient.
 * performRequest stores the parameters in the inherited mParams field before it builds the
 * request, because getBody reads them from there. The request then gets the content type, the
 * encoded body and the caller's headers, plus connect and read timeouts of 5000 and 8000
 * milliseconds.
 */
package cn.m4399.recharge.utils.common.network;

import android.net.http.AndroidHttpClient;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * A HttpStack implementation for non Gingerbread device.
 */
public class HttpClientStack extends HttpStack {

  protected final HttpClient mClient;
  public HttpClientStack() {
    mClient = AndroidHttpClient.newInstance("volley/0");
  }

  /**
   * setHeader replaces any header of the same name, so a caller's Content-Type overrides the one
   * set in createHttpRequest.
   */
  private static void addHeaders(HttpUriRequest httpRequest, Map<String, String> headers) {
    for (String key : headers.keySet()) {
      httpRequest.setHeader(key, headers.get(key));
    }
  }

  private HttpUriRequest createHttpRequest(String url, Map<String, String> headers) {
          HttpPost post = new HttpPost(url);
          post.addHeader(HEADER_CONTENT_TYPE, getBodyContentType());
          setEntityIfNonEmptyBody(post);
      return post;
  }

  /**
   * With null or empty params, getBody returns null and the POST is sent with no entity.
   */
  private void setEntityIfNonEmptyBody(HttpEntityEnclosingRequestBase httpRequest) {
  	byte[] body = getBody();
      if (body != null) {
      	ByteArrayEntity entity = new ByteArrayEntity(body);
          httpRequest.setEntity(entity);
      }
  }

  @Override
  public HttpResponse performRequest(String url, Map<String, String> headers, 
  		Map<String, String> params) throws IOException {
  	// Must be set before createHttpRequest, which reads the body through getBody.
  	mParams = params;
      HttpUriRequest httpRequest = createHttpRequest(url, headers);
      addHeaders(httpRequest, headers);
      HttpParams httpParams = httpRequest.getParams();
      int timeOutConnection = 5000;//超时
      HttpConnectionParams.setConnectionTimeout(httpParams, timeOutConnection);
      int timeOutSocket = INQ_TIME_OUT;
      HttpConnectionParams.setSoTimeout(httpParams, timeOutSocket);
      return mClient.execute(httpRequest);
  }
}
