/* Stand-in for Google Play Games' PlayerStats (outside code, not served by any registry): the stand-in has no
   stats, so each value is UNSET_VALUE as Play Games reports for unknown stats. */
package com.google.android.gms.games.stats;

public class PlayerStats {
    public static final int UNSET_VALUE = -1;

    public float getAverageSessionLength() {
        return UNSET_VALUE;
    }

    public int getDaysSinceLastPlayed() {
        return UNSET_VALUE;
    }

    public float getChurnProbability() {
        return UNSET_VALUE;
    }

    public int getNumberOfPurchases() {
        return UNSET_VALUE;
    }

    public int getNumberOfSessions() {
        return UNSET_VALUE;
    }

    public float getSessionPercentile() {
        return UNSET_VALUE;
    }

    public float getSpendPercentile() {
        return UNSET_VALUE;
    }

    public float getSpendProbability() {
        return UNSET_VALUE;
    }

    public float getHighSpenderProbability() {
        return UNSET_VALUE;
    }

    public float getTotalSpendNext28Days() {
        return UNSET_VALUE;
    }
}
