/*
 * Runs the menu screen. A MainMenuScreen draws and handles the menu, and this class adds a queue
 * of timed notices, a sliding tip box, a timeout for pricing requests and the hand-over to the
 * match screen. On a return from a match, init turns saved flags into notices, service submissions
 * and a rate prompt. update runs the menu until it reports done, then builds loading text and,
 * once resume has drawn it, switches to MATCH_SCREEN. Notices take messages one at a time, each
 * shown for a set time or until a touch-down.
 */
package com.belnetix.screen;

import app.Alignment;
import app.FileNames;
import app.FontRenderer;
import app.Localization;
import app.Point3i;
import app.ScreenScaler;
import app.Shaders;
import app.SoundManager;
import app.loader.TextureLoader;
import app.trail.TexturedQuad;
import com.belnetix.font.KarateGame;
import com.belnetix.font.GameScreen;
import com.belnetix.fight.DataKey;
import com.belnetix.fight.MainMenuScreen;
import com.belnetix.fight.SaveData;
import com.belnetix.fight.SettingKey;
import com.belnetix.font.input.TrailPoint;
import com.belnetix.menu.RankTracker;
import com.belnetix.model.MusicTrack;
import com.belnetix.model.ScreenType;
import com.belnetix.model.SoundEffect;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StoreScreen extends BaseScreen {
    /**
     * Limit on how long a notice shows before advanceNotice runs. It is 1000 from showNotice, 2500
     * after each shown message, and 0 from showMessage.
     */
    private int idleLimit;
    /**
     * Time since the tip slide started. At 500 or more the slide is finished and the tip text is
     * shown.
     */
    private int tipTime;
    MainMenuScreen mainMenu;
    int idleTime;
    /**
     * True when the sound record is on; startMusic plays the main song only then.
     */
    boolean paused;
    /**
     * 0 while the menu runs; update and resume each raise it once the menu is done.
     */
    int introFrames;
    boolean showingNotice;
    /**
     * When true, each message shown by advanceNotice plays the star sound.
     */
    boolean noticeIsInfo;
    /**
     * Matches isAllUnlocked as read at init; startTip shows the tip only when it is set.
     */
    boolean hasPurchases;
    boolean tipVisible;
    boolean tipStarted;
    /**
     * While true, update does not count toward the pricing timeout.
     */
    public boolean waitingForPricing;
    boolean requestingPricing;
    FontRenderer titleLabel;
    FontRenderer tipLabel;
    TexturedQuad dimOverlay;
    TexturedQuad buyButton;
    TexturedQuad tipBox;
    TexturedQuad closeButton;
    private final int startDelay = 1000;
    private final int tipDelay = 2500;
    private final int pricingTimeout = 10000;
    private final int tipFadeDuration = 500;
    private final float tipSlideRange = 0.5f;
    private final float tipBaseY = -0.73f;
    private int pricingWait = 0;
    int tipIndex = 0;
    boolean introShown = false;
    /**
     * False until the first draw or the first hand-over to the match screen. init handles a
     * finished match only when it is true.
     */
    boolean started = false;
    TextureLoader fontPage;
    RankTracker rankTracker;
    /**
     * Notice queue: advanceNotice shows the first entry and removes it.
     */
    List<String> messages;

    public StoreScreen(KarateGame game, SaveData settings, SoundManager audio, ScreenScaler scaler, int width, int height) {
        super(game, settings, audio, scaler, width, height);
        this.fontPage = new TextureLoader();
        this.rankTracker = new RankTracker(settings);
        this.messages = new ArrayList<>();
    }

    @Override
    public void init() {
        GL20 gl20 = Gdx.graphics.getGL20();

        this.mainMenu = new MainMenuScreen(this, this.settings, audio, this.fontPage, this.backdrop.getHeight(), width, height);
        this.mainMenu.load(gl20, this.started);

        if (this.settings.findRecord(DataKey.SETTINGS, SettingKey.SOUND.ordinal()).third != 0) {
            this.paused = true;
            this.audio.enable();
        } else {
            this.paused = false;
            this.audio.disable();
        }

        this.titleLabel = new FontRenderer(this.backdrop.getHeight() * 0.05f * 16.0f, Alignment.CENTER, this.backdrop.getHeight() / 2, 2.0f);
        this.titleLabel.load("data/fonts/latin1.glyphs");

        this.tipLabel = new FontRenderer(0.025f * this.backdrop.getHeight() * 21.0f, Alignment.CENTER, this.backdrop.getHeight() / 2, 2.0f, 100);
        this.tipLabel.load("data/fonts/latin1.glyphs");
        this.tipLabel.setAlignment(Alignment.LEFT);
        this.scale = this.backdrop.getHeight();

        // Full-screen quad from minus half the width and height, sized width × height.
        this.dimOverlay = new TexturedQuad(this.scale, -this.width / 2, -this.height / 2, this.width, this.height);
        this.buyButton = new TexturedQuad(this.scale, -0.8f, 0.03f, 1.6f, 0.15f, 0.252832f, 0.227539f, 0.865332f, 0.351074f);
        this.tipBox = new TexturedQuad(this.scale, -0.8f, -0.73f, 1.6f, 0.22f, 0.012695f, 0.227539f, 0.98877f, 0.351074f);
        this.closeButton = new TexturedQuad(this.scale, 0.69f, -0.5f, 0.124512f, 0.130371f, 0.889648f, 0.008789f, 0.972656f, 0.095703f);

        this.introFrames = 0;
        this.noticeIsInfo = false;
        this.tipVisible = false;
        this.tipStarted = false;

        if (this.settings.isAllUnlocked()) {
            this.hasPurchases = true;
        } else {
            this.hasPurchases = false;
        }

        // Runs once per return from a match, because setEnabled(false) makes later inits skip this
        // block.
        if (this.started && this.settings.isEnabled()) {
            this.showingNotice = false;
            this.settings.setEnabled(false);

            if (!this.settings.isPlayMode()) {
                // Rank-tracker messages are queued first, and any message starts a notice that
                // plays the star sound.
                this.rankTracker.collectMessages(this.messages, this.settings.isResultMode());
                if (this.messages.size() > 0) {
                    showNotice();
                    this.noticeIsInfo = true;
                }

                if (this.settings.isPremiumUnlocked()) {
                    // Premium is cleared, and the record's third value is sent with
                    // GS_SUBMIT_LEADERBOARDS, only when an experience record exists for the
                    // current language.
                    Point3i record = this.settings.findRecord(DataKey.USER_EXP, this.settings.getCurrentLanguage());
                    if (record != null) {
                        this.settings.setPremiumUnlocked(false);
                        this.game.onServiceAction(ScreenType.GS_SUBMIT_LEADERBOARDS, record.third);
                    }
                }
                if (this.settings.isDictionaryShown()) {
                    this.settings.setDictionaryShown(false);
                    this.game.onServiceAction(ScreenType.GS_SUBMIT_ACHIEVEMENTS, this.settings.getCurrentLanguage());
                }
                if (this.settings.isRateShown()) {
                    this.settings.setRateShown(false);
                    // Same achievement action as above, but with -1 as the value instead of a
                    // language.
                    this.game.onServiceAction(ScreenType.GS_SUBMIT_ACHIEVEMENTS, -1);
                }
                if (this.settings.isResultMode()) {
                    this.settings.clearMode();
                }
            } else if (this.settings.isPlayMode()) {
                this.settings.setIdleMode();
                // Index 1 adds the first skill message and any higher index adds the second; 0 or
                // less adds none.
                int selectionIndex = this.settings.getSelectionIndex();
                if (selectionIndex > 0) {
                    if (selectionIndex == 1) {
                        this.messages.add(Localization.getInstance().translate("EARNED_SKILL_1"));
                    } else {
                        this.messages.add(Localization.getInstance().translate("EARNED_SKILL_2"));
                    }
                    // showingNotice was cleared at the top of the block, so this starts a notice
                    // unless one is already running.
                    if (!this.showingNotice) {
                        showNotice();
                        this.noticeIsInfo = true;
                    }
                }
            }
            // The rate prompt is shown only when no notice messages are queued.
            if (this.messages.size() == 0 && this.settings.consumeRatePrompt()) {
                showRatePrompt();
            }
        }
        // started becomes true on draw or on leaving for the match screen, so later inits skip
        // the tip.
        if (!this.started) {
            startTip();
        }
        this.waitingForPricing = false;
        this.requestingPricing = false;
    }

    private void showNotice() {
        this.showingNotice = true;
        this.idleTime = 0;
        this.dimOverlay.setAlpha(0.5f);
        this.idleLimit = 1000;
    }

    @Override
    public void update(long elapsed) {
        // introFrames becomes 1 when the view is done and resume raises it, so the hand-over happens
        // only after the loading text has been drawn at least once.
        if (this.introFrames < 2) {
            if (!this.mainMenu.isDone()) {
                this.mainMenu.update((int) elapsed);
            } else {
                // Builds the loading text and dims the screen. At width 800 and scale 480, the
                // text's x is 0.185 × 800 / 480 ≈ 0.308.
                this.introFrames++;
                this.titleLabel.resetAlignment();
                this.titleLabel.drawFitted(Localization.getInstance().translate("LOADING_TEXT"), 0.185f * this.width / this.scale, 0.45f * this.height / this.scale, 1.5f, 0.65f);
                this.dimOverlay.setAlpha(0.5f);
                this.rankTracker.refresh();
            }
        } else {
            // Stops the menu music and sets started, so the next init skips the tip and handles
            // the finished match.
            this.audio.stopMusic(MusicTrack.main_song.ordinal());
            this.game.setScreen(GameScreen.MATCH_SCREEN);
            this.started = true;
        }

        if (this.showingNotice) {
            // Once idleTime passes idleLimit, the next queued message is shown or the notice ends.
            this.idleTime += elapsed;
            if (this.idleTime > this.idleLimit) {
                advanceNotice();
            }
        }
        // Slide the tip box in, then show a random tip once it is in place.
        if (this.tipVisible && this.tipTime < 500) {
            this.tipTime += elapsed;
            if (this.tipTime < 500) {
                // At tipTime 250 this gives 250 / 500 × 0.5 − 0.73 = −0.48, so the box rises from
                // −0.73 to −0.23.
                float slide = this.tipTime / 500.0f * 0.5f + -0.73f;
                this.tipBox.setY(slide);
            } else {
                // Reached once per slide, because tipTime is now at least 500 and the guard skips
                // the block afterwards. Math.random() × 16 truncated picks tip numbers 0 through
                // 15.
                this.tipBox.setY(-0.23000002f);
                this.tipLabel.setLineSpacing(0.05f);
                this.tipLabel.buildVertices(Localization.getInstance().translate("GAME_TIP_" + ((int) (Math.random() * 16.0d))), -0.71f, -0.3f, 1.65f);
                this.audio.playSound(SoundEffect.sfx_star_score.ordinal());
            }
        }

        if (this.requestingPricing && !this.waitingForPricing) {
            // Past 10000, queued notices are cleared so the error message comes first, and the
            // menu returns to main.
            this.pricingWait += elapsed;
            if (this.pricingWait > 10000) {
                this.requestingPricing = false;
                this.messages.clear();
                showMessage("Error requesting pricing info.", false);
                this.audio.playSound(SoundEffect.sfx_cancel.ordinal());
                this.mainMenu.returnToMain();
            }
        }
    }

    @Override
    public void resume() {
        // Draws the menu and backdrop, then the dim overlay with notice or loading text, then the
        // tip box when no notice is showing.
        GL20 gl20 = Gdx.graphics.getGL20();
        gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);

        this.camera.update();
        this.shader.begin();
        this.shader.setUniformMatrix("uMVPMatrix", this.camera.combined);

        this.mainMenu.render(gl20);
        this.backdrop.render(gl20);

        // resume also advances introFrames, which update checks before the hand-over.
        if (this.introFrames > 0 || this.showingNotice) {
            this.dimOverlay.renderColor(gl20, 0.0f, 0.0f, 0.0f);

            if (this.showingNotice) {
                this.mainMenu.bindTutorialPage(gl20);
            }

            if (this.showingNotice) {
                this.buyButton.render(gl20, Shaders.spriteShader);
            }

            // The labels draw with fontPage's texture, so it is bound after the tutorial page
            // texture used by the button.
            this.fontPage.bind(gl20);
            this.titleLabel.render(gl20);

            if (this.introFrames > 0) {
                this.introFrames++;
            }
        }
        if (this.tipVisible && !this.showingNotice) {
            this.mainMenu.bindTutorialPage(gl20);
            this.tipBox.render(gl20, Shaders.spriteShader);
            // The close button and tip text appear only after the slide has finished.
            if (this.tipTime >= 500) {
                this.closeButton.render(gl20, Shaders.spriteShader);
                this.fontPage.bind(gl20);
                this.tipLabel.render(gl20);
            }
        }
        this.shader.end();
    }

    @Override
    public void pause() {
        this.audio.pauseMusic(MusicTrack.main_song.ordinal());
    }

    @Override
    public void draw() {
        GL20 gl20 = Gdx.graphics.getGL20();

        render(gl20, this.width, this.height);
        gl20.glEnable(GL20.GL_TEXTURE_2D);
        gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        gl20.glEnable(GL20.GL_BLEND);

        // Textures are reloaded on every draw, at the quality from getQuality.
        int quality = getQuality();

        this.mainMenu.loadTextures(gl20, quality);
        this.fontPage.loadRgba4444(gl20, "data/fonts/latin1" + FileNames.getStdfExtension(), quality);

        // The first draw only sets started; later draws restart the music, and only when sound
        // is on.
        if (this.started) {
            startMusic();
        } else {
            this.started = true;
        }
    }

    private void startMusic() {
        if (this.paused) {
            this.audio.playMusic(MusicTrack.main_song.ordinal());
        }
    }

    @Override
    public void dispose() {
        GL20 gl20 = Gdx.graphics.getGL20();

        this.mainMenu.dispose(gl20);
        this.fontPage.dispose(gl20);
    }

    @Override
    public void handleInput(List<TrailPoint> trailPointList) {
        // While a notice shows, touches only skip it. The menu gets touches only when no notice
        // shows and the loading phase has not begun.
        if (this.showingNotice) {
            // A touch-down skips the current notice.
            Iterator<TrailPoint> it = trailPointList.iterator();
            while (true) {
                if (!it.hasNext()) {
                    return;
                } else if (it.next().type == 0) {
                    // The next update adds elapsed and so passes the limit: with a limit of 2500
                    // and elapsed 16, 2516 > 2500.
                    this.idleTime = this.idleLimit;
                    return;
                }
            }
        } else if (this.introFrames <= 0) {
            this.mainMenu.handleTouches(trailPointList);
        }
    }

    /**
     * Shows and removes the first queued message, then waits 2500 before the next. With an empty
     * queue the notice ends, which also stops the dim overlay unless loading is under way.
     */
    private void advanceNotice() {
        if (this.messages.size() > 0) {
            this.titleLabel.buildVertices(this.messages.get(0), 0.0f, 0.1f, 1.2f);
            this.messages.remove(0);
            if (this.noticeIsInfo) {
                this.audio.playSound(SoundEffect.sfx_star_score.ordinal());
            }
            this.idleTime = 0;
            this.idleLimit = 2500;
        } else {
            this.showingNotice = false;
        }
    }

    public void showRatePrompt() {
        this.game.showRatePrompt();
    }

    public void handleShopRequest() {
        // Starts the pricing timeout; update counts pricingWait up from 0.
        this.requestingPricing = true;
        this.pricingWait = 0;
    }

    public void startTip() {
        // Works only when purchases exist. tipTime resets only on the first start, so a later
        // start shows the finished box without sliding again.
        if (this.hasPurchases) {
            if (!this.tipStarted) {
                this.tipTime = 0;
                this.tipStarted = true;
            }
            this.tipVisible = true;
        }
    }

    public void stopTip() {
        // Hides the tip only when everything is unlocked; otherwise the call does nothing.
        if (this.settings.isAllUnlocked()) {
            this.tipVisible = false;
        }
    }

    public void showPurchaseUnavailable() {
        showMessage("Only available after purchase.", false);
    }

    public void noop() {
    }

    public void exitGame() {
        this.game.onExit();
    }

    private void showMessage(String text, boolean isInfo) {
        // The text goes after any queued messages. idleLimit 0 lets the next update with positive
        // elapsed advance to the first queued message, and the blank title hides old text until
        // then.
        this.messages.add(text);
        showNotice();
        this.titleLabel.buildVertices(" ", 0.0f, 0.1f, 0.8f);
        this.idleLimit = 0;
        this.noticeIsInfo = isInfo;
    }

    public void onServiceAction(ScreenType screen, int value) {
        // Forwards service actions from the menu to the game.
        this.game.onServiceAction(screen, value);
    }
}
