package com.zalvovan.plugin;

import com.zalvovan.Session;
import com.zalvovan.core.ApplicationCallback;

public interface IChannel extends ApplicationCallback {
    String getName();

    String getCode();

    String getIdKey();

    boolean provideOption();

    boolean provideCancelOption();

    boolean checkConfiguration();

    void initialize();

    void print();

    void signIn(Session.ConnectToChannelListener connectToChannelListener);

    void autoSignIn(Session.ChannelSignInListener channelSignInListener);

    void signOut(Session.DisconnectFromChannelListener disconnectFromChannelListener);

    void setChannel(String playerID, String targetPlayerID, String gameToken, Session.ConnectToChannelListener connectToChannelListener);
}
