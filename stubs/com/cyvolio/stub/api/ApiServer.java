/* Stand-in for the app's HTTP API server (not served): answers AppRestClient's
 * POST/GET /index.php?r=<route> on the address that 1-api.mining.example resolves to, port 80.
 * Per-user state (keyed by the cookie's userid) is seeded from stubs/seed.json; codes it "sends"
 * (SMS, voice, picture) are written to System.out and kept for tests. */
package com.cyvolio.stub.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.imageio.ImageIO;

public class ApiServer {

	static class Device {
		String id, type, name;
		int state, speed;
		boolean upgrade;
		int[] hourly = new int[0];
		JsonArray plugins;

		boolean isZqb() {
			return type.startsWith("HW");
		}
	}

	static class Rec {
		String text;
		long amount, ago, t;// ago: minutes before start (seed); t: seconds
	}

	static class User {
		String account, nickname, phone = "", mid = "", token;
		long userid;
		int wx, novice = 1, silverUncollected, silverToday, privilege;// privilege 1: key client
		long uncollected, red;
		int[] boxes = new int[3];
		List<Device> devices = new ArrayList<Device>();
		List<Rec> records = new ArrayList<Rec>();
		List<JsonObject> messages = new ArrayList<JsonObject>();
	}

	static class Seed {
		List<User> users;
		Map<String, JsonObject> goods;
		JsonObject act, exchange;
	}

	static class Order {
		String id, userid;
		double money;
		int diamond;
		String payTime;
	}

	private static final String DRAW = "提现微信红包";
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Random RND = new Random();
	private static HttpServer server;
	private static Seed seed;
	private static Map<String, User> users;
	private static final Map<String, String> codes = new HashMap<String, String>();// phone -> code
	private static final Map<String, String> picCodes = new HashMap<String, String>();// VERIFY_KEY -> code
	private static final Map<String, Order> orders = new HashMap<String, Order>();
	private static final Map<String, List<String>> requests = new HashMap<String, List<String>>();
	private static String lastPicCode;

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		if (users == null) {
			reset();
		}
		InetAddress addr = InetAddress.getByName("1-api.mining.example");
		server = HttpServer.create(new InetSocketAddress(addr, 80), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) {
				try {
					serve(ex);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					ex.close();
				}
			}
		});
		server.start();
		log("listening on " + addr.getHostAddress() + ":80");
	}

	/** Reloads stubs/seed.json and forgets codes, orders and received requests. */
	public static synchronized void reset() throws Exception {
		InputStream in = new FileInputStream(new File("stubs/seed.json"));
		try {
			seed = GSON.fromJson(new InputStreamReader(in, "UTF-8"), Seed.class);
		} finally {
			in.close();
		}
		users = new HashMap<String, User>();
		long now = System.currentTimeMillis() / 1000;
		for (User u : seed.users) {
			for (Rec r : u.records) {
				r.t = now - r.ago * 60;
			}
			users.put(String.valueOf(u.userid), u);
		}
		codes.clear();
		picCodes.clear();
		orders.clear();
		requests.clear();
	}

	/** The last SMS/voice code sent to the phone, or null. */
	public static synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	public static synchronized String lastPicCode() {
		return lastPicCode;
	}

	/** Requests received for the user, each "route?k=v&..." (form fields sorted, without appversion). */
	public static synchronized List<String> requests(String userid) {
		List<String> l = requests.get(userid);
		return l == null ? new ArrayList<String>() : new ArrayList<String>(l);
	}

	public static synchronized void markPaid(String orderId) {
		orders.get(orderId).payTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static void log(String s) {
		System.out.println("[api] " + s);
	}

	private static synchronized void serve(HttpExchange ex) throws Exception {
		Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		Map<String, String> p = parse(body.toString("UTF-8"));
		p.putAll(q);
		Map<String, String> cookie = new HashMap<String, String>();
		String ck = ex.getRequestHeaders().getFirst("Cookie");
		if (ck != null) {
			for (String kv : ck.split(";")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					cookie.put(kv.substring(0, i).trim(), kv.substring(i + 1).trim());
				}
			}
		}
		String route = p.get("r");
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/index.php";
		if ("verify/img".equals(route) || "usr/pkgImg".equals(route)) {
			String text = p.get("t");
			if (text == null) {
				String key = Long.toHexString(RND.nextLong());
				text = lastPicCode = String.format("%04d", RND.nextInt(10000));
				picCodes.put(key, text);
				log("picture code " + text + " (VERIFY_KEY=" + key + ")");
				ex.getResponseHeaders().add("Set-Cookie", "VERIFY_KEY=" + key + "; path=/");
			}
			send(ex, "image/png", png(text));
			return;
		}
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		String uid = cookie.get("userid");
		String sid = cookie.get("sessionid");
		if (uid == null || uid.isEmpty() || uid.equals("0") || sid == null || sid.isEmpty() || sid.equals("null")) {
			out.put("r", -300);
			out.put("rd", "未登录");
		} else {
			User u = users.get(uid);
			if (u == null) {
				u = new User();
				u.userid = Long.parseLong(uid);
				users.put(uid, u);
			}
			TreeMap<String, String> logged = new TreeMap<String, String>(p);
			logged.remove("r");
			logged.remove("appversion");
			StringBuilder sb = new StringBuilder(String.valueOf(route));
			for (Map.Entry<String, String> e : logged.entrySet()) {
				sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(e.getKey()).append('=').append(e.getValue());
			}
			if (!requests.containsKey(uid)) {
				requests.put(uid, new ArrayList<String>());
			}
			requests.get(uid).add(sb.toString());
			out.put("r", 0);
			out.put("rd", "");
			route(String.valueOf(route), u, p, cookie, base, out);
		}
		send(ex, "application/json; charset=utf-8", GSON.toJson(out).getBytes("UTF-8"));
	}

	private static void route(String route, User u, Map<String, String> p, Map<String, String> cookie, String base,
			Map<String, Object> out) throws Exception {
		long now = System.currentTimeMillis() / 1000;
		String today = day(now);
		if (route.equals("mine/info") || route.equals("mine/summary")) {
			int wZqb = 0, wNormal = 0;
			boolean upgrade = false, hasZqb = false;
			for (Device d : u.devices) {
				hasZqb |= d.isZqb();
				upgrade |= d.upgrade;
				if (d.state == 1) {
					if (d.isZqb()) {
						wZqb++;
					} else {
						wNormal++;
					}
				}
			}
			long todayIn = 0;
			for (Rec r : u.records) {
				if (r.amount > 0 && day(r.t).equals(today)) {
					todayIn += r.amount;
				}
			}
			out.put("td_not_in_a", u.uncollected);
			out.put("td_c", todayIn);
			if (route.equals("mine/summary")) {
				return;
			}
			out.put("s", u.silverUncollected);
			out.put("td_s", u.silverToday);
			out.put("w_zqb", wZqb);
			out.put("w_s", wNormal);
			out.put("b_open", u.boxes[0]);
			out.put("b_unget", u.boxes[1]);
			out.put("b_miss", u.boxes[2]);
			out.put("s_novice", u.novice);
			out.put("upgrade", upgrade);
			Map<String, Object> devM = new LinkedHashMap<String, Object>();
			devM.put("info", hasZqb ? "" : URLEncoder.encode("开通赚钱宝", "UTF-8"));
			devM.put("url", URLEncoder.encode(base + "?r=kcv3/zqbinfo", "UTF-8"));
			out.put("dev_m", devM);
			if (seed.act != null) {
				out.put("act_id", seed.act.get("act_id"));
				out.put("icon", URLEncoder.encode(seed.act.get("icon").getAsString(), "UTF-8"));
			}
		} else if (route.equals("mine/collect")) {
			if (u.uncollected > 0) {
				addRec(u, "收取水晶", u.uncollected);
				u.red += u.uncollected;
				u.uncollected = 0;
			}
		} else if (route.equals("silver/play")) {
			u.novice = 0;
		} else if (route.equals("mine/devices_stat")) {
			List<Object> info = new ArrayList<Object>();
			int working = 0, s = 0, sm = 0;
			for (Device d : u.devices) {
				if (d.isZqb()) {
					sm += d.speed;
				} else {
					s += d.speed;
				}
				if (p.containsKey("type") && (d.isZqb() ? 1 : 0) != Integer.parseInt(p.get("type"))) {
					continue;
				}
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("dv_id", d.id);
				m.put("st", d.state);
				m.put("s", String.valueOf(d.speed));
				m.put("hn", d.name);
				m.put("nm", d.type);
				m.put("upgrade", d.upgrade);
				m.put("c", sum(d.hourly));
				m.put("url", base + "?r=kcv3/device&dv_id=" + d.id);
				if (d.type.equals("HW2")) {
					m.put("store", base + "?r=kcv3/appstore&dv_id=" + d.id);
					m.put("plugin_list", d.plugins == null ? new JsonArray() : d.plugins);
				}
				info.add(m);
				if (d.state == 1) {
					working++;
				}
			}
			out.put("info", info);
			out.put("c", info.size());
			out.put("working", working);
			if ("1".equals(p.get("total"))) {
				out.put("s", s);
				out.put("sm", sm);
			}
		} else if (route.equals("mine/produce_stat")) {
			double[] list = new double[25];
			for (Device d : u.devices) {
				for (int i = 0; i < d.hourly.length && i < 25; i++) {
					list[25 - d.hourly.length + i] += d.hourly[i];
				}
			}
			out.put("dt", now / 3600 * 3600);
			out.put("hourly_list", list);
		} else if (route.equals("mine/speed_stat")) {
			int s = 0;
			for (Device d : u.devices) {
				if ((d.isZqb() ? 1 : 0) == Integer.parseInt(p.get("type"))) {
					s += d.speed;
				}
			}
			out.put("s", s);
		} else if (route.equals("mine/ability")) {
			int idle = 0;
			for (Device d : u.devices) {
				if (d.isZqb() && d.state != 1) {
					idle++;
				}
			}
			out.put("show", idle > 0 ? 1 : 0);
			out.put("info", URLEncoder.encode("您有" + idle + "台赚钱宝未在工作，点击查看原因", "UTF-8"));
			out.put("url", URLEncoder.encode(base + "?r=kcv3/ability", "UTF-8"));
		} else if (route.equals("usr/privilege")) {
			out.put("mid", u.mid);
			out.put("phone", u.phone);
			out.put("chk_phone", u.phone.isEmpty() ? 0 : 1);
			out.put("privilege", u.privilege);
		} else if (route.equals("usr/asset")) {
			out.put("red_a", u.red);
			out.put("wx_m", u.red / 100.0);
			if (seed.exchange != null) {
				for (String k : seed.exchange.keySet()) {
					out.put(k, seed.exchange.get(k));
				}
			}
		} else if (route.equals("usr/drawcashInfo")) {
			String last = lastDraw(u);
			out.put("is_bd", u.wx);
			out.put("draw_flag", last == null ? 0 : 1);
			out.put("is_tm", today.equals(last) ? 0 : 1);
			out.put("tm_tip", today.equals(last) ? "今天已经提现过了，明天再来吧" : "每天可提现一次");
		} else if (route.equals("usr/drawpkg")) {
			double m = Double.parseDouble(p.get("m"));
			String err = m < 1 ? "提现金额不能低于1元" : m > 200 ? "单次提现不能超过200元"
					: Math.round(m * 100) > u.red ? "可提现余额不足" : u.wx == 0 ? "尚未绑定微信号" : null;
			if (err != null) {
				fail(out, -1, err);
				out.put("type", 1);
				return;
			}
			u.red -= Math.round(m * 100);
			addRec(u, DRAW, -Math.round(m * 100));
			out.put("m", m);
			out.put("img", base + "?r=usr/pkgImg&t=" + Math.round(m * 100));
			out.put("remark", String.format("恭喜获得%.2f元微信红包", m));
		} else if (route.equals("usr/assetio")) {
			int tp = Integer.parseInt(p.get("tp")), ps = Integer.parseInt(p.get("ps"));
			int pg = Math.max(Integer.parseInt(p.get("p")), 1);
			List<Rec> recs = new ArrayList<Rec>();
			for (Rec r : u.records) {
				if (tp == 2 || (tp == 0) == (r.amount > 0)) {
					recs.add(r);
				}
			}
			List<Object> list = new ArrayList<Object>();
			for (int i = (pg - 1) * ps; i < recs.size() && i < pg * ps; i++) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("txt", recs.get(i).text);
				m.put("num", Math.abs(recs.get(i).amount));
				m.put("tm", recs.get(i).t);
				m.put("tp", recs.get(i).amount > 0 ? 0 : 1);
				list.add(m);
			}
			out.put("total", (recs.size() + ps - 1) / ps);
			out.put("p", pg);
			out.put("list", list);
		} else if (route.equals("sys/msg")) {
			long id = Long.parseLong(p.get("id"));
			int ps = Integer.parseInt(p.get("ps")), pg = Math.max(Integer.parseInt(p.get("p")), 1);
			List<JsonObject> msgs = new ArrayList<JsonObject>();
			for (JsonObject m : u.messages) {
				if (m.get("id").getAsLong() > id) {
					msgs.add(0, m);
				}
			}
			out.put("list", msgs.subList(Math.min((pg - 1) * ps, msgs.size()), Math.min(pg * ps, msgs.size())));
		} else if (route.equals("sys/applyCode")) {
			sendCode(u, p.get("phone"), "1".equals(p.get("check")), "type " + p.get("type"), out);
		} else if (route.equals("verify/getImgUrl")) {
			out.put("url", base + "?r=verify/img");
		} else if (route.equals("verify/sendSmsCode")) {
			String code = picCodes.remove(cookie.get("VERIFY_KEY"));
			if (code == null || !code.equalsIgnoreCase(p.get("img_code"))) {
				fail(out, -2, "图片验证码错误");
				return;
			}
			sendCode(u, p.get("phone"), true, "sms", out);
		} else if (route.equals("sys/checkCode")) {
			if (!checkCode(p.get("phone"), p.get("vcode"))) {
				fail(out, -3, "验证码错误");
			}
		} else if (route.equals("usr/bindPhone")) {
			String phone = p.get("phone");
			if (!"2".equals(p.get("type")) && !checkCode(phone, p.get("vcode"))) {
				fail(out, -3, "验证码错误");
			} else if (holder(phone) != null && holder(phone) != u) {
				fail(out, 101, "该手机号已被绑定");
			} else {
				codes.remove(phone);
				u.phone = phone;
				if (u.mid.isEmpty()) {
					u.mid = String.valueOf(600000 + u.userid % 100000);
				}
				out.put("miner_id", u.mid);
			}
		} else if (route.equals("usr/modifyPhone")) {
			String phone = p.get("n_phone");
			if (u.phone.isEmpty()) {
				fail(out, -4, "尚未绑定手机");
			} else if (!checkCode(u.phone, p.get("o_vcode"))) {
				fail(out, -3, "原手机验证码错误");
			} else if (phone == null || !phone.matches("1\\d{10}")) {
				fail(out, -1, "手机号码格式不正确");
			} else if (holder(phone) != null) {
				fail(out, 101, "该手机号已被绑定");
			} else if (!checkCode(phone, p.get("n_vcode"))) {
				fail(out, -3, "新手机验证码错误");
			} else {
				codes.remove(u.phone);
				codes.remove(phone);
				u.phone = phone;
			}
		} else if (route.equals("appPay/wxSubmitOrder")) {
			JsonObject g = seed.goods.get(p.get("goods_id"));
			if (g == null) {
				fail(out, -1, "商品不存在");
				return;
			}
			int num = Integer.parseInt(p.get("goods_num"));
			Order o = new Order();
			o.id = "WX" + now + orders.size();
			o.userid = String.valueOf(u.userid);
			o.money = g.get("price").getAsDouble() * num;
			o.diamond = g.get("diamond").getAsInt() * num;
			orders.put(o.id, o);
			out.put("order_id", o.id);
			out.put("appid", "wx-stand-in");
			out.put("partnerid", "stand-in");
			out.put("prepayid", "prepay-" + o.id);
			out.put("noncestr", Long.toHexString(RND.nextLong()));
			out.put("timestamp", String.valueOf(now));
			out.put("package", "Sign=WXPay");
			// The sign is the hex Java hash of the order id and the time, not the WeChat Pay
			// signature computed over these fields with the merchant key, which the WeChat app
			// checks before it pays.
			out.put("sign", Integer.toHexString((o.id + now).hashCode()));
		} else if (route.equals("appPay/wxQueryOrder")) {
			Order o = orders.get(p.get("order_id"));
			if (o == null || !o.userid.equals(String.valueOf(u.userid))) {
				fail(out, -1, "订单不存在");
				return;
			}
			out.put("rd", o.payTime == null ? "订单尚未支付" : "支付成功，获得" + o.diamond + "个钻石。");
			out.put("pay_state", o.payTime == null ? 0 : 1);
			out.put("pay_money", o.money);
			out.put("pay_time", o.payTime);
			out.put("diamond", o.diamond);
		} else if (route.equals("usr/reportDevice")) {
			u.token = p.get("dtn");
		} else if (route.equals("usr/removeToken")) {
			u.token = null;
		} else if (!route.matches("sys/config|usr/hand|usr/reportPlayTime|usr/reportLoadTime")) {
			fail(out, -404, "未知接口");
		}
	}

	private static String day(long t) {
		return new SimpleDateFormat("yyyyMMdd").format(new Date(t * 1000));
	}

	/** Day of the newest withdrawal record (records are newest first), or null. */
	private static String lastDraw(User u) {
		for (Rec r : u.records) {
			if (r.text.equals(DRAW)) {
				return day(r.t);
			}
		}
		return null;
	}

	private static void fail(Map<String, Object> out, int r, String rd) {
		out.put("r", r);
		out.put("rd", rd);
	}

	private static void addRec(User u, String text, long amount) {
		Rec r = new Rec();
		r.text = text;
		r.amount = amount;
		r.t = System.currentTimeMillis() / 1000;
		u.records.add(0, r);
	}

	private static User holder(String phone) {
		for (User o : users.values()) {
			if (phone.equals(o.phone)) {
				return o;
			}
		}
		return null;
	}

	private static boolean checkCode(String phone, String code) {
		return code != null && code.equals(codes.get(phone));
	}

	private static void sendCode(User u, String phone, boolean check, String how, Map<String, Object> out) {
		if (phone == null || !phone.matches("1\\d{10}")) {
			fail(out, -1, "手机号码格式不正确");
		} else if (check && holder(phone) != null && holder(phone) != u) {
			fail(out, 101, "该手机号已被绑定");
		} else {
			String code = String.format("%06d", RND.nextInt(1000000));
			codes.put(phone, code);
			log("code " + code + " sent to " + phone + " (" + how + ")");
			out.put("rd", "验证码已发送");
		}
	}

	private static long sum(int[] a) {
		long s = 0;
		for (int v : a) {
			s += v;
		}
		return s;
	}

	private static Map<String, String> parse(String s) throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		if (s != null && !s.isEmpty()) {
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
			}
		}
		return m;
	}

	private static void send(HttpExchange ex, String type, byte[] data) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, data.length);
		OutputStream os = ex.getResponseBody();
		os.write(data);
		os.close();
	}

	// seven-segment digits, segments a b c d e f g as bits 0..6
	private static final int[] SEG = { 0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f };

	private static byte[] png(String digits) throws Exception {
		BufferedImage img = new BufferedImage(14 * digits.length() + 6, 26, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setColor(Color.DARK_GRAY);
		for (int i = 0; i < digits.length(); i++) {
			int s = SEG[digits.charAt(i) - '0'], x = 4 + 14 * i;
			int[][] r = { { x + 2, 3, 7, 2 }, { x + 9, 4, 2, 8 }, { x + 9, 13, 2, 8 }, { x + 2, 21, 7, 2 },
					{ x, 13, 2, 8 }, { x, 4, 2, 8 }, { x + 2, 12, 7, 2 } };
			for (int k = 0; k < 7; k++) {
				if ((s >> k & 1) != 0) {
					g.fillRect(r[k][0], r[k][1], r[k][2], r[k][3]);
				}
			}
		}
		g.dispose();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bos);
		return bos.toByteArray();
	}
}
