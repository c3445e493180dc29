/*
 * Java side of a native player library. Commands go out through native methods such as play and
 * nativeCommand, and the native code reports back through PutPlayStatus and update_main, which
 * forward to the PlayController given at construction. nativeInit must run before playback; it
 * checks /proc/cpuinfo for NEON support and passes the result to init once per instance. The
 * PlasmaView created here holds the video size and frame buffer, and stop drops that buffer.
 */
package com.example.mplayer;

import android.util.Log;

import galmevel.config.AppConfig;
import galmevel.mplayer.player.PlayerError;
import galmevel.mplayer.player.PlayerState;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

class MPlayer {
	static {
		// Loads the native library once, when the class is first used, so the native methods below
		// can bind.
		System.loadLibrary("mplayer");
	}

	private PlayController playController;
	private PlasmaView plasmaView;
	private AudioThread audioThread;
	private boolean playing;
	private static int hasNeon = 0;
	private boolean initialed = false;

	public MPlayer(PlayController playController) {
		this.playController = playController;
		this.plasmaView = new PlasmaView(playController);
	}

	// status codes reported by the native player
	private void PutPlayStatus(int info) {
		// Maps native status codes to controller states or errors, and codes not listed are
		// ignored. Code 1 also starts playback if a start was requested before initialization
		// finished. Codes 21 and 22 change state only while playing is true, which code 2 sets and
		// code 3 and stop() clear.
		if (AppConfig.debugPlayer) Log.v("MPlayer", "PutPlayStatus() info number:" + info);
		switch (info) {
			case 1:
				playController.setState(PlayerState.INITIALIZED);
				if (playController.pendingStart) {
					playController.play();
				}
				break;
			case 5:
				playController.handleError(PlayerError.INITIAL_FAILED);
				break;
			case 6:
				playController.setState(PlayerState.PREPARING);
				break;
			case 2:
				playController.setState(PlayerState.PLAYING);
				playing = true;
				break;
			case 14:
				playController.handleError(PlayerError.MEDIA_EMPTY);
				break;
			case 3:
				playController.setState(PlayerState.STOPPED);
				playing = false;
				break;
			case 4:
				playController.setState(PlayerState.PAUSED);
				break;
			case 21:
				if (playing) {
					playController.setState(PlayerState.PREPARING);
				}
				break;
			case 22:
				if (playing) {
					playController.setState(PlayerState.PLAYING);
				}
				break;
			case 8:
			case 11:
				playController.handleError(PlayerError.FECTHING_URL_FAILED);
				break;
			case 13:
				playController.handleError(PlayerError.NO_AUDIO);
				break;
			case 12:
				playController.handleError(PlayerError.NO_VIDEO);
				break;
			case 23:
				playController.handleError(PlayerError.URL_ERROR);
				break;
		}
	}

	/**
	 * duration carries the total time and time the current time. Progress is only logged.
	 */
	private void update_main(int progress, int time, int duration, int bufferPosition) {
		if (AppConfig.debugPlayer) Log.v("MPlayer", "total time:" + duration + "  current time:" + time);
		if (AppConfig.debugPlayer) Log.v("MPlayer", "progress : " + progress);
		// Duration is stored first so that onTimeUpdate computes its percentage against the new
		// value.
		playController.setDuration(duration);
		playController.onTimeUpdate(time);
	}

	private void update_main_string(String mString) {
	}

	private native int init(int hasNeon);

	private native void play(String url, int offsetTime);

	public void playUrl(String url, int offsetTime) {
		play(url, offsetTime);
	}

	private void stop(int what) {

	}

	private native void quit();

	private native void nativeExit();

	public void destroy() {
		playController = null;
		audioThread = null;
		plasmaView = null;
		quit();
	}

	void seekToPosition(int cur) {
		nativeCommand(2, cur, 0);
	}

	void seek(int position) {
		nativeCommand(2, position, 1);

	}

	void resume() {
		nativeCommand(1, 2, 0);

	}

	void pause() {
		nativeCommand(1, 2, 0);
	}

	int getVideoWidth() {
		// Stays -1 until the native side reports a size through PlasmaView.jnativeConfig.
		return plasmaView.videoWidth;
	}

	int getVideoHeight() {
		return plasmaView.videoHeight;
	}

	private native int ispaused();

	private static native void nativeCommand(int cmd, int param0, int param1);

	public int nativeInit() {
		int ret = -1;
		// Only the first call runs native init. initialed becomes true even when init fails, so
		// later calls return -1 without retrying.
		if (!initialed) {
			hasNeon = 0;
			getCPUInfo();
			ret = init(hasNeon);
		}
		initialed = true;
		return ret;
	}

	private void getCPUInfo() {
		String cpu_info = null;
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(fr);
			hasNeon = 0;
			// Any line containing the substring neon sets the flag; if the file can't be read, the
			// flag stays 0.
			while ((cpu_info = br.readLine()) != null) {
				if (cpu_info.contains("neon")) {
					hasNeon = 1;
					break;
				}
			}
			fr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void jnativeAudio() {
		if (audioThread == null)
			audioThread = new AudioThread(null);
	}

	boolean isInitialed() {
		return initialed;
	}

	public void stop() {
		nativeExit();
		if (plasmaView != null) {
			if (plasmaView.videoBuffer != null)
				plasmaView.videoBuffer = null;
		}
		playing = false;
	}
}
