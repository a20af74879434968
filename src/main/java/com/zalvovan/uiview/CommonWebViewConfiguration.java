package com.zalvovan.uiview;

import com.zalvovan.uiview.v2.PromotionViewConfiguration.ControllerBarConfiguration;

/**
 * Immutable snapshot of common web view options, created only through Builder.
 */
public class CommonWebViewConfiguration {
    private boolean useTitleBar;
    private String strokeColor;
    private boolean useDim;
    private boolean useFloatingBackButton;
    private boolean useControllerBar;
    private ControllerBarConfiguration controllerBarConfiguration;
    private boolean useProgressBar;
    private boolean useNotShowToday;

    public static class Builder {
        private boolean useTitleBar = true;
        private String strokeColor = "#FFCC00";
        private boolean useDim = false;
        private boolean useFloatingBackButton = false;
        private boolean useControllerBar = true;
        private ControllerBarConfiguration controllerBarConfiguration = new ControllerBarConfiguration();
        private boolean useProgressBar = true;
        private boolean useNotShowToday = false;

        public Builder setUseTitleBar(boolean useTitleBar) {
            this.useTitleBar = useTitleBar;
            return this;
        }

        public Builder setStrokeColor(String strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        public Builder setUseDim(boolean useDim) {
            this.useDim = useDim;
            return this;
        }

        public Builder setUseFloatingBackButton(boolean useFloatingBackButton) {
            this.useFloatingBackButton = useFloatingBackButton;
            return this;
        }

        public Builder setUseControllerBar(boolean useControllerBar) {
            this.useControllerBar = useControllerBar;
            return this;
        }

        public Builder setControllerBarConfiguration(ControllerBarConfiguration controllerBarConfiguration) {
            this.controllerBarConfiguration = controllerBarConfiguration;
            return this;
        }

        public Builder setUseProgressBar(boolean useProgressBar) {
            this.useProgressBar = useProgressBar;
            return this;
        }

        public Builder setUseNotShowToday(boolean useNotShowToday) {
            this.useNotShowToday = useNotShowToday;
            return this;
        }

        public CommonWebViewConfiguration build() {
            return new CommonWebViewConfiguration(this);
        }
    }

    protected CommonWebViewConfiguration(Builder builder) {
        useTitleBar = builder.useTitleBar;
        strokeColor = builder.strokeColor;
        useDim = builder.useDim;
        useFloatingBackButton = builder.useFloatingBackButton;
        useControllerBar = builder.useControllerBar;
        controllerBarConfiguration = builder.controllerBarConfiguration;
        useProgressBar = builder.useProgressBar;
        useNotShowToday = builder.useNotShowToday;
    }

    public boolean isUseTitleBar() {
        return useTitleBar;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public boolean isUseDim() {
        return useDim;
    }

    public boolean isUseFloatingBackButton() {
        return useFloatingBackButton;
    }

    public boolean isUseControllerBar() {
        return useControllerBar;
    }

    public ControllerBarConfiguration getControllerBarConfiguration() {
        return controllerBarConfiguration;
    }

    public boolean isUseProgressBar() {
        return useProgressBar;
    }

    public boolean isUseNotShowToday() {
        return useNotShowToday;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "={" +
                "useTitleBar=" + isUseTitleBar() +
                ",strokeColor=" + getStrokeColor() +
                ",useDim=" + isUseDim() +
                ",useFloatingBackButton=" + isUseFloatingBackButton() +
                ",useControllerBar=" + isUseControllerBar() +
                ",controllerBarConfiguration=" + getControllerBarConfiguration() +
                ",useProgressBar=" + isUseProgressBar() +
                ",useNotShowToday=" + isUseNotShowToday() +
                "}";
    }
}
