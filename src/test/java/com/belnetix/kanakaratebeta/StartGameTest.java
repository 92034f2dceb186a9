package com.belnetix.kanakaratebeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.anim.AnimationPlayer;
import com.belnetix.GameRun;
import com.belnetix.screen.StartupScreen;
import com.belnetix.screen.StoreScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: the title plays its intro, loops, and a tap opens the menu. */
@RunWith(RobolectricTestRunner.class)
public class StartGameTest {
    @Test
    public void titleIntroLoopsAndATapOpensTheMainMenu() {
        GameRun run = GameRun.start();
        StartupScreen title = (StartupScreen) run.screen();
        AnimationPlayer sprite = GameRun.field(title, "sprite");
        // The intro ends by switching the foreground to its looping clip.
        run.waitFor(() -> sprite.getSprite(1).isReversed(), 5000);

        run.device.tap(0f, 0f);
        // The tap counts, and the frame that shows the loading text counts once more.
        assertEquals(2, (int) GameRun.field(title, "tapCount"));
        run.waitFor(() -> run.screen() instanceof StoreScreen && !run.menuBusy(), 5000);
        assertEquals("MAIN", run.menuState());
        assertTrue(run.activity.getWindow().getDecorView().isShown());
    }
}
