/*
 * Holds the display options of a promotion view and builds them through a Builder that blends
 * three sources. The Builder constructor first reads useDim, strokeColor and
 * promotionFloatingBackButton from SessionImpl.getUrl. A recognised value there fixes that option
 * and sets a gmc2 flag, so later setters and setJSONObject leave it unchanged. The remaining
 * options start from fixed defaults and are changed by setters or a JSON object, with the last
 * call winning. build copies the result into a getter-only object, and toJSONObject writes the
 * keys that setJSONObject reads back.
 */
package com.zalvovan.uiview.v2;

import android.graphics.Color;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances have no setters; Builder.build, through the private constructor, is the only way to
 * create one.
 */
public class PromotionViewConfiguration {
    private boolean useTitleBar;
    private boolean useDetailTitleBar;
    private boolean useDim;
    /**
     * Stored as a color string such as "#FFCC00", not as a parsed color int.
     */
    private String strokeColor;
    private boolean useFloatingBackButton;
    private boolean useControllerBar;
    private ControllerBarConfiguration controllerBarConfiguration;
    /**
     * Always false in practice: the Builder constructor and setJSONObject both set it to false,
     * and setUseRotation ignores its argument.
     */
    private boolean useRotation;
    private boolean useProgressBar;
    private boolean useNotShowToday;
    private boolean useLocalData;
    /**
     * Three-valued rather than boolean; ImmersiveMode defines the integers used for it in JSON.
     */
    private ImmersiveMode useImmersiveSticky;

    /**
     * The constructor reads the session values only once, so values that reach SessionImpl later
     * are not seen by an existing Builder.
     */
    public static class Builder {
        private static final String TAG = Builder.class.getName();

        private boolean useTitleBar = false;
        private boolean useDetailTitleBar = false;
        private boolean useDim;
        /**
         * Each of these three flags is true only when the session supplied a recognised value for
         * its option; the matching setter and the matching key in setJSONObject are then ignored
         * and only logged.
         */
        private boolean gmc2Dim;
        private String strokeColor;
        private boolean gmc2StrokeColor;
        private boolean useFloatingBackButton;
        private boolean gmc2FloatingBackButton;
        private boolean useControllerBar;
        private ControllerBarConfiguration controllerBarConfiguration;
        private boolean useRotation;
        private boolean useProgressBar;
        private boolean useNotShowToday;
        private boolean useLocalData;
        private ImmersiveMode useImmersiveSticky;

        public Builder() {
            // Example: "TRUE" gives useDim true and locks it, and "false" gives false and locks
            // it. An empty value or "yes" keeps the default true and leaves the option open to
            // setters.
            String gmc2UseDim = SessionImpl.getInstance().getUrl("useDim");
            if (TextUtils.isEmpty(gmc2UseDim)) {
                useDim = true;
                gmc2Dim = false;
            }
            else {
                if(gmc2UseDim.equalsIgnoreCase("true")) {
                    useDim = true;
                    gmc2Dim = true;
                }
                else if(gmc2UseDim.equalsIgnoreCase("false")) {
                    useDim = false;
                    gmc2Dim = true;
                }
                else {
                    useDim = true;
                    gmc2Dim = false;
                }
            }

            // This local name shadows the field, which is why the flag below is written through
            // this.gmc2StrokeColor.
            String gmc2StrokeColor = SessionImpl.getInstance().getUrl("strokeColor");
            if(TextUtils.isEmpty(gmc2StrokeColor)) {
                strokeColor = "#FFCC00";
                this.gmc2StrokeColor = false;
            }
            else {
                // Color.parseColor is used only to validate the string. "#00FF00" is kept and
                // locked, while "#12345" throws and falls back to #FFCC00 without locking.
                try {
                    Color.parseColor(gmc2StrokeColor);
                    strokeColor = gmc2StrokeColor;
                    this.gmc2StrokeColor = true;
                } catch (IllegalArgumentException e) {
                    strokeColor = "#FFCC00";
                    this.gmc2StrokeColor = false;
                }
            }

            // Same three-way rule as useDim but with a default of false: "true" or "false" lock
            // the value, and anything else leaves it false and unlocked.
            String gmc2UseFloatingBackButton = SessionImpl.getInstance().getUrl("promotionFloatingBackButton");
            if (TextUtils.isEmpty(gmc2UseFloatingBackButton)) {
                useFloatingBackButton = false;
                gmc2FloatingBackButton = false;
            }
            else {
                if(gmc2UseFloatingBackButton.equalsIgnoreCase("true")) {
                    useFloatingBackButton = true;
                    gmc2FloatingBackButton = true;
                }
                else if(gmc2UseFloatingBackButton.equalsIgnoreCase("false")) {
                    useFloatingBackButton = false;
                    gmc2FloatingBackButton = true;
                }
                else {
                    useFloatingBackButton = false;
                    gmc2FloatingBackButton = false;
                }
            }

            // Defaults for the options the session cannot set; useTitleBar and useDetailTitleBar
            // get theirs at their declarations.
            useControllerBar = false;
            // A fresh all-true bar configuration, which setJSONObject later updates in place.
            controllerBarConfiguration = new ControllerBarConfiguration();
            useRotation = false;   //항상 false
            useProgressBar = true;
            useNotShowToday = false;
            useLocalData = false;
            useImmersiveSticky = ImmersiveMode.NONE;
        }

        public Builder setUseTitleBar(boolean useTitleBar) {
            this.useTitleBar = useTitleBar;
            return this;
        }

        /**
         * Stored and copied into the built object, but setJSONObject does not read it and
         * toJSONObject does not write it.
         */
        @Deprecated
        public Builder setUseDetailTitleBar(boolean useDetailTitleBar) {
            this.useDetailTitleBar = useDetailTitleBar;
            return this;
        }

        /**
         * An invalid color string is printed and ignored, so the previous value, whether the
         * default or an earlier call, stays.
         */
        public Builder setStrokeColor(String strokeColor) {
            if(gmc2StrokeColor) {
                Log.i(TAG, "Since a strokeColor was set from gmc2, this value is ignored");
            }
            else {
                try {
                    Color.parseColor(strokeColor);
                    this.strokeColor = strokeColor;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            return this;
        }

        /**
         * Has no effect when the constructor locked useDim from the session; the call is then only
         * logged.
         */
        public Builder setUseDim(boolean useDim) {
            if(gmc2Dim) {
                Log.i(TAG, "Since a useDim was set from gmc2, this value is ignored");
            }
            else {
                this.useDim = useDim;
            }

            return this;
        }

        /**
         * Same locking rule as setUseDim, driven by gmc2FloatingBackButton.
         */
        public Builder setUseFloatingBackButton(boolean useFloatingBackButton) {
            if(gmc2FloatingBackButton) {
                Log.i(TAG, "Since a useFloatingBackButton was set from gmc2, this value is ignored");
            }
            else {
                this.useFloatingBackButton = useFloatingBackButton;
            }

            return this;
        }

        public Builder setUseControllerBar (boolean useControllerBar) {
            this.useControllerBar = useControllerBar;
            return this;
        }

        public Builder setControllerBarConfiguration (ControllerBarConfiguration controllerBarConfiguration) {
            this.controllerBarConfiguration = controllerBarConfiguration;
            return this;
        }

        /**
         * The argument is discarded; useRotation stays false.
         */
        public Builder setUseRotation(boolean useRotation) {
            Log.i(TAG, "useRotation is always false");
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

        public Builder setUseLocalData(boolean useLocalData) {
            this.useLocalData = useLocalData;
            return this;
        }

        public Builder setUseImmersiveSticky(ImmersiveMode useImmersiveSticky) {
            this.useImmersiveSticky = useImmersiveSticky;
            return this;
        }

        /**
         * A null object is ignored. Only keys that are present change anything: each optBoolean
         * falls back to the current builder value, so a missing key keeps what the constructor or
         * an earlier setter chose.
         */
        public Builder setJSONObject(JSONObject configuration) {
            if (configuration != null) {
                useTitleBar = configuration.optBoolean("useTitleBar", useTitleBar);

                if(gmc2StrokeColor) {
                    Log.i(TAG, "Since a strokeColor was set from gmc2, this value is ignored");
                }
                else {
                    // Unlike setStrokeColor, this path stores the string without checking it with
                    // Color.parseColor.
                    strokeColor = configuration.optString("strokeColor", strokeColor);
                }

                if(gmc2Dim) {
                    Log.i(TAG, "Since a useDim was set from gmc2, this value is ignored");
                }
                else {
                    useDim = configuration.optBoolean("useDim", useDim);
                }

                if(gmc2FloatingBackButton) {
                    Log.i(TAG, "Since a useFloatingBackButton was set from gmc2, this value is ignored");
                }
                else {
                    useFloatingBackButton = configuration.optBoolean("useFloatingBackButton", useFloatingBackButton);
                }

                useControllerBar = configuration.optBoolean("useControllerBar", useControllerBar);

                // Nested settings are merged into the existing ControllerBarConfiguration rather
                // than replacing it, so any flags they do not mention keep their values.
                JSONObject tempJson = configuration.optJSONObject("controllerBarConfiguration");
                if (tempJson != null) {
                    controllerBarConfiguration.setJSONObject(tempJson);
                }

                // Any useRotation key is ignored; the value is reset to false on every call.
                Log.i(TAG, "useRotation is always false");
                useRotation = false;  //항상 false

                useProgressBar = configuration.optBoolean("useProgressBar", useProgressBar);
                useNotShowToday = configuration.optBoolean("useNotShowToday", useNotShowToday);
                useLocalData = configuration.optBoolean("useLocalData", useLocalData);

                // The current mode's integer serves as the fallback, so a missing key keeps the
                // mode. An unknown number such as 7 becomes NONE through getImmersiveMode.
                int immersiveMode = configuration.optInt("useImmersiveSticky", useImmersiveSticky.getValue());
                useImmersiveSticky = getImmersiveMode(immersiveMode);
            }

            return this;
        }

        /**
         * Can be called more than once; every result shares the builder's
         * ControllerBarConfiguration instance.
         */
        public PromotionViewConfiguration build() {
            return new PromotionViewConfiguration(this);
        }

        /**
         * Maps the JSON integers back to constants: 1 gives USE, 2 gives NOT_USE, and 0 or any
         * other value gives NONE.
         */
        private ImmersiveMode getImmersiveMode (int value) {
            ImmersiveMode immersiveMode;
            switch (value) {
                case 1:
                    immersiveMode = ImmersiveMode.USE;
                    break;
                case 2:
                    immersiveMode = ImmersiveMode.NOT_USE;
                    break;
                case 0:
                default:
                    immersiveMode = ImmersiveMode.NONE;
                    break;
            }
            return immersiveMode;
        }
    }

    /**
     * Copies the builder's fields one by one into the new instance.
     */
    private PromotionViewConfiguration(Builder builder) {
        useTitleBar = builder.useTitleBar;
        useDetailTitleBar = builder.useDetailTitleBar;
        useDim = builder.useDim;
        strokeColor = builder.strokeColor;
        useFloatingBackButton = builder.useFloatingBackButton;
        useControllerBar = builder.useControllerBar;
        // This is the same object the builder holds, so later changes through the builder or the
        // bar's own setters show up here as well.
        controllerBarConfiguration = builder.controllerBarConfiguration;
        useRotation = builder.useRotation;
        useProgressBar = builder.useProgressBar;
        useNotShowToday = builder.useNotShowToday;
        useLocalData = builder.useLocalData;
        useImmersiveSticky = builder.useImmersiveSticky;
    }

    /**
     * Get whether Title view is set.
     * @return Return whether Title view is set.
     */
    public boolean isUseTitleBar() {
        return useTitleBar;
    }

    /**
     * Get whether detail Title view is set.
     * 해당 속성은 Deprecated 되었습니다.
     *
     * @return Return whether detail Title view is set.
     */
    @Deprecated
    public boolean isUseDetailTitleBar() {
        return useDetailTitleBar;
    }

    /**
     * Get the stroke color.
     * @return Return the stroke color.
     */
    public String getStrokeColor() {
        return strokeColor;
    }

    /**
     * Get whether Dim layer is set.
     * @return Return whether Dim layer is set.
     */
    public boolean isUseDim() {
        return useDim;
    }

    /**
     * Get whether floating Back Button is set.
     * @return Return whether floatingBackButton is set.
     */
    public boolean isUseFloatingBackButton() {
        return useFloatingBackButton;
    }

    /**
     * Get whether Controller Bar is set.
     * @return Return whether Controller Bar is set.
     */
    public boolean isUseControllerBar() {
        return useControllerBar;
    }

    /**
     * Get ControllerBar Configuration
     * @return Return ControllerBar Configuration
     */
    public ControllerBarConfiguration getControllerBarConfiguration() {
        return controllerBarConfiguration;
    }

    /**
     * Get whether rotation is set.
     * 해당 속성은 Deprecated 되었습니다. ( 항상 false. )
     *
     * @return Return whether rotation is set.
     */
    @Deprecated
    public boolean isUseRotation() {
        return useRotation;
    }

    /**
     * Return whether Progress view is set.
     * @return Return whether Progress view is set.
     */
    public boolean isUseProgressBar() {
        return useProgressBar;
    }

    /**
     * Return whether ‘Don't show this message today’ a checkbox is set.
     * @return Return whether ‘Don't show this message today’ a checkbox is set.
     */
    public boolean isUseNotShowToday() {
        return useNotShowToday;
    }

    /**
     * Return whether local data is set.
     * @return Return whether local data is set.
     */
    public boolean isUseLocalData() {
        return useLocalData;
    }

    /**
     * Return whether immersive mode is set.
     * @return Return whether immersive mode is set.
     */
    public ImmersiveMode getUseImmersiveSticky() {
        return useImmersiveSticky;
    }

    /**
     * Writes the same keys setJSONObject reads, so the output can be fed to a new Builder, where
     * any gmc2-locked option still overrides the written value. useDetailTitleBar is not written.
     */
    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("useTitleBar", useTitleBar);
            obj.put("strokeColor", strokeColor);
            obj.put("useDim", useDim);
            obj.put("useFloatingBackButton", useFloatingBackButton);
            obj.put("useControllerBar", useControllerBar);
            // Nested object from ControllerBarConfiguration.toJSONObject, in the shape its
            // setJSONObject accepts.
            obj.put("controllerBarConfiguration", controllerBarConfiguration.toJSONObject());
            obj.put("useRotation", useRotation);
            obj.put("useProgressBar", useProgressBar);
            obj.put("useNotShowToday", useNotShowToday);
            obj.put("useLocalData", useLocalData);
            // Written as its integer, so USE becomes 1, which getImmersiveMode turns back into the
            // constant.
            obj.put("useImmersiveSticky", useImmersiveSticky.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * The integers are what toJSONObject writes and getImmersiveMode reads, so the two must keep
     * matching.
     */
    public enum ImmersiveMode {
        NONE(0),
        USE(1),
        NOT_USE(2);

        int value;
        ImmersiveMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @Override
    public String toString () {
        return "PromotionViewConfiguration={" +
                "useTitleBar=" + isUseTitleBar() +
                ",strokeColor=" + getStrokeColor() +
                ",useDim=" + isUseDim() +
                ",useFloatingBackButton=" + isUseFloatingBackButton() +
                ",useControllerBar=" + isUseControllerBar() +
                ",controllerBarConfiguration=" + getControllerBarConfiguration() +
                ",useRotation=" + isUseRotation() +
                ",useProgressBar=" + isUseProgressBar() +
                ",useNotShowToday=" + isUseNotShowToday() +
                ",useLocalData=" + isUseLocalData() +
                ",useImmersiveSticky=" + getUseImmersiveSticky() +
                "}";
    }

    /**
     * Mutable flags for the controller bar buttons, all true by default. Unlike the outer class,
     * it is changed in place by its setters and by setJSONObject.
     */
    public static class ControllerBarConfiguration {
        private boolean useBack;
        private boolean useForward;
        private boolean useRefresh;
        private boolean useBrowser;
        private boolean useShare;

        public ControllerBarConfiguration() {
            useBack = true;
            useForward = true;
            useRefresh = true;
            useBrowser = true;
            useShare = true;
        }

        public ControllerBarConfiguration(boolean useBack, boolean useForward, boolean useRefresh, boolean useBrowser, boolean useShare) {
            this.useBack = useBack;
            this.useForward = useForward;
            this.useRefresh = useRefresh;
            this.useBrowser = useBrowser;
            this.useShare = useShare;
        }

        public boolean isUseBack() {
            return useBack;
        }

        public void setUseBack(boolean useBack) {
            this.useBack = useBack;
        }

        public boolean isUseForward() {
            return useForward;
        }

        public void setUseForward(boolean useForward) {
            this.useForward = useForward;
        }

        public boolean isUseRefresh() {
            return useRefresh;
        }

        public void setUseRefresh(boolean useRefresh) {
            this.useRefresh = useRefresh;
        }

        public boolean isUseBrowser() {
            return useBrowser;
        }

        public void setUseBrowser(boolean useBrowser) {
            this.useBrowser = useBrowser;
        }

        public boolean isUseShare() {
            return useShare;
        }

        public void setUseShare(boolean useShare) {
            this.useShare = useShare;
        }

        /**
         * A null object changes nothing, and missing keys keep the current flag. An object holding
         * only useShare set to false switches off sharing alone.
         */
        public void setJSONObject(JSONObject configuration) {
            if (configuration != null) {
                useBack = configuration.optBoolean("useBack", useBack);
                useForward = configuration.optBoolean("useForward", useForward);
                useRefresh = configuration.optBoolean("useRefresh", useRefresh);
                useBrowser = configuration.optBoolean("useBrowser", useBrowser);
                useShare = configuration.optBoolean("useShare", useShare);
            }
        }

        /**
         * Produces the five keys that setJSONObject reads.
         */
        public JSONObject toJSONObject() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("useBack", useBack);
                obj.put("useForward", useForward);
                obj.put("useRefresh", useRefresh);
                obj.put("useBrowser", useBrowser);
                obj.put("useShare", useShare);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj;
        }

        @Override
        public String toString () {
            return "{" +
                    "useBack=" + isUseBack() +
                    ",useForward=" + isUseForward() +
                    ",useRefresh=" + isUseRefresh() +
                    ",useShare=" + isUseShare() +
                    "}";
        }
    }
}
