package com.belnetix.font;

/**
 * An interface to connect the game with the platform services.
 *
 */
public interface GameCallback {
	/**
	 * Ask the user to rate the game
	 */
	void showRatePrompt();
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
	 * Show the user leaderboards, signing in first
	 */
	void openLeaderboards();
	/**
	 * Show the user achievements, signing in first
	 */
	void openAchievements();
	/**
	 * Exit app
	 */
	void exitGame();
	/**
	 * Get language code
	 * @return int the language asset code
	 */
	int getLanguage();
}
