/*
 * Part of the stand-in server (see StubServer): the news feeds, the department and leader endpoints,
 * and their images. The XML answers have no whitespace between their elements, but for the leader
 * grid, a new leader message or reply and a leader message, which come indented (a line break after
 * each element). Feeds, departments, leaders, messages and replies come from the data files in
 * newsgov/; messages, replies and votes that the app posts are kept and counted while the JVM runs.
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

final class NewsGovEndpoints {
	/** Items a feed or message page holds. */
	static final int PAGE = 10;
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

	/** Messages, newest first: board, board id, id, title, content, pub_time. */
	static final List<String[]> MESSAGES = new CopyOnWriteArrayList<>();
	/** Replies by message id: content, pub_time. */
	static final Map<String, List<String[]>> REPLIES = new ConcurrentHashMap<>();
	/** Likes and dislikes by department id, and each device's vote by "department|device". */
	static final Map<String, int[]> VOTES = new ConcurrentHashMap<>();
	static final Map<String, Integer> VOTERS = new ConcurrentHashMap<>();
	private static final AtomicInteger NEXT_ID = new AtomicInteger();

	private NewsGovEndpoints() {
	}

	static void register(StubServer s) {
		for (String[] m : rows("messages.txt")) {
			MESSAGES.add(m);
			NEXT_ID.set(Math.max(NEXT_ID.get(), Integer.parseInt(m[2])));
		}
		for (String[] r : rows("replies.txt")) {
			replies(r[0]).add(new String[] { r[1], r[2] });
		}
		for (String[] d : rows("departments.txt")) {
			VOTES.put(d[0], new int[] { Integer.parseInt(d[3]), Integer.parseInt(d[4]) });
		}
		s.route("app-server.example", "/news/index/", r -> feed("news", r.path.substring("/news/index/".length())));
		s.route("portal.example", "/department/news/", r -> feed("department", r.path.substring("/department/news/".length())));
		s.route("portal.example", "/leader/news/", r -> feed("leader", r.path.substring("/leader/news/".length())));
		// article pages the rows open
		s.route("news.example", "/news/content/", NewsGovEndpoints::article);
		s.route("content.example", "/news/content/", NewsGovEndpoints::article);
		s.route("portal.example", "/leader/news_show/", NewsGovEndpoints::article);

		s.route("app-server.example", "/department/lists", r -> grid(rows("departments.txt")));
		s.route("portal.example", "/department/show", NewsGovEndpoints::department);
		s.route("portal.example", "/department/isgood", NewsGovEndpoints::isGood);
		s.route("portal.example", "/department/good", NewsGovEndpoints::good);
		s.route("portal.example", "/department/message", r -> messages("department", r.param("departmentid"), r));
		s.route("portal.example", "/department/message_add", r -> add("department", r.param("departmentid"), r));
		s.route("portal.example", "/department/message_show", NewsGovEndpoints::departmentMessage);

		s.route("portal.example", "/leader/lists", r -> indented(grid(rows("leaders.txt"))));
		s.route("api.example", "/leader/message", r -> messages("leader", r.param("leaderid"), r));
		s.route("api.example", "/leader/message_add", r -> indented(leaderAdd(r)));
		s.route("api.example", "/leader/message_show", r -> indented(leaderMessage(r)));

		s.route("images.example", "/img/", r -> {
			byte[] png = StubServer.data("newsgov/img/" + r.path.substring(r.path.lastIndexOf('/') + 1));
			return png == null ? StubServer.Response.notFound() : new StubServer.Response(200, "image/png", png);
		});
	}

	/** The rows of a data file in newsgov/, split at "|". */
	static List<String[]> rows(String name) {
		List<String[]> rows = new ArrayList<>();
		for (String line : StubServer.dataText("newsgov/" + name).split("\n")) {
			if (!line.isBlank() && !line.startsWith("#")) {
				rows.add(line.trim().split("\\|", -1));
			}
		}
		return rows;
	}

	private static List<String[]> replies(String id) {
		return REPLIES.computeIfAbsent(id, k -> new CopyOnWriteArrayList<>());
	}

	/** An XML answer with a line break after each closing tag. */
	private static StubServer.Response indented(StubServer.Response r) {
		return r.status != 200 ? r
				: StubServer.Response.xml(new String(r.body, StandardCharsets.UTF_8).replaceAll("(</[^>]+>)", "$1\n"));
	}

	private static String tag(String name, String text) {
		return "<" + name + ">" + StubServer.esc(text) + "</" + name + ">";
	}

	private static String image(String file) {
		return file.isEmpty() ? "" : "http://images.example/img/" + file;
	}

	/** Items from..to of a list for a page counted from 0. */
	private static <T> List<T> page(List<T> all, int page) {
		return page < 0 ? new ArrayList<>() : StubServer.page(all, page + 1, PAGE);
	}

	/**
	 * One page of a feed, path "cid/1/p/0", "departmentid/1/p/0" or "leaderid/1/p/0", with the tags
	 * each list reads: news title/brief/is_topic/pubDate, departments title_app/brief_app/is_topic_app,
	 * leaders pub_time.
	 */
	static StubServer.Response feed(String kind, String path) {
		String[] p = path.split("/");
		if (p.length < 4 || !p[2].equals("p")) {
			return StubServer.Response.notFound();
		}
		List<String[]> items = new ArrayList<>();
		for (String[] f : rows("feeds.txt")) {
			if (f[0].equals(kind + "/" + p[1])) {
				items.add(f);
			}
		}
		int page;
		try {
			page = Integer.parseInt(p[3]);
		} catch (NumberFormatException e) {
			return StubServer.Response.notFound();
		}
		boolean dept = kind.equals("department");
		StringBuilder xml = new StringBuilder(XML).append("<rss><channel>");
		for (String[] f : page(items, page)) {
			xml.append("<item>").append(tag(dept ? "title_app" : "title", f[2])).append(tag("id", f[1]))
					.append(tag(dept ? "brief_app" : "brief", f[3])).append(tag("comments", f[4]))
					.append(tag(dept ? "is_topic_app" : "is_topic", f[5])).append(tag("guid", f[1]))
					.append(tag("category", kind)).append(tag(kind.equals("leader") ? "pub_time" : "pubDate", f[7]))
					.append(tag("pic", image(f[6]))).append("</item>");
		}
		return StubServer.Response.xml(xml.append("</channel></rss>\n").toString());
	}

	/** The page of an article: its title and text, found by the id after "/id/". */
	static StubServer.Response article(StubServer.Request r) {
		String[] p = r.path.split("/");
		for (int i = 0; i + 1 < p.length; i++) {
			if (p[i].equals("id")) {
				for (String[] f : rows("feeds.txt")) {
					if (f[1].equals(p[i + 1])) {
						return StubServer.Response.text("text/html", "<html><head><meta charset=\"utf-8\"><title>"
								+ StubServer.esc(f[2]) + "</title></head><body><h1>" + StubServer.esc(f[2])
								+ "</h1><p>" + StubServer.esc(f[3]) + "</p></body></html>\n");
					}
				}
			}
		}
		return StubServer.Response.notFound();
	}

	/** Departments or leaders: id, name, image of each. */
	static StubServer.Response grid(List<String[]> rows) {
		StringBuilder xml = new StringBuilder(XML).append("<data>");
		for (String[] d : rows) {
			xml.append("<item>").append(tag("id", d[0])).append(tag("name", d[1])).append(tag("image", image(d[2])))
					.append("</item>");
		}
		return StubServer.Response.xml(xml.append("</data>\n").toString());
	}

	private static String[] departmentRow(String id) {
		for (String[] d : rows("departments.txt")) {
			if (d[0].equals(id)) {
				return d;
			}
		}
		return null;
	}

	private static String counts(String id) {
		int[] v = VOTES.get(id);
		return tag("good", String.valueOf(v[0])) + tag("bad", String.valueOf(v[1]));
	}

	/** A department: name, introduction, picture and its vote counts. */
	static StubServer.Response department(StubServer.Request r) {
		String[] d = departmentRow(r.param("id"));
		if (d == null) {
			return StubServer.Response.notFound();
		}
		return StubServer.Response.xml(XML + "<data>" + tag("id", d[0]) + tag("name", d[1]) + tag("introduce", d[5])
				+ tag("picture", image(d[2])) + counts(d[0]) + "</data>\n");
	}

	/** How this device voted on the department: 1 liked, -1 disliked, 0 not yet. */
	static StubServer.Response isGood(StubServer.Request r) {
		Integer vote = VOTERS.get(r.param("departmentid") + "|" + r.param("unique"));
		return StubServer.Response.xml(XML + "<data>" + tag("isgood", String.valueOf(vote == null ? 0 : vote))
				+ "</data>\n");
	}

	/** A vote (good 1 or -1), counted once per device: status 1 counted, 0 refused; the counts after it. */
	static StubServer.Response good(StubServer.Request r) {
		String id = r.param("departmentid");
		String unique = r.param("unique");
		int good = r.intParam("good", 0);
		if (!VOTES.containsKey(id)) {
			return StubServer.Response.notFound();
		}
		String status = "0";
		if (unique != null && !unique.isEmpty() && (good == 1 || good == -1)
				&& VOTERS.putIfAbsent(id + "|" + unique, good) == null) {
			VOTES.get(id)[good == 1 ? 0 : 1]++;
			status = "1";
		}
		return StubServer.Response.xml(XML + "<data>" + tag("status", status) + counts(id) + "</data>\n");
	}

	/** One page (from 0) of a board's messages, newest first. */
	static StubServer.Response messages(String board, String id, StubServer.Request r) {
		List<String[]> mine = new ArrayList<>();
		for (String[] m : MESSAGES) {
			if (m[0].equals(board) && m[1].equals(id)) {
				mine.add(m);
			}
		}
		StringBuilder xml = new StringBuilder(XML).append("<data>");
		for (String[] m : page(mine, r.intParam("p", 0))) {
			String brief = m[4].length() > 20 ? m[4].substring(0, 20) : m[4];
			xml.append("<item>").append(tag("id", m[2])).append(tag("title", m[3])).append(tag("pub_time", m[5]))
					.append(tag("brief", brief)).append("</item>");
		}
		return StubServer.Response.xml(xml.append("</data>\n").toString());
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** A new message on a board: status 1 stored, 0 refused (no such board, no title or no text). */
	static StubServer.Response add(String board, String id, StubServer.Request r) {
		String title = r.param("title");
		String content = r.param("content");
		boolean known = board.equals("department") ? departmentRow(id) != null : gridHas("leaders.txt", id);
		String status = "0";
		if ("POST".equals(r.method) && known && !blank(title) && !blank(content)) {
			MESSAGES.add(0, new String[] { board, id, String.valueOf(NEXT_ID.incrementAndGet()), title.trim(),
					content.trim(), now() });
			status = "1";
		}
		return StubServer.Response.xml(XML + "<data>" + tag("status", status) + "</data>\n");
	}

	private static boolean gridHas(String file, String id) {
		for (String[] row : rows(file)) {
			if (row[0].equals(id)) {
				return true;
			}
		}
		return false;
	}

	private static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
	}

	private static String[] message(String board, String id) {
		for (String[] m : MESSAGES) {
			if (m[0].equals(board) && m[2].equals(id)) {
				return m;
			}
		}
		return null;
	}

	/** A department message with the department's reply (empty while there is none). */
	static StubServer.Response departmentMessage(StubServer.Request r) {
		String[] m = message("department", r.param("id"));
		if (m == null) {
			return StubServer.Response.notFound();
		}
		List<String[]> rs = replies(m[2]);
		String[] reply = rs.isEmpty() ? new String[] { "", "" } : rs.get(0);
		return StubServer.Response.xml(XML + "<data>" + tag("id", m[2]) + tag("title", m[3]) + tag("content", m[4])
				+ tag("pub_time", m[5]) + tag("reply", reply[0]) + tag("reply_time", reply[1]) + "</data>\n");
	}

	/**
	 * leader/message_add: a new message (leaderid, title, content: status 1 stored, 0 refused), or,
	 * with id, a reply to that message (content: status 0 stored, -1 refused).
	 */
	static StubServer.Response leaderAdd(StubServer.Request r) {
		String id = r.param("id");
		if (id == null) {
			return add("leader", r.param("leaderid"), r);
		}
		String content = r.param("content");
		String status = "-1";
		if ("POST".equals(r.method) && message("leader", id) != null && !blank(content)) {
			replies(id).add(new String[] { content.trim(), now() });
			status = "0";
		}
		return StubServer.Response.xml(XML + "<data>" + tag("status", status) + "</data>\n");
	}

	/** A leader message with the list of its replies. */
	static StubServer.Response leaderMessage(StubServer.Request r) {
		String[] m = message("leader", r.param("id"));
		if (m == null) {
			return StubServer.Response.notFound();
		}
		StringBuilder xml = new StringBuilder(XML).append("<data>").append(tag("id", m[2])).append(tag("title", m[3]))
				.append(tag("content", m[4])).append(tag("pub_time", m[5])).append("<list>");
		for (String[] reply : replies(m[2])) {
			xml.append("<item>").append(tag("content", reply[0])).append(tag("pub_time", reply[1])).append("</item>");
		}
		return StubServer.Response.xml(xml.append("</list></data>\n").toString());
	}
}
