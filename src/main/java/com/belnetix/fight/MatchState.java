/*
 * Phases the match overlay moves through, set and read by MatchResultsOverlay.
 */
package com.belnetix.fight;

enum MatchState {
	MATCH_START,
	MATCH,
	PAUSE,
	RESULTS
}
