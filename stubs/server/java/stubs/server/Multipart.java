/* Part of the stand-in server (see StubServer): reads multipart/form-data bodies. */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cuts a multipart/form-data body into parts at each "--" plus the boundary from the content type.
 * Text parts go into form by field name; a part with a filename puts its bytes into files and the
 * filename into form, both under its field name.
 */
final class Multipart {
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static final Pattern FILE = Pattern.compile("filename=\"([^\"]*)\"");

	static void parse(byte[] body, String type, Map<String, String> form, Map<String, byte[]> files) {
		String boundary = type.replaceFirst(".*boundary=", "").replace("\"", "");
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, sep, 0);
		while (pos >= 0) {
			// The +2 steps over the CRLF after the separator; the closing separator has no later
			// one, so the loop stops there.
			int start = pos + sep.length + 2;
			int next = indexOf(body, sep, start);
			if (next < 0 || start >= body.length) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			// The -2 drops the CRLF before the next separator, so "abc\r\n--b" gives the value
			// "abc".
			byte[] value = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			Matcher n = NAME.matcher(head);
			Matcher f = FILE.matcher(head);
			if (n.find()) {
				if (f.find()) {
					files.put(n.group(1), value);
					form.put(n.group(1), f.group(1));
				} else {
					form.put(n.group(1), new String(value, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
