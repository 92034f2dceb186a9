package com.belnetix.font;

/**
 * An enumeration to store application screens.
 *
 */
public enum GameScreen {
	/**
	 * Initial screen
	 */
	START_SCREEN,
	/**
	 * Game menu screen
	 */
	MENU_SCREEN,
	/**
	 * Game match screen
	 */
	MATCH_SCREEN,
	/**
	 * Loading screen
	 */
	LOADING_SCREEN
}
