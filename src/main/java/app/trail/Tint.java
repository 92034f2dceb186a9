package app.trail;

/**
 * Start and end colours as four floats, all zero until set.
 */
public class Tint {
	public float[] colorStart = {0.0f, 0.0f, 0.0f, 0.0f};
	public float[] colorEnd = {0.0f, 0.0f, 0.0f, 0.0f};
	public float offsetX;
	public float offsetY;
}
