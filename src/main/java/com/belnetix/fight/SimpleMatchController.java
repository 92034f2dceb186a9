/*
 * Gentler controller: every third correct answer in a row moves one step forward, and a wrong
 * answer steps back and breaks the streak. It keeps no score, earns no skills and saves no
 * records. finishMatch turns accuracy into a skill selection that MatchController.applySkills
 * grants at the next reset.
 */
package com.belnetix.fight;

public class SimpleMatchController extends com.belnetix.fight.MatchController {

    private int hitCount;
    private final int collapseLimit;
    private final int minAccuracy;

    public SimpleMatchController() {
        this.collapseLimit = 3;
        this.minAccuracy = 50;
    }

    @Override
    protected void applyResult(boolean result, boolean timeout) {
        if (result) {
            hitCount++;
            if (misses == 0) {
                correctCount++;
            }

            if (hitCount == 3) {
                if (position < 3) {
                    setPosition(position + 1);
                    hitCount = 0;
                } else {
                    stage.queueEvent(Side.OPPONENT, FighterState.COLLAPSES, MatchPhase.MATCH_FIGHT);
                    wordBoard.setHealth(1, opponentSteps);
                    opponentSteps++;
                }
            }
        } else {
            // Steps back on any wrong answer or timeout, whatever the difficulty or misses.
            hitCount = 0;
            if (position > -3) {
                setPosition(position - 1);
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
        hitCount = 0;
        // After the base reset, the board's skills are cleared and the stage is paused.
        wordBoard.clearSkills();
        stage.pause();
    }

    @Override
    public void finishMatch() {
        // Below 50% nothing is stored; 50 to 79 selects 1, the punch, and 80 or more selects 2,
        // both skills. For example, 6 of 10 gives 60, which selects 1.
        accuracy = (correctCount * 100) / wordCount;
        if (accuracy >= minAccuracy) {
            if (accuracy < 80) {
                settings.setSelectionIndex(1);
            } else {
                settings.setSelectionIndex(2);
            }
        }
        settings.setEnabled(true);
    }

    @Override
    public void recordCollapse(Side collapser) {
        // A single collapse by either side ends the match.
        finished = true;
    }
}
