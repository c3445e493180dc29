/*
 * Wraps an AudioTrack that streams PCM bytes. initAudio builds and starts the track once, the
 * caller fills the array returned by getBuffer, and fillBuffer writes it to the track. The pause,
 * resume and deinit methods act on that same track, and once deinitAudio clears the track and
 * array, initAudio can build them again.
 */
package com.example.mplayer;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

class AudioThread {
	private AudioTrack audioTrack = null;
	private byte[] audioBuffer = null;
	private int bufferSize;


	public AudioThread(Activity activity) {
		Init();
	}

	private native int Init();

	/**
	 * Writes the first bufferSize bytes of the shared array and returns 1 whatever count the track
	 * accepted.
	 */
	private int fillBuffer() {
		audioTrack.write(audioBuffer, 0, bufferSize);
		return 1;
	}

	private byte[] getBuffer() {
		return audioBuffer;
	}

	/**
	 * A channels value of 1 selects mono and any other value stereo; an encoding of 1 selects
	 * 16-bit PCM and any other value 8-bit. While a track exists, later calls change nothing and
	 * return the stored size.
	 */
	private int initAudio(int sampleFormat, int channels, int encoding, int buffSize) {
		if (audioTrack == null) {
			int audioChannels = ((channels == 1) ?
					AudioFormat.CHANNEL_CONFIGURATION_MONO : AudioFormat.CHANNEL_CONFIGURATION_STEREO);
			int audioEncoding = ((encoding == 1) ?
					AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT);

			// the requested size is kept for writes; the buffer and track may be larger
			bufferSize = buffSize;
			// Example: a request of 2048 bytes against a minimum of 4096 gives a 4096-byte array
			// and track, while 2048 is returned and written by each fillBuffer.
			if (AudioTrack.getMinBufferSize(sampleFormat, audioChannels, audioEncoding) > buffSize)
				buffSize = AudioTrack.getMinBufferSize(sampleFormat, audioChannels, audioEncoding);
			audioBuffer = new byte[buffSize];

			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleFormat,
					audioChannels, audioEncoding, buffSize, AudioTrack.MODE_STREAM);
			audioTrack.play();
		}
		return bufferSize;
	}

	int deinitAudio() {
		if (audioTrack != null) {
			audioTrack.stop();
			audioTrack.release();
			audioTrack = null;
		}
		audioBuffer = null;
		return 1;
	}

	int initAudioThread() {
		return 1;
	}

	int pauseAudioPlayback() {
		if (audioTrack != null) {
			audioTrack.pause();
			return 1;
		}
		return 0;
	}

	int resumeAudioPlayback() {
		if (audioTrack != null) {
			audioTrack.play();
			return 1;
		}
		return 0;
	}
}
