/* Stand-in for Umeng's push SDK (a push service is not rebuilt here): enable() registers this install
   with a token made from the package name and reports it through the callback. */
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;
    private final Context context;
    private boolean enabled;
    private String registrationId;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void onAppStart() {
    }

    public void enable(final IUmengRegisterCallback callback) {
        enabled = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                registrationId = UUID.nameUUIDFromBytes(context.getPackageName().getBytes()).toString();
                callback.onRegistered(registrationId);
            }
        });
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRegistered() {
        return registrationId != null;
    }

    public String getRegistrationId() {
        return registrationId;
    }
}
