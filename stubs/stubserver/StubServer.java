/*
 * Stand-in for the app's backend servers: the app's own backend (port 83, KSUrl.URL_HOST and URL_HOST2),
 * Baidu's reverse geocoder and place search (port 80) and the recommended-apps host (port 84), all on
 * 127.0.0.1. Written from the app's callers: each call answers with the fields that the code sends and
 * reads, in the envelope {"statusCode": 8, "result": ...} (other codes: see the error-code table).
 * It works on the data in data.json and keeps what the app adds in memory.
 * Run: java -cp <classes> stubserver.StubServer <path>/data.json
 * The SMS code that a real phone would receive is printed on stdout and can be read at
 * GET http://api.example:83/stub/smscode?userId=<id> (or ?userName=<phone>).
 * GET http://api.example:83/stub/fail?path=<path> makes the next request for that path, on any port, fail
 * with a server error (503, a plain-text body).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

@SuppressWarnings("unchecked")
public class StubServer implements HttpHandler {
	static final String BACKEND = "http://api.example:83"; // KSUrl.URL_HOST: links that the server hands out
	static final int PAGE = 10; // rows per page where the code sends no page size
	static final int EMBEDDED_SUBS = 3; // sub-replies shown inside a floor
	static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
	static final String[] HOSP = { "hospId", "hospName", "hospIcon", "hospLevel", "viewNums", "address", "location",
			"onlineChat", "freePhone", "url", "phone", "city" };

	final Map<String, Object> db;
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	final Map<String, String> smsCodes = new HashMap<String, String>(); // userId -> code
	final Set<String> failing = new HashSet<String>(); // paths whose next request fails
	final Random random = new Random();
	int activations, uploadSeq;

	/** One request: path, local port, form fields and uploaded files. */
	static class Req {
		String path;
		int port;
		final Map<String, String> p = new HashMap<String, String>();
		final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		final Map<String, String> fileNames = new HashMap<String, String>();

		String get(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}
	}

	/** One answer. */
	record Out(int status, String type, byte[] body) {
	}

	StubServer(String data) {
		db = (Map<String, Object>) Json.parse(data);
	}

	public static void main(String[] args) {
		try {
			String file = args.length > 0 ? args[0] : "stubs/stubserver/data.json";
			StubServer s = new StubServer(Files.readString(Path.of(file)));
			for (int port : new int[] { 80, 83, 84 }) {
				HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
				h.createContext("/", s);
				h.start();
			}
			System.out.println("StubServer listening on 127.0.0.1 ports 80, 83, 84");
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	// ------------------------------------------------------------------------------------- HTTP

	public void handle(HttpExchange ex) throws IOException {
		Out out;
		try {
			Req r = read(ex);
			synchronized (this) {
				out = route(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = json(err(1));
		}
		ex.getResponseHeaders().set("Content-Type", out.type());
		ex.sendResponseHeaders(out.status(), out.body().length == 0 ? -1 : out.body().length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out.body());
		}
		ex.close();
	}

	static Req read(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.port = ex.getLocalAddress().getPort();
		r.path = ex.getRequestURI().getPath();
		form(ex.getRequestURI().getRawQuery(), r.p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			multipart(body, type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"), r);
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.ISO_8859_1), r.p);
		}
		return r;
	}

	/** Decodes "a=1&b=%E4%B8%AD" (UTF-8; raw bytes are taken as ISO-8859-1 chars). */
	static void form(String raw, Map<String, String> into) {
		if (raw == null) return;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	static String decode(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') b.write(' ');
			else if (c == '%' && i + 2 < s.length()) {
				try {
					b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
					i += 2;
				} catch (RuntimeException e) {
					b.write(c);
				}
			} else if (c > 0xFF) b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
			else b.write(c);
		}
		return b.toString(StandardCharsets.UTF_8);
	}

	/** multipart/form-data: text parts become fields, parts with a file name become files. */
	static void multipart(byte[] body, String boundary, Req r) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2; // CRLF after the boundary
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = head.replaceAll("(?is).*\\bname=\"([^\"]*)\".*", "$1");
			if (head.matches("(?is).*filename=\".*")) {
				r.files.put(name, content);
				r.fileNames.put(name, head.replaceAll("(?is).*filename=\"([^\"]*)\".*", "$1"));
			} else {
				r.p.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}

	static Out json(Object o) {
		return new Out(200, "application/json; charset=UTF-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
	}

	static Out html(int status, String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" "
				+ "content=\"width=device-width\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body
				+ "</body></html>";
		return new Out(status, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	static Out text(int status, String s) {
		return new Out(status, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
	}

	Out route(Req r) {
		String path = r.path;
		String lower = path.toLowerCase();
		if (failing.remove(path)) return text(503, "unavailable");
		if (lower.matches(".*\\.(png|jpg|jpeg|gif|bmp|webp)")) return image(r);
		if (lower.endsWith(".apk")) return new Out(200, "application/vnd.android.package-archive", emptyZip());
		if (r.port == 80) {
			if (path.startsWith("/geocoder/v2")) return json(geocoder(r));
			if (path.startsWith("/place/v2/search")) return json(placeSearch(r));
			return text(404, "not found");
		}
		if (r.port == 84) {
			if (path.equals("/tongue/my/recommends.htm")) return json(recommends(r));
			return text(404, "not found");
		}
		switch (path) {
		case "/service.html":
			return html(200, s(config(), "termsTitle"), s(config(), "termsHtml"));
		case "/app/healthtip/preview.htm":
			return tipPreview(r);
		case "/stub/smscode":
			return smsCode(r);
		case "/stub/fail":
			failing.add(r.get("path"));
			return text(200, "");
		default:
			return json(backend(path, r));
		}
	}

	Object backend(String path, Req r) {
		switch (path) {
		case "/initparams.htm":
			return ok(map("SetupKey", BACKEND + "/app/setup.htm", "ShareContentKey", s(config(), "shareContent")));
		case "/app/setup.htm":
			System.out.println("activation #" + (++activations) + " mac=" + r.get("mac") + " ver=" + r.get("ver")
					+ " devicetype=" + r.get("devicetype") + " pro=" + r.get("pro"));
			return ok(null);
		case "/app/appuser/login.htm": return login(r);
		case "/app/appuser/regist.htm": return regist(r);
		case "/app/appuser/verify.htm": return verify(r);
		case "/app/appuser/reverify.htm": return reverify(r);
		case "/app/appuser/update.htm": return update(r);
		case "/app/appuser/uploadphoto.htm": return uploadPhoto(r);
		case "/app/appuser/feedback.htm": return feedback(r);
		case "/app/appuser/checkupdateversion.htm": return checkUpdate(r);
		case "/app/appuser/queryallcollect.htm": return queryAllCollect(r);
		case "/app/appuser/querycollect.htm": return queryCollect(r);
		case "/app/appuser/addcollect.htm": return addCollect(r);
		case "/app/appuser/deletecollect.htm": return deleteCollect(r);
		case "/app/keshi/queryall.htm": return keshiAll();
		case "/app/keshi/addnum.htm": return keshiAddNum(r);
		case "/app/hospital/query.htm": return hospitalQuery(r);
		case "/app/hospital/load.htm": return hospitalLoad(r);
		case "/app/hospital/addnum.htm": return hospitalAddNum(r);
		case "/app/doctor/load.htm": return doctorLoad(r);
		case "/app/ask/query.htm": return askQuery(r);
		case "/app/ask/load.htm": return askLoad(r);
		case "/app/ask/add.htm": return askAdd(r);
		case "/app/answer/add.htm": return answerAdd(r);
		case "/app/appraisal/query.htm": return appraisalQuery(r);
		case "/app/appraisal/add.htm": return appraisalAdd(r);
		case "/app/groups/queryusergroups.htm": return userGroups(r);
		case "/app/groups/querygroups.htm": return ok(groupsOut(list("groups")));
		case "/app/groups/querytopics.htm": return queryTopics(r);
		case "/app/groups/addtopic.htm": return addTopic(r);
		case "/app/groups/queryreplys.htm": return queryReplys(r);
		case "/app/groups/addretopic.htm": return addReply(r);
		case "/app/diseasetest/queryall.htm": return testAll();
		case "/app/diseasetest/load.htm": return testLoad(r);
		case "/app/diseases/query.htm": return diseaseQuery(r);
		case "/app/diseases/load.htm": return diseaseLoad(r);
		case "/app/drugs/querytypetree.htm": return drugTree();
		case "/app/drugs/query.htm": return drugQuery(r);
		case "/app/drugs/load.htm": return drugLoad(r);
		case "/app/assays/query.htm": return assayQuery(r);
		case "/app/assays/load.htm": return assayLoad(r);
		case "/app/healthtip/query.htm": return tipQuery(r);
		default:
			return err(1);
		}
	}

	// ---------------------------------------------------------------------------------- helpers

	List<Map<String, Object>> list(String key) {
		return (List<Map<String, Object>>) db.computeIfAbsent(key, k -> new ArrayList<Object>());
	}

	Map<String, Object> config() {
		return (Map<String, Object>) db.get("config");
	}

	static List<Map<String, Object>> sub(Map<String, Object> m, String key) {
		Object o = m.get(key);
		return o == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) o;
	}

	static String s(Object o) {
		if (o == null) return "";
		if (o instanceof Double && (Double) o == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
		return o.toString().trim();
	}

	static String s(Map<String, Object> m, String k) {
		return m == null ? "" : s(m.get(k));
	}

	static long n(Object o) {
		try {
			return (long) Double.parseDouble(s(o));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	Map<String, Object> find(String listKey, String idKey, String id) {
		if (id.isEmpty()) return null;
		for (Map<String, Object> m : list(listKey))
			if (s(m, idKey).equals(id)) return m;
		return null;
	}

	long nextId(String listKey, String idKey) {
		long max = 0;
		for (Map<String, Object> m : list(listKey))
			max = Math.max(max, n(m.get(idKey)));
		return max + 1;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> pick(Map<String, Object> src, String... keys) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String k : keys)
			m.put(k, src.get(k));
		return m;
	}

	static Map<String, Object> ok(Object result) {
		return result == null ? map("statusCode", 8) : map("statusCode", 8, "result", result);
	}

	static Map<String, Object> err(int code) {
		return map("statusCode", code);
	}

	static boolean has(String text, String word) {
		return word.isEmpty() || text.contains(word);
	}

	static String now() {
		return LocalDateTime.now(ZONE).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	static String today() {
		return now().substring(0, 10);
	}

	/** {total, curPage, curPageDatas} for the 1-based page the request names in curPage. */
	static Map<String, Object> page(List<?> rows, Req r, int size) {
		int cur = (int) Math.max(1, n(r.get("curPage")));
		int from = Math.min(rows.size(), (cur - 1) * size);
		return map("total", rows.size(), "curPage", cur, "curPageDatas",
				new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + size))));
	}

	/** Sorts by a field the request names (numbers as numbers), "desc" reverses. */
	static void sort(List<Map<String, Object>> rows, String field, String dir) {
		if (field.isEmpty()) return;
		Comparator<Map<String, Object>> c = (a, b) -> {
			String x = s(a, field), y = s(b, field);
			if (x.matches("-?\\d+(\\.\\d+)?") && y.matches("-?\\d+(\\.\\d+)?"))
				return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
			return x.compareTo(y);
		};
		rows.sort("desc".equalsIgnoreCase(dir) ? c.reversed() : c);
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r = 6378137, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/** "lat,lng" to {lat, lng}, or null. */
	static double[] latLng(String s) {
		String[] p = s.split("[,，]");
		if (p.length != 2) return null;
		try {
			return new double[] { Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Stores the uploaded image parts (image0..image3) and answers their paths joined by ",". */
	String storeFiles(Req r, String dir) {
		List<String> paths = new ArrayList<String>();
		for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
			if (f.getValue().length == 0) continue;
			String name = s(r.fileNames.get(f.getKey())).toLowerCase();
			String ext = name.matches(".*\\.(png|gif|jpeg|jpg)") ? name.substring(name.lastIndexOf('.')) : ".jpg";
			String path = "upload/" + dir + "/" + (++uploadSeq) + ext;
			uploads.put(path, f.getValue());
			paths.add(path);
		}
		return String.join(",", paths);
	}

	// ------------------------------------------------------------------------------------ users

	Map<String, Object> userOut(Map<String, Object> u) {
		return pick(u, "userId", "userName", "userPass", "nickName", "photo", "location", "userType", "status");
	}

	/** The author map that topics and replies carry. */
	Map<String, Object> author(Object userId) {
		Map<String, Object> u = find("users", "userId", s(userId));
		return u == null ? map("userId", userId, "nickName", "", "photo", "", "location", "")
				: pick(u, "userId", "nickName", "photo", "location");
	}

	String nickName(Object userId) {
		return s(find("users", "userId", s(userId)), "nickName");
	}

	void sendSms(Map<String, Object> u) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(s(u, "userId"), code);
		System.out.println("SMS to " + s(u, "userName") + " (userId " + s(u, "userId") + "): 验证码 " + code);
	}

	Out smsCode(Req r) {
		Map<String, Object> u = find("users", "userId", r.get("userId"));
		if (u == null) u = find("users", "userName", r.get("userName"));
		String code = u == null ? null : smsCodes.get(s(u, "userId"));
		return code == null ? text(404, "") : text(200, code);
	}

	Object login(Req r) {
		String type = r.get("userType"), name = r.get("userName");
		if (name.isEmpty()) return err(2);
		if (!type.isEmpty()) { // third-party login: the user is made on the first one
			for (Map<String, Object> u : list("users"))
				if (s(u, "userType").equals(type) && s(u, "userName").equals(name)) return ok(userOut(u));
			Map<String, Object> u = map("userId", nextId("users", "userId"), "userName", name, "userPass", "",
					"nickName", r.get("nickName"), "photo", r.get("photo"), "location", r.get("location"),
					"userType", type, "status", 0L);
			list("users").add(u);
			return ok(userOut(u));
		}
		String pass = r.get("userPass");
		if (pass.isEmpty()) return err(2);
		for (Map<String, Object> u : list("users"))
			if (s(u, "userType").isEmpty() && s(u, "userName").equals(name))
				return s(u, "userPass").equals(pass) ? ok(userOut(u)) : err(3);
		return err(3);
	}

	Object regist(Req r) {
		String name = r.get("userName"), pass = r.get("userPass"), nick = r.get("nickName");
		if (name.isEmpty() || pass.isEmpty() || nick.isEmpty()) return err(2);
		for (Map<String, Object> u : list("users"))
			if (s(u, "userType").isEmpty() && s(u, "userName").equals(name)) return err(4);
		Map<String, Object> u = map("userId", nextId("users", "userId"), "userName", name, "userPass", pass,
				"nickName", nick, "photo", "", "location", r.get("location"), "userType", "", "status", 1L);
		list("users").add(u);
		sendSms(u);
		return ok(userOut(u));
	}

	Object verify(Req r) {
		if (r.get("userId").isEmpty() || r.get("code").isEmpty()) return err(2);
		Map<String, Object> u = find("users", "userId", r.get("userId"));
		if (u == null) return err(6);
		if (!r.get("code").equals(smsCodes.get(s(u, "userId")))) return err(5);
		smsCodes.remove(s(u, "userId"));
		u.put("status", 0L);
		return ok(null);
	}

	Object reverify(Req r) {
		if (r.get("userId").isEmpty()) return err(2);
		Map<String, Object> u = find("users", "userId", r.get("userId"));
		if (u == null) return err(6);
		sendSms(u);
		return ok(null);
	}

	Object update(Req r) {
		if (r.get("userId").isEmpty()) return err(2);
		Map<String, Object> u = find("users", "userId", r.get("userId"));
		if (u == null) return err(6);
		String newPass = r.get("newPass"), nick = r.get("nickName"), location = r.get("location");
		if (newPass.isEmpty() && nick.isEmpty() && location.isEmpty()) return err(2);
		if (!newPass.isEmpty()) {
			if (!s(u, "userPass").equals(r.get("userPass"))) return err(7);
			u.put("userPass", newPass);
		}
		if (!nick.isEmpty()) u.put("nickName", nick);
		if (!location.isEmpty()) u.put("location", location);
		return ok(null);
	}

	Object uploadPhoto(Req r) {
		if (r.get("userId").isEmpty() || !r.files.containsKey("image0")) return err(2);
		Map<String, Object> u = find("users", "userId", r.get("userId"));
		if (u == null) return err(6);
		String path = storeFiles(r, "photo");
		if (path.isEmpty()) return err(2);
		u.put("photo", path);
		return ok(path);
	}

	Object feedback(Req r) {
		if (r.get("userId").isEmpty() || r.get("feedContent").isEmpty()) return err(2);
		if (find("users", "userId", r.get("userId")) == null) return err(6);
		list("feedbacks").add(map("userId", n(r.get("userId")), "feedContent", r.get("feedContent"), "feedDate", now()));
		System.out.println("feedback from userId " + r.get("userId") + ": " + r.get("feedContent"));
		return ok(null);
	}

	/** Compares dotted versions: "1.0" < "1.1" < "1.10". */
	static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length ? n(x[i]) : 0, q = i < y.length ? n(y[i]) : 0;
			if (p != q) return Long.compare(p, q);
		}
		return 0;
	}

	Object checkUpdate(Req r) {
		String v = r.get("v");
		if (v.isEmpty()) return err(2);
		int repType = compareVersion(v, s(config(), "minVersion")) < 0 ? 3
				: compareVersion(v, s(config(), "latestVersion")) < 0 ? 2 : 1;
		return ok(map("repType", repType, "updateLink", BACKEND + "/download/" + s(config(), "apkName")));
	}

	// ------------------------------------------------------------------------------- favourites

	static final String[][] COLLECT = { {}, { "topics", "topicId" }, { "diseases", "diseaseId" }, { "drugs", "drugId" },
			{ "assays", "assayId" }, { "hospitals", "hospId" }, { "doctors", "docId" }, { "tips", "tipId" } };

	/** The favourite item of a type: the entity's fields that the favourites list shows and opens. */
	Map<String, Object> collectItem(int type, String id) {
		Map<String, Object> e = find(COLLECT[type][0], COLLECT[type][1], id);
		if (e == null) return null;
		switch (type) {
		case 1: return topicOut(e);
		case 2: return pick(e, "diseaseId", "diseaseName");
		case 3: return pick(e, "drugId", "drugName");
		case 4: return pick(e, "assayId", "assayName");
		case 5: return pick(e, "hospId", "hospName", "hospIcon", "hospLevel", "address", "location", "phone", "freePhone",
				"url", "onlineChat", "city");
		case 6: return doctorInfo(e, false);
		default: return pick(e, "tipId", "tipTitle");
		}
	}

	List<Map<String, Object>> collectsOf(String userId, String type) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : list("collects"))
			if (s(c, "userId").equals(userId) && (type.isEmpty() || s(c, "collectType").equals(type))) l.add(0, c);
		return l;
	}

	Object queryAllCollect(Req r) {
		if (r.get("userId").isEmpty()) return err(2);
		if (find("users", "userId", r.get("userId")) == null) return err(6);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : collectsOf(r.get("userId"), ""))
			out.add(map("collectType", n(c.get("collectType")), "collectData", s(c, "collectData")));
		return ok(out);
	}

	Object queryCollect(Req r) {
		int type = (int) n(r.get("typeId"));
		if (r.get("userId").isEmpty() || type < 1 || type > 7) return err(2);
		if (find("users", "userId", r.get("userId")) == null) return err(6);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : collectsOf(r.get("userId"), String.valueOf(type))) {
			Map<String, Object> item = collectItem(type, s(c, "collectData"));
			if (item != null) items.add(item);
		}
		return ok(page(items, r, PAGE));
	}

	Object addCollect(Req r) {
		int type = (int) n(r.get("collectType"));
		String userId = r.get("userId"), id = r.get("collectData");
		if (userId.isEmpty() || id.isEmpty() || type < 1 || type > 7) return err(2);
		if (find("users", "userId", userId) == null) return err(6);
		if (collectItem(type, id) == null) return err(9);
		for (Map<String, Object> c : collectsOf(userId, String.valueOf(type)))
			if (s(c, "collectData").equals(id)) return err(10);
		list("collects").add(map("userId", n(userId), "collectType", (long) type, "collectData", id));
		return ok(null);
	}

	Object deleteCollect(Req r) {
		String userId = r.get("userId"), type = r.get("collectType"), id = r.get("collectData");
		if (userId.isEmpty() || type.isEmpty() || id.isEmpty()) return err(2);
		if (find("users", "userId", userId) == null) return err(6);
		for (Map<String, Object> c : collectsOf(userId, type))
			if (s(c, "collectData").equals(id)) {
				list("collects").remove(c);
				return ok(null);
			}
		return err(9);
	}

	// ------------------------------------------------------------------ departments, hospitals

	Object keshiAll() {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(), top = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> d : list("depts")) {
			List<Map<String, Object>> subs = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> sd : sub(d, "subDepts"))
				subs.add(pick(sd, "deptId", "deptName"));
			all.add(map("deptId", d.get("deptId"), "deptName", d.get("deptName"), "subDepts", subs));
			if (Boolean.TRUE.equals(d.get("top"))) {
				Map<String, Object> t = pick(d, "deptId", "deptName", "deptIcon", "askNums", "viewNums");
				Map<String, Object> g = find("groups", "groupId", s(d, "groupId"));
				if (g != null) t.put("groupInfo", pick(g, "groupId", "groupName"));
				top.add(t);
			}
		}
		return ok(map("allDepts", all, "topDepts", top));
	}

	/** The top department holding a department id (its own or a sub-department's). */
	Map<String, Object> topDept(String id) {
		for (Map<String, Object> d : list("depts")) {
			if (s(d, "deptId").equals(id)) return d;
			for (Map<String, Object> sd : sub(d, "subDepts"))
				if (s(sd, "deptId").equals(id)) return d;
		}
		return null;
	}

	/** A department id with its sub-department ids. */
	Set<String> deptIds(String id) {
		Set<String> ids = new HashSet<String>();
		ids.add(id);
		for (Map<String, Object> d : list("depts"))
			if (s(d, "deptId").equals(id))
				for (Map<String, Object> sd : sub(d, "subDepts"))
					ids.add(s(sd, "deptId"));
		return ids;
	}

	Object keshiAddNum(Req r) {
		if (r.get("deptId").isEmpty()) return err(2);
		Map<String, Object> d = topDept(r.get("deptId"));
		if (d == null) return err(9);
		d.put("viewNums", n(d.get("viewNums")) + 1);
		return ok(null);
	}

	static String cityName(String c) {
		return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
	}

	Object hospitalQuery(Req r) {
		String city = cityName(r.get("city")), module = r.get("module"), query = r.get("query");
		Set<String> deptNames = new HashSet<String>();
		if (!module.isEmpty()) {
			deptNames.add(module);
			for (Map<String, Object> d : list("depts"))
				if (s(d, "deptName").equals(module))
					for (Map<String, Object> sd : sub(d, "subDepts"))
						deptNames.add(s(sd, "deptName"));
		}
		double[] me = latLng(r.get("location"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> h : list("hospitals")) {
			if (!city.isEmpty() && !cityName(s(h, "city")).equals(city)) continue;
			if (!has(s(h, "hospName") + s(h, "address"), query)) continue;
			if (!deptNames.isEmpty() && Arrays.stream(s(h, "dept").split("[（）()、，,\\s]+")).noneMatch(deptNames::contains))
				continue;
			Map<String, Object> item = pick(h, HOSP);
			double[] at = latLng(s(h, "location"));
			item.put("distance", me == null || at == null ? 0.0
					: Math.round(distance(me[0], me[1], at[0], at[1]) * 10) / 10.0);
			rows.add(item);
		}
		if (me != null) rows.sort(Comparator.comparingDouble(m -> (Double) m.get("distance")));
		return ok(page(rows, r, PAGE));
	}

	Object hospitalLoad(Req r) {
		if (r.get("hospId").isEmpty()) return err(2);
		Map<String, Object> h = find("hospitals", "hospId", r.get("hospId"));
		if (h == null) return err(9);
		Map<String, Object> out = pick(h, HOSP);
		out.putAll(pick(h, "dept", "route", "note"));
		return ok(out);
	}

	Object hospitalAddNum(Req r) {
		if (r.get("hospId").isEmpty()) return err(2);
		Map<String, Object> h = find("hospitals", "hospId", r.get("hospId"));
		if (h == null) return err(9);
		h.put("viewNums", n(h.get("viewNums")) + 1);
		return ok(null);
	}

	// --------------------------------------------------------- doctors, questions, appraisals

	Map<String, Object> doctorInfo(Map<String, Object> d, boolean withNote) {
		String id = s(d, "docId");
		long answers = 0, evalSum = 0, evalNum = 0;
		for (Map<String, Object> q : list("questions"))
			if (s(q, "docId").equals(id)) answers++;
		for (Map<String, Object> a : list("appraisals"))
			if (s(a, "docId").equals(id)) {
				evalSum += n(a.get("point"));
				evalNum++;
			}
		Map<String, Object> out = pick(d, "docId", "docName", "icon", "position");
		out.put("answerNum", answers);
		out.putAll(pick(d, "expert", "hospital"));
		out.put("evalSum", evalSum);
		out.put("evalNum", evalNum);
		if (withNote) out.put("note", d.get("note"));
		return out;
	}

	Object doctorLoad(Req r) {
		if (r.get("docId").isEmpty()) return err(2);
		Map<String, Object> d = find("doctors", "docId", r.get("docId"));
		return d == null ? err(9) : ok(doctorInfo(d, true));
	}

	List<Map<String, Object>> answersOut(Map<String, Object> q) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : sub(q, "answers"))
			out.add(pick(a, "answerDate", "content", "pics", "answerType"));
		return out;
	}

	Object askQuery(Req r) {
		Set<String> depts = r.get("typeId").isEmpty() ? null : deptIds(r.get("typeId"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> q : list("questions")) {
			if (depts != null && !depts.contains(s(q, "dept"))) continue;
			if (!r.get("userId").isEmpty() && !s(q, "userId").equals(r.get("userId"))) continue;
			if (!r.get("docId").isEmpty() && !s(q, "docId").equals(r.get("docId"))) continue;
			rows.add(q);
		}
		sort(rows, r.get("sort"), r.get("dir"));
		Map<String, Object> page = page(rows, r, PAGE);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> q : (List<Map<String, Object>>) page.get("curPageDatas")) {
			Map<String, Object> item = pick(q, "questionId", "questionTitle", "questionDate", "dept", "isAnonymous");
			item.put("userInfo", map("nickName", nickName(q.get("userId"))));
			Map<String, Object> d = find("doctors", "docId", s(q, "docId"));
			if (d != null) item.put("doctorInfo", doctorInfo(d, false));
			item.put("answers", answersOut(q));
			items.add(item);
		}
		page.put("curPageDatas", items);
		return ok(page);
	}

	Object askLoad(Req r) {
		if (r.get("questionId").isEmpty()) return err(2);
		Map<String, Object> q = find("questions", "questionId", r.get("questionId"));
		if (q == null) return err(9);
		Map<String, Object> out = pick(q, "questionId", "questionDate", "questionCondition", "pics");
		Map<String, Object> d = find("doctors", "docId", s(q, "docId"));
		if (d != null) out.put("doctorInfo", doctorInfo(d, false));
		out.put("answers", answersOut(q));
		return ok(out);
	}

	Object askAdd(Req r) {
		String userId = r.get("userId"), deptId = r.get("deptId");
		if (userId.isEmpty() || deptId.isEmpty() || r.get("questionTitle").isEmpty()
				|| r.get("questionCondition").isEmpty()) return err(2);
		if (find("users", "userId", userId) == null) return err(6);
		Map<String, Object> top = topDept(deptId);
		if (top == null) return err(9);
		Map<String, Object> q = map("questionId", nextId("questions", "questionId"), "questionTitle",
				r.get("questionTitle"), "questionDate", now().substring(0, 16), "questionCondition",
				r.get("questionCondition"), "pics", storeFiles(r, "ask"), "dept", n(deptId), "userId", n(userId),
				"isAnonymous", "true".equals(r.get("isAnonymous")), "sex", r.get("sex"), "age", r.get("age"), "city",
				r.get("city"), "answers", new ArrayList<Object>());
		list("questions").add(q);
		top.put("askNums", n(top.get("askNums")) + 1);
		return ok(null);
	}

	Object answerAdd(Req r) {
		String askId = r.get("askId"), userId = r.get("userId"), type = r.get("answerType");
		if (askId.isEmpty() || userId.isEmpty() || !(type.equals("1") || type.equals("2"))) return err(2);
		if (r.get("content").isEmpty() && r.files.isEmpty()) return err(2);
		if (find("users", "userId", userId) == null) return err(6);
		Map<String, Object> q = find("questions", "questionId", askId);
		if (q == null) return err(9);
		((List<Object>) q.computeIfAbsent("answers", k -> new ArrayList<Object>())).add(map("answerDate",
				now().substring(0, 16), "content", r.get("content"), "pics", storeFiles(r, "answer"), "answerType",
				n(type), "userId", n(userId)));
		return ok(null);
	}

	Object appraisalQuery(Req r) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : list("appraisals"))
			if (r.get("docId").isEmpty() || s(a, "docId").equals(r.get("docId"))) rows.add(a);
		sort(rows, r.get("sort"), r.get("dir"));
		Map<String, Object> page = page(rows, r, PAGE);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : (List<Map<String, Object>>) page.get("curPageDatas")) {
			Map<String, Object> item = pick(a, "point", "content", "evalTime");
			item.put("userInfo", map("nickName", nickName(a.get("userId"))));
			items.add(item);
		}
		page.put("curPageDatas", items);
		return ok(page);
	}

	Object appraisalAdd(Req r) {
		String userId = r.get("userId"), docId = r.get("docId"), point = r.get("point");
		if (userId.isEmpty() || docId.isEmpty() || r.get("content").isEmpty() || !point.matches("[0-5]")) return err(2);
		if (find("users", "userId", userId) == null) return err(6);
		if (find("doctors", "docId", docId) == null) return err(9);
		list("appraisals").add(map("evalId", nextId("appraisals", "evalId"), "docId", n(docId), "userId", n(userId), "point",
				n(point), "content", r.get("content"), "evalTime", now().substring(0, 16)));
		return ok(null);
	}

	// ------------------------------------------------------------------ circles, topics, replies

	List<Map<String, Object>> repliesOf(String topicId) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> re : list("replys"))
			if (s(re, "topicId").equals(topicId)) l.add(re);
		return l;
	}

	List<Map<String, Object>> groupsOut(List<Map<String, Object>> groups) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		String today = today();
		for (Map<String, Object> g : groups) {
			long topicNum = 0, replyNum = 0, todayTopics = 0, todayReplies = 0;
			List<Map<String, Object>> topics = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> t : list("topics")) {
				if (!s(t, "groupId").equals(s(g, "groupId"))) continue;
				topics.add(t);
				topicNum++;
				if (s(t, "createDate").startsWith(today)) todayTopics++;
				for (Map<String, Object> re : repliesOf(s(t, "topicId"))) {
					replyNum++;
					if (s(re, "createDate").startsWith(today)) todayReplies++;
				}
			}
			sort(topics, "createDate", "desc");
			List<Map<String, Object>> last = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> t : topics.subList(0, Math.min(3, topics.size())))
				last.add(map("title", t.get("title")));
			Map<String, Object> item = pick(g, "groupId", "groupName", "groupIcon");
			item.putAll(map("todayTopicNum", todayTopics, "todayReplyNum", todayReplies, "topicNum", topicNum, "replyNum",
					replyNum, "lastTopics", last));
			out.add(item);
		}
		return out;
	}

	Object userGroups(Req r) {
		List<Map<String, Object>> chosen = new ArrayList<Map<String, Object>>();
		List<String> ids = Arrays.asList(r.get("query").split(","));
		for (Map<String, Object> g : list("groups"))
			if (r.get("query").isEmpty() ? Boolean.TRUE.equals(g.get("isDefault")) : ids.contains(s(g, "groupId")))
				chosen.add(g);
		return ok(groupsOut(chosen));
	}

	static String shortTime(String date) {
		return date.length() >= 16 ? date.substring(5, 16) : date;
	}

	Map<String, Object> topicOut(Map<String, Object> t) {
		Map<String, Object> out = pick(t, "topicId", "title", "status");
		out.put("replyNum", (long) repliesOf(s(t, "topicId")).size());
		out.putAll(pick(t, "readNum", "createDate", "lastReplyDate"));
		out.put("lastTimeString", shortTime(s(t, "lastReplyDate")));
		out.put("createTimeString", shortTime(s(t, "createDate")));
		out.putAll(pick(t, "content", "pics"));
		out.put("userInfo", author(t.get("userId")));
		Map<String, Object> g = find("groups", "groupId", s(t, "groupId"));
		out.put("groupInfo", g == null ? map("groupId", t.get("groupId"), "groupName", "") : pick(g, "groupId", "groupName"));
		return out;
	}

	Object queryTopics(Req r) {
		String groupId = r.get("groupId"), query = r.get("query"), userId = r.get("userId");
		long status = n(r.get("status"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : list("topics")) {
			if (!groupId.isEmpty() && !s(t, "groupId").equals(groupId)) continue;
			if (!userId.isEmpty() && !s(t, "userId").equals(userId)) continue;
			if (!has(s(t, "title") + "\n" + s(t, "content"), query)) continue;
			if (status != 0 && (n(t.get("status")) & status) == 0) continue; // 6 = featured (4) + recommended (2)
			rows.add(t);
		}
		sort(rows, r.get("sort").isEmpty() ? "lastReplyDate" : r.get("sort"), r.get("dir").isEmpty() ? "desc" : r.get("dir"));
		Map<String, Object> page = page(rows, r, PAGE);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : (List<Map<String, Object>>) page.get("curPageDatas"))
			items.add(topicOut(t));
		page.put("curPageDatas", items);
		return ok(page);
	}

	Object addTopic(Req r) {
		String userId = r.get("userId"), groupId = r.get("groupId");
		if (userId.isEmpty() || groupId.isEmpty() || r.get("title").isEmpty() || r.get("content").isEmpty()) return err(2);
		if (find("users", "userId", userId) == null) return err(6);
		if (find("groups", "groupId", groupId) == null) return err(9);
		String date = now();
		list("topics").add(map("topicId", nextId("topics", "topicId"), "groupId", n(groupId), "userId", n(userId),
				"title", r.get("title"), "content", r.get("content"), "pics", storeFiles(r, "topic"), "status", 0L,
				"readNum", 0L, "createDate", date, "lastReplyDate", date));
		return ok(null);
	}

	Map<String, Object> subReplyOut(Map<String, Object> re) {
		Map<String, Object> out = pick(re, "reId");
		out.put("userInfo", author(re.get("userId")));
		out.putAll(pick(re, "reTitle", "createDate", "content", "pics"));
		return out;
	}

	List<Map<String, Object>> subRepliesOf(String reId) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> re : list("replys"))
			if (s(re, "replyReId").equals(reId)) l.add(re);
		sort(l, "reId", "asc");
		return l;
	}

	Map<String, Object> floorOut(Map<String, Object> re) {
		Map<String, Object> out = pick(re, "reId", "floors", "createDate", "content", "pics");
		out.put("userInfo", author(re.get("userId")));
		List<Map<String, Object>> subs = subRepliesOf(s(re, "reId")), shown = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> sr : subs.subList(0, Math.min(EMBEDDED_SUBS, subs.size())))
			shown.add(subReplyOut(sr));
		out.put("curReplys", map("total", (long) subs.size(), "curPageDatas", shown));
		return out;
	}

	/**
	 * Floors of a topic (topicId) or sub-replies of a floor (reId), by reId. With queryId the page is
	 * the rows after that reply and total counts only those; otherwise curPage names the page.
	 */
	Object queryReplys(Req r) {
		String reId = r.get("reId"), topicId = r.get("topicId"), queryId = r.get("queryId");
		boolean desc = "desc".equalsIgnoreCase(r.get("dir"));
		Map<String, Object> topic = null;
		List<Map<String, Object>> rows;
		if (!reId.isEmpty()) {
			if (find("replys", "reId", reId) == null) return err(9);
			rows = subRepliesOf(reId);
		} else {
			if (topicId.isEmpty()) return err(2);
			topic = find("topics", "topicId", topicId);
			if (topic == null) return err(9);
			rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> re : repliesOf(topicId))
				if (s(re, "replyReId").isEmpty() && (r.get("userId").isEmpty() || s(re, "userId").equals(r.get("userId"))))
					rows.add(re);
			if (queryId.isEmpty() && r.get("curPage").isEmpty()) topic.put("readNum", n(topic.get("readNum")) + 1);
		}
		sort(rows, "reId", desc ? "desc" : "asc");
		Map<String, Object> page;
		if (!queryId.isEmpty()) {
			long q = n(queryId);
			rows.removeIf(re -> desc ? n(re.get("reId")) >= q : n(re.get("reId")) <= q);
			page = map("total", rows.size(), "curPageDatas", new ArrayList<Object>(rows.subList(0, Math.min(PAGE, rows.size()))));
		} else {
			page = page(rows, r, PAGE);
		}
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> re : (List<Map<String, Object>>) page.get("curPageDatas"))
			items.add(topic == null ? subReplyOut(re) : floorOut(re));
		if (topic == null) return ok(map("total", page.get("total"), "pageSize", PAGE, "curPageDatas", items));
		Map<String, Object> out = topicOut(topic);
		out.put("curReplys", map("total", page.get("total"), "pageSize", PAGE, "totalPage",
				Math.max(1, (rows.size() + PAGE - 1) / PAGE), "curPageDatas", items));
		return ok(out);
	}

	Object addReply(Req r) {
		String topicId = r.get("topicId"), userId = r.get("userId"), floorId = r.get("replyReId");
		if (topicId.isEmpty() || userId.isEmpty() || (r.get("content").isEmpty() && r.files.isEmpty())) return err(2);
		if (find("users", "userId", userId) == null) return err(6);
		Map<String, Object> topic = find("topics", "topicId", topicId);
		if (topic == null) return err(9);
		long floors = 0;
		if (!floorId.isEmpty()) {
			Map<String, Object> floor = find("replys", "reId", floorId);
			if (floor == null || !s(floor, "topicId").equals(topicId) || !s(floor, "replyReId").isEmpty()) return err(9);
		} else {
			for (Map<String, Object> re : repliesOf(topicId))
				if (s(re, "replyReId").isEmpty()) floors = Math.max(floors, n(re.get("floors")));
			floors++;
		}
		String date = now();
		Map<String, Object> re = map("reId", nextId("replys", "reId"), "topicId", n(topicId), "replyReId",
				floorId.isEmpty() ? "" : n(floorId), "userId", n(userId), "content", r.get("content"), "pics",
				storeFiles(r, "reply"), "createDate", date, "reTitle", r.get("reTitle"));
		if (floorId.isEmpty()) re.put("floors", floors);
		list("replys").add(re);
		topic.put("lastReplyDate", date);
		return ok(null);
	}

	// ------------------------------------------------------------------ self-tests, encyclopedia

	Object testAll() {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : list("diseaseTests")) {
			List<Map<String, Object>> tests = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> d : sub(t, "diseaseTests"))
				tests.add(pick(d, "testId", "testName"));
			out.add(map("typeName", t.get("typeName"), "diseaseTests", tests));
		}
		return ok(out);
	}

	Object testLoad(Req r) {
		if (r.get("testId").isEmpty()) return err(2);
		for (Map<String, Object> t : list("diseaseTests"))
			for (Map<String, Object> d : sub(t, "diseaseTests"))
				if (s(d, "testId").equals(r.get("testId"))) return ok(pick(d, "testIntro", "testDesc", "testResult"));
		return err(9);
	}

	Object diseaseQuery(Req r) {
		String word = r.get("query"), area = r.get("queryName");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> d : list("diseases"))
			if (!word.isEmpty() ? s(d, "diseaseName").contains(word) : has(s(d, "areas"), area)) rows.add(d);
		rows.sort(Comparator.comparing((Map<String, Object> d) -> s(d, "pinyin")).thenComparingLong(d -> n(d.get("diseaseId"))));
		Map<String, Object> page = page(rows, r, PAGE);
		List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> d : (List<Map<String, Object>>) page.get("curPageDatas")) {
			Map<String, Object> g = groups.isEmpty() ? null : groups.get(groups.size() - 1);
			if (g == null || !s(g, "pinyin").equals(s(d, "pinyin")))
				groups.add(g = map("pinyin", s(d, "pinyin"), "diseases", new ArrayList<Object>()));
			((List<Object>) g.get("diseases")).add(pick(d, "diseaseId", "diseaseName"));
		}
		page.put("curPageDatas", groups);
		return ok(page);
	}

	Object diseaseLoad(Req r) {
		if (r.get("diseaseId").isEmpty()) return err(2);
		Map<String, Object> d = find("diseases", "diseaseId", r.get("diseaseId"));
		return d == null ? err(9) : ok(pick(d, "diseaseId", "diseasePic", "diseaseName", "areas", "departments", "summary",
				"symptom", "pathogen", "prevent", "medication", "complication", "examine"));
	}

	// -------------------------------------------------------------------- drugs, assays, tips

	Object drugTree() {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : list("drugTypes")) {
			List<Map<String, Object>> subs = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> st : sub(t, "subTypes"))
				subs.add(pick(st, "typeId", "typeName"));
			out.add(map("typeName", t.get("typeName"), "subTypes", subs));
		}
		return ok(out);
	}

	/** A type id with the ids of its sub-types, from a list of {typeId, typeName, subTypes}. */
	Set<String> typeIds(String listKey, String id) {
		Set<String> ids = new HashSet<String>();
		ids.add(id);
		for (Map<String, Object> t : list(listKey))
			if (s(t, "typeId").equals(id))
				for (Map<String, Object> st : sub(t, "subTypes"))
					ids.add(s(st, "typeId"));
		return ids;
	}

	Object drugQuery(Req r) {
		String word = r.get("query");
		Set<String> types = r.get("typeId").isEmpty() ? null : typeIds("drugTypes", r.get("typeId"));
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> d : list("drugs"))
			if ((types == null || types.contains(s(d, "typeId"))) && has(s(d, "drugName") + "\n" + s(d, "producer"), word))
				items.add(pick(d, "drugId", "drugName", "producer", "drugPic", "isPrescription", "isMedicare"));
		return ok(page(items, r, PAGE));
	}

	Object drugLoad(Req r) {
		if (r.get("drugId").isEmpty()) return err(2);
		Map<String, Object> d = find("drugs", "drugId", r.get("drugId"));
		return d == null ? err(9)
				: ok(pick(d, "drugId", "drugPic", "drugName", "producer", "isPrescription", "isMedicare", "drugInfo"));
	}

	Map<String, Object> assayOut(Map<String, Object> a) {
		String typeName = "";
		for (Map<String, Object> t : list("assayTypes"))
			for (Map<String, Object> st : sub(t, "subTypes"))
				if (s(st, "typeId").equals(s(a, "typeId"))) typeName = s(st, "typeName");
		Map<String, Object> out = pick(a, "assayId", "assayName", "assayImg");
		out.put("assayType", map("typeName", typeName));
		out.putAll(pick(a, "assayContent", "assayValue", "assayUseful"));
		return out;
	}

	Object assayQuery(Req r) {
		String word = r.get("query"), typeId = r.get("typeId");
		Map<String, Object> top = null;
		if (word.isEmpty()) {
			for (Map<String, Object> t : list("assayTypes"))
				if (typeId.isEmpty() ? s(t, "typeName").equals(r.get("typeName")) : s(t, "typeId").equals(typeId)) top = t;
			if (top != null) typeId = s(top, "typeId");
		}
		Set<String> types = word.isEmpty() && !typeId.isEmpty() ? typeIds("assayTypes", typeId) : null;
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : list("assays"))
			if ((types == null || types.contains(s(a, "typeId"))) && has(s(a, "assayName"), word)) items.add(assayOut(a));
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		if (top != null) { // sub-types only for a top-level type, never for a sub-type or a search
			List<Map<String, Object>> subs = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> st : sub(top, "subTypes"))
				subs.add(pick(st, "typeId", "typeName"));
			out.put("subTypes", subs);
		}
		out.put("data", page(items, r, PAGE));
		return ok(out);
	}

	Object assayLoad(Req r) {
		if (r.get("assayId").isEmpty()) return err(2);
		Map<String, Object> a = find("assays", "assayId", r.get("assayId"));
		return a == null ? err(9) : ok(assayOut(a));
	}

	Object tipQuery(Req r) {
		String word = r.get("query"), typeId = r.get("typeId");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : list("tips"))
			if ((typeId.isEmpty() || s(t, "typeId").equals(typeId)) && has(s(t, "tipTitle") + "\n" + s(t, "tipContent"), word))
				rows.add(t);
		sort(rows, "tipId", "desc");
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : rows)
			items.add(pick(t, "tipId", "tipTitle"));
		return ok(page(items, r, PAGE));
	}

	Out tipPreview(Req r) {
		Map<String, Object> t = find("tips", "tipId", r.get("tipId"));
		if (t == null) return html(404, "数据不存在", "");
		return html(200, s(t, "tipTitle"), "<p>" + s(t, "tipDate") + "</p>" + s(t, "tipContent"));
	}

	// ------------------------------------------------------------ recommended apps (port 84)

	Object recommends(Req r) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : list("apps"))
			items.add(pick(a, "appName", "appImage", "appDesc", "appLink"));
		Map<String, Object> page = page(items, r, PAGE);
		return ok(map("curPage", page.get("curPage"), "totalPage", (items.size() + PAGE - 1) / PAGE, "curPageDatas",
				page.get("curPageDatas")));
	}

	// ------------------------------------------------------------------------ Baidu (port 80)

	Object geocoder(Req r) {
		// Only location is read: the ak key and the output parameter that Baidu's web services
		// take are ignored here, and the answer is always JSON.
		double[] at = latLng(r.get("location"));
		if (at == null) return map("status", 2, "message", "Parameter Invalid");
		Map<String, Object> best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Map<String, Object> c : list("cities")) {
			double d = distance(at[0], at[1], ((Number) c.get("lat")).doubleValue(), ((Number) c.get("lng")).doubleValue());
			if (d < bestDistance) {
				bestDistance = d;
				best = c;
			}
		}
		// Baidu's reverse geocoder also returns formatted_address and fills addressComponent with
		// district, street and street number; this stub gives only the city and province of the
		// nearest listed city.
		return map("status", 0, "result", map("addressComponent", pick(best, "city", "province")));
	}

	Object placeSearch(Req r) {
		double[] at = latLng(r.get("location"));
		if (at == null) return map("status", 2, "message", "Parameter Invalid");
		double radius = r.get("radius").isEmpty() ? Double.MAX_VALUE : n(r.get("radius"));
		String word = r.get("query");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		Map<Map<String, Object>, Double> dist = new IdentityHashMap<Map<String, Object>, Double>();
		for (Map<String, Object> p : list("pharmacies")) {
			Map<String, Object> loc = (Map<String, Object>) p.get("location");
			double d = distance(at[0], at[1], ((Number) loc.get("lat")).doubleValue(), ((Number) loc.get("lng")).doubleValue());
			if (d > radius || !(has(s(p, "name"), word) || s(p, "tag").contains(word))) continue;
			// A real Baidu place result carries more fields, such as detail and street_id; this
			// stub answers with these five only.
			Map<String, Object> item = pick(p, "name", "address", "location", "telephone", "uid");
			dist.put(item, d);
			rows.add(item);
		}
		rows.sort(Comparator.comparingDouble(dist::get));
		int size = (int) n(r.get(r.get("page_size").isEmpty() ? "pageSize" : "page_size"));
		size = size <= 0 ? PAGE : Math.min(size, 20);
		Req paging = new Req(); // the code pages with curPage (1-based); Baidu's own page_num is 0-based
		paging.p.put("curPage", !r.get("curPage").isEmpty() ? r.get("curPage")
				: String.valueOf(n(r.get("page_num")) + 1));
		Map<String, Object> page = page(rows, paging, size);
		// Baidu's place search answers status, message, total and results with no curPage field;
		// this stub adds curPage, the 1-based page it served.
		return map("status", 0, "message", "ok", "total", page.get("total"), "curPage", page.get("curPage"), "results",
				page.get("curPageDatas"));
	}

	// ------------------------------------------------------------------------ images, files

	Out image(Req r) {
		byte[] up = uploads.get(r.path.substring(1));
		if (up != null) {
			boolean png = up.length > 1 && (up[0] & 0xFF) == 0x89 && up[1] == 'P';
			boolean jpg = up.length > 1 && (up[0] & 0xFF) == 0xFF && (up[1] & 0xFF) == 0xD8;
			return new Out(200, png ? "image/png" : jpg ? "image/jpeg" : "application/octet-stream", up);
		}
		int w = 64, h = 64;
		String size = r.get("size");
		if (size.matches("\\d+x\\d+")) {
			w = (int) Math.max(1, Math.min(256, n(size.split("x")[0])));
			h = (int) Math.max(1, Math.min(256, n(size.split("x")[1])));
		}
		int[] palette = { 0x4CAF50, 0x2196F3, 0xFF9800, 0x9C27B0, 0xF44336, 0x009688, 0x795548, 0x3F51B5 };
		return new Out(200, "image/png", png(w, h, palette[Math.floorMod(r.path.hashCode(), palette.length)]));
	}

	/** A solid-colour RGB PNG. */
	static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				for (int y = 0; y < h; y++) {
					z.write(0);
					for (int x = 0; x < w; x++) {
						z.write(rgb >> 16);
						z.write(rgb >> 8);
						z.write(rgb);
					}
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
			byte[] ihdr = { 0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0 };
			chunk(out, "IHDR", ihdr);
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		int len = data.length;
		out.write(new byte[] { (byte) (len >> 24), (byte) (len >> 16), (byte) (len >> 8), (byte) len });
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}

	/** The update package: an empty zip archive (end-of-central-directory record only). */
	static byte[] emptyZip() {
		byte[] b = new byte[22];
		b[0] = 'P';
		b[1] = 'K';
		b[2] = 5;
		b[3] = 6;
		return b;
	}
}
