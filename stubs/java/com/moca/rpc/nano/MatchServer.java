/*
 * Stand-in for the match server (a game's server is not rebuilt), in process, reached through the RPC stand-in.
 * The lobby answers JOIN with JOIN_REPLAY{status} and matches the player with the other player, whom this server
 * plays: MATCHED_REPLAY{roomUrl}, or NOT_START{info} when nobody else is there. In the room, GAME_READY starts the
 * game (GAME_START_REPLAY{isRoomOwner}: the first in the queue owns the room), the other player plays each FIGHT
 * back as its own, and leaves once a GAME_RESULT ends the game (GAME_END).
 */
package com.moca.rpc.nano;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class MatchServer {
    /** Each request received, in order: its parameters, and "url", the address its connection was made to. */
    public static final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Whether another player is there to be matched (a test may take it away). */
    public static volatile boolean otherPlayer = true;
    static final String OTHER = "other-player";

    private static final Set<RPC> open = new HashSet<RPC>();
    /** The player in each room handed out, by room URL. */
    private static final Map<String, String> rooms = new HashMap<String, String>();
    private static int lastRoom;

    private MatchServer() {
    }

    /** The connections open now. */
    public static synchronized int connections() {
        return open.size();
    }

    static synchronized void opened(RPC rpc) {
        open.add(rpc);
    }

    static synchronized void closed(RPC rpc) {
        open.remove(rpc);
        rooms.remove(rpc.url);
    }

    static synchronized void request(RPC rpc, long id, int code, Map<String, String> params) {
        params.put("url", rpc.url);
        requests.add(params);
        String uid = params.get("uid");
        String msgCode = String.valueOf(params.get("msgCode"));
        String player = rooms.get(rpc.url);
        if (player == null && msgCode.equals("JOIN")) {
            boolean queued = uid != null && !uid.isEmpty();
            rpc.respond(id, code, "JOIN_REPLAY", "{\"status\":" + (queued ? 1 : 0) + "}");
            if (!queued) {
                return;
            }
            if (!otherPlayer) {
                rpc.push("NOT_START", "{\"info\":" + JSONObject.quote(encode("没有其他玩家，请稍后再试")) + "}");
                return;
            }
            // the other player comes after this one in the queue
            String roomUrl = rpc.url.replaceFirst(":\\d+$", "") + ":8081/" + (++lastRoom);
            rooms.put(roomUrl, uid);
            rpc.push("MATCHED_REPLAY", "{\"roomUrl\":" + JSONObject.quote(roomUrl) + "}");
        } else if (player != null && player.equals(uid)) {
            if (msgCode.equals("GAME_READY")) {
                // the other player is ready already
                rpc.push("GAME_START_REPLAY", "{\"isRoomOwner\":\"1\"}");
            } else if (msgCode.equals("FIGHT")) {
                rpc.push("FIGHT", params.get("data"));
            } else if (msgCode.equals("GAME_RESULT")) {
                rooms.remove(rpc.url);
                rpc.push("GAME_END", "{\"uid\":\"" + OTHER + "\"}");
            }
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
