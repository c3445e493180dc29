/*
 * Loads images bundled on the classpath and picks user-facing messages from the MessageStrings
 * tables by language. Both image loaders return null when the resource is absent and close the
 * stream after decoding. getLocalizedString takes the language from AppConfig and the country from
 * the default locale.
 */
package galmevel.out;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Utility class for loading drawable or other resources.
 */
public class ResourceLoader {

	/**
	 * Loads from the classpath under galmevel/resource/drawable/; returns null if the file is
	 * missing or cannot be decoded.
	 */
	public static Bitmap loadBitmap(String filename) {
		ClassLoader loader = ResourceLoader.class.getClassLoader();
		StringBuilder sb = new StringBuilder();
		sb.append("galmevel/resource/drawable/");
		sb.append(filename);
		InputStream in = loader.getResourceAsStream(sb.toString());
		Bitmap bitmap = null;
		if (in != null) {
			bitmap = BitmapFactory.decodeStream(in);
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Same lookup as loadBitmap, but it wraps the stream in a BitmapDrawable instead of returning
	 * the Bitmap.
	 */
	public static Drawable loadDrawable(String filename) {
		ClassLoader loader = ResourceLoader.class.getClassLoader();
		StringBuilder sb = new StringBuilder();
		sb.append("galmevel/resource/drawable/");
		sb.append(filename);
		InputStream is = loader.getResourceAsStream(sb.toString());
		Drawable draw = null;
		if (is != null) {
			draw = new BitmapDrawable(is);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return draw;
	}

	public static String getLocalizedString(int stringIndex) {
		String[] messageStrings = null;
		Locale loc = Locale.getDefault();
		// Chinese is the default when AppConfig has no language. Chinese with locale country TW
		// gives traditional strings, and other Chinese gives simplified. Any other language, such
		// as "ja", gives English.
		String language = "zh";
		if (AppConfig.getLanguage() != null) {
			language = AppConfig.getLanguage();
		}
		if (language.equalsIgnoreCase("en")) {
			messageStrings = MessageStrings.englishStrings;
		} else if (language.equalsIgnoreCase("zh")) {
			if (loc.getCountry().equalsIgnoreCase("tw")) {
				messageStrings = MessageStrings.traditionalChineseStrings;
			} else {
				messageStrings = MessageStrings.simplifiedChineseStrings;
			}
		} else {
			messageStrings = MessageStrings.englishStrings;
		}
		// An index outside the chosen table throws ArrayIndexOutOfBoundsException.
		return messageStrings[stringIndex];
	}

}
