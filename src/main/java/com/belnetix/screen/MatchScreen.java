/*
 * Runs one quiz-fight match on top of BaseScreen. init builds the controller, prompt board,
 * results overlay, scene and quiz panel in a fixed order, because later constructors and
 * controller.initialize take the earlier objects. Each update advances the scene, board and
 * overlay by the elapsed time and feeds new choices to the quiz panel. resume draws the scene
 * shifted by controller progress and shake, then the UI layers on top. A BACK_TO_MENU event starts
 * the loading overlay, and update switches to the menu once exitFrames reaches 2.
 */
package com.belnetix.screen;

import app.Alignment;
import app.FileNames;
import app.FontRenderer;
import app.FpsCounter;
import app.Localization;
import app.Point3i;
import app.ScreenScaler;
import app.SoundManager;
import app.trail.Vec2;
import com.belnetix.font.KarateGame;
import com.belnetix.font.GameScreen;
import com.belnetix.font.io.DictionaryLoader;
import com.belnetix.fight.DataKey;
import com.belnetix.fight.MatchController;
import com.belnetix.fight.MatchResultsOverlay;
import com.belnetix.fight.MatchScene;
import com.belnetix.fight.PromptController;
import com.belnetix.fight.QuizChoices;
import com.belnetix.fight.QuizPanel;
import com.belnetix.fight.SaveData;
import com.belnetix.fight.SettingKey;
import com.belnetix.fight.SimpleMatchController;
import com.belnetix.font.input.TrailPoint;
import com.belnetix.menu.Shake;
import com.belnetix.model.MusicTrack;
import com.belnetix.model.SceneEvent;
import com.belnetix.model.SceneListener;
import com.belnetix.model.DictionaryInfo;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Matrix4;

import java.util.List;

/**
 * Runs a match: builds controller, board, results overlay, scene and quiz panel, and returns to the
 * menu shortly after BACK_TO_MENU.
 */
public class MatchScreen extends BaseScreen implements SceneListener {
    /**
     * fpsMeter and fpsLabel are created only when showFps is true, and every use is guarded by the
     * same flag.
     */
    FpsCounter fpsMeter;
    /**
     * Last elapsed value from update, truncated to int; scaleFrameTime also reads it.
     */
    int frameTime;
    FontRenderer fpsLabel;
    Vec2 fpsPosition;

    MatchScene scene;
    PromptController board;
    MatchResultsOverlay scoreboard;
    QuizPanel quizPanel;
    MatchController controller;
    QuizChoices dictionary;
    Shake shake;
    /**
     * Reused every frame by resume to translate the scene.
     */
    Matrix4 transform;
    /**
     * 0 while playing. BACK_TO_MENU adds one and every resume adds one more, so update leaves only
     * after the loading overlay has been drawn at least once.
     */
    int exitFrames;
    private boolean useDefaultViewport = true;
    private final int frameSkip = 4;
    int state = 0;
    private boolean showFps = false;
    /**
     * Created on the first init and kept for later inits; update disposes its music before leaving
     * for the menu.
     */
    SoundManager fightSounds = null;
    private final float smoothing = 0.1f;

    public MatchScreen(KarateGame karateGame, SaveData saveData, SoundManager soundManager, ScreenScaler scaler, int width, int height) {
        super(karateGame, saveData, soundManager, scaler, width, height);
    }

    @Override
    public void init() {
        boolean isSoundEnabled = true;

        Graphics graphics = Gdx.graphics;
        GL20 gl20 = graphics.getGL20();

        this.transform = new Matrix4();

        // Backdrop height acts as the unit scale: resume multiplies controller progress and shake
        // offset by it to get drawing offsets.
        this.scale = this.backdrop.getHeight();

        if (this.showFps) {
            this.fpsMeter = new FpsCounter(1);
            this.fpsLabel = new FontRenderer(this.backdrop.getHeight() * 0.05f * 16.0f, Alignment.LEFT, this.backdrop.getHeight() / 2, 2.0f);
        }

        this.fpsPosition = new Vec2();
        // Half the width in integer pixels, divided by the height. At 800×480 this is -400 × 0.98
        // / 480 ≈ -0.817, and y is -240 × 0.94 / 480 = -0.47, placing the counter near the lower
        // left.
        this.fpsPosition.x = ((-graphics.getWidth()) / 2) * 0.98f / graphics.getHeight();
        this.fpsPosition.y = ((-graphics.getHeight()) / 2) * 0.94f / graphics.getHeight();

        this.shake = new Shake();

        // Play mode uses SimpleMatchController and other modes use MatchController; the rest of
        // the screen reaches either one through the same field.
        if (!this.settings.isPlayMode()) {
            this.controller = new MatchController();
        } else {
            this.controller = new SimpleMatchController();
        }

        // The controller reports scene events, including BACK_TO_MENU, back to this screen.
        this.controller.setListener(this);

        if (this.useDefaultViewport) {
            this.board = new PromptController(this.settings, this.backdrop.getHeight(), graphics.getWidth(), graphics.getHeight());
        } else {
            this.board = new PromptController(this.settings, this.height, graphics.getWidth(), graphics.getHeight());
        }

        // The board takes the controller, so it must be built after it.
        this.board.start(gl20, this.backdrop.getViewport(), this.controller);

        this.scoreboard = new MatchResultsOverlay(this.backdrop.getHeight(), this.backdrop.getViewport(), graphics.getWidth(), graphics.getHeight());

        // Play mode hides the overlay's stats and result mode switches it to lite. Other modes
        // leave it unchanged.
        if (this.settings.isPlayMode()) {
            this.scoreboard.hideStats();
        } else if (this.settings.isResultMode()) {
            this.scoreboard.enableLite();
        }
        this.scoreboard.initialize(gl20, this.controller, this.audio);

        // A nonzero third in the sound record means sound is on; the same answer is passed to
        // MatchScene below.
        if (this.settings.findRecord(DataKey.SETTINGS, SettingKey.SOUND.ordinal()).third != 0) {
            this.audio.enable();
            this.audio.stopMusic(MusicTrack.main_song.ordinal());
        } else {
            isSoundEnabled = false;
            this.audio.disable();
        }

        // Kept across re-inits, so each new scene and controller share the same fight sound
        // manager.
        if (this.fightSounds == null) {
            this.fightSounds = new SoundManager();
        }
        // The scene is built before controller.initialize, which takes its stage.
        this.scene = new MatchScene(this.settings, gl20, this.board, this.scoreboard, this.controller, this.shake, this.fightSounds, this.backdrop.getWidth(), this.backdrop.getHeight(), isSoundEnabled);

        // Must run before controller.initialize, which receives the quiz panel and dictionary that
        // setLanguage assigns.
        setLanguage(this.settings.findRecord(DataKey.SETTINGS, SettingKey.CURRENT_LANGUAGE.ordinal()).third);
        this.controller.initialize(this.settings, this.dictionary, this.board, this.quizPanel, this.audio, this.fightSounds, this.scene.getStage());
        if (this.showFps) {
            this.fpsLabel.load("data/fonts/latin1.glyphs");
        }
        // Reset last, so a re-entered screen plays instead of leaving at once.
        this.exitFrames = 0;
    }

    /**
     * Builds the quiz panel and dictionary for a language id. It uses the font and dictionary
     * stems from DictionaryLoader and the swap setting, which is on when that record's third value
     * is nonzero.
     */
    private void setLanguage(int language) {
        boolean isSwapped = false;
        int level;
        Point3i swapRecord = this.settings.findRecord(DataKey.SETTINGS, SettingKey.SWAP_LANGUAGE.ordinal());
        DictionaryInfo dictionaryInfo = DictionaryLoader.createDictionaryInfo(language);

        if (swapRecord.third != 0) {
            isSwapped = true;
        }
        // Both glyph paths are the same either way; swapping only switches the third path's stem
        // from the latin font to the script font.
        if (!isSwapped) {
            this.quizPanel = new QuizPanel("data/fonts/" + dictionaryInfo.scriptFont + ".glyphs", this.backdrop.getViewport(), "data/fonts/" + dictionaryInfo.latinFont + ".glyphs", "data/fonts/" + dictionaryInfo.latinFont + FileNames.getStdfExtension(), isSwapped);
        } else {
            this.quizPanel = new QuizPanel("data/fonts/" + dictionaryInfo.scriptFont + ".glyphs", this.backdrop.getViewport(), "data/fonts/" + dictionaryInfo.latinFont + ".glyphs", "data/fonts/" + dictionaryInfo.scriptFont + FileNames.getStdfExtension(), isSwapped);
        }

        if (this.settings.getCurrentLanguage() == 3) {
            this.quizPanel.reveal();
        }
        if (this.useDefaultViewport) {
            this.quizPanel.configure(this.backdrop.getWidth(), this.backdrop.getHeight(), 4, isSwapped);
        } else {
            this.quizPanel.configure(this.width, this.height, 4, isSwapped);
        }

        Point3i difficultyRecord = this.settings.findRecord(DataKey.SETTINGS, SettingKey.DIFFICULTY.ordinal());
        // Play and result modes use the difficulty tier minus one as the level (tier 1 gives 0);
        // other modes use the selected slot.
        if (this.settings.isPlayMode() || this.settings.isResultMode()) {
            level = this.settings.getDifficultyTier() - 1;
        } else {
            level = this.settings.getSelectedSlot();
        }
        // With language id 2 and dictionary name "set1", the path becomes
        // data/dictionaries/dics2/set1.eksd.
        StringBuilder path = new StringBuilder("data/dictionaries/dics").append(Localization.getInstance().getLanguageId()).append("/");

        // Difficulty, the number of rated levels at this level, swap, play mode and selection
        // history all shape the choices QuizChoices deals.
        this.dictionary = new QuizChoices(path.append(dictionaryInfo.dictionaryName).append(".eksd").toString(), level, difficultyRecord.third, this.settings.countRatedLevels(level), isSwapped, this.settings.isPlayMode(), this.settings.getSelectionHistory());
    }

    @Override
    public void update(long elapsed) {
        if (this.exitFrames < 2) {
            // While paused, nothing advances, so frameTime and the drawn state stay as they were.
            if (!this.controller.isPaused()) {
                this.frameTime = (int) elapsed;

                // After the stage is over, the scene runs on stretched time from scaleFrameTime,
                // while the board and overlay keep the raw frame time.
                if (this.controller.isStageOver()) {
                    this.scene.advance(scaleFrameTime(this.frameTime));
                } else {
                    this.scene.advance(this.frameTime);
                }

                // Board time and new choices flow only while the board is active. consumeFresh
                // gates nextChoices, so each fresh prompt pulls one set of choices.
                if (this.board.isActive()) {
                    this.board.update(this.frameTime);

                    if (this.controller.consumeFresh()) {
                        this.quizPanel.showLines(this.dictionary.nextChoices());
                    }
                }

                this.scoreboard.update(this.frameTime);

                // The label is rebuilt only when tick returns true, not on every frame.
                if (this.showFps && this.fpsMeter.tick()) {
                    this.fpsLabel.buildVertices(" FPS: " + this.fpsMeter.getFps(), this.fpsPosition.x, this.fpsPosition.y, 1.0f);
                }
            }
        } else {
            // Reached once exitFrames is 2 or more: the match music is disposed before the menu
            // screen takes over.
            this.fightSounds.disposeMusic();
            this.game.setScreen(GameScreen.MENU_SCREEN);
        }
    }

    // Stretches the frame time in proportion to the controller's displacement.
    private int scaleFrameTime(int elapsed) {
        // Position -3 gives a factor of 0.1 × 3 + 0.9 = 1.2, so a frameTime of 50 becomes 60.
        // Position 0 keeps the factor at 1, and ±1 also gives 1.0.
        int abs = Math.abs(this.controller.getPosition());
        return (int) (this.frameTime * (abs > 0 ? (this.smoothing * abs) + 0.9f : 1.0f));
    }

    @Override
    public void resume() {
        // Draws one frame. After the clear it draws the scene, the backdrop, the board and quiz
        // panel, the overlay, its fade backdrop and the loading text, each over the one before.
        GL20 gl20 = Gdx.graphics.getGL20();
        gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);

        this.camera.update();
        this.shader.begin();
        this.shader.setUniformMatrix("uMVPMatrix", this.camera.combined);

        this.scene.setOffset(this.scale * this.controller.getProgress(), this.scale * this.shake.getOffset());
        this.transform.setToTranslation(this.scale * this.controller.getProgress(), this.scale * this.shake.getOffset(), 0.0f);
        // Matrix4.mul changes camera.combined in place. The camera.update that follows rebuilds
        // the untranslated matrix, so the backdrop and UI are not shifted.
        this.shader.setUniformMatrix("uMVPMatrix", this.camera.combined.mul(this.transform));

        this.scene.render(gl20);
        this.camera.update();
        this.shader.setUniformMatrix("uMVPMatrix", this.camera.combined);
        this.backdrop.render(gl20);

        // Board and quiz panel are hidden while the controller is paused, but the overlay is still
        // drawn.
        if (!this.controller.isPaused()) {
            this.board.render(gl20);
            if (this.board.isActive()) {
                // The bubble shows only while a word is active; the rows follow the board's button
                // states whenever the board is active.
                if (this.board.isWordActive()) {
                    this.quizPanel.renderBubble(gl20);
                }
                this.quizPanel.renderRows(gl20, this.board.getButtonStates());
            }
        }

        this.scoreboard.draw(gl20);

        if (this.scoreboard.isFadingIn()) {
            this.scoreboard.drawBackdrop(gl20);
        }
        // After BACK_TO_MENU, each drawn frame shows the loading text and raises exitFrames, which
        // update checks before leaving.
        if (this.exitFrames > 0) {
            this.scoreboard.drawLoading(gl20);
            this.exitFrames++;
        }
        if (this.showFps) {
            this.fpsLabel.render(gl20);
        }
        this.shader.end();
    }

    @Override
    public void pause() {
        // Pauses the controller; draw resumes it after reloading textures.
        this.controller.pauseForAd(false);
    }

    @Override
    public void draw() {
        // Sets up GL again: base render setup, alpha blending and textures for every part, then
        // resumes the controller paused by pause.
        GL20 gl20 = Gdx.graphics.getGL20();

        render(gl20, this.width, this.height);
        gl20.glEnable(GL20.GL_TEXTURE_2D);
        gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        gl20.glEnable(GL20.GL_BLEND);

        loadTextures(gl20);
        this.controller.resumeAfterAd(false);
    }

    private void loadTextures(GL20 gl) {
        // Every part loads its textures at the same quality from getQuality.
        int quality = getQuality();

        this.scene.loadTextures(gl, quality);
        this.board.loadTexture(gl, quality);
        this.quizPanel.loadTextures(gl, quality);
        this.scoreboard.loadTextures(gl, quality);
        if (this.showFps) {
            this.fpsLabel.createTexture(gl, quality);
        }
    }

    @Override
    public void dispose() {
        GL20 gl20 = Gdx.graphics.getGL20();

        this.scene.dispose(gl20);
        this.board.dispose(gl20);
        this.scoreboard.dispose(gl20);
        this.quizPanel.dispose(gl20);

        // fpsLabel is disposed only when it was created.
        if (this.showFps) {
            this.fpsLabel.dispose(gl20);
        }
    }

    @Override
    public void handleInput(List<TrailPoint> trailPointList) {
        // The board and the overlay both receive the full touch list.
        this.board.handleTouches(trailPointList);
        this.scoreboard.handleTouch(trailPointList);
    }

    @Override
    public void onSceneEvent(SceneEvent event) {
        // RESET_SCENE_ANIMATION calls scene.update; both ad events do nothing here.
        switch (event) {
            case BACK_TO_MENU:
                // Starts the exit count and sizes the loading text to the screen; resume then
                // draws it.
                exitFrames++;
                scoreboard.showLoading(width, height);
                break;
            case RESET_SCENE_ANIMATION:
                scene.update();
                break;
            case SHOW_AD_SENSE:
            case HIDE_AD_SENSE:
                break;
        }
    }

    public void onBackPressed() {
        // A back press pauses the controller the same way pause does.
        this.controller.pauseForAd(false);
    }
}
