/*
 * Owns the two network sessions of a match, each run by its own background thread around an RPC
 * connection. initLobbyRpc connects to the matching server. A matched reply makes matched stop the
 * lobby, take the room address and call initRoomRpc, after which RoomListener drives gameReady,
 * gameStart, receiveData and gameEnd. Each exit method clears a volatile flag and breaks the loop.
 * Each worker then closes and nulls its RPC under the instance lock that the request-sending
 * methods also hold.
 */
package com.JalroNex.pk;

import com.JalroNex.Common.BLHelper;
import com.moca.rpc.nano.RPC;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchVSManager{
	private static MatchVSManager instance;
	
	/**
	 * These are host:port strings passed to connect. matched replaces ROOM_URL with the server's
	 * roomUrl, so later room connections use that address.
	 */
	private static String MATCHING_URL = "203.0.113.10:8083";
	private static String ROOM_URL = "203.0.113.10:8081";

	
	private RPC lobbyRpc;
	private RPC roomRpc;
	/**
	 * Each flag is set true before a worker starts, and set false by the exit methods or a failed
	 * host lookup. They are volatile so the worker threads see the change.
	 */
	public static volatile boolean isLobbyRunning = false;
	public static volatile boolean isRoomRunning = false;
	public String roomId;
	public String userId;
	public String roomOwnerid;
	
	public static MatchVSManager Ins() {
		if(instance == null) {
			instance = new MatchVSManager();
		}
		return instance;
	}
	
	
	private Thread lobbyT;
	private Thread roomT;
		
	/**
	 * The flag is set before the thread starts, so a second call made while still connecting is
	 * refused with the wait message.
	 */
	public void initLobbyRpc() {
		if (!isLobbyRunning && !isRoomRunning) {
			isLobbyRunning = true;
			lobbyT = new Thread() {
				public void run() {
					try {
						lobbyRpc = RPC.builder().connect(MATCHING_URL).listener(new LobbyListener()).build();
					} catch (UnknownHostException e) {
						e.printStackTrace();
						isLobbyRunning = false;
						return;
					}
					
					while (isLobbyRunning) {
						try {
							lobbyRpc.loop();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
						
					// Closing and nulling under the lock means synchronized senders such as join
					// see either the open RPC or null.
					synchronized(MatchVSManager.this) {
						lobbyRpc.close();
						lobbyRpc = null;
					}
				}
			};
			
			lobbyT.setName("lobby");
		    lobbyT.start();
		    
		} else {
			MatchVSHelper.setInfo("正在加入游戏，请稍等");
		}
	}
	
	/**
	 * The loop is broken so the worker rechecks the cleared flag. The RPC is nulled later by the
	 * worker, not here.
	 */
	public synchronized void exitLobby() {
		isLobbyRunning = false;
		if (lobbyRpc != null) {
			lobbyRpc.breakLoop();
		}
		exitRoom();
	}
	
	public synchronized void exitRoom() {
		isRoomRunning = false;
		if (roomRpc != null) {
			roomRpc.breakLoop();
		}
	}
	
	public synchronized void initRoomRpc() {
		if(!isRoomRunning) {
			isRoomRunning = true;
			roomT = new Thread() {
				public void run() {
					try {
						roomRpc = RPC.builder().connect(ROOM_URL).listener(new RoomListener()).build();
					} catch (UnknownHostException e) {
						e.printStackTrace();
						isRoomRunning = false;
						return;
					}
					
					while (isRoomRunning) {
						try {
							roomRpc.loop();
							// Each pass sends at most one queued outgoing message as a FIGHT
							// request and hands at most one queued incoming message to
							// receiveData.
							if (!sendDataList.isEmpty()) {
								String msg = sendDataList.remove(0);
								Map<String, String> requestData = new HashMap<String, String>();
									requestData.put("uid", BLHelper.getDeviceID());
									requestData.put("msgCode", PK_MSG_Code.FIGHT);
									requestData.put("data", msg);
									roomRpc.request(0, requestData);
									
							}
							if (!receiveDataList.isEmpty()) {
								receiveData(receiveDataList.remove(0));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					// The queues are emptied so messages from one match do not reach the next.
					synchronized(MatchVSManager.this) {
						roomRpc.close();
						roomRpc = null;
						
						sendDataList.clear();
						receiveDataList.clear();
					}
				}
			};
			
			roomT.setName("room");
			roomT.start();
		}
		
	}
	
	public synchronized void join() {
		if (lobbyRpc != null) {
			Map<String, String> requestData = new HashMap<String, String>();
			requestData.put("uid", BLHelper.getDeviceID());
			requestData.put("msgCode", PK_MSG_Code.JOIN);
			lobbyRpc.request(0, requestData);	
		}
		
	}
	
	/**
	 * info is URL-decoded as UTF-8, so "wait%20please" becomes "wait please". The lobby is exited
	 * whether or not decoding succeeds.
	 */
	public void toastError(JSONObject data) {
		try {
			String info = data.getString("info");
			try {
				String error = URLDecoder.decode(info, "UTF-8");
				System.out.println(error);
				MatchVSHelper.setInfo(error);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		exitLobby();
	}
	
	private ArrayList<String> sendDataList  = new ArrayList<String>();
	private ArrayList<String> receiveDataList  = new ArrayList<String>();
	public synchronized void sendData(String data) {
		if (isRoomRunning && roomRpc != null) {
			Map<String, String> requestData = new HashMap<String, String>();
			requestData.put("uid", BLHelper.getDeviceID());

			requestData.put("msgCode", PK_MSG_Code.FIGHT);
			requestData.put("data", data);
			roomRpc.request(0, requestData);
		}
		
	}
	
	public void receiveData(String data) {
		
		MatchVSHelper.receiveData(data);
		
	}
	
	/**
	 * exitLobby also clears isRoomRunning, which initRoomRpc needs to be false before it starts.
	 * If roomUrl is missing, the previous ROOM_URL is kept.
	 */
	public synchronized void matched(JSONObject data) {
		exitLobby();
		try {
			ROOM_URL = data.getString("roomUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// 连接匹配到的房间
		initRoomRpc();
	}
	
	/**
	 * The native ready callback fires even when no request could be sent.
	 */
	public synchronized void gameReady() {
		if (isRoomRunning && roomRpc != null) {
			Map<String, String> requestData = new HashMap<String, String>();
			requestData.put("uid", BLHelper.getDeviceID());
			requestData.put("msgCode", PK_MSG_Code.GAME_READY);
			roomRpc.request(0, requestData);	
		}
		MatchVSHelper.onGameReady();
		
	}
	
	public void gameStart(JSONObject data) throws JSONException {
		// Only the string "1" gives true; "0" or any other value gives false. A missing key throws
		// to the caller.
		boolean isRoomOwner = data.getString("isRoomOwner").equals("1")?true:false;
		
		MatchVSHelper.onGameStart(isRoomOwner);
	}
	
	
	public void gameEnd(String data) {
		System.out.print("gameEnd"+"gameEnd"+"gameEnd"+"gameEnd");
		MatchVSHelper.onFriendDisconnect();
		exitRoom();
	}
	
	public synchronized void reportResult(boolean isWin) {
		if (isRoomRunning && roomRpc != null) {
			Map<String, String> requestData = new HashMap<String, String>();
			requestData.put("uid", BLHelper.getDeviceID());
			requestData.put("msgCode", PK_MSG_Code.GAME_RESULT);
			int winData = isWin?1:0;
			requestData.put("isWin", winData+"");
			roomRpc.request(0, requestData);	
		}
	}



	
}
