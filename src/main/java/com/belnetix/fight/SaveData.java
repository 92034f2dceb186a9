/*
 * Holds a save slot's persistent records as Point3i triples of DataKey ordinal, index and value,
 * plus session-only flags for mode, selection and unlocked dictionaries. The constructor loads the
 * slot through SaveManager, writes default settings if loading fails, and creates a user ID on
 * first use. findRecord and saveRecord read and upsert triples in memory, and only save writes
 * them back. The stored current language drives difficulty tiers, rated-level counts and rank
 * colours.
 */
package com.belnetix.fight;

import app.Point3i;
import com.belnetix.font.io.SaveManager;
import com.belnetix.menu.Progression;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SaveData {
	private int selectedSlot;

	private int mode;

	private boolean enabled;
	private boolean allUnlocked;

	private String userId;

	/**
	 * Mode codes reported by getMode; 0 is idle.
	 */
	private final int playMode = 0x10;
	private final int resultMode = 0x11;

	private int selectionIndex = 0;
	private boolean premiumUnlocked = false;
	private boolean dictionaryShown = false;
	private boolean rateShown = false;
	/**
	 * Unlock flag per language index 0 to 8; the first two start unlocked and unlockDictionaries
	 * sets the rest.
	 */
	private int[] dictionaryFlags = new int[] { 0x1, 0x1, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0 };

	/**
	 * Each Point3i is first = DataKey ordinal, second = index, third = value, with one per key and
	 * index when added through saveRecord.
	 */
	List<Point3i> records = new ArrayList<Point3i>();
	/**
	 * Order that cycleLanguage steps through, holding language indices 0 to 8.
	 */
	private List<Integer> languageCycle = new ArrayList<Integer>();
	private List<Integer> selectionHistory = new ArrayList<Integer>();

	private boolean ratePromptPending;
	private boolean hasDictionary;

	public SaveData(int slot) {
		SaveManager.setSaveSlot(slot);

		// load fills records and returns false on failure; the defaults are then added in memory
		// for the next save.
		if (!SaveManager.load(records)) {
			this.saveRecord(DataKey.SETTINGS, SettingKey.DIFFICULTY.ordinal(), 1);
			this.saveRecord(DataKey.SETTINGS, SettingKey.QUALITY.ordinal(), 0);
			this.saveRecord(DataKey.SETTINGS, SettingKey.SOUND.ordinal(), 1);
			this.saveRecord(DataKey.SETTINGS, SettingKey.CURRENT_LANGUAGE.ordinal(), 0);
			this.saveRecord(DataKey.SETTINGS, SettingKey.SWAP_LANGUAGE.ordinal(), 0);
		}

		languageCycle.add(0);
		languageCycle.add(1);
		languageCycle.add(2);
		languageCycle.add(3);
		languageCycle.add(4);
		languageCycle.add(5);
		languageCycle.add(6);
		languageCycle.add(7);
		languageCycle.add(8);
		

		this.initUserId();

		ratePromptPending = false;
		hasDictionary = false;
	}

	/**
	 * Builds the ID from four USER_ID records: the day of year plus three random values 0 to 255,
	 * each as unpadded uppercase hex, so day 45 with 255, 0 and 16 gives 2D-FF-0-10. It saves at
	 * once only when the records were just created.
	 */
	private void initUserId() {
		boolean userIdCreated = false;

		// Unique ID initialization
		if (findRecord(DataKey.USER_ID, 0) == null) {
			Calendar calendar = Calendar.getInstance();

			this.saveRecord(DataKey.USER_ID, 0, calendar.get(Calendar.DAY_OF_YEAR));
			this.saveRecord(DataKey.USER_ID, 1, (int) (Math.random() * 256));
			this.saveRecord(DataKey.USER_ID, 2, (int) (Math.random() * 256));
			this.saveRecord(DataKey.USER_ID, 3, (int) (Math.random() * 256));

			userIdCreated = true;
		}

		userId = Integer.toHexString(findRecord(DataKey.USER_ID, 0).third).toUpperCase() + "-"
				+ Integer.toHexString(findRecord(DataKey.USER_ID, 1).third).toUpperCase() + "-"
				+ Integer.toHexString(findRecord(DataKey.USER_ID, 2).third).toUpperCase() + "-"
				+ Integer.toHexString(findRecord(DataKey.USER_ID, 3).third).toUpperCase();

		if (userIdCreated) {
			this.save();
		}
	}

	/**
	 * Updates the first matching record's value or appends a new record, and returns the record
	 * held in the list; changes stay in memory until save.
	 */
	public Point3i saveRecord(DataKey key, int index, int value) {
		Point3i record = findRecord(key, index);

		if (record != null) {
			record.third = value;
		} else {
			record = new Point3i();
			record.first = key.ordinal();
			record.second = index;
			record.third = value;

			records.add(record);
		}

		return record;
	}

	/**
	 * Linear search returning the first record with this key and index, or null.
	 */
	public Point3i findRecord(DataKey key, int index) {
		Point3i record = null;

		for (Point3i current : records) {
			if (current.first == key.ordinal() && current.second == index) {
				record = current;
				break;
			}
		}

		return record;
	}

	public void save() {
		SaveManager.save(records);
	}

	public int getSelectedSlot() {
		return selectedSlot;
	}

	public void setSelectedSlot(int selectedSlot) {
		this.selectedSlot = selectedSlot;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Tier 1 unless the current language is unlocked and at least four difficulty-0 levels are
	 * rated; then tier 3 if difficulty 1 also has four, else tier 2.
	 */
	public int getDifficultyTier() {
		int tier = 1;

		if (isCurrentLanguageUnlocked()) {
			if (countRatedLevels(0) >= 4) {
				tier = (countRatedLevels(1) < 4) ? 2 : 3;
			}
		}

		return tier;
	}

	/**
	 * Each language owns 16 index slots: difficulties 0 and 1 span five levels, 2 and up span six,
	 * so language 1 at difficulty 2 scans 26 to 31. A level counts when its stored rate exceeds 1.
	 */
	public int countRatedLevels(int difficulty) {
		int count = 0;
		int index = difficulty * 5 + getCurrentLanguage() * 16;
		int end = (difficulty < 2) ? index + 4 : index + 5;

		for (; index <= end; index++) {
			Point3i record = this.findRecord(DataKey.LEVEL_SCORE_RATE, index);

			if (record != null && record.third > 1)
				count++;
		}

		return count;
	}

	/**
	 * Defaults to language 0 when no setting record exists.
	 */
	public int getCurrentLanguage() {
		Point3i record = this.findRecord(DataKey.SETTINGS, SettingKey.CURRENT_LANGUAGE.ordinal());

		return (record == null) ? 0 : record.third;
	}

	/**
	 * A language value outside 0 to 8 throws ArrayIndexOutOfBoundsException.
	 */
	public boolean isCurrentLanguageUnlocked() {
		return dictionaryFlags[this.getCurrentLanguage()] == 1;
	}

	/**
	 * Only flags 2 to 8 are checked: allUnlocked needs all seven set, and hasDictionary becomes
	 * true if any is set but is not cleared here.
	 */
	public void refreshUnlocks() {
		allUnlocked = true;

		for (int i = 2; i < dictionaryFlags.length; i++) {
			if (dictionaryFlags[i] == 1)
				hasDictionary = true;
			else
				allUnlocked = false;
		}
	}

	public boolean isAllUnlocked() {
		return allUnlocked;
	}

	public void cycleLanguage() {
		int language = this.getCurrentLanguage();

		for (int i = 0; i < languageCycle.size(); i++) {
			if (languageCycle.get(i) == language) {
				int next = (i + 1) % languageCycle.size();

				this.saveRecord(DataKey.SETTINGS, SettingKey.CURRENT_LANGUAGE.ordinal(), languageCycle.get(next));
			}
		}

		this.selectionIndex = 0;
		this.selectionHistory.clear();
	}

	public void setPlayMode() {
		this.setMode(playMode);
	}

	public void setIdleMode() {
		this.setMode(0);
	}

	public void setResultMode() {
		this.setMode(resultMode);
	}

	public void clearMode() {
		this.setMode(0);
	}

	public boolean isPlayMode() {
		return (mode == playMode);
	}

	public boolean isResultMode() {
		return (mode == resultMode);
	}

	public int getSelectionIndex() {
		return selectionIndex;
	}

	public void setSelectionIndex(int selectionIndex) {
		this.selectionIndex = selectionIndex;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Arms the prompt only when no ASK_FOR_RATE record exists or it holds 1, and writes 0 so later
	 * calls do nothing until it is set to 1 again.
	 */
	public void requestRatePrompt() {
		Point3i record = this.findRecord(DataKey.ASK_FOR_RATE, 0);

		if (record == null || record.third == 1) {
			this.saveRecord(DataKey.ASK_FOR_RATE, 0, 0);

			ratePromptPending = true;
		}
	}

	/**
	 * One-shot: returns the pending flag and clears it.
	 */
	public boolean consumeRatePrompt() {
		boolean shouldPrompt = ratePromptPending;

		ratePromptPending = false;

		return shouldPrompt;
	}

	/**
	 * Unknown names are skipped; fullpackage sets flags 4 to 8 and ends the scan. Any unlock also
	 * sets flags 2 and 3, then refreshUnlocks recomputes the summary flags.
	 */
	public void unlockDictionaries(List<String> fileNames) {
		boolean languageUnlocked = false;

		for (String fileName : fileNames) {
			int i = dictionaryIndexOf(fileName);

			if (i != -1) {
				if (i != 100) {
					dictionaryFlags[i] = 1;

					languageUnlocked = true;
				} else {
					// Full package unlocks every dictionary
					for (int j = +4; j < 9; j++)
						dictionaryFlags[j] = 1;

					languageUnlocked = true;

					break;
				}
			}
		}

		if (languageUnlocked) {
			dictionaryFlags[2] = 1;
			dictionaryFlags[3] = 1;
		}

		this.refreshUnlocks();
	}

	/**
	 * Maps a file name to its flag index, returning 100 for the full package and -1 for anything
	 * else.
	 */
	private int dictionaryIndexOf(String fileName) {
		return fileName.equals("fullpackage") ? 100 : fileName.equals("spanish_dic") ? 4 : fileName.equals("french_dic") ? 5
				: fileName.equals("italian_dic") ? 6 : fileName.equals("german_dic") ? 7 : fileName.equals("portuguese_dic") ? 8
						: -1;
	}

	/**
	 * Returns the list held by this object, not a copy.
	 */
	public List<Integer> getSelectionHistory() {
		return selectionHistory;
	}

	public void setPremiumUnlocked(boolean premiumUnlocked) {
		this.premiumUnlocked = premiumUnlocked;
	}

	public void setDictionaryShown(boolean dictionaryShown) {
		this.dictionaryShown = dictionaryShown;
	}

	public void setRateShown(boolean rateShown) {
		this.rateShown = rateShown;
	}

	public boolean isPremiumUnlocked() {
		return premiumUnlocked;
	}

	public boolean isDictionaryShown() {
		return dictionaryShown;
	}

	public boolean isRateShown() {
		return rateShown;
	}

	/**
	 * Rank is Progression.getLevel of the current language's USER_EXP, or 0 with no record; the
	 * result is an RGB triple, or null for ranks outside 0 to 7.
	 */
	public int[] getRankColors() {
		int[] color = null;

		Point3i record = this.findRecord(DataKey.USER_EXP, this.getCurrentLanguage());

		int rank = (record != null) ? Progression.getLevel(record.third) : 0;

		switch (rank) {
		case 0:
			color = new int[] { 255, 255, 255 };// #FFFFFFFF
			break;
		case 1:
			color = new int[] { 255, 255, 0 };// #FFFFFF00
			break;
		case 2:
			color = new int[] { 233, 73, 33 };// #FFE94921
			break;
		case 3:
			color = new int[] { 60, 130, 81 };// #3C8251
			break;
		case 4:
			color = new int[] { 12, 65, 118 };// #0C4176
			break;
		case 5:
			color = new int[] { 84, 75, 130 };// #544B82
			break;
		case 6:
			color = new int[] { 175, 10, 23 };// #AF0A17
			break;
		case 7:
			color = new int[] { 79, 44, 23 };// #4F2C17
			break;
		}

		return color;
	}
}
