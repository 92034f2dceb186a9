/*
 * Match phases; MatchStage.onIndex moves from START_WAIT through STAND_BY into fighting.
 */
package com.belnetix.fight;

public enum MatchPhase {
	START_WAIT, 
	STAND_BY, 
	MATCH_FIGHT, 
	KNOCK_DOWN_WAIT, 
	MATCH_END
}
