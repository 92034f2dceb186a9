/*
 * Drives the menu of a running game under Robolectric: every test starts a GameRun already in the
 * menu, taps screen points and checks menu state names, save records and fields read by name
 * through GameRun.field. Taps made with run.device.tap are followed by waitFor wherever a fade
 * must finish. State checked after run.tapMenu is checked with no wait. Settings are read back
 * from the in-memory SaveData and again from what SaveManager.load returns, and the tournament
 * test writes ratings straight into the save data before it reopens the play page.
 */
package com.belnetix.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.Point3i;
import com.belnetix.GameRun;
import com.belnetix.fight.DataKey;
import com.belnetix.fight.MatchController;
import com.belnetix.fight.SaveData;
import com.belnetix.fight.SettingKey;
import com.belnetix.font.GameScreen;
import com.belnetix.font.io.SaveManager;
import com.belnetix.screen.MatchScreen;
import com.belnetix.screen.StartupScreen;
import com.belnetix.screen.StoreScreen;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The menu pages, settings, the tutorial and the tournaments. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * Button points of the main menu, passed as x then y to the tap calls; BACK is tapped to leave
     * each sub-page, and PLAY leads to the page whose button at (0.432, -0.138) opens the
     * tournament once it is unlocked.
     */
    static final float[] PLAY = { -0.4f, 0.31f };
    static final float[] HOW_TO_PLAY = { 0.452f, 0.31f };
    static final float[] SETTINGS = { -0.4f, -0.04f };
    static final float[] BACK = { -0.66f, 0.38f };

    @Test
    public void pagesOpenBehindAFadeAndBackReturns() {
        GameRun run = GameRun.startInMenu();
        // The tip box slides in on the main page, and leaving the page hides it.
        StoreScreen menu = (StoreScreen) run.screen();
        assertTrue((Boolean) GameRun.field(menu, "tipVisible"));
        run.waitFor(() -> (int) GameRun.field(menu, "tipTime") >= 500, 2000);
        String[] pages = { "MENU_PLAY", "MENU_HOW_TO_PLAY", "MENU_SETTINGS" };
        float[][] buttons = { PLAY, HOW_TO_PLAY, SETTINGS };
        for (int i = 0; i < pages.length; i++) {
            run.device.tap(buttons[i][0], buttons[i][1]);
            assertFalse((Boolean) GameRun.field(menu, "tipVisible"));
            // Straight after the tap the menu is still fading: it reports busy and the state
            // CHANGING, and only once busy clears does the state name the new page.
            assertTrue(run.menuBusy());
            assertEquals("CHANGING", run.menuState());
            run.waitFor(() -> !run.menuBusy(), 3000);
            assertEquals(pages[i], run.menuState());
            // Unlike the page taps, the return to MAIN is checked right after tapMenu, with no
            // waitFor.
            run.tapMenu(BACK[0], BACK[1]);
            assertEquals("MAIN", run.menuState());
        }
        // Asking for the start screen brings the title back.
        run.game.setScreen(GameScreen.START_SCREEN);
        assertTrue(run.screen() instanceof StartupScreen);
        run.waitForTitle();
    }

    @Test
    public void settingsCycleAndAreSavedOnLeaving() {
        GameRun run = GameRun.startInMenu();
        // The game's own SaveData and sound manager, so the checks see what the menu changed in
        // memory before anything is written out.
        SaveData save = GameRun.field(run.game, "saveData");
        Object sound = GameRun.field(run.game, "soundManager");
        run.tapMenu(SETTINGS[0], SETTINGS[1]);
        int[] difficulty = new int[3];
        for (int i = 0; i < 3; i++) {
            // Each tap steps the difficulty and wraps: reading 2, 0, 1 means three values with the
            // start at 1, so three taps leave it where it began, which is why 1 is found saved
            // further down.
            run.device.tap(0.05f, 0.24f);
            difficulty[i] = setting(save, SettingKey.DIFFICULTY);
        }
        assertArrayEquals(new int[] { 2, 0, 1 }, difficulty);
        int[] quality = new int[4];
        for (int i = 0; i < 4; i++) {
            // Quality reads 1, 2, 3, 0, so it has four values and starts at 0; the language
            // dictionary has nine and also starts at 0, so four and nine taps restore the first
            // values.
            run.device.tap(0.08f, 0.1f);
            quality[i] = setting(save, SettingKey.QUALITY);
        }
        assertArrayEquals(new int[] { 1, 2, 3, 0 }, quality);
        int[] dictionary = new int[9];
        for (int i = 0; i < 9; i++) {
            run.device.tap(-0.175f, -0.29f);
            dictionary[i] = setting(save, SettingKey.CURRENT_LANGUAGE);
        }
        assertArrayEquals(new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 0 }, dictionary);
        run.device.tap(0.5f, -0.28f);
        assertEquals(1, setting(save, SettingKey.SWAP_LANGUAGE));
        run.device.tap(-0.11f, -0.06f);
        // Turning sound off changes the record at once, but the sound manager stays enabled until
        // the page is left, as the check after BACK shows.
        assertEquals(0, setting(save, SettingKey.SOUND));
        assertTrue((Boolean) GameRun.field(sound, "enabled"));

        run.tapMenu(BACK[0], BACK[1]);
        assertFalse((Boolean) GameRun.field(sound, "enabled"));
        List<Point3i> saved = new ArrayList<>();
        // SaveManager.load fills the list from what was written on leaving and returns true;
        // GameRun.stored picks one setting's value out of it.
        assertTrue(SaveManager.load(saved));
        assertEquals(0, GameRun.stored(saved, DataKey.SETTINGS, SettingKey.SOUND.ordinal()));
        assertEquals(1, GameRun.stored(saved, DataKey.SETTINGS, SettingKey.SWAP_LANGUAGE.ordinal()));
        assertEquals(1, GameRun.stored(saved, DataKey.SETTINGS, SettingKey.DIFFICULTY.ordinal()));

        run.tapMenu(SETTINGS[0], SETTINGS[1]);
        // A second tap on the sound button turns sound back on, and again the sound manager
        // follows only once the page is left.
        run.device.tap(-0.11f, -0.06f);
        run.tapMenu(BACK[0], BACK[1]);
        assertTrue((Boolean) GameRun.field(sound, "enabled"));
    }

    @Test
    public void tutorialStepsThroughItsPagesAndReturns() {
        GameRun run = GameRun.startInMenu();
        run.tapMenu(HOW_TO_PLAY[0], HOW_TO_PLAY[1]);
        HowToPlayMenu tutorial = GameRun.field(run.menu(), "howToPlayPage");
        // Twenty-two taps at (0, -0.1) move pageIndex from 1 to 22 while the state stays
        // MENU_HOW_TO_PLAY; the tap after the loop leaves the tutorial for MAIN.
        for (int page = 1; page < 23; page++) {
            run.device.tap(0f, -0.1f);
            assertEquals(page, (int) GameRun.field(tutorial, "pageIndex"));
            assertEquals("MENU_HOW_TO_PLAY", run.menuState());
        }
        run.tapMenu(0f, -0.1f);
        assertEquals("MAIN", run.menuState());
    }

    @Test
    public void studentOpensAfterFourRatedLevelsAndConfirmStartsTheChosenOpponent() {
        GameRun run = GameRun.startInMenu();
        SaveData save = GameRun.field(run.game, "saveData");
        run.tapMenu(PLAY[0], PLAY[1]);
        // With no ratings saved, this tap leaves the menu on MENU_PLAY, so the tournament is still
        // locked.
        run.tapMenu(0.432f, -0.138f);
        assertEquals("MENU_PLAY", run.menuState());

        for (int level = 0; level < 4; level++) {
            // Rating 2 is written for levels 0 to 3 straight into the save data; the play page is
            // then left and opened again before the same tap is tried.
            save.saveRecord(DataKey.LEVEL_SCORE_RATE, level, 2);
        }
        run.tapMenu(BACK[0], BACK[1]);
        run.tapMenu(PLAY[0], PLAY[1]);
        run.tapMenu(0.432f, -0.138f);
        assertEquals("SUB_MENU_TOURNAMENT", run.menuState());
        assertEquals(1, save.getSelectedSlot());
        assertEquals(0, save.getSelectionIndex());

        OpponentMenu opponents = GameRun.field(run.menu(), "tournamentPage");
        // Confirming is not instant: the opponent reports confirmed only after frames pass, and
        // only then does the mode read 7.
        run.device.tap(0.29f, -0.025f);
        assertFalse(opponents.isConfirmed());
        run.waitFor(opponents::isConfirmed, 3000);
        assertEquals(7, save.getMode());
        // The start tap opens a match whose controller level equals the mode set by confirming.
        run.device.tap(0.622f, 0.38f);
        run.waitFor(() -> run.screen() instanceof MatchScreen, 5000);
        MatchController controller = GameRun.field(run.screen(), "controller");
        assertEquals(7, controller.getLevel());
    }

    /**
     * Reads a setting's current value from the in-memory records, where it sits in the third field
     * of the record keyed by the setting's ordinal.
     */
    static int setting(SaveData save, SettingKey key) {
        return save.findRecord(DataKey.SETTINGS, key.ordinal()).third;
    }

    /**
     * Hands the int arrays to JUnit's own assertArrayEquals, which names the first index that
     * differs.
     */
    static void assertArrayEquals(int[] expected, int[] actual) {
        org.junit.Assert.assertArrayEquals(expected, actual);
    }
}
