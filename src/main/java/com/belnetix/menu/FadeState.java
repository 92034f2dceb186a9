package com.belnetix.menu;

/**
 * An enumeration to store screen fading states.
 *
 */
public enum FadeState {
	/**
	 * No fading mode.
	 */
	NO_FADE,
	/**
	 * Screen is fading-out.
	 */
	FADE_OUT,
	/**
	 * Screen is fading-in.
	 */
	FADE_IN
}
