package com.belnetix.menu;

import com.belnetix.fight.Side;

/**
 * Creates an eased value transition for updating;
 * An active tween must be advanced and its state checked by other classes.
 * A tween handles its own easing calculation and is confined to one side.
 * Tweens use quadratic ease-in motion (the start point has no velocity).
 */
public class Tween {

    private Side target;

    private int duration;
    private int elapsed;

    private float from;
    private float change;

    private boolean active;

    public Side getTarget() {
        return target;
    }

    // Sets this tween in motion
    public void start(final Side subject, final float startValue, final float endValue, final int duration) {
        target = subject;
        this.duration = duration;
        from = startValue;
        // Only the difference is kept, so the end value is from + change.
        change = endValue - startValue;
        elapsed = 0;
        active = true;
    }

    // Shifts the tween forward
    public void advance(final int delta) {
        elapsed += delta;
    }

    // Returns the current eased value for this tween
    public float easedValue() {
        float time;
        // e.g. duration 100 and elapsed 50 give time 0.25, so a 0 to 200 tween reads 50. A
        // duration of 0 jumps straight to the end value.
        if (elapsed < duration) {
            time = elapsed / (float) duration;
            time = time * time; // quadratic ease in
        } else {
            time = 1.000f; // expire
            // The tween goes inactive only when its value is read here; advance() alone never
            // clears active.
            active = false;
        }
        return (from + change * time);
    }

    public boolean isActive() {
        return active;
    }

    // Ends this tween even if it is not finished
    public void stop() {
        active = false;
    }
}
