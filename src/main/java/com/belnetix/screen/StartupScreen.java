/*
 * Startup and title screen: waits out a delay, then shows the title sprites, plays the main music
 * and blinks a start label until the player taps. update moves the stage on by elapsed time,
 * handleInput reacts to touch-downs, and onIndex, registered as sprite 1's listener, switches to
 * the looping title clips. tapCount carries a tap through resume back to update, which then
 * changes to the menu screen. elapsed serves in turn as the stage timer, the logo-skip timer and
 * the blink timer.
 */
package com.belnetix.screen;

import app.Alignment;
import app.FileNames;
import app.FontRenderer;
import app.Localization;
import app.Point3i;
import app.ScreenScaler;
import app.SoundManager;
import app.anim.AnimationPlayer;
import app.trail.IndexListener;
import app.trail.TexturedQuad;

import com.belnetix.font.GameScreen;
import com.belnetix.font.KarateGame;
import com.belnetix.fight.DataKey;
import com.belnetix.fight.SaveData;
import com.belnetix.fight.SettingKey;
import com.belnetix.font.input.TrailPoint;
import com.belnetix.model.MusicTrack;
import com.belnetix.model.SoundEffect;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;

import java.util.List;

public class StartupScreen extends BaseScreen implements IndexListener {
    AnimationPlayer sprite;
    TexturedQuad overlay;
    FontRenderer label;

    StartupStage stage;
    /**
     * 0 before any tap and 1 after the title tap, then raised by each resume call; update leaves
     * for the menu at 2.
     */
    int tapCount;
    boolean tapPending;
    long elapsed;
    private final int titleBlinkPeriod = 1200;
    /**
     * Milliseconds per stage, indexed by StartupStage ordinal: 1000 for STARTUP_DELAY and 7500 for
     * AZTEC_LOGO. TITLE_SCREEN has no entry, and update never looks it up for that stage.
     */
    int[] stageDurations = { 1000, 7500 };

    /**
     * Logo taps count only after 500 ms and before 7500 − 1500 = 6000 ms.
     */
    int logoMinTime = 500;
    int logoSkipWindow = 1500;
    boolean logoSkipped;
    boolean blinkOn = false;

    public StartupScreen(KarateGame new_game, SaveData settings, SoundManager new_audio, ScreenScaler new_backdrop, int new_w, int new_h) {
        super(new_game, settings, new_audio, new_backdrop, new_w, new_h);
    }

    @Override
    public void init() {
        GL20 gl = Gdx.graphics.getGL20();

        scale = backdrop.getHeight();

        // Covers the whole screen because the camera puts the origin at the centre.
        overlay = new TexturedQuad(scale, - width/2, - height/2, width, height);
        sprite = new AnimationPlayer(
                "data/sprites/startup/startup" + FileNames.getStdfExtension(),
                scale);
        loadSprites(gl);

        // Reset here so that calling init again restarts the sequence.
        stage = StartupStage.STARTUP_DELAY;
        elapsed = 0;
        tapCount = 0;
        logoSkipped = false;

        label = new FontRenderer(
                backdrop.getHeight() * 0.05f * 16,
                Alignment.CENTER,
                backdrop.getHeight()/2,
                2.0f);
        label.load("data/fonts/latin1.glyphs");
    }

    /**
     * The clip numbers later passed to setSpriteClip (0 to 4) follow the order of these loadClip
     * calls, so keep the order in step with them. All three sprites start on clip 0, the first one
     * loaded.
     */
    private void loadSprites(GL20 gl) {
        String xsanimFileExt = FileNames.getXsanimExtension();

        sprite.loadFrameSource("data/sprites/startup/startup.sprite");
        sprite.loadClip("data/sprites/startup/null" + xsanimFileExt);
        sprite.loadClip("data/sprites/startup/startup_bg" + xsanimFileExt);
        sprite.loadClip("data/sprites/startup/startup_fg" + xsanimFileExt);
        sprite.loadClip("data/sprites/startup/startup_fg_loop" + xsanimFileExt);
        sprite.loadClip("data/sprites/startup/startup_fg_languages" + xsanimFileExt);

        sprite.addSprite();
        sprite.addSprite();
        sprite.addSprite();

        sprite.build(gl);

        sprite.setSpriteClip(0, 0);
        sprite.setSpriteClip(1, 0);
        sprite.setSpriteClip(2, 0);
    }

    @Override
    public void update(long dt) {
        if(stage != StartupStage.TITLE_SCREEN) {
            // Example: with 16 ms frames elapsed passes 1000 after 63 frames (1008), so the title
            // appears about one second in. Only STARTUP_DELAY has a transition, and other stages
            // just restart their timer.
            elapsed += (int) dt;

            int transLength = stageDurations[stage.ordinal()];

            if(elapsed > transLength) {
                elapsed = 0;

                switch(stage){
                    case STARTUP_DELAY:
                        stage = StartupStage.TITLE_SCREEN;
                        // Sprite 0 loops clip 1 and sprite 1 plays clip 2, reporting to onIndex.
                        sprite.setSpriteLooped(0, true);
                        sprite.setSpritePosition(0, 0.5f, 0.3f);
                        sprite.setSpriteClip(0, 1);
                        sprite.setSpriteClip(1, 2);
                        sprite.setSpriteListener(1, this);
                        enterTitleScreen();
                        break;
                }
            }

            // Taps made before the title screen are discarded.
            tapPending = false;
        } else {
            // Reached on the first update after resume has raised tapCount from 1 to 2.
            if(tapCount >= 2) {
                game.setScreen(GameScreen.MENU_SCREEN);
            }

            elapsed += (int) dt;
            // Toggles about every 1.2 s and drops the overshoot, so 1210 resets to 0 rather than
            // 10.
            if(elapsed > titleBlinkPeriod) {
                elapsed = 0;
                blinkOn = !blinkOn;
            }
            sprite.updateAll((int) dt);
        }
    }

    private void enterTitleScreen() {
        // third holds the sound setting: 0 mutes all audio, and any other value starts the music.
        // Looping is set first so it holds in either case.
        Point3i sound = settings.findRecord(DataKey.SETTINGS, SettingKey.SOUND.ordinal());

        audio.setMusicLooping(MusicTrack.main_song.ordinal(), true);
        if(sound.third == 0) {
            audio.disable();
        } else {
            audio.enable();
            audio.playMusic(MusicTrack.main_song.ordinal());
        }
    }

    @Override
    public void resume() {
        GL20 gl = Gdx.graphics.getGL20();

        gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        camera.update();
        shader.begin();
        shader.setUniformMatrix("uMVPMatrix", camera.combined);

        // Sprites stay hidden during the delay stage.
        if(stage != StartupStage.STARTUP_DELAY) {
            sprite.draw(gl);
        }
        if(blinkOn) {
            label.render(gl);
        }

        backdrop.render(gl);

        // Once tapped, the darkened overlay and the loading label cover the frame, and tapCount
        // climbs on each call so update can leave for the menu.
        if(tapCount > 0) {
            overlay.renderColor(gl, 0, 0, 0);
            label.render(gl);
            tapCount++;
        }

        shader.end();
    }

    @Override
    public void pause() {
        audio.pauseMusic(MusicTrack.main_song.ordinal());
    }

    @Override
    public void draw() {
        GL20 gl = Gdx.graphics.getGL20();

        // Must run first, because label.setShader below uses the shader that render assigns.
        render(gl, width, height);

        label.setShader(shader);
        gl.glClearColor(0, 0, 0, 1);
        gl.glEnable(GL20.GL_TEXTURE_2D);
        gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL20.GL_BLEND);

        // Textures are uploaded at the chosen quality, which is 3 in debug mode.
        int q = getQuality();
        sprite.loadTexture(gl, q);
        label.createTexture(gl, q);

        if(stage == StartupStage.TITLE_SCREEN) {
            audio.playMusic(MusicTrack.main_song.ordinal());
        }
    }

    @Override
    public void dispose() {
        GL20 gl = Gdx.graphics.getGL20();
        sprite.dispose(gl);
        label.dispose(gl);
    }

    @Override
    public void handleInput(List<TrailPoint> inputTrail) {
        for(TrailPoint trailPoint : inputTrail) {
            // Only touch-downs count.
            if(trailPoint.type == 0) {
                if(stage == StartupStage.AZTEC_LOGO) {
                    // Jump to the last part of the logo stage, once per stage
                    if(!logoSkipped && elapsed > logoMinTime &&
                            elapsed < (stageDurations[StartupStage.AZTEC_LOGO.ordinal()] - logoSkipWindow)) {

                        elapsed = stageDurations[StartupStage.AZTEC_LOGO.ordinal()] - logoSkipWindow;
                        logoSkipped = true;
                        sprite.resetSprite(0);
                    }
                } else if(stage == StartupStage.TITLE_SCREEN && tapCount == 0) {
                    tapCount++;
                    overlay.setAlpha(0.5f);
                    label.resetAlignment();
                    // The loading text replaces the label contents and is fitted to a box sized
                    // from width and height divided by scale.
                    label.drawFitted(Localization.getInstance().translate("LOADING_TEXT"), 0.185f * width / scale, 0.45f * height / scale, 1.5f, 0.65f);
                    audio.playSound(SoundEffect.sfx_confirm.ordinal());
                }
            }
        }
    }

    @Override
    public void onIndex(int code) {
         // Stops further callbacks from sprite 1, then loops clip 3 on sprite 1 and clip 4 on
         // sprite 2.
         sprite.setSpriteListener(1, null);
         sprite.setSpriteLooped(1, true);
         sprite.setSpriteClip(1, 3);
         sprite.setSpriteLooped(2, true);
         sprite.setSpriteClip(2, 4);
         label.setLineSpacing(0.04f);
         label.buildVertices(Localization.getInstance().translate("TAP_START_TEXT"), 0.475f, - 0.2f, 1.8f);

         // Restarts the blink timer, so the first toggle comes a full 1200 ms after the switch.
         elapsed = 0;
    }
}
