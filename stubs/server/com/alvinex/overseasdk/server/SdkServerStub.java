// Stand-in for the SDK's own server (https://api.gamesdk.example/v1/): users, sessions and orders kept
// in memory, served over HTTP on 127.0.0.1. Started by tests and by an example host, never by the SDK.
package com.alvinex.overseasdk.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class SdkServerStub {
    /**
     * Both start from store.json, and a test may change them; sdk/status answers with their values
     * at the time of the request.
     */
    public volatile boolean showFloat;
    public volatile boolean inAppPurchase;
    /**
     * Every request is logged here for tests, even one answered 404, as its form params plus path
     * and authorization.
     */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
    public final List<String> mailsSent = Collections.synchronizedList(new ArrayList<>());

    private static class User {
        String account, password, slug, email = "";
        LocalDate registered = LocalDate.now();
        final Set<String> facebookTokens = new HashSet<>();
    }

    private static class Order {
        String account, productId, price, currency;
        boolean delivered;
    }

    private final JsonObject store;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Random random = new Random();
    private int counter;
    private HttpServer server;

    private SdkServerStub() {
        try (InputStream in = SdkServerStub.class.getClassLoader().getResourceAsStream("store.json")) {
            store = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        showFloat = store.get("show_float").getAsBoolean();
        inAppPurchase = store.get("in_app_purchase").getAsBoolean();
    }

    public static SdkServerStub start() {
        SdkServerStub stub = new SdkServerStub();
        try {
            stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        stub.server.createContext("/", stub::handle);
        stub.server.start();
        return stub;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized boolean isDelivered(String fsNumber) {
        Order order = orders.get(fsNumber);
        return order != null && order.delivered;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = new LinkedHashMap<>();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
            String path = ex.getRequestURI().getPath().substring(1);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            auth = auth == null ? "" : auth;
            Map<String, String> record = new LinkedHashMap<>(p);
            record.put("path", path);
            record.put("authorization", auth);
            requests.add(record);

            JsonObject answer = dispatch(ex, path, p, auth);
            if (answer == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
        } finally {
            ex.close();
        }
    }

    private JsonObject dispatch(HttpExchange ex, String path, Map<String, String> p, String auth) {
        switch (path) {
            case "user/register": {
                String account = param(p, "account"), password = param(p, "password");
                if (account.isBlank() || password.isBlank()) return fail(400, "账号和密码不能为空");
                if (!password.equals(param(p, "password_confirmation"))) return fail(400, "两次输入的密码不一致");
                if (users.containsKey(account)) return fail(409, "账号已存在");
                User user = newUser(account, password);
                JsonObject data = new JsonObject();
                data.addProperty("account", user.account);
                data.addProperty("slug", user.slug);
                data.addProperty("nick_name", user.account);
                return ok("注册成功", data);
            }
            case "user/yk": {
                String account;
                do {
                    account = String.format("yk%08d", random.nextInt(100_000_000));
                } while (users.containsKey(account));
                String chars = "abcdefghijkmnpqrstuvwxyz23456789";
                StringBuilder password = new StringBuilder();
                for (int i = 0; i < 8; i++) {
                    password.append(chars.charAt(random.nextInt(chars.length())));
                }
                JsonObject data = new JsonObject();
                data.addProperty("account", account);
                data.addProperty("password", password.toString());
                return ok("成功", data);
            }
            case "user/login": {
                User user = users.get(param(p, "account"));
                if (user == null) return fail(404, "账号不存在");
                if (!param(p, "password").equals(user.password)) return fail(403, "密码错误");
                return ok("登录成功", userData(user, login(ex, user), false));
            }
            case "user/facebook": {
                String fbToken = param(p, "access_token");
                // Any non-blank token is taken as valid, and nothing here asks Facebook about it.
                // A token seen before signs in to the same user.
                if (fbToken.isBlank()) return fail(400, "access_token 不能为空");
                User user = null;
                for (User u : users.values()) {
                    if (u.facebookTokens.contains(fbToken)) user = u;
                }
                boolean isNew = user == null;
                if (isNew) {
                    String account;
                    do {
                        account = "fb_" + (++counter);
                    } while (users.containsKey(account));
                    user = newUser(account, null);
                    user.facebookTokens.add(fbToken);
                }
                return ok("登录成功", userData(user, login(ex, user), isNew));
            }
            case "user/info": {
                User user = sessions.get(auth);
                if (user == null) return fail(401, "未登录或登录已失效");
                return ok("成功", userData(user, auth, false));
            }
            case "user/bindEmail": {
                User user = sessions.get(auth);
                if (user == null) return fail(401, "未登录或登录已失效");
                if (param(p, "email").isBlank()) return fail(400, "邮箱不能为空");
                user.email = param(p, "email");
                return ok("绑定成功", userData(user, auth, false));
            }
            case "user/modifyPwd": {
                User user = users.get(param(p, "account"));
                if (user == null) return fail(404, "账号不存在");
                if (!param(p, "password").equals(user.password)) return fail(403, "原密码错误");
                if (param(p, "new_password").isBlank()) return fail(400, "新密码不能为空");
                user.password = param(p, "new_password");
                return ok("修改成功", null);
            }
            case "user/retrievePwd": {
                String email = param(p, "email");
                if (email.isBlank()) return fail(400, "邮箱不能为空");
                boolean known = false;
                for (User u : users.values()) {
                    if (u.email.equals(email)) known = true;
                }
                if (!known) return fail(404, "该邮箱未绑定账号");
                // No mail is sent: the address is only added to mailsSent, although the answer
                // says a reset mail went out.
                mailsSent.add(email);
                return ok("重置密码邮件已发送到 " + email, null);
            }
            case "user/logout":
                sessions.remove(auth);
                return ok("已退出", null);
            // These accept any params and store nothing.
            case "device/upload":
            case "player/upload":
            case "player/levelUp":
            case "cpEvent/event":
                return ok("成功", null);
            case "product/ids": {
                JsonArray list = new JsonArray();
                for (JsonElement e : store.getAsJsonArray("products")) {
                    JsonObject item = new JsonObject();
                    item.add("game_product_id", e.getAsJsonObject().get("game_product_id"));
                    item.add("google_product_id", e.getAsJsonObject().get("google_product_id"));
                    list.add(item);
                }
                return ok("成功", list);
            }
            case "sdk/status": {
                JsonObject data = new JsonObject();
                data.addProperty("show_float", showFloat);
                data.addProperty("in_app_purchase", inAppPurchase);
                return ok("成功", data);
            }
            case "order/create": {
                User user = sessions.get(auth);
                if (user == null) return fail(401, "未登录或登录已失效");
                boolean known = false;
                for (JsonElement e : store.getAsJsonArray("products")) {
                    if (e.getAsJsonObject().get("google_product_id").getAsString().equals(param(p, "product_id"))) known = true;
                }
                if (!known) return fail(400, "商品不存在");
                Order order = new Order();
                order.account = user.account;
                order.productId = param(p, "product_id");
                order.price = param(p, "price");
                order.currency = param(p, "currency");
                String fsNumber = "FS" + (++counter);
                orders.put(fsNumber, order);
                JsonObject data = new JsonObject();
                data.addProperty("fs_number", fsNumber);
                return ok("下单成功", data);
            }
            // No payment provider is contacted. Each answer is a form or link to an example host,
            // built from the order's number, price and currency.
            case "order/alipay":
            case "order/wx":
            case "order/paypal": {
                String fsNumber = param(p, "fs_number");
                Order order = orders.get(fsNumber);
                if (order == null) return fail(404, "订单不存在");
                JsonObject data = new JsonObject();
                if (path.equals("order/alipay")) {
                    data.addProperty("form", "<form id=\"alipay\" method=\"post\" action=\"https://alipay.pay.example/gateway\">"
                            + "<input type=\"hidden\" name=\"fs_number\" value=\"" + html(fsNumber) + "\"/>"
                            + "<input type=\"hidden\" name=\"amount\" value=\"" + html(order.price) + "\"/>"
                            + "</form><script>document.getElementById('alipay').submit();</script>");
                } else if (path.equals("order/wx")) {
                    data.addProperty("url", "https://wx.pay.example/pay?fs_number=" + url(fsNumber) + "&amount=" + url(order.price));
                } else {
                    data.addProperty("url", "https://paypal.pay.example/checkout?fs_number=" + url(fsNumber)
                            + "&amount=" + url(order.price) + "&currency=" + url(order.currency));
                }
                return ok("成功", data);
            }
            // No payment is verified. Any undelivered order whose product_id matches passes, and
            // deliver marks the order so that a second deliver gets 409.
            case "order/check":
            case "order/deliver": {
                Order order = orders.get(param(p, "fs_number"));
                if (order == null) return fail(404, "订单不存在");
                if (!order.productId.equals(param(p, "product_id"))) return fail(400, "商品与订单不符");
                if (order.delivered) return fail(409, "订单已发货");
                if (path.equals("order/deliver")) {
                    order.delivered = true;
                    return ok("发货成功", null);
                }
                return ok("订单有效", null);
            }
            default:
                return null;
        }
    }

    private User newUser(String account, String password) {
        User user = new User();
        user.account = account;
        user.password = password;
        user.slug = "s" + (++counter);
        users.put(account, user);
        return user;
    }

    // A fresh session token for the user, also sent back in the Authorization response header.
    private String login(HttpExchange ex, User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user);
        ex.getResponseHeaders().set("Authorization", token);
        return token;
    }

    private JsonObject userData(User user, String token, boolean isNew) {
        JsonObject data = new JsonObject();
        data.addProperty("account", user.account);
        data.addProperty("email", user.email);
        data.addProperty("slug", user.slug);
        data.addProperty("nick_name", user.account);
        data.add("contact_way", store.get("contact_way"));
        // The count includes the day of registration, so a user who registered today gets 1.
        long days = ChronoUnit.DAYS.between(user.registered, LocalDate.now(ZoneId.systemDefault())) + 1;
        data.addProperty("diff_register_day", String.valueOf(days));
        data.addProperty("is_new", isNew);
        data.addProperty("token", token);
        return data;
    }

    private static String param(Map<String, String> p, String key) {
        return p.getOrDefault(key, "");
    }

    private static JsonObject ok(String message, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("message", message);
        if (data != null) answer.add("data", data);
        return answer;
    }

    private static JsonObject fail(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        return answer;
    }

    private static String url(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
