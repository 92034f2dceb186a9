/*
 * Loads a fighter's actions into two event logs, one per side, indexes both, and then answers each
 * action lookup from the log for the requested side.
 */
package com.belnetix.fight;

import app.anim.AnimationPlayer;
import com.belnetix.font.io.ActionLoader;
import com.belnetix.menu.FightLog;
import com.belnetix.model.FighterAction;

import java.util.List;

public class FighterAnimations {
	int[] slotIndices = new int[8];
	FightLog playerAnims = new FightLog();
	FightLog opponentAnims = new FightLog();

	public FighterAnimations(String fighterName, AnimationPlayer playerAnimation, AnimationPlayer opponentAnimation,
			List<String> fileNames) {
		ActionLoader.loadActions(fighterName, ".xsanim", "xfiles/", playerAnims.getEvents(), opponentAnims.getEvents(),
				playerAnimation, opponentAnimation, fileNames);
		// Indexing runs only after loadActions has filled both event lists.
		playerAnims.index();
		opponentAnims.index();
	}

	public FighterAction getAction(Side side, int eventId) {
		return (side == Side.PLAYER) ? playerAnims.pickEvent(eventId) : opponentAnims.pickEvent(eventId);
	}
}
