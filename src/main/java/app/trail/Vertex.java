/*
 * One mesh corner: local position, texture coordinates and the index of its owning segment.
 */
package app.trail;

public class Vertex {
	public float x;
	public float y;
	public float u;
	public float v;
	public int segmentIndex;

	public Vertex(int segmentIndex) {
		this.segmentIndex = segmentIndex;
	}
}
