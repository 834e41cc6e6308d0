/*
 * Describes one payment icon built from a JSON entry. A single icon may stand for several merged
 * channel ids that share its money set and shutdown text. isShutdown looks up each id's PayType
 * through PayChannels and combines their shutdown states.
 */
package cn.m4399.recharge.model;

import cn.m4399.recharge.provider.PayCONST;
import cn.m4399.recharge.provider.PayChannels;
import cn.m4399.recharge.provider.SdkEnvironment;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class PayChannel {
    public boolean enabled;
    /**
     * The merged channels.
     */
    public Set<Integer> channelIds;

    public String name;
    public String icoName;
    public String icoUrl;
    public int rank;

    public String handMoney;
    public String allowMoney;

    public String startTime;
    public String endTime;

    public boolean sms;
    public String shutdownMsg;

    public PayChannel(int channelId, JSONObject iconJson) {
        name = iconJson.optString("sdk_name");
        rank = iconJson.optInt("sdk_rank");
        channelIds = new HashSet<Integer>();
        channelIds.add(channelId);

        enabled = true;
        if (PayCONST.SMS_SET.contains(channelId) && SdkEnvironment.getSmsType() == -1) {
            enabled = false;
        }

        icoUrl = iconJson.optString("ico_url");
        // The icon name is the text after the last '/': "a/b/c.png" gives "c.png". With no '/',
        // lastIndexOf gives -1 and the whole URL is kept.
        icoName = icoUrl.substring(icoUrl.lastIndexOf('/') + 1);
        handMoney = iconJson.optString("sdk_hand_money");
        allowMoney = iconJson.optString("sdk_allow_money");

        // A missing or null "shutdown" field falls back to a formatted resource built from the
        // entry's "name" field, not from "sdk_name".
        if (iconJson.isNull("shutdown")) {
            shutdownMsg = String.format(FtnnRes.RStringStr("m4399_rec_mt_title"),
                    iconJson.optString("name"));
        } else {
            shutdownMsg = iconJson.optString("shutdown");
        }

        startTime = iconJson.optString("starttime");
        endTime = iconJson.optString("endtime");

        sms = PayCONST.SMS_SET.contains(channelId) || PayCONST.SMS_EXTENTION == channelId;
    }

    public void mergeChannel(int channelId, String moneySet, String shutdown) {
        // Merging appends with separators: "10,50" plus "100" gives "10,50,100". A duplicate id is
        // absorbed by the set.
        allowMoney += "," + moneySet;
        shutdownMsg += "\n" + shutdown;
        channelIds.add(channelId);
    }

    public boolean isShutdown() {
        // The channel is shut down only when every id that has a PayType is shut down. Ids without
        // a PayType are skipped, so when no id has one the result stays true.
        boolean shutdown = true;
        for (int id : channelIds) {
            PayType type = PayChannels.getPayType(id);
            shutdown = type != null ? shutdown && type.isShutdown() : shutdown;
        }
        return shutdown;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        return "PayIco: [" + name + ", " + rank + ", " + channelIds.toString() + ", " + enabled
                + ", " + handMoney + ", " + allowMoney + ", " + icoName + ", " + icoUrl + ", " +
                startTime + ", " + endTime + ", " + "" + shutdownMsg + "]";
    }
}
