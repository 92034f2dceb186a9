// Stand-in for the game-services sign-in helper, which no registry serves. A sign-in the user
// starts succeeds: like a real one it answers later, on the main looper, then connects the client
// and tells the listener.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    public static final int CLIENT_GAMES = 0x01;

    private final GoogleApiClient client = new GoogleApiClient();
    private GameHelperListener listener;
    private boolean connecting;

    public GameHelper(Activity activity, int clientsToUse) {
    }

    public void setup(GameHelperListener listener) {
        this.listener = listener;
    }

    public GoogleApiClient getApiClient() {
        return client;
    }

    public boolean isSignedIn() {
        return client.isConnected();
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void beginUserInitiatedSignIn() {
        if (isSignedIn() || connecting) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connecting = false;
                client.connect();
                listener.onSignInSucceeded();
            }
        });
    }

    public void signOut() {
        client.disconnect();
    }

    public void disconnect() {
        client.disconnect();
    }

    public void onStart(Activity activity) {
    }

    public void onStop() {
    }

    public void onActivityResult(int requestCode, int responseCode, Intent data) {
    }
}
