package cn.m4399.recharge.utils.common.network;

import android.os.Build;

import cn.m4399.recharge.utils.common.FtnnLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpStack {
	protected static final String HEADER_CONTENT_TYPE = "Content-Type";
	protected static final int INQ_TIME_OUT = 8000;//超时
	protected static final String DEFAULT_PARAMS_ENCODING = "UTF-8";
    /**
     * Performs an HTTP request with the given parameters.
     *
     * @param url
     *            the url of a HTTP server
     * @param headers
     *            the headers, include user-agent, content-type etc.
     * @param params
     *            the http params
     * @return the HttpResponse
     * @throws IOException
     */
	public abstract HttpResponse performRequest(String url, Map<String, String> headers,
            Map<String, String> params) throws IOException;
	
    /**
     * Return a new HttpStack instance according to the Android version.
     *
     * @return HttpStack
     */
    public static HttpStack newHttpStack() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return new HurlStack();
        }
        return new HttpClientStack();
    }
	
	protected Map<String, String> mParams;
	public JSONObject performRequest(String url) {
		return performRequest(url, null);
	}
	
  public JSONObject performRequest(String url, Map<String, String> params) {
		JSONObject jsonObj = null;
		try {
			HttpResponse response = performRequest(url, new HashMap<String, String>(), params);

			if (response != null) {
				StatusLine state = response.getStatusLine();
				int statusCode = state.getStatusCode();
				if (statusCode == HttpURLConnection.HTTP_OK) {
					HttpEntity entity = response.getEntity();
					String strResponse = EntityUtils.toString(entity);
					jsonObj = new JSONObject(strResponse);
				} else {
					FtnnLog.i("HttpStack", "Http request error with statusCode: " + statusCode);
				}
			}
	  } catch (IOException e){
	  	e.printStackTrace();
	  } catch (ParseException e) {
	  	e.printStackTrace();
		} catch (JSONException e){
	  	e.printStackTrace();
	  }
		
		return jsonObj;
	}

	  /**
	   * Convert the specified mapping list of parameters into a byte array.
	   * @return the URLEncoded byte array
	   */
	  private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
	      StringBuilder encodedParams = new StringBuilder();
	      try {
	          for (Map.Entry<String, String> entry : params.entrySet()) {
	              encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
	              encodedParams.append('=');
	              encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
	              encodedParams.append('&');
	          }
	          return encodedParams.toString().getBytes(paramsEncoding);
	      } catch (UnsupportedEncodingException uee) {
	          throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
	      }
	  }
	  private Map<String, String> getParams() {
		  return mParams;
	  }
	  
	  protected byte[] getBody() {
	      Map<String, String> params = getParams();
	      if (params != null && params.size() > 0) {
	          return encodeParameters(params, getParamsEncoding());
	      }
	      return null;
	  }
	  /**
	   * Returns the content type of the POST or PUT body.
	   */
	  protected String getBodyContentType() {
	      return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
	  }	
	  
	  private String getParamsEncoding() {
		  return DEFAULT_PARAMS_ENCODING;
	  }

}
