// A replacement of the app's server, written for this project: http on port 80 for every host name
// the app calls, https on port 443 for the same calls and the release file of updates.example, over
// the in-memory data of Store. A password or SMS code is taken over https only.
// Run from the project root:
//   java -Dstub.addr=127.0.0.1 -cp <classes and gson> stubserver.AppServer
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import stubserver.Store.Business;
import stubserver.Store.Evaluation;
import stubserver.Store.Queue;
import stubserver.Store.User;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static stubserver.Store.empty;
import static stubserver.Store.map;
import static stubserver.Store.s;

public class AppServer implements HttpHandler {
	static final Path DIR = Paths.get("stubs/server");
	static final Path UPLOADS = Paths.get("target/stub-server/student");
	static final Path OUTBOX = Paths.get("target/stub-server/sms-outbox.txt");
	static final char[] STORE_PASS = "stubpass".toCharArray();
	static final Pattern SESSION = Pattern.compile("JSESSIONID=([^;\\s]+)");
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	final Store db;
	/** SMS sessions: session id -> {mobile, code}. */
	final Map<String, String[]> sessions = new HashMap<>();
	final SecureRandom random = new SecureRandom();

	AppServer(Store db) {
		this.db = db;
	}

	public static void main(String[] args) throws Exception {
		String addr = System.getProperty("stub.addr", "127.0.0.1");
		AppServer app = new AppServer(Store.load(DIR.resolve("seed.json")));
		HttpServer http = bind(HttpServer.create(), addr, 80);
		HttpsServer https = bind(HttpsServer.create(), addr, 443);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(DIR.resolve("keystore.p12"))) {
			ks.load(in, STORE_PASS);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, STORE_PASS);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		http.createContext("/", app);
		https.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			if (!path.startsWith("/iorder/")) {
				app.handle(ex);
				return;
			}
			try {
				file(ex, path.substring(8), DIR.resolve("files/iorder"));
			} finally {
				ex.close();
			}
		});
		http.start();
		https.start();
		System.out.println("stub server: http://" + addr + ":80 and https://" + addr + ":443, SMS outbox "
				+ OUTBOX.toAbsolutePath());
	}

	static <T extends HttpServer> T bind(T server, String addr, int port) {
		try {
			server.bind(new InetSocketAddress(addr, port), 0);
			return server;
		} catch (IOException e) {
			System.err.println("stub server: cannot listen on " + addr + ":" + port + " (" + e.getMessage()
					+ "); is the port taken (another copy running?) or not allowed (needs root)?");
			System.exit(1);
			return null;
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, byte[]> files = new HashMap<>();
			Map<String, String> p = params(ex, files);
			if (path.startsWith("/upload/dept/")) {
				file(ex, path.substring(13), DIR.resolve("files/dept"));
			} else if (path.startsWith("/upload/teacher/")) {
				file(ex, path.substring(16), DIR.resolve("files/teacher"));
			} else if (path.startsWith("/home/upload/student/")) {
				file(ex, path.substring(21), UPLOADS, DIR.resolve("files/student"));
			} else if (!(ex instanceof HttpsExchange) && (p.containsKey("password") || p.containsKey("code"))) {
				send(ex, 403, "application/json;charset=UTF-8", GSON.toJson(fail("403", "https only")).getBytes(StandardCharsets.UTF_8));
			} else {
				Map<String, Object> reply = route(ex, path, p, files);
				send(ex, reply == null ? 404 : 200, "application/json;charset=UTF-8",
						GSON.toJson(reply == null ? fail("404", "no such call") : reply).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json;charset=UTF-8", GSON.toJson(fail("500", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	static Map<String, Object> reply(boolean ok, String code, Object content) {
		return map("state", ok ? "success" : "defeat", "code", code, "content", content);
	}

	static Map<String, Object> ok(Object content) {
		return reply(true, "200", content);
	}

	static Map<String, Object> fail(String code, Object content) {
		return reply(false, code, content);
	}

	/** The calls the app makes; null for an unknown path. */
	Map<String, Object> route(HttpExchange ex, String path, Map<String, String> p, Map<String, byte[]> files) throws IOException {
		String tail = path.substring(path.lastIndexOf('/') + 1);
		if (path.startsWith("/app/user/findById/")) {
			User u = db.user(tail);
			return u == null ? fail("404", "用户不存在") : ok(db.userJson(u));
		} else if (path.startsWith("/app/business/findByDeptId/")) {
			List<Object> list = new ArrayList<>();
			for (Business b : db.businesses) {
				if (tail.equals(b.deptid)) {
					list.add(map("id", b.id, "title", b.title, "countnum", db.countnum(b)));
				}
			}
			return ok(list);
		} else if (path.startsWith("/app/queue/cancel/")) {
			return cancel(Store.byId(db.queues, tail), "6");
		} else if (path.startsWith("/app/evaluation/findBybusinessId/")) {
			return evaluations(tail, p);
		} else if (path.startsWith("/app/index/findByBusinessId/")) {
			return ok(map("EvaluationIndex", db.indexes, "CommonLabel", db.labels));
		}
		switch (path) {
		case "/app/user/login": {
			User u = db.userByMobile(p.get("mobile"));
			return u != null && u.password != null && u.password.equals(p.get("password"))
					? ok(db.userJson(u)) : fail("404", "账户不存在或密码错误");
		}
		case "/app/user/third": {
			User u = db.userByOpenId(p.get("openId"));
			if (u == null) {
				u = newUser(p.get("loginType"));
				u.openId = p.get("openId");
				u.nickname = p.get("nickname");
				u.avatar = p.get("avatar");
			}
			return empty(u.mobile) ? reply(true, "405", map("id", u.id)) : ok(db.userJson(u));
		}
		case "/version/check/update": {
			Store.Release r = db.release;
			return ok(map("version", r.version, "versionno", r.versionno, "content", r.content, "download", r.download,
					"isforced", r.isforced, "createdon", map("time", r.createdon)));
		}
		case "/app/user/sendcode":
			return sendcode(ex, p.get("mobile"), false);
		case "/app/user/sendcode4reset":
			return sendcode(ex, p.get("mobile"), true);
		case "/app/user/validcode":
			return codeMatches(ex, p) ? ok("") : fail("404", "验证码错误");
		case "/app/academy/list":
			return ok(db.academies);
		case "/app/user/register": {
			if (db.userByMobile(p.get("mobile")) != null) {
				return fail("403", "手机号码已注册");
			}
			User u = newUser("0");
			u.mobile = p.get("mobile");
			u.password = p.get("password");
			u.nickname = p.get("nickname");
			u.ucode = p.get("ucode");
			u.academy = p.get("academy");
			return ok(db.userJson(u));
		}
		case "/app/user/updateByMobile": {
			User u = db.userByMobile(p.get("mobile"));
			if (u == null) {
				return fail("404", "帐号不存在");
			}
			u.password = p.get("password");
			return ok("");
		}
		case "/app/user/update": {
			User u = db.user(p.get("id"));
			if (u == null) {
				return fail("404", "用户不存在");
			}
			if (p.containsKey("newpassword")) {
				if (u.password == null || !u.password.equals(p.get("password"))) {
					return fail("404", "原密码错误");
				}
				u.password = p.get("newpassword");
				return ok(db.userJson(u));
			}
			u.nickname = p.getOrDefault("nickname", u.nickname);
			u.ucode = p.getOrDefault("ucode", u.ucode);
			u.academy = p.getOrDefault("academy", u.academy);
			return ok(db.userJson(u));
		}
		case "/app/user/mobile": {
			User u = db.user(p.get("id"));
			if (u == null || !codeMatches(ex, p)) {
				return fail("404", "验证码错误");
			}
			u.mobile = p.get("mobile");
			if (!empty(p.get("password"))) {
				u.password = p.get("password");
			}
			return ok(db.userJson(u));
		}
		case "/app/user/image":
			return image(p.get("id"), files);
		case "/app/notice/findAll":
			return ok(db.notices);
		case "/app/business/listAll": {
			List<Object> list = new ArrayList<>();
			for (Business b : db.businesses) {
				if ("1".equals(b.type)) {
					list.add(map("id", b.id, "title", b.title, "description", b.description, "countnum", db.countnum(b)));
				}
			}
			return ok(list);
		}
		case "/app/queue/addOne": {
			Business b = Store.byId(db.businesses, p.get("businessid"));
			if (b == null) {
				return fail("404", "该业务不存在");
			}
			if (db.waits(p.get("createdby"), b.id)) {
				return fail("403", "您已预约该业务，请勿重复预约");
			}
			User t = db.user(b.teacherid);
			return ok(db.queueJson(db.addQueue(b, p.get("createdby"), "1", "1", b.teacherid, t == null ? "" : t.window, null), false));
		}
		case "/app/dept/findAll":
			return ok(db.depts);
		case "/app/business/selectById": {
			Business b = Store.byId(db.businesses, p.get("id"));
			if (b == null) {
				return fail("404", "该业务不存在");
			}
			int count = db.countWaiting(q -> b.id.equals(q.businessid) && q.createdby.equals(p.get("createdby")));
			User t = db.user(b.teacherid);
			if (t == null) {
				t = new User();
			}
			return ok(map("count", count, "business", map("id", b.id, "title", b.title, "description", s(b.description),
					"teacherid", s(b.teacherid), "teachername", s(t.realname), "teacherstar", t.star,
					"teacherstatus", s(t.state), "teacheravatar", s(t.image), "tel", s(t.tel), "windows", s(t.window))));
		}
		case "/app/queue/add": {
			Business b = Store.byId(db.businesses, p.get("businessid"));
			if (b == null) {
				return fail("404", "该业务不存在");
			}
			User t = db.user(empty(p.get("handledby")) ? b.teacherid : p.get("handledby"));
			if (t == null || !"1".equals(t.state)) {
				return fail("405", "当前老师不在岗");
			}
			if (db.waits(p.get("createdby"), b.id)) {
				return fail("403", "您已预约该业务，请勿重复预约");
			}
			String window = empty(p.get("handledwindow")) ? t.window : p.get("handledwindow");
			Queue q = db.addQueue(b, p.get("createdby"), empty(p.get("type")) ? b.type : p.get("type"), "6", t.id, window,
					p.get("content"));
			return ok(db.queueJson(q, true));
		}
		case "/app/queue/more/content": {
			List<Queue> list = new ArrayList<>();
			for (Queue q : db.queues) {
				if (q.businessid.equals(p.get("businessid")) && (empty(p.get("type")) || p.get("type").equals(q.type))
						&& !empty(q.content)) {
					list.add(q);
				}
			}
			list.sort(newestFirst(q -> q.createdate, q -> q.id));
			List<Object> out = new ArrayList<>();
			for (Queue q : list) {
				User w = db.user(q.createdby);
				out.add(map("content", q.content, "createdate", s(q.createdate), "apname", w == null ? "" : s(w.nickname),
						"image", w == null ? "" : s(w.image)));
			}
			return ok(out);
		}
		case "/app/qrcode/business": {
			User t = db.user(p.get("teacher"));
			if (t == null) {
				return fail("404", "该老师不存在");
			}
			int count = db.countWaiting(q -> t.id.equals(q.handledby) && q.createdby.equals(p.get("createdby")));
			List<Object> list = new ArrayList<>();
			for (Business b : db.businesses) {
				if (t.id.equals(b.teacherid) && "2".equals(b.type)) { // office businesses: each opens OfficeDetail
					list.add(map("id", b.id, "title", b.title, "countnum", db.countnum(b)));
				}
			}
			return ok(map("count", count, "user", map("id", t.id, "realname", s(t.realname), "star", t.star,
					"state", s(t.state), "image", s(t.image)), "business", list));
		}
		case "/app/queue/listByUser":
			return reservations(p.get("userid"), "1", false);
		case "/app/queue/myApList":
			return reservations(p.get("createdbyid"), p.get("type"), true);
		case "/app/queue/cancelOne":
			return cancel(Store.byId(db.queues, p.get("queueid")), "1", "2");
		case "/app/evaluation/addOne":
			return addEvaluation(p);
		case "/app/advice/add": {
			Store.Advice a = new Store.Advice();
			a.content = p.get("content");
			a.createdby = p.get("createdby");
			a.createdate = Store.now();
			db.advices.add(a);
			return ok("");
		}
		case "/app/business/listByDescription": {
			String[] words = s(p.get("description")).trim().split("\\s+");
			List<Object> list = new ArrayList<>();
			for (Business b : db.businesses) {
				String text = b.title + " " + s(b.description);
				boolean all = true;
				for (String w : words) {
					all &= text.contains(w);
				}
				if (all) {
					list.add(map("id", b.id, "title", b.title, "description", s(b.description), "countnum", db.countnum(b),
							"type", b.type));
				}
			}
			return ok(list);
		}
		default:
			return null;
		}
	}

	User newUser(String utype) {
		User u = new User();
		u.id = Store.nextId(db.users);
		u.utype = utype;
		db.users.add(u);
		return u;
	}

	Map<String, Object> reservations(String userid, String type, boolean answer) {
		List<Object> list = new ArrayList<>();
		for (Queue q : db.queues) {
			if (q.createdby.equals(userid) && q.type.equals(type)) {
				list.add(db.queueJson(q, answer));
			}
		}
		return ok(list);
	}

	/** A reservation in one of the given states becomes cancelled (0). */
	Map<String, Object> cancel(Queue q, String... from) {
		for (String st : from) {
			if (q != null && st.equals(q.state)) {
				q.state = "0";
				return ok("");
			}
		}
		return fail("405", "该预约当前不能取消");
	}

	Map<String, Object> evaluations(String businessid, Map<String, String> p) {
		Map<String, Evaluation> first = new LinkedHashMap<>();
		for (Evaluation e : db.evaluations) {
			Queue q = Store.byId(db.queues, e.queueid);
			if (q != null && q.businessid.equals(businessid)) {
				first.putIfAbsent(q.id, e);
			}
		}
		List<Evaluation> list = new ArrayList<>(first.values());
		list.sort(newestFirst(e -> e.createdate, e -> e.id));
		int size = Integer.parseInt(p.getOrDefault("pageSize", "5"));
		int from = Math.min(list.size(), Integer.parseInt(p.getOrDefault("pageNo", "0")) * size);
		List<Object> rows = new ArrayList<>();
		for (Evaluation e : list.subList(from, Math.min(list.size(), from + size))) {
			Queue q = Store.byId(db.queues, e.queueid);
			User c = db.user(e.createdby), t = db.user(q.handledby);
			Business b = Store.byId(db.businesses, q.businessid);
			Store.Index i = Store.byId(db.indexes, e.indexid);
			rows.add(map("id", e.id, "queueid", e.queueid, "indexid", s(e.indexid), "content", s(e.content), "score", e.score,
					"createdate", s(e.createdate), "createdby", s(e.createdby), "creatorname", c == null ? "" : s(c.nickname),
					"creatorimg", c == null ? "" : s(c.image), "handledby", s(q.handledby), "handledName",
					t == null ? "" : s(t.realname), "businessTitle", b == null ? "" : b.title, "evaluationTitle",
					i == null ? "" : i.title));
		}
		return ok(rows);
	}

	Map<String, Object> addEvaluation(Map<String, String> p) {
		List<Evaluation> list = GSON.fromJson(s(p.get("evaluationsJson")), new TypeToken<List<Evaluation>>() {}.getType());
		Queue q = list == null || list.isEmpty() ? null : Store.byId(db.queues, list.get(0).queueid);
		if (q == null) {
			return fail("404", "预约不存在");
		}
		String date = Store.now();
		for (Evaluation e : list) {
			e.id = Store.nextId(db.evaluations);
			e.queueid = q.id;
			e.createdate = date;
			if (empty(e.negativeEvaId)) {
				e.negativeEvaId = p.get("negativeEvaId");
			}
			db.evaluations.add(e);
		}
		q.state = "1".equals(q.type) ? "4" : "9";
		db.updateStar(db.user(q.handledby));
		return ok("");
	}

	Map<String, Object> image(String id, Map<String, byte[]> files) throws IOException {
		User u = db.user(id);
		if (u == null || files.isEmpty()) {
			return fail("404", "没有该用户或图片");
		}
		Map.Entry<String, byte[]> f = files.entrySet().iterator().next();
		Matcher ext = Pattern.compile("\\.[A-Za-z0-9]{1,5}$").matcher(f.getKey());
		String name = u.id + "_" + System.currentTimeMillis() + (ext.find() ? ext.group() : ".jpg");
		Files.createDirectories(UPLOADS);
		Files.write(UPLOADS.resolve(name), f.getValue());
		u.image = name;
		return ok(name);
	}

	Map<String, Object> sendcode(HttpExchange ex, String mobile, boolean reset) throws IOException {
		boolean known = db.userByMobile(mobile) != null;
		if (known && !reset) {
			return fail("403", "手机号码已注册");
		}
		if (!known && reset) {
			return fail("404", "帐号不存在");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		String sid = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		sessions.put(sid, new String[] {mobile, code});
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
		Files.createDirectories(OUTBOX.getParent());
		Files.writeString(OUTBOX, mobile + " " + code + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE,
				StandardOpenOption.APPEND);
		System.out.println("SMS: " + mobile + " " + code);
		return ok("");
	}

	/** The session's code was sent to that mobile and matches. */
	boolean codeMatches(HttpExchange ex, Map<String, String> p) {
		Matcher m = SESSION.matcher(s(ex.getRequestHeaders().getFirst("Cookie")));
		String[] sent = m.find() ? sessions.get(m.group(1)) : null;
		return sent != null && sent[0].equals(p.get("mobile")) && sent[1].equals(p.get("code"));
	}

	static <T> Comparator<T> newestFirst(java.util.function.Function<T, String> date, java.util.function.Function<T, String> id) {
		return Comparator.comparing((T t) -> s(date.apply(t))).thenComparing(t -> Long.parseLong(id.apply(t))).reversed();
	}

	/** Query string and body: form-urlencoded (UTF-8) or multipart (its file parts go to files). */
	static Map<String, String> params(HttpExchange ex, Map<String, byte[]> files) throws IOException {
		Map<String, String> p = new HashMap<>();
		form(ex.getRequestURI().getRawQuery(), p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = s(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data")) {
			String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
			for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
				if (!name.find()) {
					continue;
				}
				byte[] data = part.substring(h + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0))
						.getBytes(StandardCharsets.ISO_8859_1);
				Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
				if (file.find()) {
					files.put(file.group(1), data);
				} else {
					p.put(name.group(1), new String(data, StandardCharsets.UTF_8));
				}
			}
		} else {
			form(new String(body, StandardCharsets.UTF_8), p);
		}
		return p;
	}

	static void form(String s, Map<String, String> p) {
		if (empty(s)) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
					i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/** Sends the named file from the first folder holding it; 404 when missing. */
	static void file(HttpExchange ex, String name, Path... dirs) throws IOException {
		for (Path d : dirs) {
			Path f = d.resolve(name);
			if (!name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.startsWith("..") && Files.isRegularFile(f)) {
				String n = name.toLowerCase();
				send(ex, 200, n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
						: n.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream",
						Files.readAllBytes(f));
				return;
			}
		}
		send(ex, 404, "application/json;charset=UTF-8", GSON.toJson(fail("404", "no such file")).getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
	}
}
