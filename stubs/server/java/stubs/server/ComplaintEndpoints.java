/*
 * Part of the stand-in server (see StubServer): the complaint, chat and suggestion endpoints.
 * Complaints start from data/complaint/complaints.tsv; posted complaints, chat messages, registered
 * devices and suggestions are kept in memory for the life of the JVM.
 */
package stubs.server;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ComplaintEndpoints {
	private static final int PAGE_SIZE = 10;
	private static final String SECRET_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	/** One complaint: the columns of complaints.tsv, then the posted form fields and file sizes. */
	public static final class Complaint {
		public final Map<String, String> fields = new LinkedHashMap<>();
		public final Map<String, Integer> files = new LinkedHashMap<>();

		public String get(String name) {
			String v = fields.get(name);
			return v == null ? "" : v;
		}
	}

	/** All complaints, oldest first. */
	public static final List<Complaint> COMPLAINTS = new CopyOnWriteArrayList<>();
	/** Registration ids of the devices registered for the chat, by unique_code. */
	public static final Map<String, String> DEVICES = new ConcurrentHashMap<>();
	/** Chat messages by unique_code: each {from (user|office), content, add_time}. */
	public static final Map<String, List<Map<String, String>>> CHATS = new ConcurrentHashMap<>();
	/** Suggestions posted: each {tel, content}. */
	public static final List<Map<String, String>> SUGGESTIONS = new CopyOnWriteArrayList<>();

	private ComplaintEndpoints() {
	}

	static void register(StubServer s) {
		load();
		s.route(null, "/complaint/type", ComplaintEndpoints::types);
		s.route(null, "/complaint/post", ComplaintEndpoints::post);
		s.route(null, "/complaint/index", ComplaintEndpoints::index);
		s.route(null, "/complaint/content/id/", ComplaintEndpoints::content);
		s.route(null, "/complaint/search", ComplaintEndpoints::search);
		s.route(null, "/complaint/chat_register", ComplaintEndpoints::chatRegister);
		s.route(null, "/complaint/chat_send", r -> chatPost(r, "user"));
		s.route(null, "/complaint/chat_reply", r -> chatPost(r, "office"));
		s.route(null, "/complaint/chat", ComplaintEndpoints::chat);
		s.route(null, "/suggest/post", ComplaintEndpoints::suggest);
	}

	private static void load() {
		String[] columns = null;
		for (String line : StubServer.dataText("complaint/complaints.tsv").split("\n")) {
			if (line.startsWith("#")) {
				columns = line.substring(1).trim().replaceAll(" \\([^)]*\\)", "").split("\t");
				continue;
			}
			if (line.trim().isEmpty()) {
				continue;
			}
			String[] values = line.split("\t", -1);
			Complaint c = new Complaint();
			for (int i = 0; i < columns.length; i++) {
				c.fields.put(columns[i].trim(), i < values.length ? values[i].trim() : "");
			}
			COMPLAINTS.add(c);
		}
	}

	private static StubServer.Response answer(String status, String msg) {
		return StubServer.Response.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><status>" + status
				+ "</status><msg>" + StubServer.esc(msg) + "</msg></data>");
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private static String blank(String s) {
		return s == null ? "" : s.trim();
	}

	/** The complaint types, in the order of their type numbers (1, 2, ...). */
	private static StubServer.Response types(StubServer.Request r) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data>");
		int id = 0;
		for (String title : StubServer.dataText("complaint/types.txt").split("\n")) {
			if (!title.trim().isEmpty()) {
				sb.append("<item><id>").append(++id).append("</id><title>").append(StubServer.esc(title.trim()))
						.append("</title></item>");
			}
		}
		return StubServer.Response.xml(sb.append("</data>").toString());
	}

	/**
	 * A new complaint (multipart: unique_code, type, title, content, isreal, tel, realname, videopath and
	 * image files). Content is required, and name and phone when it is not anonymous. Answers status 1 and
	 * the complaint's query password as msg, or status 0 and why not.
	 */
	private static StubServer.Response post(StubServer.Request r) {
		if (!"POST".equals(r.method) || blank(r.form.get("content")).isEmpty()) {
			return answer("0", "投诉内容不能为空");
		}
		if ("1".equals(r.form.get("isreal"))
				&& (blank(r.form.get("tel")).isEmpty() || blank(r.form.get("realname")).isEmpty())) {
			return answer("0", "实名投诉须填写姓名和电话");
		}
		Complaint c = new Complaint();
		synchronized (COMPLAINTS) {
			int id = 0;
			for (Complaint old : COMPLAINTS) {
				id = Math.max(id, Integer.parseInt(old.get("id")));
			}
			c.fields.put("id", String.valueOf(id + 1));
			c.fields.put("state", "0");
			c.fields.put("investigated", "0");
			c.fields.put("add_time", now());
			c.fields.put("comments", "0");
			c.fields.put("secret", newSecret());
			for (Map.Entry<String, String> e : r.form.entrySet()) {
				if (!r.files.containsKey(e.getKey())) {
					c.fields.putIfAbsent(e.getKey(), e.getValue());
				}
			}
			for (Map.Entry<String, byte[]> e : r.files.entrySet()) {
				c.files.put(r.form.get(e.getKey()), e.getValue().length);
			}
			COMPLAINTS.add(c);
		}
		return answer("1", c.get("secret"));
	}

	private static String newSecret() {
		while (true) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 8; i++) {
				sb.append(SECRET_CHARS.charAt(RANDOM.nextInt(SECRET_CHARS.length())));
			}
			if (find("secret", sb.toString()) == null) {
				return sb.toString();
			}
		}
	}

	private static Complaint find(String field, String value) {
		for (Complaint c : COMPLAINTS) {
			if (c.get(field).equals(value)) {
				return c;
			}
		}
		return null;
	}

	/** The complaints in one state (status 10 or 2), newest first, page p counted from 0. */
	private static StubServer.Response index(StubServer.Request r) {
		String state = blank(r.param("status"));
		List<Complaint> all = new ArrayList<>();
		for (Complaint c : COMPLAINTS) {
			if (c.get("state").equals(state)) {
				all.add(0, c);
			}
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data>");
		for (Complaint c : StubServer.page(all, r.intParam("p", 0) + 1, PAGE_SIZE)) {
			sb.append("<item><id>").append(c.get("id")).append("</id><title>").append(StubServer.esc(c.get("title")))
					.append("</title><add_time>").append(c.get("add_time")).append("</add_time><tel>")
					.append(StubServer.esc(c.get("tel"))).append("</tel><pic>").append(StubServer.esc(c.get("pic")))
					.append("</pic><comments>").append(c.get("comments")).append("</comments><status>")
					.append(c.get("investigated")).append("</status></item>");
		}
		return StubServer.Response.xml(sb.append("</data>").toString());
	}

	/** A complaint's page: what was complained of, its state and the office's reply. */
	private static StubServer.Response content(StubServer.Request r) {
		String id = r.path.substring("/complaint/content/id/".length()).replaceFirst("/.*", "");
		Complaint c = find("id", id);
		if (c == null) {
			return StubServer.Response.notFound();
		}
		String state = "2".equals(c.get("state")) ? "已解决" : "10".equals(c.get("state")) ? "调查中" : "已受理";
		return StubServer.Response.text("text/html", "<html><head><meta charset=\"UTF-8\"><title>"
				+ StubServer.esc(c.get("title")) + "</title></head><body><h1>" + StubServer.esc(c.get("title"))
				+ "</h1><p>" + c.get("add_time") + " " + state + "</p><p>" + StubServer.esc(c.get("content"))
				+ "</p><p>" + StubServer.esc(c.get("reply")) + "</p></body></html>");
	}

	/** The page of the complaint whose query password is secret: status 1 and its link, else status 0. */
	private static StubServer.Response search(StubServer.Request r) {
		String secret = blank(r.param("secret"));
		Complaint c = secret.isEmpty() ? null : find("secret", secret);
		if (c == null) {
			return answer("0", "查询密码错误");
		}
		return StubServer.Response.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><status>1</status><link>"
				+ "http://app.example/complaint/content/id/" + c.get("id") + "</link></data>");
	}

	/** Registers a device for the chat: unique_code and its push registration_id. */
	private static StubServer.Response chatRegister(StubServer.Request r) {
		String code = blank(r.form.get("unique_code"));
		if (code.isEmpty()) {
			return answer("0", "缺少设备编号");
		}
		DEVICES.put(code, blank(r.form.get("registration_id")));
		return answer("1", "注册成功");
	}

	/** A message in a registered device's chat, from the device (chat_send) or the office (chat_reply). */
	private static StubServer.Response chatPost(StubServer.Request r, String from) {
		String code = blank(r.form.get("unique_code"));
		String content = blank(r.form.get("content"));
		if (!DEVICES.containsKey(code)) {
			return answer("0", "设备未注册，请重新打开程序");
		}
		if (content.isEmpty()) {
			return answer("0", "消息不能为空");
		}
		Map<String, String> m = new LinkedHashMap<>();
		m.put("from", from);
		m.put("content", content);
		m.put("add_time", now());
		CHATS.computeIfAbsent(code, k -> new CopyOnWriteArrayList<>()).add(m);
		return answer("1", "发送成功");
	}

	/** A device's chat messages, oldest first. */
	private static StubServer.Response chat(StubServer.Request r) throws IOException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data>");
		List<Map<String, String>> list = CHATS.get(blank(r.param("unique_code")));
		if (list != null) {
			for (Map<String, String> m : list) {
				sb.append("<item>");
				m.forEach((k, v) -> sb.append('<').append(k).append('>').append(StubServer.esc(v)).append("</")
						.append(k).append('>'));
				sb.append("</item>");
			}
		}
		return StubServer.Response.xml(sb.append("</data>").toString());
	}

	/** A suggestion: tel and content (required). */
	private static StubServer.Response suggest(StubServer.Request r) {
		String content = blank(r.form.get("content"));
		if (content.isEmpty()) {
			return answer("0", "意见内容不能为空");
		}
		Map<String, String> m = new LinkedHashMap<>();
		m.put("tel", blank(r.form.get("tel")));
		m.put("content", content);
		SUGGESTIONS.add(m);
		return answer("1", "感谢您的意见");
	}
}
