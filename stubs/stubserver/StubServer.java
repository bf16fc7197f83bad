/*
 * Stand-in for the app's law server, which can't be had here: a small working
 * HTTP server bound to 127.0.0.1 that serves the /api/ endpoints the app uses.
 * Every reply is computed from the data file (stubs/stubserver/data.json by
 * default) and from the in-memory state (accounts, tokens, feedbacks).
 * VIP activation is a licence check: this stand-in always refuses it.
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.codehaus.jackson.map.ObjectMapper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {
	public static final String DEFAULT_DATA = "stubs/stubserver/data.json";
	/**
	 * The largest number of items returned by one list page (page) and by one search page
	 * (search).
	 */
	static final int PAGE = 10;
	static final String JSON_TYPE = "application/json; charset=utf-8";

	private final ObjectMapper mapper = new ObjectMapper();
	private final SecureRandom random = new SecureRandom();
	private final HttpServer server;
	private final ExecutorService executor;

	// data file
	private final Map<String, Object> data;
	/**
	 * These lists are sorted by ascending id at construction and newestFirst only reverses them,
	 * so "newest" anywhere here means highest id.
	 */
	private final List<Map<String, Object>> types;
	private final List<Map<String, Object>> laws;
	private final List<Map<String, Object>> cases;

	// state
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	/**
	 * Guarded by the instance lock, like every piece of state that dispatch touches. Callers
	 * outside get a copy through feedbacks().
	 */
	private final List<Map<String, String>> feedbacks = new ArrayList<Map<String, String>>();
	/**
	 * Holds the text of the most recent reset mail and is replaced on each successful forget.
	 */
	private String lastMail;

	/**
	 * Stored in accounts under its email. token stays null until the first login, and each login
	 * replaces it. byToken matches only the current value, so an older token stops working.
	 */
	static class Account {
		String email;
		String password; // md5, lowercase hex, as sent by the app
		String token;
	}

	/** A computed reply: HTTP status, content type, bytes. */
	static class Reply {
		final int status;
		final String type;
		final byte[] bytes;

		Reply(int status, String type, byte[] bytes) {
			this.status = status;
			this.type = type;
			this.bytes = bytes;
		}
	}

	public static StubServer start(int port) throws IOException {
		return start(port, DEFAULT_DATA);
	}

	public static StubServer start(int port, String dataFile) throws IOException {
		return new StubServer(port, dataFile);
	}

	@SuppressWarnings("unchecked")
	private StubServer(int port, String dataFile) throws IOException {
		// The data file must hold the law_types, laws and cases lists. A missing one reaches
		// sortedById as null, and the constructor then throws.
		data = mapper.readValue(new File(dataFile), Map.class);
		types = sortedById((List<Map<String, Object>>) data.get("law_types"));
		laws = sortedById((List<Map<String, Object>>) data.get("laws"));
		cases = sortedById((List<Map<String, Object>>) data.get("cases"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// One worker thread plus the synchronized dispatch means requests are handled strictly one
		// at a time.
		executor = Executors.newSingleThreadExecutor();
		server.setExecutor(executor);
		// A single context on "/" receives every path, and dispatch picks the handler.
		server.createContext("/", ex -> {
			Reply r;
			try {
				r = dispatch(ex);
			} catch (RuntimeException e) {
				r = json(500, 500, "server error: " + e, null);
			}
			ex.getResponseHeaders().set("Content-Type", r.type);
			// A length of -1 tells HttpServer that there is no body, while 0 would mean a chunked
			// body of unknown length.
			ex.sendResponseHeaders(r.status, r.bytes.length == 0 ? -1 : r.bytes.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(r.bytes);
			}
		});
		server.start();
	}

	/**
	 * Reports the port actually bound, which is a system-chosen free port when 0 was requested.
	 */
	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		// stop(0) closes the listener without waiting for exchanges in progress. The executor was
		// supplied by this class, so it is shut down here as well.
		server.stop(0);
		executor.shutdownNow();
	}

	public synchronized List<Map<String, String>> feedbacks() {
		return new ArrayList<Map<String, String>>(feedbacks);
	}

	public synchronized String lastMail() {
		return lastMail;
	}

	public static void main(String[] args) throws IOException {
		// Without an argument the server listens on port 8000.
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
		StubServer s = start(port);
		System.out.println("stand-in server on http://127.0.0.1:" + s.port());
		// the server's own threads keep the process running
	}

	// ---------------------------------------------------------------- dispatch

	private synchronized Reply dispatch(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		// The query string is parsed for every route. For feedbacks, the form fields in the body
		// are merged on top, so a body field wins over a query field with the same name.
		Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
		if (path.equals("/api/v1/feedbacks.json")) {
			if (!ex.getRequestMethod().equals("POST"))
				return json(405, 405, "method not allowed", null);
			q.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			return feedback(q);
		}
		if (path.equals("/api/law_types.json")) return lawTypes();
		if (path.equals("/api/law_types/latest.json")) return latest(q.get("ids"));
		if (path.equals("/api/laws.json")) return lawList(q);
		if (path.equals("/api/body.json")) return body(q);
		if (path.equals("/api/v2/cases")) return caseList(q);
		if (path.equals("/api/casesbody")) return caseBody(q);
		if (path.equals("/api/hot_keywords")) return hotKeywords(num(q.get("type_id")));
		if (path.equals("/api/search")) return search(q);
		if (path.equals("/api/account")) return account(q);
		if (path.equals("/api/login")) return login(q);
		if (path.equals("/api/profile")) return profile(q.get("token"));
		if (path.equals("/api/forget")) return forget(q.get("email"));
		if (path.equals("/api/password")) return password(q);
		if (path.equals("/api/active")) return fail(1008, "激活码无效");
		if (path.equals("/api/version.json")) return ok(data.get("version"));
		if (path.equals("/api/download/faxin.apk"))
			return new Reply(200, "application/vnd.android.package-archive",
					String.valueOf(data.get("download_text")).getBytes(StandardCharsets.UTF_8));
		// The length check needs at least one character between "/api/images/" and ".png", so
		// "/api/images/.png" itself gets the 404 below.
		if (path.startsWith("/api/images/") && path.endsWith(".png") && path.length() > "/api/images/.png".length())
			return png(path);
		return json(404, 404, "not found", null);
	}

	// ---------------------------------------------------------------- laws

	private Reply lawTypes() {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> t : types) {
			// laws_count counts the items itemsOfType gives for this id, which for type 3 are all
			// the cases.
			int id = num(t.get("id"));
			out.add(map("id", id, "name", t.get("name"), "laws_count", itemsOfType(id).size()));
		}
		return ok(out);
	}

	private Reply latest(String ids) {
		List<Object> out = new ArrayList<Object>();
		if (ids != null) {
			// ids has the form "type,lastId" with segments joined by ':'. For example, "1,5:3,0"
			// counts type 1 laws with id above 5 and parentless cases with id above 0. Segments
			// without exactly one comma or with a blank type are skipped, and a lastId that is not
			// a number counts as 0.
			for (String seg : ids.split(":")) {
				String[] p = seg.split(",");
				if (p.length != 2 || p[0].trim().isEmpty())
					continue;
				int type = num(p[0].trim()), last = num(p[1].trim());
				int count = 0;
				// type 3: the cases that the 判例 list shows, those under no parent
				for (Map<String, Object> item : type == 3 ? filter(cases, "parent_id", 0) : itemsOfType(type))
					if (num(item.get("id")) > last)
						count++;
				out.add(map("type_id", type, "count", count));
			}
		}
		return ok(out);
	}

	private Reply lawList(Map<String, String> q) {
		// An absent or zero loc_id means no location filter.
		int type = num(q.get("type_id")), loc = num(q.get("loc_id"));
		List<Map<String, Object>> items = itemsOfType(type);
		return page(loc == 0 ? items : filter(items, "loc_id", loc), q, type);
	}

	/** m=0: the newest PAGE items; m=1: the newest PAGE of those with id below the given id. */
	private Reply page(List<Map<String, Object>> items, Map<String, String> q, int type) {
		// more holds only when m is 1 and an id is given. Then every item with id at or above it
		// is skipped. For example, with ids 1 to 25, m=1 and id=16, the loop passes over 25..16
		// and returns 15 down to 6.
		boolean more = num(q.get("m")) == 1 && q.get("id") != null;
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> item : newestFirst(items))
			if (out.size() < PAGE && !(more && num(item.get("id")) >= num(q.get("id"))))
				out.add(listItem(item, type));
		return ok(out);
	}

	private Reply body(Map<String, String> q) {
		int type = num(q.get("type_id"));
		// Types 1 and 4 can be read without logging in, and every other type needs a token. A
		// token that is sent but no longer current is refused even for those two types.
		Reply denied = checkToken(q.get("token"), type == 1 || type == 4);
		if (denied != null)
			return denied;
		// Type 0 looks the id up among all laws whatever their type, and type 3 looks it up among
		// the cases.
		Map<String, Object> item = find(type == 0 ? laws : itemsOfType(type), num(q.get("id")));
		if (item == null)
			return fail(1004, "not found");
		return ok(map("law_info", map("doc_id", item.get("doc_id"), "impl_date", item.get("impl_date"),
				"pub_dept", item.get("pub_dept")), "body", item.get("body")));
	}

	// ---------------------------------------------------------------- cases

	private Reply caseList(Map<String, String> q) {
		// An absent parent_id counts as 0, which lists the top-level cases. Type 3 makes listItem
		// keep each case's name.
		return page(filter(cases, "parent_id", num(q.get("parent_id"))), q, 3);
	}

	private Reply caseBody(Map<String, String> q) {
		// Case bodies always need a current token.
		Reply denied = checkToken(q.get("token"), false);
		if (denied != null)
			return denied;
		Map<String, Object> c = find(cases, num(q.get("id")));
		if (c == null)
			return fail(1004, "not found");
		return ok(map("body", c.get("body")));
	}

	// ---------------------------------------------------------------- search

	@SuppressWarnings("unchecked")
	private Reply hotKeywords(int type) {
		Map<String, Object> all = (Map<String, Object>) data.get("hot_keywords");
		List<Object> out = new ArrayList<Object>();
		// The hot_keywords section is keyed by type id as a string. A missing section or type
		// gives an empty list, not an error.
		Object words = all == null ? null : all.get(String.valueOf(type));
		if (words != null)
			for (Object w : (List<Object>) words)
				out.add(Collections.singletonMap("keyword", w));
		return ok(out);
	}

	private Reply search(Map<String, String> q) {
		int type = num(q.get("type_id"));
		String kw = q.get("keyword");
		// A page below 1 or not a number becomes page 1, since num gives 0 for the latter.
		int page = Math.max(1, q.get("page") == null ? 1 : num(q.get("page")));
		List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
		// Titles are matched as they are, and bodies are matched with tags stripped, so markup is
		// never matched. An absent or empty keyword leaves hits empty.
		if (kw != null && !kw.isEmpty())
			for (Map<String, Object> item : newestFirst(itemsOfType(type)))
				if (String.valueOf(item.get("title")).contains(kw)
						|| String.valueOf(item.get("body")).replaceAll("<[^>]*>", "").contains(kw))
					hits.add(item);
		// Page 2 starts at index 10 and returns up to index 19. Any page starting at or past the
		// hit count fails with 2001, which happens at page 1 when nothing matched.
		int from = (page - 1) * PAGE;
		if (from >= hits.size())
			return fail(2001, "没有更多数据");
		List<Object> result = new ArrayList<Object>();
		for (int i = from; i < Math.min(hits.size(), from + PAGE); i++)
			result.add(listItem(hits.get(i), type));
		return ok(map("total", hits.size(), "result", result));
	}

	// ---------------------------------------------------------------- accounts

	private Reply account(Map<String, String> q) {
		String email = q.get("email"), pw = q.get("password");
		if (isEmpty(email) || isEmpty(pw))
			return fail(1001, "邮箱或密码不能为空");
		if (accounts.containsKey(email))
			return fail(1002, "该邮箱已注册");
		Account a = new Account();
		a.email = email;
		// The hash is stored lowercase, and checkPassword lowercases the one it is given, so hex
		// case never matters.
		a.password = pw.toLowerCase();
		accounts.put(email, a);
		return ok(null);
	}

	private Reply login(Map<String, String> q) {
		Account a = checkPassword(q.get("email"), q.get("password"));
		if (a == null)
			return fail(1001, "邮箱或密码错误");
		// A fresh 32-digit hex token replaces any earlier one, which ends the earlier session.
		a.token = randomString(32, "0123456789abcdef");
		return ok(userInfo(a));
	}

	private Reply profile(String token) {
		Account a = byToken(token);
		return a == null ? fail(1006, "账户已在其他地方登录") : ok(userInfo(a));
	}

	private Reply forget(String email) {
		Account a = email == null ? null : accounts.get(email);
		if (a == null)
			return fail(1003, "邮箱未注册");
		// The new password is drawn from SecureRandom and stored as its MD5 in lowercase hex, the
		// form the app sends. The account's token is left unchanged.
		String pw = randomString(8, "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789");
		a.password = md5(pw);
		lastMail = "To: " + email + "\nSubject: 密码重置 / password reset\n\n"
				+ "您的密码已重置。Your password has been reset.\nnew password: " + pw + "\n";
		System.out.println(lastMail);
		return ok(null);
	}

	private Reply password(Map<String, String> q) {
		Account a = checkPassword(q.get("email"), q.get("password"));
		if (a == null)
			return fail(1001, "邮箱或密码错误");
		String np = q.get("new_password");
		if (isEmpty(np))
			return fail(1001, "新密码不能为空");
		a.password = np.toLowerCase();
		return ok(null);
	}

	private Reply feedback(Map<String, String> q) {
		if (isEmpty(q.get("content")))
			return fail(1001, "反馈内容不能为空");
		Map<String, String> f = new LinkedHashMap<String, String>();
		// The fields are stored in this fixed order, and an absent field is stored as an empty
		// string.
		for (String k : new String[] { "content", "contact", "imei", "version" })
			f.put(k, q.get(k) == null ? "" : q.get(k));
		feedbacks.add(f);
		return ok(null);
	}

	/** Null when access is allowed; else the refusal. A given token must be current. */
	private Reply checkToken(String token, boolean freeWithoutLogin) {
		if (!isEmpty(token))
			return byToken(token) == null ? fail(1006, "账户已在其他地方登录") : null;
		// With no token, only freely readable content is allowed.
		return freeWithoutLogin ? null : fail(1007, "请先登录");
	}

	private Account byToken(String token) {
		if (isEmpty(token))
			return null;
		// Accounts that never logged in have a null token and cannot match, because token is
		// non-empty here.
		for (Account a : accounts.values())
			if (token.equals(a.token))
				return a;
		return null;
	}

	private Account checkPassword(String email, String pw) {
		Account a = email == null ? null : accounts.get(email);
		// Null for an unknown email, a missing password or a hash that differs after lowercasing.
		return a == null || pw == null || !a.password.equals(pw.toLowerCase()) ? null : a;
	}

	private Map<String, Object> userInfo(Account a) {
		// Every account is reported as non-VIP.
		return map("email", a.email, "token", a.token, "is_vip", 0, "expired_at", "已过期");
	}

	// ---------------------------------------------------------------- images

	private Reply png(String path) throws IOException {
		int h = path.hashCode();
		// Each channel is 0x40 plus seven bits of the path's hash, so it lies between 64 and 191.
		// The same path always yields the same colour.
		Color c = new Color(0x40 + (h & 0x7f), 0x40 + ((h >> 8) & 0x7f), 0x40 + ((h >> 16) & 0x7f));
		BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, 8, 8);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return new Reply(200, "image/png", out.toByteArray());
	}

	// ---------------------------------------------------------------- helpers

	/** Items of a law type; type 3 means the cases. */
	private List<Map<String, Object>> itemsOfType(int type) {
		// Type 3 gives every case, child cases included, unlike the parentless filter in latest.
		return type == 3 ? cases : filter(laws, "type_id", type);
	}

	/** The items whose field key is the number value (an absent field counts as 0). */
	private static List<Map<String, Object>> filter(List<Map<String, Object>> list, String key, int value) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : list)
			if (num(m.get(key)) == value)
				out.add(m);
		return out;
	}

	private Map<String, Object> listItem(Map<String, Object> item, int type) {
		Map<String, Object> m = map("id", item.get("id"), "name", item.get("name"), "title", item.get("title"),
				"pub_date", item.get("pub_date"), "type_id", type, "type_name", typeName(type));
		// Only cases keep name. For the other types, fields missing from an item still appear with
		// null values.
		if (type != 3)
			m.remove("name");
		return m;
	}

	private String typeName(int type) {
		Map<String, Object> t = find(types, type);
		// An unknown type gets an empty name.
		return t == null ? "" : String.valueOf(t.get("name"));
	}

	private static Map<String, Object> find(List<Map<String, Object>> list, int id) {
		for (Map<String, Object> m : list)
			if (num(m.get("id")) == id)
				return m;
		return null;
	}

	private static List<Map<String, Object>> sortedById(List<Map<String, Object>> list) {
		// Sorts a copy, so the lists inside data keep their order. Items without an id sort as 0.
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(list);
		out.sort(Comparator.comparingInt(m -> num(m.get("id"))));
		return out;
	}

	private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> list) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(list);
		Collections.reverse(out);
		return out;
	}

	/** An int from a number or a string; 0 when absent or not a number. */
	static int num(Object o) {
		if (o instanceof Number)
			return ((Number) o).intValue();
		try {
			// Strings are trimmed first, so " 12 " gives 12 and "1.5" gives 0. A Number is
			// truncated by intValue, so 1.9 gives 1.
			return o == null ? 0 : Integer.parseInt(o.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	static Map<String, String> parseForm(String raw) {
		Map<String, String> m = new HashMap<String, String>();
		if (raw == null || raw.isEmpty())
			return m;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty())
				continue;
			// A pair without '=' maps its key to an empty string. A later duplicate key overwrites
			// an earlier one, and URLDecoder turns '+' into a space.
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				// a malformed pair is treated as absent
			}
		}
		return m;
	}

	private String randomString(int len, String alphabet) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++)
			sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
		return sb.toString();
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			// %032x pads with leading zeros to exactly 32 lowercase hex digits, matching the
			// stored form.
			return String.format("%032x", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** An ordered map from key, value, key, value, ... */
	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		// Arguments come in key and value pairs with String keys, so an odd count fails on the
		// missing value. Null values are kept and serialize as null.
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private Reply ok(Object value) {
		return json(200, 0, "ok", value);
	}

	private Reply fail(int code, String message) {
		// Failures still use HTTP 200, and the outcome is carried by code. Only 404, 405 and 500
		// replies set another status.
		return json(200, code, message, null);
	}

	private Reply json(int status, int code, String message, Object value) {
		try {
			// Every JSON reply has the same envelope of code, message and data, where data is null
			// for fail and for ok(null).
			return new Reply(status, JSON_TYPE, mapper.writeValueAsBytes(map("code", code, "message", message, "data", value)));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
