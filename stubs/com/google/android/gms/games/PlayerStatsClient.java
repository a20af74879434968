/* Stand-in for Google Play Games' PlayerStatsClient (outside code, not served by any registry): no stats
   service, so every stat is unset. */
package com.google.android.gms.games;

import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.tasks.Task;

public class PlayerStatsClient {
    PlayerStatsClient() {
    }

    public Task<AnnotatedData<PlayerStats>> loadPlayerStats(boolean forceReload) {
        return Task.forResult(new AnnotatedData<>(new PlayerStats()));
    }
}
