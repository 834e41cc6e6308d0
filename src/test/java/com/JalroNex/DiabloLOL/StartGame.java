package com.JalroNex.DiabloLOL;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.webkit.WebView;
import android.widget.TextView;

import com.JalroNex.Common.OGWebView;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Starts the game as Android would and makes the native game's calls given in -Dcalls (see README, "Start the game").
 * Not a test: surefire runs it only when named with -Dtest=StartGame.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    static final String[] BRIDGES = {"com.JalroNex.Common.BLHelper", "com.JalroNex.Common.OGWebView", "com.JalroNex.pk.MatchVSHelper"};
    static final List<Activity> running = new ArrayList<>();
    private static int toasts;
    private static int dialogs;
    private static String screen = "";
    private static PopupWindow popup;
    private static OGWebView web;
    /** Straight to stderr, where the native stand-in prints too, so that both keep their order. */
    static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.err), true);

    /** The host's part: stand-in servers up, the manifest's permissions granted, the APK signed, a SIM of this operator. */
    static void host(String sim, String device) throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        shadowOf(app).declareActionUnbindable("com.m4399.gamecenter.aidl.channel.service"); // the game-center app is absent
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("3082019a30820103a0030201020204".getBytes(StandardCharsets.US_ASCII))};
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        tm.setSimOperator(sim);
        tm.setSimState(TelephonyManager.SIM_STATE_READY);
        tm.setSimSerialNumber("8986" + sim + "00000000001");
        tm.setDeviceId(device);
        running.clear();
    }

    /** Lets the main looper's work and the app's own threads run for about ms of clock time. */
    static void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates each activity that has been started, as Android would; hands a finished one's result to the one below. */
    static void startActivities() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            String cls = intent.getComponent() == null ? null : intent.getComponent().getClassName();
            OUT.println("  started: " + (cls != null ? cls : intent.getAction() + " " + intent.getData())
                    + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
            if (cls != null) {
                running.add(Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), intent).setup().get());
            }
        }
        for (int i = running.size() - 1; i >= 0; i--) {
            Activity a = running.get(i);
            if (a.isFinishing()) {
                running.remove(i);
                OUT.println("  finished: " + a.getClass().getName());
                if (i > 0 && shadowOf(a).getResultCode() != Activity.RESULT_CANCELED) {
                    shadowOf(running.get(i - 1)).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                }
            }
        }
    }

    /** Prints the toasts, dialogs and popups shown since the last report, and the top activity's texts when they change. */
    static void report() {
        StringBuilder top = new StringBuilder("  screen:");
        if (!running.isEmpty()) {
            texts(running.get(running.size() - 1).getWindow().getDecorView(), top);
        }
        if (!top.toString().equals(screen) && top.length() > "  screen:".length()) {
            OUT.println(top);
        }
        screen = top.toString();
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            OUT.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++) {
            Dialog d = shown.get(dialogs);
            StringBuilder s = new StringBuilder("  dialog:");
            if (d.getClass() == AlertDialog.class) {  // a subclass shows a layout of its own
                s.append(" \"").append(shadowOf((AlertDialog) d).getTitle()).append("\" \"").append(shadowOf((AlertDialog) d).getMessage()).append("\"");
                for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                    s.append(" [").append(((AlertDialog) d).getButton(which).getText()).append("]");
                }
            } else {
                texts(d.getWindow().getDecorView(), s);
            }
            OUT.println(s);
        }
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (p != null && p != popup && p.isShowing()) {
            popup = p;
            StringBuilder s = new StringBuilder("  popup: " + p.getContentView().getClass().getSimpleName());
            texts(p.getContentView(), s);
            OUT.println(s);
        }
        if (DiabloLOL.instance != null && DiabloLOL.instance.mWebView != web) {
            web = DiabloLOL.instance.mWebView;
            for (int i = 0; web != null && i < Cocos2dxActivity.mFrameLayout.getChildCount(); i++) {
                View v = Cocos2dxActivity.mFrameLayout.getChildAt(i);
                if (v instanceof ViewGroup && ((ViewGroup) v).getChildAt(0) instanceof WebView) {
                    OUT.println("  web view: " + shadowOf((WebView) ((ViewGroup) v).getChildAt(0)).getLastLoadedUrl());
                }
            }
        }
    }

    private static void texts(View v, StringBuilder s) {
        if (v instanceof WebView) {
            // the page this web view loads (Robolectric loads none, so a page that shows it once loaded keeps it hidden)
            s.append(" <web ").append(shadowOf((WebView) v).getLastLoadedUrl()).append(">");
        }
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof Button) {
            s.append(" [").append(((Button) v).getText()).append("]");
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            s.append(" ").append(((TextView) v).getText());
        } else if (v instanceof ImageView && v.getId() != View.NO_ID) {
            s.append(" <").append(v.getResources().getResourceEntryName(v.getId())).append(">");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), s);
            }
        }
    }

    /** Calls a public static bridge method by name (or Bridge.name) with the given arguments, as the C++ game does. */
    static Object call(String name, String[] args) throws Exception {
        int dot = name.lastIndexOf('.');
        for (String bridge : BRIDGES) {
            if (dot >= 0 && !bridge.endsWith("." + name.substring(0, dot))) {
                continue;
            }
            for (Method m : Class.forName(bridge).getMethods()) {
                if (m.getName().equals(name.substring(dot + 1)) && m.getParameterCount() == args.length && java.lang.reflect.Modifier.isStatic(m.getModifiers())
                        && !java.lang.reflect.Modifier.isNative(m.getModifiers())) {
                    Object[] values = new Object[args.length];
                    Class<?>[] types = m.getParameterTypes();
                    for (int i = 0; i < args.length; i++) {
                        values[i] = types[i] == int.class ? Integer.valueOf(args[i]) : types[i] == float.class ? Float.valueOf(args[i])
                                : types[i] == boolean.class ? Boolean.valueOf(args[i]) : types[i] == byte[].class ? args[i].getBytes(StandardCharsets.UTF_8)
                                : types[i] == Context.class ? RuntimeEnvironment.getApplication() : args[i];
                    }
                    return m.invoke(null, values);
                }
            }
        }
        throw new NoSuchMethodException(name + " with " + args.length + " arguments");
    }

    /** The user's part besides the game's calls: "back" presses the back key (in the top dialog or activity), "click TEXT" the visible view showing TEXT. */
    static boolean user(String name, String arg) throws InterruptedException {
        if (!name.equals("back") && !name.equals("click")) {
            return false;
        }
        if (name.equals("back")) {
            View top = top();
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return true;
        }
        // a view still on its way (a late answer) is waited for, 5 s at most
        View v = find(top(), arg);
        for (int waited = 0; v == null && waited < 5000; waited += 250) {
            settle(250);
            v = find(top(), arg);
        }
        // a grid item's text is clicked through the item that listens
        while (v != null && !v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        if (v == null) {
            throw new IllegalArgumentException("no view " + arg);
        }
        v.performClick();
        return true;
    }

    /** The top window: the latest dialog while it shows, else the top activity. */
    private static View top() {
        Dialog d = ShadowDialog.getLatestDialog();
        return (d != null && d.isShowing() ? d.getWindow() : running.get(running.size() - 1).getWindow()).getDecorView();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Launches the splash, lets its delay pass and starts the game activity; prints what the splash shows. */
    static DiabloLOL launch() throws Exception {
        OUT.println("> launch " + HoolaiSplashActivity.class.getName());
        Activity splash = Robolectric.buildActivity(HoolaiSplashActivity.class).setup().get();
        running.add(splash);
        OUT.println("  splash: " + ((TextView) splash.findViewById(R.id.tipVerion)).getText() + " / "
                + ((TextView) splash.findViewById(R.id.tipPpublished)).getText());
        settle(2100);
        startActivities();
        settle(1500);
        return DiabloLOL.instance;
    }

    @Test
    public void start() throws Exception {
        host(System.getProperty("sim", "46000"), System.getProperty("device", "860000000000001"));
        for (String pkg : System.getProperty("apps", "").split(",")) {
            if (!pkg.isEmpty()) {
                PackageInfo p = new PackageInfo();
                p.packageName = pkg;
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
                // QQ and WeChat open the links of their own schemes
                String scheme = pkg.equals("com.tencent.mobileqq") ? "mqqapi://" : pkg.equals("com.tencent.mm") ? "weixin://" : null;
                if (scheme != null) {
                    ResolveInfo r = new ResolveInfo();
                    r.activityInfo = new ActivityInfo();
                    r.activityInfo.packageName = pkg;
                    r.activityInfo.name = pkg + ".Main";
                    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent().setData(Uri.parse(scheme)), r);
                }
            }
        }
        if (System.getProperty("log") != null) {
            ShadowLog.stream = OUT;
        }
        launch();
        report();
        for (String c : System.getProperty("calls", "").split(";")) {
            String[] words = c.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            OUT.println("> " + c.trim());
            String[] args = new String[words.length - 1];
            System.arraycopy(words, 1, args, 0, args.length);
            if (!user(words[0], args.length > 0 ? String.join(" ", args) : "")) {
                Object result = call(words[0], args);
                if (result != null) {
                    OUT.println("  returned: " + result);
                }
            }
            settle(2500);  // a pay page waits 2 s for the app it opened
            startActivities();
            report();
            if (words[0].equals("copyCode")) {
                ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
                OUT.println("  clipboard: " + cm.getPrimaryClip().getItemAt(0).getText());
            }
        }
    }
}
