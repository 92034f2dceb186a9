/*
 * Callback that receives a GameAction and an integer; Unit.notifyListener calls it.
 */
package com.belnetix.model;

public interface ActionHandler {
    void onAction(GameAction gameAction, int delay);
}
