package com.belnetix.font.io;

import app.anim.AnimationPlayer;
import com.belnetix.fight.FighterMove;
import com.belnetix.model.FighterAction;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Contains helper methods for loading action directory files.  Action files contain program logic
 * that allows the application to quickly assemble combinations of fighter moves and animation sequences
 * from pre-set values.
 */
public class ActionLoader {

    /**
     * Open and parse a provided action directory file.
     * @param filename          name of the file to open
     * @param fileType          file type of animation clips
     * @param folder            image folder to load sprite clips from
     * @param playerActions     actions to load for the player
     * @param opponentActions   actions to load for the opponent
     * @param playerAnim        animation player for playing player animations
     * @param opponentAnim      animation player for playing opponent animations
     * @param actionsList       references for any additional actions
     */
    public static void loadActions(String filename, String fileType, String folder,
                                   List<FighterAction> playerActions, List<FighterAction> opponentActions,
                                   AnimationPlayer playerAnim, AnimationPlayer opponentAnim, List<String> actionsList) {
        //open the actions file and load associated animations
        FileHandle file;
        BufferedReader reader;
        List<String> pActions = new ArrayList<String>();
        List<String> oActions = new ArrayList<String>();

        // Folder prefixes are applied when each clip loads, so folder lines must precede the load
        // lines they should affect.
        String customFolder = "";
        String enemyFolder = "";

        try {
            file = Gdx.files.internal(filename);
            reader = new BufferedReader(new InputStreamReader(file.read()));

            // ready() only reports buffered input, and readLine may still return null, hence the
            // null check below.
            while (reader.ready()) {
                String str = reader.readLine();

                if (str != null && str.length() > 0) {
                    if (str.startsWith("SET_PLAYER_ACTION ") || str.startsWith("SET_OPPONENT_ACTION ")) {
                        //determine the action
                        int sound = -1, soundDelay = 0;
                        // Fields: move at 1, player action name at 2, opponent action name at 4.
                        // valueOf throws IllegalArgumentException for an unknown move, which is
                        // not caught here.
                        String[] val = str.split(" ");
                        FighterMove m = FighterMove.valueOf(val[1]);

                        // More than six fields requires index 7 as well; otherwise sound stays -1
                        // and soundDelay 0. A sound name absent from actionsList also gives -1.
                        if (val.length > 6) {
                            sound = actionsList.indexOf(val[6]);
                            soundDelay = Integer.parseInt(val[7]);
                        }

                        //store action in list
                        if (str.startsWith("SET_PLAYER_ACTION ")) {
                            // Names resolve to load order in pActions or oActions, so their LOAD
                            // lines must come earlier; unknown names give -1. For opponents the
                            // two lists swap roles.
                            playerActions.add(new FighterAction(m.ordinal(), pActions.indexOf(val[2]), oActions.indexOf(val[4]), sound, soundDelay));
                        } else {
                            opponentActions.add(new FighterAction(m.ordinal(), oActions.indexOf(val[2]), pActions.indexOf(val[4]), sound, soundDelay));
                        }
                    } else if (str.startsWith("LOAD_DEFAULT_ACTIONS")) {
                        //load two default actions, one for each group
                        String[] val = reader.readLine().split(" ");
                        pActions.add(val[0]);

                        // Example: folder line "chars/", folder "hd/", clip "run", fileType
                        // ".anim" gives "chars/hd/run.anim".
                        val[1] = customFolder + val[1] + fileType;
                        playerAnim.loadClip(val[1]);

                        val = reader.readLine().split(" ");
                        oActions.add(val[0]);

                        val[1] = enemyFolder + val[1] + fileType;
                        opponentAnim.loadClip(val[1]);
                    } else if (str.equals("LOAD_PLAYER_OPPONENT_ACTION")) {
                        //load two custom actions, one for each group
                        str = reader.readLine();

                        // NO_ANIMATION leaves that group's name list unchanged, so later names in
                        // it keep lower indices.
                        if (!str.equals("NO_ANIMATION")) {
                            String[] val = str.split(" ");
                            pActions.add(val[0]);

                            val[1] = customFolder + val[1] + fileType;
                            playerAnim.loadClip(val[1]);
                        }

                        str = reader.readLine();

                        if (!str.equals("NO_ANIMATION")) {
                            String[] val = str.split(" ");
                            oActions.add(val[0]);

                            val[1] = enemyFolder + val[1] + fileType;
                            opponentAnim.loadClip(val[1]);
                        }
                    } else if (str.equals("LOAD_PLAYER_SPRITE")) {
                        //load the player's sprite
                        str = reader.readLine();
                        // Sprite lines name the frame source without its extension.
                        str = str + ".sprite";

                        playerAnim.loadFrameSource(str);
                        playerAnim.addSprite();
                    } else if (str.equals("LOAD_OPPONENT_SPRITE")) {
                        str = reader.readLine();
                        str = str + ".sprite";

                        opponentAnim.loadFrameSource(str);
                        opponentAnim.addSprite();
                    } else if (str.equals("PLAYER_ACTIONS_FOLDER")) {
                        // The folder argument is appended to the path read from the next line.
                        customFolder = reader.readLine();
                        customFolder = customFolder + folder;
                    } else if (str.equals("OPPONENT_ACTIONS_FOLDER")) {
                        enemyFolder = reader.readLine();
                        enemyFolder = enemyFolder + folder;
                    }
                }
            }

            reader.close();
        } catch (IOException e) {
            //do nothing
        }

        // Names are needed only while parsing; the actions keep the resolved indices.
        pActions.clear();
        oActions.clear();
    }
}
