package com.belnetix.fight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belnetix.GameRun;
import com.belnetix.screen.MatchScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatchTest {
    @Test
    public void rightAnswersWinABeginnerMatch() {
        GameRun run = GameRun.startInMenu();
        run.tapMenu(-0.4f, 0.31f);
        run.tapMenu(0.432f, 0.102f);
        assertEquals("SUB_MENU_TOURNAMENT", run.menuState());
        run.device.tap(-0.28f, -0.025f);
        run.waitFor(() -> ((com.belnetix.menu.TournamentMenu2) GameRun.field(run.menu(), "tournamentPage")).isConfirmed(), 3000);
        run.device.tap(0.622f, 0.38f);
        run.waitFor(() -> run.screen() instanceof MatchScreen, 5000);
        MatchScreen match = (MatchScreen) run.screen();
        PromptController board = GameRun.field(match, "board");
        QuizChoices quiz = GameRun.field(match, "dictionary");
        MatchController controller = GameRun.field(match, "input");
        for (int i = 0; i < 40 && !controller.isFinished(); i++) {
            run.waitFor(() -> board.getPhase() == SlotPhase.ON_SCREEN || controller.isFinished(), 10000);
            if (controller.isFinished()) break;
            int answer = quiz.getAnswerIndex();
            System.out.println("word " + i + " answer " + answer + " pos " + controller.getPosition());
            run.device.tap(0.608f, 0.37f - answer * 0.24f);
            run.device.frame();
        }
        assertTrue(controller.isFinished());
    }
}
