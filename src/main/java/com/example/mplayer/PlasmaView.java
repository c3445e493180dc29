/*
 * Receives video callbacks from native code. update stores the frame buffer, update1 passes the
 * stored buffer to the controller, and jnativeConfig records the frame size and notifies the
 * controller. update must come before update1, or a stale or null buffer is forwarded.
 */
package com.example.mplayer;

import android.util.Log;

import galmevel.config.AppConfig;

import java.nio.ByteBuffer;

class PlasmaView  {

	private PlayController playController;

	ByteBuffer videoBuffer = null;
	int videoWidth = -1;
	int videoHeight = -1;

	PlasmaView(PlayController playController) {
		super();
		this.playController = playController;
		init(0);
	}

	native void init(int i);

	native void init2(int i);

	/**
	 * called by native
	 */
	void update(ByteBuffer byteBuffer) {
		if(AppConfig.debugVideo) Log.d("PlasmaView", "update() videoBuffer");
		videoBuffer = byteBuffer;
	}

	/**
	 * called by native
	 */
	void update1() {
		playController.onVideoData(videoBuffer);
	}

	/**
	 * called by native
	 */
	int jnativeConfig(int width, int height) {
		videoWidth = width;
		videoHeight = height;
		playController.notifyVideoSize(width, height);
		return 0;
	}

	/**
	 * called by native
	 */
	void jnativeDeconfig() {
	}

}
