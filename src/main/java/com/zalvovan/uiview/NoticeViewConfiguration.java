package com.zalvovan.uiview;

/**
 * Notice view options: the common web view set, with the "not today" row on by default.
 */
public class NoticeViewConfiguration extends CommonWebViewConfiguration {
    private NoticeViewConfiguration(Builder builder) {
        super(builder);
    }

    public static class Builder extends CommonWebViewConfiguration.Builder {
        public Builder() {
            setUseNotShowToday(true);
        }

        @Override
        public NoticeViewConfiguration build() {
            return new NoticeViewConfiguration(this);
        }
    }
}
