package com.belnetix.font;

/**
 * Text alignment for BitmapFont instances.
 */
public enum TextAlign {
	/**
	 * Glyphs start at the x position.
	 */
	LEFT,
	/**
	 * Centres each line on its x position.
	 */
	CENTER;
}
