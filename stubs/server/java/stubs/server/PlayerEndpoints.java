/* Part of the stand-in server (see StubServer): the streams the players open, from stubs/server/data/player. */
package stubs.server;

final class PlayerEndpoints {
	private PlayerEndpoints() {
	}

	static void register(StubServer s) {
		s.route("video-app.example", "/player/", r -> {
			byte[] body = r.path.contains("..") ? null : StubServer.data(r.path.substring(1));
			if (body == null) {
				return StubServer.Response.notFound();
			}
			String type = r.path.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "video/mp4";
			return new StubServer.Response(200, type, body);
		});
	}
}
