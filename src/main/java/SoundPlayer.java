/*
 * Plays a single audio clip loaded from /0.mmf. playClip stops playback first and then plays the
 * clip only when sound is enabled; every audio failure is ignored.
 */
import com.samsung.util.AudioClip;

public final class SoundPlayer {
	private static final AudioClip[] clips = new AudioClip[1];

	public static final void loadClip() {
		try {
			clips[0] = new AudioClip(1, "/0.mmf");
		} catch (Exception e) {
		}
	}

	public static final void playClip(int i) {
		stopClip();

		if (Settings.soundEnabled) {
			try {
				clips[0].play(250, 5);
			} catch (Exception e) {
			}
		}
	}

	public static final void stopClip() {
		try {
			clips[0].stop();
		} catch (Exception e) {
		}
	}
}
