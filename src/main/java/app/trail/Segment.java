/*
 * One skeleton part that maps local quad corners to mesh positions. When the angle is nonzero it
 * uses a Matrix3 that rotates around the part's center and then moves it to a target; when the
 * angle is zero it uses a plain offset. setExtent should run before update so that center holds
 * the current half size.
 */
package app.trail;

public class Segment {
	public int index;
	private Vec2 center;
	private Vec2 offset;
	private Matrix3 shape;
	private boolean fixed; // whether to apply absolute position or transformation matrix
	private String name;
	private int start; // where it starts in vertex buffer
	
	public Segment(String name, int index) {
		this.name = name;
		this.index = index;
		this.center = new Vec2();
		this.offset = new Vec2();
		this.shape = new Matrix3();
	}
	
	public int getStart() {
		return start;
	}
	
	public void setStart(int start) {
		this.start = start;
	}
	
	public void update(float angle, float x, float y) {
        // True for 0, -0.0 and NaN, which take the offset path.
        if (!(angle > 0) && !(angle < 0)) {
            setTarget(x, y);
            fixed = true;
        } else {
        	// These compose onto whatever the matrix already holds; Skeleton.resetAll returns it
        	// to identity.
        	shape.translate(-center.x, -center.y); // rotate around the center, then move to the target
        	shape.rotate(angle);
        	shape.translate(center.x + x, center.y + y);
            fixed = false;
        }
    }
	
	public void updateFull(float angle, float x, float y, float dx, float dy) {
			shape.translate(-center.x, -center.y); // rotate around the center, then move to the target
        	shape.rotate(angle);
        	shape.translate(center.x + x, center.y + y);
        	
        	// The mirror comes after placement, and the extra dx, dy shift comes after the mirror.
        	flip();
        	
        	shape.translate(dx, dy);
        fixed = false;
	}

	public void setTarget(float x, float y) {
		offset.x = x;
		offset.y = y;
	}
	
	public void setExtent(Extent extent) {
		float[] halfSize = extent.getHalfSize();
		center.x = halfSize[0];
		center.y = halfSize[1];
	}

	public void flip() {
		shape.mirrorX();
	}
	
	public void getPoint(float x, float y, Vec2 reuse) {
		if(!fixed) {
			shape.transformPoint(x, y, reuse);
		} else {
			reuse.x = offset.x + x;
			reuse.y = offset.y + y;
		}
	}
	
	public void reset() {
		shape.identity();
	}
}
