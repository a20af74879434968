package com.zalvovan.core;

public interface SessionCallback {
    void onCreatedSession();

    void onInitializedSession();

    void onSignedSession();

    void onUpdatedSession(int actionCode);
}
