package com.belnetix.fight;

/**
 * Stages of a fighter's round, from intro to the result; each ordinal is the id of the default
 * clip that shows it.
 */
public enum FighterClip {
	INTRO, STANDING, WAITING, WINNING, LOSING
}
