/*
 * Abstract base for user records: subclasses supply load, persist and getServerSerial and share
 * the uid field and a getProperty helper that reads from the SdkContext singleton with a default.
 */
package cn.m4399.operate.model.userinfo;

import android.content.Context;

import cn.m4399.operate.device.SdkContext;

abstract public class BaseUserInfo {
    protected String uid;

    public String getUid() {
        return uid;
    }

    protected String getProperty(String key, String defaultValue) {
        return SdkContext.getInstance().getProperty(key, defaultValue);
    }

    abstract protected void persist();

    abstract public void load(Context context);

    abstract public String getServerSerial();
}
