/*
 * Runs the common payment flow for one channel, identified by mId. pay binds the order and the
 * callback and stops if the channel is shut down or not payable. Otherwise subclasses call
 * verifyThenPay, which verifies a signed mark first when the order has extra data, then calls
 * queryOrder. A payment ends in finishPay or finishConsolePay: each records a successful result,
 * either shows the result fragment or closes the activity, and reports to RechargeCenter's finish
 * listener. payOrder, orderNumber and resultCallback are shared, so pay or showError must set them
 * before any finish or show method runs.
 */
package cn.m4399.recharge.control.payimpl.basic;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.m4399.recharge.RechargeCenter;
import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.inquiry.InquiryDispatcher;
import cn.m4399.recharge.control.strategy.pay.PayStrategy;
import cn.m4399.recharge.model.AmountRange;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.order.HistoryOrder;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.model.callbacks.PayCallback;
import cn.m4399.recharge.model.callbacks.PayResultListener;
import cn.m4399.recharge.provider.PayChannels;
import cn.m4399.recharge.provider.PayRecords;
import cn.m4399.recharge.provider.SingleMarkRequest;
import cn.m4399.recharge.provider.db.OrderDatabase;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.PayResultFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.SmsTimerFragment;
import cn.m4399.recharge.ui.widget.InstructionDialog;
import cn.m4399.recharge.ui.widget.ToastUtil;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

import org.json.JSONObject;

/**
 * 提供支付的一般流程，即检查支付 --> 确认提示框 --> 交易下单 --> 验证和短信 --> 查询
 */
public abstract class PayControl {
    // 上层Activity
    protected FragmentActivity activity;
    // 交易金额、充值渠道等下单信息
    protected PayType payInfo;
    // 商品描述、价格、游戏信息等订单信息
    protected Order payOrder;
    // 当前商品在该渠道下的单号
    protected String orderNumber;
    // 当前渠道ID
    protected int mId;
    // 支付状态变化回调
    protected PayCallback resultCallback;
    // 支付策略
    protected PayStrategy payStrategy;

    public PayControl(FragmentActivity activity, int channelId) {
        this.activity = activity;
        mId = channelId;
        // The channel's PayType is looked up once, and the amount and shutdown checks read it
        // later.
        payInfo = PayChannels.getPayType(mId);
    }

    public static String RStringStr(String resStr) {
        return FtnnRes.RStringStr(resStr);
    }

    private void handleResult(PayResult result) {
        // Marks the records as changed before the success record is stored.
        PayRecords.setChanged(true);

        // 记录交易结果和账单
        recordResult(result);

        // Code 6001 closes the activity without showing a result fragment. Every other code shows
        // a PayResultFragment.
        if (result.getCode() == 6001) {
            // 关闭充值中心
            activity.finish();
        } else {
            // 显示交易结果
            showResultFragment(result);
        }
    }

    private void showResultFragment(PayResult payResult) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("pay_result", payResult);

        PayResultFragment payResultFragment = new PayResultFragment();
        payResultFragment.setArguments(bundle);
        // resultCallback is set in pay or showError; calling this before either would fail on
        // null.
        resultCallback.showResult(payResultFragment, mId);
    }

    /**
     * 交易前，先下单
     */
    protected abstract void queryOrder();

    /**
     * 检查交易能否继续
     *
     * @return true：可交易，false：不允许交易
     */
    protected boolean checkPayable() {
        return payStrategy.isPayable(activity, payOrder, mId);
    }

    /**
     * 渠道下单的最小金额
     *
     * @return 最小金额，-1表示不支持该渠道
     */
    public final int getMinAmount() {
        boolean excess = RechargeSettings.getSettings().isSupportExcess();
        // The amount comes from the global Order singleton, not from payOrder.
        int money = Order.getInstance().getMoneyAsInt();
        AmountRange range = new AmountRange(payInfo.config.amountRule);

        // In excess mode a continuous rule returns the larger of its minimum and the amount: with
        // a minimum of 10, amount 6 gives 10 and amount 30 gives 30. A discrete rule returns
        // minFor(amount). Without excess mode the amount is returned only if the rule contains it,
        // otherwise -1.
        if (excess) {
            return range.isContinuous()
                    ? range.getMin() > money ? range.getMin() : money
                    : range.minFor(money);
        } else {
            return range.contains(money) ? money : -1;
        }
    }

    /**
     * 渠道下单的最大金额
     *
     * @return 最大金额，-1表示渠道不支持该额度
     */
    public final int getMaxAmount() {
        boolean excess = RechargeSettings.getSettings().isSupportExcess();
        int money = Order.getInstance().getMoneyAsInt();
        AmountRange range = new AmountRange(payInfo.config.amountRule);
        int max = range.getMax();

        if (excess) {
            // A continuous rule returns its maximum whatever the amount. A discrete rule uses
            // maxFor(amount). Without excess mode, the result is the amount itself or -1.
            return range.isContinuous() ? max : range.maxFor(money);
        } else {
            return range.contains(money) ? money : -1;
        }
    }

    /**
     * 为待支付的订单单号建立账单数据
     */
    protected void recordOrder() {
        // The history row pairs the channel id with the current orderNumber, which must already be
        // set.
        HistoryOrder record = payOrder.createHistoryOrder(String.valueOf(mId), orderNumber);
        OrderDatabase.getInstance().insert(record);
    }

    /**
     * 删除当前单号的账单数据
     */
    protected void removeOrder() {
        // Deletes the row matching the current orderNumber, so orderNumber must be unchanged since
        // the order was recorded.
        OrderDatabase.getInstance().delete(orderNumber);
    }

    /**
     * 显示短信计时界面
     */
    public void showSmsTimer() {
        Bundle args = new Bundle();
        args.putString("porder", orderNumber);
        SmsTimerFragment smsTimerFragment = new SmsTimerFragment();
        smsTimerFragment.setArguments(args);
        smsTimerFragment.setResultListener(new PayResultListener() {
            @Override
            public void onResult(PayResult result) {
                // Codes 5003 and 9000 count as paid: a paid result queues a notify with no
                // inquiry, and any other result queues an inquiry with no notify.
                boolean orderPaid = result.getCode() == 5003
                        || result.getCode() == 9000;
                if (orderPaid) {
                    finishConsolePay(result, false, true);
                } else {
                    finishConsolePay(result, true, false);
                }
            }
        });
        resultCallback.showFragment(smsTimerFragment, mId);
    }

    /**
     * 结束本次交易。
     * 1)显示交易结果 2)记录交易结果 3)回调游戏
     *
     * @param payResult 待跳转的交易结果
     */
    public void finishPay(PayResult payResult) {
        // The result is recorded and displayed before the game listener is told.
        handleResult(payResult);

        // 回调游戏充值结果
        boolean success = payResult.isSuccess();
        RechargeOrder order = payOrder.createRechargeOrder(mId, orderNumber);

        RechargeCenter.getPayFinishedListener().onPayFinished(
                success,
                payResult.getCode(),
                payResult.getMsg(),
                order);
    }

    /**
     * 结束本次交易。
     * 1)显示交易结果 2)记录交易结果 3)回调游戏 4)调用查询和补单接口
     *
     * @param payResult      待跳转的交易结果
     * @param needInquiry    是否需要调用查询接口
     * @param shouldNotifyYY 是否需要调用补单接口
     */
    public void finishConsolePay(PayResult payResult, boolean needInquiry, boolean shouldNotifyYY) {
        // Outside console mode both flags are ignored, and the ordinary finishPay path runs.
        if (!RechargeSettings.getSettings().isConsoleGame()) {
            // 非游戏机应用，走普通流程
            finishPay(payResult);
        } else {
            boolean success = payResult.isSuccess();
            if (success) {
                // Every successful console result carries the default message for code 5003
                // instead of its own.
                payResult.setMsg(getErrorMessage(5003));
            }

            // 记录交易结果和账单
            handleResult(payResult);

            // 回调游戏充值结果
            RechargeOrder order = payOrder.createRechargeOrder(mId, orderNumber);
            // The record built here is the one passed to the inquiry and notify queues below.
            HistoryOrder record = payOrder.createHistoryOrderWithType(mId, orderNumber);

            RechargeCenter.getPayFinishedListener().onPayFinished(
                    success,
                    payResult.getCode(),
                    payResult.getMsg(),
                    order);

            if (needInquiry) {
                // 加入待查询记录
                InquiryDispatcher.addInquiry(record);
            }

            if (shouldNotifyYY) {
                // 需要补单，加入通知记录
                int payState = 2; // 支付失败
                // Codes 5003 and 9000 give state 1. Every other code gives state 2.
                if (payResult.getCode() == 5003
                        || payResult.getCode() == 9000) {
                    payState = 1; // 支付成功
                }
                record.setState(payState);
                InquiryDispatcher.addNotify(record);
            }

            // Hook for subclasses, run only in console mode after the queues are updated.
            onConsoleFinished();
        }
    }

    /**
     * 绑定当前订单
     */
    protected void bindOrder(Order order) {
        // Later steps read payOrder rather than the order object passed to pay.
        payOrder = order.copy();
    }

    public void showError(String code, PayCallback listener) {
        // Error results use the fixed id 68 and code 5007, with the server code string as the
        // message.
        PayResult errorResult = new PayResult(
                68,
                5007,
                code,
                null,
                null);

        // Replaces any callback bound by pay, so later results also go to this listener.
        resultCallback = listener;
        showResultFragment(errorResult);
    }

    /**
     * Returns true when the caller must stop. The shutdown test runs first, so a shut-down channel
     * only shows its notice and checkPayable is not called.
     */
    public boolean pay(Order order, PayCallback callback) {
        bindOrder(order);

        resultCallback = callback;
        boolean noConfirm = false;
        if (payInfo.isShutdown()) {
            showConfirmDialog(payInfo.config.notice);
            noConfirm = true;
        } else if (!checkPayable()) {
            noConfirm = true;
        }
        return noConfirm;
    }

    protected void verifyThenPay(Order order) {
        String extra = order.getExtra();

        // Orders with no extra data skip the mark check and go straight to placing the order.
        if (TextUtils.isEmpty(extra)) {
            queryOrder();
        } else {
            // The same millisecond timestamp is both signed and sent, so the two must stay in
            // step.
            String uTime = String.valueOf(System.currentTimeMillis());
            String sign = StringUtils.generateSign(
                    order.getMark(), extra, uTime,
                    RechargeSettings.getSettings().getGameKey());

            RequestParams params = new RequestParams();
            params.add("mark", order.getMark());
            params.add("extra", extra);
            params.add("time", uTime);
            params.add("gamekey", RechargeSettings.getSettings().getGameKey());
            params.add("sign", sign);

            SingleMarkRequest<JSONObject> markRequest = new SingleMarkRequest<>(
                    activity, params,
                    new SingleMarkRequest.ResultCallback<JSONObject>() {
                        @Override
                        public void onResult(boolean success,
                                             int httpCode,
                                             String code,
                                             JSONObject data) {
                            // Success places the order. httpCode 5007 shows an error result
                            // through a callback that casts the activity to
                            // FragmentSwitchListener, so the activity must implement that
                            // interface. Other failures only show a no-network toast.
                            if (success) {
                                queryOrder();
                            } else if (httpCode == 5007) {
                                showError(code, new PayCallback() {
                                    @Override
                                    public void showResult(PayResultFragment fragment, int fragmentId) {
                                        ((BaseFragment.FragmentSwitchListener) activity)
                                                .pushFragmentDeferred(fragment, fragmentId);
                                    }

                                    @Override
                                    public void showFragment(BaseFragment baseFragment, int cmdId) {
                                    }
                                });
                            } else {
                                // Disconnect
                                int duration = 2000;
                                ToastUtil.showToast(activity, FtnnRes.RString("m4399_rec_result_no_network"), duration);
                            }
                        }
                    });
            markRequest.startMarkRequest(RStringStr("m4399_rec_on_processing"));
        }
    }

    /**
     * 记录成功的交易结果
     */
    public void recordResult(PayResult payResult) {
        // Only successful results are added to the records and saved.
        if (payResult.isSuccess()) {
            PayRecords.add(payResult.getId());
            PayRecords.save();
        }
    }

    /**
     * 根据交易code返回默认的提示信息
     *
     * @param code 待查询的code
     */
    public String getErrorMessage(int code) {
        return PayResult.resolveMessage(activity, code);
    }

    protected RequestParams buildParams(String cmd) {
        // Builds parameters from payOrder, so bindOrder must run first.
        return cn.m4399.recharge.control.payimpl.params.PayParams.build(cmd, payOrder);
    }

    /**
     * 游戏机支付完毕后，回调给游戏
     */
    protected void onConsoleFinished() {
        // Do nothing...
    }

    /**
     * 显示提示对话框
     *
     * @param message 提示内容
     */
    protected void showConfirmDialog(String message) {
        // The title string is a format filled with the channel label string.
        String title = String.format(
                RStringStr("m4399_rec_mt_title"),
                RStringStr("m4399_rec_mt_channel"));
        InstructionDialog dialog = new InstructionDialog(activity);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.show();
    }

    /**
     * 显示交易订单生成失败
     *
     * @param msg 错误描述
     */
    public void showOrderError(String msg) {
        String toastText = "";
        String orderError = RStringStr("m4399_rec_result_order_error");

        // A non-empty message is appended in full-width brackets. For example, "E12" gives the
        // order-error text followed by "（E12）". Empty or null input gives the plain text.
        if (!StringUtils.isEmpty(msg)) {
            toastText = orderError + "（" + String.format("%1$s", msg)
                    + "）";
        } else {
            toastText = orderError;
        }

        ToastUtil.showToast(activity, toastText, 2000);
    }

    /**
     * Lets each channel supply a constructor for a given activity and channel id.
     */
    public interface PayControlFactory {
        PayControl create(FragmentActivity activity, int channelId);
    }
}
