package com.belnetix.model;

import com.belnetix.fight.MenuAction;

/**
 * Hit rectangle with a frame index and one target: a GameAction, a ScreenType or a MenuAction,
 * depending on the constructor.
 */
public class Unit {
    private float x;
    private float y;
    private float width;
    private float height;
    private ActionHandler listener;
    private int frame;
    private int combo;
    private int delay;
    private MenuAction screenType;
    private ScreenType screenTarget;
    private GameAction action;

    /**
     * Replaces any delay given to a constructor.
     */
    public void setListener(int delay, ActionHandler actionHandler) {
        this.listener = actionHandler;
        this.delay = delay;
    }

    /**
     * Requires setListener first, or this throws NullPointerException; action is null unless the
     * unit was built from a string.
     */
    public void notifyListener() {
        this.listener.onAction(this.action, this.delay);
    }

    public Unit(String str, int frame, float x, float y, float width, float height) {
        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
        // null.
        this.action = GameAction.valueOf(str);
        init(frame, x, y, width, height);
    }

    public Unit(ScreenType screenType, int delay, int frame, float x, float y, float width, float height) {
        this.delay = delay;
        this.screenTarget = screenType;
        init(frame, x, y, width, height);
    }

    public Unit(MenuAction menuAction, int delay, int frame, float x, float y, float width, float height) {
        this.delay = delay;
        this.screenType = menuAction;
        init(frame, x, y, width, height);
    }

    private void init(int frame, float x, float y, float width, float height) {
        this.frame = frame;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public float getWidth() {
        return this.width;
    }

    public float getHeight() {
        return this.height;
    }

    public int getFrame() {
        return this.frame;
    }

    public int getCombo() {
        return this.combo;
    }

    public void setCombo(int combo) {
        this.combo = combo;
    }

    public ScreenType getScreenType() {
        return this.screenTarget;
    }

    public GameAction getAction() {
        return this.action;
    }

    /**
     * Returns the MenuAction from the third constructor, and null for the others.
     */
    public MenuAction getSound() {
        return this.screenType;
    }

    public int getDelay() {
        return this.delay;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setScreenType(ScreenType type) {
        this.screenTarget = type;
    }
}
