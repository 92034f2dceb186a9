package com.belnetix.model;

/**
 * A scene layer's position; a third value on its line makes the layer animated at that speed.
 */
public class AnimEntry {
    public float x;
    public float y;
    public boolean animated;
    public float baseScale = 1.0f;
    public float scaleSpeed;
    public boolean looping;

    public AnimEntry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public AnimEntry(float x, float y, float speed) {
        this(x, y);
        this.animated = true;
        this.scaleSpeed = speed;
    }
}
