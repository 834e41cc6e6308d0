package cn.m4399.recharge.control.inquiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import cn.m4399.recharge.RechargeCenter;
import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.RechargeTests;
import cn.m4399.recharge.model.callbacks.OnPayFinishedListener;
import cn.m4399.recharge.model.order.HistoryOrder;
import cn.m4399.recharge.model.order.PayState;
import cn.m4399.recharge.provider.db.OrderDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PayServer;

/** A console order is polled until paid, then the game is told, the database updated and a notification shown. */
@RunWith(RobolectricTestRunner.class)
public class InquiryDispatcherTest {
    private final List<String> delivered = new ArrayList<String>();

    @Test
    public void aPaidOrderReachesTheGameUntilItTakesTheGoods() throws Exception {
        Activity activity = RechargeTests.start(false);
        RechargeCenter center = new RechargeCenter(activity, new OnPayFinishedListener() {
            @Override
            public void onPayFinished(boolean success, int code, String msg, RechargeOrder order) {
            }

            @Override
            public boolean notifyDeliverGoods(boolean success, RechargeOrder order) {
                delivered.add(success + ":" + order.getOrderId());
                return delivered.size() > 1;
            }
        });
        center.init(PayServer.payConfig());

        String porder = RechargeTests.createOrder(activity, "dave", "mark-d1");
        HistoryOrder order = new HistoryOrder("dave", "", "DiabloLOL", "1234", "", "72", "mark-d1", "10", "100 gold",
                porder, PayState.PROCESSING.getId());
        OrderDatabase.getInstance().insert(order);
        InquiryDispatcher.addInquiry(order);

        // unpaid: polled and kept processing
        Thread.sleep(7000);
        RechargeTests.await(() -> true);
        assertTrue(delivered.isEmpty());
        assertEquals(porder, OrderDatabase.getInstance().getOrders(PayState.PROCESSING)[0].getPorder());

        PayServer.markPaid(porder);
        // the first answer "not delivered" puts it back to the inquiry, the second takes it
        RechargeTests.await(() -> delivered.size() == 2);
        assertEquals("true:" + porder, delivered.get(0));
        assertEquals(delivered.get(0), delivered.get(1));
        assertEquals(porder, OrderDatabase.getInstance().getOrders(PayState.SUCCESS)[0].getPorder());
        assertEquals(0, OrderDatabase.getInstance().getOrders(PayState.PROCESSING).length);

        Field helper = RechargeCenter.class.getDeclaredField("consoleHelper");
        helper.setAccessible(true);
        Field context = InquiryDispatcher.class.getDeclaredField("mContext");
        context.setAccessible(true);
        Context shownIn = (Context) context.get(helper.get(null));
        List<Notification> shown = shadowOf((NotificationManager) shownIn.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("充值成功", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
