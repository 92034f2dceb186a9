package com.belnetix.menu;

import app.Localization;
import app.Point3i;
import com.belnetix.fight.DataKey;
import com.belnetix.fight.SaveData;

import java.util.List;

/**
 * Class in charge of manage rank achievements.
 * 
 * 
 */
public class RankTracker {
	/** progress in the current tournament */
	int hitCount;
	/** progress summed over all tournaments */
	int blockCount;
	/** last rank */
	int previousRank;
	/** last level */
	int lastLevel;
	/** save data */
	SaveData saveData;

	/**
	 * Constructor.
	 * @param saveData
	 */
	public RankTracker(SaveData saveData) {
		this.saveData = saveData;
	}

	/**
	 * Refresh trackers with the latest stats.
	 */
	public void refresh() {
		// Snapshot taken before a match: current-tournament progress and the sum over tournaments
		// 0 to 2. collectMessages compares against these, so refresh must run first.
		hitCount = saveData.countRatedLevels(saveData.getSelectedSlot());
		blockCount = saveData.countRatedLevels(0) + saveData.countRatedLevels(1) + 
			saveData.countRatedLevels(2);
		previousRank = this.getExp();
		lastLevel = saveData.getMode();
	}

	/**
	 * Display a popup message if something is achieved.
	 * @param messages
	 * @param styleWin
	 */
	public void collectMessages(List<String> messages, 
		boolean styleWin) {
		// check achievements
		int rank = this.getExp();
		// Messages fire only on an exact step since refresh(), e.g. progress going from 2 to 3; a
		// jump from 2 to 4 adds nothing. Style wins skip these checks.
		if (!styleWin) {
			// fetch stats
			int newHits = saveData.countRatedLevels(saveData.getSelectedSlot());
			int newBlocks = saveData.countRatedLevels(0) + 
				saveData.countRatedLevels(1) + saveData.countRatedLevels(2);
			// mensajes
			if (hitCount == 2 && newHits == 3) {
				messages.add(
					Localization.getInstance().translate(
						"NEW_CHALLENGES_MSG"));
			}
			if (hitCount == 4 && newHits == 5 && 
				saveData.getSelectedSlot() == 2) {
				messages.add(
					Localization.getInstance().translate(
						"FINAL_CHALLENGE_MSG"));
			}
			// Uses the level stored at refresh, not the level after this match.
			if (lastLevel == 15) {
				saveData.setPremiumUnlocked(true);
				saveData.requestRatePrompt();
			}
			// check if sensei has been unlocked
			if (hitCount == 3 && newHits == 4 && 
				saveData.getSelectedSlot() < 2 && 
				saveData.isCurrentLanguageUnlocked()) {
				// Only tournaments 0 and 1 reach here: 0 gives the student message, 1 the sensei
				// one.
				if (saveData.getSelectedSlot() == 0) {
					messages.add(
						Localization.getInstance().translate(
							"STUDENT_UNLOCKED"));
				} else {
					messages.add(
						Localization.getInstance().translate(
							"SENSEI_UNLOCKED"));
				}
			}
			// check if player can continue with 
			// junin kumite completed
			if (blockCount == 9 && newBlocks == 10) {
				messages.add(
					Localization.getInstance().translate(
						"JUNIN_KUMITE_UNLOCKED"));
			}
		}
		// check for achievements
		if (rank > previousRank) {
			// Rank is the level from getExp. The rank reward unlocks only when landing exactly on
			// 4; landing on 8 or more unlocks the high reward.
			messages.add(Localization.getInstance()
				.translate("NEW_RANK_ACHIEVED"));
			if (rank == 4) {
				saveData.setDictionaryShown(true);
			} else if (rank >= 8) {
				saveData.setRateShown(true);
			}
		}
	}
	
	/**
	 * Fetch user experience points.
	 * @return the level reached with the stored experience
	 */
	private int getExp() {
		// fetch experience
		int rank = 0;
		Point3i exp = saveData.findRecord(DataKey.USER_EXP, 
			saveData.getCurrentLanguage());
		// A missing experience stat counts as level 0; exp.third is read as total experience.
		if (exp != null) {
			rank = Progression.getLevel(exp.third);
		}
		return rank;
	}
}
