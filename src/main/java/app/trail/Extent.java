/*
 * Stores a UV crop rectangle and its size in pixels, which setExtent computes as the UV span times
 * the target size, and caches half of that size.
 */
package app.trail;

// hold cropping/spritesheet info, independent of mesh
public class Extent {
	float[] size;
	float[] corners;
	
	private float[] halfSize;
	
	public Extent() {
		size = new float[] { 0, 0 };
		corners = new float[] { 0, 0, 0, 0 };
		halfSize = new float[] { 0, 0 };
	}
	
	public void setExtent(float left, float top, float right, float bottom, float targetWidth, float targetHeight) { 
		// UVs
		this.corners[0] = left; this.corners[1] = top; this.corners[2] = right; this.corners[3] = bottom;
		// size in pixels
		size[0] = Math.abs(right - left) * targetWidth;
		// Example: left 0.25 and right 0.75 on a 512-wide target give width 256 and half-width
		// 128.
		size[1] = Math.abs(bottom - top) * targetHeight;
		
		halfSize[0] = size[0] / 2;
		halfSize[1] = size[1] / 2;
	}
	
	public float[] getHalfSize() {
		return halfSize;
	}
}
