package com.belnetix.font.io;

import app.anim.AnimationPlayer;
import app.trail.Vec2;
import com.belnetix.model.Unit;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Contains a static helper method for loading menus.
 */
public class MenuLoader {
    /**
     * Open and parse a corresponding menu loader file.
     * @param player        animation player to load animations into
     * @param origin        origin used to offset item positions
     * @param items         clickable menu items to populate
     * @param ext           file extension of animations to load
     */
    public static void loadMenu(AnimationPlayer player, Vec2 origin, List<Unit> items, String ext) {
        FileHandle file;
        BufferedReader reader;

        // The menu definition and animation folder are fixed paths.
        String str, filename = "data/sprites/gui/gui_items.mdf", animPath = "data/sprites/gui/items/";
        String[] val, pos;
        List<String> animList, spriteList;
        boolean flag;
        int spriteCount = 0;

        animList = new ArrayList<String>();
        spriteList = new ArrayList<String>();

        try {
            file = Gdx.files.internal(filename);
            reader = new BufferedReader(new InputStreamReader(file.read()));

            // ready() only reports buffered input; readLine may return null, hence the check
            // below.
            while (reader.ready()) {
                str = reader.readLine();

                if (str != null && str.length() > 0) {
                    // Each item is two lines: this header and a following position line.
                    if (str.startsWith("CREATE_CLICKABLE_MENU_ITEM") || str.startsWith("CREATE_STATIC_MENU_ITEM")) {
                        //read in the data for a single menu item
                        flag = false;

                        if (str.startsWith("CREATE_CLICKABLE_MENU_ITEM")) {
                            //deal with a clickable item
                            str = str.replace("CREATE_CLICKABLE_MENU_ITEM ", "");
                            flag = true;
                        } else {
                            //deal with a static item
                            str = str.replace("CREATE_STATIC_MENU_ITEM ", "");
                        }

                        //read a single entry for the sprite
                        val = str.split(" ");
                        player.addSprite(spriteList.indexOf(val[0]));
                        // spriteCount is the index of the sprite just added, counting items in
                        // file order.
                        player.setSpriteClip(spriteCount, animList.indexOf(val[1]));

                        //clickable entries have a name string at the end of the first line
                        pos = reader.readLine().split(" ");

                        // Clickable position line: x, y, two pass-through values, then origin
                        // factors. Static: x, y, origin factors. Example: x 10, origin.x 400,
                        // factor 0.5 gives 210.
                        if (flag) {
                            // The Unit gets the same position as the sprite; pos[2] and pos[3]
                            // pass through unchanged.
                            items.add(new Unit(val[2],
                                      spriteCount,
                                      Float.parseFloat(pos[0]) + (origin.x * Float.parseFloat(pos[4])),
                                      Float.parseFloat(pos[1]) + (origin.y * Float.parseFloat(pos[5])),
                                      Float.parseFloat(pos[2]),
                                      Float.parseFloat(pos[3])));

                            player.setSpritePosition(spriteCount, Float.parseFloat(pos[0]) + (origin.x * Float.parseFloat(pos[4])),
                                                                  Float.parseFloat(pos[1]) + (origin.y * Float.parseFloat(pos[5])));
                        } else {
                            player.setSpritePosition(spriteCount,  Float.parseFloat(pos[0]) + (origin.x * Float.parseFloat(pos[2])),
                                                                   Float.parseFloat(pos[1]) + (origin.y * Float.parseFloat(pos[3])));
                        }

                        spriteCount++;
                    } else if (str.startsWith("LOAD_ANIMATION")) {
                        //load and save animations
                        str = str.replace("LOAD_ANIMATION ", "");
                        val = str.split(" ");
                        // The animation's index is its position in animList; val[1] is parsed as
                        // an integer for loadClip.
                        animList.add(val[0]);
                        player.loadClip(animPath + val[0] + ext, Integer.parseInt(val[1]));
                    } else if (str.startsWith("LOAD_SPRITE_TEMPLATE")) {
                        //create a sprite template for each of the elements
                        str = str.replace("LOAD_SPRITE_TEMPLATE ", "");
                        // Templates are stored by bare name and loaded from
                        // data/sprites/gui/<name>.sprite.
                        spriteList.add(str);
                        str = "data/sprites/gui/" + str + ".sprite";

                        player.loadFrameSource(str);
                    }
                }
            }

            reader.close();
        } catch (IOException e) {
            //do nothing
        }

        // The name lists are only needed to resolve indices during parsing.
        spriteList.clear();
        animList.clear();
    }
}
