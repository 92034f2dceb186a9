package com.belnetix.font;

import app.FileNames;
import app.Localization;
import app.ScreenScaler;
import app.SoundManager;
import com.belnetix.fight.SaveData;
import com.belnetix.font.input.TrailPoint;
import com.belnetix.font.input.TrailSource;
import com.belnetix.model.MusicTrack;
import com.belnetix.model.ScreenType;
import com.belnetix.model.SoundEffect;
import com.belnetix.screen.BaseScreen;
import com.belnetix.screen.MatchScreen;
import com.belnetix.screen.StartupScreen;
import com.belnetix.screen.StoreScreen;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.GL20;

import java.util.ArrayList;
import java.util.List;

/**
 * Main game class.
 */
public class KarateGame implements ApplicationListener {
	/** indicates if we are in debug mode */
	public static boolean debugMode = false;
	/** current screen */
	BaseScreen currentScreen;
	/** start menu screen */
	StartupScreen startScreen;
	/** menu screen */
	StoreScreen menuScreen;
	/** match screen */
	MatchScreen matchScreen;
	/** devices screen scaler */
	ScreenScaler viewport;
	/** graphics manager */
	Graphics graphics;
	/** gestures buffer */
	TrailSource input;
	/** time check variables */
	long lastTime, now, delta;
	/** tmp variables */
	int width, height;
	/** game tracking and progress data */
	SaveData saveData;
	/** game sound manager */
	SoundManager soundManager;
	/** processed points */
	private List<TrailPoint> pendingEvents;
	/** virtual width */
	private final int virtualWidth = 16;
	/** virtual height */
	private final int virtualHeight = 10;
	/** game services callback */
	GameCallback callback;

	public KarateGame() {
		
	}
	
	/**
	 * The callback supplies the language code and platform services; create() reads the language
	 * from it before anything else.
	 */
	public KarateGame(GameCallback callback) {
		super();
		this.callback = callback;
	}

	/**
	 * This method initializes game resources.
	 */
	@Override
	public void create() {
		// obtain language code; without a callback, language 0
		int languageCode = callback != null ? callback.getLanguage() : 0;
		// create save data
		saveData = new SaveData(languageCode);
		// load language
		String langFile = "data/languages/lang" + languageCode;
		// The file path is built from the numeric code, so code 2 loads data/languages/lang2.
		Localization.getInstance().load(languageCode, langFile, true);
		// Show achievements
		if (callback != null) {
			callback.showAchievements();
		}
		// load sounds
		this.loadSounds();
		// obtain graphics
		graphics = Gdx.graphics;
		// calculate dimensions
		width = Math.max(graphics.getWidth(), graphics.getHeight());
		// Width is always the longer side and height the shorter, so a 1080x1920 portrait report
		// becomes 1920x1080 and the game is laid out in landscape.
		height = Math.min(graphics.getWidth(), graphics.getHeight());
		// prepare screens
		this.initScreens();
		// create trail input
		input = new TrailSource(width, height, 
			viewport.getHeight());
		// The trail above is built from the viewport height, so initScreens must run first; this
		// trail then receives all touch input.
		Gdx.input.setInputProcessor(
			input.getTrail());
		// initialize time check variables
		lastTime = System.currentTimeMillis();
		// restart flow
		this.resume();
	}
	
	/**
	 * Load sound resources.
	 */
	private void loadSounds() {
		// create sound manager
		soundManager = new SoundManager();
		// load sound FX
		List<String> sounds = new ArrayList<String>();
		for (int i = 0; i < SoundEffect.values().length; i++) {
			sounds.add(SoundEffect.values()[i].name());
		}
		List<String> musics = new ArrayList<String>();
		for (int i = 0; i < MusicTrack.values().length; i++) {
			musics.add(MusicTrack.values()[i].name());
		}
		soundManager.loadSounds("data/snd/sounds/default/", sounds);
		soundManager.loadMusic("data/snd/musics/", musics);
	}
	
	/**
	 * Initialize screens to manage.
	 */
	private void initScreens() {
		// create viewport
		viewport = new ScreenScaler();
		// Every screen shares this viewport, which maps the device onto a 16x10 virtual space.
		viewport.update(width, height, virtualWidth, 
			virtualHeight, true);
		// prepare start menu screen
		startScreen = new StartupScreen(this, saveData, soundManager, 
			viewport, width, height);
		//prepare menu screen
		menuScreen = new StoreScreen(this, saveData, soundManager, 
			viewport, width, height);
		// create match screen
		matchScreen = new MatchScreen(this, saveData, soundManager, 
			viewport, width, height);
		// select intro screen
		currentScreen = startScreen;
		// initialize it
		currentScreen.init();
	}

	/**
	 * This method frees game resources.
	 */
	@Override
	public void dispose() {
		// Only the current screen is disposed; the other two screens are left as they are.
		currentScreen.dispose();
	}

	/**
	 * This method is called when the game has to be paused.
	 */
	@Override
	public void pause() {
		// delegate event
		currentScreen.pause();
	}

	/**
	 * This method is called at the start of every game-loop so we can update all the 
	 * components of the game (graphics, input and so on) in a single call.
	 */
	@Override
	public void render() {
		// calculate time elapsed
		now = System.currentTimeMillis();
		// Delta is in milliseconds since the previous frame. switchScreen resets lastTime so time
		// spent initialising a screen is not passed on as one long step.
		delta = now - lastTime;
		lastTime = now;
		// dispatch pending input
		pendingEvents = input.getPoints();
		// Input is dispatched only when the trail produced points, and before update so the screen
		// sees this frame's touches; update runs every frame.
		if (pendingEvents.size() > 0) {
			currentScreen.handleInput(pendingEvents);
		}
		currentScreen.update(delta);
		// render current screen
		currentScreen.resume();
	}

	/**
	 * This method is called when the game has been resized.
	 */
	@Override
	public void resize(int arg0, int arg1) {
		// N/A
	}

	/**
	 * (Re)start game components and display main image.
	 */
	@Override
	public void resume() {
		// prepare render
		GL20 gl = Gdx.graphics.getGL20();
		// obtain correct background file
		String backgroundFile = "data/sprites/letterboxing_tx" + 
			FileNames.getStdfExtension();
		// create() ends by calling resume(), so the letterbox background is loaded at start and
		// again on each resume, at the current screen's quality.
		viewport.loadBackground(gl, 
			backgroundFile, currentScreen.getQuality());
		// delegate change
		currentScreen.draw();
	}
	
	/**
	 * Change game screen.
	 * @param screen
	 */
	public void setScreen(GameScreen screen) {
		// START_SCREEN opens the startup screen and MENU_SCREEN the store screen; LOADING_SCREEN
		// falls to default and leaves the current screen unchanged.
		switch (screen) {
		case START_SCREEN:
			switchScreen(currentScreen, startScreen);
			break;
		case MENU_SCREEN:
			switchScreen(currentScreen, menuScreen);
			break;
		case MATCH_SCREEN:
			switchScreen(currentScreen, matchScreen);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Switch current screen.
	 * @param previous
	 * @param next
	 */
	private void switchScreen(BaseScreen previous, BaseScreen next) {
		// Screens are built once in initScreens and reused, so a disposed screen must be able to
		// init again when switched back to.
		if (previous != null) {
			previous.dispose();
		}
		currentScreen = next;
		currentScreen.init();
		currentScreen.draw();
		// reset time check variables
		lastTime = System.currentTimeMillis();
	}

	/**
	 * Ask the services callback to show the rate prompt.
	 */
	public void showRatePrompt() {
		// check services callback
		if (callback != null) {
			callback.showRatePrompt();
		}
	}
	
	/**
	 * Pause the match when the back key is pressed in the fight screen.
	 */
	public void onBackPressed() {
		// delegate
		if (currentScreen != null && currentScreen == matchScreen) {
			matchScreen.onBackPressed();
		}
	}

	/**
	 * Callback when events are occurred in game.
	 */
	public void addEvents(List<String> trackEvents) {
		// unlock related dictionaries
		saveData.unlockDictionaries(trackEvents);
	}

	/**
	 * Update services when an action related to 
	 * an Achievement was completed.
	 */
	public void onServiceAction(ScreenType screen, int value) {
		// check services callback
		if (callback != null) {
			// select action to perform
			switch (screen) {
			// GS_LEADERBOARDS opens the leaderboards and GS_ACHIEVEMENTS the achievements; value is
			// only passed on by the two submit actions, as score or achievement index.
			case GS_LEADERBOARDS:
				callback.openLeaderboards();
				break;
			case GS_ACHIEVEMENTS:
				callback.openAchievements();
				break;
			case GS_SUBMIT_LEADERBOARDS:
				callback.submitScore(value);
				break;
			case GS_SUBMIT_ACHIEVEMENTS:
				callback.submitAchievement(value);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Exit app.
	 */
	public void onExit() {
		callback.exitGame();
	}
}
