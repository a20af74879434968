/* Stand-in for Google Play Games' AchievementsClient (outside code, not served by any registry): keeps the
   unlocked achievement ids. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashSet;
import java.util.Set;

public class AchievementsClient {
    public static final Set<String> unlocked = new LinkedHashSet<>();

    AchievementsClient() {
    }

    public Task<Intent> getAchievementsIntent() {
        return Task.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }

    public void unlock(String achievementId) {
        unlocked.add(achievementId);
    }
}
