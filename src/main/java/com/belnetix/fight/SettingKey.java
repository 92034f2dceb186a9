/*
 * Indices of settings saved as records under DataKey.SETTINGS.
 */
package com.belnetix.fight;

public enum SettingKey {
	DIFFICULTY,
	QUALITY,
	SOUND,
	CURRENT_LANGUAGE,
	SWAP_LANGUAGE
}
