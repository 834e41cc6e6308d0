package cn.m4399.recharge.model;

import org.json.JSONObject;

/**
 * One pay type's settings: the server's pay_config entry (constructor) and the texts of the
 * bundled raw m4399_rec_paytype.xml (filled in by PayChannels).
 */
public class PayTypeConfig {
    public String name;
    /** sdk_allow_money: exact amounts ("1,5,10") or a range ("10-500"); allowedRange is the same. */
    public String allowMoney;
    public String allowedRange;
    public String amountRule;
    /** sdk_hand_money: the amounts offered for a tap. */
    public String sumOptions;
    /** "1": no shutdown window; "0": shut down between startTime and endTime. */
    public String timeMode;
    public String startTime;
    public String endTime;
    public String shutdownMsg;
    public String notice;

    public String shortName;
    public String unit;
    public String pageTitle;
    public String title;
    public String helpLink;
    public String helpTitle;
    public String telephone;

    public String tips;
    public int timeoutSeconds;
    public String smsHintTail;

    public PayTypeConfig() {
    }

    public PayTypeConfig(JSONObject json) {
        name = json.optString("name");
        allowMoney = json.optString("sdk_allow_money");
        allowedRange = allowMoney;
        amountRule = allowMoney;
        sumOptions = json.optString("sdk_hand_money");
        timeMode = json.isNull("shutdown") ? "1" : "0";
        startTime = json.optString("starttime");
        endTime = json.optString("endtime");
        shutdownMsg = json.optString("shutdown");
        notice = shutdownMsg;
        title = name;
        timeoutSeconds = json.optInt("timeout");
    }
}
