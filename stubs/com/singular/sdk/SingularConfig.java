/* Stand-in for the Singular SDK's SingularConfig (outside code, not served by any registry): the settings given. */
package com.singular.sdk;

import android.net.Uri;

public class SingularConfig {
    public final String apiKey, secret;
    public long ddlTimeoutSec, sessionTimeoutSec;
    public DeferredDeepLinkHandler ddlHandler;
    public Uri openUri;
    public boolean loggingEnabled;
    public int logLevel;

    public SingularConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
    }

    public SingularConfig withDDLTimeoutInSec(long seconds) {
        ddlTimeoutSec = seconds;
        return this;
    }

    public SingularConfig withSessionTimeoutInSec(long seconds) {
        sessionTimeoutSec = seconds;
        return this;
    }

    public SingularConfig withDDLHandler(DeferredDeepLinkHandler handler) {
        ddlHandler = handler;
        return this;
    }

    public SingularConfig withOpenURI(Uri uri) {
        openUri = uri;
        return this;
    }

    public SingularConfig withLoggingEnabled() {
        loggingEnabled = true;
        return this;
    }

    public SingularConfig withLogLevel(int level) {
        logLevel = level;
        return this;
    }
}
