/*
 * Runs the timed answer prompt of a fight: a scroll opens, four answer buttons appear, an
 * eight-step countdown runs, and the round ends either on timeout or on a correct answer followed
 * by a random pause. update advances a phase state machine each frame and notifies the
 * ActionHandler when a reminder check, a timeout or the next word is due. start must run before
 * update reaches the word phases, because it fills the buttons, stores the listener and computes
 * showDuration. Buttons are tracked by index 0 to 3: buttonStates holds 1 for armed and 0 for
 * disarmed, and buttonSlots maps each index to a sprite slot.
 */
package com.belnetix.fight;

import app.FileNames;
import app.anim.AnimationPlayer;
import app.trail.Vec2;
import com.belnetix.font.input.TrailPoint;
import com.belnetix.font.io.MenuLoader;
import com.belnetix.menu.Progression;
import com.belnetix.model.ActionHandler;
import com.belnetix.model.GameAction;
import com.belnetix.model.Unit;
import com.badlogic.gdx.graphics.GL20;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PromptController {

	private AnimationPlayer sprite;
	private SlotPhase phase;
	private SaveData saveData;
	/**
	 * Times use the same units as update's delta; elapsed resets to zero on every phase change, so
	 * it measures time within the current phase. pendingHint is a button index, or -1 for none.
	 */
	private int elapsed, segment, lastSegment, showDuration, pendingHint;
	private boolean wordActive;
	private ActionHandler listener;
	List<Unit> buttons = new ArrayList<Unit>();
	int screenWidth, screenHeight;

	/**
	 * Sprite slots 0 and 1 hold the scroll and the countdown, so the four buttons use slots 2 to
	 * 5.
	 */
	private int[] buttonSlots = { 2, 3, 4, 5 };
	List<Integer> buttonStates;
	/* List of button indices */
	List<Integer> shuffleOrder;
	
	private final int openDelay = 1500;
	private final int timeoutBase = 5000;
	private final int segmentCount = 8;
	private final int wordDelay = 400;
	private final int countdownDelay = 300;
	private final int pauseDelay = 500;
	
	private int minNextDelay = 1000;
	private int maxNextDelay = 3000;
	private int nextDelay = 500;
	
	float scale;

	public PromptController(SaveData saveData, int scale, int screenWidth, int screenHeight) {
		this.scale = scale;
		sprite = new AnimationPlayer("data/sprites/gui/gui_items" + FileNames.getStdfExtension(), scale);
		this.saveData = saveData;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		buttonStates = new ArrayList<Integer>();
		shuffleOrder = new ArrayList<Integer>();
		phase = SlotPhase.STARTUP_WAIT;
		// Four entries, matching buttonSlots and the fixed four-button loops in the animation
		// helpers.
		for (int i = 0; i < 4; i++) {
			buttonStates.add(0);
			shuffleOrder.add(i);
		}
	}

	public void start(GL20 gl, Vec2 anchor, ActionHandler listener) {
		MenuLoader.loadMenu(sprite, anchor, buttons, ".xsanim");
		sprite.build(gl);
		for (int i = 0; i < buttons.size(); ++i)
			buttons.get(i).setListener(i, listener);
		this.listener = listener;
		resetButtonAnims();

		// Lower difficulty = higher time
		showDuration = timeoutBase - 1000 * saveData.findRecord(DataKey.SETTINGS, SettingKey.DIFFICULTY.ordinal()).third;
		// Example: difficulty 2 and a time cut of 500 give 5000 - 2000 - 500 = 2500. showDuration
		// must be at least segmentCount, or the per-segment division in update divides by zero.
		showDuration -= Progression.getTimeCut(saveData.getMode());

		pendingHint = -1;

		resetButtonStates();
		if (saveData.isPlayMode()) {
			// Slot 8 shows frame 0 in play mode and frame 1 otherwise.
			sprite.setSpriteFrame(8, 0, false);
		} else {
			sprite.setSpriteFrame(8, 1, false);
		}
	}

	private void armAllButtons() {
		for (int i = 0; i < buttonStates.size(); ++i) buttonStates.set(i, 1);
	}
	
	private void resetButtonStates() {
		for (int i = 0; i < buttonStates.size(); ++i) {
			buttonStates.set(i, 0);
		}
	}

	public void loadTexture(GL20 gl, int quality) {
		sprite.loadTexture(gl, quality);
	}

	public void render(GL20 gl) {
		if (isActive()) {
			sprite.draw(gl);
		}
	}

	public void dispose(GL20 gl) {
		sprite.dispose(gl);
	}

	public boolean isActive() {
		return phase != SlotPhase.DISABLED;
	}

	public void deactivate() {
		phase = SlotPhase.DISABLED;
	}

	/**
	 * At most one phase transition happens per call, and every sprite animation advances on every
	 * call, even while disabled.
	 */
	public void update(int delta) {
		elapsed += delta;
		switch (phase) {
		case STARTUP_WAIT:
			if (elapsed >= openDelay) {
				phase = SlotPhase.SHOWING_UP_MAIN;
				elapsed = 0;
				sprite.setSpriteClip(0, SlotAnim.scroll_opening.ordinal());
			}
			break;

		case SHOWING_UP_MAIN:
			if (elapsed >= wordDelay) {
				phase = SlotPhase.SHOWING_UP_WORDS;
				elapsed = 0;
				wordActive = true;
				// The reminder check is sent before the buttons start their showing animation.
				listener.onAction(GameAction.CHECK_REMINDER, 0);
				showButtonAnims();
			}
			break;

		case SHOWING_UP_WORDS:
			if (elapsed >= countdownDelay) {
				phase = SlotPhase.ON_SCREEN;
				elapsed = 0;
				// Buttons become armed only when the countdown starts, so breakRandomButton and
				// hasOtherActive find no armed button before this point.
				armAllButtons();
				sprite.setSpriteClip(1, SlotAnim.countdown.ordinal());
				sprite.setSpriteFrame(1, 0, false);
				// -1 makes the first ON_SCREEN pass always write the current segment frame.
				lastSegment = -1;
			}
			break;

		case ON_SCREEN:
			if (elapsed < showDuration) {
				// Example: with showDuration 3000, each segment lasts 375, so elapsed 1000 gives
				// segment 2.
				segment = elapsed / (showDuration / segmentCount);
				if (segment != lastSegment) {
					lastSegment = segment;
					sprite.setSpriteFrame(1, segment, false);
				}
				// The hint shows once three quarters of the time has passed (2250 of 3000) and is
				// then cleared, so it plays only once.
				if (pendingHint != -1 && elapsed > showDuration * 3 / 4) {
					sprite.setSpriteClip(buttonSlots[pendingHint], SlotAnim.button_tip.ordinal());
					pendingHint = -1;
				}
				break;
			}
			// Time ran out: the buttons are disarmed, the listener gets WORD_TIMEOUT, the scroll
			// closes and the countdown clears, and HIDDEN then waits pauseDelay before reopening.
			phase = SlotPhase.HIDDEN;
			elapsed = 0;
			wordActive = false;
			resetButtonStates();
			listener.onAction(GameAction.WORD_TIMEOUT, 0);
			resetButtonAnims();
			sprite.setSpriteClip(0, SlotAnim.scroll_closing.ordinal());
			sprite.setSpriteClip(1, SlotAnim.null_anim.ordinal());
			break;

		case DELAY_NEXT:
			// Only onAnswer with a correct answer enters this phase. Here the scroll is not
			// closed; the flow goes straight back to opening, and the listener gets NEXT_WORD.
			if (elapsed > nextDelay) {
				phase = SlotPhase.SHOWING_UP_MAIN;
				elapsed = 0;
				wordActive = false;
				resetButtonStates();
				resetButtonAnims();
				pendingHint = -1;
				listener.onAction(GameAction.NEXT_WORD, 0);
				sprite.setSpriteClip(1, SlotAnim.null_anim.ordinal());
			}
			break;

		case HIDDEN:
			// After a timeout the scroll reopens without a NEXT_WORD event.
			if (elapsed > pauseDelay) {
				phase = SlotPhase.SHOWING_UP_MAIN;
				elapsed = 0;
				pendingHint = -1;
				sprite.setSpriteClip(0, SlotAnim.scroll_opening.ordinal());
			}
			break;
		case DISABLED:
			break;
		default:
			break;
		}
		sprite.updateAll(delta);
	}

	private void resetButtonAnims() {
		playButtonAnim(0, SlotAnim.null_anim);
		playButtonAnim(1, SlotAnim.null_anim);
		playButtonAnim(2, SlotAnim.null_anim);
		playButtonAnim(3, SlotAnim.null_anim);
	}

	private void showButtonAnims() {
		playButtonAnim(0, SlotAnim.button_showing);
		playButtonAnim(1, SlotAnim.button_showing);
		playButtonAnim(2, SlotAnim.button_showing);
		playButtonAnim(3, SlotAnim.button_showing);
	}
	
	/**
	 * The hit button plays its hit clip and keeps its state, while every other armed button is
	 * disarmed and breaks.
	 */
	private void onButtonHit(int index) {
		for (int i = 0; i < 4; ++i) {
			if (i == index) {
				playButtonAnim(i, SlotAnim.button_hit);
			} else if (buttonStates.get(i) == 1) {
				buttonStates.set(i, 0);;
				playButtonAnim(i, SlotAnim.button_break);
			}
		}
	}
	
	/**
	 * Sets the Unit's clip record and the sprite slot together, so getButtonAnim reports what is
	 * drawn.
	 */
	private void playButtonAnim(int buttonIndex, SlotAnim anim) {
		int intAnim = anim.ordinal();
		buttons.get(buttonIndex).setClip(intAnim);
		sprite.setSpriteClip(buttonSlots[buttonIndex], intAnim);
	}
	
	/**
	 * Only touch-downs count. Bounds are inclusive, and the first matching button wins.
	 */
	public void handleTouches(List<TrailPoint> touchPoints) {
		for (TrailPoint point : touchPoints) {
			if (point.type != 0) continue;
			/* Check if the touch is on any button */
			for (Unit btn : buttons) {
				if (point.x < btn.getX()) continue;
				if (point.x > btn.getX() + btn.getWidth()) continue;
				if (point.y < btn.getY()) continue;
				if (point.y > btn.getY() + btn.getHeight()) continue;
				
				// Outside ON_SCREEN, ANSWER buttons are skipped and the touch falls through to
				// later matching buttons, while other button actions still fire.
				boolean timeoutPrior = phase != SlotPhase.ON_SCREEN;
				if (timeoutPrior && btn.getAction() == GameAction.ANSWER) continue;
				
				btn.notifyListener();
				break;
			}
		}
	}

	/**
	 * A correct answer finishes the countdown sprite and draws a random pause; for example, a
	 * random value of 0.5 gives 1000 + 0.5 * 2000 = 2000. A wrong answer plays only the miss clip
	 * and leaves the phase and the timer unchanged.
	 */
	public void onAnswer(int index, boolean correct) {
		if (correct) {
			phase = SlotPhase.DELAY_NEXT;
			elapsed = 0;
			sprite.getSprite(1).finish();
			onButtonHit(index);
			nextDelay = (int)(minNextDelay + Math.random() * (maxNextDelay - minNextDelay));
		} else {
			int missAnim = SlotAnim.button_miss.ordinal();
			setButtonAnim(index, missAnim);
		}
	}

	/**
	 * Uses the button's own frame as the sprite slot rather than buttonSlots, and does nothing
	 * when the clip is already set, so a repeated miss makes no new setSpriteClip call.
	 */
	private void setButtonAnim(int buttonIndex, int newClip) {
		Unit button = buttons.get(buttonIndex);
		if (button.getClip() != newClip) {
			sprite.setSpriteClip(button.getFrame(), newClip);
			button.setClip(newClip);
		}
	}
	
	public SlotPhase getPhase() {
		return phase;
	}

	public int getButtonAnim(int buttonIndex) {
		return buttons.get(buttonIndex).getClip();
	}

	public void setPendingHint(int index) {
		this.pendingHint = index;
	}

	/**
	 * Breaks one randomly chosen armed button other than exclude; if no such button exists,
	 * nothing changes.
	 */
	public void breakRandomButton(int exclude) {
		Collections.shuffle(shuffleOrder);
		for (int i = 0; i < shuffleOrder.size(); ++i) {
			int idx = shuffleOrder.get(i);
			if (buttonStates.get(idx) == 1 && idx != exclude){
				buttonStates.set(idx, 0);;
				playButtonAnim(idx, SlotAnim.button_break);
				break;
			}
		}
	}

	/**
	 * An exclude of -1, or any index outside 0 to 3, checks all buttons.
	 */
	public boolean hasOtherActive(int exclude) {
		boolean found = false;
		for (int i = 0; i < buttonStates.size(); ++i) {
			if (i == exclude) continue;
			if (buttonStates.get(i) == 1) {
				found = true;
				break;
			}
		}
		return found;
	}

	public boolean isButtonInactive(int index) {
		return buttonStates.get(index) == 0;
	}

	public boolean isWordActive() {
		return wordActive;
	}

	/**
	 * Returns the live list, so changes made by callers alter this controller's button states.
	 */
	public List<Integer> getButtonStates() {
		return buttonStates;
	}

	public void playHint(int index) {
		// Button 2, for example, shows frame 5 of slot 9.
		sprite.setSpriteFrame(9, index + 3, false);
	}

	/**
	 * Fighter 0 uses slots counted from 10, and any other id uses slots from 17; amount 3 for
	 * fighter 0 sets slot 13 to health2.
	 */
	public void setHealth(int fighterId, int amount) {
		if (fighterId == 0) {
			sprite.setSpriteClip(amount + 10, SlotAnim.health2.ordinal());
		} else {
			sprite.setSpriteClip(amount + 17, SlotAnim.health2.ordinal());
		}
	}
	
	/**
	 * Any action other than SKILL_PUNCH is treated as the kick skill.
	 */
	public void enableSkill(GameAction action) {
		if (action == GameAction.SKILL_PUNCH) {
			sprite.setSpriteLooped(6, true);
			sprite.setSpriteClip(6, SlotAnim.skill_punch_enabled.ordinal());
		} else {
			sprite.setSpriteLooped(7, true);
			sprite.setSpriteClip(7, SlotAnim.skill_kick_enabled.ordinal());
		}
	}
	
	public void disableSkill(GameAction action) {
		if (action == GameAction.SKILL_PUNCH) {
			sprite.setSpriteLooped(6, false);
			sprite.setSpriteClip(6, SlotAnim.skill_punch.ordinal());
		} else {
			sprite.setSpriteLooped(7, false);
			sprite.setSpriteClip(7, SlotAnim.skill_kick.ordinal());
		}
	}
	
	/**
	 * Sets the first player slots from 10 and the first enemy slots from 17 to health1; the
	 * remaining slots are untouched, and a count of 0 sets none.
	 */
	public void setHealthBars(int player, int enemy) {
		for (int i = 0; i < player; ++i) {
			sprite.setSpriteClip(i + 10, SlotAnim.health1.ordinal());
		}
		
		for (int i = 0; i < enemy; ++i) {
			sprite.setSpriteClip(i + 17, SlotAnim.health1.ordinal());
		}
	}
	
	/**
	 * Touches only the range starting at slot 17.
	 */
	public void fillHealth(int value) {
		for (int i = 0; i < value; ++i) {
			sprite.setSpriteClip(i + 17, SlotAnim.health1.ordinal());
		}
	}
	
	/**
	 * The phase returns to STARTUP_WAIT, so the next scroll opening waits openDelay again.
	 */
	public void reset() {
		phase = SlotPhase.STARTUP_WAIT;
		elapsed = 0;
		wordActive = false;
		resetButtonStates();
		resetButtonAnims();
		sprite.setSpriteClip(0, SlotAnim.null_anim.ordinal());
		sprite.setSpriteClip(1, SlotAnim.null_anim.ordinal());
	}
	
	public void clearSkills() {
		sprite.setSpriteClip(6, SlotAnim.null_anim.ordinal());
		sprite.setSpriteClip(7, SlotAnim.null_anim.ordinal());
	}
	
	public void showReminder() {
		sprite.setSpriteClip(24, SlotAnim.reminder.ordinal());
	}
	
	public void hideReminder() {
		sprite.setSpriteClip(24, SlotAnim.null_anim.ordinal());
	}
}
