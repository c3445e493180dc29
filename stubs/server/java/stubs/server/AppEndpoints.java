/*
 * Part of the stand-in server (see StubServer): the app's services, shop, bus, article comment and release
 * endpoints, and the barcode server's product pages.
 */
package stubs.server;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class AppEndpoints {
	/** Comments posted to news/comment, by article id. */
	static final Map<String, List<String>> COMMENTS = new ConcurrentHashMap<>();

	private AppEndpoints() {
	}

	static void register(StubServer s) {
		s.route("app-server.example", "/about/release", AppEndpoints::release);
		s.route("app-server.example", "/download/", AppEndpoints::download);
		// WebActivity (news.example), QueWebActivity (pocket.portal.example), GovWebActivity (pocket.example)
		s.route(null, "/news/comment", AppEndpoints::comment);
		// services (ServicePeopleMain, YellowPageSecond, YellowPageActivity, RouteInfo) and shops (YellowPageMain, ...)
		for (String host : new String[] { "pocket.example", "api.example" }) {
			s.route(host, "/service/cat", r -> categories(r, "service"));
		}
		s.route("api.example", "/shop/cat", r -> categories(r, "shop"));
		for (String kind : new String[] { "service", "shop" }) {
			s.route("pocket.app.example", "/" + kind + "/index", r -> entries(r, kind, false));
			s.route("pocket.app.example", "/" + kind + "/search", r -> entries(r, kind, true));
		}
		s.route("pocket.app.example", "/shop/content/id/", AppEndpoints::shopPage);
		s.route("api.example", "/service/content", AppEndpoints::serviceContent);
		s.route("images.example", "/yp/", r -> {
			byte[] png = StubServer.data("app/yp/" + r.path.substring("/yp/".length()));
			return png == null ? StubServer.Response.notFound() : new StubServer.Response(200, "image/png", png);
		});
		// bus lines: RouteActivity's list, and the bus server on its own address (YellowPageActivity, BusRouteActivity, ListAdapter)
		s.route("api.example", "/bus/index", AppEndpoints::routeList);
		s.route(null, "/webproject/bus/", AppEndpoints::bus);
		// the page a scanned one-dimensional code opens (Scan.CaptureActivity, CST_url.OneDFormats)
		s.route("barcode-server.example", "/barcode/content/id/", AppEndpoints::product);
	}

	/** Rows of a list answer, 30 a page; p counts from 0. */
	private static final int PAGE = 30;

	/** The lines of a data file split at '|', comments and blank lines left out. */
	private static List<String[]> rows(String file, String kind) {
		List<String[]> rows = new ArrayList<>();
		for (String line : StubServer.dataText(file).split("\n")) {
			String[] f = line.split("\\|", -1);
			if (!line.startsWith("#") && f[0].equals(kind)) {
				rows.add(f);
			}
		}
		return rows;
	}

	/** An XML answer with one item per map, each key a child tag. */
	private static StubServer.Response items(List<Map<String, String>> items) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data>");
		for (Map<String, String> item : items) {
			sb.append(object("item", item));
		}
		return StubServer.Response.xml(sb.append("</data>").toString());
	}

	private static String object(String tag, Map<String, String> fields) {
		StringBuilder sb = new StringBuilder("<" + tag + ">");
		fields.forEach((k, v) -> sb.append('<').append(k).append('>').append(StubServer.esc(v)).append("</").append(k).append('>'));
		return sb.append("</" + tag + ">").toString();
	}

	private static Map<String, String> map(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/** The categories under id (0: the home list, with type and logo). */
	private static StubServer.Response categories(StubServer.Request r, String kind) {
		String parent = String.valueOf(r.intParam("id", 0));
		List<Map<String, String>> items = new ArrayList<>();
		for (String[] c : rows("app/yellowpage.txt", "cat")) {
			if (c[1].equals(kind) && c[3].equals(parent)) {
				items.add(map("id", c[2], "name", c[5], "type", c[4],
						"logo", c[6].isEmpty() ? "" : "http://images.example/yp/" + c[6]));
			}
		}
		return items(items);
	}

	/** A category's entries (id), or the entries whose name or address holds word, a page (p) at a time. */
	private static StubServer.Response entries(StubServer.Request r, String kind, boolean search) {
		String cat = r.param("id");
		String word = r.param("word");
		List<Map<String, String>> all = new ArrayList<>();
		for (String[] e : rows("app/yellowpage.txt", "entry")) {
			boolean match = search ? word != null && !word.isEmpty() && (e[4].contains(word) || e[5].contains(word))
					: e[3].equals(cat);
			if (e[1].equals(kind) && match) {
				all.add(map("id", e[2], "name", e[4], "address", e[5], "tel", e[6],
						"url", "http://pocket.app.example/" + kind + "/content/id/" + e[2]));
			}
		}
		return items(StubServer.page(all, r.intParam("p", 0) + 1, PAGE));
	}

	private static String[] entry(String kind, String id) {
		for (String[] e : rows("app/yellowpage.txt", "entry")) {
			if (e[1].equals(kind) && e[2].equals(id)) {
				return e;
			}
		}
		return null;
	}

	/** A shop's page: name, address, its numbers as tel: links and what it offers. */
	private static StubServer.Response shopPage(StubServer.Request r) {
		String[] e = entry("shop", r.path.substring("/shop/content/id/".length()).split("/")[0]);
		if (e == null) {
			return StubServer.Response.notFound();
		}
		StringBuilder tel = new StringBuilder();
		for (String n : e[6].split("[,;、]")) {
			tel.append(" <a href=\"tel:").append(n).append("\">").append(n).append("</a>");
		}
		return StubServer.Response.text("text/html", "<html><head><meta charset=\"UTF-8\"><title>"
				+ StubServer.esc(e[4]) + "</title></head><body><h1>" + StubServer.esc(e[4]) + "</h1><p>"
				+ StubServer.esc(e[5]) + "</p><p>电话：" + tel + "</p><p>" + StubServer.esc(e[7]) + "</p></body></html>");
	}

	/** A service entry: name, address, brief (its numbers) and content (HTML). */
	private static StubServer.Response serviceContent(StubServer.Request r) {
		String[] e = entry("service", r.param("id"));
		if (e == null) {
			return StubServer.Response.notFound();
		}
		return StubServer.Response.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + object("data",
				map("name", e[4], "address", e[5], "brief", "电话：" + e[6], "content", "<p>" + e[7] + "</p>")));
	}

	/** A product's page by its code: name, maker, size and price; a code not in the data: 404 and a page saying so. */
	private static StubServer.Response product(StubServer.Request r) {
		String code = r.path.substring("/barcode/content/id/".length()).split("/")[0];
		for (String[] p : rows("app/barcodes.txt", "product")) {
			if (p[1].equals(code)) {
				return StubServer.Response.text("text/html", "<html><head><meta charset=\"UTF-8\"><title>"
						+ StubServer.esc(p[2]) + "</title></head><body><h1>" + StubServer.esc(p[2]) + "</h1><p>条码："
						+ code + "</p><p>生产商：" + StubServer.esc(p[3]) + "</p><p>规格：" + StubServer.esc(p[4])
						+ "</p><p>参考价：" + p[5] + " 元</p></body></html>");
			}
		}
		return new StubServer.Response(404, "text/html; charset=UTF-8", ("<html><head><meta charset=\"UTF-8\"><title>"
				+ "未找到商品</title></head><body><h1>未找到商品</h1><p>条码 " + StubServer.esc(code)
				+ " 没有对应的商品信息。</p></body></html>").getBytes(StandardCharsets.UTF_8));
	}

	/** The stops of a line in a direction (0 as listed, 1 backwards). */
	private static List<String> stops(String[] route, String direction) {
		List<String> stops = new ArrayList<>(List.of(route[7].split(",")));
		if ("1".equals(direction)) {
			Collections.reverse(stops);
		}
		return stops;
	}

	/** The lines whose name or stops hold word (all lines without it). */
	private static List<String[]> routes(String word) {
		List<String[]> found = new ArrayList<>();
		for (String[] route : rows("app/bus.txt", "route")) {
			if (word == null || word.isEmpty() || route[2].contains(word) || route[7].contains(word)) {
				found.add(route);
			}
		}
		return found;
	}

	/** RouteActivity's list: name, hours, and the stops of both directions, a page (p) at a time. */
	private static StubServer.Response routeList(StubServer.Request r) {
		List<Map<String, String>> items = new ArrayList<>();
		for (String[] route : routes(r.param("word"))) {
			items.add(map("name", route[2], "brief", "冬季 " + route[3] + "-" + route[4] + " 夏季 " + route[5] + "-" + route[6],
					"to_station", String.join("-", stops(route, "0")), "return_station", String.join("-", stops(route, "1"))));
		}
		return items(StubServer.page(items, r.intParam("p", 0) + 1, PAGE));
	}

	/** The bus server: its lines, a line's stops, the buses on a line, and the buses coming to a stop. */
	private static StubServer.Response bus(StubServer.Request r) {
		String action = r.path.substring(r.path.lastIndexOf('_') + 1);
		List<Map<String, String>> items = new ArrayList<>();
		if (action.equals("getAllRoutes.do") || action.equals("getRoutesByFuzzyQuery.do")) {
			List<String[]> found = routes(action.equals("getAllRoutes.do") ? null : r.param("word"));
			if (action.equals("getRoutesByFuzzyQuery.do")) {
				found = StubServer.page(found, r.intParam("p", 0) + 1, PAGE);
			}
			for (String[] route : found) {
				List<String> stops = stops(route, "0");
				items.add(map("id", route[1], "name", route[2], "address", stops.get(0) + "-" + stops.get(stops.size() - 1),
						"tel", "", "url", "", "winterstarttime", route[3], "winterendtime", route[4],
						"summerstarttime", route[5], "summerendtime", route[6]));
			}
			return items(items);
		}
		String line = r.param("gpsnumber");
		String direction = r.param("direction");
		String[] route = null;
		for (String[] candidate : rows("app/bus.txt", "route")) {
			if (candidate[1].equals(line)) {
				route = candidate;
			}
		}
		if (route == null) {
			return items(items);
		}
		List<String> stops = stops(route, direction);
		if (action.equals("getAllStopsByRouteAndDirection.do")) {
			for (int i = 0; i < stops.size(); i++) {
				items.add(map("id", String.valueOf(i + 1), "name", stops.get(i)));
			}
			return items(items);
		}
		boolean atStop = action.equals("getAllBusOfTheStop.do");
		if (!atStop && !action.equals("getAllBusOfTheRoad.do")) {
			return StubServer.Response.notFound();
		}
		// at a stop: all the buses at it or before it, nearest first (none for a stop not on the line)
		int stop = atStop ? stops.indexOf(r.param("stopname")) + 1 : stops.size();
		List<String[]> buses = new ArrayList<>();
		for (String[] bus : rows("app/bus.txt", "bus")) {
			if (bus[1].equals(line) && bus[2].equals(direction) && Integer.parseInt(bus[3]) <= stop) {
				buses.add(bus);
			}
		}
		if (atStop) {
			buses.sort((a, b) -> Integer.parseInt(b[3]) - Integer.parseInt(a[3]));
		}
		for (String[] bus : buses) {
			items.add(map("stopnumber", bus[3], "status", bus[4], "routename", route[2]));
		}
		return items(items);
	}

	private static Properties releaseInfo() throws IOException {
		Properties p = new Properties();
		p.load(new StringReader(StubServer.dataText("app/release.properties")));
		return p;
	}

	/** The newest release: version number, APK address and what is new. */
	private static StubServer.Response release(StubServer.Request r) throws IOException {
		Properties p = releaseInfo();
		return StubServer.Response.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><version>"
				+ p.getProperty("version") + "</version><url>http://app-server.example/download/"
				+ p.getProperty("apk") + "</url><info>" + StubServer.esc(p.getProperty("info")) + "</info></data>");
	}

	/** The APK file of a release. */
	private static StubServer.Response download(StubServer.Request r) throws IOException {
		String name = r.path.substring("/download/".length());
		byte[] apk = name.equals(releaseInfo().getProperty("apk")) ? StubServer.data("app/" + name) : null;
		return apk == null ? StubServer.Response.notFound()
				: new StubServer.Response(200, "application/vnd.android.package-archive", apk);
	}

	/** A comment on an article: form POST of id and content; answers status (1 stored, 0 refused) and msg. */
	private static StubServer.Response comment(StubServer.Request r) {
		String id = r.form.get("id");
		String content = r.form.get("content");
		String status;
		String msg;
		if (!"POST".equals(r.method) || id == null || id.trim().isEmpty()) {
			status = "0";
			msg = "缺少文章编号";
		} else if (content == null || content.trim().length() < 3) {
			status = "0";
			msg = "评论内容太短";
		} else {
			COMMENTS.computeIfAbsent(id.trim(), k -> new CopyOnWriteArrayList<>()).add(content.trim());
			status = "1";
			msg = "评论已提交，等待审核";
		}
		return StubServer.Response.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><status>" + status
				+ "</status><msg>" + msg + "</msg></data>");
	}
}
