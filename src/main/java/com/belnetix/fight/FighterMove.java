/*
 * Names the moves a fighter can make during a fight.
 */
package com.belnetix.fight;

public enum FighterMove {
	WAIT_STAND,
	FIGHT_HIT,
	FIGHT_BLOCK,
	FIGHT_RETREAT,
	FIGHT_ADVANCE,
	TAKE_DOWN,
	SKILL_PUNCH,
	SKILL_KICK,
}
