/*
 * Builds the top-level menu in two passes. addItems registers the selectable units, and layout
 * places the matching front-layer sprites and draws the localized captions at the same
 * coordinates. Both passes branch on KarateGame.debugMode, so the units, the sprites and label 3
 * stay in step only if the flag is unchanged between the two calls.
 */
package com.belnetix.menu;

import app.Localization;
import app.SoundManager;
import app.anim.AnimationPlayer;
import com.belnetix.fight.SaveData;
import com.belnetix.font.KarateGame;
import com.belnetix.font.TextAlign;
import com.belnetix.model.Label;
import com.belnetix.model.ScreenType;
import com.belnetix.model.Unit;
import com.badlogic.gdx.graphics.GL20;

import java.util.List;

// Top-level menu: Play, How To Play, Settings, and either Exit or the leaderboard/achievement buttons.
public class MainMenu extends MenuScreen {

    /**
     * mainSprites is the main sprite count, which MenuScreen scales by 6; no sub sprites and four
     * buttons.
     */
    public MainMenu(SaveData saveData, SoundManager soundManager, float scale, AnimationPlayer frontLayer,
            AnimationPlayer backLayer, List<Label> labels, int mainSprites) {
        super(saveData, soundManager, scale, frontLayer, backLayer, labels, mainSprites, 0, 4);
    }

    public void addItems(GL20 gl) {
        // The x and y here (-.712, .200) equal the position layout gives sprite 0 with moveSprite,
        // so each unit's rectangle sits over its sprite; the other units follow the same pairing.
        items.add(new Unit(ScreenType.PLAY, 0, 0, -.712f, .200f, .624f, .220f));
        items.add(new Unit(ScreenType.HOW_TO_PLAY, 1, 1, .140f, .200f, .624f, .220f));
        items.add(new Unit(ScreenType.SETTINGS, 2, 2, -.712f, -.150f, .624f, .220f));
        if (!KarateGame.debugMode) {
            // Outside debug mode five units are added, with indices 3 and 4 and a square .300 by
            // .300 rectangle instead of the wide .624 by .220 one.
            items.add(new Unit(ScreenType.GS_LEADERBOARDS, 3, 3, .098f, -.225f, .300f, .300f));
            items.add(new Unit(ScreenType.GS_ACHIEVEMENTS, 4, 4, .490f, -.225f, .300f, .300f));
        } else {
            items.add(new Unit(ScreenType.EXIT, 3, 3, .140f, -.150f, .624f, .220f));
        }
    }

    @Override
    public void layout() {
        // Sprites 0 to 3 start on clip 0, frame 1; outside debug mode sprite 3 is given clip and
        // frame again below, so there these values are overridden.
        for (int i = 0; i < 4; i++) {
            frontLayer.setSpriteClip(i, 0);
            frontLayer.setSpriteFrame(i, 1);
        }
        frontLayer.moveSprite(0, -0.712f, 0.200f, false);
        frontLayer.moveSprite(1, 0.140f, 0.200f, false);
        frontLayer.moveSprite(2, -0.712f, -0.150f, false);
        Label labelRef = labels.get(0);
        labelRef.setViewport(TextAlign.CENTER);
        labelRef.drawTextAt(Localization.getInstance().translate("MAIN_MENU_0"), -0.400f, 0.310f, 1.500f);
        labelRef = labels.get(1);
        labelRef.setViewport(TextAlign.CENTER);
        labelRef.drawTextAt(Localization.getInstance().translate("MAIN_MENU_1"), 0.455f, 0.310f, 1.500f);
        labelRef = labels.get(2);
        labelRef.setViewport(TextAlign.CENTER);
        labelRef.drawTextAt(Localization.getInstance().translate("MAIN_MENU_2"), -0.400f, -0.040f, 1.500f);
        // Outside debug mode sprite 5 is also set up, beyond the four reset by the loop, and label
        // 3 is drawn scaled at .450, .120.
        if (!KarateGame.debugMode) {
            frontLayer.setSpriteClip(3, 0);
            frontLayer.setSpritePosition(3, 0.100f, -0.225f);
            frontLayer.setSpriteFrame(3, 0xd, false);
            frontLayer.setSpriteClip(4, 0);
            frontLayer.setSpritePosition(4, 0.500f, -0.225f);
            frontLayer.setSpriteFrame(4, 0xc, false);
            frontLayer.setSpriteClip(5, 0);
            frontLayer.setSpritePosition(5, -0.140f, -0.200f);
            frontLayer.setSpriteFrame(5, 5, false);
            labelRef = labels.get(3);
            labelRef.setViewport(TextAlign.CENTER);
            labelRef.drawTextScaled(Localization.getInstance().translate("MAIN_MENU_3"), 0.450f, 0.120f, 1.500f,
                    0.950f);
        } else {
            // Sprite 3 is moved to the exit unit's position (.140, -.150), and no frame is set for
            // it here beyond the loop's.
            frontLayer.moveSprite(3, 0.140f, -0.150f, false);
            labelRef = labels.get(3);
            labelRef.setViewport(TextAlign.CENTER);
            labelRef.drawTextAt(Localization.getInstance().translate("MAIN_MENU_4"), 0.455f, -0.040f, 1.500f);
        }
    }

    @Override
    public void select(Unit item) {}

    @Override
    public void render(GL20 gl) {}

}
