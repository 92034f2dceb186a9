package com.belnetix.font;

/**
 * An interface to connect the game with the platform services.
 *
 */
public interface GameCallback {
	/**
	 * Show the user leaderboards
	 */
	void showLeaderboards();
	/**
	 * Submit a new score to server
	 * @param score the actual score
	 */
	void submitScore(int score);
	/**
	 * Show the user achievements
	 */
	void showAchievements();
	/**
	 * Submit a new achievement to server
	 */
	void submitAchievement(int achievementIndex);
	/**
	 * Sign in the user
	 */
	void signIn();
	/**
	 * Sign out the user
	 */
	void signOut();
	/**
	 * Exit app
	 */
	void exitGame();
	/**
	 * Get language code
	 * @return int the language asset code
	 */
	int getLanguage2();
}
