/*
 * Tests the rules beneath the fights by calling MatchController.onAction and
 * PromptController.update directly, with no frames in between. Further tests cover QuizChoices
 * rounds built from the bundled dictionary files, and FontRenderer and BitmapFont layouts. The
 * tests that load assets first point Gdx.files at the Robolectric application's assets. The
 * nextWord helper steps the prompt from one answer to the next word on screen, and drawnWidth
 * measures laid-out text from the vertex buffer.
 */
package com.belnetix.fight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.Alignment;
import app.FontRenderer;
import app.trail.Vec2;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.belnetix.GameRun;
import com.belnetix.font.BitmapFont;
import com.belnetix.font.TextAlign;
import com.belnetix.model.DictionaryEntry;
import com.belnetix.model.GameAction;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the fights rest on: positions, steps and skills; quiz rounds; the prompt's phases. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void answersMoveThePositionAndCostStepsAsTheRulesSay() {
        GameRun run = GameRun.startInMenu();
        run.saveData().saveRecord(DataKey.SETTINGS, SettingKey.DIFFICULTY.ordinal(), 0);
        MatchController match = run.startTournamentMatch(0, 0);
        // From here the test drives the prompt itself, without frames.
        PromptController board = run.board();
        // The right choice index is read once here, and the test reuses it for every later word.
        int right = run.quiz().getAnswerIndex();
        assertEquals(1, match.getPosition());
        // (right + 1) % 4 is always a different button out of four. For example, with right = 3 it
        // gives 0.
        match.onAction(GameAction.ANSWER, (right + 1) % 4);
        assertEquals("the first miss at difficulty 0 stays", 1, match.getPosition());
        match.onAction(GameAction.ANSWER, (right + 1) % 4);
        match.onAction(GameAction.ANSWER, (right + 2) % 4);
        // Over the three misses the position goes from 1 to 0.
        assertEquals(0, match.getPosition());
        match.onAction(GameAction.SKILL_PUNCH, 0);
        assertEquals("no skill is held yet", 0, match.getPosition());
        // A timeout counts like a miss and moves the position from 0 to -1.
        match.onAction(GameAction.WORD_TIMEOUT, 0);
        assertEquals(-1, match.getPosition());

        // Five right answers take the position -1 → 0 → 1 → 2 → 3. The fifth answer, made at 3, is
        // a knockdown.
        for (int pos = -1; pos <= 3; pos++) {
            nextWord(board);
            match.onAction(GameAction.ANSWER, right);
        }
        assertEquals("a right answer at 3 knocks down and starts over", 1, match.getPosition());
        assertEquals(1, (int) GameRun.field(match, "opponentSteps"));
        assertTrue((Boolean) GameRun.field(match, "punchReady"));
        match.onAction(GameAction.SKILL_PUNCH, 0);
        assertEquals("skills wait for the word", 1, match.getPosition());
        // Three right answers from 1 go 1 → 2 → 3, and then a second knockdown, which earns the
        // kick.
        for (int pos = 1; pos <= 3; pos++) {
            nextWord(board);
            match.onAction(GameAction.ANSWER, right);
        }
        assertTrue((Boolean) GameRun.field(match, "kickReady"));
        nextWord(board);
        match.onAction(GameAction.SKILL_KICK, 0);
        // The kick takes the position from 1, where the knockdown left it, to 3.
        assertEquals(3, match.getPosition());
        match.onAction(GameAction.SKILL_PUNCH, 0);
        assertEquals("never past 3", 3, match.getPosition());
        assertFalse((Boolean) GameRun.field(match, "punchReady"));

        // Six timeouts take the position from 3 down to -3.
        for (int pos = 3; pos > -3; pos--) {
            match.onAction(GameAction.WORD_TIMEOUT, 0);
        }
        assertEquals(-3, match.getPosition());
        match.onAction(GameAction.WORD_TIMEOUT, 0);
        assertEquals("a miss at -3 costs a step", 1, match.getPosition());
        assertEquals(1, (int) GameRun.field(match, "playerSteps"));
    }

    @Test
    public void thePromptShowsAWordForItsTimeThenTimesOut() {
        GameRun run = GameRun.start();
        SaveData save = run.saveData();
        List<GameAction> actions = new ArrayList<>();
        save.setMode(15);
        save.saveRecord(DataKey.SETTINGS, SettingKey.DIFFICULTY.ordinal(), 2);
        PromptController prompt = new PromptController(save, 480, 800, 480);
        // The listener records every action the prompt emits, in order, for the checks on
        // actions.get below.
        prompt.start(Gdx.gl20, new Vec2(), (action, index) -> actions.add(action));
        // Difficulty 2 takes two seconds, and the final level one more.
        assertEquals(2000, (int) GameRun.field(prompt, "showDuration"));

        // 1499 ms is one short of the start-up wait. The next 1 ms ends it, and 400 ms more
        // reaches SHOWING_UP_WORDS. During that phase CHECK_REMINDER is emitted and the buttons
        // are still inactive.
        prompt.update(1499);
        assertEquals(SlotPhase.STARTUP_WAIT, prompt.getPhase());
        prompt.update(1);
        prompt.update(400);
        assertEquals(SlotPhase.SHOWING_UP_WORDS, prompt.getPhase());
        assertEquals(GameAction.CHECK_REMINDER, actions.get(0));
        assertTrue(prompt.isWordActive());
        assertTrue(prompt.isButtonInactive(0));
        prompt.update(300);
        assertEquals(SlotPhase.ON_SCREEN, prompt.getPhase());
        assertFalse(prompt.isButtonInactive(0));
        // The word stays on screen for exactly showDuration. It is still showing at 1999 ms and
        // becomes HIDDEN at 2000 ms, which emits WORD_TIMEOUT.
        prompt.update(1999);
        assertEquals(SlotPhase.ON_SCREEN, prompt.getPhase());
        prompt.update(1);
        assertEquals(SlotPhase.HIDDEN, prompt.getPhase());
        assertEquals(GameAction.WORD_TIMEOUT, actions.get(1));
        assertTrue(prompt.isButtonInactive(0));
        // After 501 ms hidden, the same 400 and 300 ms steps bring the next word on screen.
        prompt.update(501);
        prompt.update(400);
        prompt.update(300);
        assertEquals(SlotPhase.ON_SCREEN, prompt.getPhase());

        // A right answer breaks the other armed buttons, then the next word follows its delay.
        prompt.onAnswer(2, true);
        assertEquals(SlotPhase.DELAY_NEXT, prompt.getPhase());
        assertTrue(prompt.isButtonInactive(0));
        assertFalse(prompt.hasOtherActive(2));
        // 3001 ms is enough to pass the delay after a right answer. That emits NEXT_WORD and
        // starts SHOWING_UP_MAIN.
        prompt.update(3001);
        assertEquals(GameAction.NEXT_WORD, actions.get(actions.size() - 1));
        assertEquals(SlotPhase.SHOWING_UP_MAIN, prompt.getPhase());
    }

    @Test
    public void quizRoundsMixRandomWordsReviewsAndFavourites() {
        Application app = RuntimeEnvironment.getApplication();
        Gdx.files = new DefaultAndroidFiles(app.getAssets(), app, false);
        List<Integer> favourites = new ArrayList<>();
        // First tier, nothing rated: a fifth of the first block, four words.
        QuizChoices quiz = new QuizChoices("data/dictionaries/dics0/kanji.eksd", 0, 1, 0, false, true, favourites);
        List<DictionaryEntry> words = GameRun.field(quiz, "items");
        assertEquals(4, words.size());
        assertEquals("one", words.get(0).getAnswer());
        // A round is the question followed by four choices, so the answer appears at
        // getAnswerIndex() + 1.
        List<String> round = new ArrayList<>(quiz.nextChoices());
        assertEquals(5, round.size());
        int asked = GameRun.field(quiz, "currentIndex");
        assertEquals(words.get(asked).getQuestion(), round.get(0));
        assertEquals(words.get(asked).getAnswer(), round.get(quiz.getAnswerIndex() + 1));

        // A missed word comes back once recall is preferred.
        quiz.requestReview();
        quiz.nextChoices();
        quiz.setPreferRecall(true);
        assertEquals(round.get(0), quiz.nextChoices().get(0));

        quiz.shrinkRange();
        quiz.shrinkRange();
        assertEquals(30, (int) GameRun.field(quiz, "range"));
        for (int i = 0; i < 8; i++) {
            quiz.growRange();
        }
        assertEquals(100, (int) GameRun.field(quiz, "range"));

        // toggleFavorite returns the new state, which isFavorite reports the same way.
        assertTrue(quiz.toggleFavorite());
        assertTrue(quiz.isFavorite());
        assertFalse(quiz.toggleFavorite());
        assertFalse(quiz.isFavorite());
        // With ten favourites every round asks one of them, and no more are added.
        for (int i = 0; i < 10; i++) {
            favourites.add(3);
        }
        // With all ten favourites pointing at word 3, the next round asks word 3.
        assertEquals(words.get(3).getQuestion(), quiz.nextChoices().get(0));
        // The list stays full with a different index. Marking is refused, and the size stays at
        // 10.
        favourites.replaceAll(index -> 2);
        assertFalse(quiz.toggleFavorite());
        assertEquals(10, favourites.size());

        // Four rated levels load the whole block; swapped sides ask the answers.
        QuizChoices swapped = new QuizChoices("data/dictionaries/dics1/kanji.eksd", 0, 1, 4, true, false, favourites);
        List<DictionaryEntry> all = GameRun.field(swapped, "items");
        assertEquals(20, all.size());
        assertEquals("um", all.get(0).getQuestion());
        assertEquals("\u4e00", all.get(0).getAnswer());
    }

    @Test
    public void textLaysOutEmptyLinesLineEndsLongTextAndCharactersWithoutGlyphs() {
        Application app = RuntimeEnvironment.getApplication();
        Gdx.files = new DefaultAndroidFiles(app.getAssets(), app, false);
        FontRenderer label = new FontRenderer(2f, Alignment.CENTER, 1f, 1f);
        label.load("data/fonts/latin1.glyphs");
        // The empty string and the trailing underscore have no assertion. These calls only have to
        // lay out without failing.
        label.buildVertices("", 0f, 0f, 1f);
        label.buildVertices("AB_", 0f, 0f, 1f);
        // Glyph widths hold the font scale, so fitting to half the width halves it.
        label.drawFitted("AB", 0f, 0f, 1f, 10f);
        float width = drawnWidth(label, 2);
        label.drawFitted("AB", 0f, 0f, 1f, width / 2);
        assertEquals(width / 2, drawnWidth(label, 2), 1e-5f);

        BitmapFont words = new BitmapFont(1f, TextAlign.CENTER, 1f, 1f);
        words.load("data/fonts/latin1.glyphs");
        words.layoutLines("ab__c", 0f, 0f, 1f);
        words.layoutLines("abc_", 0f, 0f, 1f, 0.5f);
        words.layoutLines("ab_c\u3042", 0f, 0f, 1f);
        String line = "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa";
        // Two lines of 40 glyphs need 80 quads, but the count stops at 64 quads of 6 vertices
        // each, which is 384.
        words.layoutLines(line + "_" + line, 0f, 0f, 1f);
        assertEquals("two lines share the 64 quads", 64 * 6, (int) GameRun.field(words, "charCount"));
    }

    private static float drawnWidth(FontRenderer label, int glyphs) {
        FloatBuffer vertices = ((ByteBuffer) GameRun.field(label, "vertexBuffer")).asFloatBuffer();
        // Taking 16 floats per glyph, float (glyphs − 1) × 16 + 4 minus float 0 spans the drawn
        // text. For two glyphs that is float 20 minus float 0.
        return vertices.get((glyphs - 1) * 16 + 4) - vertices.get(0);
    }

    /** Runs the prompt from a right answer to the next word on screen. */
    private static void nextWord(PromptController board) {
        // Each step is one past its phase: the 3000 ms delay, then the 400 and 300 ms show-up
        // phases that the prompt test times.
        board.update(3001);
        board.update(401);
        board.update(301);
        assertEquals(SlotPhase.ON_SCREEN, board.getPhase());
    }
}
