/*
 * Runs the fight screen's overlay through the match-start, in-match, pause and results phases held
 * in state. update adds each delta to elapsed and steps the current phase; in results it goes
 * through tallyPhase 0 to 3: dim fade, banner slide, hit-rate tally, XP count. draw picks what to
 * render from state, tallyPhase and visible, and handleTouch maps touch-downs on the current
 * buttons list to matchController calls. The nine resultsSprite slots are shared: each setup
 * method reassigns their clips, positions and frames and picks animState. Call initialize, which
 * ends in restart, then loadTextures before drawing.
 */
package com.belnetix.fight;

import com.badlogic.gdx.graphics.GL20;

import com.belnetix.font.input.TrailPoint;
import com.belnetix.menu.Progression;
import com.belnetix.model.SoundEffect;
import com.belnetix.model.Unit;
import app.Alignment;
import app.FileNames;
import app.FontRenderer;
import app.Localization;
import app.Shaders;
import app.SoundManager;
import app.anim.AnimationPlayer;
import app.trail.TexturedQuad;
import app.trail.Vec2;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay for the match start, pause and results screens.
 */
public class MatchResultsOverlay {
	/**
	 * fadeTime also times the start fade and the banner slide. Results phase 0 ends on
	 * resultFadeTime but scales its alpha by fadeTime, so with both at 300 the alpha reaches
	 * pauseDim exactly at the switch.
	 */
	private final int fadeTime = 300;
	private final int matchStartTime = 1500;
	/**
	 * Tally length for 100 percent accuracy; lower accuracy scales it down, so 75 gives a
	 * tallyDuration of 1500.
	 */
	private final int tallyTime = 2000;
	private final int resultFadeTime = 300;

	/**
	 * Dim alpha while paused, and the level that results phase 0 fades up to.
	 */
	private float pauseDim = 0.5f;
	/**
	 * With stats hidden, a hit rate of at least this many percent shows the acquired-skill text
	 * and keeps animState at 54; below it animState drops to 48.
	 */
	private final int skillThreshold = 50;
	/**
	 * Number of resultsSprite slots created in loadAssets; slots 0 to 8 are addressed directly,
	 * and slot 8 is set only at the end of the tally.
	 */
	private final int buttonCount = 9;

	/**
	 * Offsets applied to the start-screen sprite positions and to the pause button's hit
	 * rectangle.
	 */
	Vec2 layout;
	
	AnimationPlayer resultsSprite;
	
	/**
	 * Set in enterResults; its texture is bound just before the banner quad is rendered in
	 * results.
	 */
	AnimationPlayer background;
	
	int screenWidth;
	int screenHeight;
	private float scale;
	/**
	 * Hit rectangles that handleTouch tests; each build method clears and refills the list, so
	 * only the latest screen's buttons respond.
	 */
	List<Unit> buttons;
	FontRenderer titleText;
	/**
	 * Three labels: 0 and 1 caption the two main buttons, and 2 holds the win or lose line.
	 */
	List<FontRenderer> buttonLabels;
	FontRenderer loadingText;
	
	TexturedQuad dimOverlay;
	
	MatchState state;
	MatchState pausedState;
	
	MatchController matchController;
	
	SoundManager soundPlayer;
	
	/**
	 * Time since the current phase began; reset to 0 at each phase or tallyPhase change.
	 */
	private int elapsed;
	/**
	 * Selects the round clip in setupRoundAnim as clip roundNumber + 1.
	 */
	int roundNumber;
	private int playerWins;
	private int opponentWins;
	
	private boolean playerWon;
	private boolean statsHidden;
	private boolean starsEnabled;
	
	private boolean lite;

	private boolean visible;
	
	private int hitRatePercent;
	/**
	 * Results sub-phase: 0 dim fade-in, 1 banner slide, 2 hit-rate tally, 3 XP count. A loss stays
	 * at 2.
	 */
	int tallyPhase;
	private boolean fadingIn;
	
	/**
	 * Fractions of a full gauge at which stars are revealed; they also place the XP marks along
	 * the bar.
	 */
	float[] gradeThresholds;

	int rank;

	int experienceReward;
	
	/**
	 * Next gradeThresholds entry that revealStar waits for; it also picks sprite slot
	 * thresholdIndex + 4.
	 */
	int thresholdIndex;

	TexturedQuad banner;
	/**
	 * Start x and total travel of the banner over phase 1; bannerZ and bannerZVel do the same for
	 * sprite 0's x.
	 */
	float bannerPos;
	float bannerVel;

	/**
	 * Left end and width of the gauge track. These are the same numbers as tallyGauge's x and
	 * width, so the XP marks land on the gauge.
	 */
	float barAnchorX = -0.615f;
	float barTrackWidth = 0.55664f;

	TexturedQuad tallyGauge;

	String tallyLabel;
	
	float bannerZ;
	float bannerZVel;
	
	public MatchResultsOverlay(int scale, Vec2 layout, int screenWidth, int screenHeight) {
		// Fixed at three entries; showResults copies into it and revealStar counts up to its
		// length.
		gradeThresholds = new float[] { 0, 0, 0 };

		this.layout = layout;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;

		this.scale = scale;
		
		resultsSprite = new AnimationPlayer("data/sprites/results/results" + FileNames.getStdfExtension(), scale);
		
		buttons = new ArrayList<Unit>();

		// Font size is scale * 0.4, so scale 2 gives 0.8. loadingText uses twice that.
		titleText = new FontRenderer(scale * 0.025f * 16.0f, Alignment.CENTER, scale / 2.0f, 2.0f);
		titleText.setLineSpacing(0.04f);
		
		buttonLabels = new ArrayList<FontRenderer>();
		for (int i = 0; i < 3; i++){
			buttonLabels.add(new FontRenderer(scale * 0.025f * 16.0f, Alignment.CENTER, scale / 2.0f, 2.0f));
		}
		// Only the third label, the win or lose line, drops the centered alignment.
		buttonLabels.get(2).resetAlignment();

		loadingText = new FontRenderer(scale * 0.05f * 16.0f, Alignment.CENTER, scale / 2.0f, 2.0f);
		
		// The results setup calls interpolate(0) so the gauge starts empty; it then grows with
		// tallyProgress.
		tallyGauge = new TexturedQuad(scale, -0.615f, -0.468f, 0.55664f, 0.022461f, 0.036133f, 0.958008f, 0.592773f, 0.980469f);

		banner = new TexturedQuad(scale, -0.5253f, -0.35f, 0.61669946f, 0.791016f, 0.573242f, 0.457031f, 0.984375f, 0.984375f);
		
        // Full-screen quad centered on the origin; its alpha alone sets how dark draw and
        // drawBackdrop make the scene.
        dimOverlay = new TexturedQuad(scale, -screenWidth / 2, -screenHeight / 2, screenWidth, screenHeight);
        
        // Hit-rate caption, placed before the percentage during the tally.
        tallyLabel = Localization.getInstance().translate("RESULTS_HIT_RATE");
	}
	
	/**
	 * Order matters: loadAssets creates the sprite slots that setupIntroAnim and restart
	 * configure, and the fonts must be loaded before restart builds label text.
	 */
	public void initialize(GL20 gl, MatchController matchController, SoundManager soundPlayer) {
		this.matchController = matchController;
		this.soundPlayer = soundPlayer;

		loadAssets(gl);

		setupIntroAnim();

        titleText.load("data/fonts/latin1.glyphs");
        loadingText.load("data/fonts/latin1.glyphs");
        for (FontRenderer t : buttonLabels) {
        	t.load("data/fonts/latin1.glyphs");
		}
        restart();
	}
	
	int animState;
	
	/**
	 * Start screen: slot 0 sits at the layout-offset corner, and slots 1 and 2 are the two score
	 * marks. They are hidden here and shown by showScoreMarks.
	 */
	private void setupStartAnim() {
		resultsSprite.setSpriteClip(0, 0); //start
		resultsSprite.setSpritePosition(0, -0.75f - layout.x, 0.3f + layout.y);
		resultsSprite.setSpriteFrame(0, 0, false);
		
		resultsSprite.setSpriteClip(1, 0); //score mark 1
		resultsSprite.setSpritePosition(1, -0.188f, -0.38f - layout.y);

		resultsSprite.setSpriteClip(2, 0); //score mark 2
		resultsSprite.setSpritePosition(2, 0.12f, -0.38f - layout.y);

		hideScoreMarks();
		animState = 24;
	}
	
	/**
	 * Clip roundNumber + 1 maps to the round files loaded third to fifth in loadAssets, so round 1
	 * uses clip 2 and round 3 uses clip 4.
	 */
	private void setupRoundAnim() {
		resultsSprite.setSpriteFrame(0, 0, false);

		resultsSprite.setSpriteClip(3, roundNumber + 1); //round number
		resultsSprite.setSpritePosition(3, 0.1f, 0.25f);
		animState = 24;
	}
	
	/**
	 * Pause-menu look: slots 3 and 4 show the resume and back buttons at the same places where
	 * buildPauseButtons puts their hit rectangles.
	 */
	private void setupIntroAnim() {
		resultsSprite.setSpriteFrame(0, 1, false);

		resultsSprite.setSpriteClip(3, 0); //OK button
		resultsSprite.setSpritePosition(3, -0.18f, 0.15f);
		resultsSprite.setSpriteFrame(3, 2, false);
		
		resultsSprite.setSpriteClip(4, 0); //Back button
		resultsSprite.setSpritePosition(4, -0.2875f, -0.15f);
		resultsSprite.setSpriteFrame(4, 3, false);
		
		animState = 18;
	}
	
	/**
	 * Detailed win screen. Slots 4 to 6 are XP marks placed at barAnchorX + threshold *
	 * barTrackWidth, so threshold 0.5 sits at -0.615 + 0.278 = -0.337. Stars are enabled and the
	 * tally restarts from the first threshold.
	 */
	public void showResults(int accuracy, float[] gradeThresholds) {
		System.arraycopy(gradeThresholds, 0, this.gradeThresholds, 0, gradeThresholds.length);

		resultsSprite.setSpriteClip(0, 0); //Trophy
		resultsSprite.setSpritePosition(0, (float)(3.55f), -0.5f);
		resultsSprite.setSpriteFrame(0, 6, false);
		
		resultsSprite.setSpriteClip(1, 0); //OK button
		// Lite hides the rematch button with frame 0 and moves back up to where
		// buildWinButtonsLite puts its rectangle.
		if (!lite) {
			resultsSprite.setSpritePosition(1, 0.2f, 0.15f);
			resultsSprite.setSpriteFrame(1, 4, false);
		} else {
			resultsSprite.setSpriteFrame(1, 0, false);
		}
		
		resultsSprite.setSpriteClip(2, 0); //Back button
		if (!lite) {
			resultsSprite.setSpritePosition(2, 0.1f, -0.18f);
		} else {
			resultsSprite.setSpritePosition(2, 0.2f, 0.015f);
		}
		resultsSprite.setSpriteFrame(2, 3, false);

		resultsSprite.setSpriteClip(3, 0); //Score
		resultsSprite.setSpritePosition(3, -0.64f, -0.475f);
		resultsSprite.setSpriteFrame(3, 9, false);

		float markPos1 = barAnchorX + gradeThresholds[0] * barTrackWidth;
		resultsSprite.setSpriteClip(4, 1); //XP mark 1
		resultsSprite.setSpritePosition(4, markPos1, -0.39f);
		resultsSprite.setSpriteFrame(4, 0, false);
		
		resultsSprite.setSpriteClip(5, 1); //XP mark 2
		float markPos2 = barAnchorX + gradeThresholds[1] * barTrackWidth;
		resultsSprite.setSpritePosition(5, markPos2, -0.39f);
		resultsSprite.setSpriteFrame(5, 0, false);
		
		resultsSprite.setSpriteClip(6, 1); //XP mark 3
		float markPos3 = barAnchorX + gradeThresholds[2] * barTrackWidth;
		resultsSprite.setSpritePosition(6, markPos3, -0.39f);
		resultsSprite.setSpriteFrame(6, 0, false);
		
		resultsSprite.setSpriteClip(7, 0); //XP
		resultsSprite.setSpritePosition(7, 0.15f, -0.42f);
		resultsSprite.setSpriteFrame(7, 10, false);
		

		animState = 7;
		tallyGauge.interpolate(0.0f);
		starsEnabled = true;
		thresholdIndex = 0;
		
		// Integer math: accuracy 75 gives 75 * 2000 / 100 = 1500. Accuracy 0 gives 0, which makes
		// phases 2 and 3 finish on their first update.
		tallyDuration = (accuracy * tallyTime) / 100;
	}
	
	/**
	 * Stats-hidden win: slots 3 to 6 are blanked and starsEnabled is not set, so no stars are
	 * revealed and the gauge is not drawn. The tally still runs for the hit-rate text.
	 */
	public void showSimpleResults(int accuracy) {
		resultsSprite.setSpriteClip(0, 0); //Trophy
		resultsSprite.setSpritePosition(0, (float)(3.55f), -0.5f);
		resultsSprite.setSpriteFrame(0, 0, false);
		
		resultsSprite.setSpriteClip(1, 0); //OK button
		resultsSprite.setSpriteFrame(1, 0, false);
		
		resultsSprite.setSpriteClip(2, 0); //Back button
		resultsSprite.setSpritePosition(2, 0.2f, 0.015f);
		resultsSprite.setSpriteFrame(2, 3, false);

		resultsSprite.setSpriteClip(3, 0); //Trophy MC
		resultsSprite.setSpriteFrame(3, 0, false);

		resultsSprite.setSpriteClip(4, 0); //XP mark 1
		resultsSprite.setSpriteFrame(4, 0, false);
		
		resultsSprite.setSpriteClip(5, 0); //XP mark 2
		resultsSprite.setSpriteFrame(5, 0, false);
		
		resultsSprite.setSpriteClip(6, 0); //XP mark 3
		resultsSprite.setSpriteFrame(6, 0, false);
		
		resultsSprite.setSpriteClip(7, 0); //XP
		resultsSprite.setSpritePosition(7, 0.15f, -0.42f);
		resultsSprite.setSpriteFrame(7, 10, false);
		
		animState = 6;
		tallyGauge.interpolate(0.0f);
		thresholdIndex = 0;
		
		tallyDuration = (accuracy * tallyTime) / 100;
	}

	/**
	 * Loss screen; tallyDuration is left alone because the loss path never runs the tally.
	 */
	public void showDefeatAnim() {
		resultsSprite.setSpriteClip(0, 0); //Defeat
		resultsSprite.setSpritePosition(0, (float)(3.55f), -0.5f);
		resultsSprite.setSpriteFrame(0, 7, false);
		
		resultsSprite.setSpriteClip(1, 0); //OK button
		if (!lite) {
			resultsSprite.setSpritePosition(1, -0.57f, 0.15f);
			resultsSprite.setSpriteFrame(1, 5, false);
		} else {
			resultsSprite.setSpriteFrame(1, 0, false);
		}
		
		resultsSprite.setSpriteClip(2, 0); //Back button
		if (!lite) {
			resultsSprite.setSpritePosition(2, -0.67f, -0.18f);
		} else {
			resultsSprite.setSpritePosition(2, -0.67f, 0.015f);
		}
		resultsSprite.setSpriteFrame(2, 3, false);
		
		animState = 6;
	}
	
	/**
	 * Clip load order defines the indices: buttons 0, score 1, and round1 to round3 as 2 to 4. All
	 * nine slots start on clip 0 before build.
	 */
	private void loadAssets(GL20 gl) {
		String clipExtension = FileNames.getXsanimExtension();

		resultsSprite.loadFrameSource("data/sprites/results/results.sprite");
		
		resultsSprite.loadClip("data/sprites/results/buttons" + clipExtension);
		resultsSprite.loadClip("data/sprites/results/score" + clipExtension);
		resultsSprite.loadClip("data/sprites/results/round1" + clipExtension);
		resultsSprite.loadClip("data/sprites/results/round2" + clipExtension);
		resultsSprite.loadClip("data/sprites/results/round3" + clipExtension);
		
		for (int i = 0; i < buttonCount; i++) {
			resultsSprite.addSprite();
			resultsSprite.setSpriteClip(i, 0);
		}

		resultsSprite.build(gl);
	}

	/**
	 * Stats come from the matchController argument, while update's loss branch reads the field set
	 * in initialize.
	 */
	public void enterResults(AnimationPlayer background, MatchController matchController, boolean playerWon) {
		this.state = MatchState.RESULTS;
		visible = true;
		this.background = background;
		this.playerWon = playerWon;
		
		if (playerWon) {
			// On a win, the banner moves from -1.5 to -0.6 and sprite 0 x goes from 1.0 to
			// -0.75 as phaseProgress runs from 0 to 1.
			bannerPos = -1.5f;
			bannerVel = 0.9f;
			banner.setX(bannerPos);
			bannerZ = 1.0f;
			bannerZVel = -1.75f;

			if (!statsHidden) {
				rank = matchController.getRating();
				experienceReward = matchController.getBonus();

				int level = matchController.getLevel();
				showResults(matchController.getAccuracy(), Progression.getScoreThresholds(level));
			} else {
				showSimpleResults(matchController.getAccuracy());
			}
		} else {
			// On a loss, the banner moves from 0.91 to 0.01 and sprite 0 x goes from -1.9 to -0.15.
			bannerPos = 0.91f;
			bannerVel = -0.9f;
			banner.setX(bannerPos);
			bannerZ = -1.9f;
			bannerZVel = 1.75f;
			showDefeatAnim();
		}
		// Left alignment for the hit-rate line, which is placed at x 0.22.
		titleText.setAlignment(Alignment.LEFT);
		
		// Results restart at phase 0, so update fades the dim in first.
		elapsed = 0;
		tallyPhase = 0;
		phaseProgress = 0;
	}
	
	/**
	 * Pause-screen hit areas. They stay in buttons through results phases 0 and 1, where
	 * handleTouch's state checks keep them inert.
	 */
	private void buildPauseButtons() {
		buttons.clear();
		
		Unit pauseButton = new Unit(MenuAction.PAUSE, 2, 2, -0.77f - layout.x, layout.y + 0.28f, 0.2f, 0.2f);
		buttons.add(pauseButton);
		
		Unit resumeButton = new Unit(MenuAction.RESUME, 1, 1, -0.18f, 0.15f, 0.359f, 0.137f);
		buttons.add(resumeButton);
		
		Unit backButton = new Unit(MenuAction.BACK_TO_MENU, 1, 1, -0.2875f, -0.15f, 0.575f, 0.16f);
		buttons.add(backButton);
	}
	
	/**
	 * These rectangles match the OK and back sprite positions in showDefeatAnim; the lite variants
	 * keep only back at its lite position.
	 */
	private void buildLoseButtons() {
		buttons.clear();
		
		Unit retryButton = new Unit(MenuAction.RETRY, 0, 0, -0.57f, 0.15f, 0.377f, 0.137f);
		buttons.add(retryButton);
		
		Unit backButton = new Unit(MenuAction.BACK_TO_MENU, 1, 1, -0.67f, -0.18f, 0.575f, 0.1376f);
		buttons.add(backButton);
	}
	
	private void buildLoseButtonsLite() {
		buttons.clear();
		
		Unit backButton = new Unit(MenuAction.BACK_TO_MENU, 1, 1, -0.67f, 0.015f, 0.575f, 0.1376f);
		buttons.add(backButton);
	}
	
	/**
	 * These rectangles match the OK and back sprite positions set in showResults.
	 */
	private void buildWinButtons() {
		buttons.clear();
		
		Unit rematchButton = new Unit(MenuAction.REMATCH, 0, 0, 0.2f, 0.15f, 0.377f, 0.137f);
		buttons.add(rematchButton);
		
		Unit backButton = new Unit(MenuAction.BACK_TO_MENU, 1, 1, 0.1f, -0.18f, 0.575f, 0.1376f);
		buttons.add(backButton);
	}
	
	private void buildWinButtonsLite() {
		buttons.clear();
		
		Unit backButton = new Unit(MenuAction.BACK_TO_MENU, 1, 1, 0.2f, 0.015f, 0.575f, 0.1376f);
		buttons.add(backButton);
	}
	
	float phaseProgress;
	
	/**
	 * While state is MATCH, this only advances the sprites; other states add delta to elapsed and
	 * step their phase.
	 */
	public void update(int delta) {
		if (state != MatchState.MATCH) {
			elapsed += delta;

			if (state == MatchState.MATCH_START) {
				// After matchStartTime the match begins and the pause-menu look is set up for
				// later pauses.
				if (elapsed > matchStartTime) {
					state = MatchState.MATCH;
					fadingIn = false;
					setupIntroAnim();
				} else if (fadingIn) {
					// Start fade: alpha falls from 1 toward 0 over fadeTime, so elapsed 150 gives
					// 0.5.
					if (elapsed < fadeTime) {
						float alpha = 1.0f - (float)elapsed / fadeTime;
						dimOverlay.setAlpha(alpha);
					} else {
						fadingIn = false;
					}
				}
			} else if (state == MatchState.RESULTS) {
				switch (tallyPhase) {
				case 0:
					if (elapsed < resultFadeTime) {
						// Alpha rises from 0 toward pauseDim, so elapsed 150 gives 0.25.
						float alpha = pauseDim * (float)elapsed / fadeTime;
						dimOverlay.setAlpha(alpha);
					} else {
						dimOverlay.setAlpha(0.5f);
						elapsed = 0;
						tallyPhase++;
						animState = 6;
					}
					break;
				case 1: {
					// phaseProgress runs from 0 to 1 over fadeTime. The final update pins it to 1
					// and builds the title, labels and buttons for the win or loss screen, once.
					if (elapsed < fadeTime) {
						phaseProgress = (float)elapsed / fadeTime;
					} else {
						elapsed = 0;
						tallyPhase++;

						phaseProgress = 1.0f;

						if (playerWon) {
							animState = 48;
							if (!statsHidden) {
								titleText.buildVertices("0%", 0.22f, -0.35f, 2.5f);
								if (!lite) {
									buttonLabels.get(0).drawFitted(Localization.getInstance().translate("RESULTS_REMATCH"), 0.385f, 0.22f, 2.5f, 0.8f);
									buttonLabels.get(1).drawFitted(Localization.getInstance().translate("PAUSE_MENU_BACK"), 0.39f, -0.11f, 2.5f, 1.25f);
									buildWinButtons();
								} else {
									buttonLabels.get(0).buildVertices(" ", -0.385f, 0.22f, 2.5f);
									buttonLabels.get(1).drawFitted(Localization.getInstance().translate("PAUSE_MENU_BACK"), 0.5f, 0.09f, 2.5f, 1.25f);
									buildWinButtonsLite();
								}
								buttonLabels.get(2).buildVertices(Localization.getInstance().translate("FIGHT_WIN_TEXT"), -0.6f, -0.3f, 3.0f);
							} else {
								buttonLabels.get(0).buildVertices(" ", -0.385f, 0.22f, 2.5f);
								buttonLabels.get(1).drawFitted(Localization.getInstance().translate("PAUSE_MENU_BACK"), 0.5f, 0.09f, 2.5f, 1.25f);
								buildWinButtonsLite();
							}
						} else {
							animState = 18;
							int level = matchController.getLevel();
							// The loss line is chosen by level: the key ends in the number from
							// getLevel.
							this.titleText.buildVertices(Localization.getInstance().translate("OPPONENT_VICTORY_LINE_" + level), 0.0f, -0.38f, 1.85f);
							if (!lite) {
								buttonLabels.get(0).drawFitted(Localization.getInstance().translate("RESULTS_RETRY"), -0.385f, 0.22f, 2.5f, 0.8f);
								buttonLabels.get(1).drawFitted(Localization.getInstance().translate("PAUSE_MENU_BACK"), -0.375f, -0.11f, 2.5f, 1.25f);
								buildLoseButtons();
							} else {
								buttonLabels.get(0).buildVertices(" ", -0.385f, 0.22f, 2.5f);
								buttonLabels.get(1).drawFitted(Localization.getInstance().translate("PAUSE_MENU_BACK"), -0.375f, 0.09f, 2.5f, 1.25f);
								buildLoseButtonsLite();
							}
							buttonLabels.get(2).buildVertices(Localization.getInstance().translate("FIGHT_LOSE_TEXT"), 0.05f, -0.3f, 3.0f);
						}
					}
					// This runs on every phase-1 update, including the last one at progress 1, so
					// the banner ends exactly at bannerPos + bannerVel.
					float bannerX = bannerPos + phaseProgress * bannerVel;
					banner.setX(bannerX);

					if (!statsHidden) {
						float spriteX = bannerZ + phaseProgress * bannerZVel;
						resultsSprite.setSpriteX(0, spriteX);
					}
					if (playerWon) {
						resultsSprite.setSpriteFrame(0, 6, false);
						// Cleared here so phase 3 counts XP after the tally.
						this.tallyDone = false;
					} else {
						resultsSprite.setSpriteFrame(0, 7, false);
					}
					break;
				}
				// A loss stays in phase 2 with nothing to update; that is enough for draw to show
				// its text and for back-to-menu to work.
				case 2:
					if (this.playerWon) {
						if (elapsed < tallyDuration) {
							// Divided by tallyTime, not tallyDuration, so the gauge fills at one
							// rate and stops at accuracy / 100. With accuracy 75, elapsed 750
							// gives 0.375, and the end gives 0.75 and hitRatePercent 75.
							tallyProgress = (float)elapsed / tallyTime;
						} else {
							elapsed = 0;
							tallyPhase++;

							tallyProgress = (float)tallyDuration / tallyTime;
							hitRatePercent = (int)(tallyProgress * 100);

							resultsSprite.setSpriteClip(8, 0); //OK button
							resultsSprite.setSpritePosition(8, 0.15f, -0.5f);
							resultsSprite.setSpriteFrame(8, 11, false);
							// Slot 8 shows frame 11 and animState becomes 54. It is lowered to 48
							// when stats are hidden and the hit rate is under skillThreshold.
							animState = 54;
							
							if (statsHidden && hitRatePercent < skillThreshold) {
								animState = 48;
							}
						}

						revealStar();

						tallyGauge.interpolate(tallyProgress);

						titleText.buildVertices(tallyLabel + (int)(tallyProgress * 100) + "%", 0.22f, -0.35f, 2.5f);
					}
					break;
				case 3:
					// Second pass over tallyDuration from elapsed 0: xpProgress counts the reward
					// up, so a reward of 200 shows 100 halfway. With tallyDuration 0 the else
					// branch runs first, so nothing divides by zero. Once tallyDone is set,
					// nothing more changes.
					if (!tallyDone) {
						float xpProgress;
						if (elapsed < tallyDuration) {
							tallyProgress = (float)elapsed / tallyTime;
							xpProgress = (float)elapsed / tallyDuration;
						} else {
							tallyProgress = (float)tallyDuration / tallyTime;
							xpProgress = 1.0f;

							tallyDone = true;

							resultsSprite.setSpriteClip(8, 0); //OK button
							resultsSprite.setSpritePosition(8, 0.15f, -0.5f);
							resultsSprite.setSpriteFrame(8, 11, false);
							
							animState = 54;

							if (statsHidden && hitRatePercent < skillThreshold) {
								animState = 48;
							}
						}

						revealStar();

						String suffix = "";
						if (!statsHidden) {
							// Visible stats show the XP count. Hidden stats show the skill text
							// only at or above skillThreshold, and otherwise add no suffix.
							suffix += "_XP+:" + (int)(xpProgress * experienceReward);
						} else if (hitRatePercent >= skillThreshold) {
							suffix += Localization.getInstance().translate("RESULTS_ACQUIRED_SKILL");
						}

						titleText.buildVertices(tallyLabel + hitRatePercent + "%" + suffix, 0.22f, -0.35f, 2.5f);
					}
					break;
				}
			}
		}
		// Sprites advance on every call, whatever the state.
		resultsSprite.updateAll(delta);
	}
	
	/**
	 * Reveals at most one star per call, in order, so if progress passes two thresholds at once
	 * the second appears on the next call. A threshold of 0 is met immediately.
	 */
	private void revealStar() {
		if (this.starsEnabled && thresholdIndex < gradeThresholds.length) {
			if (tallyProgress >= gradeThresholds[thresholdIndex]) {
				resultsSprite.setSpriteFrame(thresholdIndex + 4, 0, true);
				thresholdIndex++;

				soundPlayer.playSound(SoundEffect.sfx_star_score.ordinal());
			}
		}
	}
	
	private boolean tallyDone;
	/**
	 * Accuracy's share of tallyTime; tallyProgress is elapsed over tallyTime, ending at
	 * tallyDuration / tallyTime.
	 */
	private int tallyDuration;
	private float tallyProgress;

	public void loadTextures(GL20 gl, int quality) {
		resultsSprite.loadTexture(gl, quality);
		// Only titleText creates a font texture; the pause labels and loading text render after
		// binding it.
		titleText.createTexture(gl, quality);
	}

	public void draw(GL20 gl) {
		// The dim is drawn here only in results and pause, so the start fade shows only through
		// drawBackdrop.
		if (state == MatchState.RESULTS || state == MatchState.PAUSE)
			dimOverlay.renderColor(gl, 0.0f, 0.0f, 0.0f);
		
		if (visible) {
			if (state != MatchState.RESULTS) {
				resultsSprite.drawSprite(gl, animState);
				
				if (state == MatchState.MATCH_START) {
					titleText.render(gl);
				} else if (state == MatchState.PAUSE) {
					titleText.bindTexture(gl);
					for (FontRenderer t : buttonLabels) {
						t.render(gl);
					}
				}
			} else {
				// Only the dim shows during phase 0. Text, labels and gauge wait for phase 2, when
				// the final text has been built.
				if (tallyPhase > 0) {
					this.background.bind(gl);
					banner.render(gl, Shaders.spriteShader);
					resultsSprite.drawSprite(gl, animState);
					
					if (tallyPhase >= 2) {
						// The gauge appears only on the detailed win path, where showResults sets
						// starsEnabled.
						if (starsEnabled) {
							tallyGauge.render(gl, Shaders.spriteShader);
						}
						
						titleText.render(gl);
						
						for (FontRenderer t : buttonLabels) {
							t.render(gl);
						}
					}
				}
			}
		}
	}

	/**
	 * Draws the dim quad at its current alpha in any state.
	 */
	public void drawBackdrop(GL20 gl) {
		dimOverlay.renderColor(gl, 0.0f, 0.0f, 0.0f);
	}
	
	public void handleTouch(List<TrailPoint> points) {
		// a touch triggers at most one button, then the next touch is checked
		touches:
		for (TrailPoint touch : points) {
			// Only touch-downs press buttons.
			if (touch.type == 0) {
				for (Unit b : buttons) {
					// Points on the edges count as inside.
					if (touch.x < b.getX() || touch.x > b.getX() + b.getWidth() || touch.y < b.getY() ||
							touch.y > b.getY() + b.getHeight()) {
						continue;
					}
					
					MenuAction action = b.getMenuAction();
					switch (action) {
					// The pause button toggles. In play it asks the controller to pause and plays
					// confirm only if that took effect; while paused it resumes.
					case PAUSE:
						if (state == MatchState.MATCH && visible) {
							matchController.pauseForAd(true);
							
							if (matchController.isPaused()) {
								soundPlayer.playSound(SoundEffect.sfx_confirm.ordinal());
							}
						} else if (state == MatchState.PAUSE) {
							soundPlayer.playSound(SoundEffect.sfx_cancel.ordinal());
							matchController.resumeAfterAd(true);
						}
						break;
					case RESUME:
						if (state == MatchState.PAUSE) {
							soundPlayer.playSound(SoundEffect.sfx_cancel.ordinal());
							matchController.resumeAfterAd(true);
						}
						break;
					// No state check: these buttons exist only in the results lists. They reset
					// the controller and restart the overlay at the start screen.
					case RETRY:
					case REMATCH:
						soundPlayer.playSound(SoundEffect.sfx_confirm.ordinal());
						matchController.reset();
						restart();
						break;
					case BACK_TO_MENU:
						if (state != MatchState.PAUSE) {
							// In results, back works only once phase 2 has built the final screen;
							// an earlier touch moves on to the next touch.
							if (state == MatchState.RESULTS && tallyPhase > 1) {
								soundPlayer.playSound(SoundEffect.sfx_confirm.ordinal());
								matchController.exitToMenu();
							} else {
								continue touches;
							}
						} else {
							soundPlayer.playSound(SoundEffect.sfx_confirm.ordinal());
							matchController.exitToMenu();
						}
						break;
					default:
					}
					continue touches;
				}
			}
		}
	}
	
	/**
	 * Saves the state for resume and switches to the pause look; resume restores the saved state,
	 * including RESULTS.
	 */
	public void pause() {
		pausedState = state;
		state = MatchState.PAUSE;
		dimOverlay.setAlpha(pauseDim);
		animState = 30;
		hideScoreMarks();
	}
	
	public void resume() {
		// The dim alpha is left as is because draw only dims in results and pause.
		animState = 18;
		state = pausedState;
		showScoreMarks();
	}


	/**
	 * The start dims fully and then fades in. With stats hidden or lite, the round banner and
	 * score marks are skipped and slots 0 and 3 are blanked.
	 */
	public void startMatch() {
		starsEnabled = false;
		tallyPhase = 0;
		elapsed = 0;
		dimOverlay.setAlpha(1.0f);
		fadingIn = true;
		visible = true;
		buildPauseButtons();

		if (!statsHidden && !lite) {
			titleText.setAlignment(Alignment.CENTER);
			titleText.buildVertices("Round", 0.0f, 0.3f, 2.8f);
			showScoreMarks();

			setupRoundAnim();
		} else {
			resultsSprite.setSpriteFrame(0, 0, false);
			resultsSprite.setSpriteClip(3, 0);
			resultsSprite.setSpriteFrame(3, 0, false);
			animState = 24;
		}
		state = MatchState.MATCH_START;
	}

	public void dispose(GL20 gl) {
		resultsSprite.dispose(gl);
		titleText.dispose(gl);
	}
	
	/**
	 * roundNumber becomes playerIndex + 1 and the winner's count goes up; showScoreMarks shows a
	 * mark for any side with a count above 0.
	 */
	public void recordPoint(int playerIndex, Side who) {
		this.roundNumber = playerIndex + 1;
		if (who == Side.PLAYER) {
			playerWins++;
		} else {
			opponentWins++;
		}
	}

	private void showScoreMarks() {
		if (playerWins > 0) {
			resultsSprite.setSpriteFrame(1, 8, false);
		}
		if (opponentWins > 0) {
			resultsSprite.setSpriteFrame(2, 8, false);
		}
	}

	private void hideScoreMarks() {
		resultsSprite.setSpriteFrame(1, 0, false);
		resultsSprite.setSpriteFrame(2, 0, false);
	}

	public boolean isFadingIn() {
		return fadingIn;
	}

	/**
	 * setupStartAnim runs last: it hides the score marks startMatch just showed and sets animState
	 * 24. Label 2 is emptied and labels 0 and 1 get the pause captions.
	 */
	public void restart() {
		this.roundNumber = 1;
		opponentWins = 0;
		playerWins = 0;
		startMatch();

		state = MatchState.MATCH_START;

		buttonLabels.get(0).drawFitted(Localization.getInstance().translate("PAUSE_MENU_RESUME"), 0.01f, 0.22f, 2.5f, 0.8f);
		buttonLabels.get(1).drawFitted(Localization.getInstance().translate("PAUSE_MENU_BACK"), 0.01f, -0.08f, 2.5f, 1.25f);
		buttonLabels.get(2).buildVertices(" ", 0.0f, 0.0f, 0.0f);
		setupStartAnim();
	}

	public void hide() {
		visible = false;
	}

	public boolean isMatchRunning() {
		return state == MatchState.MATCH;
	}

	/**
	 * The position is divided by scale, so width 1080 at scale 2 gives x 0.185 * 1080 / 2 = 99.9.
	 */
	public void showLoading(int width, int height) {
		loadingText.resetAlignment();
		loadingText.drawFitted(Localization.getInstance().translate("LOADING_TEXT"), 0.185f * width / scale, 0.45f * height / scale, 1.5f, 0.65f);
	}
	
	public void drawLoading(GL20 gl) {
		titleText.bindTexture(gl);
		loadingText.render(gl);
	}
	
	/**
	 * One-way flags with no reset. They are read when a match starts and when results are entered,
	 * so set them before those calls.
	 */
	public void hideStats() {
		statsHidden = true;
	}

	public void enableLite() {
		lite = true;
	}
}
