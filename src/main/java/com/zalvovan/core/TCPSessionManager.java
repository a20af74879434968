package com.zalvovan.core;

import android.content.Intent;
import android.content.res.Configuration;

import com.zalvovan.plugin.IRequest;
import com.zalvovan.plugin.ITCPSession;

import java.util.ArrayList;
import java.util.List;

public class TCPSessionManager implements IRequest {
    private List<ITCPSession> tcpSessions = new ArrayList<ITCPSession>();

    private TCPSessionManager() { }

    public static TCPSessionManager getInstance() {
        return TCPSessionManagerHolder.instance;
    }

    private static class TCPSessionManagerHolder {
        static final TCPSessionManager instance = new TCPSessionManager();
    }

    void addTCPSession(ITCPSession tcpSession) {
        tcpSessions.add(tcpSession);
    }

    @Override
    public void onCreatedSession() { }

    @Override
    public void onInitializedSession() { }

    @Override
    public void onSignedSession() { }

    @Override
    public void onUpdatedSession(int actionCode) { }

    @Override
    public void onResume() { }

    @Override
    public void onPause() { }

    @Override
    public void onStop() { }

    @Override
    public void onDestroy() { }

    @Override
    public void onConfigurationChanged(Configuration newConfig) { }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { }
}
