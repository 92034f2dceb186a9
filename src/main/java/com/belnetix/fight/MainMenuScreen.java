/*
 * Runs the game's front-end menu. It builds three sprite players and five page objects, and the
 * pages share the main and sub sprites and one label list. A touch-down on a button of the active
 * page picks a nextState and starts a fade-out. The fader then calls onDone, which applies that
 * state and fades back in, or hands off to the shop callback instead. load must run before render,
 * update or handleTouches, because activePage and buttons are set only by applyState. isDone
 * reports when a menu choice should leave the menu.
 */
package com.belnetix.fight;

import app.FileNames;
import app.Localization;
import app.Shaders;
import app.SoundManager;
import app.anim.AnimationPlayer;
import app.loader.TextureLoader;
import com.belnetix.font.KarateGame;
import com.belnetix.font.TextAlign;
import com.belnetix.font.input.TrailPoint;
import com.belnetix.menu.FadeState;
import com.belnetix.menu.HowToPlayMenu;
import com.belnetix.menu.MainMenu;
import com.belnetix.menu.MenuScreen;
import com.belnetix.menu.ScreenFader;
import com.belnetix.menu.SettingsMenu;
import com.belnetix.menu.TournamentMenu;
import com.belnetix.menu.OpponentMenu;
import com.belnetix.model.Label;
import com.belnetix.model.Listener;
import com.belnetix.model.ScreenType;
import com.belnetix.model.SoundEffect;
import com.belnetix.model.Unit;
import com.belnetix.screen.StoreScreen;
import com.badlogic.gdx.graphics.GL20;

import java.util.ArrayList;
import java.util.List;

public class MainMenuScreen implements Listener {
    /**
     * Number of labels render draws, copied from the active page in applyState; render reads
     * labels by index, so a value above the 8 labels created in the constructor would go past the
     * list.
     */
    int buttonCount;
    /**
     * Sprite counts passed to drawSprite for the main and sub layers; zero skips that layer
     * entirely.
     */
    int mainCount;
    int subCount;
    /**
     * Set when a choice should leave the menu (a training mode or a confirmed opponent); nothing
     * in this class resets it.
     */
    private boolean actionDone;
    StoreScreen callbacks;
    List<Unit> buttons;
    /**
     * Page currently laid out, drawn and given unhandled button taps; null until load calls
     * applyState.
     */
    MenuScreen activePage;
    int screenHeight;
    int screenWidth;
    float size;
    ScreenFader transition;
    /**
     * Target state that applyState installs; written by load, handleTouches and returnToMain.
     */
    MenuState nextState;
    List<Label> labels;
    private AnimationPlayer bgSprite;
    private AnimationPlayer mainSprite;
    private AnimationPlayer subSprite;
    SoundManager sounds;
    /**
     * Holds CHANGING from the start of a fade-out until onDone applies nextState; BACK reads it to
     * decide where to go.
     */
    MenuState state = MenuState.MAIN;
    SaveData progress;
    MainMenu mainPage;
    TournamentMenu playPage;
    SettingsMenu settingsPage;
    OpponentMenu tournamentPage;
    HowToPlayMenu howToPlayPage;
    TextureLoader fontPage;
    /**
     * 300 ms, the length of every fadeOut and fadeIn call.
     */
    private final int stepDuration = 300;
    /**
     * The bounds of the sprite loops in loadSprites, the label loop and scrollBackground's
     * wrap.
     */
    private final int mainSpriteCount = 14;
    private final int subSpriteCount = 12;
    private final int listItemCount = 8;
    /**
     * True from the start of a fade-out until the fader reports the end of the fade-in; it blocks
     * touches and enables the alpha tint in render.
     */
    boolean transitioning;
    /**
     * Period of the background scroll, in the same units as the elapsed values passed to update.
     */
    private final int scrollWrap = 20000;
    /**
     * Accumulated elapsed time, reduced by scrollWrap once it passes it; a single step of more
     * than twice scrollWrap leaves it above the wrap for one frame.
     */
    private int scrollOffset;

    /**
     * Only creates objects here; GL work waits for load and loadTextures. The labels list is still
     * empty when the pages receive it, so they see the 8 labels added below through the shared
     * reference.
     */
    public MainMenuScreen(StoreScreen callbacks, SaveData progress, SoundManager sounds, TextureLoader fontPage, int size, int screenWidth, int screenHeight) {
        this.callbacks = callbacks;
        this.progress = progress;
        this.sounds = sounds;
        this.fontPage = fontPage;
        this.size = size;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.bgSprite = new AnimationPlayer("data/sprites/bg_menu/bg_menu" + FileNames.getStdfExtension(), this.size);
        this.mainSprite = new AnimationPlayer("data/sprites/main_menu/main_menu" + FileNames.getStdfExtension(), this.size);
        this.subSprite = new AnimationPlayer("data/sprites/sub_menu/sub_menu" + FileNames.getStdfExtension(), this.size);
        this.labels = new ArrayList<>();
        // Main sprite count handed only to the main page; debug builds use 8 instead of 10.
        int mainSprites = 10;
        if (KarateGame.debugMode) {
            mainSprites = 8;
        }

        this.mainPage = new MainMenu(progress, sounds, this.size, this.mainSprite, this.subSprite, this.labels, mainSprites);
        this.playPage = new TournamentMenu(progress, sounds, this.size, this.mainSprite, this.subSprite, this.labels);
        this.settingsPage = new SettingsMenu(progress, sounds, this.size, this.mainSprite, this.subSprite, this.labels);
        this.tournamentPage = new OpponentMenu(progress, sounds, this.size, this.mainSprite, this.subSprite, this.labels);
        this.howToPlayPage = new HowToPlayMenu(progress, sounds, this.size, this.mainSprite, this.subSprite, this.labels);
        this.howToPlayPage.setFontPage(fontPage);

        for(int i = 0; i < listItemCount; ++i) {
            this.labels.add(new Label(0.0F, 0.0F, size / 2, 36, TextAlign.LEFT, 2.0F));
        }

        // The fader gets this screen as its Listener, which is how onDone is reached when a fade
        // finishes.
        this.transition = new ScreenFader(this);
    }

    /**
     * Order matters: sprites are built first, label text set, then each page adds its items, and
     * only then is a page chosen, since applyState lays out and reads items from the chosen page.
     */
    public void load(GL20 destination, boolean sequenceWasPlaying) {
        this.loadSprites(destination);

        for (Label label : this.labels) {
            label.setText("data/fonts/latin1.glyphs");
        }

        this.mainPage.addItems(destination);
        this.playPage.addItems(destination);
        this.settingsPage.addSettingButtons(destination);
        this.tournamentPage.addItems(destination);
        this.howToPlayPage.addItems(destination);

        // If no sequence was playing, start at MAIN. If one was playing and progress is in neither
        // play nor result mode, reopen the tournament sub-menu. Otherwise, for example returning
        // from a training match, reopen the play menu.
        if (!sequenceWasPlaying) {
            this.nextState = MenuState.MAIN;
        } else if (!this.progress.isPlayMode() && !this.progress.isResultMode()) {
            this.nextState = MenuState.SUB_MENU_TOURNAMENT;
        } else {
            this.nextState = MenuState.MENU_PLAY;
        }

        // Applied directly without a fade, so the first page appears at once; scrollBackground(0)
        // then places the background at its current offset without advancing it.
        this.applyState();
        this.scrollBackground(0);
    }

    /**
     * Each player loads its frame source and clips, adds sprites that all start on clip 0, and
     * only then calls build with the GL target.
     */
    private void loadSprites(GL20 destination) {
        String fmt = FileNames.getXsanimExtension();
        this.bgSprite.loadFrameSource("data/sprites/bg_menu/bg_menu.sprite");
        this.bgSprite.loadClip("data/sprites/bg_menu/scrollboard1" + fmt);
        this.bgSprite.addSprite();
        this.bgSprite.setSpriteClip(0, 0);
        this.bgSprite.build(destination);
        // This placement is overwritten by scrollBackground at the end of load.
        this.bgSprite.setSpritePosition(0, -1.0F, -1.3F);
        this.bgSprite.setSpriteFrame(0, 0, false);

        this.mainSprite.loadFrameSource("data/sprites/main_menu/main_menu.sprite");
        this.mainSprite.loadClip("data/sprites/main_menu/buttons" + fmt);
        this.mainSprite.loadClip("data/sprites/main_menu/play_selections" + fmt);
        // The clip name includes the current language id, so the language sprites reflect the
        // language in effect when load runs.
        this.mainSprite.loadClip("data/sprites/main_menu/languages" + Localization.getInstance().getLanguageId() + fmt);
        this.mainSprite.loadClip("data/sprites/main_menu/toggle" + fmt);
        this.mainSprite.loadClip("data/sprites/main_menu/purchasing" + fmt);
        this.mainSprite.loadClip("data/sprites/main_menu/purchasing_cursor" + fmt);

        for(int i = 0; i < mainSpriteCount; ++i) {
            this.mainSprite.addSprite();
            this.mainSprite.setSpriteClip(i, 0);
        }

        this.mainSprite.build(destination);

        this.subSprite.loadFrameSource("data/sprites/sub_menu/sub_menu.sprite");
        this.subSprite.loadClip("data/sprites/sub_menu/misc" + fmt);
        this.subSprite.loadClip("data/sprites/sub_menu/opponent_avatars" + fmt);
        this.subSprite.loadClip("data/sprites/sub_menu/cursor" + fmt);

        for(int i = 0; i < subSpriteCount; ++i) {
            this.subSprite.addSprite();
            this.subSprite.setSpriteClip(i, 0);
        }

        this.subSprite.build(destination);
    }

    /**
     * Draws back to front: background, main layer, sub layer, the page itself, then labels with
     * the font texture bound.
     */
    public void render(GL20 target) {
        this.bgSprite.draw(target);
        if (this.transitioning) {
            // During a fade, everything after the background is drawn with alpha equal to the
            // fader's progress, so the background itself never fades.
            Shaders.spriteShader.setUniform4fv("cColor", new float[]{1.0F, 1.0F, 1.0F, this.transition.getProgress()}, 0, 4);
        }

        if (this.mainCount > 0) {
            this.mainSprite.drawSprite(target, this.mainCount);
        }

        if (this.subCount > 0) {
            this.subSprite.drawSprite(target, this.subCount);
        }

        this.activePage.render(target);
        this.fontPage.bind(target);
        for(int i = 0; i < this.buttonCount; ++i) {
            this.labels.get(i).render(target);
        }

        if (this.transitioning) {
            // Restores opaque white so later sprite draws are not left tinted.
            Shaders.spriteShader.setUniform4fv("cColor", new float[]{1.0F, 1.0F, 1.0F, 1.0F}, 0, 4);
        }
    }

    public void handleTouches(List<TrailPoint> tracks) {
        // Touches are ignored during a fade. Only touch-downs are hit-tested; edges count as inside.
        if (!this.transitioning) {
            for (TrailPoint point : tracks) {
                if (point.type == 0) {
                    for (Unit unit : this.buttons) {
                        // Example: a button at x 100 with width 50 accepts touches at x 100
                        // through 150 inclusive, and the same test runs on y with the height.
                        if (!(point.x < unit.getX()) && !(point.x > unit.getX() + unit.getWidth())
                                && !(point.y < unit.getY()) && !(point.y > unit.getY() + unit.getHeight())) {
                            // True only for choices that leave the current page; the default
                            // branch lets the page react in place, without a fade.
                            boolean selected = false;
                            switch(unit.getScreenType()) {
                                case PLAY:
                                    this.nextState = MenuState.MENU_PLAY;
                                    selected = true;
                                    break;
                                case SETTINGS:
                                    this.nextState = MenuState.MENU_SETTINGS;
                                    selected = true;
                                    break;
                                case HOW_TO_PLAY:
                                    this.nextState = MenuState.MENU_HOW_TO_PLAY;
                                    selected = true;
                                    break;
                                // BACK goes from play to main, from the tournament sub-menu to
                                // play, and from settings or how-to-play to main. Leaving settings
                                // first saves progress and applies the sound toggle. It plays the
                                // cancel sound, so the confirm sound below is skipped for it.
                                case BACK:
                                    this.nextState = MenuState.MAIN;
                                    if (this.state == MenuState.MENU_PLAY) {
                                        this.nextState = MenuState.MAIN;
                                    } else if (this.state == MenuState.SUB_MENU_TOURNAMENT) {
                                        this.nextState = MenuState.MENU_PLAY;
                                    } else if (this.state == MenuState.MENU_SETTINGS) {
                                        this.progress.save();

                                        // A zero in the sound record's third field means sound
                                        // off.
                                        if (this.progress.findRecord(DataKey.SETTINGS, SettingKey.SOUND.ordinal()).third == 0) {
                                            this.sounds.disable();
                                        } else {
                                            this.sounds.enable();
                                        }
                                    }

                                    this.sounds.playSound(SoundEffect.sfx_cancel.ordinal());
                                    selected = true;
                                    break;
                                case TOURNAMENT_STUDENT:
                                case TOURNAMENT_SENSEI:
                                case TOURNAMENT_BEGINNER:
                                    // A locked tier plays cancel and may show the purchase notice.
                                    // The return exits the whole method, so later points in the
                                    // same touch list are not examined.
                                    if (!this.playPage.isUnlocked(unit.getScreenType())) {
                                        this.sounds.playSound(SoundEffect.sfx_cancel.ordinal());
                                        if (!this.progress.isCurrentLanguageUnlocked()) {
                                            this.callbacks.showPurchaseUnavailable();
                                        }

                                        return;
                                    }

                                    this.nextState = MenuState.SUB_MENU_TOURNAMENT;
                                    this.selectLevel(unit.getScreenType());
                                    selected = true;
                                    break;
                                case TRAINING_DUMMY:
                                    // Training choices record the mode on progress and set
                                    // actionDone, but still fade out like a page change.
                                    this.progress.setPlayMode();
                                    this.actionDone = true;
                                    selected = true;
                                    break;
                                case TRAINING_KUMITE:
                                    if (!this.playPage.isAdvancedUnlocked()) {
                                        this.sounds.playSound(SoundEffect.sfx_cancel.ordinal());
                                        return;
                                    }

                                    this.progress.setResultMode();
                                    this.actionDone = true;
                                    selected = true;
                                    break;
                                case OPPONENT_CONFIRM:
                                    // Until the opponent page reports a confirmation, the tap does
                                    // nothing.
                                    if (!this.tournamentPage.isConfirmed()) {
                                        return;
                                    }

                                    this.actionDone = true;
                                    selected = true;
                                    break;
                                case GS_SIGN_IN:
                                case GS_LEADERBOARDS:
                                case GS_ACHIEVEMENTS:
                                    // Service buttons go straight to the callbacks and return: no
                                    // sound, no fade, and remaining touches are skipped.
                                    this.callbacks.onServiceAction(unit.getScreenType(), -1);
                                    return;
                                case EXIT:
                                    this.callbacks.exitGame();
                                    selected = true;
                                    break;
                                default:
                                    // Other button types are handled by the page itself; state and
                                    // fade are untouched.
                                    this.activePage.select(unit);
                            }

                            if (selected) {
                                if (unit.getScreenType() != ScreenType.BACK) {
                                    this.sounds.playSound(SoundEffect.sfx_confirm.ordinal());
                                }

                                // The actual page switch waits for onDone after this fade-out.
                                this.state = MenuState.CHANGING;
                                this.transition.fadeOut(stepDuration);
                                this.transitioning = true;
                                // The tip is stopped when leaving the main page; applyState starts
                                // it again whenever main becomes active.
                                if (this.activePage == this.mainPage) {
                                    this.callbacks.stopTip();
                                }
                            }
                            // Only the first button under the touch is handled.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps the tier to a slot index: beginner 0, student 1, sensei 2; any other type leaves the
     * slot unchanged.
     */
    private void selectLevel(ScreenType type) {
        switch(type) {
            case TOURNAMENT_BEGINNER:
                this.progress.setSelectedSlot(0);
                break;
            case TOURNAMENT_STUDENT:
                this.progress.setSelectedSlot(1);
                break;
            case TOURNAMENT_SENSEI:
                this.progress.setSelectedSlot(2);
        }

    }

    /**
     * Releases the GL resources that loadTextures created: the three players plus the pages'
     * portraits and tutorial sprite.
     */
    public void dispose(GL20 target) {
        this.bgSprite.dispose(target);
        this.mainSprite.dispose(target);
        this.subSprite.dispose(target);
        this.tournamentPage.disposePortraits(target);
        this.howToPlayPage.disposeSprite(target);
    }

    /**
     * The background and sub layers use the RGBA4444 loader while the main layer uses loadTexture;
     * both get the same quality value.
     */
    public void loadTextures(GL20 target, int quality) {
        this.bgSprite.loadTextureRgba4444(target, quality);
        this.mainSprite.loadTexture(target, quality);
        this.subSprite.loadTextureRgba4444(target, quality);

        this.tournamentPage.loadPortraits(target, quality);
        this.howToPlayPage.loadSprite(target, quality);
    }

    /**
     * Only the tournament and how-to-play pages get per-frame updates. The fader is updated last,
     * so onDone and a page switch can happen inside this call.
     */
    public void update(int elapsed) {
        this.scrollBackground(elapsed);
        if (this.activePage == this.tournamentPage) {
            this.tournamentPage.update(elapsed);
        } else if (this.activePage == this.howToPlayPage) {
            this.howToPlayPage.update(elapsed);
        }

        this.mainSprite.updateAll(elapsed);
        this.transition.update(elapsed);
    }

    // Scrolls the menu background vertically, wrapping the offset at 20000.
    private void scrollBackground(int elapsed) {
        this.scrollOffset += elapsed;
        if (this.scrollOffset > scrollWrap) {
            this.scrollOffset -= scrollWrap;
        }

        // Worked numbers: offset 0 gives 0.85 * 0.8 = 0.68, offset 10000 gives 0.255, and offset
        // 20000 gives -0.17. The background slides from 0.68 down to -0.17, then jumps back after
        // the wrap.
        float scroll = 0.85F * (0.8F - (float)this.scrollOffset / scrollWrap);
        this.bgSprite.setSpritePosition(0, 0.0F, scroll);
        this.bgSprite.setSpriteFrame(0, 0, false);
    }

    /**
     * Polled by the owner to know when a menu choice should leave the menu.
     */
    public boolean isDone() {
        return this.actionDone;
    }

    // Fader callback: after a fade-out the next page is shown and faded in, after a fade-in the transition ends.
    @Override
    public void onDone() {
        // After a fade-out, a shop target while no pricing request is pending goes to
        // handleShopRequest instead. The screen then stays faded out with transitioning still
        // true, since no fade-in is started.
        if (this.transition.getState() == FadeState.FADE_OUT) {
            boolean go = true;

            if (this.nextState == MenuState.MENU_INVENTORY_SHOP && !this.callbacks.waitingForPricing) {
                this.callbacks.handleShopRequest();
                go = false;
            }

            if (go) {
                this.transition.fadeIn(stepDuration);
                this.applyState();
            }
        } else {
            // End of a fade-in: the fader is cleared and touches are accepted again.
            this.transition.clear();
            this.transitioning = false;
        }

    }

    /**
     * States without a page, such as CHANGING and MENU_INVENTORY_SHOP, keep the previous page but
     * still re-layout it. Counts and the button list are always re-read from whichever page is
     * active.
     */
    private void applyState() {
        this.state = this.nextState;
        switch(this.state) {
            case MAIN:
                this.activePage = this.mainPage;
                break;
            case MENU_PLAY:
                this.activePage = this.playPage;
                break;
            case MENU_HOW_TO_PLAY:
                this.activePage = this.howToPlayPage;
                break;
            case MENU_SETTINGS:
                this.activePage = this.settingsPage;
                break;
            case SUB_MENU_TOURNAMENT:
                this.activePage = this.tournamentPage;
                break;
            default:
                break;
        }

        this.activePage.layout();
        this.mainCount = this.activePage.getMainCount();
        this.subCount = this.activePage.getSubCount();
        this.buttonCount = this.activePage.getButtonCount();
        this.buttons = this.activePage.getItems();
        if (this.activePage == this.mainPage) {
            this.callbacks.startTip();
        }

    }

    /**
     * Forwards to the how-to-play page's sprite binding.
     */
    public void bindTutorialPage(GL20 target) {
        this.howToPlayPage.bindSprite(target);
    }

    /**
     * Switches to main at once and fades in without a preceding fade-out; transitioning is left as
     * it was.
     */
    public void returnToMain() {
        this.nextState = MenuState.MAIN;
        this.transition.fadeIn(stepDuration);
        this.applyState();
    }
}
