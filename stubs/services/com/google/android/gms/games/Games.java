// Stand-in for the game-services library, which no registry serves: leaderboards and achievements
// are kept in the connected client, and the intents that show them carry what it holds.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public final class Games {
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";
    public static final String EXTRA_SCORES = "scores";
    public static final String EXTRA_ACHIEVEMENTS = "achievements";

    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
    public static final AchievementsApi Achievements = new AchievementsApi();

    private Games() {
    }

    private static GoogleApiClient connected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return client;
    }

    public static final class LeaderboardsApi {
        /**
         * Each score is only added to the client's list for that id, in order and with repeats,
         * where the real service sends it to its servers.
         */
        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            List<Long> scores = connected(client).scores.get(leaderboardId);
            if (scores == null) {
                scores = new ArrayList<Long>();
                client.scores.put(leaderboardId, scores);
            }
            scores.add(score);
        }

        /**
         * The intent carries the held scores as an extra; the real one only opens the leaderboard
         * screen.
         */
        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            List<Long> scores = connected(client).scores.get(leaderboardId);
            long[] values = new long[scores == null ? 0 : scores.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = scores.get(i);
            }
            return new Intent(ACTION_SHOW_LEADERBOARD)
                    .putExtra(EXTRA_LEADERBOARD_ID, leaderboardId)
                    .putExtra(EXTRA_SCORES, values);
        }
    }

    public static final class AchievementsApi {
        public void unlock(GoogleApiClient client, String achievementId) {
            if (!connected(client).achievements.contains(achievementId)) {
                client.achievements.add(achievementId);
            }
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent(ACTION_SHOW_ACHIEVEMENTS).putStringArrayListExtra(EXTRA_ACHIEVEMENTS,
                    new ArrayList<String>(connected(client).achievements));
        }
    }
}
