package com.JalroNex.pk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.JalroNex.DiabloLOL.DiabloLOL;
import com.moca.rpc.nano.MatchServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.NativeCalls;
import standin.StandInServer;

/** Online PK as the native game drives it through MatchVSHelper, against the match server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MatchVSHelperTest {
    private static final String UID = "860000000000007";

    private DiabloLOL game;

    @Before
    public void startGame() throws Exception {
        StandInServer.start();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(UID);
        game = Robolectric.buildActivity(DiabloLOL.class).create().get();
        NativeCalls.CALLS.clear();
        MatchServer.requests.clear();
        MatchServer.otherPlayer = true;
    }

    @After
    public void leave() throws Exception {
        MatchVSHelper.exitLobby();
        await(new Check() {
            public boolean done() {
                return MatchServer.connections() == 0;
            }
        });
    }

    @Test
    public void enterRoomIsMatchedAndStartsTheGameAsRoomOwner() throws Exception {
        startPk();
        MatchVSHelper.enterRoom();
        assertEquals(calls("setInfo(队列中，等待匹配)", "onGameReady()", "onGameStart(1)", "setInfo(正在加入游戏，请稍等)"),
                NativeCalls.CALLS);
        List<Map<String, String>> got = requests();
        assertEquals("JOIN", got.get(0).get("msgCode"));
        assertEquals(UID, got.get(0).get("uid"));
        assertEquals("GAME_READY", got.get(1).get("msgCode"));
        assertEquals("203.0.113.10:8081/", got.get(1).get("url").replaceFirst("\\d+$", ""));
        assertEquals(1, MatchServer.connections());
    }

    @Test
    public void fightDataReachesTheOtherSideAndItsDataTheGame() throws Exception {
        MatchVSHelper.sendData("{\"hit\":1}");
        assertTrue(requests().isEmpty());
        startPk();
        MatchVSHelper.sendData("{\"hit\":12}");
        awaitCall("receiveData({\"hit\":12})");
        Map<String, String> fight = requests().get(2);
        assertEquals("FIGHT", fight.get("msgCode"));
        assertEquals(UID, fight.get("uid"));
        assertEquals("{\"hit\":12}", fight.get("data"));
    }

    @Test
    public void resultEndsTheGameAndTheOtherPlayerLeaves() throws Exception {
        startPk();
        MatchVSHelper.gameWin();
        awaitCall("onFriendDisconnect()");
        awaitClosed();
        startPk();
        MatchVSHelper.gameFail();
        awaitClosed();
        List<String> results = new ArrayList<String>();
        for (Map<String, String> r : requests()) {
            if ("GAME_RESULT".equals(r.get("msgCode"))) {
                results.add(r.get("uid") + " " + r.get("isWin"));
            }
        }
        assertEquals(calls(UID + " 1", UID + " 0"), results);
    }

    @Test
    public void leavingClosesTheConnection() throws Exception {
        startPk();
        MatchVSHelper.exitRoom();
        awaitClosed();
        assertFalse(NativeCalls.CALLS.contains("onFriendDisconnect()"));

        startPk();
        Intent other = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "dream");
        game.sendBroadcast(other);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, MatchServer.connections());
        game.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        awaitClosed();
        assertTrue(NativeCalls.CALLS.contains("onDisconnect()"));
    }

    @Test
    public void notStartGivesItsInfoAndLeavesTheLobby() throws Exception {
        MatchServer.otherPlayer = false;
        MatchVSHelper.enterRoom();
        awaitCall("setInfo(没有其他玩家，请稍后再试)");
        awaitClosed();
        assertEquals(calls("setInfo(队列中，等待匹配)", "setInfo(没有其他玩家，请稍后再试)"), NativeCalls.CALLS);
    }

    @Test
    public void aLobbyThatCannotConnectEndsSoTheNextEnterRoomPlays() throws Exception {
        Field url = MatchVSManager.class.getDeclaredField("MATCHING_URL");
        url.setAccessible(true);
        Object matching = url.get(null);
        url.set(null, ":8083");
        try {
            MatchVSHelper.enterRoom();
            awaitClosed();
        } finally {
            url.set(null, matching);
        }
        startPk();
    }

    @Test
    public void toastMsgShowsItsToast() {
        MatchVSHelper.toastMsg("对手已离开");
        assertEquals("对手已离开", ShadowToast.getTextOfLatestToast());
    }

    /** Enters a room and waits for this game (not an earlier one) to start and the lobby to be left. */
    private void startPk() throws Exception {
        NativeCalls.CALLS.clear();
        MatchVSHelper.enterRoom();
        awaitCall("onGameStart(1)");
        await(new Check() {
            public boolean done() {
                return MatchServer.connections() == 1;
            }
        });
    }

    private void awaitClosed() throws Exception {
        await(new Check() {
            public boolean done() {
                return MatchServer.connections() == 0 && !MatchVSManager.isLobbyRunning && !MatchVSManager.isRoomRunning;
            }
        });
    }

    private void awaitCall(final String call) throws Exception {
        await(new Check() {
            public boolean done() {
                return NativeCalls.CALLS.contains(call);
            }
        });
    }

    interface Check {
        boolean done();
    }

    private static void await(Check check) throws Exception {
        for (int i = 0; i < 100 && !check.done(); i++) {
            Thread.sleep(50);
        }
        assertTrue(check.done());
    }

    private static List<Map<String, String>> requests() {
        return new ArrayList<Map<String, String>>(MatchServer.requests);
    }

    private static List<String> calls(String... calls) {
        List<String> out = new ArrayList<String>();
        Collections.addAll(out, calls);
        return out;
    }
}
