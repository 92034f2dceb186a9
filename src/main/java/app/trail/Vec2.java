/*
 * Mutable pair of public floats, zero by default.
 */
package app.trail;

public class Vec2 {
	public float x;
	public float y;
	
	public Vec2() {
		x = 0; y = 0;
	}
	
	public Vec2(float x, float y) {
		this.x = x; this.y = y;
	}
}
