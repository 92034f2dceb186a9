/*
 * Shows a paged tutorial in which each selection moves forward one page, swapping the page sprite
 * frame and the localized text for that page index. addItems must run before layout, because
 * layout and select reach the tutorial button through items.get(1), and the sprite and font must
 * be loaded and built first. layout returns to page 0 and restores that button's type, which
 * select changes to BACK on the final page. render draws the page sprite, then the text, with the
 * texture given through setFontPage bound.
 */
package com.belnetix.menu;

import app.Alignment;
import app.FileNames;
import app.FontRenderer;
import app.Localization;
import app.SoundManager;
import app.anim.AnimationPlayer;
import app.loader.TextureLoader;
import com.belnetix.fight.SaveData;
import com.belnetix.model.Label;
import com.belnetix.model.ScreenType;
import com.belnetix.model.SoundEffect;
import com.belnetix.model.Unit;
import com.badlogic.gdx.graphics.GL20;

import java.util.List;

public class HowToPlayMenu extends MenuScreen {
	TextureLoader fontPage;
	int pageIndex;
	private final int pageCount;
	AnimationPlayer pageSprite;
	FontRenderer pageText;

	public HowToPlayMenu(final SaveData file_data, final SoundManager sound_system,
			final float ratio, final AnimationPlayer front_spriteRenderer,
			final AnimationPlayer back_spriteRenderer, final List<Label> labels) {
		super(file_data, sound_system, ratio, front_spriteRenderer,
				back_spriteRenderer, labels, 0, 0, 0);
		// Pages are numbered 0 to 22, and the sprite frame and the TUTORIAL_TEXT_ key both use the
		// page index.
		pageCount = 23;
		pageSprite = new AnimationPlayer("data/sprites/how_to_play/how_to_play"
				+ FileNames.getStdfExtension(), ratio);
		pageText = new FontRenderer(0.025f * ratio * 21.0f, Alignment.CENTER,
				ratio / 2.0f, 2.0f, 80);
	}

	public void addItems(final GL20 gl) {
		items.add(new Unit(ScreenType.BACK, 1, 1, -0.7f, 0.295f, 0.175f, 0.175f));
		items.add(new Unit(ScreenType.TUTORIAL_STEP, 0, 0, -0.75f, -0.4968f, 1.5f, 0.96f));
		pageSprite.loadFrameSource("data/sprites/how_to_play/how_to_play.sprite");
		pageSprite.loadClip("data/sprites/how_to_play/how_to_play.xsanim");
		pageSprite.addSprite();
		pageSprite.setSpriteClip(0, 0);
		pageSprite.build(gl);
		pageText.load("data/fonts/latin1.glyphs");
		pageText.setAlignment(Alignment.LEFT);
		pageText.setLineSpacing(0.04f);
	}

	@Override
	public void layout() {
		frontLayer.setSpriteClip(0, 0);
		frontLayer.setSpritePosition(0, -0.7f, 0.3f);
		frontLayer.setSpriteFrame(0, 2, false);
		pageSprite.setSpritePosition(0, 0.0f, 0.0f);
		pageSprite.setSpriteFrame(0, 0, false);
		// Needed because select turns this item into BACK on page 22; without the reset, a
		// reopened screen would start with the tutorial area acting as back.
		items.get(1).setScreenType(ScreenType.TUTORIAL_STEP);
		pageIndex = 0;
		this.refreshPage();
	}

	public void update(final int ticks) {
		pageSprite.updateAll(ticks);
	}

	@Override
	public void select(final Unit item) {
		// The index still grows past the last page, but once it reaches 23 nothing else changes,
		// so further presses neither redraw nor play a sound.
		++pageIndex;
		if (pageIndex < pageCount) {
			this.refreshPage();
			// On the last page the tutorial area acts as the back button.
			if (pageIndex == pageCount - 1) {
				items.get(1).setScreenType(
						ScreenType.BACK);
			}
			soundManager.playSound(SoundEffect.sfx_pick_switch.ordinal());
		}
	}

	private void refreshPage() {
		// Page 5, for example, takes its text from the TUTORIAL_TEXT_5 key and moves the sprite to
		// frame 5.
		pageText.buildVertices(Localization.getInstance().translate("TUTORIAL_TEXT_" + pageIndex), -0.71f,
				-0.378f, 1.62f);
		pageSprite.setSpriteFrame(0, pageIndex, false);
	}

	@Override
	public void render(final GL20 gl) {
		pageSprite.draw(gl);
		// setFontPage() must be called before the first render, and the font texture has to
		// be bound before the text is drawn.
		fontPage.bind(gl);
		pageText.render(gl);
	}

	public void setFontPage(final TextureLoader fontPage) {
		this.fontPage = fontPage;
	}

	public void bindSprite(final GL20 gl) {
		pageSprite.bind(gl);
	}

	public void loadSprite(final GL20 gl, final int quality) {
		pageSprite.loadTextureRgba4444(gl, quality);
	}

	public void disposeSprite(final GL20 gl) {
		pageSprite.dispose(gl);
	}
}
