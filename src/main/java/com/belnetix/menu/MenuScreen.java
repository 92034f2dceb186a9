/*
 * Base for menu screens: holds save data, sound, scale, the front and back animation layers,
 * caption labels and the item list. Subclasses fill items, position sprites and labels in layout,
 * and use readSetting for save-backed values that are created on first read.
 */
package com.belnetix.menu;

import app.Point3i;
import app.SoundManager;
import app.anim.AnimationPlayer;
import com.belnetix.fight.DataKey;
import com.belnetix.fight.SaveData;
import com.belnetix.model.Label;
import com.belnetix.model.Unit;
import com.badlogic.gdx.graphics.GL20;

import java.util.ArrayList;
import java.util.List;

public abstract class MenuScreen {

    /**
     * Empty after construction; the shown subclasses fill it in addItems, and getItems hands out
     * this same list.
     */
    protected List<Unit> items;
    protected float scale;
    protected AnimationPlayer frontLayer;
    protected AnimationPlayer backLayer;
    protected List<Label> labels;
    public int mainCount;
    public int subCount;
    public int buttonCount;
    SaveData saveData;
    SoundManager soundManager;

    public MenuScreen(SaveData saveData, SoundManager soundManager, float scale, AnimationPlayer frontLayer,
            AnimationPlayer backLayer, List<Label> labels, int mainSprites, int subSprites, int buttonCount) {
        items = new ArrayList<Unit>();
        this.saveData = saveData;
        this.soundManager = soundManager;
        this.scale = scale;
        this.frontLayer = frontLayer;
        this.backLayer = backLayer;
        this.labels = labels;
        // Sprite counts are stored as index counts, six per quad: 22 becomes 132 and 0 stays 0.
        this.mainCount = mainSprites * 6;
        this.subCount = subSprites * 6;
        this.buttonCount = buttonCount;
    }

    public List<Unit> getItems() {
        return items;
    }

    public int getMainCount() {
        return mainCount;
    }

    public int getSubCount() {
        return subCount;
    }

    public int getButtonCount() {
        return buttonCount;
    }

    // Reads a stored value, saving the fallback first if no record exists yet
    protected int readSetting(DataKey key, int id, int fallback) {
        // A missing record is written once with the fallback, so later reads return the stored
        // value: with fallback 1 and no record, the first call saves 1 and returns the third field
        // of the saved record.
        Point3i point = saveData.findRecord(key, id);
        if (point == null) {
            point = saveData.saveRecord(key, id, fallback);
        }
        return point.third;
    }

    public abstract void layout();

    public abstract void select(Unit item);

    public abstract void render(GL20 gl);

}
