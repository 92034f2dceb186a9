/*
 * Describes a screen hit area: position, size, animation frame and clip, tagged by a GameAction, a
 * ScreenType or a MenuAction depending on the constructor. Callers read the tag and index through
 * getters. notifyListener forwards the stored action and index to the handler given by
 * setListener, so setListener must run before it.
 */
package com.belnetix.model;

import com.belnetix.fight.MenuAction;

public class Unit {
    private float x;
    private float y;
    private float width;
    private float height;
    /**
     * Null until setListener runs.
     */
    private ActionHandler listener;
    private int frame;
    /**
     * Starts at 0 and changes only through setClip.
     */
    private int clip;
    private int index;
    private MenuAction menuAction;
    private ScreenType screenType;
    private GameAction action;

    /**
     * Replaces any index given to a constructor.
     */
    public void setListener(int index, ActionHandler actionHandler) {
        this.listener = actionHandler;
        this.index = index;
    }

    /**
     * Passes index as the handler's second argument. Before setListener the listener is still
     * null, so this throws NullPointerException.
     */
    public void notifyListener() {
        this.listener.onAction(this.action, this.index);
    }

    /**
     * valueOf throws IllegalArgumentException for a name that is not a GameAction constant. This
     * constructor leaves index 0 and screenType and menuAction null.
     */
    public Unit(String str, int frame, float x, float y, float width, float height) {
        this.action = GameAction.valueOf(str);
        init(frame, x, y, width, height);
    }

    /**
     * Only the screen tag is set; action and menuAction stay null.
     */
    public Unit(ScreenType screenType, int index, int frame, float x, float y, float width, float height) {
        this.index = index;
        this.screenType = screenType;
        init(frame, x, y, width, height);
    }

    /**
     * Only the menu tag is set; action and screenType stay null.
     */
    public Unit(MenuAction menuAction, int index, int frame, float x, float y, float width, float height) {
        this.index = index;
        this.menuAction = menuAction;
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

    public int getClip() {
        return this.clip;
    }

    public void setClip(int clip) {
        this.clip = clip;
    }

    public ScreenType getScreenType() {
        return this.screenType;
    }

    public GameAction getAction() {
        return this.action;
    }

    public MenuAction getMenuAction() {
        return this.menuAction;
    }

    public int getIndex() {
        return this.index;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setScreenType(ScreenType type) {
        this.screenType = type;
    }
}
