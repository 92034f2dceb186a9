/*
 * Fits a fixed device aspect ratio inside the screen. update computes the largest view with that
 * ratio, the gap left on each side, and a viewport offset measured in view-height units. When
 * keepAspectRatio is true, it also builds two quads that cover the bars: left and right on wider
 * screens, top and bottom on taller ones. render draws those bars black, or with the background
 * from loadBackground, and it throws until update has run with keepAspectRatio true.
 */
package app;

import com.badlogic.gdx.graphics.GL20;

import app.loader.TextureLoader;
import app.trail.TexturedQuad;
import app.trail.Vec2;

public class ScreenScaler {

	Vec2 viewport;
	private int viewWidth;
	private int viewHeight;
	private boolean keepAspect;
	private TexturedQuad leftQuad;
	private TexturedQuad rightQuad;
	private final float pixelScale;
	private TextureLoader background;

	public ScreenScaler() {
		pixelScale = 4.6F;
		background = null;
	}

	public void update(int screenWidth, int screenHeight, int deviceWidth, int deviceHeight, boolean keepAspectRatio) {
		keepAspect = keepAspectRatio;

		// A screen wider than the device ratio gets side bars. For a 1920x1080 screen at 4:3, the
		// view is 1080*4/3 = 1440 wide, and the gap is (1920-1440)/2 = 240.
		if((float) screenWidth / screenHeight > (float) deviceWidth / deviceHeight) {
			// Integer arithmetic truncates, so an odd leftover pixel is dropped.
			int gap = (screenWidth - screenHeight * deviceWidth / deviceHeight) / 2;
			viewWidth = screenWidth - gap * 2;
			viewHeight = screenHeight;
			// Quad geometry is measured in view heights, so the screen height is screenHeight /
			// viewHeight units.
			float scale = viewHeight;

			if(keepAspectRatio) {
				buildWideQuads(scale, gap / scale, (float) screenWidth / scale, (float) screenHeight / scale,
						(float) screenWidth / scale / 2.0F, (float) screenHeight / scale / 2.0F);
			}

		} else {
			// Otherwise the screen is taller or equal, so the height shrinks and the gap goes
			// above and below; equal ratios give a gap of 0.
			int gap = (screenHeight - screenWidth * deviceHeight / deviceWidth) / 2;
			viewWidth = screenWidth;
			viewHeight = screenHeight - gap * 2;
			float scale = viewHeight;

			if(keepAspectRatio) {
				buildTallQuads(scale, gap / scale, (float) screenWidth / scale, (float) screenHeight / scale,
						(float) screenWidth / scale / 2.0F, (float) screenHeight / scale / 2.0F);
			}
		}

		// Half of each gap in view-height units; the 1920x1080 example gives (480 / 1080) / 2,
		// about 0.222 horizontally and 0 vertically.
		viewport = new Vec2((float) (screenWidth - viewWidth) / viewHeight / 2.0F,
				(float) (screenHeight - viewHeight) / viewHeight / 2.0F);
	}

	/**
	 * The coordinates are centered on the screen: one bar sits at the left edge and one ends at
	 * the right edge, each sidebarWidth wide and full height. Texture coordinates run to
	 * pixelScale times the bar size, so a 0.222-wide bar gets u up to about 1.02.
	 */
	private void buildWideQuads(float viewHeight, float sidebarWidth, float aspectWidth, float aspectHeight,
			float halfAspectWidth, float halfAspectHeight) {
		float texWidth = pixelScale * sidebarWidth;
		float texHeight = pixelScale * aspectHeight;
		leftQuad = new TexturedQuad(viewHeight, -halfAspectWidth, -halfAspectHeight, sidebarWidth, aspectHeight, 0.0F,
				0.0F, texWidth, texHeight);
		rightQuad = new TexturedQuad(viewHeight, halfAspectWidth - sidebarWidth, -halfAspectHeight, sidebarWidth,
				aspectHeight, 0.0F, 0.0F, texWidth, texHeight);
	}

	/**
	 * leftQuad becomes the top bar, below the top edge, and rightQuad becomes the bottom bar,
	 * above the bottom edge; both span the full width.
	 */
	private void buildTallQuads(float viewHeight, float topbarHeight, float aspectWidth, float aspectHeight,
			float halfAspectWidth, float halfAspectHeight) {
		float texWidth = pixelScale * aspectWidth;
		float texHeight = pixelScale * topbarHeight;
		leftQuad = new TexturedQuad(viewHeight, -halfAspectWidth, halfAspectHeight - topbarHeight, aspectWidth,
				topbarHeight, 0.0F, 0.0F, texWidth, texHeight);
		rightQuad = new TexturedQuad(viewHeight, -halfAspectWidth, -halfAspectHeight, aspectWidth, topbarHeight, 0.0F,
				0.0F, texWidth, texHeight);
	}

	public void render(GL20 gl) {
		if(leftQuad == null) {
			throw new IllegalStateException("You must load the vertex data first.");
		}
		if(background == null) {
			renderPlain(gl);
		} else {
			renderTextured(gl);
		}
	}

	private void renderPlain(GL20 gl) {
		leftQuad.renderTinted(gl, 0.0F, 0.0F, 0.0F, 1.0F);
		rightQuad.renderTinted(gl, 0.0F, 0.0F, 0.0F, 1.0F);
	}

	private void renderTextured(GL20 gl) {
		background.bind(gl);
		leftQuad.render(gl, Shaders.spriteShader);
		rightQuad.render(gl, Shaders.spriteShader);
	}

	public int getWidth() {
		return viewWidth;
	}

	public int getHeight() {
		return viewHeight;
	}

	/**
	 * Reuses one TextureLoader across calls; once it is set, render takes the textured path.
	 */
	public void loadBackground(GL20 gl, String filename, int quality) {
		if(background == null) {
			background = new TextureLoader();
		}
		background.loadRgba4444(gl, filename, quality);
	}

	public Vec2 getViewport() {
		return viewport;
	}
}
