package com.belnetix.font;

/**
 * Services action to perform.
 *
 */
public enum ServicesAction {
	/**
	 * No action to be done.
	 */
	NONE,
	/**
	 * Show leaders.
	 */
	LEADERBOARDS,
	/**
	 * Show achievements.
	 */
	ACHIEVEMENTS,
	/**
	 * Push scores to server.
	 */
	SUBMIT_SCORE;
}
