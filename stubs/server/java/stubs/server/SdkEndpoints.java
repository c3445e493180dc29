/* Part of the stand-in server (see StubServer): the video SDK's servers: analytics, the portal's init JSON and pages, videos. */
package stubs.server;

final class SdkEndpoints {
	private SdkEndpoints() {
	}

	static void register(StubServer s) {
	}
}
