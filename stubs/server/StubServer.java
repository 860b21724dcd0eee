// Stand-in for the app's backend server: /fetch/app2.php?a=... API, /index.php pages, images, avatars and the apk,
// over http (80) and https (443), with users, tokens, favourites, sign-ins and points kept in memory.
// Run: java -cp <gson> StubServer.java catalogue.json keystore.p12 (PKCS12, password "changeit").

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	static final int PAGE_SIZE = 10;

	static JsonObject cat;
	static String host;
	static final List<JsonObject> goods = new ArrayList<>(), tomorrow = new ArrayList<>();
	static final Map<String, JsonObject> goodsById = new HashMap<>();
	static final Map<String, User> users = new LinkedHashMap<>();
	static final Map<String, User> tokens = new HashMap<>();
	static final Map<String, byte[]> avatars = new ConcurrentHashMap<>(), images = new ConcurrentHashMap<>();
	static byte[] apk;
	static int nextUid = 1, uploads = 0;

	static class User {
		int uid = nextUid++;
		String name, password, picurl;
		final List<String> favs = new ArrayList<>();
		final List<Rec> recs = new ArrayList<>();

		int total() {
			int t = 0;
			for (Rec r : recs) t += r.jf;
			return t;
		}

		void add(String type, String desc, int jf, String dateline) {
			Rec r = new Rec();
			r.type = type; r.desc = desc; r.jf = jf; r.org = total(); r.dateline = dateline;
			recs.add(r);
		}
	}

	static class Rec {
		String type, desc, dateline;
		int jf, org;

		JsonObject json() {
			JsonObject o = new JsonObject();
			o.addProperty("dateline", dateline);
			o.addProperty("desc", desc);
			o.addProperty("jf", (jf > 0 ? "+" : "") + jf);
			o.addProperty("org_jf", String.valueOf(org));
			return o;
		}
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		load(args[0]);
		HttpServer http;
		HttpsServer https;
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 64);
		} catch (BindException e) {
			System.out.println("stub server: port 80 already in use, assuming another stub server runs");
			return;
		}
		try {
			https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 64);
		} catch (BindException e) {
			System.out.println("stub server: port 443 already in use, assuming another stub server runs");
			return;
		}
		https.setHttpsConfigurator(new HttpsConfigurator(ssl(args[1])));
		ExecutorService pool = Executors.newFixedThreadPool(16);
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", StubServer::handle);
			s.setExecutor(pool);
			s.start();
		}
		System.out.println("stub server ready");
	}

	static SSLContext ssl(String file) throws Exception {
		char[] pw = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file)) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	static void load(String file) throws Exception {
		cat = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
		host = cat.get("host").getAsString();
		JsonObject defaults = cat.getAsJsonObject("good_defaults");
		for (String list : new String[] { "goods", "tomorrow" }) {
			for (JsonElement e : cat.getAsJsonArray(list)) {
				JsonObject g = defaults.deepCopy();
				for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) g.add(f.getKey(), f.getValue());
				String id = g.get("num_iid").getAsString();
				g.addProperty("picurl", host + "/img/g" + id + ".png");
				g.addProperty("url", "http://shop.example/index.php?m=apps&a=item&id=" + id);
				double price = num(g, "price"), yh = num(g, "yh_price");
				g.addProperty("zk", String.format(java.util.Locale.ROOT, "%.1f", price > 0 ? yh * 10 / price : 10));
				goodsById.put(id, g);
				("goods".equals(list) ? goods : tomorrow).add(g);
			}
		}
		for (JsonElement e : cat.getAsJsonArray("users")) {
			JsonObject o = e.getAsJsonObject();
			User u = newUser(o.get("username").getAsString(), o.get("password").getAsString());
			for (JsonElement r : o.getAsJsonArray("points")) {
				JsonObject p = r.getAsJsonObject();
				u.add(p.get("type").getAsString(), p.get("desc").getAsString(), p.get("jf").getAsInt(), p.get("dateline").getAsString());
			}
		}
		apk = new byte[cat.getAsJsonObject("version").get("apk_size").getAsInt()];
		byte[] magic = { 'P', 'K', 3, 4 };
		System.arraycopy(magic, 0, apk, 0, 4);
		for (int i = 4; i < apk.length; i++) apk[i] = (byte) (i * 31);
	}

	static double num(JsonObject g, String k) {
		try {
			return Double.parseDouble(g.get(k).getAsString());
		} catch (Exception e) {
			return 0;
		}
	}

	static User newUser(String name, String password) {
		User u = new User();
		u.name = name;
		u.password = password;
		u.picurl = host + "/img/avatar.png";
		users.put(name, u);
		return u;
	}

	// ---------------------------------------------------------------- HTTP

	static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = new HashMap<>();
			Map<String, byte[]> files = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) multipart(body, ct, p, files);
			else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8), p);
			System.out.println("stub server: " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI());

			if (path.equals("/fetch/app2.php")) {
				JsonObject r;
				synchronized (users) {
					r = api(p.getOrDefault("a", ""), p, files);
				}
				send(ex, 200, "application/json; charset=utf-8", r == null ? new byte[0] : GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/index.php") || path.equals("/")) {
				send(ex, 200, "text/html; charset=utf-8", page(p, ex.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/img/") && path.endsWith(".png")) {
				send(ex, 200, "image/png", images.computeIfAbsent(path, StubServer::png));
			} else if (path.startsWith("/upload/") && avatars.containsKey(path)) {
				send(ex, 200, "image/png", avatars.get(path));
			} else if (path.equals("/apk/upgrade.json")) {
				JsonObject v = cat.getAsJsonObject("version"), o = new JsonObject();
				o.addProperty("length", apk.length);
				o.addProperty("message", v.get("desc").getAsString());
				o.addProperty("url", host + "/apk/app.apk");
				o.addProperty("versionCode", v.get("versionCode").getAsInt());
				send(ex, 200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/apk/app.apk")) {
				send(ex, 200, "application/vnd.android.package-archive", apk);
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] b) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			try {
				p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
						i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			} catch (Exception ignored) {
			}
		}
	}

	static final Pattern NAME = Pattern.compile("(?i)(?<![a-z])name=\"([^\"]*)\"");

	static void multipart(byte[] b, String ct, Map<String, String> p, Map<String, byte[]> files) {
		Matcher bm = Pattern.compile("(?i)boundary=\"?([^\";]+)").matcher(ct);
		if (!bm.find()) return;
		byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int i = indexOf(b, delim, 0);
		while (i >= 0) {
			int s = i + delim.length;
			if (s + 1 < b.length && b[s] == '-' && b[s + 1] == '-') break;
			int h = indexOf(b, crlf2, s);
			int next = h < 0 ? -1 : indexOf(b, delim, h + 4);
			if (next < 0) break;
			String head = new String(b, s, h - s, StandardCharsets.UTF_8);
			byte[] v = Arrays.copyOfRange(b, h + 4, Math.max(h + 4, next - 2));
			Matcher nm = NAME.matcher(head);
			if (nm.find()) {
				if (head.toLowerCase().contains("filename=")) files.put(nm.group(1), v);
				else p.put(nm.group(1), new String(v, StandardCharsets.UTF_8));
			}
			i = next;
		}
	}

	static int indexOf(byte[] b, byte[] x, int from) {
		outer: for (int i = from; i <= b.length - x.length; i++) {
			for (int j = 0; j < x.length; j++) if (b[i + j] != x[j]) continue outer;
			return i;
		}
		return -1;
	}

	static byte[] png(String path) {
		try {
			BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
			int c = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65535f, 0.55f, 0.9f);
			for (int y = 0; y < 160; y++) for (int x = 0; x < 160; x++) img.setRGB(x, y, c);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String page(Map<String, String> p, String query) {
		String a = p.getOrDefault("a", ""), title, text;
		if (a.equals("about")) {
			title = "关于我们";
			text = "示例商城：每天精选淘宝天猫优惠商品，领券购买更省钱。";
		} else if (a.equals("help")) {
			title = "帮助";
			text = "1. 点击商品领取优惠券后购买。2. 登录后可收藏商品、每日签到领积分。";
		} else {
			title = query == null ? "示例商城" : query;
			text = "页面：" + title;
		}
		title = title.replace("&", "&amp;").replace("<", "&lt;");
		text = text.replace("&", "&amp;").replace("<", "&lt;");
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
				+ "</h1><p>" + text + "</p></body></html>";
	}

	// ---------------------------------------------------------------- API

	static JsonObject reply(String status, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("msg", msg);
		return o;
	}

	static JsonObject ok(String msg, JsonElement data) {
		JsonObject o = reply("success", msg);
		o.add("data", data);
		return o;
	}

	static JsonObject err(String msg) {
		return reply("error", msg);
	}

	static int page(Map<String, String> p) {
		try {
			return Math.max(1, Integer.parseInt(p.get("page").trim()));
		} catch (Exception e) {
			return 1;
		}
	}

	static <T> List<T> slice(List<T> all, int page) {
		int from = (page - 1) * PAGE_SIZE;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
	}

	static JsonArray goodsPage(List<JsonObject> list, int page, User u) {
		JsonArray a = new JsonArray();
		for (JsonObject g : slice(list, page)) {
			JsonObject o = g.deepCopy();
			o.remove("cat");
			o.addProperty("addfavorite", u != null && u.favs.contains(o.get("num_iid").getAsString()) ? 1 : 0);
			a.add(o);
		}
		return a;
	}

	static List<JsonObject> filter(Map<String, String> p) {
		double lo = 0, hi = Double.MAX_VALUE;
		String price = p.get("price"), c = p.get("cat");
		if (price != null && !price.isEmpty()) {
			String[] r = price.split("_");
			try {
				if (r.length == 1) hi = Double.parseDouble(r[0]);
				else {
					lo = Double.parseDouble(r[0]);
					hi = Double.parseDouble(r[1]);
				}
			} catch (NumberFormatException ignored) {
			}
		}
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject g : goods) {
			double v = num(g, "yh_price");
			if (v >= lo && v < hi && (c == null || c.equals(g.get("cat").getAsString()))) out.add(g);
		}
		return out;
	}

	static String login(User u) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, u);
		return t;
	}

	static int streak(User u, LocalDate end) {
		int n = 0;
		for (LocalDate d = end; signedOn(u, d); d = d.minusDays(1)) n++;
		return n;
	}

	static boolean signedOn(User u, LocalDate d) {
		String day = d.toString();
		for (Rec r : u.recs) if (r.type.equals("1") && r.dateline.startsWith(day)) return true;
		return false;
	}

	static JsonObject api(String a, Map<String, String> p, Map<String, byte[]> files) {
		User u = p.get("auth") == null ? null : tokens.get(p.get("auth"));
		String name = p.getOrDefault("username", "").trim(), pw = p.getOrDefault("password", "");
		int page = page(p);
		switch (a) {
		case "index": {
			JsonObject home = cat.getAsJsonObject("home"), d = new JsonObject();
			for (String k : new String[] { "nav", "hdp", "gezi" }) d.add(k, home.get(k));
			d.add("goods", goodsPage(goods, page, u));
			return ok("", d);
		}
		case "get_channel":
			return ok("", cat.get("channels"));
		case "get_goods":
			return ok("", goodsPage(filter(p), page, u));
		case "tomorrow":
			return ok("", goodsPage(tomorrow, page, u));
		case "favorite": {
			if (u == null) return err("请先登录");
			List<JsonObject> list = new ArrayList<>();
			for (int i = u.favs.size() - 1; i >= 0; i--) list.add(goodsById.get(u.favs.get(i)));
			return ok("", goodsPage(list, page, u));
		}
		case "addfavorite": {
			if (u == null) return err("请先登录");
			String id = p.get("num_iid");
			if (id == null || !goodsById.containsKey(id)) return err("商品不存在");
			boolean added = !u.favs.remove(id);
			if (added) u.favs.add(id);
			return ok(added ? "收藏成功" : "已取消收藏", new JsonPrimitive(added ? 1 : 0));
		}
		case "login": {
			User x = users.get(name);
			if (name.isEmpty() || x == null) return err("用户不存在");
			if (x.password == null || !x.password.equals(pw)) return err("密码错误");
			JsonObject d = new JsonObject();
			d.addProperty("auth", login(x));
			d.addProperty("picurl", x.picurl);
			JsonObject r = ok("登录成功", d);
			r.addProperty("uid", x.uid);
			return r;
		}
		case "reg": {
			if (!name.matches("\\d{11}")) return err("请输入11位手机号");
			if (pw.isEmpty()) return err("密码不能为空");
			if (users.containsKey(name)) return err("该用户已存在");
			JsonObject r = reply("success", "注册成功");
			r.addProperty("uid", newUser(name, pw).uid);
			return r;
		}
		case "get_password": {
			User x = users.get(name);
			if (name.isEmpty() || x == null || x.password == null) return err("用户不存在");
			System.out.println("stub server: SMS to " + name + ": 您的密码是 " + x.password);
			return reply("success", "新密码已发送到您的手机");
		}
		case "member_img": {
			if (u == null) return err("请先登录");
			byte[] f = files.get("file");
			if (f == null || f.length == 0) return err("请选择图片");
			String key = "/upload/" + (u.name.matches("\\w+") ? u.name : "u" + u.uid) + ".png";
			avatars.put(key, f);
			u.picurl = host + key + "?t=" + (++uploads);
			JsonObject d = new JsonObject();
			d.addProperty("picurl", u.picurl);
			return ok("上传成功", d);
		}
		case "logout":
			if (p.get("auth") != null) tokens.remove(p.get("auth"));
			return reply("success", "已退出登录");
		case "sign": {
			if (u == null) return err("请先登录");
			LocalDate today = LocalDate.now();
			if (signedOn(u, today)) return err("今天已经签到");
			JsonArray days = cat.getAsJsonArray("sign_days");
			int n = Math.min(streak(u, today.minusDays(1)) + 1, days.size());
			u.add("1", "签到", days.get(n - 1).getAsInt(), LocalDateTime.now().format(TIME));
			return reply("success", "签到成功");
		}
		case "sign_list": {
			if (u == null) return err("请先登录");
			LocalDate today = LocalDate.now();
			boolean signed = signedOn(u, today);
			List<JsonObject> list = new ArrayList<>();
			for (int i = u.recs.size() - 1; i >= 0; i--) if (u.recs.get(i).type.equals("1")) list.add(u.recs.get(i).json());
			JsonArray days = new JsonArray(), rows = new JsonArray();
			JsonArray pts = cat.getAsJsonArray("sign_days");
			for (int i = 0; i < pts.size(); i++) {
				JsonObject d = new JsonObject();
				d.addProperty("key", "第" + (i + 1) + "天");
				d.addProperty("value", "+" + pts.get(i).getAsInt());
				days.add(d);
			}
			for (JsonObject o : slice(list, page)) rows.add(o);
			JsonObject d = new JsonObject();
			d.addProperty("today", signed ? "1" : "0");
			d.addProperty("count", String.valueOf(streak(u, signed ? today : today.minusDays(1))));
			d.addProperty("jf", String.valueOf(u.total()));
			d.add("sign_list", rows);
			d.add("days", days);
			return ok("", d);
		}
		case "jf_list": {
			if (u == null) return err("请先登录");
			String type = p.get("type"), month = LocalDate.now().toString().substring(0, 7);
			int in = 0, out = 0;
			List<JsonObject> list = new ArrayList<>();
			for (int i = u.recs.size() - 1; i >= 0; i--) {
				Rec r = u.recs.get(i);
				if (r.dateline.startsWith(month)) {
					if (r.jf > 0) in += r.jf;
					else out -= r.jf;
				}
				if (type == null || type.isEmpty() || type.equals("0") || type.equals(r.type)) list.add(r.json());
			}
			JsonArray rows = new JsonArray();
			for (JsonObject o : slice(list, page)) rows.add(o);
			JsonObject d = new JsonObject();
			d.addProperty("jf", String.valueOf(u.total()));
			d.addProperty("month_in", String.valueOf(in));
			d.addProperty("month_out", String.valueOf(out));
			d.add("list", rows);
			d.add("type", cat.get("jf_types"));
			return ok("", d);
		}
		case "open_login": {
			String type = p.getOrDefault("login_type", "").trim();
			if (type.isEmpty() || name.isEmpty()) return err("登录信息不完整");
			String key = type + ":" + name;
			User x = users.containsKey(key) ? users.get(key) : newUser(key, null);
			JsonObject r = reply("success", "登录成功");
			r.addProperty("data", login(x));
			return r;
		}
		case "version": {
			JsonObject v = cat.getAsJsonObject("version"), d = new JsonObject(), r = new JsonObject();
			d.addProperty("code", v.get("versionName").getAsString().equals(p.get("v")) ? "0" : "1");
			d.addProperty("versiondesc", v.get("desc").getAsString());
			d.addProperty("androidurl", host + "/apk/app.apk");
			r.add("data", d);
			return r;
		}
		default: // an action the backend does not know answers an empty body
			return null;
		}
	}
}
