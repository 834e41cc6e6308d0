/*
 * Holds the process-wide device, game and user state and serialises it into the JSON device string
 * sent with config and payment requests. getInstance lazily creates one shared SdkContext, and
 * init(Context) must run before getProperty or buildJsonParams, because it sets the context and
 * creates the property store. The config loader fills in the client id, game key and other flags
 * through the package-private setters. buildJsonParamsWithUid builds the full field list and then
 * splices the current user's UID into it.
 */
package cn.m4399.operate.device;

import android.content.Context;
import android.text.TextUtils;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.model.DeviceInfo;
import cn.m4399.operate.model.GameInfo;
import cn.m4399.operate.model.userinfo.BaseUserInfo;
import cn.m4399.operate.model.userinfo.ConsoleUser;
import cn.m4399.operate.model.userinfo.OnlineUser;
import cn.m4399.recharge.utils.common.PropertyUtils;
import cn.m4399.recharge.utils.common.SystemUtils;

import java.util.HashMap;

public class SdkContext {
    /**
     * Created on first getInstance call under the class lock and never replaced afterwards.
     */
    static SdkContext instance;
    private final DeviceInfo deviceInfo = new DeviceInfo();
    private final GameInfo gameInfo = new GameInfo();
    private PropertyUtils properties;
    private BaseUserInfo userInfo;
    /**
     * Unused: buildJsonParams builds into a local builder of its own, so concurrent calls don't mix.
     */
    private StringBuilder paramBuilder;
    private Context context;
    private String storeUrl;

    /**
     * Picks the user type from the config at construction; init builds a fresh one, so the type
     * follows the config as it stands when init runs.
     */
    private SdkContext() {
        userInfo = createUserInfo();
    }

    public static SdkContext getInstance() {
        synchronized (SdkContext.class) {
            if (instance == null) {
                instance = new SdkContext();
            }
            return instance;
        }

    }


    /**
     * A ConsoleUser when the config marks a console game, otherwise an OnlineUser.
     */
    private BaseUserInfo createUserInfo() {
        boolean isConsole = OperateCenterConfig.getConfig().isConsoleGame();
        return (isConsole ? new ConsoleUser() : new OnlineUser());
    }

    /**
     * Concatenates a JSON object by hand in a fixed field order, with a trailing comma after each
     * field up to DEBUG. SERVER_SERIAL is written only when non-empty, and a null UDID becomes an
     * empty string. Other null getters come out as the text "null" through string concatenation.
     */
    private String buildJsonParams() {
        StringBuilder paramBuilder = new StringBuilder();
        OperateCenterConfig config = OperateCenterConfig.getConfig();

        paramBuilder.append("{");
        paramBuilder.append("\"DEVICE_IDENTIFIER\":\"" + this.deviceInfo.getId() + "\",");
        paramBuilder.append("\"SCREEN_RESOLUTION\":\"" + this.deviceInfo.getWidth() + "*"
                + this.deviceInfo.getHeight() + "\",");
        paramBuilder.append("\"DEVICE_MODEL\":\"" + this.deviceInfo.getModel() + "\",");
        paramBuilder.append("\"DEVICE_MODEL_VERSION\":\"" + this.deviceInfo.getDeviceType()
                + "\",");
        paramBuilder.append("\"SYSTEM_VERSION\":\"" + this.deviceInfo.getOsVersion() + "\",");
        paramBuilder.append("\"PLATFORM_TYPE\":\"" + DeviceInfo.getOsName() + "\",");
        paramBuilder.append("\"GAME_KEY\":\"" + gameInfo.getGameKey() + "\",");
        paramBuilder.append("\"CANAL_IDENTIFIER\":\"" + gameInfo.getChannel() + "\",");
        if (!TextUtils.isEmpty(userInfo.getServerSerial())) {
            paramBuilder.append("\"SERVER_SERIAL\":\"" + userInfo.getServerSerial() + "\",");
        }
        // The SDK_VERSION literal differs between console and online games.
        if (config.isConsoleGame()) {
            paramBuilder.append("\"SDK_VERSION\":\"1.3.8\",");
        } else {
            paramBuilder.append("\"SDK_VERSION\":\"2.1.0.0 beta\",");
        }
        paramBuilder.append("\"GAME_VERSION\":\"" + gameInfo.getVersion() + "\",");
        paramBuilder.append("\"BID\":\"" + gameInfo.getPackageName() + "\",");
        paramBuilder.append("\"IMSI\":\"" + this.deviceInfo.getImsi() + "\",");
        paramBuilder.append("\"PHONE\":\"" + this.deviceInfo.getPhone() + "\",");
        String udid = this.deviceInfo.getUdid();
        udid = (udid == null) ? "" : udid;
        paramBuilder.append("\"UDID\":\"" + udid + "\",");

        paramBuilder.append("\"DEBUG\":\"" + config.isDebugEnabled() + "\"");

        // The network type is read again on each call, so it reflects the connection at build
        // time; this uses the context stored by init.
        refreshNetworkType();
        paramBuilder.append(",\"NETWORK_TYPE\":\"" + deviceInfo.getNetworkType() + "\"}");
        return paramBuilder.toString();
    }

    private void refreshNetworkType() {

        String networkType = SystemUtils.getActiveNetworkType(context);
        deviceInfo.setNetworkType(networkType);
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public GameInfo getGameInfo() {
        return gameInfo;
    }

    public BaseUserInfo getUserInfo() {
        return this.userInfo;
    }

    /**
     * Replaces the closing brace with a UID field, e.g. {...,"NETWORK_TYPE":"wifi"} becomes
     * {...,"NETWORK_TYPE":"wifi","UID":"123"}.
     */
    public String buildJsonParamsWithUid() {
        String str = buildJsonParams();
        return str.replace("}", ",\"UID\":\"" + userInfo.getUid() + "\"}");
    }

    /**
     * Needs init first, because properties stays null until then.
     */
    public String getProperty(String key, String def) {
        return this.properties.getProperty(key, def);
    }

    /**
     * The context is stored first because refreshNetworkType depends on it. The user info is then
     * rebuilt and loaded from this context.
     */
    public void init(Context context) {
        this.context = context;

        this.properties = new PropertyUtils(context, "ope_sdk", "device");
        this.deviceInfo.init(context);
        this.gameInfo.init(context);
        this.userInfo = createUserInfo();
        this.userInfo.load(context);
    }

    /**
     * The key is stored in the game info as its union id.
     */
    void setGameKey(String key) {
        gameInfo.setUnionId(key);
    }

    void setClientId(String clientId) {
        this.gameInfo.setClientId(clientId);
    }

    /**
     * Does nothing before init or when the map is null.
     */
    public void setProperties(HashMap<String, String> map) {
        if ((this.properties == null) || (map == null)) {
            return;
        }
        this.properties.setProperties(map);
    }

    public void setProperty(String key, String val) {
        if (this.properties == null) {
            return;
        }
        this.properties.setProperty(key, val);
    }

    public String toString() {
        return "Device: \n" + getDeviceInfo().toString() + "\n"
                + getGameInfo().toString() + "\n"
                + getUserInfo().toString();
    }

    public void setStoreUrl(String url) {
        this.storeUrl = url;
    }
}
