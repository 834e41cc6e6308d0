/*
 * Wraps android.util.Log under one tag, prefixing each message with the current thread id and a
 * caller name taken from the stack trace. Debug output is gated by LogLevel, which setLogEnabled
 * switches between DEBUG and INFO, and verbose output by a flag read once at class load; the
 * error, info and wtf methods log without either check.
 */
package cn.m4399.recharge.utils.common;

import android.util.Log;

import java.util.Locale;

/**
 * 运行日志工具类
 */
public class FtnnLog {

    /**
     * Both d overloads log only while this is DEBUG; setLogEnabled(false) raises it to INFO to
     * silence them.
     */
    private static int LogLevel = Log.DEBUG;
    public static String TAG = "m4399SDK";
    /**
     * Evaluated once when the class loads, so later changes to the system log level do not affect
     * either v method.
     */
    private static boolean DEBUG = Log.isLoggable(TAG, Log.VERBOSE);

    /**
     * If the stack trace is too short, "&lt;unknown&gt;" is used as the caller.
     */
    private static String buildMessage(String format, Object... args) {
        String msg = format;
        // Varargs calls with no extra arguments pass an empty array, not null, so the text still
        // goes through String.format and a literal percent sign must be written as %%.
        if (args != null) {
            msg = String.format(Locale.US, format, args);
        }

        StackTraceElement[] trace = new Throwable().fillInStackTrace()
                .getStackTrace();
        String caller = "<unknown>";
        // Walk up the stack looking for the first caller outside of FtnnLog.
        // It will be at least two frames up, so start there.
        for (int i = 2; i < trace.length; i++) {
            Class<?> clazz = trace[i].getClass();
            if (!clazz.equals(FtnnLog.class)) {
                String callingClass = trace[i].getClassName();
                // Keeps the simple name after the last '.' and then after the last '$', so
                // cn.a.Outer$Inner becomes Inner and the line reads like [12] Inner.run: msg.
                callingClass = callingClass.substring(callingClass
                        .lastIndexOf('.') + 1);
                callingClass = callingClass.substring(callingClass
                        .lastIndexOf('$') + 1);

                caller = callingClass + "." + trace[i].getMethodName();
                break;
            }
        }
        return String.format(Locale.US, "[%d] %s: %s", Thread.currentThread().getId(), caller, msg);
    }

    public static void d(Object msg) {
        if (Log.DEBUG >= LogLevel) {
            if (msg == null)
                msg = "null";
            // Passing the text as the argument to "%s" keeps any percent signs in it from being
            // read as format codes.
            Log.d(TAG, buildMessage("%s", msg.toString()));
        }
    }

    public static void d(String format, Object... args) {
        if (Log.DEBUG >= LogLevel)
            Log.d(TAG, buildMessage(format, args));
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, buildMessage(format, args));
    }

    public static void e(Throwable tr, String format, Object... args) {
        Log.e(TAG, buildMessage(format, args), tr);
    }

    public static void i(String format, Object... args) {
        Log.i(TAG, buildMessage(format, args));
    }

    public static void setLogEnabled(boolean bl) {
        if (Log.DEBUG <= LogLevel) {
            if (bl)
                LogLevel = Log.DEBUG;
            else
                LogLevel = Log.INFO;
        }
    }

    public static void v(Object msg) {
        if (DEBUG) {
            if (msg == null)
                msg = "null";
            Log.v(TAG, buildMessage("%s", msg.toString()));
        }
    }

    public static void v(String format, Object... args) {
        if (DEBUG)
            Log.v(TAG, buildMessage(format, args));
    }

    public static void wtf(String format, Object... args) {
        Log.wtf(TAG, buildMessage(format, args));
    }

    public static void wtf(Throwable tr, String format, Object... args) {
        Log.wtf(TAG, buildMessage(format, args), tr);
    }

}
