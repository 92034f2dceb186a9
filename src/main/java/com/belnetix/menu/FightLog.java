package com.belnetix.menu;

import com.belnetix.fight.FighterMove;
import com.belnetix.model.FighterAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Class in charge of manage fight information.
 * 
 * 
 */
public class FightLog {
	/** hit runs */
	int hitRuns;
	/** block runs */
	int blockRuns;
	/** first log index of each move */
	int[] firstIndex = new int[8];
	/** events log */
	List<FighterAction> events = new ArrayList<FighterAction>();
	
	/**
	 * Obtain log events.
	 * @return the events
	 */
	public List<FighterAction> getEvents() {
		return events;
	}
	
	/**
	 * Index events log.
	 */
	public void index() {
		// iterate log
		hitRuns = 0;
		blockRuns = 0;
		// Hit and block entries are assumed contiguous: the first index of each plus its count
		// marks the range pickEvent draws from. Other moves keep the last index seen. Move values
		// must be below 8.
		for (int i = 0; i < events.size(); i++) {
			FighterAction item = events.get(i);
			if (item.move == FighterMove.FIGHT_HIT.ordinal()) {
				if (hitRuns > 0) {
					hitRuns++;
				} else {
					firstIndex[item.move] = i;
					hitRuns = 1;
				}
			} else if (item.move == FighterMove.FIGHT_BLOCK.ordinal()) {
				if (blockRuns > 0) {
					blockRuns++;
				} else {
					firstIndex[item.move] = i;
					blockRuns = 1;
				}
			} else {
				firstIndex[item.move] = i;
			}
		}
	}
	
	/**
	 * Pick random event.
	 * @param move
	 * @return the picked event
	 */
	public FighterAction pickEvent(int move) {
		// create index
		int index;
		// Example: hits starting at index 3 with hitRuns 4 give an index from 3 to 6.
		if (move == FighterMove.FIGHT_HIT.ordinal()) {
			index = firstIndex[move] + (int) (
				Math.random() * hitRuns);
		} else if (move == FighterMove.FIGHT_BLOCK.ordinal()) {
			index = firstIndex[move] + (int) (
				Math.random() * blockRuns);
		} else {
			index = firstIndex[move] + (0);
		}
		// return pick
		return events.get(index);
	}
}
