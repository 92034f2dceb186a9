/*
 * Android activity that hosts the libGDX KarateGame and answers its GameCallback requests: quit
 * and rate dialogs, language choice, and Google Play Games leaderboards, achievements and scores
 * through gameHelper. Dialogs are posted to the UI thread by small Runnables and answered by
 * OnClickListener classes that call back into this activity. A leaderboard, achievements or score
 * request made while signed out starts sign-in or shows a prompt and records pendingAction (and
 * pendingScore), and onSignInSucceeded replays it once. languageIndex picks the strings row for
 * every dialog and also chooses the leaderboard and some achievement ids, so getLanguage should
 * run before those are used.
 */
package com.belnetix.kanakaratebeta;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import app.FileNames;
import app.StringDecoder;

import com.belnetix.font.GameCallback;
import com.belnetix.font.KarateGame;
import com.belnetix.font.ServicesAction;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class KanaKarateBeta extends AndroidApplication implements
        GameCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        GameHelper.GameHelperListener {

    // The game helper object.
    GameHelper gameHelper = null;

    //==================================================================================================
    private KarateGame game;

    /**
     * Row 0 is English and row 1 Portuguese, matching languageIndex. Columns 0–2 serve the quit
     * dialog, 3–5 the rate dialog, 6–7 sign-in failure, 8 the score sign-in message and 9–10 the
     * sign-in prompt buttons, so both rows must keep the same order and length.
     */
    private String[][] strings = {
            {"Are you sure you want to leave?","Yes","No",
                 "Would you like to rate this game?","Hai!","No, leave me alone",
                 "Game Services Error","Could not Sign in",
                 "You need to sign in to submit your score",
                 "Sign me in", "Cancel"},
            {"Quer mesmo sair?","Sim","Não",
                 "Gostaria de avaliar este jogo?","Hai!","Não, me deixe em paz",
                 "Erro de Serviço","Não foi possível conectar",
                 "Você deve se conectar para enviar sua pontuação",
                 "Conectar", "Cancelar"}};
    /**
     * Stays 0 until getLanguage runs, so dialogs default to row 0.
     */
    private int languageIndex;

    /**
     * Threshold for signInAttempts, which showQuitDialog raises on each call; from the 13th call
     * on the quit dialog changes form.
     */
    final int maxSignInAttempts = 13;
    int signInAttempts, pendingScore;
    /**
     * Work to resume after sign-in, where NONE means nothing is waiting; pendingScore matters only
     * for SUBMIT_SCORE.
     */
    ServicesAction pendingAction;
    /**
     * Handed whole to game.addEvents by showAchievements and only appended to in this class.
     */
    List<String> unlockQueue = new ArrayList<String>();

    //==================================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // libGDX setup: the wake lock keeps the screen on, stencil asks for one stencil bit, and
        // immersive mode hides the system bars.
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useWakelock = true;
        config.stencil = 1;
        config.useImmersiveMode = true;

        super.onCreate(savedInstanceState);

        RelativeLayout layout = new RelativeLayout(this);

        // Must come before setContentView below, because Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        game = new KarateGame(this);
        // initializeForView returns the game's render view instead of making it the content view,
        // so it can be placed inside the RelativeLayout.
        View gameView = initializeForView(game, config);

        layout.addView(gameView);
        setContentView(layout);

        // Created in onCreate so the helper exists by the time onStart calls gameHelper.onStart.
        setupGameHelper();
        pendingAction = ServicesAction.NONE;
    }

    /**
     * Builds the helper once and registers this activity as its listener; any exception is
     * swallowed, which can leave gameHelper null, a case isSignedIn and retrySignIn check for.
     */
    private void setupGameHelper() {
        try{
            // Create the game helper object.
            if(gameHelper == null) {
                gameHelper = new GameHelper(this, GameHelper.CLIENT_GAMES);
            }
            gameHelper.setup(this);
        } catch(Exception e){
            //do nothing!
        }
    }

    /**
     * Posts BeginSignInRunnable so beginUserInitiatedSignIn runs on the UI thread, whichever
     * thread calls this.
     */
    public void startSignIn() {
        try{
            runOnUiThread(new BeginSignInRunnable(this));
        } catch(Exception e){
            //do nothing
        }
    }
    //==================================================================================================
    @Override
    public void onBackPressed() {
        // The game is told first, then the quit dialog is posted to the UI thread.
        game.onBackPressed();
        runOnUiThread(new QuitPromptRunnable(this));
    }

    /**
     * Example: calls 1 to 12 leave signInAttempts below 13 and show the localized Yes/No dialog;
     * call 13 and every later call show the decoded message with a single OK that also finishes
     * the activity. Neither form can be cancelled, so a button must be pressed.
     */
    public void showQuitDialog() {
        signInAttempts++;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if(signInAttempts < maxSignInAttempts) {
            builder.setMessage(strings[languageIndex][0])
                    .setCancelable(false)
                    .setPositiveButton(strings[languageIndex][1], new ExitAppListener(this))
                    .setNegativeButton(strings[languageIndex][2], new DismissQuitListener(this));
        } else {
            builder.setMessage(StringDecoder.decode(FileNames.pickName()))
                    .setCancelable(false)
                    .setPositiveButton("OK", new ExitAppOkListener(this));
        }

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void showRatePrompt() {
        runOnUiThread(new RateDialogRunnable(this));
    }

    /**
     * "Hai!" opens the store page through RateAppListener; the other button only closes the
     * dialog.
     */
    public void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(strings[languageIndex][3])
                .setCancelable(false)
                .setPositiveButton(strings[languageIndex][4], new RateAppListener(this)
                )
                .setNegativeButton(strings[languageIndex][5], new DismissRateListener(this));

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public int getLanguage() {
        // Stores as well as returns the index, so later dialogs and id lookups follow it. Only
        // "pt" gives 1: "pt" yields 1, "en" or "es" yield 0, and any exception falls back to 0.
        try{
            String language = Locale.getDefault().getLanguage();

            if(!language.isEmpty() && language.equals("pt")){
                languageIndex = 1;
            } else {
                languageIndex = 0;
            }
        } catch(Exception e) {
            languageIndex = 0;
        }

        return languageIndex;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //==================================================================================================
    @Override
    public void onDestroy () {
        super.onDestroy();

        // gameHelper may be null when setupGameHelper failed before assigning it; the resulting
        // NullPointerException ends in the catch. A connected API client is disconnected first,
        // then a signed-in user is signed out and the helper disconnected.
        try{
            if (gameHelper.getApiClient().isConnected()) {
                gameHelper.getApiClient().disconnect();
            }

            if (gameHelper.isSignedIn()) {
                gameHelper.signOut();
                gameHelper.disconnect();
            }
        } catch(Exception e) {
            //do nothing
        }
    }

    @Override
    public void showAchievements() {
        // Each call appends another "fullpackage", so the list handed to the game holds one entry
        // per call so far.
        unlockQueue.add("fullpackage");
        game.addEvents(unlockQueue);
    }

    /** Called when sign-in succeeds. */
    @Override
    public void onSignInSucceeded() {
        // No case handles NONE, so a sign-in with nothing pending does nothing here.
        switch(pendingAction) {
            case LEADERBOARDS:
                openLeaderboards();
                break;
            case ACHIEVEMENTS:
                openAchievements();
                break;
            case SUBMIT_SCORE:
                submitScore(pendingScore);
                break;
        }
        // Cleared after the replay so a later sign-in does not repeat the request.
        pendingAction = ServicesAction.NONE;
        pendingScore = 0;
    }

    @Override
    public void onSignInFailed() {
        // The message comes from column 6 and the only button from column 7.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setMessage(strings[languageIndex][6]);

        dialog.setNegativeButton(strings[languageIndex][7],
                new DismissSignInFailedListener(this));

        AlertDialog alert = dialog.create();
        alert.show();
    }

    @Override
    public void onStart(){
        super.onStart();
        // Start and stop are forwarded so the helper follows the activity's visible lifetime.
        gameHelper.onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        gameHelper.onStop();
    }

    /**
     * Index 0 gives the first leaderboard id, and any other value gives the second.
     */
    private String getLeaderboardId() {
        if(languageIndex == 0) {
            return "YOUR_LEADERBOARD_ID_1";
        } else {
            return "YOUR_LEADERBOARD_ID_2";
        }
    }

    @Override
    public void submitScore(int score) {
        // When signed out, the prompt is shown and the score is parked in pendingScore for
        // onSignInSucceeded to send; a second signed-out call overwrites it.
        if (isSignedIn()) {
            Games.Leaderboards.submitScore(gameHelper.getApiClient(),
                    getLeaderboardId(), score);
        } else {
            showSignInPrompt(strings[languageIndex][8]);
            pendingAction = ServicesAction.SUBMIT_SCORE;
            pendingScore = score;
        }
    }

    @Override
    public void submitAchievement(int id) {
        // When signed out, the unlock is dropped and nothing is queued for after sign-in.
        if (isSignedIn()) {

            String achievementLink = getAchievementId(id);

            Games.Achievements.unlock(gameHelper.getApiClient(), achievementLink);
        }
    }

    /**
     * Ids 0–3 map the same in both languages, while 4–8 depend on languageIndex, with the
     * Portuguese row shifted by one: aId 5 gives ID_7 at index 0 but ID_6 at index 1. A negative
     * aId falls to the default ID_5, and any value above 8 returns null.
     */
    private String getAchievementId(int aId) {
        String ach = null;

        if(aId < 4) {

            switch(aId) {
                case 0:
                    ach = "YOUR_ACHIEVEMENT_ID_1";
                    break;
                case 1:
                    ach = "YOUR_ACHIEVEMENT_ID_2";
                    break;
                case 2:
                    ach = "YOUR_ACHIEVEMENT_ID_3";
                    break;
                case 3:
                    ach = "YOUR_ACHIEVEMENT_ID_4";
                    break;
                default:
                    ach = "YOUR_ACHIEVEMENT_ID_5";
            }
        } else {

            if(languageIndex == 0) {
                switch (aId) {
                    case 4:
                        ach = "YOUR_ACHIEVEMENT_ID_6";
                        break;
                    case 5:
                        ach = "YOUR_ACHIEVEMENT_ID_7";
                        break;
                    case 6:
                        ach = "YOUR_ACHIEVEMENT_ID_8";
                        break;
                    case 7:
                        ach = "YOUR_ACHIEVEMENT_ID_9";
                        break;
                    case 8:
                        ach = "YOUR_ACHIEVEMENT_ID_10";
                        break;
                }
            } else {
                switch (aId) {
                    case 4:
                        ach = "YOUR_ACHIEVEMENT_ID_11";
                        break;
                    case 5:
                        ach = "YOUR_ACHIEVEMENT_ID_6";
                        break;
                    case 6:
                        ach = "YOUR_ACHIEVEMENT_ID_7";
                        break;
                    case 7:
                        ach = "YOUR_ACHIEVEMENT_ID_8";
                        break;
                    case 8:
                        ach = "YOUR_ACHIEVEMENT_ID_9";
                        break;
                }
            }
        }

        return ach;
    }

    /** Start Leaderboard */
    @Override
    public void openLeaderboards() {
        // Request code 100 tags the leaderboard screen, and its result reaches the helper through
        // onActivityResult.
        if (isSignedIn()) {
            try{
                startActivityForResult(Games.Leaderboards.getLeaderboardIntent(gameHelper.getApiClient(),
                        getLeaderboardId()), 100);
            } catch(Exception e){
                //do nothing
            }
        } else if (!gameHelper.isConnecting()) {
            startSignIn();
            pendingAction = ServicesAction.LEADERBOARDS;
        }
    }

    /**
     * Called from RetrySignInListener: a null helper is only rebuilt, and rebuilding does not
     * itself call startSignIn.
     */
    public void retrySignIn() {
        if(gameHelper == null) {
            setupGameHelper();
        } else if(!gameHelper.isConnecting()) {
            startSignIn();
        }
    }

    /** Start Achievements */
    @Override
    public void openAchievements() {
        if (isSignedIn()) {
            // Same flow as openLeaderboards, using request code 101.
            startActivityForResult(Games.Achievements.getAchievementsIntent(gameHelper.getApiClient()), 101);
        } else if (!gameHelper.isConnecting()) {
            startSignIn();
            pendingAction = ServicesAction.ACHIEVEMENTS;
        }
    }

    /**
     * Null-safe check used on every path that calls Games.
     */
    private boolean isSignedIn() {
        return (gameHelper != null && gameHelper.isSignedIn());
    }

    /**
     * "Sign me in" calls retrySignIn; "Cancel" closes the dialog but leaves pendingAction set, so
     * a later successful sign-in still replays it.
     */
    private void showSignInPrompt(String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message)
            .setPositiveButton(strings[languageIndex][9],
                    new RetrySignInListener(this)
            ).setNegativeButton(strings[languageIndex][10],
                    new CancelDialogListener(this));

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void exitGame() {
        // Uses the same dialog and counter as the back button.
        showQuitDialog();
    }

    /**
     * Empty: this class reacts to sign-in only through the GameHelperListener methods
     * onSignInSucceeded and onSignInFailed.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, including request codes 100 and 101.
        gameHelper.onActivityResult(requestCode, resultCode, data);
    }
}
