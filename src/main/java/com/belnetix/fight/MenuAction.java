package com.belnetix.fight;

/**
 * Actions triggered by pause/results buttons.
 */
public enum MenuAction { PAUSE, RESUME, RETRY, REMATCH, BACK_TO_MENU }
