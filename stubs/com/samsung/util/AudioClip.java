package com.samsung.util;

import java.io.IOException;

/**
 * A stand-in for the Samsung phone's AudioClip, which no registry serves. The sound chip is not
 * rebuilt: a clip checks that its file is there, and playing it only marks it as playing, silently.
 */
public class AudioClip {
	private boolean playing;

	public AudioClip(int type, String filename) throws IOException {
		if(AudioClip.class.getResourceAsStream(filename) == null)
			throw new IOException(filename);
	}

	/**
	 * The phone's clip plays sound; this one makes none and ignores loop and volume.
	 */
	public void play(int loop, int volume) {
		playing = true;
	}

	public void stop() {
		playing = false;
	}
}
