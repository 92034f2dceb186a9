/*
 * Names the two fighters; sprite listeners use the ordinals as ids.
 */
package com.belnetix.fight;

public enum Side {
    PLAYER,
    OPPONENT;
}
