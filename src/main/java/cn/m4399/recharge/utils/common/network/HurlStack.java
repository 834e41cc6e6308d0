package cn.m4399.recharge.utils.common.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * A HttpStack over HttpURLConnection: a POST of the params as a form, or a GET without params.
 */
public class HurlStack extends HttpStack {

    @Override
    public HttpResponse performRequest(String url, Map<String, String> headers,
            Map<String, String> params) throws IOException {
        mParams = params;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(INQ_TIME_OUT);
        connection.setReadTimeout(INQ_TIME_OUT);
        for (String key : headers.keySet()) {
            connection.setRequestProperty(key, headers.get(key));
        }
        byte[] body = getBody();
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty(HEADER_CONTENT_TYPE, getBodyContentType());
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
        }
        int code = connection.getResponseCode();
        if (code == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(
                new ProtocolVersion("HTTP", 1, 1), code, connection.getResponseMessage()));
        BasicHttpEntity entity = new BasicHttpEntity();
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        entity.setContent(in);
        entity.setContentLength(connection.getContentLength());
        entity.setContentType(connection.getContentType());
        response.setEntity(entity);
        return response;
    }
}
