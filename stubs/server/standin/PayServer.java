/*
 * Stand-in for the recharge (pay) servers: pay.example, m.recharge.example, m.paysdk.example,
 * m.payment.example, api.recharge.example and m.example. A billing stand-in: every order stays
 * unpaid, and only test code marks one paid (markPaid) or gives a youbi balance (setBalance).
 * Answers are computed from the requests:
 *   ?ac=paycon          the pay_config for a game_union (the SMS channels wait 10 s for their result)
 *   ?ac=api / offapi    a new order (porder, url, the console uid bound to the device, all digits);
 *                       the url an mqqapi:// one for QQ wallet (78), the SMS to send for 79-81; mark_repeat
 *                       for a used mark; request_unusual after 5 orders of one uid in a minute
 *                       until that uid passes the captcha
 *   ?ac=amount          the uid's youbi balance; ?ac=exchange pays an order from it
 *   ?ac=display         an order's state (upstat 1 once paid); ?ac=offcall its state in the
 *                       encoded sign (Base64 of "porder|uid", or "mark|uid" with mode=checkmark; answer "...|1" when paid)
 *   ?ac=captcha         a PNG of a new code for the cookie session; ?ac=checkcap checks it
 *   /openapi/pay-singleMark.html   code 100 for a new mark, 32 for an unpaid order's, 33 for a paid one's;
 *                       HTTP 400 without a mark
 *   /ico/N.png          the channel icons
 *   /help/NAME          a plain help page titled NAME (my.example)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayServer implements HttpHandler {
    /** Channel id, name, rank, offered amounts, allowed amounts (a list or a range). */
    private static final String[][] CHANNELS = {
            { "72", "骏网一卡通", "5", "10,30,50,100", "10,20,30,50,100,300,500" },
            { "73", "移动充值卡", "3", "10,30,50,100", "10,20,30,50,100,300,500" },
            { "74", "联通充值卡", "3", "20,30,50,100", "20,30,50,100,300,500" },
            { "75", "电信充值卡", "3", "10,20,50,100", "10,20,30,50,100,300" },
            { "79", "移动短信", "2", "1,2,5,10", "1,2,5,10,20,30" },
            { "80", "联通短信", "2", "1,2,5,10", "1,2,5,10,20,30" },
            { "81", "电信短信", "2", "1,2,5,10", "1,2,5,10,20,30" },
            { "222", "一卡通", "6", "10,50,100", "5-1000" },
            // the channels of the recharge screen (issue 4; ids as in PayControlFactory)
            { "70", "支付宝", "1", "10,50,100", "1-5000" },
            { "83", "微信支付", "7", "10,50,100", "1-5000" },
            { "77", "微信", "8", "10,50,100", "1-5000" },
            { "78", "QQ钱包", "9", "10,50,100", "1-5000" },
            { "76", "网银", "10", "10,50,100", "1-5000" },
            { "71", "悠币", "11", "10,50,100", "1-5000" },
    };

    private static final class PayOrder {
        String porder, uid, mark, money, payType;
        boolean paid;
    }

    private static final Map<String, PayOrder> ORDERS = new HashMap<>();
    private static final Map<String, String> DEVICE_UIDS = new HashMap<>();
    private static final Map<String, List<Long>> ORDER_TIMES = new HashMap<>();
    private static final Map<String, String> CAPTCHAS = new HashMap<>();
    private static final Map<String, Double> BALANCES = new HashMap<>();
    private static final Random RANDOM = new Random();
    private static int orderCount;
    private static String lastCaptcha;

    /** Test code only: the order is paid. */
    public static synchronized void markPaid(String porder) {
        ORDERS.get(porder).paid = true;
    }

    /** Test code only: the uid's youbi balance. */
    public static synchronized void setBalance(String uid, double amount) {
        BALANCES.put(uid, amount);
    }

    /** Test code only: the code of the last captcha image. */
    public static synchronized String lastCaptcha() {
        return lastCaptcha;
    }

    public static JSONObject payConfig() {
        JSONObject config = new JSONObject();
        try {
            for (String[] c : CHANNELS) {
                config.put(c[0], new JSONObject().put("sdk_name", c[1]).put("name", c[1])
                        .put("sdk_rank", Integer.parseInt(c[2])).put("ico_url", "http://m.example/ico/" + c[0] + ".png")
                        .put("sdk_hand_money", c[3]).put("sdk_allow_money", c[4]).put("shutdown", JSONObject.NULL)
                        .put("starttime", "").put("endtime", "").put("timeout", c[0].matches("79|80|81") ? 10 : 0));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return config;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = StandInServer.params(ex);
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/ico/")) {
            StandInServer.reply(ex, 200, png(24, 24, null), "image/png");
            return;
        }
        if (path.startsWith("/help/")) {
            StandInServer.reply(ex, 200, ("<html><body><h1>" + path.substring(6) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8),
                    "text/html; charset=utf-8");
            return;
        }
        String ac = path.endsWith("pay-singleMark.html") ? "singleMark" : String.valueOf(p.get("ac"));
        if ("singleMark".equals(ac) && empty(p.get("mark"))) {
            StandInServer.reply(ex, 400, "mark required");
            return;
        }
        if ("captcha".equals(ac)) {
            String session = Long.toHexString(RANDOM.nextLong());
            String code;
            synchronized (PayServer.class) {
                // never the last code again, so that a refresh shows another
                do {
                    code = String.format("%04d", RANDOM.nextInt(10000));
                } while (code.equals(lastCaptcha));
                CAPTCHAS.put(session, code);
                lastCaptcha = code;
            }
            ex.getResponseHeaders().add("Set-Cookie", "capsid=" + session + "; Path=/");
            StandInServer.reply(ex, 200, png(80, 32, code), "image/png");
            return;
        }
        JSONObject out;
        try {
            synchronized (PayServer.class) {
                out = answer(ac, p, ex.getRequestHeaders().getFirst("Cookie"));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        StandInServer.json(ex, out);
    }

    private static JSONObject answer(String ac, Map<String, String> p, String cookie) throws JSONException {
        String uid = p.getOrDefault("uid", "");
        switch (ac) {
            case "paycon":
                if (empty(p.get("game_union"))) {
                    return error("no game_union");
                }
                return new JSONObject().put("stat", "success").put("version", "1").put("pay_config", payConfig().toString());
            case "api":
            case "offapi":
                return createOrder("offapi".equals(ac), p);
            case "amount":
                return new JSONObject().put("stat", "success").put("uid", uid)
                        .put("amount", new JSONObject().put("u_avallable_amount", String.format("%.2f", balance(uid))));
            case "exchange": {
                double money = parseMoney(p.get("money"));
                if (money > balance(uid)) {
                    return error("游币余额不足");
                }
                JSONObject order = createOrder(true, p);
                if ("success".equals(order.optString("stat"))) {
                    BALANCES.put(uid, balance(uid) - money);
                    ORDERS.get(order.getString("porder")).paid = true;
                    order.put("order_stat", "1").put("ordernum", order.getString("porder"));
                }
                return order;
            }
            case "display": {
                PayOrder o = ORDERS.get(p.get("porder"));
                return o == null ? error("no such order")
                        : new JSONObject().put("stat", "success").put("porder", o.porder).put("order_stat", o.paid ? "1" : "0")
                                .put("upstat", o.paid ? 1 : 0);
            }
            case "offcall": {
                String[] sign = decode(p.get("sign")).split("\\|");
                PayOrder o = null;
                if (sign.length == 2) {
                    for (PayOrder each : ORDERS.values()) {
                        if (sign[0].equals("checkmark".equals(p.get("mode")) ? each.mark : each.porder) && sign[1].equals(each.uid)) {
                            o = each;
                        }
                    }
                }
                return o == null ? error("no such order")
                        : new JSONObject().put("stat", "success").put("sign", encode(sign[0] + "|" + sign[1] + "|" + (o.paid ? "1" : "0")));
            }
            case "checkcap": {
                String session = cookie == null ? null : cookie.replaceFirst(".*capsid=([0-9a-f]+).*", "$1");
                String code = session == null ? null : CAPTCHAS.remove(session);
                if (code == null || !code.equals(p.get("captcha"))) {
                    return error("验证码错误");
                }
                ORDER_TIMES.remove(uid);
                return new JSONObject().put("stat", "success");
            }
            case "singleMark": {
                PayOrder o = findByMark(p.get("mark"));
                int code = o == null ? 100 : o.paid ? 33 : 32;
                return new JSONObject().put("code", code).put("message", code == 100 ? "ok" : code == 33 ? "mark paid" : "mark in use");
            }
            default:
                return error("unknown ac " + ac);
        }
    }

    private static JSONObject createOrder(boolean console, Map<String, String> p) throws JSONException {
        String uid = p.getOrDefault("uid", "");
        String device = p.getOrDefault("device", "");
        if (parseMoney(p.get("money")) <= 0) {
            return error("金额错误");
        }
        if (!empty(p.get("mark")) && findByMark(p.get("mark")) != null) {
            return new JSONObject().put("stat", "mark_repeat").put("msg", "订单号重复");
        }
        if (console) {
            String bound = DEVICE_UIDS.get(device);
            if (bound == null) {
                bound = !empty(uid) ? uid : empty(device) ? "" : String.valueOf(device.hashCode() & Integer.MAX_VALUE);
                if (!empty(device) && !empty(bound)) {
                    DEVICE_UIDS.put(device, bound);
                }
            }
            uid = bound;
        }
        long now = System.currentTimeMillis();
        List<Long> times = ORDER_TIMES.computeIfAbsent(uid, k -> new ArrayList<>());
        times.removeIf(t -> now - t > 60000);
        if (times.size() >= 5) {
            return new JSONObject().put("stat", "request_unusual").put("msg", "请求异常，请输入验证码");
        }
        times.add(now);
        PayOrder o = new PayOrder();
        o.porder = String.format("P%08d", ++orderCount);
        o.uid = uid;
        o.mark = p.getOrDefault("mark", "");
        o.money = p.get("money");
        o.payType = p.getOrDefault("pay_type", "");
        ORDERS.put(o.porder, o);
        JSONObject out = new JSONObject().put("stat", "success").put("porder", o.porder).put("order", o.porder)
                .put("money", o.money).put("url", ("78".equals(o.payType) ? "mqqapi://wallet/pay?porder=" : "https://m.payment.example/pay/web.html?porder=")
                        + o.porder + "&money=" + o.money);
        if (o.payType.matches("79|80|81")) {
            // the SMS the client sends for this order
            out.put("number", "1065800" + o.payType).put("content", "PAY " + o.porder);
        }
        return empty(uid) ? out : out.put("uid", uid);
    }

    private static PayOrder findByMark(String mark) {
        for (PayOrder o : ORDERS.values()) {
            if (o.mark.equals(mark)) {
                return o;
            }
        }
        return null;
    }

    private static double balance(String uid) {
        return BALANCES.getOrDefault(uid, 0.0);
    }

    private static double parseMoney(String money) {
        try {
            return Double.parseDouble(money);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static JSONObject error(String msg) throws JSONException {
        return new JSONObject().put("stat", "error").put("msg", msg);
    }

    public static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String decode(String sign) {
        try {
            return new String(Base64.getDecoder().decode(sign == null ? "" : sign), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static byte[] png(int w, int h, String text) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF0F0F0));
        g.fillRect(0, 0, w, h);
        for (int i = 0; text != null && i < text.length(); i++) {
            // each digit as a bar of its height (no fonts needed)
            g.setColor(Color.BLACK);
            int bar = (text.charAt(i) - '0' + 1) * (h - 4) / 10;
            g.fillRect(8 + i * 18, h - 2 - bar, 12, bar);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
