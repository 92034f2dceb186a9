/*
 * Queued sound entry: SoundManager.update adds to elapsed each tick and plays the sound once
 * elapsed passes delay.
 */
package app;

import com.badlogic.gdx.audio.Sound;

class DelayedSound {

	final SoundManager owner;
	public int elapsed;
	public Sound sound;
	public int delay;

	public DelayedSound(SoundManager manager, Sound sound, int timeMs) {
		this.owner = manager;
		this.sound = sound;
		this.delay = timeMs;
	}
}
