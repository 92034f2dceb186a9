/*
 * Holds loaded sounds and music in lists addressed by position, and the playback calls take that
 * index. loadAll fills the lists through SoundListLoader, while loadSounds and loadMusic append
 * files from a directory. playSoundAfter queues a DelayedSound, which update, called with the
 * elapsed milliseconds, plays when it is due. enabled controls playing, pausing, queueing and the
 * countdown, and every load sets it true.
 */
package app;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

import app.loader.SoundListLoader;

import java.util.ArrayList;
import java.util.List;

public class SoundManager {

	boolean enabled;
	List<Sound> sounds;
	List<Music> musics;
	List<String> soundNames;
	List<DelayedSound> delayedSounds;

	public SoundManager() {
		sounds = new ArrayList<>();
		musics = new ArrayList<>();
		soundNames = new ArrayList<>();
		delayedSounds = new ArrayList<>();
	}

	public void loadAll(String filename) {
		delayedSounds.clear();
		SoundListLoader.loadAudio(filename, sounds, musics, soundNames);
		enabled = true;
	}

	/**
	 * A file that fails to load is skipped silently, so every later sound shifts down one index.
	 */
	public void loadSounds(String directory, List<String> names) {

		for(String name : names) {
			try {
				Sound sound = Gdx.audio.newSound(Gdx.files.internal(directory + name + ".wav"));
				sounds.add(sound);
			} catch(Exception ex) {
			}
		}
		enabled = true;
	}

	public void loadMusic(String directory, List<String> names) {

		for(String name : names) {
			try {
				Music music = Gdx.audio.newMusic(Gdx.files.internal(directory + name + ".ogg"));
				musics.add(music);
			} catch(Exception ex) {
			}
		}
		enabled = true;
	}

	public void playSound(int id) {
		if(enabled) {
			try {
				Sound sound = sounds.get(id);
				sound.play();
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void playMusic(int id) {

		try {
			if(enabled) {
				Music music = musics.get(id);
				music.play();
			}
		} catch(Exception ex) {
		}
	}

	public void setMusicLooping(int id, boolean loop) {

		// Only an empty list is guarded here; an out-of-range id still throws.
		if(musics.size() > 0) {
			Music music = musics.get(id);
			if(music != null) {
				music.setLooping(loop);
			}
		}
	}

	public void stopMusic(int id) {

		if(musics.size() > 0) {
			try {
				musics.get(id).stop();
			} catch(Exception e) {
			}
		}
	}

	public void pauseMusic(int id) {

		if(enabled) {
			try {
				musics.get(id).pause();
			} catch(Exception ex) {
			}
		}
	}

	public List<String> getSoundNames() {
		return soundNames;
	}

	/**
	 * The id must be valid, because an out-of-range id throws here instead of being caught as in
	 * playSound.
	 */
	public void playSoundAfter(int id, int timeMs) {

		if(enabled) {
			delayedSounds.add(new DelayedSound(this, sounds.get(id), timeMs));
		}
	}

	/**
	 * Afterwards every music index is gone until music is loaded again; sounds are kept.
	 */
	public void disposeMusic() {

		for(Music music : musics) {
			music.stop();
			music.dispose();
		}
		musics.clear();
	}

	/**
	 * Walks the queue backward so remove(i) does not shift entries not yet visited. The test is
	 * strictly greater, so a 100 ms delay with 50 ms ticks plays on the third tick at 150 ms.
	 * While disabled, the timers do not advance.
	 */
	public void update(int deltaMs) {

		int i;
		if(enabled) {
			for(i = delayedSounds.size() - 1; i >= 0; i--) {
				DelayedSound delayedSound = delayedSounds.get(i);
				delayedSound.elapsed += deltaMs;
				if(delayedSound.elapsed > delayedSound.delay) {
					delayedSound.sound.play();
					delayedSounds.remove(i);
				}
			}
		}
	}

	public void enable() {
		enabled = true;
	}

	public void disable() {
		enabled = false;
	}
}
