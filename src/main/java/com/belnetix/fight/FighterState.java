/*
 * Names the states a fighter passes through during a fight.
 */
package com.belnetix.fight;

public enum FighterState {
	FIGHTING, 
	COLLAPSES, 
	STANDING_UP, 
	RETREAT, 
	TAKES_SKILL_PUNCH, 
	TAKES_SKILL_KICK
}
