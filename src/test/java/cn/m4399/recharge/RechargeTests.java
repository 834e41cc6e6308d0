package cn.m4399.recharge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import standin.StandInServer;

/** Shared set-up of the recharge tests: the stand-in server, the game's settings, waiting for replies. */
public final class RechargeTests {

    public static Activity start(boolean supportExcess) throws Exception {
        StandInServer.start();
        new RechargeSettings.Builder().setDebugEnabled(true).setGameName("DiabloLOL").setGameUnion("1234")
                .setGameKey("key").setGameCurrency("gold", 10).setIsConsoleGame(true).setPrimarySms(-1)
                .setSupportExcess(supportExcess).setPorderLifeTime(3600).create();
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        boolean met;
        while (!(met = condition.call()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", met);
    }
}
