/*
 * Sets the JVM's content handler factory so that URL.getContent() returns the raw input stream for
 * image types; install sets the factory at most once per JVM and ignores the Error a second call
 * throws.
 */
package testsupport;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.URLConnection;

/**
 * Host side only: on Android, URL.getContent() of a picture is its stream, which the app decodes
 * itself; the host JVM's own picture handlers (java.desktop) would hand an AWT image source instead.
 */
public class PictureContentHandlers implements ContentHandlerFactory {

	/** Makes the JVM answer pictures as Android does (once per JVM). */
	public static void install() {
		try {
			URLConnection.setContentHandlerFactory(new PictureContentHandlers());
		} catch (Error alreadyInstalled) {
			// a JVM takes one factory
		}
	}

	public ContentHandler createContentHandler(String mimetype) {
		// Returning null for any other type leaves it to the JVM's default handlers.
		if (!mimetype.startsWith("image/")) {
			return null;
		}
		return new ContentHandler() {
			public Object getContent(URLConnection connection) throws IOException {
				// The caller reads the stream and is responsible for closing it.
				return connection.getInputStream();
			}
		};
	}
}
