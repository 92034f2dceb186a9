/*
 * Plays whole tournament matches through GameRun, which hosts the game under Robolectric, taps the
 * screen at given coordinates, steps frames and reads private fields by name with GameRun.field.
 * The first test wins a match at difficulty 0 and uses the punch skill. It then checks the results
 * overlay, the records written to storage, the rematch, leaving through the pause menu, the queued
 * menu notices and the unlocked achievement. The second test loses at difficulty 2 and goes
 * through pause, resume, the back-key quit dialog and retry. Difficulty is written to SaveData
 * before startTournamentMatch in both tests because the match's start position depends on it.
 */
package com.belnetix.fight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.Point3i;
import com.belnetix.GameRun;
import com.belnetix.screen.StoreScreen;
import com.google.example.games.basegameutils.GameHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A tournament match, its results, pause and retry, and the notices after it. */
@RunWith(RobolectricTestRunner.class)
public class FightTest {
    @Test
    public void rightAnswersWinTheMatchStoreTheResultsAndBringNotices() {
        GameRun run = GameRun.startInMenu();
        SaveData save = run.saveData();
        // At difficulty 0 a match starts at position 1, as RulesTest asserts, so the position
        // counts below assume this setting.
        save.saveRecord(DataKey.SETTINGS, SettingKey.DIFFICULTY.ordinal(), 0);
        // Signed in, and one win away from rank 4 and from a third rated beginner level.
        run.device.tap(0.248f, -0.075f);
        // As in ActivityTest, the sign-in tap only takes effect on the next frame.
        run.device.frame();
        save.saveRecord(DataKey.USER_EXP, 0, 4425);
        // With levels 1 and 2 already rated 2, winning level 0 stores a rating of 3 for it, which
        // is checked below.
        save.saveRecord(DataKey.LEVEL_SCORE_RATE, 1, 2);
        save.saveRecord(DataKey.LEVEL_SCORE_RATE, 2, 2);
        MatchController match = run.startTournamentMatch(0, 0);
        assertEquals(0, match.getLevel());

        int start = match.getPosition();
        run.answer(true);
        assertEquals(start + 1, match.getPosition());
        // The first knockdown earns the punch, and using it pushes the fight one place.
        run.waitFor(() -> {
            if (run.waitForWord()) {
                run.answer(true);
            }
            return (Boolean) GameRun.field(match, "punchReady");
        }, 60000);
        assertEquals(1, (int) GameRun.field(match, "opponentSteps"));
        run.waitForWord();
        int before = match.getPosition();
        // This tap fires the punch. The assertions show it moves the position one place and uses
        // up punchReady.
        run.device.tap(-0.7f, -0.38f);
        assertEquals(before + 1, match.getPosition());
        assertFalse((Boolean) GameRun.field(match, "punchReady"));

        run.winMatch();
        MatchResultsOverlay overlay = run.overlay();
        assertTrue((Boolean) GameRun.field(overlay, "playerWon"));
        assertEquals(2, match.getTotalCollapses());
        assertTrue(match.isStageOver());
        // hitRatePercent is only read once the tally is done. It is 100 because every answer in
        // this match was right.
        run.waitFor(() -> (Boolean) GameRun.field(overlay, "tallyDone"), 10000);
        assertEquals(100, (int) GameRun.field(overlay, "hitRatePercent"));
        // Reading through SaveManager.load shows the results reached the saved file, not only the
        // in-memory SaveData.
        List<Point3i> stored = new ArrayList<>();
        com.belnetix.font.io.SaveManager.load(stored);
        assertEquals(3, GameRun.stored(stored, DataKey.LEVEL_SCORE_RATE, 0));
        // The stored experience is the 4425 set above plus the bonus the match reports.
        assertEquals(4425 + match.getBonus(), GameRun.stored(stored, DataKey.USER_EXP, 0));
        assertEquals(1, GameRun.stored(stored, DataKey.MATCH_COUNT, 0));

        // Rematch starts the match again; leaving it from the pause menu returns to the opponents.
        run.device.tap(0.3885f, 0.2185f);
        assertEquals("MATCH_START", run.overlayState());
        assertFalse(match.isFinished());
        run.waitForWord();
        // The first tap pauses the match, as the second test shows. The second tap leaves it,
        // which returns to the StoreScreen.
        run.device.tap(-0.703f, 0.38f);
        run.device.tap(0f, -0.07f);
        run.waitFor(() -> run.screen() instanceof StoreScreen, 5000);
        assertEquals("SUB_MENU_TOURNAMENT", run.menuState());
        StoreScreen menu = (StoreScreen) run.screen();
        List<String> notices = GameRun.field(menu, "messages");
        // The menu holds two notices and shows them one at a time. The list drops to one and then
        // to none, and only after that does showingNotice turn off.
        assertEquals(2, notices.size());
        assertTrue((Boolean) GameRun.field(menu, "showingNotice"));
        run.waitFor(() -> notices.size() == 1, 3000);
        run.waitFor(() -> notices.isEmpty(), 4000);
        run.waitFor(() -> !(Boolean) GameRun.field(menu, "showingNotice"), 4000);
        // Rank 4 unlocks the current language's achievement.
        GameHelper services = GameRun.field(run.activity, "gameHelper");
        // The API client records exactly one unlocked achievement.
        assertEquals(Arrays.asList("YOUR_ACHIEVEMENT_ID_1"), services.getApiClient().achievements);
    }

    @Test
    public void wrongAnswersLoseTheMatchPauseResumesAndRetryRestarts() {
        GameRun run = GameRun.startInMenu();
        run.saveData().saveRecord(DataKey.SETTINGS, SettingKey.DIFFICULTY.ordinal(), 2);
        MatchController match = run.startTournamentMatch(0, 0);
        // At difficulty 2 the match starts at -1, and one wrong answer moves it to -2.
        assertEquals(-1, match.getPosition());
        run.answer(false);
        assertEquals(-2, match.getPosition());

        run.device.tap(-0.703f, 0.38f);
        assertTrue(match.isPaused());
        assertEquals("PAUSE", run.overlayState());
        run.device.tap(0f, 0.2185f);
        assertFalse(match.isPaused());
        assertEquals("MATCH", run.overlayState());

        // The back key needs a frame before the match is paused and the quit dialog is shown.
        // Declining the dialog leaves the match paused until the resume tap.
        run.activity.onBackPressed();
        run.device.frame();
        assertTrue(match.isPaused());
        AlertDialog quit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(quit);
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run.device.tap(0f, 0.2185f);
        assertFalse(match.isPaused());

        run.loseMatch();
        MatchResultsOverlay overlay = run.overlay();
        assertFalse((Boolean) GameRun.field(overlay, "playerWon"));
        assertEquals(2, match.getTotalCollapses());
        // The test only waits for tallyPhase to pass 1, not for the tally to finish, so the retry
        // tap already works at that point.
        run.waitFor(() -> (int) GameRun.field(overlay, "tallyPhase") > 1, 5000);
        run.device.tap(-0.3815f, 0.2185f);
        assertEquals("MATCH_START", run.overlayState());
        assertFalse(match.isFinished());
        // Retry returns the position to -1, the difficulty 2 start, and the state becomes MATCH
        // again once the first word appears.
        assertEquals(-1, match.getPosition());
        run.waitForWord();
        assertEquals("MATCH", run.overlayState());
    }
}
