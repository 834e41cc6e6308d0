package cn.m4399.operate.model;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import cn.m4399.operate.device.SdkContext;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.SystemUtils;

public class DeviceInfo {

    // e.g., 4g
    private String networkType;

    // unique id of the device
    private String deviceId;

    // device width
    private int width;

    // device height
    private int height;

    // e.g., GT-I9003
    private String model;

    // device type, currently left empty
    private String deviceType;

    // Android system version;
    private String osVersion;

    // According to the IMSI of device; If it's a CDMA device, it may not return
    // IMSI
    private String imsi;
    // Not important
    private String phone;

    // Not important so far, it may be used in communication between the game
    // server and platform.
    private String udid;

    public static String getOsName() {
        return "Android";
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getImsi() {
        return imsi;
    }

    public final String getUdid() {
        return udid;
    }

    public void init(Context context) {
        networkType = SystemUtils.getActiveNetworkType(context);

        deviceId = SystemUtils.getUniqueID(context);

        DisplayMetrics dm = SystemUtils.getResolution(context);
        width = dm.widthPixels;
        height = dm.heightPixels;

        model = Build.MODEL;
        deviceType = "";
        osVersion = Build.VERSION.RELEASE;
        imsi = SystemUtils.getImsi(context);
        phone = SystemUtils.getTelNum(context);

        udid = SdkContext.getInstance().getProperty("udid", null);
        FtnnLog.d("DeviceInfo inited: " + toString());
    }

    public int getHeight() {
        return height;
    }

    public String getId() {
        return deviceId;
    }

    public String getModel() {
        return model;
    }

    public String getPhone() {
        return phone;
    }

    public int getWidth() {
        return width;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    // -----------------------------------------------------------
    // The value related to communication between game server and platform
    // -----------------------------------------------------------

    public void setUdid(String id) {
        udid = id;
        SdkContext.getInstance().setProperty("udid", id);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("DeviceInfo [");
        sb.append(this.networkType).append(", ");
        sb.append(this.deviceId).append(", ");
        sb.append(this.width).append(", ");
        sb.append(this.height).append(", ");
        sb.append(this.model).append(", ");
        sb.append(this.osVersion).append(", ");
        sb.append(this.imsi).append(", ");
        sb.append(this.phone).append("]");

        return sb.toString();
    }
}
