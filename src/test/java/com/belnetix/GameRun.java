package com.belnetix;

import com.badlogic.gdx.Gdx;
import com.belnetix.device.DeviceSurface;
import com.belnetix.font.KarateGame;
import com.belnetix.kanakaratebeta.KanaKarateBeta;
import com.belnetix.screen.StoreScreen;

import java.lang.reflect.Field;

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
        device = new DeviceSurface(activity);
        game = (KarateGame) Gdx.app.getApplicationListener();
    }

    public static GameRun start() {
        return new GameRun();
    }

    /** Starts the game and taps through the title into the main menu. */
    public static GameRun startInMenu() {
        GameRun run = start();
        run.waitFor(() -> "TITLE_SCREEN".equals(String.valueOf((Object) field(run.screen(), "stage"))), 5000);
        run.device.tap(0f, 0f);
        run.waitFor(() -> run.screen() instanceof StoreScreen && !run.menuBusy(), 5000);
        return run;
    }

    public Object screen() {
        return field(game, "currentScreen");
    }

    /** The menu pages of the menu screen. */
    public Object menu() {
        return field(screen(), "purchaseView");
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

    public void waitFor(java.util.function.BooleanSupplier condition, long millis) {
        if (!device.runUntil(condition, millis)) {
            throw new AssertionError("the game did not get there in " + millis + " ms");
        }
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
