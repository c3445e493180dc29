/* Part of the stand-in server (see StubServer): the news feeds, the department and leader endpoints. */
package stubs.server;

final class NewsGovEndpoints {
	private NewsGovEndpoints() {
	}

	static void register(StubServer s) {
	}
}
