package com.zalvovan.googleplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.zalvovan.util.Utils;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Wraps Google Sign-In for games: one sign-in runs at a time, and calls arriving meanwhile wait in
 * a queue that is drained one entry per finished sign-in or sign-out.
 */
public class GoogleAuth {

    static final String TAG = GoogleAuth.class.getSimpleName();
    // 초기 상태
    static final int INIT = 0;
    // 구글 로그인 시도중
    static final int CONNECTING = 1;
    // 구글 로그인 성공
    static final int CONNECTED = 2;

    public interface GoogleAuthListener {

        void onConnected(int requestCode, String gamerId, String authCode, @Nullable String googleUserId);
        void onConnectionFailed(int requestCode, int errorCode, String errorDescription);
    }

    public interface SignOutListener {

        void onComplete();
    }

    /** 구글로부터 결과를 받기 위한 requestCode */
    static final int RC_SIGN_IN = 9001;
    /** MetaData에 설정된 google 클라이언트 ID를
     * 얻기 위한 key */
    static final String GOOGLE_CLIENT_ID = "google.client.id";

    /** login을 요청하는 Activity */
    Activity activity;
    /** 현재 로그인 상태 */
    volatile int state;
    /** 구글 인증 정보 */
    String authCode, googleUserId, gamerId;
    /** 로그인 결과를 받기 위한 listener */
    GoogleAuthListener googleAuthListener;
    /** signIn 이 실행되었을 때에 받은 requestCode */
    int requestCode;

    /**
     * Sign In을 필요로 하는 동작들을 순차적으로 관리하기 위한 queue
     */
    volatile Queue<Runnable> queue;

    GoogleSignInClient signInClient;

    /**
     * When addPlusScope is true the account id is also requested, so googleUserId is only filled
     * in that case.
     */
    public GoogleAuth(Activity activity, boolean addPlusScope) {
        this.activity = activity;
        this.state = INIT;
        this.authCode = "";
        this.googleUserId = "";
        this.gamerId = "";
        this.queue = new LinkedList<>();

        // If no client id is configured, the server auth code is requested with an empty string.
        GoogleSignInOptions.Builder optionBuilder =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestServerAuthCode(getClientID(activity));
        Log.i("Zalvovan-Google", "addPlusScope " + addPlusScope);
        if (addPlusScope) {
            optionBuilder.requestId();
        }
        GoogleSignInOptions options = optionBuilder.build();

        signInClient = GoogleSignIn.getClient(activity, options);
    }

    /**
     * 구글 로그인 시도
     * 성공적으로 로그인이 완료되면 {@link GoogleAuthListener#onConnected(int, String, String, String)}를 호출한다.
     * 로그인을 시도하하였으나 실패한 경우에는 {@link GoogleAuthListener#onConnectionFailed(int, int, String)}를 호출한다.
     * 로그인을 시도하지 않은 것일수도 있다.
     *
     * @param requestCode       request Code, callback에서 같은 값 넘어온다.
     * @param googleAuthListener 로그인 처리 결과를 받을 listener
     */
    public void signIn(final int requestCode, final GoogleAuthListener googleAuthListener) {
        com.zalvovan.Log.d(TAG, "current google auth state : " + this.state);
        // While a sign-in is in flight, the call is deferred rather than rejected; it re-enters
        // signIn later with its own requestCode and listener.
        if (this.state == CONNECTING) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    signIn(requestCode, googleAuthListener);
                }
            };
            queue.add(runnable);
            return;
        }

        // These overwrite the previous caller's values, so a deferred call must not start until
        // the previous one has reported back.
        this.requestCode = requestCode;
        this.googleAuthListener = googleAuthListener;

        // Set before any async work starts, so a second signIn arriving before the callback will
        // be queued.
        this.state = CONNECTING;
        this.authCode = "";
        this.googleUserId = "";
        this.gamerId = "";

        signInSilently();
    }

    /**
     * 구글 로그아웃 메서드
     * @param signOutListener 로그아웃 완료시 실행할 callback
     */
    public void signOut(final SignOutListener signOutListener) {
        // No cached account means nothing to sign out of; state is reset at once and the listener
        // is called synchronously.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);

        if (account != null) {
            // A silent sign-in runs first; if it fails, the user is treated as already signed out
            // and only the local state is cleared.
            signInClient.silentSignIn().addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                    if (task.isSuccessful()) {
                        signInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                state = INIT;
                                authCode = "";
                                googleUserId = "";
                                gamerId = "";
                                if (signOutListener != null) {
                                    signOutListener.onComplete();
                                }

                                // Runs after the listener, so a queued signIn starts only once the
                                // caller has seen the sign-out.
                                runQueue();
                            }
                        });
                    } else {
                        com.zalvovan.Log.d(TAG, "already signOut");

                        state = INIT;
                        authCode = "";
                        googleUserId = "";
                        gamerId = "";
                        if (signOutListener != null) {
                            signOutListener.onComplete();
                        }

                        runQueue();
                    }
                }
            });
        } else {
            com.zalvovan.Log.d(TAG, "signOut: not authenticated");

            state = INIT;
            authCode = "";
            googleUserId = "";
            gamerId = "";
            if (signOutListener != null) {
                signOutListener.onComplete();
            }

            runQueue();
        }
    }

    /**
     * 조용히(사용자에게 알림 없이) 로그인을 시도한다.
     */
    private void signInSilently() {
        signInClient.silentSignIn().addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                // Every branch either ends in onSignedIn or resets state to INIT, reports failure
                // and drains the queue, so CONNECTING never stays set after a callback.
                if (task.isSuccessful()) {
                    onSignedIn(task.getResult());
                } else {
                    Exception exception = task.getException();
                    if (exception instanceof ApiException) {
                        ApiException apiException = (ApiException)exception;
                        int statusCode = apiException.getStatusCode();
                        // 사용자 로그인이 필요한 경우 로그인 화면을 띄운다
                        if (statusCode == 4) {
                            startSignInIntent();
                        } else {
                            state = INIT;

                            // 실패 처리
                            if (googleAuthListener != null) {
                                googleAuthListener.onConnectionFailed(requestCode, statusCode, apiException.getMessage());
                            }

                            runQueue();
                        }
                    } else {
                        state = INIT;

                        // 실패 처리
                        if (googleAuthListener != null) {
                            // Errors that are not ApiException are reported with this fixed code
                            // instead of a status code.
                            googleAuthListener.onConnectionFailed(requestCode, 65538, exception.getMessage());
                        }

                        runQueue();
                    }
                }
            }
        });
    }

    /**
     * 사용자에게 로그인 화면 띄울 intent start
     */
    private void startSignInIntent() {
        activity.startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * @see Activity#onActivityResult(int, int, Intent) 함수에서 호출해주어야 함
     * google login을 처리하는 것이어서, requestCode값이 다른 경우는 아무 것도 하지 않는다.
     * @param requestCode request Code
     * @param responseCode response Code
     * @param intent Intent
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Only RC_SIGN_IN is handled here; any other code leaves state unchanged.
        if (requestCode != RC_SIGN_IN) {    // google login을 처리하는 것이어서, requestCode값이 다른 경우는 아무 것도 하지 않는다.
            return;
        }

        com.zalvovan.Log.d(TAG, "onActivityResult, requestCode = " + requestCode + ", responseCode = " + responseCode + ", intent=" + intent);

        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
        try {
            // The failure callback receives the requestCode given to signIn, not RC_SIGN_IN, which
            // is why the field is named explicitly where the parameter shadows it.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            onSignedIn(account);
        } catch (ApiException apiException) {
            int statusCode = apiException.getStatusCode();

            state = INIT;

            if (googleAuthListener != null) {
                googleAuthListener.onConnectionFailed(this.requestCode, statusCode, apiException.getMessage());
            }

            runQueue();
        }
    }

    /**
     * 로그인 성공시 호출할 메소드
     */
    private void onSignedIn(GoogleSignInAccount account) {
        com.zalvovan.Log.d(TAG, "onConnected() called. Sign in successful!");

        // The auth code and user id are stored before the player lookup, but state becomes
        // CONNECTED only once the player id is known.
        this.authCode = account.getServerAuthCode();
        this.googleUserId = account.getId();

        // 먼저 player_id를 얻자
        PlayersClient playersClient = Games.getPlayersClient(activity, account);
        playersClient.getCurrentPlayer()
                .addOnCompleteListener(new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(@NonNull Task<Player> task) {
                        // If the player lookup fails, sign-in counts as failed even though the
                        // account itself signed in.
                        try {
                            Player player = task.getResult(ApiException.class);
                            gamerId = player.getPlayerId();
                            state = CONNECTED;

                            if (googleAuthListener != null) {
                                com.zalvovan.Log.i(TAG, "google gamerId: " + gamerId);
                                com.zalvovan.Log.i(TAG, "google googleUserId: " + googleUserId);
                                googleAuthListener.onConnected(requestCode, gamerId, authCode, googleUserId);
                            }

                            runQueue();
                        } catch (ApiException e) {
                            int statusCode = e.getStatusCode();

                            state = INIT;
                            if (googleAuthListener != null) {
                                googleAuthListener.onConnectionFailed(requestCode, statusCode, e.getMessage());
                            }

                            runQueue();
                        }
                    }
                });
    }

    /**
     * queue에 들어 있는 다음 내용을 수행한다.
     */
    private void runQueue() {
        // Only one runnable is taken per call; the rest wait for the next completion, which keeps
        // sign-ins serialised.
        if (queue.peek() == null) {
            return;
        }

        Runnable runnable = queue.poll();
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * MetaData에 등록된 "google.client.id"값을 반환한다.
     * @return ClientID, 빈값이거나 설정이 없는 경우 빈값이 반환된다. 설정된 값이 NULL인 경우는 없다.
     */
    String getClientID(Context context) {
        // Returns an empty string, never null, so the options builder always gets a value.
        if (context == null) {
            com.zalvovan.Log.e(TAG, "context is null");
            return "";
        }

        String clientId = Utils.getMetaDataString(context, GOOGLE_CLIENT_ID);
        return (clientId == null) ? "" : clientId;
    }
}
