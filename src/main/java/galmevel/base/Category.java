/*
 * Models a category tab read from a server JSON object and turns it back into JSON text.
 * parseCategory copies each known key only when it is present and not JSON null, so absent keys
 * keep Java defaults. toString writes the fields under its own key names and nests the text of any
 * child categories.
 */
package galmevel.base;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Category {

	public static final int TYPE_VOD = 3;
	public static final int TYPE_LIVE = 2;

	public int id;
	public String name;
	public String tabDesc;
	public String timestamp;
	public int tabletType;
	public String type;
	public String api;
	public String contentPictrues;

	public String image_url;
	public Drawable image;
	public int children_count;
	public ArrayList<Category> children;

	/**
	 * isNull is true both for missing keys and for JSON null, so a missing tabId leaves id at 0. A
	 * present value of the wrong kind, such as a non-numeric tabId, makes getInt throw, and the
	 * whole result becomes null rather than a partly filled object. image, children_count,
	 * children and the Drawable are never set here.
	 */
	public static Category parseCategory(JSONObject cat) {
		Category category = new Category();
		try {
			if (!cat.isNull("tabId")) {
				category.id = cat.getInt("tabId");
			}
			if (!cat.isNull("tabName")) {
				category.name = cat.getString("tabName");
			}
			if (!cat.isNull("tabDesc")) {
				category.tabDesc = cat.getString("tabDesc");
			}
			if (!cat.isNull("image")) {
				category.image_url = cat.getString("image");
			}
			if (!cat.isNull("timestamp")) {
				category.timestamp = cat.getString("timestamp");
			}
			if (!cat.isNull("tabletType")) {
				category.tabletType = cat.getInt("tabletType");
			}
			if (!cat.isNull("type")) {
				category.type = cat.getString("type");
			}
			if (!cat.isNull("api")) {
				category.api = cat.getString("api");
			}
			if (!cat.isNull("contentPictrues")) {
				category.contentPictrues = cat.getString("contentPictrues");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			category = null;
		}
		return category;
	}

	/**
	 * Output keys differ from the input keys: tabId becomes id, tabName becomes name and image
	 * becomes image_url, so this text cannot be passed back to parseCategory as it is.
	 */
	public String toString() {
		JSONObject obj = new JSONObject();

		try {

			obj.put("id", id);
			obj.put("name", name);
			obj.put("image_url", image_url);
			obj.put("children_count", children_count);
			obj.put("tabDesc", tabDesc);
			obj.put("timestamp", timestamp);
			obj.put("tabletType", tabletType);
			obj.put("type", type);
			obj.put("api", api);
			obj.put("contentPictrues", contentPictrues);
			// Child strings are joined with no separator into one value that starts with "
			// ,children={" and ends with "}". The "children" key is added only when children is
			// not null.
			StringBuilder sb = new StringBuilder();
			if (children != null) {
				sb.append(" ,children={");
				for (int i = 0; i < children.size(); i++) {
					Category child = children.get(i);
					sb.append(child.toString());
				}
				sb.append("}");
				obj.put("children", sb);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj.toString();
	}
}
