/*
 * Play screen with three tournament tiers and two training entries, locked by saved progress.
 * layout first calls updateUnlocks to derive unlockedTiers and advancedUnlocked from rated-level
 * counts. It then sets front sprites 0 to 10 and labels 0 to 6, showing frame 6 and a dashed
 * placeholder for locked entries. isUnlocked and isAdvancedUnlocked return the values from the
 * most recent layout, so before the first layout they report only the beginner tier open and
 * advanced locked.
 */
package com.belnetix.menu;

import app.Localization;
import app.Point3i;
import app.SoundManager;
import app.anim.AnimationPlayer;
import com.belnetix.fight.DataKey;
import com.belnetix.fight.SaveData;
import com.belnetix.fight.SettingKey;
import com.belnetix.font.TextAlign;
import com.belnetix.model.Label;
import com.belnetix.model.ScreenType;
import com.belnetix.model.Unit;
import com.badlogic.gdx.graphics.GL20;

import java.util.List;

public class TournamentMenu extends MenuScreen {

    /**
     * Ranges from 1 to 3 once updateUnlocks has run, and is 0 before that.
     */
    int unlockedTiers;
    boolean advancedUnlocked;

    public TournamentMenu(SaveData saveData, SoundManager soundManager, float scale, AnimationPlayer frontLayer,
            AnimationPlayer backLayer, List<Label> labels) {
        // 22 main sprites become a mainCount of 132, and no sub sprites are used.
        super(saveData, soundManager, scale, frontLayer, backLayer, labels, 22, 0, 7);
    }

    public void addItems(GL20 gl) {
        items.add(new Unit(ScreenType.TOURNAMENT_BEGINNER, 0, 0, .120f, -.008f, .624f, .220f));
        items.add(new Unit(ScreenType.TOURNAMENT_STUDENT, 1, 1, .120f, -.248f, .624f, .220f));
        items.add(new Unit(ScreenType.TOURNAMENT_SENSEI, 2, 2, .120f, -.488f, .624f, .220f));
        items.add(new Unit(ScreenType.TRAINING_DUMMY, 3, 3, -.750f, -.128f, .624f, .220f));
        items.add(new Unit(ScreenType.TRAINING_KUMITE, 4, 4, -.750f, -.368f, .624f, .220f));
        // The back unit shares its position, -.700 and .300, with sprite 7 in layout.
        items.add(new Unit(ScreenType.BACK, 5, 5, -.700f, 0.300f, .175f, .175f));
    }

    @Override
    public void layout() {
        updateUnlocks();
        frontLayer.setSpriteClip(0, 1);
        frontLayer.setSpritePosition(0, .120f, -.008f);
        frontLayer.setSpriteFrame(0, 0, false);
        frontLayer.setSpriteClip(1, 1);
        frontLayer.setSpritePosition(1, .120f, -.248f);
        // A locked tier shows frame 6 instead of its own frame; sprites 2 and 4 follow the same
        // rule, using unlockedTiers > 2 and advancedUnlocked.
        if (unlockedTiers > 1) {
            frontLayer.setSpriteFrame(1, 1, false);
        } else {
            frontLayer.setSpriteFrame(1, 6, false);
        }
        frontLayer.setSpriteClip(2, 1);
        frontLayer.setSpritePosition(2, .120f, -.488f);
        if (unlockedTiers > 2) {
            frontLayer.setSpriteFrame(2, 2, false);
        } else {
            frontLayer.setSpriteFrame(2, 6, false);
        }
        frontLayer.setSpriteClip(3, 1);
        frontLayer.setSpritePosition(3, -.750f, -.128f);
        frontLayer.setSpriteFrame(3, 4, false);
        frontLayer.setSpriteClip(4, 1);
        frontLayer.setSpritePosition(4, -.750f, -.368f);
        if (advancedUnlocked) {
            frontLayer.setSpriteFrame(4, 5, false);
        } else {
            frontLayer.setSpriteFrame(4, 6, false);
        }
        frontLayer.setSpriteClip(5, 0);
        frontLayer.setSpritePosition(5, -.790f, .100f);
        frontLayer.setSpriteFrame(5, 7, false);
        frontLayer.setSpriteClip(6, 0);
        frontLayer.setSpritePosition(6, .040f, .220f);
        frontLayer.setSpriteFrame(6, 8, false);
        frontLayer.setSpriteClip(7, 0);
        frontLayer.setSpritePosition(7, -.700f, 0.300f);
        frontLayer.setSpriteFrame(7, 2, false);
        frontLayer.setSpriteClip(8, 0);
        frontLayer.setSpritePosition(8, -.17280f, 0.315f);
        frontLayer.setSpriteFrame(8, 6, false);
        final int currentLanguage = saveData.getCurrentLanguage();
        // leftFrame is the language index plus one and rightFrame is 0; with the swap setting at 1
        // the two trade places. Language 2 gives left 3 and right 0, or left 0 and right 3 when
        // swapped.
        int leftFrame = currentLanguage + 1;
        int rightFrame = 0;
        // Unlike readSetting, this does not create the record on demand, so the SWAP_LANGUAGE
        // setting record must already exist or point is null here.
        final Point3i point = saveData.findRecord(DataKey.SETTINGS, SettingKey.SWAP_LANGUAGE.ordinal());
        if (point.third == 1) {
            rightFrame = leftFrame;
            leftFrame = 0;
        }
        frontLayer.setSpriteClip(9, 2);
        frontLayer.setSpritePosition(9, -0.360f, 0.320f);
        frontLayer.setSpriteFrame(9, leftFrame, false);
        frontLayer.setSpriteClip(10, 2);
        frontLayer.setSpritePosition(10, .200f, 0.320f);
        frontLayer.setSpriteFrame(10, rightFrame, false);
        Label labelRef = labels.get(0);
        labelRef.setViewport(TextAlign.CENTER);
        labelRef.drawTextAt(Localization.getInstance().translate("PLAY_MENU_0"), -.435f, 0.130f, 1.500f);
        labelRef = labels.get(1);
        labelRef.setViewport(TextAlign.CENTER);
        labelRef.drawTextAt(Localization.getInstance().translate("PLAY_MENU_1"), 0.430f, 0.250f, 1.500f);
        labelRef = labels.get(2);
        labelRef.setViewport(TextAlign.CENTER);
        labelRef.drawTextScaled(Localization.getInstance().translate("PLAY_MENU_2"), 0.490f, 0.102f, 1.500f, 0.500f);
        labelRef = labels.get(3);
        labelRef.setViewport(TextAlign.CENTER);
        // A locked tier draws a fixed dashed string, unscaled, at the same position instead of the
        // translated, scaled caption.
        if (unlockedTiers > 1) {
            labelRef.drawTextScaled(Localization.getInstance().translate("PLAY_MENU_3"), 0.490f, -0.138f, 1.500f,
                    0.500f);
        } else {
            labelRef.drawTextAt("--------", 0.490f, -0.138f, 1.500f);
        }
        labelRef = labels.get(4);
        labelRef.setViewport(TextAlign.CENTER);
        if (unlockedTiers > 2) {
            labelRef.drawTextScaled(Localization.getInstance().translate("PLAY_MENU_4"), 0.490f, -0.378f, 1.500f,
                    0.500f);
        } else {
            labelRef.drawTextAt("--------", 0.490f, -0.378f, 1.500f);
        }
        labelRef = labels.get(5);
        labelRef.setViewport(TextAlign.CENTER);
        labelRef.drawTextScaled(Localization.getInstance().translate("PLAY_MENU_5"), -.370f, -0.018f, 1.102f,
                0.545f);
        labelRef = labels.get(6);
        labelRef.setViewport(TextAlign.CENTER);
        if (advancedUnlocked) {
            labelRef.drawTextScaled(Localization.getInstance().translate("PLAY_MENU_6"), -.380f, -0.258f, 1.102f,
                    0.545f);
        } else {
            labelRef.drawTextAt("--------", -.380f, -0.258f, 1.500f);
        }
    }

    /**
     * Each tier needs four rated levels in the tier before it: beginner 4 and student 2 give 2
     * tiers, and beginner 4 and student 4 give 3. Advanced needs ten rated levels across all three
     * tiers, such as 4, 4 and 2. When the current language is not unlocked, the result is 1 tier
     * and advanced locked.
     */
    private void updateUnlocks() {
        final int countBeginner = saveData.countRatedLevels(0);
        final int countStudent = saveData.countRatedLevels(1);
        final int countSensei = saveData.countRatedLevels(2);
        if (saveData.isCurrentLanguageUnlocked()) {
            if (countBeginner < 4)
                unlockedTiers = 1;
            else if (countStudent < 4)
                unlockedTiers = 2;
            else
                unlockedTiers = 3;
        } else {
            unlockedTiers = 1;
        }
        if (saveData.isCurrentLanguageUnlocked() && countBeginner + countStudent + countSensei >= 10) {
            advancedUnlocked = true;
        } else {
            advancedUnlocked = false;
        }
    }

    @Override
    public void select(Unit item) {}

    @Override
    public void render(GL20 gl) {}

    /**
     * Only the three tournament types are handled; training and every other screen type return
     * false, and the advanced entry is checked through isAdvancedUnlocked.
     */
    public boolean isUnlocked(final ScreenType screen) {
        switch (screen) {
        case TOURNAMENT_BEGINNER:
            return true;
        case TOURNAMENT_STUDENT:
            return unlockedTiers > 1;
        case TOURNAMENT_SENSEI:
            return unlockedTiers > 2;
        default:
            return false;
        }
    }

    public boolean isAdvancedUnlocked() {
        return advancedUnlocked;
    }

}
