/*
 * Handles events from the matching-server RPC connection that MatchVSManager opens. Once the
 * connection is established it sends the join request. Replies and server requests are decoded
 * from the first key/value pair, whose key is a PK_MSG_Code and whose value is JSON, and are
 * routed to MatchVSManager or to the native info text. A disconnect or error tears down the lobby
 * session.
 */
package com.JalroNex.pk;

import android.util.Log;

import com.moca.rpc.nano.KeyValuePair;
import com.moca.rpc.nano.RPC;
import com.moca.rpc.nano.RPCEventListener;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class LobbyListener implements RPCEventListener{

	@Override
	public void onConnected(RPC rpc) {
		Log.e("socket", "connect");
		
	}

	@Override
	public void onDisconnected(RPC rpc) {
		Log.e("socket", "onDisconnected");
		MatchVSManager.Ins().exitLobby();
	}

	@Override
	public void onError(RPC rpc, Throwable error) {
		Log.e("socket", "onError");
		MatchVSManager.Ins().exitLobby();
	}

	@Override
	public void onEstablished(RPC rpc) {
		try {
			MatchVSManager.Ins().join();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onPayload(RPC rpc, long id, InputStream stream, boolean last) {
		
		
	}

	@Override
	public void onRequest(RPC rpc, long id, int code, KeyValuePair[] p, int flags) {
		Log.e("socket", "onRequest");
		try {
			handelMsg(p);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onResponse(RPC rpc, long resCode, int code, KeyValuePair[] p, int flags) {
		try {
			handelMsg(p);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Only p[0] is read, and an empty array throws into the callers' catch blocks. A value that is
	 * not valid JSON is dropped before dispatch, and codes other than the three checked are
	 * ignored.
	 */
	private void handelMsg(KeyValuePair p[]) {
		String msgCode = p[0].getKey();
		Log.e("msgCode", msgCode);
		try {
			JSONObject jsonData = new JSONObject(p[0].getValue());
			System.out.println(msgCode);
			System.out.println(p[0].getValue());
			
			if (msgCode.equals(PK_MSG_Code.JOIN_REPLAY)) {
				joinReplay(jsonData);
			} else if (msgCode.equals(PK_MSG_Code.MATCHED_REPLAY)) {
				MatchVSManager.Ins().matched(jsonData);
			} else if (msgCode.equals(PK_MSG_Code.NOT_START)){
				MatchVSManager.Ins().toastError(jsonData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A status of 1 means queued, and any other value shows the failure text. A missing status
	 * throws to handelMsg's catch.
	 */
	private void joinReplay(JSONObject data) throws JSONException {
		int status = data.getInt("status");
		if (status == 1) {
			MatchVSHelper.setInfo("队列中，等待匹配");
		} else {
			MatchVSHelper.setInfo("加入队列失败，请重试");
		}
	}
}
