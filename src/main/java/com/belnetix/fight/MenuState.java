/*
 * Names each menu page plus CHANGING, the state held during page switches.
 */
package com.belnetix.fight;

public enum MenuState {
    MAIN,
    MENU_PLAY,
    MENU_HOW_TO_PLAY,
    MENU_SETTINGS,
    MENU_INVENTORY_SHOP,
    CHANGING,
    SUB_MENU_TOURNAMENT;
}
