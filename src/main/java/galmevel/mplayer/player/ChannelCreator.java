/*
 * Backs Channel.CREATOR: it rebuilds a Channel from a Parcel and allocates arrays of Channel.
 */
package galmevel.mplayer.player;

import android.os.Parcel;
import android.os.Parcelable;

final class ChannelCreator implements Parcelable.Creator{

	@Override
	public final Object createFromParcel(Parcel src) {
		return new Channel(src);
	}

	@Override
	public final Object[] newArray(int count) {
		return new Channel[count];
	}
	
}
