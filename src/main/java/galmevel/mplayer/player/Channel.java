/*
 * Parcelable description of a playable stream holding its url, a numeric type, a display name, an
 * image url and a fixed id. Two channels are equal when their ids match and their urls match
 * ignoring case. CREATOR, a ChannelCreator, rebuilds a channel through the Parcel constructor.
 */
package galmevel.mplayer.player;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel order must match writeToParcel exactly: url, type, name, imageUrl, id.
 */
public final class Channel implements Parcelable {
	private String url;
	private int type;
	private String name;
	private String imageUrl;
	private final int id;

	public static final Parcelable.Creator CREATOR = new ChannelCreator();

	public Channel(int id) {
		this.id = id;
	}

	public Channel(Parcel src) {
		this.url = src.readString();
		this.type = src.readInt();
		this.name = src.readString();
		this.imageUrl = src.readString();
		this.id = src.readInt();
	}

	public final String getUrl() {
		return url;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final long getId() {
		// The int id is widened to long.
		return this.id;
	}

	public final void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public final String getImageUrl() {
		return imageUrl;
	}

	public final void setName(String name) {
		// Only the first non-empty name sticks. Later calls are ignored while one is set.
		if (this.name == null || this.name.isEmpty()) {
			this.name = name;
		}
	}

	public final int getType() {
		return type;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	public final String getName() {
		return name;
	}

	@Override
	public final boolean equals(Object that) {
		// A channel whose url is null is never equal to anything, including itself.
		if (that == null || !(that instanceof Channel) || this.url == null)
			return false;
		// Example: ids 7 and 7 with urls "Abc" and "abc" compare equal.
		return this.id == ((Channel) that).id && this.url.equalsIgnoreCase(((Channel) that).url);
	}

	@Override
	public final int hashCode() {
		// Example: id 3 with a null url gives (3 + 17) * 31 = 620, and a url adds its hashCode to
		// that.
		int result = (this.id + 17) * 31;
		if (url != null) {
			result = result + url.hashCode();
		}
		return result;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.url);
		dest.writeInt(this.type);
		dest.writeString(this.name);
		dest.writeString(this.imageUrl);
		dest.writeInt(this.id);
	}
}
