/*
 * Builds and draws the fight scene for the current level: a backdrop, player and opponent sprites,
 * level sounds, an action script and a stage, which is a KnockoutMatch in result mode and a
 * MatchStage otherwise. The stage is created before the sprites are bound so it can receive their
 * events. advance moves the backdrop, stage, sprites and audio by the same elapsed time. render
 * draws the backdrop, a masked pass through the camera, then both fighters. loadTextures must run
 * on the GL context before drawing, and dispose frees the same resources.
 */
package com.belnetix.fight;

import app.FileNames;
import app.Shaders;
import app.SoundManager;
import app.anim.AnimationPlayer;
import com.belnetix.menu.Progression;
import com.belnetix.menu.Shake;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Matrix4;

public class MatchScene {

    private boolean needsCamera = true;
    Matrix4 transform = new Matrix4();
    /**
     * Per-scene values from Progression; renderCamera reads them and setOffset writes indexes 3
     * and 4.
     */
    float[] sceneParams;
    float scale;
    private SceneAnimator backdrop;
    private AnimationPlayer playerSprite;
    private AnimationPlayer opponentSprite;
    SoundManager audio;
    /**
     * Rank colours for the belt tint; null selects the plain player texture.
     */
    int[] beltColors;
    private FighterAnimations actionScript;
    MatchStage stage;

    public MatchScene(SaveData settings, GL20 gl, PromptController board, MatchResultsOverlay scoreboard, MatchController controller, Shake shake, SoundManager sfx, float x, float scale, boolean music) {
        int level = settings.getMode();
        int opponent_scene = Progression.getOpponentScene(level);
        this.sceneParams = Progression.getSceneParams(opponent_scene);
        int opponent_index = Progression.getOpponentIndex(level);

        this.scale = scale;
        String opponent_name = Progression.getOpponentStyle(level);

        this.backdrop = new SceneAnimator(gl, opponent_scene, scale);
        this.playerSprite = new AnimationPlayer("data/sprites/chars/karateka/karateka" + FileNames.getStdfExtension(), scale);
        this.opponentSprite = new AnimationPlayer("data/sprites/chars/" + opponent_name + "/" + opponent_name + FileNames.getStdfExtension(), scale);

        this.audio = sfx;
        this.beltColors = settings.getRankColors();

        // Without music the sound manager is disabled and the level sound file is not loaded.
        if (music) {
            sfx.loadAll("data/levels/level" + opponent_index + "/sounds.ldf");
            sfx.enable();
        } else {
            sfx.disable();
        }

        this.actionScript = new FighterAnimations("data/levels/level" + opponent_index + "/actions.ldf", playerSprite, opponentSprite, sfx.getSoundNames());

        if (settings.isResultMode()) {
            this.stage = new KnockoutMatch(actionScript, board, scoreboard, controller, backdrop, sfx, scale);
        } else {
            this.stage = new MatchStage(actionScript, board, scoreboard, controller, backdrop, sfx, scale);
        }

        // Result mode adds nine extra opponent sprites, which refresh then puts on the intro clip.
        if (settings.isResultMode()) {
            setupPalette(scale);
        }

        playerSprite.build(gl, true);
        // Each sprite reports to the stage with its Side ordinal as id.
        playerSprite.setSpriteListener(0, stage, Side.PLAYER.ordinal());

        opponentSprite.build(gl, true);
        opponentSprite.setSpriteListener(0, stage, Side.OPPONENT.ordinal());
        opponentSprite.setSpriteVisible(0, true);

        if (settings.isResultMode()) {
            refresh();
        }

        int shakeDelay = Progression.getTakedownShakeDelay(opponent_index);
        stage.bindSprites(playerSprite, opponentSprite, shake, shakeDelay);
    }

    public void render(GL20 gl) {
        backdrop.draw(gl);

        if (needsCamera) {
            renderCamera(gl);
        }

        // The side with the advantage is drawn last so it appears on top.
        if (stage.getAdvantageSide() == Side.PLAYER) {
            opponentSprite.draw(gl);
            playerSprite.draw(gl);
        } else {
            playerSprite.draw(gl);
            opponentSprite.draw(gl);
        }
    }

    public void loadTextures(GL20 gl, int quality) {
        // With rank colours the belt mask is tinted; otherwise the plain texture is loaded.
        if (beltColors != null) {
            playerSprite.tintTexture(gl, quality, "data/sprites/chars/karateka/beltMask" + FileNames.getStdfExtension(), beltColors);
        } else {
            playerSprite.loadTexture(gl, quality);
        }
        opponentSprite.loadTexture(gl, quality);
        backdrop.loadTexture(gl, quality);
    }

    public void dispose(GL20 gl) {
        playerSprite.dispose(gl);
        opponentSprite.dispose(gl);
        backdrop.dispose(gl);
    }

    /**
     * Every part advances by the same elapsed value to keep backdrop, stage, sprites and sound in
     * step.
     */
    public void advance(int elapsed) {
        backdrop.seekTo(elapsed);
        stage.advance(elapsed);
        playerSprite.updateAll(elapsed);
        opponentSprite.updateAll(elapsed);
        audio.update(elapsed);
    }

    /**
     * Adds sprites 1 to 9 beside the main one, spaced 0.1 apart in x from 0.0 to 0.8, all at y
     * 1.0.
     */
    private void setupPalette(float scale) {
        for (int i = 0; i < 9; i++) {
            opponentSprite.addSprite();
            opponentSprite.setSpritePosition(i + 1, i * 0.1f, 1.0f);
        }
    }

    public void refresh() {
        // Covers every sprite, including those added by setupPalette, which have no clip yet.
        for (int i = 0; i < opponentSprite.getSpriteCount(); i++) {
            opponentSprite.setSpriteVisible(i, true);
            opponentSprite.setSpriteClip(i, FighterClip.INTRO.ordinal());
            opponentSprite.setSpriteFrame(i, 0);
            opponentSprite.setSpriteX(i, 2.0f);
        }
    }

    public MatchStage getStage() {
        return stage;
    }

    /**
     * Sets the backdrop looping.
     */
    public void update() {
        backdrop.startLooping();
    }

    private void renderCamera(GL20 gl) {
        OrthographicCamera c = Shaders.camera;
        // Refreshes the combined matrix before it is multiplied below.
        c.update();

        // sceneParams holds: [0] vertical scale, [1] y offset multiplied by scale, [2] passed to
        // drawMasked, [3] x offset, [4] extra y. With [1]=10, scale 2 and [4]=5, the y shift is
        // 25.
        transform.setToScaling(1.0f, sceneParams[0], 1.0f);
        transform.translate(sceneParams[3], sceneParams[1] * scale + sceneParams[4], 0);

        Shaders.maskShader.begin();
        Shaders.maskShader.setUniformf("alphaThreshold", 1.0f);

        // libGDX Matrix4.mul changes c.combined in place, so the camera matrix holds the scene
        // transform until the update at the end.
        Shaders.maskShader.setUniformMatrix("uMVPMatrix", c.combined.mul(transform));

        Shaders.maskShader.end();

        playerSprite.drawMasked(gl, 0, 0, 0, sceneParams[2], true);
        opponentSprite.drawMasked(gl, 0, 0, 0, sceneParams[2], true);

        // Recomputes combined to undo the multiply above for later drawing.
        c.update();
    }

    /**
     * Moves the masked pass in renderCamera by writing its x offset and extra y.
     */
    public void setOffset(float x, float y) {
        sceneParams[3] = x;
        sceneParams[4] = y;
    }
}
