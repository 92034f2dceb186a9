/*
 * Checks the rules in Progression directly, with no running game: how experience maps to level,
 * rank and progress, how a score maps to a rating tier for a given level, and what each of the 18
 * levels loads as opponent style, scene, steps, time cut and difficulty.
 */
package com.belnetix.menu;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules that ranks, opponents and ratings rest on. */
public class ProgressionTest {
    @Test
    public void experienceGivesLevelsRanksAndProgress() {
        // Level 1 begins at 850 experience and level 2 at 1850, so the first step is 850 and the
        // second 1000.
        assertEquals(0, Progression.getLevel(849));
        assertEquals(1, Progression.getLevel(850));
        assertEquals(1, Progression.getLevel(1849));
        assertEquals(2, Progression.getLevel(1850));
        assertEquals(17, Progression.getLevel(51030));
        // Progress is the share of the current level's span: (1000 - 850) / 1000 = 0.15; far past
        // the top level it stays at 1.0.
        assertEquals(0.15f, Progression.getLevelProgress(1000), 1e-6);
        assertEquals(1.0f, Progression.getLevelProgress(60000), 0);
        // Player steps grow with the level in pairs, up to 7.
        assertEquals(3, Progression.getRank(1849));
        assertEquals(4, Progression.getRank(1850));
        assertEquals(7, Progression.getRank(51030));
    }

    @Test
    public void ratingsFollowTheLevelBands() {
        // The same score rates differently by level: 20 already gives tier 1 at level 4, while 49
        // gives only tier 1 at level 7, whose second band sits at 0.5.
        assertEquals(0, Progression.getScoreTier(19, 4));
        assertEquals(1, Progression.getScoreTier(20, 4));
        assertEquals(3, Progression.getScoreTier(60, 4));
        assertEquals(1, Progression.getScoreTier(49, 7));
        assertEquals(2, Progression.getScoreTier(94, 10));
        assertEquals(3, Progression.getScoreTier(95, 15));
        float[] bands = Progression.getScoreThresholds(7);
        assertEquals(0.5f, bands[1], 0);
    }

    @Test
    public void eachLevelHasItsOpponentSceneAndSteps() {
        String[] styles = { "kungfu", "muaythai", "taekwondo", "kickboxing", "aikido", "taichi", "capoeira",
                "boxing", "eskrima", "mkarate", "dummy", "mkana" };
        // Both arrays are indexed by level 0 to 17; the last two levels go back to scenes 1 and 5
        // with one step each.
        int[] scenes = { 1, 1, 1, 2, 2, 3, 3, 3, 4, 4, 5, 5, 5, 6, 6, 7, 1, 5 };
        int[] steps = { 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 6, 6, 7, 7, 7, 1, 1 };
        for (int level = 0; level < 18; level++) {
            // Every level names the style whose actions its index loads.
            assertEquals(styles[Progression.getOpponentIndex(level)], Progression.getOpponentStyle(level));
            assertEquals(scenes[level], Progression.getOpponentScene(level));
            assertEquals(steps[level], Progression.getDan(level));
        }
        assertEquals("KARATE", Progression.getOpponent(15).value);
        assertEquals(1000, Progression.getTimeCut(15));
        assertEquals(4.0f, Progression.getDifficultyMultiplier(17), 0);
    }
}
