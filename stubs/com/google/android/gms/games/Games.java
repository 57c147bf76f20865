// Stand-in for Play Games (the service is not rebuilt here). Screens answer intents with this
// stand-in's own actions; submitScore and unlock keep nothing. The Immediate calls answer status 0
// on a connected client and 4 (sign in required) otherwise, posted on the main looper.
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {
    public static final Api API = new Api();
    public static final Leaderboards Leaderboards = new Calls();
    public static final Achievements Achievements = new Calls();

    private Games() {
    }

    private static final class Calls implements Leaderboards, Achievements {
        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent("games.standin.LEADERBOARD").putExtra("leaderboardId", leaderboardId);
        }

        public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent("games.standin.ALL_LEADERBOARDS");
        }

        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        }

        public PendingResult<Leaderboards.SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
            return new Pending<Leaderboards.SubmitScoreResult>(new Answer(client));
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("games.standin.ACHIEVEMENTS");
        }

        public void unlock(GoogleApiClient client, String id) {
        }

        public PendingResult<Achievements.UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
            return new Pending<Achievements.UpdateAchievementResult>(new Answer(client));
        }
    }

    private static final class Answer implements Leaderboards.SubmitScoreResult, Achievements.UpdateAchievementResult {
        private final Status status;

        Answer(GoogleApiClient client) {
            // The status is fixed when the call is made, whereas Play Games throws
            // IllegalStateException on a client that is not connected.
            status = new Status(client.isConnected() ? 0 : 4);
        }

        public Status getStatus() {
            return status;
        }
    }

    private static final class Pending<R extends Result> implements PendingResult<R> {
        private final R result;

        Pending(R result) {
            this.result = result;
        }

        public void setResultCallback(final ResultCallback<R> callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    callback.onResult(result);
                }
            });
        }
    }
}
