package com.belnetix.font.input;

import com.badlogic.gdx.InputProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>An implementation of the InputProcessor object that dynamically tracks touch coordinates.
 * Useful for creating swipe effects with a fingertip or drawing on the screen.</p>
 *
 * <p>Coordinates of touch events are pooled and made available to the main render loop as
 * TrailPoint objects.  Access to the collected points is synchronized.</p>
 *
 * <p>Note: Current implementation does NOT support building trails for multiple pointers.
 */
public class TouchTrail implements InputProcessor {
    /**
     * Create a new instance of a TouchTrail object
     */
    public TouchTrail(float width, float height, float scale) {
        PointFactory f = new PointFactory(this);
        // At most 100 released points are kept for reuse; points beyond that are discarded.
        this.pool = new Pool<TrailPoint>(f, 100);
        this.screenWidth = width;
        this.screenHeight = height;
        this.zoom = scale;
    }

    /**
     * Both addPoint and swapPoints lock this, so pending is never swapped out while a point is
     * being appended.
     */
    private boolean addPoint(int type, int x, int y) {
        synchronized (this) {
            //convert screen coordinates to centered coordinates scaled by the zoom
            TrailPoint t = this.pool.obtain();
            t.type = type;
            // Maps pixels to -0.5..0.5 with y flipped, then scales by size over zoom. Example:
            // width 800, zoom 2, x 600 gives 0.25 * 400 = 100.
            t.x = (x / screenWidth) - 0.5f;
            t.y = 0.5f - (y / screenHeight);
            t.x *= screenWidth / zoom;
            t.y *= screenHeight / zoom;
            pending.add(t);

            return true;
        }
    }

    /**
     * Release the previously returned points to the pool and return the points
     * collected since the last call.
     */
    public List<TrailPoint> swapPoints() {
        synchronized (this) {
            // Points handed out by the previous call go back to the pool here, so callers must not
            // hold that list or its points past the next call.
            for (int i = 0, iy = points.size(); i < iy; i++) {
                this.pool.release(this.points.get(i));
            }

            this.points.clear();
            this.points.addAll(pending);
            pending.clear();

            // Returns the internal list, not a copy; it is cleared and refilled on the next call.
            return this.points;
        }
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // The pointer argument is ignored, so every finger feeds the same trail.
        return this.addPoint(0, screenX, screenY);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return this.addPoint(2, screenX, screenY);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return this.addPoint(1, screenX, screenY);
    }

    List<TrailPoint> points = new ArrayList<TrailPoint>();
    List<TrailPoint> pending = new ArrayList<TrailPoint>();
    Pool<TrailPoint> pool;
    float screenWidth, screenHeight, zoom;
}
