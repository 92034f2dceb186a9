/*
 * Draws text through a BitmapFont at a stored position that the draw calls can change. The
 * constructor sizes the font, the draw methods lay text out through the renderer, render sends it
 * to GL, and setText and setViewport pass a string to the renderer's load or change its alignment.
 */
package com.belnetix.model;

import app.trail.Vec2;
import com.belnetix.font.BitmapFont;
import com.belnetix.font.TextAlign;
import com.badlogic.gdx.graphics.GL20;

public class Label {
    private final float defaultScale;

    private final float defaultSize;
    /**
     * Shared by every draw call; drawTextAt and drawTextScaled overwrite it, so later drawText and
     * drawTextShadow calls use their coordinates.
     */
    Vec2 position;
    BitmapFont renderer;

    /**
     * Font scale is 0.04 × size × density, so size 16 at density 2 gives 1.28.
     */
    public Label(float x, float y, int size, int density, TextAlign align, float wrapWidth) {
        this.defaultScale = 0.25f;
        this.defaultSize = 1.9f;
        this.position = new Vec2(x, y);
        this.renderer = new BitmapFont(0.04f * size * density, align, size, wrapWidth);
    }

    public void drawText(String text, float scale, float alpha) {
        this.renderer.drawFitted(text, this.position.x, this.position.y, scale, alpha);
    }

    public void drawTextShadow(String text, float scale, float alpha) {
        this.renderer.layoutLines(text, this.position.x, this.position.y, scale, alpha);
    }

    public void drawTextAt(String text, float x, float y, float scale) {
        this.position.x = x;
        this.position.y = y;
        this.renderer.drawFitted(text, this.position.x, this.position.y, scale, this.defaultSize);
    }

    public void drawTextScaled(String text, float x, float y, float scale, float alpha) {
        this.position.x = x;
        this.position.y = y;
        this.renderer.drawFitted(text, this.position.x, this.position.y, scale, alpha);
    }

    public void render(GL20 gl) {
        this.renderer.draw(gl);
    }

    public void setText(String text) {
        this.renderer.load(text);
    }

    public void setViewport(TextAlign align) {
        this.renderer.setAlignment(align);
    }
}
