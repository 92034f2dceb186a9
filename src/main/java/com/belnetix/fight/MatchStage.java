/*
 * Drives one fight between a player sprite and an opponent sprite as a state machine advanced by
 * animation callbacks. Each onIndex call first applies one queued SceneData event while both
 * fighters are fighting, then acts on the current MatchPhase. Two standing poses lead into
 * MATCH_FIGHT, where the MatchController's dominance picks an attacker and a random move, and
 * retreats, skill hits and collapses play their clips. After a collapse, KNOCK_DOWN_WAIT hands off
 * to resolveTurn, which resumes the fight, declares a win, or ends or restarts the match. advance
 * feeds frame time to the shake and to the position tween that moves fighters and camera.
 * bindSprites must come before reset, because initRound positions the bound sprites.
 */
package com.belnetix.fight;

import app.SoundManager;
import app.anim.AnimationPlayer;
import app.trail.IndexListener;
import com.belnetix.menu.Shake;
import com.belnetix.menu.ShakeState;
import com.belnetix.menu.Tween;
import com.belnetix.model.SceneData;
import com.belnetix.model.FighterAction;
import java.util.ArrayList;
import java.util.List;

public class MatchStage implements IndexListener {
	/**
	 * Shake duration for a player takedown; the opponent takedown uses a fixed 100.
	 */
	private int takedownShakeDelay;
	private boolean paused;
	protected AnimationPlayer playerSprite;
	protected AnimationPlayer opponentSprite;
	/**
	 * Side that played the last move; getAdvantageSide falls back to it while dominance is below
	 * 3.
	 */
	Side turnSide;
	FighterState playerState;
	FighterState opponentState;
	MatchPhase phase;
	FighterAction currentMove;
	Shake shaker;
	/**
	 * Player's starting X; the camera offset is measured from it.
	 */
	float neutralX;
	float playerX;
	float opponentX;
	/**
	 * A retreat and the matching advance both move this far, so the gap between the fighters is
	 * unchanged afterwards.
	 */
	private float stepSize = 0.15f;
	/**
	 * Bounds a pushed-back fighter may not pass: the player's on the left, the opponent's on the
	 * right; see canRetreat.
	 */
	private float leftLimit = -0.77f;
	private float rightLimit = 0.47f;
	private int moveDuration = 400;
	private final int punchDuration = 200;
	private final int kickDuration = 250;
	private final int blockDuration = 100;
    /**
     * Slot of the current opponent within opponentSprite; set to 0 by bindSprites and raised by
     * nextRound.
     */
    private int roundNumber;
	PromptController board;
	MatchResultsOverlay resultScreen;
	FighterAnimations moveTable;
	MatchController controller;
	SceneAnimator cameraController;
	SoundManager soundPlayer;
	float stageScale;
	Tween animator;
	/**
	 * FIFO of state and phase changes from queueEvent, applied one per onIndex while both fighters
	 * are fighting.
	 */
	List<SceneData> pendingEvents;
	/**
	 * When set, queueEvent drops new events; lockEvents sets it and initRound clears it.
	 */
	private boolean eventsLocked;

	public MatchStage(FighterAnimations moves, PromptController board, MatchResultsOverlay resultScreen, MatchController controller, SceneAnimator cameraController, SoundManager soundManager, float stageScale) {
		this.board = board;
		this.resultScreen = resultScreen;
		moveTable = moves;
		this.controller = controller;
		this.cameraController = cameraController;
		soundPlayer = soundManager;
		this.stageScale = stageScale;
		animator = new Tween();
		pendingEvents = new ArrayList<SceneData>();
	}

	public void bindSprites(AnimationPlayer playerSprite, AnimationPlayer opponentSprites, Shake shaker, int takedownShakeDelay) {
		this.playerSprite = playerSprite;
		this.opponentSprite = opponentSprites;
		this.shaker = shaker;
		this.takedownShakeDelay = takedownShakeDelay;
		this.roundNumber = 0;
	}

	/**
	 * Puts both fighters back in FIGHTING at their start marks, 0.32 apart, plays the intro clips
	 * and unlocks the event queue.
	 */
	private void initRound() {
		playerState = FighterState.FIGHTING;
		opponentState = FighterState.FIGHTING;
		neutralX = -0.16f;
		playerX = neutralX;
		opponentX = 0.16f;
		playerSprite.selectClip(FighterClip.INTRO.ordinal());
		playerSprite.setSpritePosition(0, playerX, -0.15f);
		opponentSprite.setSpriteClip(roundNumber, FighterClip.INTRO.ordinal());
		opponentSprite.setSpritePosition(roundNumber, opponentX, -0.15f);
		phase = MatchPhase.START_WAIT;
		turnSide = Side.PLAYER;
		eventsLocked = false;
	}

	/**
	 * The move record holds the owner's clip in clip and the other fighter's reaction clip in
	 * reactionClip.
	 */
	private void playMove(Side owner, FighterMove moveIndex) {
		currentMove = moveTable.getAction(owner, moveIndex.ordinal());

		if (owner == Side.PLAYER) {
			playerSprite.selectClip(currentMove.clip);
			opponentSprite.setSpriteClip(roundNumber, currentMove.reactionClip);
		} else {
			opponentSprite.setSpriteClip(roundNumber, currentMove.clip);
			playerSprite.selectClip(currentMove.reactionClip);
		}

		turnSide = owner;
	}

	/**
	 * The index is the reporting sprite's listener index; KNOCK_DOWN_WAIT compares it with Side
	 * ordinals, matching the OPPONENT index that nextRound registers.
	 */
	@Override
	public void onIndex(int index) {
		int roll;
		// Applying a queued event only while both fight keeps it from overwriting a retreat, skill
		// hit or collapse that is still being played.
		if (playerState == FighterState.FIGHTING && opponentState == FighterState.FIGHTING && pendingEvents.size() > 0) {
			processPendingEvent();
		}

		Side attacker;

		switch (phase) {

		// START_WAIT and STAND_BY each take one callback, so fighting starts on the third.
		case START_WAIT:
			playerSprite.selectClip(FighterClip.STANDING.ordinal());
			opponentSprite.setSpriteClip(roundNumber, FighterClip.STANDING.ordinal());

			phase = MatchPhase.STAND_BY;
			break;

		case STAND_BY:
			playerSprite.selectClip(FighterClip.STANDING.ordinal());
			opponentSprite.setSpriteClip(roundNumber, FighterClip.STANDING.ordinal());

			phase = MatchPhase.MATCH_FIGHT;
			break;

		case MATCH_FIGHT:
			if (playerState == FighterState.FIGHTING && opponentState == FighterState.FIGHTING) {
				int dominance = controller.getPosition();

				// Near a draw the attacker is random, otherwise the side that is ahead attacks
				if (Math.abs(dominance) < 2) {
					attacker = ((int) (Math.random() * 100) < 50) ? Side.PLAYER : Side.OPPONENT;
				} else {
					attacker = (dominance > 0) ? Side.PLAYER : Side.OPPONENT;
				}

				// Only dominance from -3 to 3 picks a move here; other values leave currentMove as
				// it was.
				switch (dominance) {
				case -3:
				case 3:
					roll = (int) (Math.random() * 100);
					// At ±3, a roll below 20 retreats if the pushed fighter has room, and
					// otherwise falls to the block case below 40; the remaining 60% hit.
					if ((roll < 20) && canRetreat(attacker)) {
						playMove(attacker, FighterMove.FIGHT_RETREAT);
						retreat(attacker);
					} else if (roll < 40) {
						playMove(attacker, FighterMove.FIGHT_BLOCK);
					} else {
						playMove(attacker, FighterMove.FIGHT_HIT);
					}
					break;

				case -2:
				case 2:
					roll = (int) (Math.random() * 100);
					// At ±2, a roll below 20 with no room falls through to WAIT_STAND; rolls 20 to
					// 59 hit and 60 to 99 block.
					if ((roll < 20) && canRetreat(attacker)) {
						playMove(attacker, FighterMove.FIGHT_RETREAT);
						retreat(attacker);
					} else if (roll < 20) {
						playMove(attacker, FighterMove.WAIT_STAND);
					} else if (roll < 60) {
						playMove(attacker, FighterMove.FIGHT_HIT);
					} else {
						playMove(attacker, FighterMove.FIGHT_BLOCK);
					}
					break;

				case -1:
				case 0:
				case 1:
					// Near a draw the attacker waits 30% of the time and blocks otherwise.
					if ((int) (Math.random() * 100) < 30) {
						playMove(attacker, FighterMove.WAIT_STAND);
					} else {
						playMove(attacker, FighterMove.FIGHT_BLOCK);
					}
					break;
				}
			} else if (playerState == FighterState.RETREAT || opponentState == FighterState.RETREAT) {
				stepAnimation(moveDuration);
				if (opponentState == FighterState.RETREAT) {
					animator.start(Side.PLAYER, playerX, playerX + stepSize, moveDuration);
					playerX += stepSize;
					playMove(Side.PLAYER, FighterMove.FIGHT_ADVANCE);
				} else {
					animator.start(Side.OPPONENT, opponentX, opponentX - stepSize, moveDuration);
					opponentX -= stepSize;
					playMove(Side.OPPONENT, FighterMove.FIGHT_ADVANCE);
				}

				playerState = FighterState.FIGHTING;
				opponentState = FighterState.FIGHTING;
			} else if (opponentState == FighterState.TAKES_SKILL_PUNCH || opponentState == FighterState.TAKES_SKILL_KICK) {
				if (opponentState == FighterState.TAKES_SKILL_PUNCH) {
					currentMove = moveTable.getAction(Side.PLAYER, FighterMove.SKILL_PUNCH.ordinal());
					shaker.startShake(ShakeState.KNOCK_DOWN_SHAKE, punchDuration, 0.01f, 200, 100);
				} else {
					currentMove = moveTable.getAction(Side.PLAYER, FighterMove.SKILL_KICK.ordinal());
					shaker.startShake(ShakeState.KNOCK_DOWN_SHAKE, kickDuration, 0.01f, 400, 100);
				}

				playerSprite.selectClip(currentMove.clip);
				opponentSprite.setSpriteClip(roundNumber, currentMove.reactionClip);

				// Only the opponent returns to FIGHTING; playerState is left as it was.
				opponentState = FighterState.FIGHTING;

				turnSide = Side.PLAYER;
			} else if (opponentState == FighterState.COLLAPSES) {
				currentMove = moveTable.getAction(Side.PLAYER, FighterMove.TAKE_DOWN.ordinal());

				playerSprite.selectClip(currentMove.clip);
				if (controller.hasSteps(Side.OPPONENT)) {
					opponentSprite.setSpriteClip(roundNumber, currentMove.reactionClip);
				} else {
					opponentSprite.setSpriteClip(roundNumber, FighterClip.LOSING.ordinal());
					pendingEvents.clear();
					lockEvents();
				}

				opponentState = FighterState.STANDING_UP;

				shaker.startShake(ShakeState.KNOCK_DOWN_SHAKE, 100, 0.025f, 200, 100);

				// STANDING_UP tells KNOCK_DOWN_WAIT which side fell.
				phase = MatchPhase.KNOCK_DOWN_WAIT;

				turnSide = Side.PLAYER;
			} else if (playerState == FighterState.COLLAPSES) {
				currentMove = moveTable.getAction(Side.OPPONENT, FighterMove.TAKE_DOWN.ordinal());

				opponentSprite.setSpriteClip(roundNumber, currentMove.clip);
				if (controller.hasSteps(Side.PLAYER)) {
					playerSprite.selectClip(currentMove.reactionClip);
				} else {
					playerSprite.selectClip(FighterClip.LOSING.ordinal());
					pendingEvents.clear();
					lockEvents();
				}

				playerState = FighterState.STANDING_UP;

				shaker.startShake(ShakeState.KNOCK_DOWN_SHAKE, takedownShakeDelay, 0.025f, 200, 100);

				phase = MatchPhase.KNOCK_DOWN_WAIT;

				turnSide = Side.OPPONENT;

			}

			// Plays the sound of whatever move is current after the branches, delayed by its
			// soundDelay; -1 means no sound.
			if (currentMove.sound != -1) {
				soundPlayer.playSoundAfter(currentMove.sound, currentMove.soundDelay);
			}
			break;

		// side is the fighter who made the takedown; other is the one standing up.
		case KNOCK_DOWN_WAIT:
			if (opponentState == FighterState.STANDING_UP) {
				resolveTurn(index, Side.PLAYER, Side.OPPONENT, playerSprite);
			} else if (playerState == FighterState.STANDING_UP) {
				resolveTurn(index, Side.OPPONENT, Side.PLAYER, opponentSprite);
			}
			break;
		}
	}

	protected void lockEvents() {
		eventsLocked = true;
	}

	/**
	 * On the taker's own callback, the taker idles while the fallen fighter still has steps, and
	 * plays the win once none remain, the board is active and the queue is empty. On the fallen
	 * fighter's callback, the match ends if that fighter has no steps and nothing is queued;
	 * otherwise the fallen fighter returns to FIGHTING.
	 */
	protected void resolveTurn(int index, Side side, Side other, AnimationPlayer sprite) {		
		if (index == side.ordinal()) {
			if (controller.hasSteps(other)) {
				setIdlePose(sprite);
			} else if (board.isActive()) {
				if (pendingEvents.size() > 0) {
					setIdlePose(sprite);
				} else {
					onWin(sprite);
				}
			}
		} else if (!controller.hasSteps(other) && pendingEvents.size() <= 0) {
			phase = MatchPhase.MATCH_END;

			controller.recordCollapse(side);

			// A finished controller shows results, calling finishMatch only on a player win;
			// otherwise the collapse total goes to recordPoint and a new match starts on this
			// stage.
			if (controller.isFinished()) {
				if (side == Side.PLAYER) {
					controller.finishMatch();
					resultScreen.enterResults(playerSprite, controller, true);
				} else {
					resultScreen.enterResults(opponentSprite, controller, false);
				}
			} else {
				int collapses = controller.getTotalCollapses();
				controller.resetScene();
				resultScreen.recordPoint(collapses, side);
				resultScreen.startMatch();
			}
		} else {
			if (other == Side.PLAYER)
				playerState = FighterState.FIGHTING;
			else
				opponentState = FighterState.FIGHTING;
			phase = MatchPhase.MATCH_FIGHT;
		}
	}

	/**
	 * Plays the winner's clip, hides the overlay and deactivates the board; subclasses override it
	 * to pick sprite slots.
	 */
	protected void onWin(AnimationPlayer sprite) {
		sprite.selectClip(FighterClip.WINNING.ordinal());
		resultScreen.hide();
		board.deactivate();
	}

	/**
	 * WAITING when the roll is 0 to 9 of 0 to 99, that is 10%, otherwise STANDING.
	 */
	protected void setIdlePose(AnimationPlayer sprite) {
		if ((int) (Math.random() * 100) < 10)
			sprite.selectClip(FighterClip.WAITING.ordinal());
		else
			sprite.selectClip(FighterClip.STANDING.ordinal());
	}

	/**
	 * Pops the oldest queued event and applies its state and phase; callers check that the queue
	 * is non-empty first.
	 */
	private void processPendingEvent() {
		SceneData req = pendingEvents.get(0);

		pendingEvents.remove(0);

		setState(req.side, req.state);
		setPhase(req.phase);
	}

	/**
	 * A PLAYER attacker pushes the opponent right against rightLimit; an OPPONENT attacker pushes
	 * the player left against leftLimit. From 0.16 the opponent can be pushed twice, to 0.31 and
	 * 0.46, before 0.61 is refused. From -0.16 the player can go four times, to -0.76. Returns
	 * false while paused.
	 */
	private boolean canRetreat(Side side) {
		boolean can = false;

		// The pushed-back fighter must stay inside the stage limits
		if (!paused) {
			if (side == Side.PLAYER) {
				if (!(opponentX + stepSize > rightLimit)) {
					can = true;
				}
			} else {
				if (!(playerX - stepSize < leftLimit)) {
					can = true;
				}
			}

		}

		return can;
	}

	/**
	 * Updates the pushed fighter's X at once, so later limit checks see the target, and marks it
	 * RETREAT for the next onIndex.
	 */
	private void retreat(Side side) {
		if (side == Side.PLAYER) {
			animator.start(Side.OPPONENT, opponentX, opponentX + stepSize, moveDuration);
			opponentX += stepSize;

			opponentState = FighterState.RETREAT;
		} else {
			animator.start(Side.PLAYER, playerX, playerX - stepSize, moveDuration);
			playerX -= stepSize;
			playerState = FighterState.RETREAT;
		}
	}

	/**
	 * At ±3 or beyond the leading side has the advantage; below that it goes to whoever moved
	 * last, so 2 returns turnSide and -3 returns OPPONENT.
	 */
	public Side getAdvantageSide() {
		int dominance = controller.getPosition();
		return (Math.abs(dominance) < 3) ? turnSide : (dominance > 0) ? Side.PLAYER : Side.OPPONENT;
	}

	/**
	 * Recentres the camera too; with the player just placed at neutralX, the offset is 0.
	 */
	public void reset() {
		initRound();

		animator.stop();

		phase = MatchPhase.START_WAIT;

		cameraController.advance(getCameraX());
	}

	public void setState(Side side, FighterState playerState) {
		if (side == Side.PLAYER)
			this.playerState = playerState;
		else
			opponentState = playerState;
	}

	public void setPhase(MatchPhase phase) {
		this.phase = phase;
	}

	/**
	 * Frame tick: the shaker updates only while shaking, then the position tween advances.
	 */
	public void advance(int amount) {
		if (shaker.state != ShakeState.NO_SHAKE) {
			shaker.update(amount);
		}

		stepAnimation(amount);
	}

	/**
	 * Only the player's tween moves the camera; opponent moves use the current round's slot.
	 */
	private void stepAnimation(int amount) {
		if (animator.isActive()) {
			animator.advance(amount);

			if (animator.getTarget() == Side.PLAYER) {
				playerSprite.setSpriteX(0, animator.easedValue());
				cameraController.advance(getCameraX());
			} else {
				opponentSprite.setSpriteX(roundNumber, animator.easedValue());
			}
		}
	}

	/**
	 * Example: player at -0.31 with neutralX -0.16 gives 0.15.
	 */
	public float getCameraX() {
		return -playerSprite.getSpriteX(0) + neutralX;
	}

	/**
	 * Ignored once events are locked, so nothing queued after a final collapse reaches the fight.
	 */
	public void queueEvent(Side side, FighterState state, MatchPhase phase) {
		if (!eventsLocked) {
			pendingEvents.add(new SceneData(side, state, phase));
		}
	}

	public void pauseOverlay() {
		resultScreen.pause();
	}

	public void resumeOverlay() {
		resultScreen.resume();
	}

	/**
	 * True only in fighting or knockdown phases while the overlay reports the match running.
	 */
	public boolean canAct() {
		return (phase == MatchPhase.MATCH_FIGHT || phase == MatchPhase.KNOCK_DOWN_WAIT) && resultScreen.isMatchRunning();
	}

	public boolean isFighting() {
		return phase == MatchPhase.MATCH_FIGHT;
	}

	/**
	 * Read only by canRetreat, which refuses retreats while it is set.
	 */
	public void pause() {
		paused = true;
	}

	/**
	 * Stops the beaten opponent's slot looping, then brings in the next slot's intro at the
	 * current opponentX and registers this stage as its listener with the OPPONENT index.
	 */
	protected void nextRound() {
		opponentSprite.setSpriteLooped(roundNumber, false);
		opponentSprite.setSpriteAtEnd(roundNumber, false);
		roundNumber++;
		opponentSprite.setSpriteClip(roundNumber, FighterClip.INTRO.ordinal());
		opponentSprite.setSpritePosition(roundNumber, opponentX, -0.15f);
		opponentSprite.setSpriteListener(roundNumber, this, Side.OPPONENT.ordinal());
	}
}
