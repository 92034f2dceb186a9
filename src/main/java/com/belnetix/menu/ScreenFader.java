package com.belnetix.menu;

import com.belnetix.model.Listener;

/**
 * Quick class to fade-in and fade-out game screens.
 * 
 * 
 */
public class ScreenFader {
	/** holds current screen interval */
	private int duration, elapsed;
	/** holds current fade state */
	private FadeState state = FadeState.NO_FADE;
	/** callback instance */
	Listener callback;
	
	/**
	 * Constructor.
	 * @param callback
	 */
	public ScreenFader(Listener callback) {
		this.callback = callback;
	}

	/**
	 * Prepare to fade-in the screen.
	 * @param duration
	 */
	public void fadeIn(int duration) {
		this.state = FadeState.FADE_IN;
		this.duration = duration;
		this.elapsed = 0;
	}

	/**
	 * Prepare to fade-out the screen.
	 * @param duration
	 */
	public void fadeOut(int duration) {
		this.state = FadeState.FADE_OUT;
		this.duration = duration;
		this.elapsed = 0;
	}

	/**
	 * Clear state.
	 */
	public void clear() {
		this.state = FadeState.NO_FADE;
	}
	
	/**
	 * Update timers.
	 * @param step
	 */
	public void update(int step) {
		// check if we are in fading state
		if (this.state != FadeState.NO_FADE) {
			// increase timer
			this.elapsed += step;
			// onDone fires on every update once elapsed passes duration, until the listener calls
			// clear() or starts another fade.
			if (this.elapsed > this.duration) {
				// delegate
				this.callback.onDone();
			}
		}
	}
	
	/**
	 * Calculate current transparency.
	 * 
	 * @return
	 */
	public float getProgress() {
		// Not clamped: with duration 500 and elapsed 125, fade-in gives 0.25 and fade-out 0.75.
		// NO_FADE also takes the inverted branch.
		float progress = (float) this.elapsed / (float) this.duration;
		if (this.state != FadeState.FADE_IN) {
			progress = 1.0f - progress;
		}
		return progress;
	}
	
	/**
	 * Obtain the current fade state.
	 * 
	 * @return
	 */
	public FadeState getState () {
		return this.state;
	}
}
