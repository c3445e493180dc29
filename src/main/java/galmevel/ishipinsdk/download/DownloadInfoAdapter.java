/*
 * Base list adapter for download rows. It keeps the context, resources, package name and a Volley
 * image loader for subclasses. updateItem lets a caller refresh one row in place: it maps a list
 * index to its on-screen child and hands both to the subclass's bindItemView.
 */
package galmevel.ishipinsdk.download;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import galmevel.download.utils.Info;
import galmevel.ishipinsdk.utils.BitmapCache;

import java.util.ArrayList;

public abstract class DownloadInfoAdapter extends BaseAdapter {

	protected Context context;
	private ListView listView;
	protected Resources resources;
	protected String packageName;
	protected ImageLoader imageLoader;

	public DownloadInfoAdapter(Context context, ListView listView) {
		this.context = context;
		this.resources = context.getResources();
		this.packageName = context.getPackageName();
		this.listView = listView;
		this.imageLoader = new ImageLoader(Volley.newRequestQueue(context), new BitmapCache());
	}

	abstract protected void bindItemView(int infoIndex, View view, Info info);

	// The row view is passed only when the item lies at or after the first visible position
	public final void updateItem(int infoIndex, Info info) {
		// With first visible position 5, item 7 maps to child 2; a position past the last visible
		// row makes getChildAt return null.
		int index = infoIndex - this.listView.getFirstVisiblePosition();
		View view = index >= 0 ? this.listView.getChildAt(index) : null;
		bindItemView(infoIndex, view, info);
	}

	protected ArrayList items = null;

	public final void setItems(ArrayList items) {
		this.items = items;
	}
}
