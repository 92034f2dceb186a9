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

/**
 * Base for menu screens; subclasses fill items and place their sprites and labels in layout().
 */
public abstract class MenuScreen {

    protected List<Unit> items;
    protected float offset;
    protected AnimationPlayer frontLayer;
    protected AnimationPlayer backLayer;
    protected List<Label> labels;
    public int width;
    public int height;
    public int count;
    SaveData saveData;
    SoundManager soundManager;

    public MenuScreen(SaveData saveData, SoundManager soundManager, float offset, AnimationPlayer frontLayer,
            AnimationPlayer backLayer, List<Label> labels, int width, int height, int count) {
        items = new ArrayList<Unit>();
        this.saveData = saveData;
        this.soundManager = soundManager;
        this.offset = offset;
        this.frontLayer = frontLayer;
        this.backLayer = backLayer;
        this.labels = labels;
        // Dimensions are stored at six times the given value, e.g. 22 becomes 132; a height of 0
        // stays 0.
        this.width = width * 6;
        this.height = height * 6;
        this.count = count;
    }

    public List<Unit> getItems() {
        return items;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getCount() {
        return count;
    }

    // Reads a stored value, saving the fallback first if no record exists yet
    protected int readSetting(DataKey key, int id, int fallback) {
        Point3i point = saveData.findRecord(key, id);
        if (point == null) {
            point = saveData.saveRecord(key, id, fallback);
        }
        // The stored setting is the record's third field, and a saved fallback means later reads
        // find it.
        return point.third;
    }

    public abstract void layout();

    public abstract void select(Unit item);

    public abstract void render(GL20 gl);

}
