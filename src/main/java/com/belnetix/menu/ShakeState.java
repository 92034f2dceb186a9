package com.belnetix.menu;

/**
 * Enumerates types of shaking; if not shaking, the screen position returns to its initial position.
 */
public enum ShakeState {
    NO_SHAKE,
    /**
     * Holds for the wait, then switches to the requested state.
     */
    WAIT_SHAKE,
    KNOCK_DOWN_SHAKE
}
