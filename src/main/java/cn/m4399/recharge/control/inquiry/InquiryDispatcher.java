/*
 * Runs two endless background loops over a pair of static queues shared by every instance, polling
 * the pay server for orders still in progress and then reporting finished ones. The inquiry loop
 * takes an order, and when its count allows it queries the server, moving a settled order to the
 * notify queue or putting it back. The notify loop hands each finished order to the caller's
 * callback on the handler's thread, updates the order database, may show a system notification,
 * and reports to the server from a two-thread pool. The constructor seeds the inquiry queue from
 * stored processing orders, and start() launches both loops.
 */
package cn.m4399.recharge.control.inquiry;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;

import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.control.strategy.sign.SignUtils;
import cn.m4399.recharge.model.order.HistoryOrder;
import cn.m4399.recharge.model.order.PayState;
import cn.m4399.recharge.provider.db.OrderDatabase;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.StringUtils;
import cn.m4399.recharge.utils.common.network.HttpStack;

import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONObject;

public class InquiryDispatcher {
    /**
     * Static, so orders added through the static helpers reach whichever dispatcher's threads are
     * running, and each construction adds the stored processing orders to whatever the queue
     * already holds.
     */
    private static final LinkedBlockingDeque<HistoryOrder> inquiryQueue = new LinkedBlockingDeque<HistoryOrder>();
    private static final LinkedBlockingDeque<HistoryOrder> notifyQueue = new LinkedBlockingDeque<HistoryOrder>();
    private final OrderCallback callback;
    private InquiryThread inquiryThread;
    private Context mContext;
    /**
     * Wraps the handler so callbacks and notifications run on the handler's thread rather than on
     * the worker loops.
     */
    private final Executor uiExecutor;
    private final HttpStack httpStack;
    /**
     * Used only for server notifies, so a slow request does not hold up the notify loop.
     */
    private final ExecutorService threadPool = Executors.newFixedThreadPool(2);

    public interface OrderCallback {
        public boolean onOrderResult(final PayState query, final RechargeOrder order);
    }

    public InquiryDispatcher(final Context context, OrderCallback callback, final Handler handler) {
        mContext = context;
        // To put all processing orders to inquiry queue.
        HistoryOrder[] orders = OrderDatabase.getInstance().getOrders(PayState.PROCESSING);
        // Null entries in the stored array are skipped; an interrupted put is logged and the
        // remaining orders are still tried.
        if (orders != null) {
            for (int i = 0; i < orders.length; i++) {
                try {
                    if (orders[i] != null) {
                        inquiryQueue.put(orders[i]);
                    }
                } catch (InterruptedException e) {
                    FtnnLog.e("Put new InqOrder into InqQueue interrupted.");
                }
            }
        }
        this.callback = callback;
        this.httpStack = HttpStack.newHttpStack();
        this.uiExecutor = new Executor() {
            @Override
            public void execute(Runnable cmd) {
                handler.post(cmd);
            }
        };
    }

    /**
     * Appends at the tail, so a re-queued order waits behind every order already queued.
     */
    public static boolean addInquiry(final HistoryOrder order) {
        synchronized (InquiryDispatcher.inquiryQueue) {
            return inquiryQueue != null && inquiryQueue.offerLast(order);
        }
    }

    public static boolean addNotify(final HistoryOrder order) {
        synchronized (InquiryDispatcher.notifyQueue) {
            return notifyQueue != null && notifyQueue.offerLast(order);
        }
    }

    /**
     * Synchronized on the dispatcher because the inquiry thread and both pool threads can encode
     * at the same time.
     */
    private final synchronized String nativeEncode(String[] keys) {
        return SignUtils.nativeEncode(keys);
    }

    public static void clearInquiries() {
        synchronized (inquiryQueue) {
            if (inquiryQueue != null) {
                inquiryQueue.clear();
            }
        }
    }

    /**
     * Each call starts a fresh pair of threads that never stop, so it should run once per
     * dispatcher.
     */
    public void start() {
        new NotifyThread().start();
        inquiryThread = new InquiryThread();
        inquiryThread.start();
    }

    private class NotifyThread extends Thread implements Runnable {
        @Override
        public void run() {
            // Takes at most one order every 2 seconds; the empty check avoids blocking in take(),
            // and an interrupt is logged and the loop goes on.
            while (true) {
                try {
                    Thread.sleep(2000L);
                    if (notifyQueue.isEmpty()) {
                        continue;
                    }
                    HistoryOrder order = notifyQueue.take();
                    dispatch(order);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        private void dispatch(final HistoryOrder order) throws InterruptedException {
            uiExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // For a successful order, a false return from the callback sends it back to
                    // the inquiry queue instead of showing a notification. Either way the database
                    // is updated, with different values for the success and failure branches; a
                    // failed order always gets a notification.
                    boolean success = callback.onOrderResult(order.getState(), order.toRechargeOrder());
                    if (order.isSuccess()) {
                        if (success) {
                            showNotification(order);
                        } else {
                            // Change notify order to inquiry order.
                            addInquiry(order);
                        }
                        OrderDatabase.getInstance().updateOrder(order.getPorder(), 1);
                    } else {
                        OrderDatabase.getInstance().updateOrder(order.getPorder(), 2);
                        showNotification(order);
                    }
                }
            });
            // Runs in parallel with the UI callback, so the server notify does not wait for the
            // callback's result.
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    notifyServer(order);
                }
            });
        }

        private void notifyServer(final HistoryOrder order) {
            // Skipped only when both mark and uid are empty; the sign covers mark and uid joined
            // by a pipe.
            if (!StringUtils.isEmpty(order.getMark()) || !StringUtils.isEmpty(order.getUid())) {
                String sign = nativeEncode(new String[]{order.getMark(), "|",
                        order.getUid()
                });
                StringBuffer sb = new StringBuffer();
                sb.append("http://pay.example/pay/sdk_pay_notify.php?ac=offcall").append("&mode=checkmark").append("&sign=").append(StringUtils.URLEncode(sign));
                JSONObject response = httpStack.performRequest(sb.toString());
                FtnnLog.d("notify: {" + sb + ", " + response + "}");
                try {
                    // The decoded reply is only logged, and a decode or split error is caught and
                    // logged, so nothing here changes the order.
                    String tmp = SignUtils.nativeDecode(response.optString("sign"));
                    String[] params = tmp.split("\\|");
                    FtnnLog.v("InqDispatcher: " + params);
                } catch (Exception e) {
                    FtnnLog.v("InqDispatcher: Decode notify response error: " + e.getMessage());
                }
            }
        }

        private void showNotification(final HistoryOrder order) {
            // Needs a live Activity, since notifications are built from it; otherwise the order is
            // silently not shown.
            if (mContext == null || !(mContext instanceof Activity)) {
                return;
            }
            Activity activity = (Activity) mContext;
            if (!activity.isFinishing()) {
                Notification n = new OrderNotification().build(mContext, order);
                // Show notification
                if (n != null) {
                    try {
                        ((NotificationManager) mContext
                                .getSystemService(Context.NOTIFICATION_SERVICE))
                                .notify(n.number, n);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private class InquiryThread extends Thread implements Runnable {
        @Override
        public void run() {
            // Takes one order every 6 seconds, so with 3 orders queued each is revisited about
            // every 18 seconds; interrupts are logged and the loop continues.
            while (true) {
                try {
                    Thread.sleep(6000L);
                    if (inquiryQueue.isEmpty()) {
                        continue;
                    }
                    HistoryOrder order = inquiryQueue.take();
                    // The count rises on every visit, but the server is queried only when
                    // isCountDivisible() holds; other visits just move the order to the tail.
                    order.incrementCount();
                    if (order.isCountDivisible()) {
                        processOrder(order);
                    } else {
                        addInquiry(order);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        private void processOrder(final HistoryOrder order) {
            // An order past its count limit is logged and dropped, leaving both queues.
            if (order.isCountExceeded()) {
                FtnnLog.v("InqOrder's count is to the limit, so discard it, count: " + order.getCount());
            } else {
                PayState query = queryStatus(order);
                // A settled state is stored on the order before it moves to the notify queue;
                // PROCESSING re-queues it, and any other state drops it.
                switch (query) {
                    case SUCCESS:
                    case FAILED:
                        order.setPayState(query);
                        addNotify(order);
                        break;
                    case PROCESSING:
                        addInquiry(order);
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Stays PROCESSING unless the reply has stat "success", a sign field, and a decoded sign
         * with exactly three pipe-separated parts; then a third part of "1" gives SUCCESS, so
         * "a|b|1" succeeds while "a|b|0" stays processing.
         */
        private PayState queryStatus(final HistoryOrder order) {
            PayState state = PayState.PROCESSING;
            JSONObject response = requestInquiry(order);
            if (response == null || !"success".equals(response.optString("stat"))) {
                return state;
            }
            if (response.isNull("sign")) {
                return state;
            }
            String tmp = SignUtils.nativeDecode(response.optString("sign"));
            String[] params = tmp.split("\\|");
            FtnnLog.v(Arrays.toString(params));
            if (params == null || params.length != 3) {
                return state;
            }
            return "1".equals(params[2]) ? PayState.SUCCESS : state;
        }

        private JSONObject requestInquiry(final HistoryOrder order) {
            // Signs porder and uid joined by a pipe; unlike notifyServer it is always sent, even
            // when both are empty.
            String sign = nativeEncode(new String[]{order.getPorder(), "|", order.getUid()});
            StringBuffer sb = new StringBuffer();
            sb.append("http://pay.example/pay/sdk_pay_notify.php?ac=offcall").append("&sign=").append(StringUtils.URLEncode(sign));
            JSONObject response = httpStack.performRequest(sb.toString());
            FtnnLog.v("inquiry: {" + sb + ", " + response + "}");
            return response;
        }
    }

}
