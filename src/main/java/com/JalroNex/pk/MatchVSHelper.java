/*
 * Static bridge between native game code and the Java matching layer. Methods declared native are
 * callbacks implemented outside Java, such as setInfo for status text and receiveData for opponent
 * data. The plain static methods forward requests to MatchVSManager. init must run first: it
 * stores the activity that toastMsg uses and registers the receiver for the system-dialog
 * broadcast, which destory later unregisters.
 */
package com.JalroNex.pk;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.JalroNex.DiabloLOL.DiabloLOL;
import com.example.bluetoothdemo.common.Bluetooth;

public class MatchVSHelper {
	public static boolean mIsInLobby = false;			// 是否已进入大厅
	public static boolean isPlaying = false;			//是否在pk中
	private static DiabloLOL sContext;
	private static KeyEventBroadCastReceiver receiver;
	
	public static void init(Handler handler, DiabloLOL sContext) {
		MatchVSHelper.sContext = sContext;
		receiver = new KeyEventBroadCastReceiver();
		
		sContext.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	} 
	
	/**
	 * Unregistering a receiver that is not registered throws, so the catch keeps a repeated call
	 * from crashing.
	 */
	public static void destory() {
		if (sContext != null && receiver != null) {
			try {
				sContext.unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static native void loginFail();	// 登录失败
	public static native void loginSuccess(); // 登录成功
	public static void login() {
		
	}
	
	
	
	public static native void onGameStart(boolean isRoomOwner);
	public static native void onEnterLobby();		// 进入大厅回调
	public static void enterLobby() {
		Log.d("jni", "enterLobby");
	}
	public static void exitLobby() {
		// 退出大厅
		Log.d("jni", "exitLobby");
		MatchVSManager.Ins().exitLobby();
	}
	public static native void onExitLobby();		// 退出大厅回调

	/**
	 * Closes the Bluetooth link, then starts the lobby connection. If a lobby or room session is
	 * already running, initLobbyRpc only shows a wait message.
	 */
	public static void enterRoom() {
		// 关闭蓝牙连接，连接匹配服务器并加入匹配队列
		Log.d("jni", "enterRoom");
	    Bluetooth.getInstance().close();
		MatchVSManager.Ins().initLobbyRpc();
		
	}
	
	public static void onEnterRoom() {
		
	}
	
	public static native void onGameReady();		// 已加入房间，一切就绪
	public static void gameReady() {

	}
	
	public static void gameStart() {
	}
	public static native void receiveData(String data);	// 从远端接受到数据
	

	public static void sendData(String msg) {
		MatchVSManager.Ins().sendData(msg);
	}

	public static void changeRoom() {
		
	}

	/**
	 * exitLobby also ends the room session, so this one call leaves both.
	 */
	public static void exitRoom() {
		// 退出房间（同时退出大厅）
		MatchVSManager.Ins().exitLobby();
	}

	/**
	 * The result is sent only while a room connection is live; otherwise it is dropped.
	 */
	public static void gameWin() {
		MatchVSManager.Ins().reportResult(true);
	}

	public static void gameFail() {
		MatchVSManager.Ins().reportResult(false);
	}
	
	
	
	public static native void onDisconnect();// 连接断开时回调
	
	public static native void onFriendDisconnect();
	
	public static native void setInfo(String msg);	// 设置提示信息
	
	public static void test() {
		Log.d("tets", "test");
	}
	
	public static void testLogin(String msg) {
		 Log.d("", "testLogin：" + msg);
	}
	
	public static void toastMsg(String info) {
		Toast.makeText(sContext, info, Toast.LENGTH_SHORT).show();
	}
	

}
