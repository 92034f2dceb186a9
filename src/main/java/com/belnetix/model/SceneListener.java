package com.belnetix.model;

/**
 * Listener for scene events.
 */
public interface SceneListener {
    /**
     * GameScreen acts on BACK_TO_MENU and RESET_SCENE_ANIMATION and ignores the ad events.
     */
    void onSceneEvent(SceneEvent event);
}
