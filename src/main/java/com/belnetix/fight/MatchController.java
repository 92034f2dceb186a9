/*
 * Runs the quiz-driven fight: onAction takes answers, timeouts, reminders and skill presses, and
 * applyResult turns each result into a move of the shared position between -3 and 3. Reaching 3
 * makes the opponent collapse and fills one of its health slots; reaching -3 does the same for the
 * player. Setup needs setListener, then initialize, because initialize calls reset, which notifies
 * the listener through resetScene. finishMatch turns the counters into accuracy, rating,
 * experience and a match count stored through settings, then saves.
 */
package com.belnetix.fight;

import app.Point3i;
import app.SoundManager;
import com.belnetix.menu.Progression;
import com.belnetix.model.ActionHandler;
import com.belnetix.model.GameAction;
import com.belnetix.model.SceneEvent;
import com.belnetix.model.SceneListener;
import com.belnetix.model.SoundEffect;

public class MatchController implements ActionHandler {

    private int bonus;
    private int level;
    /**
     * Skill charges earned in the fight or carried in by applySkills; while one is true, pressing
     * the matching skill action spends it.
     */
    private boolean punchReady;
    private boolean kickReady;
    private int totalCollapses;
    private int playerCollapses;
    private int opponentCollapses;
    private boolean paused;
    /**
     * Fight balance, kept between -3 and 3 by the checks in applyResult and the skill branches;
     * negative means the player is being pushed back.
     */
    protected int position;
    protected int wordCount;
    protected int correctCount;
    protected int accuracy;
    protected int difficulty;
    protected boolean finished;
    QuizChoices quiz;
    PromptController wordBoard;
    QuizPanel feedback;
    SoundManager sfx;
    SoundManager fightSounds;
    MatchStage stage;
    SaveData settings;
    SceneListener listener;
    /**
     * Consecutive correct answers needed before the quiz is told to prefer recall; set to 2 +
     * difficulty.
     */
    private int comboLimit;
    /**
     * Number of opponent health slots, from Progression.getDan for the level; opponentSteps counts
     * how many are used up.
     */
    private int wordLimit;
    private int startPosition;
    private int score;
    private int rating;
    private final int punchThreshold;
    private final int kickThreshold;
    /**
     * Number of player health slots; 7 until initialize replaces it with the rank of the stored
     * experience.
     */
    private int playerLimit;
    private int combo;
    protected int misses;
    protected int playerSteps;
    protected int opponentSteps;
    /**
     * Set whenever a new word starts or the scene resets; read and cleared by consumeFresh.
     */
    private boolean fresh;
    private final int kickCost;

    @Override
    public void onAction(GameAction action, int choiceIndex) {

        // All input is dropped while the word board is inactive, including reminders and skills.
        if (!wordBoard.isActive()) {
            return;
        }

        switch (action) {
            case ANSWER:
                // An answer counts only while the word is on screen.
                if (wordBoard.getPhase() != SlotPhase.ON_SCREEN) {
                    break;
                }

                if (choiceIndex == quiz.getAnswerIndex()) {
                    if (wordBoard.hasOtherActive(quiz.getAnswerIndex())) {
                        sfx.playSound(SoundEffect.board_break.ordinal());
                    }

                    // applyResult runs before misses or combo change, so inside it misses == 0
                    // means a first-try correct answer.
                    applyResult(true, false);
                    wordBoard.onAnswer(choiceIndex, true);

                    combo++;
                    wordCount++;
                    // With difficulty 1, comboLimit is 3, so the third correct answer in a row
                    // resets combo and sets preferRecall.
                    if (combo == comboLimit) {
                        combo = 0;
                        quiz.setPreferRecall(true);
                    }

                    // The range grows only when the word was answered without a wrong try.
                    if (misses == 0) {
                        quiz.growRange();
                    }
                } else if (wordBoard.getButtonAnim(choiceIndex) != SlotAnim.button_miss.ordinal()) {
                    if (!wordBoard.isButtonInactive(choiceIndex)) {

                        applyResult(false, false);
                        wordBoard.onAnswer(choiceIndex, false);

                        quiz.requestReview();
                        combo = 0;
                        quiz.setPreferRecall(false);

                        // misses counts wrong tries on the current word and is cleared on
                        // NEXT_WORD or WORD_TIMEOUT; the first miss shrinks the range.
                        misses++;
                        if (misses == 1) {
                            quiz.shrinkRange();
                        }
                        if (misses == 2 && position < 0) {
                            //hint the answer after the second miss while behind
                            wordBoard.setPendingHint(quiz.getAnswerIndex());
                        }
                        sfx.playSound(SoundEffect.hit_wrong.ordinal());
                    }
                }
                break;
            // WORD_TIMEOUT falls through into the NEXT_WORD handling; only a timeout counts as a
            // wrong answer, and it passes timeout=true, so the player steps back at any
            // difficulty.
            case WORD_TIMEOUT:
            case NEXT_WORD:
                fresh = true;
                misses = 0;
                if (action == GameAction.WORD_TIMEOUT) {
                    applyResult(false, true);
                    quiz.requestReview();
                    combo = 0;
                    // wordCount, the divisor for accuracy, grows only on correct answers and
                    // timeouts, not on wrong tries.
                    wordCount++;
                }

                wordBoard.hideReminder();
                break;
            case SET_REMINDER:
                // Reminders work only in play mode with a word on screen; toggleFavorite's result
                // chooses between showing and hiding.
                if (!settings.isPlayMode() || !(wordBoard.getPhase() == SlotPhase.ON_SCREEN)) {
                    break;
                }

                if (quiz.toggleFavorite()) {
                    wordBoard.showReminder();
                    sfx.playSound(SoundEffect.sfx_reminder.ordinal());
                } else {
                    wordBoard.hideReminder();
                    sfx.playSound(SoundEffect.sfx_cancel.ordinal());
                }
                break;
            case CHECK_REMINDER:
                if (!settings.isPlayMode() || !quiz.isFavorite()) {
                    break;
                }
                wordBoard.showReminder();
                sfx.playSound(SoundEffect.sfx_reminder.ordinal());
                break;
            default:
                // The default case handles the skill actions, which are refused in play mode, off
                // screen, or once the opponent has no health slots left.
                if (wordBoard.getPhase() != SlotPhase.ON_SCREEN || settings.isPlayMode()) {
                    break;
                }
                if (opponentSteps >= wordLimit) {
                    break;
                }

                // A punch breaks one random button, passing the answer index, and moves one step
                // forward unless already at 3.
                if (action == GameAction.SKILL_PUNCH && punchReady) {
                    stage.queueEvent(Side.OPPONENT, FighterState.TAKES_SKILL_PUNCH, MatchPhase.MATCH_FIGHT);
                    punchReady = false;
                    wordBoard.breakRandomButton(quiz.getAnswerIndex());
                    wordBoard.disableSkill(action);
                    if (position < 3) {
                        setPosition(position + 1);
                    }
                    sfx.playSound(SoundEffect.board_break.ordinal());
                    break;
                }

                if (action == GameAction.SKILL_KICK && kickReady) {
                    stage.queueEvent(Side.OPPONENT, FighterState.TAKES_SKILL_KICK, MatchPhase.MATCH_FIGHT);
                    kickReady = false;
                    wordBoard.breakRandomButton(quiz.getAnswerIndex());
                    wordBoard.breakRandomButton(quiz.getAnswerIndex());
                    wordBoard.disableSkill(action);
                    if (position < 3) {
                        // A kick breaks two buttons and adds 2 below position 2, otherwise 1, so
                        // position never passes 3: 0 becomes 2, 1 becomes 3, 2 becomes 3.
                        setPosition(position + (position < 2 ? 2 : 1));
                    }
                    sfx.playSound(SoundEffect.board_break.ordinal());
                    break;
                }

                break;
        }
    }

    /**
     * Fixed rules and zeroed counters; the dependencies stay null until initialize.
     */
    public MatchController() {
        this.punchThreshold = 2;
        this.kickThreshold = 5;
        this.playerLimit = 7;
        this.combo = 0;
        this.misses = 0;
        this.playerSteps = 0;
        this.opponentSteps = 0;
        this.fresh = true;
        this.kickCost = 2;
    }

    /**
     * If paused and on is true, the ad is hidden, the overlay and music resume and the pause ends;
     * if on is false the ad is shown again and the pause stays. If not paused, only the music
     * restarts.
     */
    public void resumeAfterAd(boolean on) {
        if (paused) {
            if (on) {
                listener.onSceneEvent(SceneEvent.HIDE_AD_SENSE);
                stage.resumeOverlay();
                paused = false;
                fightSounds.playMusic(0);
            } else {
                listener.onSceneEvent(SceneEvent.SHOW_AD_SENSE);
            }
        } else {
            fightSounds.playMusic(0);
        }
    }

    /**
     * Pauses only once, only with the stage and board present, and only while the stage can act
     * and the board is active; on decides whether the ad is shown.
     */
    public void pauseForAd(boolean on) {
        if (!paused && stage != null && wordBoard != null) {
            if (stage.canAct() && wordBoard.isActive()) {
                stage.pauseOverlay();
                fightSounds.pauseMusic(0);
                paused = true;
                if (on) {
                    listener.onSceneEvent(SceneEvent.SHOW_AD_SENSE);
                }
            }
        }
    }

    /**
     * Correct answers push forward: 2 points per step below 3; at 3, the opponent collapses for 5
     * points and its next slot is filled. With difficulty 0 (start 1), two correct answers reach 3
     * and a third scores a collapse, 2+2+5 = 9 points.
     */
    protected void applyResult(boolean result, boolean timeout) {
        int playFx = 1;
        if (result) {
            if (misses == 0) {
                correctCount++;
            }
            if (position < 3) {
                setPosition(position + 1);
                score += 2;
            } else {
                if (opponentSteps < wordLimit) {
                    stage.queueEvent(Side.OPPONENT, FighterState.COLLAPSES, MatchPhase.MATCH_FIGHT);
                    score += 5;
                    wordBoard.setHealth(1, opponentSteps);
                    opponentSteps++;

                    // While the opponent still has slots, a collapse grants the punch first, then
                    // the kick; if both are already held, no skill and no sound. Position returns
                    // to startPosition.
                    if (opponentSteps < wordLimit) {
                        if (punchReady) {
                            if (!kickReady) {
                                kickReady = true;
                                wordBoard.enableSkill(GameAction.SKILL_KICK);
                            } else {
                                playFx = 0;
                            }
                        } else {
                            punchReady = true;
                            wordBoard.enableSkill(GameAction.SKILL_PUNCH);
                        }
                        setPosition(startPosition);
                        if (playFx != 0) {
                            sfx.playSound(SoundEffect.skill_acquired.ordinal());
                        }
                    }
                }
            }
        } else {
            // Wrong answers are handled only while the player has slots left. Above -3, difficulty
            // 0 steps back only on a repeat miss or a timeout; because onAction raises misses
            // after this call, the first wrong tap on a word does not move. At -3 the player
            // collapses at any difficulty.
            if (playerSteps < playerLimit) {
                if (position > -3) {
                    if (difficulty > 0 || (difficulty == 0 && misses > 0) || timeout) {
                        setPosition(position - 1);
                    }
                } else {
                    stage.queueEvent(Side.PLAYER, FighterState.COLLAPSES, MatchPhase.MATCH_FIGHT);
                    wordBoard.setHealth(0, playerSteps);
                    playerSteps++;
                    if (playerSteps < playerLimit) {
                        setPosition(startPosition);
                    }
                }
            }
        }
    }

    /**
     * The hint animation plays only while both sides still have slots, so no hint follows a final
     * collapse.
     */
    protected void setPosition(int pos) {
        position = pos;
        if (playerSteps < playerLimit && opponentSteps < wordLimit) {
            wordBoard.playHint(pos);
        }
    }

    /**
     * startPosition = 1 - difficulty, so difficulty 0, 1 and 2 start at 1, 0 and -1. Experience
     * with no stored record is treated as rank 0.
     */
    public void initialize(
            SaveData settings, QuizChoices quiz, PromptController wordBoard,
            QuizPanel feedback, SoundManager sfx, SoundManager fightSounds,
            MatchStage stage
    ) {
        this.settings = settings;
        this.quiz = quiz;
        this.wordBoard = wordBoard;
        this.feedback = feedback;
        this.sfx = sfx;
        this.fightSounds = fightSounds;
        this.stage = stage;
        this.difficulty = settings.findRecord(DataKey.SETTINGS, SettingKey.DIFFICULTY.ordinal()).third;
        this.level = settings.getMode();
        this.startPosition = 1 - difficulty;
        this.comboLimit = 2 + difficulty;

        Point3i record = settings.findRecord(DataKey.USER_EXP, settings.getCurrentLanguage());
        if (record != null) {
            this.playerLimit = Progression.getRank(record.third);
        } else {
            this.playerLimit = Progression.getRank(0);
        }
        this.wordLimit = Progression.getDan(level);
        wordBoard.setHealthBars(playerLimit, wordLimit);
        wordBoard.playHint(position);
        reset();
        this.fightSounds.setMusicLooping(0, true);
    }

    /**
     * Returns true once after each new word or scene reset, then false until the next one.
     */
    public boolean consumeFresh() {
        boolean r = fresh;
        this.fresh = false;
        return r;
    }

    public int getPosition() {
        return position;
    }

    /**
     * True while the given side still has unused health slots.
     */
    public boolean hasSteps(Side for_player) {
        boolean steps;

        if (for_player == Side.PLAYER) {
            steps = playerSteps < playerLimit;
        } else {
            steps = opponentSteps < wordLimit;
        }
        return steps;
    }

    public float getProgress() {
        return stage.getCameraX();
    }

    /**
     * recordAccuracy must run before applyScore, which scales the bonus by accuracy; settings are
     * saved before being re-enabled.
     */
    public void finishMatch() {
        recordAccuracy();
        applyScore();
        recordMatch();
        settings.save();
        settings.setEnabled(true);
    }

    public void exitToMenu() {
        fightSounds.stopMusic(0);
        listener.onSceneEvent(SceneEvent.HIDE_AD_SENSE);
        listener.onSceneEvent(SceneEvent.BACK_TO_MENU);
    }

    public int getRating() {
        return rating;
    }

    public int getBonus() {
        return bonus;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Starts a new opponent round with a fresh slot count: used slots are cleared, position
     * returns to start and the board is refilled.
     */
    public void setWordLimit(int wordLimit) {
        opponentSteps = 0;
        this.wordLimit = wordLimit;
        setPosition(startPosition);
        wordBoard.fillHealth(wordLimit);
    }

    public void recordCollapse(Side collapser) {
        if (collapser == Side.PLAYER) {
            playerCollapses++;
        } else {
            opponentCollapses++;
        }

        totalCollapses++;

        // The match is finished once either side has collapsed twice; finished stays set until
        // resetScene clears it.
        if (playerCollapses == 2 || opponentCollapses == 2) {
            finished = true;
        }
    }

    public int getTotalCollapses() {
        return totalCollapses;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isStageOver() {
        return !stage.isFighting();
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * resetScene disables any held skills before applySkills may grant carried ones, so the
     * carried selection wins.
     */
    public void reset() {
        this.totalCollapses = 0;
        this.opponentCollapses = 0;
        this.playerCollapses = 0;
        this.combo = 0;
        this.correctCount = 0;
        this.misses = 0;
        this.score = 0;
        this.wordCount = 0;
        resetScene();
        applySkills();
    }

    /**
     * In play mode the carried selection is cleared and ignored. Otherwise 1 grants the punch and
     * 2 grants both; SimpleMatchController.finishMatch stores these values. Each selection is used
     * once.
     */
    private void applySkills() {
        if (settings.isPlayMode()) {
            settings.setSelectionIndex(0);
            return;
        }

        int skills = settings.getSelectionIndex();
        if (skills <= 0) {
            return;
        }
        wordBoard.enableSkill(GameAction.SKILL_PUNCH);
        punchReady = true;
        if (skills == 2) {
            wordBoard.enableSkill(GameAction.SKILL_KICK);
            kickReady = true;
        }
        settings.setSelectionIndex(0);
        sfx.playSound(SoundEffect.skill_acquired.ordinal());
    }

    /**
     * Returns both sides to full slots at startPosition, drops held skills, and resets board and
     * stage before the listener restarts the scene animation.
     */
    public void resetScene() {
        this.position = startPosition;
        this.misses = 0;
        this.opponentSteps = 0;
        this.playerSteps = 0;
        this.finished = false;
        this.fresh = true;
        wordBoard.setHealthBars(playerLimit, wordLimit);
        wordBoard.playHint(position);
        wordBoard.reset();

        if (punchReady) {
            wordBoard.disableSkill(GameAction.SKILL_PUNCH);
            punchReady = false;
        }
        if (kickReady) {
            wordBoard.disableSkill(GameAction.SKILL_KICK);
            kickReady = false;
        }
        stage.reset();

        listener.onSceneEvent(SceneEvent.RESET_SCENE_ANIMATION);
    }

    public void setListener(SceneListener listener) {
        this.listener = listener;
    }

    private void recordAccuracy() {
        // Integer percentage rounded down: 7 correct out of 9 words gives 700 / 9 = 77.
        this.accuracy = (correctCount * 100) / wordCount;
        this.rating = Progression.getScoreTier(accuracy, level);

        if (!settings.isResultMode()) {
            // one record per language and mode
            int rate_key = settings.getCurrentLanguage() * 16 + settings.getMode();
            Point3i rate_record = settings.findRecord(DataKey.LEVEL_SCORE_RATE, rate_key);
            if (rate_record == null || rate_record.third < rating) {
                settings.saveRecord(DataKey.LEVEL_SCORE_RATE, rate_key, rating);
            }
        }
    }

    /**
     * Counts finished matches per language, starting at 1 when no record exists.
     */
    private void recordMatch() {
        Point3i record = settings.findRecord(DataKey.MATCH_COUNT, settings.getCurrentLanguage());
        if (record != null) {
            settings.saveRecord(DataKey.MATCH_COUNT, settings.getCurrentLanguage(), record.third + 1);
        } else {
            settings.saveRecord(DataKey.MATCH_COUNT, settings.getCurrentLanguage(), 1);
        }
    }

    private void applyScore() {
        Point3i record = settings.findRecord(DataKey.USER_EXP, settings.getCurrentLanguage());
        // With difficulty 1, a level multiplier of 1.0, score 20 and accuracy 80, the multiplier
        // is 1.5, so 30 * 80 / 100 = 24 experience is added to the stored total.
        float override_multiplier = 1.0f + (difficulty * 0.5f);
        override_multiplier *= Progression.getDifficultyMultiplier(level);
        bonus = ((int) (override_multiplier * score)) * this.accuracy / 100;
        int exp = record != null ? (bonus + record.third) : bonus;
        settings.saveRecord(DataKey.USER_EXP, settings.getCurrentLanguage(), exp);
    }
}
