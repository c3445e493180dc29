/* Part of the stand-in server (see StubServer): the app's services, shop, bus, article comment and release endpoints. */
package stubs.server;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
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
