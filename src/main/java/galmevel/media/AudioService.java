/*
 * Bound service that owns a single AudioPlayer. It registers itself as all five of the player's
 * listeners and exposes the player to clients through LocalBinder. Player events go to the client
 * as Messages with what codes: 1 prepared, 2 error (arg1 and arg2 carry what and extra), 3 buffer
 * (arg1 is the percent), 4 completion, 5 released. Events only reach a client after
 * setClientMessenger has been called; events before that are dropped.
 */
package galmevel.media;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import galmevel.out.AudioPlayer;
import galmevel.out.IAudio;

public class AudioService extends Service implements AudioPlayer.BufferListener, AudioPlayer.PlayerCompletionListener, AudioPlayer.PlayerErrorListener, AudioPlayer.PreparedListener, AudioPlayer.PlayerReleaseListener {

	public static final String ACTION_TYPE = "action_type";
	
	protected Messenger mClientMessenger;
	protected String mUrl;

	protected AudioPlayer mAudioEngine;
	protected LocalBinder mBinder = new LocalBinder();
	public static final String ONLISTENER_ACTION = "galmevel.Media.AudioActivity";
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The engine is created before any bind, so onBind and the binder methods can rely on it
		// from here until onDestroy.
		mAudioEngine = new AudioPlayer(this);
		mAudioEngine.setOnBufferListener(this);
		mAudioEngine.setOnCompletionListener(this);
		mAudioEngine.setOnErrorListener(this);
		mAudioEngine.setOnPreparedListener(this);
		mAudioEngine.setOnReleaseListener(this);
	}

	@Override
	public void onDestroy() {
		if (mAudioEngine != null) {
			// Marking the player user-paused before stop and release follows the same order the
			// binder's stop uses.
			mAudioEngine.setUserPaused(true);
			mAudioEngine.stop();
			mAudioEngine.release();
		}
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each new bind clears the user-paused flag that an earlier stop or destroy may have set.
		mAudioEngine.setUserPaused(false);
		return mBinder;
	}

	/**
	 * Every method is synchronized on this binder instance, so calls from different threads run
	 * one at a time. When there is no engine the getters return 0, 0, -1 and false.
	 */
	public class LocalBinder extends IAudio.AudioBinder {
		
		public AudioService getService() {
			return AudioService.this;
		}
		
		@Override
		public synchronized void stop() {
			if (mAudioEngine != null) {
				mAudioEngine.setUserPaused(true);
				mAudioEngine.stop();
			}
		}

		@Override
		public synchronized void start() {
			if (mAudioEngine != null) {
				mAudioEngine.resume();
			}
		}

		@Override
		public synchronized void seekTo(int pos) {
			if (mAudioEngine != null) {
				mAudioEngine.seekTo(pos);
			}
		}

		@Override
		public synchronized void playAudio(String url, int currentPos) {
			if (mAudioEngine != null) {
				mAudioEngine.play(url, currentPos);
				// mUrl is recorded only when the engine exists, after play has been called.
				mUrl = url;
			}
		}

		@Override
		public synchronized void pause() {
			if (mAudioEngine != null) {
				mAudioEngine.pause();
			}
		}

		@Override
		public synchronized int getBufferPercentage() {
			if (mAudioEngine != null) {
				return mAudioEngine.getBufferPercent();
			}
			return 0;
		}

		@Override
		public synchronized int getCurrentPosition() {
			if (mAudioEngine != null) {
				return mAudioEngine.getCurrentPosition();
			}
			return 0;
		}

		@Override
		public synchronized int getDuration() {
			if (mAudioEngine != null) {
				return mAudioEngine.getDuration();
			}
			return -1;
		}

		@Override
		public synchronized boolean isPlaying() {
			if (mAudioEngine != null) {
				return mAudioEngine.isPlaying();
			}
			return false;
		}

	}
	
	/**
	 * Passing null stops all event forwarding, because each callback checks for a null messenger
	 * first.
	 */
	public void setClientMessenger(Messenger messenger) {
		mClientMessenger = messenger;
	}
	
	@Override
	public void onReleased(AudioPlayer player) {
		if (mClientMessenger != null) {
			// The Message has no target handler, and Messenger.send does not need one. A
			// RemoteException, such as when the client process is gone, is printed and the event
			// is lost.
			Message msg = Message.obtain(null, 5);
			try {
				mClientMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPrepared(AudioPlayer player) {
		if (mClientMessenger != null) {
			Message msg = Message.obtain(null, 1);
			try {
				mClientMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onError(AudioPlayer player, int what, int extra) {
		if (mClientMessenger != null) {
			Message msg = Message.obtain(null, 2, what, extra);
			try {
				mClientMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// True is returned on every error, whether or not a client received the message.
		return true;
	}

	@Override
	public void onCompletion(AudioPlayer player) {
		if (mClientMessenger != null) {
			Message msg = Message.obtain(null, 4);
			try {
				mClientMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBuffer(AudioPlayer player, int percent) {
		if (mClientMessenger != null) {
			Message msg = Message.obtain(null, 3, percent, 0);
			try {
				mClientMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

}
