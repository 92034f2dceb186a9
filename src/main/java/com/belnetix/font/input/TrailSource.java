package com.belnetix.font.input;

import java.util.List;

/**
 *  <p>Implementation of the trail provider interface.  The wrapped touch trail may be used like any common libgdx input processor.
 */
public class TrailSource implements TrailProvider {
    /**
     * Register this trail as the libgdx input processor to collect points.
     */
    public TouchTrail getTrail() {
        return this.trail;
    }

    /**
     * Creates a new instance of the TrailSource object.
     */
    public TrailSource(float screenWidth, float screenHeight, float zoom) {
        this.trail = new TouchTrail(screenWidth, screenHeight, zoom);
    }

    /**
     * Each call recycles the points returned by the previous call.
     */
    public List<TrailPoint> getPoints() {
        return this.trail.swapPoints();
    }

    TouchTrail trail;
}
