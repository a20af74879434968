package com.zalvovan.uiview;

/**
 * Game review view options, created only through Builder. The review dialogs take their texts
 * and images from the server, so it holds no option yet.
 */
public class GameReviewViewConfiguration {
    private GameReviewViewConfiguration() {
    }

    public static class Builder {
        public GameReviewViewConfiguration build() {
            return new GameReviewViewConfiguration();
        }
    }

    @Override
    public String toString() {
        return "GameReviewViewConfiguration={}";
    }
}
