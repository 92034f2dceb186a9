package com.belnetix.font.io;

import app.anim.AnimationPlayer;
import com.belnetix.model.AnimEntry;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Contains a static helper method for loading scene data.
 */
public class SceneLoader {
    /**
     * Load sprite and animation information based on the supplied scene number.
     * @param scene     number of the scene to load
     * @param player    animation player to load files into
     * @param points    receives the position information of each scene layer
     * @param ext       animation file extension to append
     */
    public static void loadScene(int scene, AnimationPlayer player, List<AnimEntry> points, String ext) {
        FileHandle file;
        BufferedReader reader;
        // Scene 3 reads data/scenes/scene3.ldf and loads clips and sprites from
        // data/sprites/scenes/scene3/.
        String filename = "data/scenes/scene" + scene + ".ldf", animPath = "data/sprites/scenes/scene" + scene + "/";
        String line;
        String[] val, pos;
        List<String> spriteList, animList;
        int layerCount = 0;

        spriteList = new ArrayList<String>();
        animList = new ArrayList<String>();

        try {
            file = Gdx.files.internal(filename);
            reader = new BufferedReader(new InputStreamReader(file.read()));

            while (reader.ready()) {
                line = reader.readLine();

                if (line != null && line.length() > 0) {
                    if (line.startsWith("CREATE_SCENE_LAYER")) {
                        //read in the data for a single scene layer
                        val = line.split(" ");
                        player.addSprite(spriteList.indexOf(val[1]));
                        player.setSpriteClip(layerCount, animList.indexOf(val[2]));

                        line = reader.readLine();
                        pos = line.split(" ");

                        // The position line holds two or three floats; a third selects the
                        // three-argument AnimEntry.
                        AnimEntry t = (pos.length > 2) ? new AnimEntry(  Float.parseFloat(pos[0]),
                                                                         Float.parseFloat(pos[1]),
                                                                         Float.parseFloat(pos[2])) :
                                                         new AnimEntry(  Float.parseFloat(pos[0]),
                                                                         Float.parseFloat(pos[1]));

                        //set position and look for loop
                        points.add(t);

                        // Looping is marked on both the player sprite and the entry, so readers of
                        // points see it.
                        if (val.length > 3 && val[3].equals("LOOP")) {
                            player.setSpriteLooped(layerCount, true);
                            t.looping = true;
                        }

                        player.setSpritePosition(layerCount, t.x, t.y);
                        layerCount++;
                    } else if (line.startsWith("LOAD_ANIM_LAYER")) {
                        //load and save animations
                        line = line.replace("LOAD_ANIM_LAYER ", "");
                        val = line.split(" ");
                        animList.add(val[0]);
                        // val[1] names a sprite template, which must be loaded earlier or -1 is
                        // passed.
                        player.loadClip(animPath + val[0] + ext, spriteList.indexOf(val[1]));
                    } else if (line.startsWith("LOAD_SPRITE_TEMPLATE")) {
                        //create a sprite template for each of the elements
                        line = line.replace("LOAD_SPRITE_TEMPLATE ", "");
                        spriteList.add(line);
                        // Unlike menus, scene templates live in the scene's own folder.
                        line = animPath + line;
                        line = line + ".sprite";

                        player.loadFrameSource(line);
                    }
                }
            }

            reader.close();
        } catch (IOException e) {
            //do nothing
        }

        spriteList.clear();
        animList.clear();
    }
}
