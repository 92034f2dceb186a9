package com.belnetix.fight;

/**
 * PromptController.update moves between these. DISABLED stops all transitions.
 */
public enum SlotPhase {
	/* Initial wait before the scroll opens */
	STARTUP_WAIT,
	/* Opening Scroll */
	SHOWING_UP_MAIN,
	/* Words showing up */
	SHOWING_UP_WORDS,
	/* Countdown, timeout and interaction */
	ON_SCREEN, 
	/* Correct, wait a random delay and switch */
	DELAY_NEXT,
	/* Time out, wait and switch */
	HIDDEN,
	/* Just disabled */
	DISABLED,
}
