/*
 * Stand-in for the game's own servers (not rebuilt here): api.gameserver.example (switches, pay way, order numbers,
 * blacklist), res.gameserver.example (customer-service page), the fixed addresses 203.0.113.10/.20 that the
 * manifest points at 127.0.0.1 (blacklist, benzhen switch, reward list), and ria.luokuang.com:8888 (train Wi-Fi).
 * Switches are on (1); no device is blacklisted unless test code lists it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public final class GameServer implements HttpHandler {
    /** Device ids the blacklist answers 1103 for. */
    public static final Set<String> BLACKLIST = ConcurrentHashMap.newKeySet();
    /** The pay way the server assigns: 1 carrier SMS, 2 third party. */
    public static volatile int payWay = 1;
    private static final AtomicInteger ORDERS = new AtomicInteger();

    /** Routes the game's hosts here and listens on ria.luokuang.com's port 8888. */
    static void start() throws IOException {
        GameServer game = new GameServer();
        for (String host : new String[] {"api.gameserver.example", "res.gameserver.example", "127.0.0.1", "ria.luokuang.com"}) {
            StandInServer.route(host, game);
        }
        HttpServer train = HttpServer.create(new InetSocketAddress("127.0.0.1", 8888), 0);
        train.createContext("/", ex -> {
            try {
                game.handle(ex);
            } finally {
                ex.close();
            }
        });
        train.start();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = StandInServer.params(ex);
        try {
            JSONObject out = new JSONObject();
            if (path.startsWith("/stickman/api/v1/giftSwitch/")) {
                out.put("cmcc", 1).put("ctcc", 1).put("cucc", 1).put("op", p.get("op"));
            } else if (path.equals("/stickman/api/v1/pay/getPayWay")) {
                out.put("payway", String.valueOf(payWay));
            } else if (path.startsWith("/stickman/api/v1/pay/")) {
                String device = path.substring("/stickman/api/v1/pay/".length());
                out.put("orderId", device + "-" + p.get("amount") + "-" + ORDERS.incrementAndGet());
            } else if (path.equals("/stickman/api/v1/benzhen/getBenzhenSwitch")) {
                out.put("benzhen", 1);
            } else if (path.equals("/stickman/api/v1/sign/confirmSign")) {
                JSONObject body = new JSONObject();
                if (BLACKLIST.contains(p.get("did"))) {
                    body.put("status", 1103).put("authTitle", "提示").put("authDesc", "此设备 " + p.get("did") + " 无法使用本游戏")
                            .put("authApkUrl", "");
                } else {
                    body.put("status", 200);
                }
                out.put("responseBody", body);
            } else if (path.equals("/rw/service/accesswan.html")) {
                String request = p.get("requestapp");
                out.put("status", request == null ? "0" : new JSONObject(request).optString("pass", "0"));
            } else if (path.startsWith("/stickmanb/app/") || path.startsWith("/stickman/api/web/")) {
                StandInServer.reply(ex, 200, ("<html><body>" + path + " " + p + "</body></html>").getBytes("UTF-8"),
                        "text/html; charset=utf-8");
                return;
            } else {
                StandInServer.reply(ex, 404, "no such path " + path);
                return;
            }
            StandInServer.json(ex, out);
        } catch (JSONException e) {
            StandInServer.reply(ex, 400, String.valueOf(e));
        }
    }
}
