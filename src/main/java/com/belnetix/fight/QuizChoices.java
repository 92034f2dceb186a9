/*
 * Builds multiple-choice questions from a loaded dictionary: each nextChoices call picks one entry
 * and returns its question followed by four shuffled answers, one of which is the entry's own. The
 * entry comes from favorites, from a queue of entries marked for review, or at random from the
 * first range percent of the list. getAnswerIndex, toggleFavorite and isFavorite refer to the
 * entry picked by the latest nextChoices call. The favorites list passed in is changed in place.
 */
package com.belnetix.fight;

import com.belnetix.font.io.DictionaryLoader;
import com.belnetix.model.DictionaryEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuizChoices {
	private final int choiceCount = 4;
	private final int maxFavorites = 10;
	private final int initialRange = 50;
	private final int minRange = 30;
	private final int maxRange = 100;
	private final int rangeStep = 20;
	private final int rangeGain = 10;

	List<DictionaryEntry> items = new ArrayList<DictionaryEntry>();
	private boolean useFavorites;
	private List<Integer> favorites;
	private int currentIndex;
	private int range;
	private boolean reviewPending, preferRecall;
	private int answerIndex;
	List<String> choices;
	List<Integer> optionIndices;
	private List<Integer> recallQueue;

	public QuizChoices(String dictionaryPath, int tier, int difficulty, int ratedLevels, boolean swapped, boolean useFavorites, List<Integer> favorites) {
		this.useFavorites = useFavorites;
		this.favorites = favorites;
		DictionaryLoader.loadDictionary(dictionaryPath, items, tier, difficulty, ratedLevels, swapped);
		this.currentIndex = 0;
		this.range = this.initialRange;
		choices = new ArrayList<String>();
		this.optionIndices = new ArrayList<Integer>();
		this.recallQueue = new ArrayList<Integer>();
	}

	public List<String> nextChoices() {
		// A review requested for the previous question is queued here, before currentIndex is
		// replaced.
		if (reviewPending) {
			this.recallQueue.add(currentIndex);
			reviewPending = false;
		}

		// The chance is favorites.size() times 10 percent: 3 favorites give 30 percent, and 10
		// always pick a favorite.
		boolean showFavorite = useFavorites 
				&& (favorites.size() > 0) 
				&& (((int) (Math.random() * 100)) < favorites.size() * 10);
		
		if (showFavorite) {
			int favIndex = (int) (Math.random() * favorites.size());
			currentIndex = favorites.get(favIndex);
		} else if (preferRecall && (this.recallQueue.size() > 0)) {
			this.currentIndex = pollRecall();
			preferRecall = false;
		} else {
			currentIndex = pickRandomIndex();
		}

		DictionaryEntry current = items.get(currentIndex);

		choices.clear();
		choices.add(current.getQuestion());
		optionIndices.clear();

		fillOptions();
		Collections.shuffle(this.optionIndices);

		for (Integer idx : optionIndices) {
			// answerIndex is the 0-based position among the four answers, not counting the
			// question at position 0 of choices.
			if (idx == currentIndex) {
				this.answerIndex = optionIndices.indexOf(idx);
			}
			DictionaryEntry opt = items.get(idx);
			choices.add(opt.getAnswer());
		}

		return choices;
	}

	private int pickRandomIndex() {
		// Example: range 50 with 200 items gives 100, so the index falls in 0 to 99; range 30 with
		// 5 items gives 1, so the index is always 0.
		return (int) (range * items.size() / 100 * Math.random());
	}

	private int pollRecall() {
		int polled = recallQueue.get(0);
		recallQueue.remove(0);
		return polled;
	}

	/**
	 * Draws random indices until four distinct ones exist, which requires at least four dictionary
	 * entries.
	 */
	private void fillOptions() {
		optionIndices.add(currentIndex);
		do {
			int randIdx = (int) (Math.random() * items.size());
			boolean isInList = false;
			for (Integer id : optionIndices) {
				if (randIdx == id) {
					isInList = true;
					break;
				}
			}
			if (!isInList) {
				optionIndices.add(Integer.valueOf(randIdx));
			}
		} while (optionIndices.size() < choiceCount);
	}

	public int getAnswerIndex() {
		return answerIndex;
	}
	
	public void requestReview() {
		reviewPending = true;
	}
	
	public void setPreferRecall(boolean prefer) {
		this.preferRecall = prefer;
	}
	
	/**
	 * Returns true only when the entry was added; both a removal and a full list return false.
	 */
	public boolean toggleFavorite() {
		boolean added = false;
		if (favorites.indexOf(currentIndex) != -1) {
			favorites.remove(Integer.valueOf(currentIndex));
		} else {
			if (favorites.size() < maxFavorites) {
				favorites.add(Integer.valueOf(currentIndex));
				added = true;
			}
		}
		return added;
	}
	
	public boolean isFavorite() {
		return favorites.indexOf(currentIndex) != -1;
	}

	public void shrinkRange() {
		// Range stays between 30 and 100: it shrinks by 20 (50 to 30, then stays at 30) and grows
		// by 10.
		this.range = Math.max(minRange, this.range - rangeStep);
	}
	
	public void growRange() {
		this.range = Math.min(this.range + rangeGain, maxRange);
	}
}
