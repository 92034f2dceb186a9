// Stand-in for the game-services library, which no registry serves: a client that is connected
// once the stand-in sign-in succeeds, and keeps what the game submits through it.
package com.google.android.gms.common.api;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private boolean connected;
    /** Scores submitted, per leaderboard id, in the order they came. */
    public final Map<String, List<Long>> scores = new HashMap<String, List<Long>>();
    /** Achievement ids unlocked, each once. */
    public final List<String> achievements = new ArrayList<String>();

    public void connect() {
        connected = true;
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }
}
