/*
 * Downloads a native library into the app's private "libs" directory on a background thread and
 * reports progress to a Handler. UpdateSoToLatest stores the handler and starts loadSo, whose
 * thread calls downloadHttpFileToLib with the static sContext, so sContext must be set before that
 * call. Progress and completion are posted to the stored handler as messages with what 2001 and
 * 2002. getMd5ByFile hashes a file into hex, and hasNewSo always returns false.
 */
package com.JalroNex.DiabloLOL;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFormatException;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class VersionUtil {
	/**
	 * Reassigned with Message.obtain before every send, so this first instance is never sent.
	 */
	private static Message msg = new Message();
	private static Handler sHandler;
	public static Context sContext;
	/**
	 * Matches the directory that getDir("libs") creates, since getDir adds the app_ prefix.
	 */
	public static String soUrl = "/data/data/com.JalroNex.DiabloLOL/app_libs/libcocos2dcpp.so";
	private static String soHttpUrl = "http://res.game-cdn.example/files/libcocos2dcpp.so";
	
	public static void UpdateSoToLatest(Handler h) throws ParcelFormatException, IOException {
		sHandler = h;
		loadSo();
	}
	
	/**
	 * Streams the response body into the file in 1 KB chunks and returns the file. On IOException
	 * the partial file is deleted and null is returned.
	 */
	public static File downloadHttpFileToLib(Context context, String url, String fileName){
    	long b = System.currentTimeMillis();
    	InputStream i = null;
		FileOutputStream o = null;
		File libDir = context.getDir("libs", Context.MODE_PRIVATE);
		File libFile = new File(libDir, fileName);
		try{
			HttpClient client = new DefaultHttpClient();
			HttpGet getReq = new HttpGet(url);
			HttpResponse response = client.execute(getReq);
			HttpEntity resEntity = response.getEntity();
			o = new FileOutputStream(libFile);
	        i = resEntity.getContent();
	        // Sent as arg2; the int cast and HttpEntity's -1 for an unknown length are passed on
	        // unchanged.
	        int totalLen = (int) resEntity.getContentLength();
	        int curLen = 0;
	        if (i != null){
	            byte[] b2 = new byte[1024];
	            int n;
	            long lastUpdateTime = System.currentTimeMillis();
                while((n = i.read(b2)) > 0){
                    o.write(b2, 0, n);
                    curLen += n;
                    
                    // report progress at most every 500 ms
                    if (System.currentTimeMillis() - lastUpdateTime > 500) {
                    	// arg1 holds the bytes written so far, e.g. 3072 after three full chunks.
                    	msg = Message.obtain();
                    	msg.what = 2001;
                    	msg.arg1 = curLen;
                    	msg.arg2 = totalLen;
                    	sHandler.sendMessage(msg);
                    	lastUpdateTime = System.currentTimeMillis();
                    }
                    Log.d(">>>httpDownloadFile:", curLen + ":" + totalLen);
                }
            }
		    o.flush();
			long e = System.currentTimeMillis();
			Log.d(">>>httpDownloadFile cost time:",(e - b)/1000 + "s");
			Log.d(">>>httpDownloadFile:","download success");
			
	        // The final message, what 2002, carries the same byte counts and is sent after flush
	        // but before the finally block closes the streams.
	        msg = Message.obtain();
	        msg.what = 2002;
	    	msg.arg1 = curLen;
	    	msg.arg2 = totalLen;
	    	sHandler.sendMessage(msg);
		}catch(IOException exception){
			Log.d(">>>httpDownloadFile:","download failed"+exception.toString());
			libFile.delete();
			return null;
		}finally {
			if (o != null) {
				try {
					o.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (i != null) {
				try {
					i.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return libFile;
	 }

	/**
	 * Maps the whole file read-only and feeds it to MD5; %032x pads the unsigned digest to 32 hex
	 * digits, so leading zero bytes are kept. Returns null if hashing throws; only opening the
	 * file propagates an exception.
	 */
	public static String getMd5ByFile(File file) throws FileNotFoundException {
	    String value = null;
	    FileInputStream in = new FileInputStream(file);
	    try {
	        MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
	        MessageDigest md5 = MessageDigest.getInstance("MD5");
	        md5.update(byteBuffer);
	        BigInteger bi = new BigInteger(1, md5.digest());
	        value = String.format("%032x", bi);
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        if(null != in) {
	            try {
	                in.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	    return value;
	}
	
	public static boolean hasNewSo() throws ParseException, IOException {
		return false;
	}
	
	/**
	 * Runs on a new thread so the network call stays off the caller's thread. The returned File is
	 * discarded, so callers learn the outcome only from the handler messages.
	 */
	private static void loadSo() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				downloadHttpFileToLib(sContext, soHttpUrl, "libcocos2dcpp.so");
			}
		}).start();
	}
	
}
