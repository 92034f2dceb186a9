/*
 * Loads a scene's sprites and one AnimEntry per sprite by scene id, builds them, and then drives
 * them. startLooping starts the looping entries, advance sets each animated sprite's x and frame,
 * and seekTo passes time to every sprite. List index i is also sprite slot i. Call loadTexture
 * before draw.
 */
package com.belnetix.fight;

import com.badlogic.gdx.graphics.GL20;

import app.FileNames;
import app.anim.AnimationPlayer;
import app.trail.TrailMesh;
import com.belnetix.font.io.SceneLoader;
import com.belnetix.model.AnimEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Updates back/foreground animations with scene effects.
 */
public class SceneAnimator {
	
	AnimationPlayer sprite;
	List<AnimEntry> animEntries;
	
	public SceneAnimator(GL20 gl, int sceneId, float scale) {
		sprite = new AnimationPlayer("data/sprites/scenes/scene" + sceneId + "/scene" + sceneId + FileNames.getStdfExtension(), scale);
		animEntries = new ArrayList<AnimEntry>();
		
		SceneLoader.loadScene(sceneId, sprite, animEntries, ".xsanim");
		
		sprite.build(gl);
	}

	public void draw(GL20 gl) {
		sprite.draw(gl);
	}

	/**
	 * Passes the value to updateAll as a single time step.
	 */
	public void seekTo(int elapsed) {
		sprite.updateAll(elapsed);
	}

	public void loadTexture(GL20 gl, int quality) {
		sprite.loadTexture(gl, quality);
	}

	public void dispose(GL20 gl) {
		sprite.dispose(gl);
	}

	public void startLooping() {
		for (int i = 0; i < animEntries.size(); i++) {
			AnimEntry entry = animEntries.get(i);
			if (entry.looping) {
				sprite.setSpriteFrame(i, 0, true);
			}
		}
	}

	public void advance(float dt) {
		for (int i = 0; i < animEntries.size(); i++) {
			AnimEntry entry = animEntries.get(i);
			if (entry.animated) {
				// X is computed from baseScale on each call, not accumulated: base 1.0, speed
				// 0.1 and dt 2 give 0.8.
				sprite.setSpriteX(i, entry.baseScale - entry.scaleSpeed * dt);
				
				if (!entry.looping) {
					// Non-looping entries are held on frame 0 on every call; looping ones are
					// reset to their current frame and keep playing.
					sprite.setSpriteFrame(i, 0, false);
				} else {
					TrailMesh frame = sprite.getSprite(i);
					sprite.setSpriteFrame(i, frame.getCurIndex(), true);
				}
			}
		}
	}
}
