/*
 * Answers the app's api2.php routes from an in-memory copy of seed.json, changed in place, so
 * nothing outlasts the process or the next load. load must run before call, since handlers read
 * db. load also clears the SMS codes, uploads and injected failures, and restarts ids at 1000.
 * call finds the handler for a route and answers an injected failure in its place. It turns a
 * NumberFormatException into code 1 "参数格式不正确"; any other exception passes to the caller. load,
 * call, upload, failRoute, sms and pay are synchronized on the class, so handlers run through call
 * never overlap.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * The stand-in server's routes and state. ROUTES maps each path after "api2.php/" (lower case) to
 * its handler; the state is the parsed seed file (lists of maps), changed in place while the server
 * runs. Keys that start with "_" are internal and never sent.
 */
final class Routes {
    interface Handler {
        Object handle(Req q) throws Exception;
    }

    static final class Req {
        final Map<String, String> params;
        final Map<String, byte[]> files;

        Req(Map<String, String> params, Map<String, byte[]> files) {
            this.params = params;
            this.files = files;
        }

        String p(String k) {
            String v = params.get(k);
            return v == null ? "" : v;
        }
    }

    static final Map<String, Handler> ROUTES = new LinkedHashMap<>();
    private static final String[] SUMMARY = {"goods_id", "goods_name", "goods_nameexp", "goods_pic", "goodsprice", "promote_price", "stock", "shop_name"};
    private static final String[] LOG_FIELDS = ("log_id log_num goods_type goods_weight goods_value freight insure pay_way note order_have order_price mark state"
            + " order_time take_time pay_time send_name send_phone send_address send_cityname receive_name receive_phone receive_address"
            + " receive_cityname have_name have_phone take_code receive_code order_from").split(" ");
    private static final Random RND = new Random();

    private static Path dataDir;
    private static Map<String, Object> db;
    private static final Map<String, String> texted = new HashMap<>();
    private static final Map<String, String> pending = new HashMap<>();
    private static final Map<String, byte[]> uploads = new HashMap<>();
    /** Routes made to fail by GET /stub/fail: route to the code it answers, "" for an HTTP 500. */
    private static final Map<String, String> failing = new HashMap<>();
    private static int nextId;

    private static void r(String route, Handler h) {
        ROUTES.put(route, h);
    }

    static {
        // start page, home, account
        r("index/start", q -> ok("", pubAll(list("start"))));
        r("index/adv", q -> ok("", pubAll(list("adv"))));
        r("index/androidversion", q -> ok("", Collections.singletonList(db.get("version"))));
        r("device/phoneinfor", q -> { list("devices").add(new LinkedHashMap<String, Object>(q.params)); return ok("", null); });
        r("home/searchgoods", q -> ok("", goodsList(null, "goods_id", "goods_name")));
        r("area", q -> ok("", db.get("area")));
        r("login/isbaby", Routes::userInfo);
        r("login/userinfor", Routes::userInfo);
        r("login/login", Routes::login);
        r("user/userregcheck", q -> sendCode(q, false));
        r("user/findpwd", q -> sendCode(q, true));
        r("user/checkcodepwd", Routes::register);
        r("user/setpwd", Routes::setPwd);
        r("userinfor/username", Routes::setUsername);
        r("userinfor/head", Routes::setHead);
        r("mix/backmsg", Routes::feedback);
        r("area/areas", Routes::addresses);
        r("area/addaddress", Routes::addAddress);
        r("area/updateaddr", Routes::updateAddress);
        r("area/deladdress", Routes::deleteAddress);
        for (String a : new String[]{"regagree", "senderagree", "driveragree", "sendgoodsagree"}) {
            r("agreement/" + a, q -> new String(Files.readAllBytes(dataDir.resolve("agreement/" + a + ".html")), StandardCharsets.UTF_8));
        }
        // mall
        r("index/shopadv", q -> ok("", pubAll(list("shopadv"))));
        r("home/homepage", q -> ok("", Arrays.asList(goodsList("1", SUMMARY), goodsList("2", SUMMARY), goodsList("3", SUMMARY), goodsList("4", SUMMARY))));
        r("home/todaylist", q -> ok("", goodsList("1", SUMMARY)));
        r("home/storelist", q -> ok("", goodsList("2", SUMMARY)));
        r("home/onegoods", q -> ok("", goodsList("3", SUMMARY)));
        r("home/privateset", q -> ok("", goodsList("4", SUMMARY)));
        r("shoporder/shopsearch", Routes::search);
        r("home/details", Routes::goodsDetails);
        r("home/imgtxt", Routes::goodsImgTxt);
        r("shoporder/shopcar", Routes::cart);
        r("shoporder/addshopcar", Routes::cartSetCount);
        r("shoporder/delshopcar", Routes::cartDelete);
        r("shoporder/updatecarstate", Routes::cartSelect);
        r("shoporder/freight", q -> ok("", freight(Double.parseDouble(q.p("price").trim()))));
        r("shoporder/goodsorder", Routes::placeMallOrder);
        r("shoporder/orderlist", Routes::mallOrders);
        r("shoporder/detailorder", Routes::mallOrderDetail);
        r("shoporder/delorder", Routes::deleteMallOrder);
        // logistics, courier and driver sign-up
        r("logistics/goodsweight", q -> ok("", pubAll(list("weights"))));
        r("logistics/goodsprice", q -> ok("", pubAll(list("values"))));
        r("logistics/logorder", Routes::createLogOrder);
        r("logistics/orderlist", Routes::logOrders);
        r("order/logdetails", Routes::logOrderDetail);
        r("order/mateorder", Routes::matchingOrders);
        r("order/graborder", Routes::grabOrder);
        r("order/takegoods", Routes::takeGoods);
        r("order/receivegoods", Routes::receiveGoods);
        r("register/sender", Routes::courierSignUp);
        r("register/sendermsg", Routes::courierInfo);
        r("register/updatearea", Routes::courierAreas);
        r("register/driver", Routes::driverSignUp);
        // car-pooling
        r("trip/gettriplist", q -> ok("", pubAll(list("trips"))));
        r("carpool/addtrip", Routes::addTrip);
        r("trip/useraskdriver", Routes::bookSeats);
        r("trip/getorderlist", Routes::tripOrders);
        r("trip/asktrip", Routes::answerBooking);
        r("trip/viewdetails", Routes::otherPhone);
        r("carpool/delpassenger", Routes::deletePassenger);
    }

    // ---------------------------------------------------------------- plumbing

    @SuppressWarnings("unchecked")
    static synchronized void load(Path dir) throws IOException {
        dataDir = dir;
        db = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(dir.resolve("seed.json")), StandardCharsets.UTF_8));
        texted.clear();
        pending.clear();
        uploads.clear();
        failing.clear();
        // After each load, ids count up from "1000" and are shared by new users, addresses,
        // orders, trips, passengers and stored uploads, so no two generated ids repeat until the
        // next load.
        nextId = 1000;
    }

    static synchronized Object call(String route, Map<String, String> params, Map<String, byte[]> files) throws Exception {
        Handler h = ROUTES.get(route);
        if (h == null) return null;
        // A failure is looked up by the route exactly as passed, while failRoute stores it
        // lower-cased, so it matches only lower-case routes. An empty code throws instead of
        // answering. Any other code answers that code with "服务器繁忙" without running the handler, so
        // no state changes.
        String f = failing.get(route);
        if ("".equals(f)) throw new IllegalStateException("stub failure of " + route);
        if (f != null) return res(Integer.parseInt(f), "服务器繁忙");
        try {
            return h.handle(new Req(params, files));
        } catch (NumberFormatException e) {
            return fail("参数格式不正确");
        }
    }

    static synchronized byte[] upload(String path) {
        return uploads.get(path);
    }

    static Map<String, Object> res(int code, String msg) {
        return map("code", code, "msg", msg);
    }

    static Map<String, Object> ok(String msg, Object result) {
        Map<String, Object> m = res(0, msg);
        m.put("result", result);
        return m;
    }

    static Map<String, Object> fail(String msg) {
        return res(1, msg);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(String name) {
        return (List<Map<String, Object>>) db.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private static String s(Map<String, Object> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v == null ? "" : String.valueOf(v);
    }

    private static Map<String, Object> find(String list, String key, String value) {
        for (Map<String, Object> m : list(list)) {
            if (s(m, key).equals(value)) return m;
        }
        return null;
    }

    private static Map<String, Object> pick(Map<String, Object> m, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : keys) out.put(k, s(m, k));
        return out;
    }

    private static Map<String, Object> pub(Map<String, Object> m) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : m.entrySet()) {
            if (!e.getKey().startsWith("_")) out.put(e.getKey(), e.getValue());
        }
        return out;
    }

    private static List<Object> pubAll(List<Map<String, Object>> l) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : l) out.add(pub(m));
        return out;
    }

    private static String id() {
        return String.valueOf(nextId++);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static double num(String v) {
        return Double.parseDouble(v.trim());
    }

    /** The user named by normalid (or normal_id, as the car-pool calls spell it). */
    private static Map<String, Object> user(Req q) {
        String id = q.p("normalid").isEmpty() ? q.p("normal_id") : q.p("normalid");
        return id.isEmpty() ? null : find("users", "normal_id", id);
    }

    /**
     * Uploaded bytes are kept only in uploads, under upload/<dir>/<id>.jpg whatever their real
     * format, and are read back through upload(path) until the next load.
     */
    private static String store(String dir, byte[] data) {
        String path = "upload/" + dir + "/" + id() + ".jpg";
        uploads.put(path, data);
        return path;
    }

    private static boolean in(String v, String... options) {
        return Arrays.asList(options).contains(v);
    }

    private static boolean blank(Req q, String... keys) {
        for (String k : keys) {
            if (q.p(k).trim().isEmpty()) return true;
        }
        return false;
    }

    /** A map of the given key, value pairs, in order. */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---------------------------------------------------------------- stub-only: SMS gateway and payment

    /** Stands in for a failing network or server: the route answers HTTP 500 (no code), the given
     * code, or again as usual (code 0), until the next reset. */
    static synchronized void failRoute(String route, String code) {
        // Code "0" removes the failure, and any other code, including "", replaces the one set
        // before. A failure lasts until it is removed or until load clears it.
        if (code.equals("0")) failing.remove(route.toLowerCase());
        else failing.put(route.toLowerCase(), code);
    }

    /**
     * No message is sent anywhere. The last code sendCode made for that phone is kept here, and
     * null comes back for a phone never texted.
     */
    static synchronized String sms(String phone) {
        return texted.get(phone);
    }

    static synchronized Map<String, Object> pay(String orderNum) {
        for (Map<String, Object> o : list("mallorders")) {
            if (s(o, "shop_num").equals(orderNum)) {
                if (!s(o, "order_state").equals("0")) return fail("订单不是待支付状态");
                o.put("order_state", "1");
                return ok("已支付", null);
            }
        }
        for (Map<String, Object> o : list("logorders")) {
            if (s(o, "log_num").equals(orderNum)) {
                if (!s(o, "state").equals("0")) return fail("订单不是待支付状态");
                o.put("state", "1");
                o.put("pay_way", "微信支付");
                o.put("pay_time", now("yyyy-MM-dd HH:mm:ss"));
                return ok("已支付", null);
            }
        }
        for (Map<String, Object> p : list("passengers")) {
            if (s(p, "order_num").equals(orderNum)) {
                if (!s(p, "ckzt").equals("4")) return fail("订单不是待支付状态");
                p.put("ckzt", "5");
                p.put("sjzt", "5");
                return ok("已支付", null);
            }
        }
        return fail("没有此订单");
    }

    // ---------------------------------------------------------------- account

    private static Object userInfo(Req q) {
        Map<String, Object> u = user(q);
        if (u == null) return fail("用户不存在");
        return ok("", pick(u, "header", "username", "phone", "usermoney", "score", "is_sender", "is_driver"));
    }

    private static Object login(Req q) {
        Map<String, Object> u = find("users", "phone", q.p("phone"));
        if (u == null) return fail("该手机号未注册");
        if (!s(u, "password").equals(q.p("password"))) return fail("密码错误");
        return ok("登录成功", pick(u, "normal_id", "is_sender", "is_driver"));
    }

    /** The SMS gateway stand-in: the code is kept, readable only through /stub/sms. */
    private static Object sendCode(Req q, boolean reset) {
        String phone = q.p("phone").trim();
        if (!phone.matches("1\\d{10}")) return res(2, "手机号格式不正确");
        boolean known = find("users", "phone", phone) != null;
        if (!reset && known) return res(1, "该手机号已注册");
        if (reset && !known) return res(1, "该手机号未注册");
        // The code is six digits, from 100000 to 999999. texted keeps it for sms(), and pending
        // keeps it until register or setPwd accepts it. A new request for the same phone replaces
        // both.
        String code = String.valueOf(100000 + RND.nextInt(900000));
        texted.put(phone, code);
        pending.put(phone, code);
        return res(0, "验证码已发送");
    }

    private static Object register(Req q) {
        String phone = q.p("phone").trim();
        if (!phone.matches("1\\d{10}") || find("users", "phone", phone) != null) return res(1, "手机号有误或已注册");
        if (q.p("password").isEmpty()) return res(2, "密码不能为空");
        if (!q.p("code").trim().equals(pending.get(phone))) return res(3, "验证码错误");
        pending.remove(phone);
        list("users").add(map("normal_id", id(), "phone", phone, "password", q.p("password"), "username", "", "header", "",
                "usermoney", "0.00", "score", "0", "is_sender", "0", "is_driver", "0"));
        return res(0, "注册成功");
    }

    private static Object setPwd(Req q) {
        String phone = q.p("phone").trim();
        Map<String, Object> u = find("users", "phone", phone);
        if (u == null) return res(1, "该手机号未注册");
        if (q.p("password").isEmpty()) return res(2, "密码不能为空");
        if (!q.p("code").trim().equals(pending.get(phone))) return res(3, "验证码错误");
        pending.remove(phone);
        u.put("password", q.p("password"));
        return res(0, "密码已重置");
    }

    private static Object setUsername(Req q) {
        Map<String, Object> u = user(q);
        if (u == null) return fail("用户不存在");
        u.put("username", q.p("username"));
        return ok("修改成功", null);
    }

    private static Object setHead(Req q) {
        Map<String, Object> u = user(q);
        if (u == null) return fail("用户不存在");
        byte[] pic = q.files.get("pic");
        if (pic == null || pic.length == 0) return fail("请选择头像");
        u.put("header", store("head", pic));
        return ok("上传成功", u.get("header"));
    }

    private static Object feedback(Req q) {
        if (q.p("message").trim().isEmpty()) return fail("请输入反馈内容");
        list("feedback").add(map("normalid", q.p("normalid"), "message", q.p("message"), "time", now("yyyy-MM-dd HH:mm:ss")));
        return ok("反馈已提交", null);
    }

    // ---------------------------------------------------------------- addresses

    private static Object addresses(Req q) {
        Map<String, Object> u = user(q);
        if (u == null) return fail("请先登录");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : list("addresses")) {
            if (!s(a, "_user").equals(s(u, "normal_id"))) continue;
            if (s(a, "state").equals("0")) out.add(0, pub(a)); else out.add(pub(a));
        }
        return ok("", out);
    }

    /** Keeps one default address per user. */
    private static void onlyDefault(Map<String, Object> a) {
        if (!s(a, "state").equals("0")) return;
        for (Map<String, Object> o : list("addresses")) {
            if (o != a && s(o, "_user").equals(s(a, "_user"))) o.put("state", "1");
        }
    }

    private static Object addAddress(Req q) {
        Map<String, Object> u = user(q);
        if (u == null) return fail("请先登录");
        if (q.p("name").trim().isEmpty()) return fail("收货人姓名不能为空");
        if (q.p("phone").trim().isEmpty()) return fail("手机号不能为空");
        if (q.p("cityname").trim().isEmpty() && q.p("address").trim().isEmpty()) return fail("地址不能为空");
        Map<String, Object> a = map("address_id", id(), "_user", s(u, "normal_id"), "name", q.p("name"), "phone", q.p("phone"),
                "city_name", q.p("cityname"), "address", q.p("address"), "state", q.p("state").equals("0") ? "0" : "1");
        list("addresses").add(a);
        onlyDefault(a);
        return ok("添加成功", a.get("address_id"));
    }

    private static Object updateAddress(Req q) {
        Map<String, Object> u = user(q);
        Map<String, Object> a = find("addresses", "address_id", q.p("addressid"));
        if (u == null || a == null || !s(a, "_user").equals(s(u, "normal_id"))) return fail("地址不存在");
        String[][] fields = {{"name", "name"}, {"phone", "phone"}, {"cityname", "city_name"}, {"address", "address"}};
        for (String[] f : fields) {
            if (q.params.containsKey(f[0])) a.put(f[1], q.p(f[0]));
        }
        if (q.params.containsKey("state")) a.put("state", q.p("state").equals("0") ? "0" : "1");
        onlyDefault(a);
        return ok("修改成功", pub(a));
    }

    private static Object deleteAddress(Req q) {
        Map<String, Object> a = find("addresses", "address_id", q.p("addressid"));
        if (a == null) return fail("地址不存在");
        list("addresses").remove(a);
        return ok("删除成功", null);
    }

    // ---------------------------------------------------------------- mall

    /** Goods of one section ("1" 今日推荐, "2" 在线商城, "3" 一村一品, "4" 私人订制; null = all), with the given fields. */
    private static List<Object> goodsList(String section, String... fields) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> g : list("goods")) {
            if (section == null || s(g, "_section").equals(section)) out.add(pick(g, fields));
        }
        return out;
    }

    private static Object search(Req q) {
        String kw = q.p("keyword").trim();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> g : list("goods")) {
            if (s(g, "goods_name").contains(kw) || s(g, "goods_nameexp").contains(kw)) out.add(pick(g, SUMMARY));
        }
        return ok("", out);
    }

    private static Object goodsDetails(Req q) {
        Map<String, Object> g = find("goods", "goods_id", q.p("goodsid"));
        return g == null ? fail("商品不存在") : ok("", pub(g));
    }

    /** The picture-and-text detail: one row per detail picture ({pic, text}). */
    private static Object goodsImgTxt(Req q) {
        Map<String, Object> g = find("goods", "goods_id", q.p("goodsid"));
        if (g == null) return fail("商品不存在");
        List<Object> out = new ArrayList<>();
        for (String pic : s(g, "detail_pic").split(",")) {
            out.add(map("pic", pic, "text", out.isEmpty() ? s(g, "goods_nameexp") : ""));
        }
        return ok("", out);
    }

    private static Map<String, Object> cartRow(Map<String, Object> u, String goodsId) {
        for (Map<String, Object> c : list("carts")) {
            if (s(c, "_user").equals(s(u, "normal_id")) && s(c, "goods_id").equals(goodsId)) return c;
        }
        return null;
    }

    private static Object cart(Req q) {
        Map<String, Object> u = user(q);
        if (u == null) return fail("请先登录");
        List<Object> items = new ArrayList<>();
        double price = 0;
        for (Map<String, Object> c : list("carts")) {
            if (!s(c, "_user").equals(s(u, "normal_id"))) continue;
            Map<String, Object> g = find("goods", "goods_id", s(c, "goods_id"));
            Map<String, Object> item = pick(g, SUMMARY);
            item.putAll(pick(c, "goods_id", "count", "state", "style"));
            items.add(item);
            if (s(c, "state").equals("0")) price += num(s(g, "promote_price")) * Integer.parseInt(s(c, "count"));
        }
        return ok("", map("goods_list", items, "price", money(price)));
    }

    /** Sets the absolute count of one goods in the cart; a new row starts selected (state "0"). */
    private static Object cartSetCount(Req q) {
        Map<String, Object> u = user(q);
        if (u == null) return fail("请先登录");
        Map<String, Object> g = find("goods", "goods_id", q.p("goodsid"));
        if (g == null) return fail("商品不存在");
        int count = Integer.parseInt(q.p("count").trim());
        if (count < 1) return fail("商品数量不能少于1件");
        if (count > Integer.parseInt(s(g, "stock"))) return fail("库存不足");
        Map<String, Object> c = cartRow(u, s(g, "goods_id"));
        if (c == null) {
            c = map("_user", s(u, "normal_id"), "goods_id", s(g, "goods_id"), "state", "0", "style", "");
            list("carts").add(c);
        }
        c.put("count", String.valueOf(count));
        if (q.params.containsKey("style")) c.put("style", q.p("style"));
        return ok("已加入购物车", null);
    }

    private static Object cartDelete(Req q) {
        Map<String, Object> u = user(q);
        Map<String, Object> c = u == null ? null : cartRow(u, q.p("goodsid"));
        if (c == null) return fail("购物车中没有此商品");
        list("carts").remove(c);
        return ok("删除成功", null);
    }

    /** state 0 selects the goods, 1 unselects it, 2 selects all, 3 unselects all. */
    private static Object cartSelect(Req q) {
        Map<String, Object> u = user(q);
        if (u == null) return fail("请先登录");
        String state = q.p("state");
        if (state.equals("0") || state.equals("1")) {
            Map<String, Object> c = cartRow(u, q.p("goodsid"));
            if (c == null) return fail("购物车中没有此商品");
            c.put("state", state);
        } else if (state.equals("2") || state.equals("3")) {
            for (Map<String, Object> c : list("carts")) {
                if (s(c, "_user").equals(s(u, "normal_id"))) c.put("state", state.equals("2") ? "0" : "1");
            }
        } else {
            return fail("参数错误");
        }
        return ok("", null);
    }

    /** Whole yuan: the fee below the free-delivery amount, else 0. */
    private static int freight(double goodsTotal) {
        @SuppressWarnings("unchecked")
        Map<String, Object> f = (Map<String, Object>) db.get("freight");
        return goodsTotal >= num(s(f, "free_over")) ? 0 : Integer.parseInt(s(f, "fee"));
    }

    /** Places a mall order from the goods JSON in body field str; answers the order number. */
    @SuppressWarnings("unchecked")
    private static Object placeMallOrder(Req q) {
        Map<String, Object> u = user(q);
        if (u == null) return fail("请先登录");
        if (q.p("receivename").trim().isEmpty() || q.p("receiveaddress").trim().isEmpty()) return fail("请先添加收货地址");
        Object parsed;
        try {
            parsed = Json.parse(q.p("str"));
        } catch (RuntimeException e) {
            return fail("商品信息有误");
        }
        if (!(parsed instanceof List) || ((List<?>) parsed).isEmpty()) return fail("请选择商品");
        List<Object> goods = new ArrayList<>();
        double total = 0;
        for (Object o : (List<Object>) parsed) {
            Map<String, Object> item = o instanceof Map ? (Map<String, Object>) o : new HashMap<String, Object>();
            Map<String, Object> g = find("goods", "goods_id", s(item, "goods_id"));
            if (g == null) return fail("商品不存在");
            int n = s(item, "count").isEmpty() ? 1 : Integer.parseInt(s(item, "count"));
            if (n < 1) return fail("商品数量不能少于1件");
            if (n > Integer.parseInt(s(g, "stock"))) return fail(s(g, "goods_name") + " 库存不足");
            Map<String, Object> line = pick(g, "goods_id", "goods_name", "goods_nameexp", "goods_pic", "promote_price");
            line.put("style", s(item, "style"));
            line.put("count", String.valueOf(n));
            goods.add(line);
            total += num(s(g, "promote_price")) * n;
        }
        for (Object o : goods) {
            Map<String, Object> line = (Map<String, Object>) o;
            Map<String, Object> g = find("goods", "goods_id", s(line, "goods_id"));
            g.put("stock", String.valueOf(Integer.parseInt(s(g, "stock")) - Integer.parseInt(s(line, "count"))));
            list("carts").remove(cartRow(u, s(line, "goods_id")));
        }
        String id = id();
        Map<String, Object> order = map("order_id", id, "_user", s(u, "normal_id"), "shop_num", "SP" + now("yyyyMMddHHmmss") + id,
                "order_state", "0", "order_money", money(total + freight(total)), "receive_name", q.p("receivename"),
                "receive_phone", q.p("receivephone"), "receive_address", q.p("receiveaddress"), "order_time", now("yyyy-MM-dd HH:mm:ss"), "goods", goods);
        list("mallorders").add(order);
        return ok("下单成功", order.get("shop_num"));
    }

    private static Object mallOrders(Req q) {
        Map<String, Object> u = user(q);
        if (u == null) return fail("请先登录");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> o : list("mallorders")) {
            if (s(o, "_user").equals(s(u, "normal_id"))) out.add(0, pub(o));
        }
        return ok("", out);
    }

    private static Object mallOrderDetail(Req q) {
        Map<String, Object> o = find("mallorders", "order_id", q.p("orderid"));
        return o == null ? fail("订单不存在") : ok("", pub(o));
    }

    /** Deletes a mall order of the user: only unpaid (0), received (3) or returned (4). */
    private static Object deleteMallOrder(Req q) {
        Map<String, Object> u = user(q);
        Map<String, Object> o = find("mallorders", "order_id", q.p("orderid"));
        if (u == null || o == null || !s(o, "_user").equals(s(u, "normal_id"))) return fail("订单不存在");
        if (!in(s(o, "order_state"), "0", "3", "4")) return fail("该订单不能删除");
        list("mallorders").remove(o);
        return ok("订单已删除", null);
    }

    // ---------------------------------------------------------------- logistics

    private static Map<String, Object> logOut(Map<String, Object> o, String mark) {
        Map<String, Object> m = pick(o, LOG_FIELDS);
        m.put("mark", mark);
        return m;
    }

    private static Object createLogOrder(Req q) {
        Map<String, Object> u = find("users", "normal_id", q.p("send_id"));
        if (u == null) return fail("请先登录");
        if (blank(q, "send_name", "send_phone", "send_cityname", "receive_name", "receive_phone", "receive_cityname",
                "take_time", "goods_type", "freight", "insure")) return fail("订单信息不完整");
        double price = num(q.p("freight")) + num(q.p("insure"));
        Map<String, Object> o = pick(new HashMap<String, Object>(q.params), LOG_FIELDS);
        String id = id();
        o.putAll(map("log_id", id, "log_num", "WL" + now("yyyyMMddHHmmss") + id, "state", "0", "mark", "0", "order_price", money(price),
                "order_time", now("yyyy-MM-dd HH:mm:ss"), "take_code", String.valueOf(1000 + RND.nextInt(9000)),
                "receive_code", String.valueOf(1000 + RND.nextInt(9000)), "order_from", "安卓客户端", "_sender", s(u, "normal_id")));
        list("logorders").add(o);
        return ok("下单成功", o.get("log_num"));
    }

    /** The user's logistics orders: mark "0" for one the user sent, "1" for one the user carries. */
    private static Object logOrders(Req q) {
        Map<String, Object> u = user(q);
        if (u == null) return fail("请先登录");
        String id = s(u, "normal_id");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> o : list("logorders")) {
            if (s(o, "_sender").equals(id)) out.add(0, logOut(o, "0"));
            else if (s(o, "order_have").equals(id)) out.add(0, logOut(o, "1"));
        }
        return ok("", out);
    }

    private static Object logOrderDetail(Req q) {
        Map<String, Object> o = find("logorders", "log_id", q.p("logid"));
        return o == null ? fail("订单不存在") : ok("", logOut(o, "0"));
    }

    private static Map<String, Object> courier(Req q) {
        Map<String, Object> u = user(q);
        return u != null && s(u, "is_sender").equals("2") ? u : null;
    }

    /** Paid orders waiting for a courier whose pick-up place names one of the courier's areas. */
    private static Object matchingOrders(Req q) {
        Map<String, Object> u = courier(q);
        if (u == null) return fail("您还不是快递员");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> o : list("logorders")) {
            if (!s(o, "state").equals("1") || s(o, "_sender").equals(s(u, "normal_id"))) continue;
            String place = s(o, "send_cityname") + s(o, "send_address");
            boolean match = s(u, "areaname").isEmpty();
            for (String area : s(u, "areaname").split(",")) {
                if (!area.isEmpty() && place.contains(area)) match = true;
            }
            if (match) out.add(logOut(o, "1"));
        }
        return ok("", out);
    }

    private static Object grabOrder(Req q) {
        Map<String, Object> u = courier(q);
        if (u == null) return fail("您还不是快递员");
        Map<String, Object> o = find("logorders", "log_id", q.p("logid"));
        if (o == null || !s(o, "state").equals("1")) return fail("该订单已被抢");
        o.put("state", "2");
        o.put("order_have", s(u, "normal_id"));
        o.put("have_name", s(u, "realname").isEmpty() ? s(u, "username") : s(u, "realname"));
        o.put("have_phone", s(u, "phone"));
        return ok("抢单成功", null);
    }

    private static Object takeGoods(Req q) {
        Map<String, Object> o = find("logorders", "log_id", q.p("logid"));
        if (o == null || !s(o, "state").equals("2")) return fail("订单不是待取货状态");
        byte[] pic = q.files.get("pic");
        if (pic == null || pic.length == 0) return fail("请先拍照");
        if (!q.p("code").trim().equals(s(o, "take_code"))) return fail("取货码错误");
        o.put("_take_pic", store("take", pic));
        o.put("state", "3");
        return ok("验货成功", null);
    }

    private static Object receiveGoods(Req q) {
        Map<String, Object> o = find("logorders", "log_id", q.p("logid"));
        if (o == null || !s(o, "state").equals("3")) return fail("订单不是配送中状态");
        if (!q.p("code").trim().equals(s(o, "receive_code"))) return fail("签收码错误");
        o.put("state", "4");
        return ok("签收成功", null);
    }

    private static List<String> areas(String joined) {
        List<String> out = new ArrayList<>();
        for (String a : joined.split(",")) {
            if (!a.trim().isEmpty()) out.add(a.trim());
        }
        return out;
    }

    /** Courier sign-up: three photos pic01..pic03; the user is then under review (is_sender "1"). */
    private static Object courierSignUp(Req q) {
        Map<String, Object> u = user(q);
        if (u == null) return fail("请先登录");
        if (in(s(u, "is_sender"), "1", "2")) return fail("您已提交过快递员认证");
        if (blank(q, "realname", "ident", "cityname", "areaname", "contacts", "conphone")) return fail("认证信息不完整");
        if (areas(q.p("areaname")).size() > 5) return fail("最多选择5个配送点");
        List<Object> pics = new ArrayList<>();
        for (String f : new String[]{"pic01", "pic02", "pic03"}) {
            if (q.files.get(f) == null || q.files.get(f).length == 0) return fail("请上传身份证照片");
        }
        for (String f : new String[]{"pic01", "pic02", "pic03"}) pics.add(store("sender", q.files.get(f)));
        for (String k : new String[]{"realname", "ident", "cityid", "cityname", "contacts", "conphone"}) u.put(k, q.p(k));
        u.put("areaname", String.join(",", areas(q.p("areaname"))));
        u.put("_sender_pics", pics);
        u.put("is_sender", "1");
        return ok("提交成功", null);
    }

    private static Object courierInfo(Req q) {
        Map<String, Object> u = user(q);
        if (u == null || s(u, "is_sender").equals("0")) return fail("您还不是快递员");
        return ok("", pick(u, "realname", "cityname", "areaname", "contacts", "conphone", "is_sender"));
    }

    private static Object courierAreas(Req q) {
        Map<String, Object> u = user(q);
        if (u == null || s(u, "is_sender").equals("0")) return fail("您还不是快递员");
        List<String> a = areas(q.p("areaname"));
        if (a.isEmpty()) return fail("请至少选择一个配送点");
        if (a.size() > 5) return fail("最多选择5个配送点");
        u.put("areaname", String.join(",", a));
        return ok("修改成功", null);
    }

    /** Driver sign-up: four photos pic01..pic04; the user is then under review (is_driver "1"). */
    private static Object driverSignUp(Req q) {
        Map<String, Object> u = user(q);
        if (u == null) return fail("请先登录");
        if (in(s(u, "is_driver"), "1", "2")) return fail("您已提交过司机认证");
        String[] keys = {"realname", "ident", "cityname", "contacts", "conphone", "carid", "cartypeid", "carreg", "carhave", "licensetime"};
        if (blank(q, keys)) return fail("认证信息不完整");
        String[] pics = {"pic01", "pic02", "pic03", "pic04"};
        for (String f : pics) {
            if (q.files.get(f) == null || q.files.get(f).length == 0) return fail("请上传身份证和驾照照片");
        }
        Map<String, Object> d = pick(new LinkedHashMap<String, Object>(q.params), keys);
        for (String f : pics) d.put(f, store("driver", q.files.get(f)));
        u.put("_driver", d);
        u.put("is_driver", "1");
        return ok("提交成功", null);
    }

    // ---------------------------------------------------------------- car-pooling

    /** start_time is kept as Unix seconds; a date "yyyy-MM-dd HH:mm" is turned into them. */
    private static String seconds(String t) throws Exception {
        if (t.trim().matches("\\d+")) return t.trim();
        return String.valueOf(new SimpleDateFormat("yyyy-M-d H:m").parse(t.trim()).getTime() / 1000);
    }

    /** A driver (is_driver "2") publishes a trip with the TripList fields. */
    private static Object addTrip(Req q) throws Exception {
        Map<String, Object> u = user(q);
        if (u == null || !s(u, "is_driver").equals("2")) return fail("您还不是司机");
        if (blank(q, "start_point_name", "end_print_name", "start_time", "price", "have_seat", "cartype")) return fail("行程信息不完整");
        if (Integer.parseInt(q.p("have_seat").trim()) < 1 || num(q.p("price")) < 0) return fail("座位数或价格不正确");
        String id = id();
        Map<String, Object> t = map("poll_id", id, "driver_id", s(u, "normal_id"), "poll_num", "T" + now("yyyyMMddHHmmss") + id);
        for (String k : new String[]{"start_point_id", "start_point_name", "end_print_id", "end_print_name", "price", "cartype", "have_seat"}) t.put(k, q.p(k).trim());
        t.put("start_time", seconds(q.p("start_time")));
        t.put("state", "1");
        list("trips").add(t);
        return ok("发布成功", t.get("poll_id"));
    }

    private static Object bookSeats(Req q) {
        Map<String, Object> u = user(q);
        if (u == null) return fail("请先登录");
        Map<String, Object> t = find("trips", "poll_id", q.p("poll_id"));
        if (t == null) return fail("行程不存在");
        int n = Integer.parseInt(q.p("num").trim());
        int free = Integer.parseInt(s(t, "have_seat"));
        if (n < 1) return fail("乘车人数不正确");
        if (s(t, "driver_id").equals(s(u, "normal_id"))) return fail("不能预约自己发布的行程");
        if (!s(t, "state").equals("1")) return fail("该行程已发车");
        if (n > free) return fail("座位不够了");
        t.put("have_seat", String.valueOf(free - n));
        String id = id();
        list("passengers").add(map("passenger_id", id, "order_num", "PC" + now("yyyyMMddHHmmss") + id, "poll_id", s(t, "poll_id"),
                "_user", s(u, "normal_id"), "num", String.valueOf(n), "total", money(num(s(t, "price")) * n), "ckzt", "1", "sjzt", "1",
                "ask_time", now("yyyy-MM-dd HH:mm:ss")));
        return ok("预约成功", null);
    }

    /** A user's car-pool orders: identity 1 where the user drives, 0 where the user rides. */
    private static Object tripOrders(Req q) {
        Map<String, Object> u = user(q);
        if (u == null) return fail("请先登录");
        String id = s(u, "normal_id");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : list("passengers")) {
            Map<String, Object> t = find("trips", "poll_id", s(p, "poll_id"));
            int identity = s(p, "_user").equals(id) ? 0 : s(t, "driver_id").equals(id) ? 1 : -1;
            if (identity < 0) continue;
            Map<String, Object> row = pub(t);
            row.putAll(pub(p));
            row.put("identity", identity);
            out.add(0, row);
        }
        return ok("", out);
    }

    /** The passenger order and its trip, if the user is one of its two sides; else null. */
    private static Map<String, Object> side(Map<String, Object> u, Map<String, Object> p) {
        Map<String, Object> t = p == null ? null : find("trips", "poll_id", s(p, "poll_id"));
        if (u == null || t == null) return null;
        String id = s(u, "normal_id");
        return s(p, "_user").equals(id) || s(t, "driver_id").equals(id) ? t : null;
    }

    /** The driver agrees (agree=1: the passenger's order becomes unpaid) or declines (seats freed). */
    private static Object answerBooking(Req q) {
        Map<String, Object> u = user(q);
        Map<String, Object> p = find("passengers", "order_num", q.p("order_num"));
        Map<String, Object> t = side(u, p);
        if (t == null || !s(t, "driver_id").equals(s(u, "normal_id"))) return fail("订单不存在");
        if (!s(p, "sjzt").equals("1")) return fail("该预约已处理");
        if (q.p("agree").equals("1")) {
            p.put("sjzt", "2");
            p.put("ckzt", "4");
            return ok("已同意预约", null);
        }
        p.put("sjzt", "3");
        p.put("ckzt", "3");
        t.put("have_seat", String.valueOf(Integer.parseInt(s(t, "have_seat")) + Integer.parseInt(s(p, "num"))));
        return ok("已拒绝预约", null);
    }

    /** The other side's phone, only once the order is paid. */
    private static Object otherPhone(Req q) {
        Map<String, Object> u = user(q);
        Map<String, Object> p = find("passengers", "order_num", q.p("order_num"));
        Map<String, Object> t = side(u, p);
        if (t == null) return fail("订单不存在");
        if (!in(s(p, "ckzt"), "5", "6")) return fail("订单未支付");
        boolean driver = s(t, "driver_id").equals(s(u, "normal_id"));
        Map<String, Object> other = find("users", "normal_id", driver ? s(p, "_user") : s(t, "driver_id"));
        return ok("", s(other, "phone"));
    }

    /** Deletes a passenger's order while it is pending, agreed or declined (ckzt 1, 2, 3). */
    private static Object deletePassenger(Req q) {
        Map<String, Object> u = user(q);
        Map<String, Object> p = find("passengers", "passenger_id", q.p("passengerid"));
        Map<String, Object> t = side(u, p);
        if (t == null || !s(p, "_user").equals(s(u, "normal_id"))) return fail("订单不存在");
        if (!in(s(p, "ckzt"), "1", "2", "3")) return fail("该订单不能删除");
        if (!s(p, "ckzt").equals("3")) {
            t.put("have_seat", String.valueOf(Integer.parseInt(s(t, "have_seat")) + Integer.parseInt(s(p, "num"))));
        }
        list("passengers").remove(p);
        return ok("订单已删除", null);
    }
}
