/*
 * Waits for an SMS payment to finish, polling the server once per tick while counting down the
 * channel's timeout. initModel reads the channel config and the order id "porder" and sets the
 * total and remaining time from the config's timeoutSeconds, and onStart then starts a
 * CountDownTimer over that total. Each tick sends a status query and lowers the remaining time
 * shown. A success response cancels the timer and reports 9000, a failed or empty query reports
 * 7003 only once the remaining time has reached zero, and timer expiry reports 9002. resultPosted
 * lets only the first of these reach the listener, which must be set through setResultListener
 * before the timer starts.
 */
package cn.m4399.recharge.ui.fragment.concrete.other;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.callbacks.PayResultListener;
import cn.m4399.recharge.provider.PayChannels;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.StringUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Pay by sms, show timer while paying.
 * <p/>
 */
public class SmsTimerFragment extends BaseFragment {
    // 计时间隔
    private static final long ONE_SECOND = 1000;

    // 渠道标识
    private int mId;

    // 支付结果回调
    private PayResultListener payCallback;

    // 订单号
    private String payOrderId;

    // 倒计时
    private SmsCountDownTimer countDownTimer;

    // 短信支付配置
    private PayType sdkConfig;

    // 话费支付倒计时总时长
    private long totalMillis;

    /**
     * Remaining time, lowered by ONE_SECOND on each tick on its own rather than taken from
     * millisUntilFinished; it drives both the on-screen count and the timeout check in
     * reportTimeout.
     */
    private long leftMillis;

    // 避免多次报告结果
    private boolean resultPosted;

    private void showSdkTitle() {
        TextView sdkTitle = (TextView) findViewByName("sdk_title");
        if (sdkTitle != null) {
            sdkTitle.setText(sdkConfig.config.title);
        }
    }

    private void showLeftTime() {
        TextView leftTimeText = (TextView) findViewByName("left_time_text");

        // The countdown text appears only when a positive timeout is configured; with a timeout of
        // 0 the view stays as laid out.
        if (leftTimeText != null && hasTotalTime()) {
            leftTimeText.setVisibility(View.VISIBLE);
            // Whole seconds, truncated: 57000 ms shows as "57".
            String seconds = String.valueOf(leftMillis / ONE_SECOND);
            // The seconds are inserted into the string resource's pattern, and only the inserted
            // number is coloured orange.
            SpannableStringBuilder leftTime = StringUtils.sectionFormat(
                    seconds,
                    RStringStr("m4399_rec_duanxin_timer"),
                    new ForegroundColorSpan(0xFFFF7F17));

            leftTimeText.setText(leftTime);
        }
    }

    private boolean hasTotalTime() {
        // Any positive timeoutSeconds gives at least 1000, so in effect this tests for a
        // configured timeout.
        return totalMillis > 1L;
    }

    private void inquirePayResult() {
        AsyncHttpClient client = new AsyncHttpClient();
        // Status query for this order, sent as a GET; a JSON reply goes to handlePayStatus and
        // anything else goes to reportTimeout.
        String url = "http://m.example/pay/sdk_pay_notify.php?ac=display"
                + "&porder=" + payOrderId;
        FtnnLog.v("inquiryPayResult, url: " + url);
        client.get(url, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                FtnnLog.v("inquiryPayResult, onFailure: [ statusCode="
                        + statusCode + ", responseString=" + responseString
                        + "]");
                // A failed query ends the flow only if the countdown has already run out; earlier
                // failures are ignored and the next tick queries again.
                reportTimeout();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                FtnnLog.v("inquiryPayResult, onFailure: [ statusCode="
                        + statusCode + ", errorResponse=" + errorResponse + "]");
                reportTimeout();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                FtnnLog.v("inquiryPayResult, onSuccess: [ statusCode="
                        + statusCode + ", response=" + response + "]");
                // A successful response with no JSON body is handled like a failure.
                if (response == null) {
                    reportTimeout();
                } else {
                    handlePayStatus(response);
                }
            }

        });
    }

    private void reportTimeout() {
        // Both conditions must hold: the remaining time has been lowered to zero and no result has
        // been posted yet. With a 60-second timeout, failures during the first 59 seconds do
        // nothing, and only a failure arriving after leftMillis hits 0 reports 7003 with the
        // config's tips.
        if (leftMillis <= 0 && !resultPosted) {
            PayResult timeoutResult = new PayResult(mId,
                    7003,
                    getErrorMessage(7003),
                    payOrderId,
                    sdkConfig.config.tips
            );
            payCallback.onResult(timeoutResult);
            resultPosted = true;
        }
    }

    private void handlePayStatus(JSONObject response) {
        // optInt and optString give 0 and "" for missing fields, so a reply that lacks any of the
        // three fields counts as not yet paid.
        int upstat = response.optInt("upstat");
        String orderStatus = response.optString("order_stat");
        String stat = response.optString("stat");
        // All three values must match; otherwise nothing is reported and polling goes on with the
        // next tick.
        if (upstat == 1 && orderStatus.equals("1") && stat.equals("success")) {
            // Cancelling stops further ticks and keeps onFinish from firing, so the pending result
            // 9002 cannot follow a success.
            countDownTimer.cancel();

            if (!resultPosted) {
                PayResult successResult = new PayResult(mId,
                        9000,
                        getErrorMessage(9000), payOrderId, null);
                payCallback.onResult(successResult);
                resultPosted = true;
            }
        }
    }

    public void setResultListener(PayResultListener payCallback) {
        this.payCallback = payCallback;
    }

    @Override
    protected void initModel() {
        mId = getFragmentId();
        sdkConfig = PayChannels.getPayType(mId);
        // The order id must be passed under "porder"; it is used in both the status URL and every
        // reported result.
        payOrderId = getArguments().getString("porder");

        // 计时以 seconds 为单位
        totalMillis = sdkConfig.config.timeoutSeconds * 1000;
        // Both start at the full timeout; for example, 60 seconds gives 60000 ms for each.
        leftMillis = totalMillis;
    }

    @Override
    protected void refreshViews() {
        showSdkTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(RLayout("m4399_rec_page_duanxin_timer"),
                container, false);
        refreshViews();

        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();

        // A new timer is started on each onStart call with the full totalMillis, while leftMillis
        // keeps whatever value it had reached.
        countDownTimer = new SmsCountDownTimer(totalMillis, ONE_SECOND);
        countDownTimer.start();
    }

    private class SmsCountDownTimer extends CountDownTimer {

        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Reports 9002 with the channel tips only if neither success nor timeout was posted
            // earlier.
            if (!resultPosted) {
                resultPosted = true;
                PayResult pendingResult = new PayResult(mId,
                        9002,
                        getErrorMessage(9002),
                        payOrderId, sdkConfig.config.tips);
                payCallback.onResult(pendingResult);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Once leftMillis reaches zero, later ticks neither query nor lower it below zero.
            if (leftMillis > 0L) {
                // 支付问询
                inquirePayResult();
                // 计时
                leftMillis -= ONE_SECOND;
                // The count is shown after the decrement, so the first value displayed is one
                // second below the total.
                showLeftTime();
            }
        }
    }
}
