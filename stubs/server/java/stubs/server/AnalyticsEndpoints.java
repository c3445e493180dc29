/* Part of the stand-in server (see StubServer): the SDK's statistics server, which keeps the events it takes. */
package stubs.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AnalyticsEndpoints {
	/** The event_info of every event taken, in order. */
	public static final List<String> events = new CopyOnWriteArrayList<>();

	private AnalyticsEndpoints() {
	}

	static void register(StubServer s) {
		s.route("stats.videoportal.example", "/analytics/v3", r -> {
			String info = r.param("event_info");
			if (!"POST".equals(r.method) || info == null || !info.startsWith("{")) {
				return new StubServer.Response(400, "text/plain", new byte[0]);
			}
			events.add(info);
			return StubServer.Response.json("{\"ret\":\"ok\"}");
		});
	}
}
