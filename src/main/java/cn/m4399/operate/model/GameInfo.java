/*
 * Collects what identifies the running game. Name and key come from manifest metadata or the
 * global config; package name, version and apk path come from the package manager; and there is a
 * distribution channel. init must run before the getters hold real values. The channel and client
 * id are read from and written back to SdkContext properties, so a channel found once by scanning
 * the apk is reused on later runs, and syncProperties pushes the key and client id there at the
 * end of init.
 */
package cn.m4399.operate.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.device.SdkContext;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.SystemUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class GameInfo {
    // game name, not too much important.
    private String gameName;
    // The key of a game in the operate center.
    private String gameKey;
    // game union id
    private String unionId;

    // The package name of current package
    private String packageName;
    // The versionname of current package
    private String versionName;
    // The versioncode of current package
    private int versionCode;
    // The package path of current package(/data/app)
    private String apkPath;
    // The id of the forum bound by identifier
    private int forumId;
    // client id
    private String clientId;
    // The distribution channel of current package
    private String channel;
    // whether auto upgrade is enabled
    private boolean upgradeEnabled;
    // Means that master switch about opensdk
    private boolean sdkEnabled;

    /**
     * -1 and empty strings are the values before init runs.
     */
    public GameInfo() {
        forumId = -1;
        packageName = versionName = apkPath = "";
        versionCode = 0;
    }

    /**
     * Both values go into SdkContext in one call; a null key or id is put into the map as is.
     */
    private void syncProperties() {
        HashMap<String, String> props = new HashMap<String, String>();
        props.put("GAME_KEY", gameKey);
        props.put("client_id", clientId);
        SdkContext.getInstance().setProperties(props);
    }

    private String getMetadataString(Context context, String key) {
        Object obj = SystemUtils.getMetadata(context, key);

        // Metadata values need not be strings, for example a numeric key, so toString is used;
        // null stays null.
        return obj == null ? null : obj.toString();
    }

    // get channel string.
    private String resolveChannel(Context context, String path) {
        String sign = scanChannelName(path);

        // store the channel if not empty
        if (!TextUtils.isEmpty(sign)) {
            // Saving a non-empty result lets the next init read it from the property and skip the
            // scan.
            SdkContext.getInstance().setProperty("CANAL_IDENTIFIER", sign);
        }

        return sign;
    }

    private String readGameKey(Context context) {
        String key = getMetadataString(context, "gamekey");
        // Manifest metadata wins; the config value is used only when the metadata entry is absent.
        return key == null ? OperateCenterConfig.getConfig().getGameKey()
                : key;
    }

    private String readGameName(Context context) {
        String name = getMetadataString(context, "name");
        return name == null ? OperateCenterConfig.getConfig().getGameName()
                : name;
    }

    private boolean isMultiChannelEnabled(Context context) {
        boolean enabled = false;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (null != info && null != info.metaData) {
                // Off by default: no metadata, a missing flag or an unknown package all give
                // false.
                enabled = info.metaData.getBoolean("FTNN_FLAG_ENABLE_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            FtnnLog.v("Multi-channel distribution disabled!");
            enabled = false;
        }

        FtnnLog.d("Enabled multi channel distribution ? " + enabled);

        return enabled;
    }

    /**
     * Try to scan the assets files in apk to get the channel name.
     * 
     * @param apkFile
     *            the path of the apk to scan.
     * @return the channel name, or an empty string if none is found.
     */
    private String scanChannelName(String apkFile) {
        FtnnLog.d("Start at: " + System.currentTimeMillis());
        String channelName = "";
        ZipFile zipfile = null;

        try {
            // Walks the entries until it finds an empty directory entry whose name contains the
            // assets marker. The text after the first underscore up to the last slash becomes the
            // channel, so a marker directory ending in _abc/ yields abc, provided that underscore
            // is the first in the name.
            zipfile = new ZipFile(apkFile);
            if (null != zipfile) {
                Enumeration<?> e = zipfile.entries();
                while (e.hasMoreElements()) {
                    ZipEntry ze = (ZipEntry) e.nextElement();
                    String name = ze.getName();
                    if (ze.isDirectory() && 0 == ze.getSize()
                            && name.indexOf("assets/m4399") != -1) {
                        channelName = name.substring(name.indexOf('_') + 1,
                                name.lastIndexOf("/"));
                        break;
                    }
                    // Reset after each non-matching entry, so without a match the result stays
                    // empty.
                    channelName = "";
                }
                zipfile.close();
            }
        } catch (IOException e) {
            // An unreadable archive also leaves the channel empty.
            e.printStackTrace();
        }
        FtnnLog.v("End at: " + System.currentTimeMillis()
                + ", detect channel name: " + channelName);
        return channelName;
    }

    private void setProperty(String key, String value) {
        SdkContext.getInstance().setProperty(key, value);
    }

    // --------------------------------------------------
    // General interfaces for accessing variables.
    // --------------------------------------------------

    public String getPackageName() {
        return packageName;
    }

    public String getChannel() {
        return channel;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public boolean isUpgradeEnabled() {
        return upgradeEnabled;
    }

    public void setUpgradeEnabled(boolean enabled) {
        this.upgradeEnabled = enabled;
    }

    public void setForumId(int id) {
        FtnnLog.d("GameInfo", "setForcums ID " + id);
        this.forumId = id;
    }

    public void setSdkEnabled(boolean enabled) {
        this.sdkEnabled = enabled;
    }

    public String getGameKey() {
        return gameKey;
    }

    public String getVersion() {
        return versionName;
    }

    // Initialize fields.
    public void init(Context context) {
        // read gameKey from meta_data or use default one.
        gameName = readGameName(context);
        gameKey = readGameKey(context);

        PackageInfo pkgInfo = SystemUtils.getPkgInfo(context);
        // Without package info, the constructor's defaults stay.
        if (pkgInfo != null) {
            packageName = pkgInfo.packageName;
            versionName = pkgInfo.versionName;
            versionCode = pkgInfo.versionCode;
        }

        ApplicationInfo info = SystemUtils.getAppInfo(context);
        if (info != null) {
            // sourceDir is the installed apk that the channel scan opens.
            apkPath = info.sourceDir;
        }

        channel = SdkContext.getInstance().getProperty("CANAL_IDENTIFIER", "");
        // The scan runs only when no channel was stored and the manifest flag is on; it needs
        // apkPath, which is set just above.
        if (TextUtils.isEmpty(channel) && isMultiChannelEnabled(context)) {
            channel = resolveChannel(context, apkPath);
        }

        // get client id from preference.
        clientId = SdkContext.getInstance().getProperty("client_id", "");
        unionId = SdkContext.getInstance().getProperty("game_union", "");

        FtnnLog.d("GameInfo inited: " + toString());
        // Runs last so the key and the client id just read are the ones pushed.
        syncProperties();
    }

    public void setUnionId(String gameUnionId) {
        // Only the field changes; the stored game_union property is left as it was.
        unionId = gameUnionId;
    }
    
    public void setClientId(String id) {
        clientId = id;
        // Also kept in SdkContext, so the next init reads it back.
        setProperty("client_id", id);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("GameInfo: [");
        sb.append(this.gameName).append(", ");
        sb.append(this.gameKey).append(", ");
        sb.append(this.unionId).append(", ");
        sb.append(this.channel).append(", ");
        sb.append(this.packageName).append(", ");
        sb.append(this.versionName).append(", ");
        sb.append(this.versionCode).append(", ");
        sb.append(this.apkPath).append(", ");
        sb.append(this.forumId).append(", ");
        sb.append(this.clientId).append("]");

        return sb.toString();
    }
}
