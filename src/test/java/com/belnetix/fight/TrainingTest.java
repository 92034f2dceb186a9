/*
 * Tests the two training modes, which start from the play menu through GameRun taps. In the dummy
 * match, every word is either marked as a favourite or has come back as one, and both cases must
 * show the reminder animation. Winning that match sends a skill notice to the menu and gives both
 * skills to the next tournament match. The Kumite opens only after ten rated levels. It runs ten
 * opponents with a word limit that changes per knockout, and the final win unlocks the rank
 * achievement.
 */
package com.belnetix.fight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.Localization;
import app.anim.AnimationList;
import app.anim.AnimationPlayer;
import com.belnetix.GameRun;
import com.belnetix.screen.StoreScreen;
import com.google.example.games.basegameutils.GameHelper;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The training dummy and the Kumite. */
@RunWith(RobolectricTestRunner.class)
public class TrainingTest {
    @Test
    public void theDummyGrantsSkillsForTheNextMatchAndMarkedWordsComeBack() {
        GameRun run = GameRun.startInMenu();
        SaveData save = run.saveData();
        save.saveRecord(DataKey.SETTINGS, SettingKey.DIFFICULTY.ordinal(), 0);
        run.tapMenu(-0.4f, 0.31f);
        run.device.tap(-0.438f, -0.018f);
        // waitForMatch returns the match the taps started. Here that is the dummy, at level 16.
        MatchController match = run.waitForMatch();
        assertTrue(match instanceof SimpleMatchController);
        assertEquals(16, match.getLevel());

        boolean cameBack = false;
        // waitForWord returns false once the match has ended, and that ends the loop.
        while (run.waitForWord()) {
            if (run.quiz().isFavorite()) {
                // A marked word shows the reminder when it comes back.
                cameBack = true;
                assertTrue(reminderShown(run));
            } else {
                // This tap marks the current word as a favourite, which the next assertion
                // confirms.
                run.device.tap(-0.2f, -0.38f);
                assertTrue(run.quiz().isFavorite());
                assertTrue(reminderShown(run));
            }
            run.answer(true);
        }
        assertTrue(cameBack);
        // After the dummy the selection index is 2. It is back at 0 once the next match has taken
        // the skills.
        assertEquals(2, save.getSelectionIndex());
        MatchResultsOverlay overlay = run.overlay();
        run.waitFor(() -> (int) GameRun.field(overlay, "tallyPhase") > 1, 5000);
        // The results button is tapped once tallyPhase passes 1, and the game returns to the play
        // menu.
        run.device.tap(0.4875f, 0.0838f);
        run.waitFor(() -> run.screen() instanceof StoreScreen, 5000);
        assertEquals("MENU_PLAY", run.menuState());
        StoreScreen menu = (StoreScreen) run.screen();
        List<String> notices = GameRun.field(menu, "messages");
        assertEquals(Localization.getInstance().translate("EARNED_SKILL_2"), notices.get(0));
        run.waitFor(() -> !(Boolean) GameRun.field(menu, "showingNotice"), 6000);

        MatchController next = run.chooseOpponent(0, 0);
        assertTrue((Boolean) GameRun.field(next, "punchReady"));
        assertTrue((Boolean) GameRun.field(next, "kickReady"));
        assertEquals(0, save.getSelectionIndex());
    }

    @Test
    public void kumiteOpensAfterTenRatedLevelsAndRunsTenOpponents() {
        GameRun run = GameRun.startInMenu();
        SaveData save = run.saveData();
        save.saveRecord(DataKey.SETTINGS, SettingKey.DIFFICULTY.ordinal(), 0);
        // Signed in, and one win away from rank 8.
        run.device.tap(0.248f, -0.075f);
        save.saveRecord(DataKey.USER_EXP, 0, 13900);
        run.tapMenu(-0.4f, 0.31f);
        run.tapMenu(-0.438f, -0.258f);
        assertEquals("MENU_PLAY", run.menuState());
        // Ten levels rated 2 make up the ten rated levels that the Kumite requires.
        for (int level = 0; level < 10; level++) {
            save.saveRecord(DataKey.LEVEL_SCORE_RATE, level, 2);
        }
        // The menu is left and reopened after the ratings are written, and only then does the
        // Kumite tap start level 17.
        run.tapMenu(-0.66f, 0.38f);
        run.tapMenu(-0.4f, 0.31f);
        run.device.tap(-0.438f, -0.258f);
        MatchController match = run.waitForMatch();
        assertEquals(17, match.getLevel());
        KnockoutMatch kumite = GameRun.field(match, "stage");

        StringBuilder steps = new StringBuilder();
        int seen = -1;
        while (run.waitForWord()) {
            // The word limit is recorded once per opponent, each time knockoutCount changes. That
            // gives ten entries, one for each opponent.
            int knockouts = GameRun.field(kumite, "knockoutCount");
            if (knockouts != seen) {
                seen = knockouts;
                steps.append((int) GameRun.field(match, "wordLimit")).append(' ');
            }
            run.answer(true);
        }
        assertEquals("1 1 2 2 3 3 4 5 6 7 ", steps.toString());
        assertEquals(10, (int) GameRun.field(kumite, "knockoutCount"));
        assertTrue("the tenth knockout locks the events", (Boolean) GameRun.field(kumite, "eventsLocked"));
        assertTrue((Boolean) GameRun.field(run.overlay(), "playerWon"));
        MatchResultsOverlay overlay = run.overlay();
        run.waitFor(() -> (int) GameRun.field(overlay, "tallyPhase") > 1, 5000);
        run.device.tap(0.4875f, 0.0838f);
        run.waitFor(() -> run.screen() instanceof StoreScreen, 5000);
        // Rank 8 and up unlocks achievement -1.
        GameHelper services = GameRun.field(run.activity, "gameHelper");
        // The API client records exactly one achievement.
        assertEquals(Arrays.asList("YOUR_ACHIEVEMENT_ID_5"), services.getApiClient().achievements);
    }

    private static boolean reminderShown(GameRun run) {
        AnimationPlayer sprite = GameRun.field(run.board(), "sprite");
        AnimationList clips = GameRun.field(sprite, "clips");
        // Compares the track on sprite 24 of the board's animation player with the reminder clip.
        return sprite.getSprite(24).getTrack() == clips.getClip(SlotAnim.reminder.ordinal());
    }
}
