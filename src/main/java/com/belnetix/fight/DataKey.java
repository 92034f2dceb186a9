/*
 * Record keys; SaveData stores each key's ordinal as a record's first field.
 */
package com.belnetix.fight;

public enum DataKey {
	USER_EXP,
	LEVEL_SCORE_RATE,
	SETTINGS,
	MATCH_COUNT,
	ASK_FOR_RATE,
	USER_ID
}
