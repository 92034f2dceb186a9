/*
 * Lists sprite slot clips; each ordinal is passed as the clip index, so order matters.
 */
package com.belnetix.fight;

public enum SlotAnim {
	null_anim,
	scroll_opening,
	scroll_closing,
	countdown,
	button_showing,
	button_hit,
	button_tip,
	button_miss,
	button_break,
	gong,
	perf_meter,
	health1,
	health2,
	skill_punch, 
	skill_punch_enabled,
	skill_kick, 
	skill_kick_enabled,
	reminder
}
