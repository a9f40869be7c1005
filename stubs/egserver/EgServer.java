/*
 * Stand-in for the union server, which can't be had here: a small server on the JDK's
 * com.sun.net.httpserver that answers the push, login and pay apis, computing each answer from
 * the request. Tests and the example start it in-process on the port of EG_SERVER_URL.
 */
package egserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class EgServer {

    private final HttpServer server;
    private final String pushMsg;
    private final Set<String> knownUsers = new HashSet<String>();
    private int orderSeq;

    public EgServer(int port, String pushMsg) throws IOException {
        this.pushMsg = pushMsg == null ? "" : pushMsg;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] out;
                try {
                    String api = exchange.getRequestURI().getPath().substring(1);
                    out = answer(api, parseForm(exchange.getRequestBody())).toString().getBytes("UTF-8");
                } catch (Exception e) {
                    out = ("{\"code\":2,\"msg\":\"" + e + "\"}").getBytes("UTF-8");
                }
                exchange.sendResponseHeaders(200, out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized JSONObject answer(String api, Map<String, String> p) throws Exception {
        JSONObject data = new JSONObject();
        if ("push".equals(api)) {
            data.put("msg", pushMsg);
        } else if ("login".equals(api)) {
            String username = value(p, "username");
            if (username.isEmpty() || !md5(username + value(p, "logintime")).equals(value(p, "loginsign"))) {
                return fail("登录验证失败：账号为空或签名错误");
            }
            data.put("user_id", value(p, "userid"));
            data.put("user_name", username);
            data.put("nick_name", username);
            data.put("sid", UUID.randomUUID().toString());
            data.put("token", UUID.randomUUID().toString());
            data.put("unix_time", System.currentTimeMillis() / 1000);
            data.put("user_type", knownUsers.add(value(p, "userid")) ? 1 : 0);
        } else if ("pay".equals(api)) {
            int price;
            try {
                price = Integer.parseInt(value(p, "price"));
            } catch (NumberFormatException e) {
                price = 0;
            }
            if (price <= 0 || value(p, "order_id").isEmpty()) {
                return fail("下单失败：金额或订单号无效");
            }
            String orderId = "EG" + System.currentTimeMillis() + "_" + (++orderSeq);
            String money = String.format(Locale.US, "%.2f", price / 100.0);
            JSONObject payData = new JSONObject();
            payData.put("money", money);
            payData.put("productname", value(p, "price_unit_desc"));
            payData.put("productdesc", value(p, "price_unit_desc"));
            payData.put("attach", orderId);
            payData.put("sign", md5(money + orderId));
            data.put("order_id", orderId);
            data.put("pay_data", payData.toString());
            data.put("ext", value(p, "ext1"));
            data.put("flag_msg", "");
        } else {
            return fail("unknown api: " + api);
        }
        return new JSONObject().put("code", 0).put("msg", "").put("data", data);
    }

    private static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("code", 1).put("msg", msg).put("data", new JSONObject());
    }

    private static String value(Map<String, String> p, String key) {
        return p.containsKey(key) ? p.get(key) : "";
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            body.write(buf, 0, n);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String md5(String text) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
    }
}
