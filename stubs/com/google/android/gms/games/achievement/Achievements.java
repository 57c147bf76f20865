// Stand-in for Play Games' achievement calls (implemented in Games).
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/**
 * Play Games' real interface also has increment and reveal.
 */
public interface Achievements {
    Intent getAchievementsIntent(GoogleApiClient client);

    void unlock(GoogleApiClient client, String id);

    PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id);

    interface UpdateAchievementResult extends Result {
    }
}
