/*
 * Names of game actions; Unit resolves one from a string with valueOf.
 */
package com.belnetix.model;

public enum GameAction {
    ANSWER,
    NEXT_WORD,
    WORD_TIMEOUT,
    SKILL_PUNCH,
    SKILL_KICK,
    ITEM_HEAL,
    SET_REMINDER,
    _DEBUG_RESET,
    CHECK_REMINDER
}
