/*
 * Tests SaveData and SaveManager against real local files. Before each test, Gdx.files is pointed
 * at the Robolectric application, so every save lands in its local storage. The tests cover the
 * defaults written on a first run, one file per slot, and reading a raw file back. They also cover
 * difficulty tiers counted from rated levels per language, dictionary names that unlock languages,
 * and a rate prompt that fires only once.
 */
package com.belnetix.fight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.Point3i;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.belnetix.font.io.SaveManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the save data that tiers, unlocks, the rate prompt and storage rest on. */
@RunWith(RobolectricTestRunner.class)
public class SaveDataTest {
    @Before
    public void localStorage() {
        Application app = RuntimeEnvironment.getApplication();
        Gdx.files = new DefaultAndroidFiles(app.getAssets(), app, false);
    }

    @Test
    public void defaultsAreWrittenOnFirstRunAndReadBackPerSlot() {
        // On empty storage the constructor writes defaults, with difficulty and sound both set to
        // 1.
        SaveData first = new SaveData(0);
        assertEquals(1, first.findRecord(DataKey.SETTINGS, SettingKey.DIFFICULTY.ordinal()).third);
        assertEquals(1, first.findRecord(DataKey.SETTINGS, SettingKey.SOUND.ordinal()).third);
        first.saveRecord(DataKey.USER_EXP, 0, 1234);
        first.save();
        assertTrue(Gdx.files.local("user.dat").exists());

        // A new instance for the same slot reads back the value that save() wrote.
        SaveData again = new SaveData(0);
        assertEquals(1234, again.findRecord(DataKey.USER_EXP, 0).third);
        // The Portuguese slot is a file of its own.
        SaveData portuguese = new SaveData(1);
        assertNull(portuguese.findRecord(DataKey.USER_EXP, 0));
        assertTrue(Gdx.files.local("user_br.dat").exists());

        List<Point3i> records = new ArrayList<>();
        assertTrue(SaveManager.load(records));
        // SaveManager is switched back to slot 0 so that the next load reads the user.dat
        // rewritten below from raw bytes.
        SaveManager.setSaveSlot(0);
        Gdx.files.local("user.dat").writeBytes(new byte[] { 0, 0, 0, 0, 0, 0, 0, 7, 0, 0, 0, 1, 0, 0, 0, 9 }, false);
        records.clear();
        assertTrue(SaveManager.load(records));
        assertEquals(7, records.get(0).first);
        assertEquals(9, records.get(0).third);
    }

    @Test
    public void tiersOpenWithRatedLevelsOfAnUnlockedLanguage() {
        SaveData save = new SaveData(0);
        assertEquals(1, save.getDifficultyTier());
        for (int level = 0; level < 4; level++) {
            save.saveRecord(DataKey.LEVEL_SCORE_RATE, level, level == 3 ? 1 : 2);
        }
        // A rating of 1 does not count.
        assertEquals(3, save.countRatedLevels(0));
        save.saveRecord(DataKey.LEVEL_SCORE_RATE, 4, 3);
        // Level 4 brings the count to four rated levels and opens tier 2. Levels 5 to 8 then bring
        // it to eight and tier 3.
        assertEquals(2, save.getDifficultyTier());
        for (int level = 5; level < 9; level++) {
            save.saveRecord(DataKey.LEVEL_SCORE_RATE, level, 2);
        }
        assertEquals(3, save.getDifficultyTier());
        // Difficulty 2 spans six levels, 10 to 15; language 1 starts at 16.
        save.saveRecord(DataKey.LEVEL_SCORE_RATE, 15, 2);
        // With 16 levels per language, level 16 belongs to language 1, so only level 15 counts for
        // difficulty 2.
        save.saveRecord(DataKey.LEVEL_SCORE_RATE, 16, 2);
        assertEquals(1, save.countRatedLevels(2));

        save.cycleLanguage();
        save.cycleLanguage();
        assertEquals(2, save.getCurrentLanguage());
        assertFalse(save.isCurrentLanguageUnlocked());
        // Level 32 is the first level of language 2 (2 × 16). Because that language is locked, its
        // rating leaves the tier at 1.
        save.saveRecord(DataKey.LEVEL_SCORE_RATE, 32, 2);
        assertEquals(1, save.getDifficultyTier());
    }

    @Test
    public void dictionaryNamesUnlockTheirLanguages() {
        SaveData save = new SaveData(0);
        save.setSelectionIndex(2);
        // A name the code does not recognise unlocks nothing.
        save.unlockDictionaries(Arrays.asList("unknown"));
        assertFalse(save.isAllUnlocked());
        save.unlockDictionaries(Arrays.asList("french_dic"));
        for (int i = 0; i < 5; i++) {
            save.cycleLanguage();
        }
        assertEquals(5, save.getCurrentLanguage());
        assertTrue(save.isCurrentLanguageUnlocked());
        // After the unlock and the five language changes, the selection index set to 2 above is
        // back at 0.
        assertEquals(0, save.getSelectionIndex());
        save.cycleLanguage();
        assertFalse(save.isCurrentLanguageUnlocked());
        assertFalse(save.isAllUnlocked());
        // This one name unlocks every language, including language 6, which is still locked at
        // this point.
        save.unlockDictionaries(Collections.singletonList("fullpackage"));
        assertTrue(save.isAllUnlocked());
    }

    @Test
    public void theRatePromptFiresOncePerSave() {
        SaveData save = new SaveData(0);
        assertFalse(save.consumeRatePrompt());
        save.requestRatePrompt();
        assertTrue(save.consumeRatePrompt());
        // Consuming the prompt clears it, and later requests do not bring it back.
        assertFalse(save.consumeRatePrompt());
        save.requestRatePrompt();
        assertFalse(save.consumeRatePrompt());
        save.save();
        // The consumed state is saved, so reloaded instances ignore new requests too.
        assertFalse(new SaveData(0).consumeRatePrompt());
        SaveData reloaded = new SaveData(0);
        reloaded.requestRatePrompt();
        assertFalse(reloaded.consumeRatePrompt());
    }
}
