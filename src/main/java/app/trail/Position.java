/*
 * Mutable x, y, z triple starting at zero; y and z are set together.
 */
package app.trail;

public class Position {
	float x = 0;
	float y = 0;
	float z = 0;
	
	public void setX(float x) {
		this.x = x;
	}
	
	public float getX() {
		return this.x;
	}
	
	public void setYZ(float y, float z) {
		this.y = y;
		this.z = z;
	}
	
	public float getY() {
		return this.y;
	}
	
	public float getZ() {
		return this.z;
	}
}
