/*
 * Base for game screens: holds the game, saved settings, audio, backdrop, screen size and an
 * orthographic camera shared by subclasses. render sets the clear color, recentres the camera,
 * then compiles and configures the sprite, solid and mask shaders. Camera setup must come first
 * because applyCameraUniforms reads camera.combined. Subclasses supply the lifecycle, input and
 * drawing steps.
 */
package com.belnetix.screen;

import app.ScreenScaler;
import app.Shaders;
import app.SoundManager;

import com.belnetix.font.KarateGame;
import com.belnetix.fight.DataKey;
import com.belnetix.fight.SaveData;
import com.belnetix.fight.SettingKey;
import com.belnetix.font.input.TrailPoint;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import java.util.List;

public abstract class BaseScreen {
    protected KarateGame game;
    protected SaveData settings;
    protected ScreenScaler backdrop;
    protected SoundManager audio;
    int width;
    int height;
    OrthographicCamera camera;
    ShaderProgram shader;
    /**
     * Set by subclasses; StartupScreen uses the backdrop height.
     */
    float scale;

    public BaseScreen(KarateGame new_game, SaveData settings, SoundManager new_audio, ScreenScaler new_backdrop, int new_w, int new_h) {
        game = new_game;
        this.settings = settings;
        backdrop = new_backdrop;
        audio = new_audio;
        width = new_w;
        height = new_h;
        camera = new OrthographicCamera(new_w, new_h);
    }

    /**
     * Only sets the clear color and leaves clearing to callers; Shaders.compileShaders is called
     * again on every render.
     */
    public void render(GL20 gl, int new_w, int new_h) {
        int w = width;
        int h = height;

        gl.glClearColor(0, 0, 0.1f, 1);

        setupCamera(gl);
        setupShaders();
    }

    /**
     * A failed compile throws with the shader logs. The mask shader is given alpha threshold 0.5
     * and solid 0.
     */
    private void setupShaders() {
        boolean compiled = Shaders.compileShaders();
        if(!compiled){
            throw new IllegalStateException(Shaders.getShaderLogs());
        }

        shader = Shaders.spriteShader;
        applyCameraUniforms(Shaders.spriteShader);
        applyCameraUniforms(Shaders.solidShader);
        applyCameraUniforms(Shaders.maskShader);

        Shaders.maskShader.begin();
        Shaders.maskShader.setUniformf("alphaThreshold", 0.5f);
        Shaders.maskShader.setUniformf("solid", 0.0f);
        Shaders.maskShader.end();
    }

    /**
     * Updates the camera before reading combined, and resets cColor to opaque white (1,1,1,1).
     */
    private void applyCameraUniforms(ShaderProgram shader){
        shader.begin();
        camera.update();
        shader.setUniformMatrix("uMVPMatrix", camera.combined);
        shader.setUniform4fv("cColor",new float[]{1,1,1,1},0, 4);
        shader.end();
    }

    /**
     * setToOrtho puts the camera at the view centre, and moving it back to the origin makes world
     * (0,0) the screen centre, so the view spans -width/2 to width/2, which StartupScreen's
     * overlay relies on. The camera is also published through Shaders.camera.
     */
    private void setupCamera(GL20 gl) {
        camera.setToOrtho(false, width, height);
        camera.position.set(0,0,0);
        Shaders.camera = camera;
    }

    /**
     * Debug mode forces quality 3; otherwise the third value of the QUALITY settings record is
     * used.
     */
    public int getQuality() {
        if(!KarateGame.debugMode)
            return settings.findRecord(DataKey.SETTINGS, SettingKey.QUALITY.ordinal()).third;
        else
            return 3;
    }

    public abstract void init();
    public abstract void update(long dt);
    public abstract void handleInput(List<TrailPoint> inputTrail);
    public abstract void resume();
    public abstract void pause();
    public abstract void draw();
    public abstract void dispose();
}
