/*
 * Scene events handled by MatchScreen.onSceneEvent, which ignores both ad events.
 */
package com.belnetix.model;

public enum SceneEvent {
    BACK_TO_MENU,
    SHOW_AD_SENSE,
    HIDE_AD_SENSE,
    RESET_SCENE_ANIMATION
}
