package com.belnetix.font.input;

/**
 * <p>Encapsulates a point on the trail.
 */
public class TrailPoint {
    /**
     * Set by addPoint: touchDown stores 0, touchUp 1, touchDragged 2.
     */
    public float x, y;		//coordinates
    public int type;		//touch event type (0 = down, 1 = up, 2 = dragged)
}
