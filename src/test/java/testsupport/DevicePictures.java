/*
 * Acts as the device's MediaStore image provider for host-side tests. put writes real JPEG files
 * to the public pictures folder and records their paths, and query answers any image query with
 * those paths in a single DATA column. install registers the provider under the MediaStore
 * authority and empties the list, so it runs before put in each test. The path list is static,
 * shared by every provider instance in the JVM, and kept newest first.
 */
package testsupport;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

/**
 * Host side only: the device's pictures. Writes JPEG files into the pictures folder and answers
 * MediaStore image queries with their paths, newest first, as the media provider of a phone would.
 */
public class DevicePictures extends ContentProvider {
	/**
	 * Newest first; put prepends to it and install clears it.
	 */
	private static final List<String> PATHS = new ArrayList<String>();

	/** The media provider of the device, with no pictures yet. */
	public static void install() {
		PATHS.clear();
		Robolectric.setupContentProvider(DevicePictures.class, MediaStore.AUTHORITY);
	}

	/** Puts count new pictures of w x h pixels on the device and returns their paths, newest first. */
	public static List<String> put(int count, int w, int h) throws IOException {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		List<String> added = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			// nanoTime gives each file a distinct name, both within one loop and across calls.
			File file = new File(dir, "IMG_" + System.nanoTime() + ".jpg");
			BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			// Only the first pixel differs, by i, so no two pictures are identical.
			image.setRGB(0, 0, 0x336699 + i);
			ImageIO.write(image, "jpg", file);
			// Prepending inside the loop puts the last file written first: for a count of 3 the
			// list is third, second, first.
			added.add(0, file.getPath());
		}
		// The new batch goes before every earlier picture.
		PATHS.addAll(0, added);
		// Returns a copy of all known paths, not only the ones just added.
		return new ArrayList<String>(PATHS);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Ignores the projection, selection and sort order; every query gets all the paths in
		// stored order.
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		for (String path : PATHS) {
			cursor.addRow(new Object[] { path });
		}
		return cursor;
	}

	/** The media scan that a camera Intent with a file to write asks for: the file's content Uri. */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		// The Uri's last segment is the low 16 bits of the argument's hash, so the same path
		// always gives the same Uri; arg must not be null.
		out.putParcelable(Intent.EXTRA_STREAM,
				Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(arg.hashCode() & 0xffff)));
		return out;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
