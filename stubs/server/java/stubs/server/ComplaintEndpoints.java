/* Part of the stand-in server (see StubServer): the complaint, chat and suggestion endpoints. */
package stubs.server;

final class ComplaintEndpoints {
	private ComplaintEndpoints() {
	}

	static void register(StubServer s) {
	}
}
