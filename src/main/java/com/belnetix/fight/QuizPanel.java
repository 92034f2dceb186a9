/*
 * Lays out and draws a quiz question box and a column of answer rows, with separate glyph sets for
 * the question and the answers. configure must run before textures load or anything draws, because
 * it creates the font, the rows and the overlay. showLines takes the question first and then one
 * line per row; after reveal, the question is laid out at half scale and the rows draw with a
 * shadow.
 */
package com.belnetix.fight;

import app.loader.TextureLoader;
import app.trail.Vec2;
import com.belnetix.font.BitmapFont;
import com.belnetix.font.TextAlign;
import com.belnetix.model.Label;
import com.badlogic.gdx.graphics.GL20;

import java.util.ArrayList;
import java.util.List;

public class QuizPanel {

	TextureLoader overlay;
	BitmapFont textBox;
	Vec2 textPosition;
	List<Label> answerRows;
	int rowCount;
	boolean revealed;
	private final float lineHeight = 0.28f;
	Vec2 origin;
	private String questionGlyphs, answerGlyphs, answerPage;

	/**
	 * Swapped, the question is drawn in the latin font and the answers in the script font.
	 */
	public QuizPanel(String scriptGlyphs, Vec2 anchor, String latinGlyphs, String answerPage, boolean swapped) {
		origin = anchor;
		if (!swapped) {
			questionGlyphs = scriptGlyphs;
			answerGlyphs = latinGlyphs;
		} else {
			questionGlyphs = latinGlyphs;
			answerGlyphs = scriptGlyphs;
		}
		this.answerPage = answerPage;
	}

	/**
	 * rows sets how many answer rows exist, so showLines then needs rows + 1 lines.
	 */
	public void configure(int w, int h, int rows, boolean kana) {
		rowCount = rows;
		layout(w, h);
		applyText();
	}

	public void reveal() {
		this.revealed = true;
	}

	public void renderBubble(GL20 gl) {
		textBox.draw(gl);
	}

	public void renderRows(GL20 gl, List<Integer> visible) {
		// Nothing is drawn, not even the overlay bind, unless at least one entry is 1. Each entry
		// of visible at index i selects row i, so an entry that is nonzero needs a matching row.
		if (!visible.contains(1))
			return;
		overlay.bind(gl);
		for (int i = 0; i < visible.size(); ++i) {
			if (visible.get(i) == 0)
				continue;
			answerRows.get(i).render(gl);
		}
	}

	public void loadTextures(GL20 gl, int quality) {
		textBox.initPage(gl, quality);
		overlay.loadRgba4444(gl, answerPage, quality);
	}

	public void showLines(List<String> lines) {
		if (!revealed) {
			textBox.drawFitted(lines.get(0), textPosition.x, textPosition.y + origin.y, 1f, lineHeight);
		} else {
			textBox.layoutLines(lines.get(0), textPosition.x, textPosition.y + 0.01f + origin.y, 0.5f, lineHeight);
		}

		for (int i = 0; i < rowCount; ++i) {
			Label row = answerRows.get(i);
			/* Target label text */
			String text = lines.get(i + 1);
			if (!revealed) {
				row.drawText(text, 1.0f, 0.24f);
			} else {
				row.drawTextShadow(text, 1.0f, 0.24f);
			}
		}
	}

	private void layout(int w, int buf) {
		textBox = new BitmapFont(buf * 0.05f * 32.0f, TextAlign.CENTER, buf, 1.0f);
		textPosition = new Vec2(0.002f, 0.385f);
		answerRows = new ArrayList<Label>();
		for (int i = 0; i < rowCount; i++) {
			// Rows step down by 0.24 from y 0.37, so row 2 sits at -0.11.
			Label row = new Label(0.575f + origin.x, 0.37f - i * 0.24f, buf, 40, TextAlign.CENTER, 1f);
			answerRows.add(row);
		}
		overlay = new TextureLoader();
	}

	private void applyText() {
		textBox.load(questionGlyphs);
		for (Label row : answerRows) {
			row.setText(answerGlyphs);
		}
	}

	public void dispose(GL20 gl) {
		textBox.dispose(gl);
		overlay.dispose(gl);
	}
}
