/*
 * Shows the settings screen and cycles each setting when its button is picked, saving the new
 * value into the save data's SETTINGS records and redrawing the matching label or sprite.
 * addSettingButtons builds the buttons and layout places the sprites and labels. Both branch on
 * KarateGame.debugMode, which drops the image quality button and moves the sound row up. Label and
 * sprite indices are shared between layout, the update helpers and select, which restyles sprite
 * frame + 5 of the picked button after any change.
 */
package com.belnetix.menu;

import app.Localization;
import app.Point3i;
import app.SoundManager;
import app.anim.AnimationPlayer;
import com.belnetix.fight.DataKey;
import com.belnetix.fight.SaveData;
import com.belnetix.fight.SettingKey;
import com.belnetix.font.KarateGame;
import com.belnetix.font.TextAlign;
import com.belnetix.model.Label;
import com.belnetix.model.ScreenType;
import com.belnetix.model.SoundEffect;
import com.belnetix.model.Unit;
import com.badlogic.gdx.graphics.GL20;

import java.util.List;

public class SettingsMenu extends MenuScreen {

	public SettingsMenu(final SaveData save_data, final SoundManager audioSfx,
			final float ratio, final AnimationPlayer front_spriteRenderer,
			final AnimationPlayer back_spriteRenderer, final List<Label> labels) {
		super(save_data, audioSfx, ratio, front_spriteRenderer,
				back_spriteRenderer, labels, 22, 0, 7);
	}

	public void addSettingButtons(final GL20 gl) {
		// Each button's frame value picks its front-layer sprite in select: frames 0 to 4 map to
		// sprites 5 to 9.
		items.add(new Unit(ScreenType.SETTINGS_DIFFICULTY, 0, 0, -0.41f, 0.18f,
				0.92f, 0.12f));
		if (!KarateGame.debugMode) {
			items.add(new Unit(ScreenType.SETTINGS_IMAGE_QUALITY, 1, 1, -0.41f,
					0.04f, 0.98f, 0.12f));
			items.add(new Unit(ScreenType.SETTINGS_SOUND, 2, 2, -0.41f, -0.12f,
					0.6f, 0.12f));
		} else {
			items.add(new Unit(ScreenType.SETTINGS_SOUND, 2, 2, -0.41f, 0.0f,
					0.6f, 0.12f));
		}
		items.add(new Unit(ScreenType.SETTINGS_DICTIONARY_SET, 3, 3, -0.55f,
				-0.4f, 0.75f, 0.22f));
		items.add(new Unit(ScreenType.SETTINGS_LANGUAGE_SWAP, 4, 4, 0.25f,
				-0.48f, 0.5f, 0.4f));
		// BACK shares frame 4 with the language button, but select skips both the sound and the
		// restyling for it.
		items.add(new Unit(ScreenType.BACK, 4, 4, -0.75f, 0.3f, 0.175f, 0.175f));
	}

	@Override
	public void layout() {
		frontLayer.setSpriteClip(0, 0);
		frontLayer.setSpritePosition(0, -0.358f, 0.38f);
		frontLayer.setSpriteFrame(0, 7);
		frontLayer.setSpriteClip(4, 0);
		frontLayer.setSpritePosition(4, -0.75f, 0.3f);
		frontLayer.setSpriteFrame(4, 2);
		final Label menuHeader = labels.get(0);
		menuHeader.setViewport(TextAlign.CENTER);
		menuHeader.drawTextAt(Localization.getInstance().translate("MAIN_MENU_2"), 0f, 0.41f, 1.5f);
		final Label tutorialHeader = labels.get(1);
		tutorialHeader.setViewport(TextAlign.LEFT);
		tutorialHeader.drawTextAt(
				Localization.getInstance().translate("SETTINGS_DICTIONARY_LABEL"), -0.37f,
				-0.32f, 1.35f);
		frontLayer.setSpriteClip(5, 3);
		frontLayer.setSpritePosition(5, -0.4f, 0.2f);
		frontLayer.setSpriteFrame(5, 1);
		frontLayer.setSpriteClip(6, 3);
		frontLayer.setSpritePosition(6, -0.4f, 0.05f);
		frontLayer.setSpriteFrame(6, 1);
		// In debug mode the quality button's sprite is moved far to the right, and the sound
		// sprite is lowered to match the sound button, which sits at y 0 there.
		if (KarateGame.debugMode) {
			frontLayer.setSpritePosition(6, 10.4f, 0.05f);
		}
		frontLayer.setSpriteClip(7, 3);
		frontLayer.setSpritePosition(7, -0.4f, -0.1f);
		frontLayer.setSpriteFrame(7, 1);
		if (KarateGame.debugMode) {
			frontLayer.setSpritePosition(7, -0.4f, 0.019999996f);
		}
		frontLayer.setSpriteClip(8, 3);
		frontLayer.setSpritePosition(8, -0.5f, -0.355f);
		frontLayer.setSpriteFrame(8, 1);
		frontLayer.setSpriteClip(9, 3);
		frontLayer.setSpritePosition(9, 0.6f, -0.35f);
		frontLayer.setSpriteFrame(9, 1);
		// Sprite 10 gets only a clip and a position here; updateLanguageButton picks its frame
		// from whether the current language is unlocked.
		frontLayer.setSpriteClip(10, 0);
		frontLayer.setSpritePosition(10, 0.1f, -0.2985f);
		frontLayer.setSpriteClip(2, 2);
		frontLayer.setSpritePosition(2, 0.37f, -0.38f);
		frontLayer.setSpriteFrame(2, 0);
		final Label languageTitle = labels.get(5);
		languageTitle.setViewport(TextAlign.CENTER);
		languageTitle.drawTextAt(
				Localization.getInstance().translate("SETTINGS_DEFAULT_LANG"),
				0.45f, -0.44f, 1.5f);
		this.updateLanguageButton();
		this.updateDifficultyLabel();
		this.updateSoundLabel();
		if (!KarateGame.debugMode) {
			this.updateQualityLabel();
		} else {
			// Without the quality row, label 3 is drawn as a blank.
			final Label wtf = labels.get(3);
			wtf.setViewport(TextAlign.LEFT);
			wtf.drawTextAt(" ", -0.27f, 0.095f, 1.5f);
		}
	}

	private void updateLanguageButton() {
		// Flag frames are one above the language id: language 0 uses frame 1 and the label key
		// SETTINGS_LANGUAGE_LABEL_0.
		final int flag = saveData.getCurrentLanguage() + 1;
		final Point3i swapLang = saveData
				.findRecord(DataKey.SETTINGS, SettingKey.SWAP_LANGUAGE.ordinal());
		frontLayer.setSpriteClip(1, 2);
		frontLayer.setSpritePosition(1, 0.1f, -0.38f);
		frontLayer.setSpriteFrame(1, flag);
		final Label swapLangLabel = labels.get(6);
		swapLangLabel.setViewport(TextAlign.CENTER);
		final String language = Localization.getInstance().translate("SETTINGS_LANGUAGE_LABEL_" + (flag - 1));
		// Languages 3 and up use the larger text scale of 1.5; the others use 1.05.
		if (flag > 3) {
			swapLangLabel.drawTextAt(language, 0.185f, -0.44f, 1.5f);
		} else {
			swapLangLabel.drawTextAt(language, 0.185f, -0.44f, 1.05f);
		}
		if (saveData.isCurrentLanguageUnlocked()) {
			frontLayer.setSpriteFrame(10, 0);
		} else {
			frontLayer.setSpriteFrame(10, 10);
		}
		frontLayer.setSpriteClip(3, 0);
		frontLayer.setSpritePosition(3, 0.23f, -0.25f);
		// Expects the SWAP_LANGUAGE record to exist. A stored 0 shows frame 3 and a stored 1 shows
		// frame 4.
		frontLayer.setSpriteFrame(3, swapLang.third + 3);
	}

	private void updateDifficultyLabel() {
		final Label difficultyLabel = labels.get(2);
		difficultyLabel.setViewport(TextAlign.LEFT);
		difficultyLabel.drawTextAt(buildDifficultyText(), -0.27f, 0.235f, 1.5f);
	}

	private void updateQualityLabel() {
		final Label imageQualityLabel = labels.get(3);
		imageQualityLabel.setViewport(TextAlign.LEFT);
		imageQualityLabel.drawTextAt(buildQualityText(), -0.27f, 0.095f, 1.5f);
	}

	private void updateSoundLabel() {
		final Label audioModeLabel = labels.get(4);
		audioModeLabel.setViewport(TextAlign.LEFT);
		if (!KarateGame.debugMode) {
			audioModeLabel.drawTextAt(buildSoundText(), -0.27f, -0.06f, 1.5f);
		} else {
			audioModeLabel.drawTextAt(buildSoundText(), -0.27f, 0.06f, 1.5f);
		}
	}

	private String buildDifficultyText() {
		// Difficulty is read with 1 as the default, and that value is appended to the
		// SETTINGS_DIFFICULTY_ key.
		final int levelBand = readSetting(DataKey.SETTINGS, SettingKey.DIFFICULTY.ordinal(), 1);
		return new StringBuilder(String.valueOf(Localization.getInstance().translate("SETTINGS_DIFFICULTY_LABEL"))).append(
				Localization.getInstance().translate("SETTINGS_DIFFICULTY_" + levelBand)).toString();
	}

	private String buildQualityText() {
		final int quality = readSetting(DataKey.SETTINGS, SettingKey.QUALITY.ordinal(), 0);
		return new StringBuilder(String.valueOf(Localization.getInstance().translate("SETTINGS_IMAGE_QUALITY_LABEL"))).append(
				Localization.getInstance().translate("SETTINGS_IMAGE_QUALITY_" + quality)).toString();
	}

	private String buildSoundText() {
		final int soundMode = readSetting(DataKey.SETTINGS, SettingKey.SOUND.ordinal(), 1);
		return new StringBuilder(String.valueOf(Localization.getInstance().translate("SETTINGS_SOUND_TOGGLE_LABEL"))).append(
				Localization.getInstance().translate("SETTINGS_SOUND_TOGGLE_STATE_" + soundMode)).toString();
	}

	/**
	 * Draws nothing itself; this screen consists of the front-layer sprites and labels that layout
	 * sets up.
	 */
	@Override
	public void render(final GL20 gl) {
	}

	@Override
	public void select(final Unit item) {
		switch (item.getScreenType()) {
		case SETTINGS_DIFFICULTY: {
			final int difficulty = readSetting(DataKey.SETTINGS,
					SettingKey.DIFFICULTY.ordinal(), 1);
			// Cycles 0, 1, 2 and back round: from 2 the sum 3 wraps to 0.
			saveData.saveRecord(DataKey.SETTINGS, SettingKey.DIFFICULTY.ordinal(),
					(difficulty + 1) % 3);
			this.updateDifficultyLabel();
			break;
		}
		case SETTINGS_IMAGE_QUALITY: {
			final int quality = readSetting(DataKey.SETTINGS, SettingKey.QUALITY.ordinal(),
					0);
			// Quality cycles through 0 to 3 the same way, with 3 wrapping to 0.
			saveData.saveRecord(DataKey.SETTINGS, SettingKey.QUALITY.ordinal(),
					(quality + 1) % 4);
			this.updateQualityLabel();
			break;
		}
		case SETTINGS_SOUND: {
			this.toggleSound();
			break;
		}
		case SETTINGS_DICTIONARY_SET: {
			this.cycleDictionary();
			break;
		}
		case SETTINGS_LANGUAGE_SWAP: {
			this.toggleLanguageSwap();
			break;
		}
		default:
			break;
		}
		// Every non-BACK item plays the switch sound, including any that no case handles.
		if (item.getScreenType() != ScreenType.BACK) {
			soundManager.playSound(SoundEffect.sfx_pick_switch.ordinal());
		}
		if (item.getScreenType() != ScreenType.BACK) {
			// Re-applies clip 3, the clip layout gives sprites 5 to 9, to the picked button's
			// sprite at frame + 5.
			frontLayer.setSpriteClip(item.getFrame() + 5, 3);
		}
	}

	private void toggleSound() {
		final Point3i soundToggle = saveData
				.findRecord(DataKey.SETTINGS, SettingKey.SOUND.ordinal());
		// Subtracting the stored value from 1 flips 0 and 1; the SOUND record must already exist,
		// because its third field is read directly.
		saveData.saveRecord(DataKey.SETTINGS, SettingKey.SOUND.ordinal(),
				1 - soundToggle.third);
		this.updateSoundLabel();
	}

	private void toggleLanguageSwap() {
		final Point3i swapLanguage = saveData
				.findRecord(DataKey.SETTINGS, SettingKey.SWAP_LANGUAGE.ordinal());
		// Flips the swap flag the same way, then redraws the language button, whose sprite 3 shows
		// the flag.
		saveData.saveRecord(DataKey.SETTINGS, SettingKey.SWAP_LANGUAGE.ordinal(),
				1 - swapLanguage.third);
		this.updateLanguageButton();
	}

	private void cycleDictionary() {
		// cycleLanguage changes the save data's current language, and updateLanguageButton then
		// redraws the flag, name and lock sprite for it.
		saveData.cycleLanguage();
		this.updateLanguageButton();
	}
}
