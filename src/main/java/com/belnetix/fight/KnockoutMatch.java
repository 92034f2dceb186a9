/*
 * Runs a gauntlet on top of MatchStage in which the player must knock down ten opponents in a row.
 * Each opponent has its own sprite slot in the opponent player, indexed by knockoutCount.
 * lockEvents arms a countdown whenever a collapsing fighter is out of steps. On the fallen
 * fighter's callback, resolveTurn then either brings in the next opponent with a larger word limit
 * or ends the match. A player collapse ends the match at once.
 */
package com.belnetix.fight;

import app.SoundManager;
import app.anim.AnimationPlayer;

public class KnockoutMatch extends MatchStage {
	/**
	 * Opponents beaten so far; each increment below ten is followed by nextRound, so it tracks the
	 * base class's roundNumber slot.
	 */
	int knockoutCount = 0;
	/**
	 * Set by lockEvents on a final collapse; resolveTurn counts a knockout only while it is set,
	 * and clears it.
	 */
	boolean countdownArmed = false;

	public KnockoutMatch(FighterAnimations moves, PromptController board, MatchResultsOverlay resultScreen,
			MatchController controller, SceneAnimator cameraController, SoundManager soundManager,
			float stageScale) {
		super(moves, board, resultScreen, controller, cameraController, soundManager, stageScale);
	}

	@Override
	protected void resolveTurn(int index, Side side, Side other, AnimationPlayer sprite) {
		if (index == side.ordinal()) {
			// The player's own callback only idles before the tenth knockout.
			if (controller.hasSteps(other) || (side == Side.PLAYER && knockoutCount < 10)) {
				setIdlePose(sprite);
			} else if (board.isActive()) {
				if (pendingEvents.size() > 0) {
					setIdlePose(sprite);
				} else {
					onWin(sprite);
				}
			}
		} else if (!controller.hasSteps(other) && !(pendingEvents.size() > 0)) {
			if (side == Side.PLAYER) {
				if (!countdownArmed) {
					// Not armed means the opponent went down with steps left, so the fight resumes
					// instead of counting; this also restarts the fight after nextRound.
					opponentState = FighterState.FIGHTING;
					phase = MatchPhase.MATCH_FIGHT;
					return;
				}
				
				countdownArmed = false;
				knockoutCount++;

				if (knockoutCount < 10) {
					// Phase stays KNOCK_DOWN_WAIT with the count disarmed, so the new opponent's
					// next callback takes the unarmed branch above.
					nextRound();
					
					// Worked values: 1 gives 1, 2 and 3 give 2, 4 and 5 give 3, 6 gives 4, then
					// count minus 2, so 9 gives 7.
					int wordSteps = (knockoutCount < 7) ? (knockoutCount / 2) + 1: knockoutCount - 2;
					
					controller.setWordLimit(wordSteps);
					
					return;
				} else {
					onWin(sprite);
					// Release the last opponent's sprite
					opponentSprite.setSpriteLooped(9, false);
					opponentSprite.setSpriteAtEnd(9, false);
				}
			}

			// Reached on the tenth knockout or any player collapse, without the base class's
			// isFinished check.
			phase = MatchPhase.MATCH_END;

			controller.recordCollapse(side);

			if (side == Side.PLAYER) {
				controller.finishMatch();
				resultScreen.enterResults(playerSprite, controller, true);
			} else {
				resultScreen.enterResults(opponentSprite, controller, false);
			}
		} else {
			if (other == Side.PLAYER)
				playerState = FighterState.FIGHTING;
			else
				opponentState = FighterState.FIGHTING;
			phase = MatchPhase.MATCH_FIGHT;
		}
	}

	@Override
	protected void lockEvents() {
		// Arms the count on every final collapse, but locks the queue only on the tenth knockout,
		// which resolveTurn counts afterwards.
		countdownArmed = true;
		if (knockoutCount == 9)
			super.lockEvents();
	}

	@Override
	protected void setIdlePose(AnimationPlayer sprite) {
		// The player uses slot 0; the opponent uses the current opponent's slot, with the same 10%
		// WAITING chance.
		int round = (sprite == opponentSprite) ? knockoutCount : 0;

		if ((int) (Math.random() * 100) < 10)
			sprite.setSpriteClip(round, FighterClip.WAITING.ordinal());
		else
			sprite.setSpriteClip(round, FighterClip.STANDING.ordinal());
	}

	@Override
	protected void onWin(AnimationPlayer sprite) {
		if (sprite == playerSprite) {
			sprite.selectClip(FighterClip.WINNING.ordinal());
		} else {
			// Stops the current opponent's slot looping before its winning clip is set.
			sprite.setSpriteLooped(knockoutCount, false);
			sprite.setSpriteClip(knockoutCount, FighterClip.WINNING.ordinal());
		}

		resultScreen.hide();
		board.deactivate();
	}
}
