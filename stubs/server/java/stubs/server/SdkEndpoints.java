/* Part of the stand-in server (see StubServer): the video SDK's portal servers: the init JSON, the pages, their videos and images. */
package stubs.server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class SdkEndpoints {
	/** The portal's server: init JSON, pages, and the videos and images under /html/. */
	static final String PORTAL = "video-app.example";
	/** Milliseconds per 8 KB of a video, so that a download can be paused half way. */
	static final int VIDEO_PACE = 250;

	private SdkEndpoints() {
	}

	/**
	 * The two init servers (the fixed-IP one answers whatever host it is reached by) and the portal
	 * pages, built from the catalogue sdk/videos.txt, with the files they link to.
	 */
	static void register(StubServer s) {
		// stub.sdk.init, when set, names one data file that both init servers answer with
		s.route(null, "/ishipin-app/init.json", r -> file(System.getProperty("stub.sdk.init", "sdk/init-home.json"), r));
		s.route(PORTAL, "/qhd-init.json", r -> file(System.getProperty("stub.sdk.init", "sdk/init-live.json"), r));
		s.route(PORTAL, "/html/", r -> r.path.endsWith(".html") ? page(r.path) : file("sdk" + r.path, r));
	}

	/** One catalogue entry: id, type (vod or channel), name, file and image under html/. */
	static List<String[]> catalogue() {
		List<String[]> rows = new ArrayList<>();
		for (String line : StubServer.dataText("sdk/videos.txt").split("\n")) {
			if (!line.isBlank() && !line.startsWith("#")) {
				rows.add(line.trim().split("\\|"));
			}
		}
		return rows;
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/** home.html lists the vod entries, live.html every entry; both link to the downloads screen. */
	static StubServer.Response page(String path) {
		boolean live = path.equals("/html/live.html");
		if (!live && !path.equals("/html/home.html")) {
			return StubServer.Response.notFound();
		}
		String host = enc("http://" + PORTAL);
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
				.append(live ? "直播" : "点播").append("</title></head><body><ul>\n");
		for (String[] v : catalogue()) {
			String id = v[0], type = v[1], name = enc(v[2]), image = enc(v[4]);
			if (!live && !type.equals("vod")) {
				continue;
			}
			// vod: played from host + location, downloaded from host + "/html/" + location;
			// channel: played from the absolute location
			String location = type.equals("vod") ? enc("/html/" + v[3]) : enc("http://" + PORTAL + "/html/" + v[3]);
			String query = "host=" + host + "&location=" + location + "&type=" + type + "&videoName=" + name
					+ "&id=" + id + "&image=" + image;
			html.append("<li><a href=\"protocol://goplayonline?").append(StubServer.esc(query)).append("\">")
					.append(StubServer.esc(v[2])).append("</a>");
			if (type.equals("vod")) {
				String download = "host=" + host + "&location=" + enc(v[3]) + "&videoName=" + name + "&image=" + image
						+ "&id=" + id;
				html.append(" <a href=\"aishipin://download?").append(StubServer.esc(download)).append("\">下载</a>");
			}
			html.append("</li>\n");
		}
		html.append("</ul><a href=\"protocol://godownload\">我的下载</a></body></html>\n");
		return StubServer.Response.text("text/html", html.toString());
	}

	/** A data file, with byte ranges as a video server answers them; videos come at VIDEO_PACE. */
	static StubServer.Response file(String name, StubServer.Request r) {
		byte[] body = StubServer.data(name);
		if (body == null) {
			return StubServer.Response.notFound();
		}
		String type = name.endsWith(".json") ? "application/json" : name.endsWith(".mp4") ? "video/mp4"
				: name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : name.endsWith(".ts") ? "video/mp2t"
				: name.endsWith(".png") ? "image/png" : "application/octet-stream";
		String range = r.header("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] ab = range.substring(6).split("-", -1);
			int from = Integer.parseInt(ab[0].trim());
			int to = ab[1].isBlank() ? body.length - 1 : Math.min(body.length - 1, Integer.parseInt(ab[1].trim()));
			if (from > to) {
				StubServer.Response none = new StubServer.Response(416, type, new byte[0]);
				none.headers.put("Content-Range", "bytes */" + body.length);
				return none;
			}
			StubServer.Response part = new StubServer.Response(206, type, Arrays.copyOfRange(body, from, to + 1));
			part.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
			part.pace = type.startsWith("video/") ? VIDEO_PACE : 0;
			return part;
		}
		StubServer.Response whole = new StubServer.Response(200, type, body);
		whole.headers.put("Accept-Ranges", "bytes");
		whole.pace = type.startsWith("video/") ? VIDEO_PACE : 0;
		return whole;
	}
}
