package com.belnetix.fight;

/**
 * Stages of a fighter's round, from intro to the result.
 */
public enum FighterState {
	INTRO, STANDING, WAITING, WINNING, LOSING
}
