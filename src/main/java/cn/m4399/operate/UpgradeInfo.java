/*
 * Carries the result of an upgrade check: a result code and message and, when an upgrade exists,
 * its type, version, description, time, sizes, and whether it is compulsory and already present
 * locally. It is filled once through a constructor and read through getters, with no setters.
 */
package cn.m4399.operate;

public final class UpgradeInfo {

    /**
     * APK_CHECK_* values are codes for getResultCode and UPGRADE_TYPE_* values are for
     * getUpgradeType. The two sets overlap at 0 and 1, so values from one set must not be compared
     * with the other.
     */
    public static final int APK_CHECK_APK_MD5 = 4;
    /** Error when check upgrade */
    public static final int APK_CHECK_ERROR = 5;
    /** Need update apk for the current version */
    public static final int APK_CHECK_NEED_UPDATE = 1;
    /** No need update apk for the current version */
    public static final int APK_CHECK_NO_UPDATE = 0;
    public static final int APK_CHECK_PARAM_ERROR = 2;
    /** Unable save apk in specified path */
    public static final int APK_CHECK_STORAGE_ERROR = 3;
    /** Unknonw error when check upgrade */
    public static final int APK_CHECK_UNKNOWN_ERROR = 6;
    /** Inforamtion about apk version */
    public static final int UPGRADE_TYPE_APK = 0;
    /** Inforamtion about patch version */
    public static final int UPGRADE_TYPE_PATCH = 1;
    private String newApkSize;
    private int resultCode;
    private String resultMsg;
    private boolean compel;
    private boolean localSrc;
    private int upgradeType;
    private String versionName;
    private String versionCode;
    private String upgradeMsg;
    private String upgradeTime;
    private String upgradeSize;

    /**
     * Used for results without upgrade details. The other fields keep Java defaults, so
     * getUpgradeType returns 0 (UPGRADE_TYPE_APK), and isCompel and haveLocalSrc return false.
     */
    public UpgradeInfo(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }

    /**
     * compel is read back through isCompel; localSrc is read back through
     * haveLocalSrc.
     */
    public UpgradeInfo(int resultCode, String resultMsg, int upgradeType, String versionName,
            String versionCode, String upgradeMsg, String upgradeTime, String upgradeSize,
            String newApkSize, boolean compel, boolean localSrc) {
        this(resultCode, resultMsg);

        this.upgradeType = upgradeType;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.upgradeMsg = upgradeMsg;
        this.upgradeTime = upgradeTime;
        this.upgradeSize = upgradeSize;
        this.newApkSize = newApkSize;
        this.compel = compel;
        this.localSrc = localSrc;
    }

    public String getNewApkSize() {
        return newApkSize;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public String getUpgradeMsg() {
        return upgradeMsg;
    }

    public String getUpgradeSize() {
        return upgradeSize;
    }

    public String getUpgradeTime() {
        return upgradeTime;
    }

    public int getUpgradeType() {
        return upgradeType;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean haveLocalSrc() {
        return localSrc;
    }

    public boolean isCompel() {
        return compel;
    }

    @Override
    public String toString() {
        // Any upgradeType other than UPGRADE_TYPE_PATCH prints as apk, including the 0 left by the
        // two-argument constructor.
        return new StringBuilder().append("Upgrade info : {").append("\n")
                .append("upgradeType: ")
                .append(upgradeType == UPGRADE_TYPE_PATCH ? "patch" : "apk")
                .append("\nversionName: ").append(versionName).append("\nversionCode: ")
                .append(versionCode).append("\nupgradeMsg: ").append(upgradeMsg)
                .append("\nupgradeTime: ").append(upgradeTime).append("\nupgradeSize(M): ")
                .append(upgradeSize).append("\nnewApkSize(M): ").append(newApkSize)
                .append("\nisCompel: ").append(compel).append("\nhaveLocalApk(Patch)")
                .append(localSrc).append("}").toString();
    }

}
