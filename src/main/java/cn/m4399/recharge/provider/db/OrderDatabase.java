package cn.m4399.recharge.provider.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.m4399.recharge.model.order.HistoryOrder;
import cn.m4399.recharge.model.order.PayState;
import cn.m4399.recharge.provider.SdkEnvironment;

import java.util.ArrayList;

/**
 * The console orders (HistoryOrder rows) kept in SQLite, in the columns of HistoryOrder.toArray.
 */
public class OrderDatabase extends SQLiteOpenHelper {
    private static final String[] COLUMNS = { "uid", "uname", "gname", "gunion", "server", "ctype",
            "mark", "money", "subject", "ptime", "porder", "state" };
    private static OrderDatabase instance;

    private OrderDatabase(Context context) {
        super(context, "m4399_rec_orders.db", null, 1);
    }

    public static synchronized OrderDatabase getInstance() {
        if (instance == null) {
            instance = new OrderDatabase(SdkEnvironment.getAppContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE orders (uid TEXT, uname TEXT, gname TEXT, gunion TEXT, server TEXT,"
                + " ctype TEXT, mark TEXT, money TEXT, subject TEXT, ptime TEXT,"
                + " porder TEXT PRIMARY KEY, state INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void insert(HistoryOrder order) {
        Object[] values = order.toArray();
        ContentValues row = new ContentValues();
        for (int i = 0; i < COLUMNS.length - 1; i++) {
            row.put(COLUMNS[i], (String) values[i]);
        }
        row.put("state", (Integer) values[COLUMNS.length - 1]);
        getWritableDatabase().insertWithOnConflict("orders", null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void updateOrder(String porder, int state) {
        ContentValues row = new ContentValues();
        row.put("state", state);
        getWritableDatabase().update("orders", row, "porder = ?", new String[] { porder });
    }

    public synchronized void delete(String porder) {
        getWritableDatabase().delete("orders", "porder = ?", new String[] { porder });
    }

    public synchronized HistoryOrder[] getOrders(PayState state) {
        ArrayList<HistoryOrder> orders = new ArrayList<HistoryOrder>();
        Cursor c = getReadableDatabase().query("orders", COLUMNS, "state = ?",
                new String[] { String.valueOf(state.getId()) }, null, null, "ptime");
        try {
            while (c.moveToNext()) {
                orders.add(new HistoryOrder(c.getString(0), c.getString(1), c.getString(2),
                        c.getString(3), c.getString(4), c.getString(5), c.getString(6),
                        c.getString(7), c.getString(8), c.getString(9), c.getString(10), c.getInt(11)));
            }
        } finally {
            c.close();
        }
        return orders.toArray(new HistoryOrder[orders.size()]);
    }
}
