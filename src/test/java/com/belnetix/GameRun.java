package com.belnetix;

import app.Point3i;
import com.badlogic.gdx.Gdx;
import com.belnetix.device.DeviceSurface;
import com.belnetix.fight.DataKey;
import com.belnetix.fight.MatchController;
import com.belnetix.fight.MatchResultsOverlay;
import com.belnetix.fight.PromptController;
import com.belnetix.fight.QuizChoices;
import com.belnetix.fight.SaveData;
import com.belnetix.fight.SlotAnim;
import com.belnetix.fight.SlotPhase;
import com.belnetix.font.KarateGame;
import com.belnetix.kanakaratebeta.KanaKarateBeta;
import com.belnetix.menu.OpponentMenu;
import com.belnetix.screen.MatchScreen;
import com.belnetix.screen.StoreScreen;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game as its users do: the activity created by the host, frames drawn by the device
 * stand-in, touches given to the game's view. Tests read the game's state through its fields.
 */
public class GameRun {
    public final ActivityController<KanaKarateBeta> controller;
    public final KanaKarateBeta activity;
    public final DeviceSurface device;
    public final KarateGame game;

    private GameRun() {
        controller = Robolectric.buildActivity(KanaKarateBeta.class).setup();
        activity = controller.get();
        device = new DeviceSurface();
        game = (KarateGame) Gdx.app.getApplicationListener();
    }

    public static GameRun start() {
        return new GameRun();
    }

    /** Starts the game and taps through the title into the main menu. */
    public static GameRun startInMenu() {
        GameRun run = start();
        run.waitForTitle();
        run.device.tap(0f, 0f);
        run.waitFor(() -> run.screen() instanceof StoreScreen && !run.menuBusy(), 5000);
        return run;
    }

    /** Waits until the title screen takes taps. */
    public void waitForTitle() {
        waitFor(() -> "TITLE_SCREEN".equals(String.valueOf((Object) field(screen(), "stage"))), 5000);
    }

    public Object screen() {
        return field(game, "currentScreen");
    }

    /** The menu pages of the menu screen. */
    public Object menu() {
        return field(screen(), "mainMenu");
    }

    public String menuState() {
        return String.valueOf((Object) field(menu(), "state"));
    }

    public boolean menuBusy() {
        return (Boolean) field(menu(), "transitioning");
    }

    /** Taps a point in game units and waits for any page change to end. */
    public void tapMenu(float x, float y) {
        device.tap(x, y);
        waitFor(() -> !menuBusy(), 3000);
    }

    public SaveData saveData() {
        return field(game, "saveData");
    }

    /** From the main menu: Play, a tournament (0 to 2), an opponent (0 to 2), Confirm. */
    public MatchController startTournamentMatch(int tier, int slot) {
        tapMenu(-0.4f, 0.31f);
        return chooseOpponent(tier, slot);
    }

    /** From the play page: a tournament (0 to 2), an opponent (0 to 2 on the first row, or 5 on top), Confirm. */
    public MatchController chooseOpponent(int tier, int slot) {
        tapMenu(0.432f, 0.102f - tier * 0.24f);
        OpponentMenu opponents = field(menu(), "tournamentPage");
        if (slot == 5) {
            device.tap(0.0039f, 0.365f);
        } else {
            device.tap(-0.28f + slot * 0.285f, -0.025f);
        }
        waitFor(opponents::isConfirmed, 3000);
        device.tap(0.622f, 0.38f);
        return waitForMatch();
    }

    /** Waits for the match screen, then for its first word. */
    public MatchController waitForMatch() {
        waitFor(() -> screen() instanceof MatchScreen, 5000);
        waitForWord();
        return field(screen(), "controller");
    }

    public PromptController board() {
        return field(screen(), "board");
    }

    public QuizChoices quiz() {
        return field(screen(), "dictionary");
    }

    public MatchResultsOverlay overlay() {
        return field(screen(), "scoreboard");
    }

    public String overlayState() {
        return String.valueOf((Object) field(overlay(), "state"));
    }

    /** Waits until a word can be answered, or the match has ended. */
    public boolean waitForWord() {
        waitFor(() -> board().getPhase() == SlotPhase.ON_SCREEN || "RESULTS".equals(overlayState()), 15000);
        return board().getPhase() == SlotPhase.ON_SCREEN && !"RESULTS".equals(overlayState());
    }

    /** Taps the right answer, or a wrong one not yet missed; returns false when none is left. */
    public boolean answer(boolean right) {
        int answer = quiz().getAnswerIndex();
        for (int i = 0; i < 4; i++) {
            boolean missed = board().getButtonAnim(i) == SlotAnim.button_miss.ordinal() || board().isButtonInactive(i);
            if (right ? i == answer : i != answer && !missed) {
                device.tap(0.608f, 0.37f - i * 0.24f);
                return true;
            }
        }
        return false;
    }

    /** Answers every word right until the results show. */
    public void winMatch() {
        while (waitForWord()) {
            answer(true);
        }
    }

    /** Answers every word wrong, letting it time out, until the results show. */
    public void loseMatch() {
        while (waitForWord()) {
            while (answer(false)) {
                device.frame();
            }
            waitFor(() -> board().getPhase() != SlotPhase.ON_SCREEN, 10000);
        }
    }

    public void waitFor(java.util.function.BooleanSupplier condition, long millis) {
        if (!device.runUntil(condition, millis)) {
            throw new AssertionError("the game did not get there in " + millis + " ms");
        }
    }

    /** The value of a record read from storage. */
    public static int stored(List<Point3i> records, DataKey key, int index) {
        for (Point3i p : records) {
            if (p.first == key.ordinal() && p.second == index) {
                return p.third;
            }
        }
        throw new AssertionError(key + " " + index + " not stored");
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }
}
