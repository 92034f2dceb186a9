package app.trail;

/**
 * A glyph's texture coordinates, u and v for its top-left, top-right, bottom-left and
 * bottom-right corners, and its scaled width and height; all zero until set.
 */
public class Glyph {
	public float[] u = {0.0f, 0.0f, 0.0f, 0.0f};
	public float[] v = {0.0f, 0.0f, 0.0f, 0.0f};
	public float width;
	public float height;
}
