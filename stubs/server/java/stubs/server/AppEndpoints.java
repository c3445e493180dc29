/* Part of the stand-in server (see StubServer): the app's services, shop, bus, article comment and release endpoints. */
package stubs.server;

final class AppEndpoints {
	private AppEndpoints() {
	}

	static void register(StubServer s) {
	}
}
