/*
 * Holds an online account's session fields, restores them from SdkContext properties, writes them
 * back there, and can be passed through an Android Parcel. load reads each key with a default,
 * blanks bindedPhone, extra and accessToken, logs the result and then calls persist, so the stored
 * map is rewritten with those blanks. The Parcel constructor and writeToParcel must keep the same
 * ten-field order, and CREATOR rebuilds instances through that constructor.
 */
package cn.m4399.operate.model.userinfo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cn.m4399.operate.device.SdkContext;
import cn.m4399.recharge.utils.common.FtnnLog;

import java.util.HashMap;

public class OnlineUser extends BaseUserInfo implements Parcelable {
    private String state = "";
    private String code = "";
    private String name = "";
    private String nick = "";

    private String bindedPhone = "";

    private String serverSerial = "0";

    @SuppressWarnings("unused")
    private String extra = "";
    private String accessToken = "";
    /**
     * When no account_type property exists, load falls back to "4399", not to this initial value.
     */
    private String accountType = "ACCOUNT_TYPE_4399";

    public OnlineUser() {
        uid = "";
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; moving a line on either
     * side shifts every later value into the wrong field.
     */
    public OnlineUser(Parcel dest) {
        state = dest.readString();
        code = dest.readString();
        name = dest.readString();
        nick = dest.readString();
        uid = dest.readString();
        bindedPhone = dest.readString();
        serverSerial = dest.readString();
        extra = dest.readString();
        accessToken = dest.readString();
        accountType = dest.readString();
    }

    @Override
    public String getServerSerial() {
        return serverSerial;
    }

    @Override
    protected void persist() {
        // Nine keys are written and extra is not among them; load reads back all of them except
        // bindedphone and access_token.
        HashMap<String, String> map = new HashMap<>();
        map.put("USER_NAME", name);
        map.put("NICK", nick);
        map.put("UID", uid);
        map.put("access_token", accessToken);
        map.put("state", state);
        map.put("code", code);
        map.put("bindedphone", bindedPhone);
        map.put("account_type", accountType);
        map.put("SERVER_SERIAL", serverSerial);

        SdkContext.getInstance().setProperties(map);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void load(Context context) {
        state = getProperty("state", "");
        code = getProperty("code", "");
        name = getProperty("USER_NAME", "");
        nick = getProperty("NICK", "");
        uid = getProperty("UID", "");
        // These three are reset instead of read, so the persist call below stores empty
        // bindedphone and access_token values.
        bindedPhone = "";
        serverSerial = getProperty("SERVER_SERIAL", "0");
        extra = "";
        accessToken = "";
        accountType = getProperty("account_type", "4399");

        FtnnLog.d("UserInfo", "UserInfo inited: " + toString());

        persist();
    }

    @Override
    public String toString() {
        return "OlineUserInfo: ["
                + state + ", "
                + code + ", "
                + name + ", "
                + nick + ", "
                + uid + ", "
                + bindedPhone + ", "
                + serverSerial + ", "
                + extra + ", "
                + accessToken + ","
                + accountType
                + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(state);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(nick);
        dest.writeString(uid);
        dest.writeString(bindedPhone);
        dest.writeString(serverSerial);
        dest.writeString(extra);
        dest.writeString(accessToken);
        dest.writeString(accountType);
    }

    public static final Creator<OnlineUser> CREATOR = new Creator<OnlineUser>() {
        @Override
        public OnlineUser[] newArray(int size) {
            return new OnlineUser[size];
        }

        @Override
        public OnlineUser createFromParcel(Parcel source) {
            return new OnlineUser(source);
        }
    };
}
