/*
 * Stand-in for the vendor's server (Constant.BACK_ADDRESS / PRO_ADDRESS, http://203.0.113.10:8088/DeviceApp/
 * and deviceAppEN/), which no run or test may call. It answers the app's calls (products, promotions,
 * dealers, contact details, update, feedback, pictures and the APK) from vendor-data.tsv beside this file.
 * The app reaches it through the system property imeter.server (see Constant.getBackAddress()).
 *
 * From the repo root: java stubs/server/VendorServer.java 8088
 * From a test:        HttpServer server = VendorServer.start(0); ... server.stop(0);
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import javax.imageio.ImageIO;

public class VendorServer {

	static final Path DATA = Paths.get("stubs", "server", "vendor-data.tsv");
	static final Path FEEDBACK = Paths.get("target", "vendor-feedback.txt");
	static final int PAGE_SIZE = 12; // Constant.MAX_SIZE_PER_PAGE

	private final Map<String, List<String[]>> data = new HashMap<String, List<String[]>>();
	private final Set<String> files = new HashSet<String>(); // pictures and APKs named in the data
	private final byte[] png;

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
		System.out.println("vendor server stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	/** Starts on the loopback address; port 0 takes a free port (read it from getAddress()). */
	public static HttpServer start(int port) throws IOException {
		VendorServer vendor = new VendorServer();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", vendor::handle);
		server.start();
		return server;
	}

	VendorServer() throws IOException {
		for (String line : Files.readAllLines(DATA, StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] cols = line.split("\t", -1);
			data.computeIfAbsent(cols[0], k -> new ArrayList<String[]>()).add(cols);
		}
		for (String[] p : rows("product")) {
			files.add(p[7]);
			files.addAll(list(p[8]));
		}
		for (String[] b : rows("promotion")) {
			files.add(b[5]);
			files.addAll(list(b[6]));
		}
		for (String[] v : rows("version"))
			files.add(v[2]);
		// 单色占位图
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 320; x++)
			for (int y = 0; y < 240; y++)
				image.setRGB(x, y, 0x6DB38F);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		png = out.toByteArray();
	}

	void handle(HttpExchange ex) throws IOException {
		String[] path = ex.getRequestURI().getPath().split("/", 3); // "", DeviceApp, call
		if (path.length < 3 || !(path[1].equals("DeviceApp") || path[1].equals("deviceAppEN"))) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String upload = "http://" + ex.getRequestHeaders().getFirst("Host") + "/" + path[1] + "/upload/";
		Object answer;
		switch (path[2]) {
			case "getProductDym.do":
				answer = products(q, upload);
				break;
			case "getBussinessDym.do":
				answer = promotions(q, upload);
				break;
			case "getSalerAddress.do":
				answer = dealers(q);
				break;
			case "getContactMessage.do":
				answer = contact();
				break;
			case "getUpdateDym.do":
				answer = update(upload);
				break;
			case "addFeedBack.do":
				answer = feedback(q.get("comment"));
				break;
			default:
				String name = path[2].startsWith("upload/") ? path[2].substring(7) : "";
				if (!files.contains(name))
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else if (name.endsWith(".apk"))
					send(ex, 200, "application/vnd.android.package-archive", ("stand-in APK " + name + "\n").repeat(64).getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, "image/png", png);
				return;
		}
		send(ex, 200, "application/json; charset=UTF-8", json(answer).getBytes(StandardCharsets.UTF_8));
	}

	// ?type=T&page=P: 类型 T 的产品，从第 P 条起；?pro_id=X: 该产品的图片
	Object products(Map<String, String> q, String upload) {
		if (q.containsKey("pro_id")) {
			String[] p = find("product", 2, q.get("pro_id"));
			return p == null ? map("status", 0) : map("status", 1, "data", photos(p[8], upload));
		}
		List<Object> all = new ArrayList<Object>();
		for (String[] p : rows("product"))
			if (p[1].equals(q.get("type")))
				all.add(map("pro_id", p[2], "product_type", p[1], "product_name", p[3], "product_intro", p[4],
						"product_price", p[5], "product_address", p[6], "icon", upload + p[7]));
		return map("total", all.size(), "data", page(all, q));
	}

	// ?page=P: 促销列表；?buss_id=X: 该促销的图片（没有图片时 data 为空）
	Object promotions(Map<String, String> q, String upload) {
		if (q.containsKey("buss_id")) {
			String[] b = find("promotion", 1, q.get("buss_id"));
			return b == null ? map("status", 0, "data", new ArrayList<Object>()) : map("status", 1, "data", photos(b[6], upload));
		}
		List<Object> all = new ArrayList<Object>();
		for (String[] b : rows("promotion"))
			all.add(map("buss_id", b[1], "popular_intro", b[2], "popular_web", b[3], "popular_time", b[4],
					"popular_picture", upload + b[5]));
		return map("total", all.size(), "data", page(all, q));
	}

	// is_tag=0: 国家/城市/区域树；否则按 is_country、is_city、is_zero 过滤的经销商，从第 page 条起
	Object dealers(Map<String, String> q) {
		if ("0".equals(q.get("is_tag"))) {
			Map<String, Map<String, Set<String>>> tree = new LinkedHashMap<String, Map<String, Set<String>>>();
			for (String kind : new String[] { "region", "dealer" })
				for (String[] r : rows(kind))
					tree.computeIfAbsent(r[1], k -> new LinkedHashMap<String, Set<String>>())
							.computeIfAbsent(r[2], k -> new LinkedHashSet<String>()).add(r[3]);
			List<Object> countries = new ArrayList<Object>();
			tree.forEach((country, cities) -> {
				List<Object> cityList = new ArrayList<Object>();
				cities.forEach((city, zeros) -> {
					List<Object> zeroList = new ArrayList<Object>();
					for (String zero : zeros)
						zeroList.add(map("zero", zero));
					cityList.add(map("city", city, "dataZero", zeroList));
				});
				countries.add(map("country", country, "dataCity", cityList));
			});
			return map("data", countries);
		}
		List<Object> found = new ArrayList<Object>();
		for (String[] d : rows("dealer"))
			if (matches(q.get("is_country"), d[1]) && matches(q.get("is_city"), d[2]) && matches(q.get("is_zero"), d[3]))
				found.add(map("salerName", d[4], "salerCode", d[5], "address", d[6], "phone", d[7], "qqAddress", d[8],
						"address_jingdu", d[9], "address_weidu", d[10], "is_tag", d[11]));
		return found.isEmpty() ? map("status", 0) : map("status", 1, "count", found.size(), "data", page(found, q));
	}

	Object contact() {
		Map<String, Object> answer = map("status", 1);
		for (String[] c : rows("contact"))
			answer.put(c[1], c[2]);
		return answer;
	}

	Object update(String upload) {
		String[] latest = null;
		for (String[] v : rows("version"))
			if (latest == null || Integer.parseInt(v[1]) > Integer.parseInt(latest[1]))
				latest = v;
		return latest == null ? map("status", 0)
				: map("status", 1, "version_code", Integer.parseInt(latest[1]), "download_path", upload + latest[2]);
	}

	// 意见反馈：追加到 target/vendor-feedback.txt
	Object feedback(String comment) throws IOException {
		if (comment == null || comment.isEmpty())
			return map("status", 0);
		Files.createDirectories(FEEDBACK.getParent());
		Files.write(FEEDBACK, (comment + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		return map("status", 1);
	}

	List<String[]> rows(String kind) {
		return data.getOrDefault(kind, new ArrayList<String[]>());
	}

	String[] find(String kind, int column, String id) {
		for (String[] r : rows(kind))
			if (r[column].equals(id))
				return r;
		return null;
	}

	static boolean matches(String wanted, String value) {
		return wanted == null || wanted.equals(value);
	}

	static List<String> list(String names) {
		return names.isEmpty() ? new ArrayList<String>() : Arrays.asList(names.split(","));
	}

	static List<Object> photos(String names, String upload) {
		List<Object> photos = new ArrayList<Object>();
		for (String name : list(names))
			photos.add(map("product_photo", upload + name));
		return photos;
	}

	// page = 客户端已有的条数
	static List<Object> page(List<Object> all, Map<String, String> q) {
		int from = Math.min(Integer.parseInt(q.getOrDefault("page", "0")), all.size());
		return all.subList(from, Math.min(from + PAGE_SIZE, all.size()));
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	static String json(Object value) {
		if (value instanceof Map) {
			StringJoiner s = new StringJoiner(",", "{", "}");
			((Map<?, ?>) value).forEach((k, v) -> s.add(json(k) + ":" + json(v)));
			return s.toString();
		}
		if (value instanceof List) {
			StringJoiner s = new StringJoiner(",", "[", "]");
			for (Object v : (List<?>) value)
				s.add(json(v));
			return s.toString();
		}
		if (value instanceof Number)
			return value.toString();
		StringBuilder s = new StringBuilder("\"");
		for (char c : value.toString().toCharArray())
			s.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return s.append('"').toString();
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
