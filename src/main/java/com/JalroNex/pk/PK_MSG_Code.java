/*
 * Message code strings used as the msgCode value of outgoing requests. LobbyListener and
 * RoomListener also compare them against the first pair's key of incoming messages.
 */
package com.JalroNex.pk;

public class PK_MSG_Code {
	// 加入队列
	public static String JOIN = "JOIN";
	
	// 加入队列回复
	public static String JOIN_REPLAY = "JOIN_REPLAY";
	
	// 获取匹配成功
	public static String MATCHED_REPLAY = "MATCHED_REPLAY";
	
	// 未开始游戏时对战的异常
	public static String NOT_START = "NOT_START";
	
	// 游戏准备
	public static String GAME_READY = "GAME_READY";
	
	// 游戏数据
	public static String FIGHT = "FIGHT";
	
	// 战斗结果
	public static String GAME_RESULT = "GAME_RESULT";
	
	
	public static String OTHER_QUIT_REPLAY = "OTHER_QUIT_REPLAY";
	
	// 游戏房间准备完成
	public static String GAME_START_REPLAY = "GAME_START_REPLAY";
	
	
	public static String GAME_END = "GAME_END";
}
