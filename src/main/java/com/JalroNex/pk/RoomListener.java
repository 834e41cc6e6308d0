/*
 * Handles events from the room RPC connection started by MatchVSManager.initRoomRpc. Establishing
 * the connection triggers gameReady, and a disconnect or error ends the room session. Incoming
 * messages are decoded from the first key/value pair and routed by code to gameStart, receiveData
 * or gameEnd.
 */
package com.JalroNex.pk;

import android.util.Log;

import com.moca.rpc.nano.KeyValuePair;
import com.moca.rpc.nano.RPC;
import com.moca.rpc.nano.RPCEventListener;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomListener implements RPCEventListener{

	@Override
	public void onConnected(RPC rpc) {
		Log.e("RoomListener socket", "connect");
	}

	@Override
	public void onDisconnected(RPC rpc) {
		MatchVSManager.Ins().exitRoom();
	}

	@Override
	public void onError(RPC rpc, Throwable error) {
		MatchVSManager.Ins().exitRoom();
	}

	@Override
	public void onEstablished(RPC rpc) {
		Log.e("RoomListener socket", "onEstablished");
		MatchVSManager.Ins().gameReady();
	}

	@Override
	public void onPayload(RPC rpc, long id, InputStream stream, boolean last) {

	}

	@Override
	public void onRequest(RPC rpc, long id, int code, KeyValuePair[] p, int flags) {
		handleMsg(p);
	}

	@Override
	public void onResponse(RPC rpc, long id, int code, KeyValuePair[] p, int flags) {
		handleMsg(p);
	}
	
	private void handleMsg(KeyValuePair p[]) {
		String msgCode = p[0].getKey();
		String data = p[0].getValue();
		Log.e("RoomListener msgCode", msgCode);
		Log.e("RoomListener data", data);
		try {
			JSONObject jsonData = new JSONObject(data);
			if (msgCode.equals(PK_MSG_Code.GAME_START_REPLAY)) {
				MatchVSManager.Ins().gameStart(jsonData);
			} else if(msgCode.equals(PK_MSG_Code.FIGHT)) {
				// The value must parse as JSON to get here, but it is the raw string, not the
				// parsed object, that reaches the native receiveData.
				MatchVSManager.Ins().receiveData(data);
			} else if(msgCode.equals(PK_MSG_Code.GAME_END)) {
				MatchVSManager.Ins().gameEnd(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
