package galmevel.ishipinsdk.fragments;

import java.lang.ref.WeakReference;

final class DialogShowRunnable implements Runnable {
	/**
	 * A weak reference lets a pending post avoid keeping the fragment alive.
	 */
	private WeakReference fragmentRef;

	DialogShowRunnable(SDKPlayerFragment fragment) {
		this.fragmentRef = new WeakReference(fragment);
	}

	@Override
	public final void run() {
		SDKPlayerFragment fragment = (SDKPlayerFragment) fragmentRef.get();
		// Shows the dialog only if the fragment still exists, is not playing yet, and has
		// a dialog that is not already showing.
		if (fragment != null)
			if (!fragment.isPlaying())
				if (fragment.alertDialog != null)
					if (fragment.alertDialog.isShowing() == false)
						fragment.alertDialog.show();

	}
}
