/*
 * Lets the player pick an opponent from up to six slots in the selected slot's block, showing the
 * player's rank, experience and a score rating per slot. layout reads the save data: experience
 * sets the rank portrait, rank label and experience bar, the selected slot sets rankLevel and the
 * score key, and the count of rated levels decides how many slots are open. select stores the
 * chosen opponent as the save data's mode and starts a portrait slide. update advances that slide
 * and, when it ends, shows the opponent's names and sets confirmed, which isConfirmed exposes.
 * addItems must run before layout, which repositions items 3 and 4.
 */
package com.belnetix.menu;

import app.FileNames;
import app.Localization;
import app.Point3i;
import app.SoundManager;
import app.Shaders;
import app.anim.AnimationPlayer;
import app.trail.TexturedQuad;
import com.belnetix.fight.DataKey;
import com.belnetix.fight.SaveData;
import com.belnetix.font.TextAlign;
import com.belnetix.model.Label;
import com.belnetix.model.ScreenType;
import com.belnetix.model.SoundEffect;
import com.belnetix.model.TextPair;
import com.belnetix.model.Unit;
import com.badlogic.gdx.graphics.GL20;

import java.util.List;

public class OpponentMenu extends MenuScreen {
	int rankLevel;
	int rankIndex;
	int maxRankTier;
	int slotCount;
	boolean confirmed;
	int pendingSlot;
	int animTime;
	boolean animating;
	private final int animDuration;
	float portraitStartX;
	float portraitStartY;
	float portraitEndX;
	AnimationPlayer leftPortrait;
	AnimationPlayer rightPortrait;
	TexturedQuad expBar;

	public OpponentMenu(final SaveData file_data, final SoundManager sound_system,
			final float ratio, final AnimationPlayer front_spriteRenderer,
			final AnimationPlayer back_spriteRenderer, final List<Label> labels) {
		super(file_data, sound_system, ratio, front_spriteRenderer, back_spriteRenderer,
				labels, 2, 24, 4);
		// Slide length in the tick units update adds up; over 200 ticks the portrait's first
		// coordinate goes from 0.85 to 0.435.
		animDuration = 200;
		portraitStartX = -0.43f;
		portraitStartY = 0.85f;
		portraitEndX = 0.435f;
		leftPortrait = new AnimationPlayer("data/sprites/sub_menu_extra/sub_menu_extra1" + FileNames.getStdfExtension(),
				ratio);
		rightPortrait = new AnimationPlayer("data/sprites/sub_menu_extra/sub_menu_extra2"
				+ FileNames.getStdfExtension(), ratio);
		expBar = new TexturedQuad(ratio, -0.717f, -0.297f, 0.294921f, 0.020508f,
				0.679688f, 0.735352f, 0.974609f, 0.755859f);
	}

	public void addItems(final GL20 gl) {
		items.add(new Unit(ScreenType.OPPONENT_SET, 0, 0, -0.415f, -0.16f, 0.27f, 0.27f));
		items.add(new Unit(ScreenType.OPPONENT_SET, 1, 1, -0.1311f, -0.16f, 0.27f, 0.27f));
		items.add(new Unit(ScreenType.OPPONENT_SET, 2, 2, 0.155f, -0.16f, 0.27f, 0.27f));
		items.add(new Unit(ScreenType.OPPONENT_SET, 3, 3, -0.262f, 0.07f, 0.27f, 0.27f));
		items.add(new Unit(ScreenType.OPPONENT_SET, 4, 4, 0.085f, 0.07f, 0.27f, 0.27f));
		items.add(new Unit(ScreenType.OPPONENT_SET, 5, 5, -0.1311f, 0.23f, 0.27f, 0.27f));
		items.add(new Unit(ScreenType.OPPONENT_CONFIRM, 3, 3, 0.422f, 0.295f, 0.4f, 0.17f));
		items.add(new Unit(ScreenType.BACK, 4, 4, -0.7f, 0.3f, 0.175f, 0.175f));
		leftPortrait.loadFrameSource("data/sprites/sub_menu_extra/sub_menu_extra1.sprite");
		leftPortrait.loadClip("data/sprites/sub_menu_extra/pl_portraits.xsanim");
		leftPortrait.addSprite();
		leftPortrait.setSpriteClip(0, 0);
		leftPortrait.build(gl);
		rightPortrait.loadFrameSource("data/sprites/sub_menu_extra/sub_menu_extra2.sprite");
		rightPortrait.loadClip("data/sprites/sub_menu_extra/op_portraits.xsanim");
		rightPortrait.addSprite();
		rightPortrait.setSpriteClip(0, 0);
		rightPortrait.build(gl);
		leftPortrait.setSpritePosition(0, -0.8f, -0.278f);
		leftPortrait.setSpriteFrame(0, 14, false);
	}

	@Override
	public void layout() {
		this.updateSlotCount();
		final int playerXp = this.computeExp();
		// Each selected slot owns a block of five modes, and score records use 16 keys per
		// language. Language 1 with selected slot 2 gives rankLevel 10 and scoreKey 26, so slot 3
		// reads record 29.
		rankLevel = saveData.getSelectedSlot() * 5;
		final int scoreKey = saveData.getCurrentLanguage() * 16 + rankLevel;
		final float[] xPositions = { -0.28f, 0.018f };
		float firstRowY;
		// From selected slot 2 up, items 3 and 4 move to the outer x positions on a lower row, and
		// a sixth slot sprite is placed above them.
		if (saveData.getSelectedSlot() > 1) {
			xPositions[0] = -0.415f;
			xPositions[1] = 0.155f;
			firstRowY = 0.175f;
		} else {
			firstRowY = 0.2f;
		}
		items.get(3).setPosition(xPositions[0], firstRowY);
		items.get(4).setPosition(xPositions[1], firstRowY);
		rankIndex = Progression.getLevel(playerXp);
		leftPortrait.setSpriteFrame(0, rankIndex, false);
		confirmed = false;
		// Clears the pick. Every slot maps to a mode of rankLevel plus its index, which is never
		// -1, so the first select always counts as a change.
		saveData.setMode(-1);
		backLayer.setSpriteClip(1, 1);
		backLayer.setSpritePosition(1, -0.415f, -0.16f);
		// Back-layer sprites 1 to 6 mirror items 0 to 5; select relies on this to move the marker
		// onto the picked slot.
		backLayer.setSpriteFrame(1, this.computeSlotFrame(0, rankLevel, scoreKey), false);
		backLayer.setSpriteClip(2, 1);
		backLayer.setSpritePosition(2, -0.1311f, -0.16f);
		backLayer.setSpriteFrame(2, this.computeSlotFrame(1, rankLevel, scoreKey), false);
		backLayer.setSpriteClip(3, 1);
		backLayer.setSpritePosition(3, 0.155f, -0.16f);
		backLayer.setSpriteFrame(3, this.computeSlotFrame(2, rankLevel, scoreKey), false);
		backLayer.setSpriteClip(4, 1);
		backLayer.setSpritePosition(4, xPositions[0], firstRowY);
		backLayer.setSpriteFrame(4, this.computeSlotFrame(3, rankLevel, scoreKey), false);
		backLayer.setSpriteClip(5, 1);
		backLayer.setSpritePosition(5, xPositions[1], firstRowY);
		backLayer.setSpriteFrame(5, this.computeSlotFrame(4, rankLevel, scoreKey), false);
		// Selected slots 0 and 1 never open a sixth slot, because updateSlotCount caps them at
		// five, so sprite 6 just shows frame 0.
		if (saveData.getSelectedSlot() < 2) {
			backLayer.setSpriteFrame(6, 0, false);
		} else {
			backLayer.setSpriteClip(6, 1);
			backLayer.setSpritePosition(6, -0.1311f, 0.23f);
			backLayer.setSpriteFrame(6, this.computeSlotFrame(5, rankLevel, scoreKey), false);
		}
		backLayer.setSpriteClip(0, 0);
		backLayer.setSpritePosition(0, -0.8f, -0.49f);
		backLayer.setSpriteFrame(0, 2, false);
		// Sprite 7 is the looping selection marker, parked at (1, 1) until select moves it onto a
		// slot.
		backLayer.setSpriteClip(7, 2);
		backLayer.setSpriteLooped(7, true);
		backLayer.setSpritePosition(7, 1.0f, 1.0f);
		frontLayer.setSpriteClip(0, 0);
		frontLayer.setSpritePosition(0, -0.7f, 0.3f);
		frontLayer.setSpriteFrame(0, 2, false);
		// Puts the opponent portrait back at its slide start, showing frame 1 until a slot is
		// picked.
		rightPortrait.setSpritePosition(0, portraitStartY, portraitStartX);
		rightPortrait.setSpriteFrame(0, 1, false);
		final Label rankLabel = labels.get(0);
		rankLabel.setViewport(TextAlign.LEFT);
		rankLabel.drawTextAt(
				new StringBuilder(String.valueOf(Localization.getInstance().translate("TOURNAMENT_RANK_LABEL"))).append(
						Localization.getInstance().translate("RANK_NAME_" + rankIndex)).toString(),
				-0.745f, -0.452f, 1.35f);
		final Label expLabel = labels.get(1);
		expLabel.setViewport(TextAlign.LEFT);
		expLabel.drawTextAt(new StringBuilder("EXP  ").append(playerXp).toString(),
				-0.745f, -0.355f, 1.35f);
		final Label questLabel = labels.get(2);
		questLabel.setViewport(TextAlign.CENTER);
		if (Localization.getInstance().getLanguageId() == 0) {
			questLabel.drawTextAt(Localization.getInstance().translate("TOURNAMENT_MENU_0"), 0.8f,
					0.2f, 1.8f);
		} else {
			questLabel.drawTextAt(Localization.getInstance().translate("TOURNAMENT_MENU_0"), 0.75f,
					0.2f, 1.8f);
		}
		final Label opponentLabel = labels.get(3);
		opponentLabel.setViewport(TextAlign.CENTER);
		opponentLabel.drawTextAt(" ", 3.4f, -0.26f, 0.75f);
		expBar.interpolate(Progression.getLevelProgress(playerXp));
	}

	private void updateSlotCount() {
		// Below three rated levels three slots open, and three or four rated levels open five.
		// Above four, selected slots 0 and 1 open five and later ones open six.
		maxRankTier = saveData.countRatedLevels(saveData.getSelectedSlot());
		if (maxRankTier < 3) {
			slotCount = 3;
		} else if (maxRankTier > 4) {
			if (saveData.getSelectedSlot() < 2) {
				slotCount = 5;
			} else if (maxRankTier > 4) {
				slotCount = 6;
			}
		} else {
			slotCount = 5;
		}
	}

	// Locked slots show frame 1; unlocked ones pick a frame from the stored score rate.
	private int computeSlotFrame(final int slot, final int rankOffset, final int scoreKey) {
		// Slots 0 to 2 are never locked. Slots 3 and 4 lock only when slotCount is under 4, and
		// slot 5 locks unless slotCount is 6. An unlocked slot starts at frame 2, or at the
		// record's third field plus 2, then adds four frames per mode: rankOffset 5, slot 2 and a
		// stored rate of 1 give 3 + 7 * 4 = 31.
		int frame = 2;
		final int levelFrames;
		if (slot > 2 && ((slot < 5 && slotCount < 4) || (slot == 5 && slotCount < 6))) {
			frame = 1;
		} else {
			final Point3i rec = saveData.findRecord(DataKey.LEVEL_SCORE_RATE,
					scoreKey + slot);
			if (rec != null) {
				frame = rec.third + 2;
			}
			levelFrames = (rankOffset + slot) * 4;
			return frame + levelFrames;
		}
		return frame;
	}

	private int computeExp() {
		// Experience is stored per language under USER_EXP, with 0 passed as the default.
		return readSetting(DataKey.USER_EXP, saveData.getCurrentLanguage(), 0);
	}

	@Override
	public void select(final Unit item) {
		if (item.getScreenType() == ScreenType.OPPONENT_SET) {
			// Slots at or beyond slotCount are locked and only play the cancel sound.
			if (item.getIndex() > slotCount - 1) {
				soundManager.playSound(SoundEffect.sfx_cancel.ordinal());
				return;
			}
			// Picking the slot that is already chosen does nothing, so the slide does not restart.
			if (saveData.getMode() != rankLevel + item.getIndex()) {
				backLayer.setSpritePosition(7, backLayer.getSpriteX(item.getIndex() + 1),
						backLayer.getSpriteY(item.getIndex() + 1));
				saveData.setMode(rankLevel + item.getIndex());
				// Portrait frames come in pairs per opponent, ten per selected slot. Selected slot
				// 1 with index 3 uses frame 16 while sliding and frame 17 once it stops.
				pendingSlot = saveData.getSelectedSlot() * 10 + item.getIndex() * 2;
				rightPortrait.setSpritePosition(0, portraitStartY, portraitStartX);
				rightPortrait.setSpriteFrame(0, pendingSlot, false);
				animTime = 0;
				animating = true;
				confirmed = false;
				soundManager.playSound(SoundEffect.sfx_pick_switch.ordinal());
				// The names are blanked here and drawn again only when the slide finishes.
				this.clearOpponentLabels();
			}
		}
	}

	private void clearOpponentLabels() {
		final Label opponentLabel1 = labels.get(2);
		opponentLabel1.drawTextAt(" ", 0.6f, -0.26f, 0.75f);
		final Label opponentLabel2 = labels.get(3);
		opponentLabel2.drawTextAt(" ", 0.6f, -0.26f, 0.75f);
	}

	private void showOpponentLabels() {
		// The mode set in select picks the name pair: key is drawn scaled in label 2 and value in
		// label 3.
		final TextPair playerNames = Progression
				.getOpponent(saveData.getMode());
		final Label opponentLabel1 = labels.get(2);
		opponentLabel1.drawTextScaled(playerNames.key, 0.6f, 0.25f, 1.2f,
				0.5f);
		final Label opponentLabel2 = labels.get(3);
		opponentLabel2.drawTextAt(playerNames.value, 0.6f, 0.18f, 1.2f);
	}

	@Override
	public void render(final GL20 gl) {
		expBar.render(gl, Shaders.spriteShader);
		leftPortrait.draw(gl);
		rightPortrait.draw(gl);
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public void loadPortraits(final GL20 gl, final int quality) {
		leftPortrait.loadTextureRgba4444(gl, quality);
		rightPortrait.loadTextureRgba4444(gl, quality);
	}

	public void update(final int ticks) {
		backLayer.updateAll(ticks);
		// Slide the opponent portrait in, then show the opponent's names.
		if (animating) {
			// t runs from 0 toward 1, moving the first coordinate from 0.85 toward 0.435. At
			// animTime 100, t is 0.5 and the position is 0.6425.
			animTime += ticks;
			if (animTime < animDuration) {
				final float t = animTime / (float) animDuration;
				final float Y = portraitStartY + t
						* (portraitEndX - portraitStartY);
				rightPortrait.setSpritePosition(0, Y, portraitStartX);
				rightPortrait.setSpriteFrame(0, pendingSlot, false);
			} else {
				// The final step snaps to the end position, switches to the second frame of the
				// pair, and only then sets confirmed.
				animating = false;
				rightPortrait.setSpritePosition(0, portraitEndX,
						portraitStartX);
				rightPortrait.setSpriteFrame(0, pendingSlot + 1, false);
				this.showOpponentLabels();
				confirmed = true;
			}
		}
	}

	public void disposePortraits(final GL20 gl) {
		leftPortrait.dispose(gl);
		rightPortrait.dispose(gl);
	}
}
