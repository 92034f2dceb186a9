/*
 * Tests the activity side of the game: the quit and rate dialogs, the game-services sign-in flow,
 * Portuguese localization and progress kept across restarts. The dialogs come from
 * ShadowAlertDialog. The click helper idles the main looper so a button's listener has run before
 * the test checks anything, and message reads a dialog's text from its shadow. Started intents are
 * read back from the activity's shadow.
 */
package com.belnetix.kanakaratebeta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import app.Localization;
import com.badlogic.gdx.Gdx;
import com.belnetix.GameRun;
import com.belnetix.fight.DataKey;
import com.belnetix.fight.MatchResultsOverlay;
import com.belnetix.fight.QuizChoices;
import com.belnetix.fight.SaveData;
import com.belnetix.fight.SettingKey;
import com.belnetix.model.DictionaryEntry;
import com.belnetix.model.ScreenType;
import com.belnetix.screen.StoreScreen;
import com.google.android.gms.games.Games;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The quit and rate dialogs, game services, languages, and progress kept across starts. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
    @Test
    public void progressIsReadBackOnTheNextStart() {
        GameRun run = GameRun.startInMenu();
        run.tapMenu(-0.4f, -0.04f);
        run.device.tap(0.05f, 0.24f);
        run.tapMenu(-0.66f, 0.38f);
        // The activity is taken through pause, stop and destroy so that the next start reads from
        // storage. Difficulty 2 differs from the first-run default of 1.
        run.controller.pause().stop().destroy();

        GameRun next = GameRun.start();
        assertEquals(2, next.saveData().findRecord(DataKey.SETTINGS, SettingKey.DIFFICULTY.ordinal()).third);
    }

    @Test
    @Config(qualifiers = "pt-rBR")
    public void aPortugueseDeviceGetsPortugueseMenusDialogsDictionariesAndSaveSlot() {
        GameRun run = GameRun.startInMenu();
        assertEquals("Jogar", Localization.getInstance().translate("MAIN_MENU_0"));
        // A Portuguese device uses only slot file user_br.dat.
        assertTrue(Gdx.files.local("user_br.dat").exists());
        assertFalse(Gdx.files.local("user.dat").exists());
        run.activity.onBackPressed();
        assertEquals("Quer mesmo sair?", message(latestDialog()));
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);

        run.saveData().saveRecord(DataKey.SETTINGS, SettingKey.CURRENT_LANGUAGE.ordinal(), 2);
        run.startTournamentMatch(0, 0);
        QuizChoices quiz = run.quiz();
        List<DictionaryEntry> words = GameRun.field(quiz, "items");
        // With language 2 on a Portuguese device, the kanji is the question and "um" is the
        // answer. This is the reverse of the swapped dictionary in RulesTest.
        assertEquals("\u4e00", words.get(0).getQuestion());
        assertEquals("um", words.get(0).getAnswer());
    }

    @Test
    public void theBackKeyAsksToLeave() {
        GameRun run = GameRun.startInMenu();
        run.activity.onBackPressed();
        AlertDialog dialog = latestDialog();
        assertEquals("Are you sure you want to leave?", message(dialog));
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(run.activity.isFinishing());
        // Declining eleven more times, for i from 2 to 12, brings the total to twelve declines.
        for (int i = 2; i < 13; i++) {
            run.activity.onBackPressed();
            click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        }
        // From the 13th time on only an OK button is left, and it finishes.
        run.activity.onBackPressed();
        dialog = latestDialog();
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(run.activity.isFinishing());

        // In a new run, one back press followed by OK finishes the activity.
        GameRun again = GameRun.startInMenu();
        again.activity.onBackPressed();
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(again.activity.isFinishing());
    }

    @Test
    public void theRatePromptOpensOnceBackInTheMenu() {
        GameRun run = GameRun.startInMenu();
        SaveData save = run.saveData();
        save.saveRecord(DataKey.SETTINGS, SettingKey.DIFFICULTY.ordinal(), 0);
        save.requestRatePrompt();
        run.startTournamentMatch(0, 0);
        run.winMatch();
        MatchResultsOverlay overlay = run.overlay();
        run.waitFor(() -> (int) GameRun.field(overlay, "tallyPhase") > 1, 5000);
        // No dialog is shown while the results are on screen. The prompt waits until the menu is
        // back.
        assertNull(ShadowAlertDialog.getLatestDialog());
        run.device.tap(0.3875f, -0.111f);
        run.waitFor(() -> run.screen() instanceof StoreScreen, 5000);
        AlertDialog rate = latestDialog();
        assertEquals("Would you like to rate this game?", message(rate));
        click(rate, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(run.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.belnetix.kanakaratebeta", store.getDataString());
        save.requestRatePrompt();
        // Once the prompt has been shown, a new request is ignored.
        assertFalse(save.consumeRatePrompt());

        // showRatePrompt opens the dialog directly. Declining it closes the dialog without
        // starting any activity.
        run.activity.showRatePrompt();
        rate = latestDialog();
        click(rate, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(rate.isShowing());
        assertNull(shadowOf(run.activity).getNextStartedActivity());
    }

    @Test
    public void serviceButtonsSignInThenOpenTheirScreens() {
        GameRun run = GameRun.startInMenu();
        // A score submitted while signed out asks to sign in; Cancel drops it.
        run.game.onServiceAction(ScreenType.GS_SUBMIT_LEADERBOARDS, 500);
        AlertDialog prompt = latestDialog();
        assertEquals("You need to sign in to submit your score", message(prompt));
        // Cancel drops the 500 score, so the leaderboard opened after sign-in carries an empty
        // score array.
        click(prompt, DialogInterface.BUTTON_NEGATIVE);

        run.device.tap(0.248f, -0.075f);
        // The tap alone starts nothing. The leaderboard, with request code 100, only opens on the
        // next frame.
        assertNull(shadowOf(run.activity).getNextStartedActivityForResult());
        run.device.frame();
        ShadowActivity.IntentForResult leaderboard = shadowOf(run.activity).getNextStartedActivityForResult();
        assertEquals(100, leaderboard.requestCode);
        assertEquals(Games.ACTION_SHOW_LEADERBOARD, leaderboard.intent.getAction());
        assertArrayEquals(new long[0], leaderboard.intent.getLongArrayExtra(Games.EXTRA_SCORES));

        run.device.tap(0.64f, -0.075f);
        ShadowActivity.IntentForResult achievements = shadowOf(run.activity).getNextStartedActivityForResult();
        assertEquals(101, achievements.requestCode);
        assertEquals(Games.ACTION_SHOW_ACHIEVEMENTS, achievements.intent.getAction());

        // A failed sign-in says so.
        run.activity.onSignInFailed();
        assertEquals("Game Services Error", message(latestDialog()));
    }

    @Test
    public void aScoreEarnedSignedOutIsSubmittedAfterSigningIn() {
        GameRun run = GameRun.startInMenu();
        SaveData save = run.saveData();
        save.saveRecord(DataKey.SETTINGS, SettingKey.DIFFICULTY.ordinal(), 0);
        // Sensei's last opponent is the final level; the win reaches rank 8.
        for (int level = 0; level < 15; level++) {
            save.saveRecord(DataKey.LEVEL_SCORE_RATE, level, 2);
        }
        save.saveRecord(DataKey.USER_EXP, 0, 13900);
        assertEquals(15, run.startTournamentMatch(2, 5).getLevel());
        run.winMatch();
        MatchResultsOverlay overlay = run.overlay();
        run.waitFor(() -> (int) GameRun.field(overlay, "tallyPhase") > 1, 5000);
        run.device.tap(0.3875f, -0.111f);
        run.waitFor(() -> run.screen() instanceof StoreScreen, 5000);
        // The experience saved after the win is the score the leaderboard should carry once the
        // player is signed in.
        int exp = save.findRecord(DataKey.USER_EXP, 0).third;

        AlertDialog prompt = latestDialog();
        assertEquals("You need to sign in to submit your score", message(prompt));
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        run.waitFor(() -> !(Boolean) GameRun.field(run.screen(), "showingNotice"), 10000);
        run.tapMenu(-0.66f, 0.38f);
        // Two back taps go from the tournament menu to the main menu, where the sign-in tap opens
        // the leaderboard.
        run.tapMenu(-0.66f, 0.38f);
        assertEquals("MAIN", run.menuState());
        run.device.tap(0.248f, -0.075f);
        Intent leaderboard = shadowOf(run.activity).getNextStartedActivityForResult().intent;
        assertArrayEquals(new long[] { exp }, leaderboard.getLongArrayExtra(Games.EXTRA_SCORES));
        run.device.tap(0.64f, -0.075f);
        Intent achievements = shadowOf(run.activity).getNextStartedActivityForResult().intent;
        // The rank 8 achievement came while signed out, and is not queued.
        assertTrue(achievements.getStringArrayListExtra(Games.EXTRA_ACHIEVEMENTS).isEmpty());
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Clicks a dialog button; its listener runs from the main looper. */
    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }
}
