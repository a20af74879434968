/* Stand-in for Google Play services' GoogleApiClient (outside code, not served by any registry): connect()
   succeeds, on the main looper, when GoogleSignIn holds an account, else fails with SIGN_IN_REQUIRED and the
   sign-in Intent as resolution. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context mContext;
    private ConnectionCallbacks mConnectionCallbacks;
    private OnConnectionFailedListener mOnConnectionFailedListener;
    private boolean mConnected, mConnecting;

    private GoogleApiClient(Context context) {
        mContext = context;
    }

    public void connect() {
        if (mConnected || mConnecting) {
            return;
        }
        mConnecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!mConnecting) {
                return;
            }
            mConnecting = false;
            if (GoogleSignIn.getLastSignedInAccount(mContext) != null) {
                mConnected = true;
                if (mConnectionCallbacks != null) {
                    mConnectionCallbacks.onConnected(null);
                }
            } else if (mOnConnectionFailedListener != null) {
                mOnConnectionFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                        GoogleSignIn.getClient(mContext, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).getSignInIntent()));
            }
        });
    }

    public void disconnect() {
        mConnected = false;
        mConnecting = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    public static final class Builder {
        private final GoogleApiClient mClient;

        public Builder(Context context) {
            mClient = new GoogleApiClient(context);
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mClient.mConnectionCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mClient.mOnConnectionFailedListener = listener;
            return this;
        }

        public Builder addApi(String api) {
            return this;
        }

        public Builder addScope(String scope) {
            return this;
        }

        public GoogleApiClient build() {
            return mClient;
        }
    }
}
