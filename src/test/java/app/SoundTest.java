/*
 * Drives the whole game through GameRun and counts each sound's plays by putting proxies in the
 * sound lists. The first test checks that effects and title music play with sound on, turns sound
 * off through the menu, then starts the game again and checks that the stored setting keeps it
 * silent. The second test checks that a queued fight sound plays only once its delay has passed.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.belnetix.GameRun;
import com.belnetix.fight.DataKey;
import com.belnetix.fight.SettingKey;
import com.belnetix.model.SoundEffect;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Effects and music follow the sound switch; fight sounds wait for their delay. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    @Test
    public void effectsAndMusicPlayWhenSoundIsOnAndAreSilentWhenOff() {
        GameRun run = GameRun.start();
        SoundManager sound = GameRun.field(run.game, "soundManager");
        List<Music> music = GameRun.field(sound, "musics");
        run.waitFor(() -> music.get(0).isPlaying(), 5000);
        // The counts are indexed by list position, and the assertions read them by SoundEffect
        // ordinal.
        int[] plays = record(sound);
        run.device.tap(0f, 0f);
        assertEquals(1, plays[SoundEffect.sfx_confirm.ordinal()]);

        run.waitFor(() -> run.screen() instanceof com.belnetix.screen.StoreScreen && !run.menuBusy(), 5000);
        run.tapMenu(-0.4f, -0.04f);
        // device.tap does not wait for a page change the way tapMenu does, so the count is read at
        // once.
        run.device.tap(-0.11f, -0.06f);
        assertEquals(1, plays[SoundEffect.sfx_pick_switch.ordinal()]);
        run.tapMenu(-0.66f, 0.38f);
        // Leaving the page switches sound off before its cancel sound.
        assertEquals(0, plays[SoundEffect.sfx_cancel.ordinal()]);
        run.tapMenu(-0.4f, 0.31f);
        assertEquals(2, plays[SoundEffect.sfx_confirm.ordinal()]);

        // A fresh start reads the stored SOUND record, whose third value of 0 is also the off
        // state that MatchScreen checks.
        GameRun next = GameRun.start();
        SoundManager silent = GameRun.field(next.game, "soundManager");
        assertEquals(0, next.saveData().findRecord(DataKey.SETTINGS, SettingKey.SOUND.ordinal()).third);
        next.waitForTitle();
        // Lets frames run so the music would have started if sound were on.
        next.device.run(200);
        assertFalse(((List<Music>) GameRun.field(silent, "musics")).get(0).isPlaying());
        int[] none = record(silent);
        next.device.tap(0f, 0f);
        assertEquals(0, none[SoundEffect.sfx_confirm.ordinal()]);
    }

    @Test
    public void fightSoundsPlayAfterTheirDelay() {
        GameRun run = GameRun.startInMenu();
        run.startTournamentMatch(0, 0);
        SoundManager fight = GameRun.field(run.screen(), "fightSounds");
        // The match screen keeps its own manager for fight sounds, with its music already playing.
        assertTrue(((List<Music>) GameRun.field(fight, "musics")).get(0).isPlaying());
        int[] plays = record(fight);
        List<Object> delayed = GameRun.field(fight, "delayedSounds");
        // Answers right whenever a word is on screen until some sound sits in the delayed queue.
        run.waitFor(() -> {
            if (run.board().getPhase() == com.belnetix.fight.SlotPhase.ON_SCREEN) {
                run.answer(true);
            }
            return !delayed.isEmpty();
        }, 30000);
        Object pending = delayed.get(0);
        // indexOf finds the queued sound through the proxies' identity equals.
        int id = GameRun.<List<Sound>>field(fight, "sounds").indexOf(GameRun.field(pending, "sound"));
        assertTrue((int) GameRun.field(pending, "delay") > 0);
        // Not played while it still waits in the queue.
        assertEquals(0, plays[id]);
        // Once it leaves the queue, it has played exactly once.
        run.waitFor(() -> !delayed.contains(pending), 2000);
        assertEquals(1, plays[id]);
    }

    /** Puts a counting sound in place of each loaded one. */
    private static int[] record(SoundManager manager) {
        List<Sound> sounds = GameRun.field(manager, "sounds");
        int[] plays = new int[sounds.size()];
        for (int i = 0; i < sounds.size(); i++) {
            final int id = i;
            // Each proxy counts play calls. Its equals is identity and its hashCode is the index,
            // so list lookups still work. Methods returning long get 0, since a null return for a
            // primitive result would throw.
            sounds.set(i, (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[] { Sound.class },
                    (proxy, method, args) -> {
                        if (method.getName().equals("play")) {
                            plays[id]++;
                        } else if (method.getName().equals("equals")) {
                            return proxy == args[0];
                        } else if (method.getName().equals("hashCode")) {
                            return id;
                        }
                        return method.getReturnType() == long.class ? 0L : null;
                    }));
        }
        return plays;
    }
}
