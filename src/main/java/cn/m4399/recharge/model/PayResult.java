/*
 * Carries the outcome of a payment attempt (channel id, result code, message, order id and tips)
 * and is Parcelable. MESSAGES maps result codes to string resource names, which resolveMessage
 * turns into text. isSuccess decides which codes count as success, and shared constants cover
 * cancel and repeated-mark outcomes.
 */
package cn.m4399.recharge.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import cn.m4399.recharge.utils.common.FtnnRes;

public class PayResult implements Parcelable {
    /**
     * These defaults stay only with the no-argument constructor: id 68, code -1 and empty strings.
     */
    private int id = 68;
    private int code = -1;
    private String msg = "";
    private String orderId = "";
    private String tips = "";

    public PayResult(int id, int code, String msg, String orderId, String tips) {
        this.id = id;
        this.code = code;
        this.msg = msg;
        this.orderId = orderId;
        this.tips = tips;
    }

    public static String resolveMessage(Context context, int returnCode) {
        String output;
        try {
            // Any exception thrown by the resource lookup falls back to the unknown-failure
            // message.
            output = FtnnRes.RStringStr(MESSAGES.get(returnCode));
        } catch (Exception e) {
            output = FtnnRes.RStringStr("m4399_rec_result_failed_unknown");
        }
        return output;
    }

    public int describeContents() {
        return 0;
    }

    public int getCode() {
        return code;
    }

    public int getId() {
        return id;
    }

    public String getMsg() {
        return msg;
    }

    public String getTips() {
        return tips;
    }

    public boolean isSuccess() {
        // Success covers 9000, the in-process 9001, the submitted 9002 and the console 5003, so an
        // order still in process also returns true.
        return (code == 9001) || (code == 9002) || (code == 9000) || (code == 5003);
    }

    public String getOrderId() {
        return orderId;
    }

    public String toString() {
        return "Result: [" + code + ", " + msg + ", " + id + ", " + orderId + ", " + tips + ", ]";
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public PayResult(Parcel parcel) {
        // Fields are read in the same order writeToParcel writes them. Changing one side without
        // the other corrupts the restored result.
        id = parcel.readInt();
        code = parcel.readInt();
        msg = parcel.readString();
        orderId = parcel.readString();
        tips = parcel.readString();
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeInt(code);
        parcel.writeString(msg);
        parcel.writeString(orderId);
        parcel.writeString(tips);
    }

    public PayResult() {
    }

    /**
     * The shared constants use id 68 and a null order id, and their text is resolved once when the
     * class is initialized.
     */
    public static final PayResult CANCELED = new PayResult(68,
            6001, FtnnRes.RStringStr("m4399_rec_result_user_canclled"), null, null);
    public static final PayResult MARK_REPEAT = new PayResult(68, 5006,
            FtnnRes.RStringStr("m4399_rec_result_console_mark_repeat"), null,
            FtnnRes.RStringStr("m4399_rec_result_mark_repeat_warmtips"));
    /**
     * Same text as MARK_REPEAT, but with code 5007, which has no entry in MESSAGES.
     */
    public static final PayResult MARK_REPEAT_ALT = new PayResult(68, 5007,
            FtnnRes.RStringStr("m4399_rec_result_console_mark_repeat"), null,
            FtnnRes.RStringStr("m4399_rec_result_mark_repeat_warmtips"));
    public static final Parcelable.Creator<PayResult> CREATOR =
            new Parcelable.Creator<PayResult>() {
                @Override
                public PayResult createFromParcel(Parcel parcel) {
                    return new PayResult(parcel);
                }

                @Override
                public PayResult[] newArray(int size) {
                    return new PayResult[size];
                }
            };

    public void setTips(String tips) {
        this.tips = tips;
    }

    // Result code to message resource name
    public static final SparseArray<String> MESSAGES = new SparseArray();

    static {
        // The static block fills the map once, at class initialization, before resolveMessage can
        // read it.
        MESSAGES.put(3002, "m4399_rec_result_no_network");
        MESSAGES.put(3003, "m4399_rec_result_faile_fetch_online_date");

        MESSAGES.put(9000, "m4399_rec_result_success");
        MESSAGES.put(9001, "m4399_rec_result_on_process");
        MESSAGES.put(9002, "m4399_rec_result_order_submitted_tips");
        MESSAGES.put(3009, "m4399_rec_result_order_error");

        MESSAGES.put(4000, "m4399_rec_result_system_abnormal");
        MESSAGES.put(4001, "m4399_rec_result_error_data");
        MESSAGES.put(4002, "m4399_rec_result_mark_repeat");

        MESSAGES.put(5001, "m4399_rec_no_identity");
        MESSAGES.put(5002, "m4399_rec_abnormal_identity");
        MESSAGES.put(5003, "m4399_rec_result_console_pay_success");
        MESSAGES.put(5004, "m4399_rec_result_console_pay_failed");
        MESSAGES.put(5005, "m4399_rec_result_console_sing_invalid");
        MESSAGES.put(5006, "m4399_rec_result_console_mark_repeat");

        MESSAGES.put(6001, "m4399_rec_result_user_canclled");

        MESSAGES.put(6002, "m4399_rec_result_failed_pay");
        MESSAGES.put(7001, "m4399_rec_result_failed_pay_online");
        MESSAGES.put(7002, "m4399_rec_result_failed_exchange_youbi");
        MESSAGES.put(7003, "m4399_rec_result_miss_result");
        MESSAGES.put(7004, "m4399_rec_result_send_sms_failed");
        MESSAGES.put(7020, "m4399_rec_result_failed_unknown");
    }
}
