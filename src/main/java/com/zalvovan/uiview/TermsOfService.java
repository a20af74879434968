/*
 * Shows a terms-of-service or location-based-service (LBS) agreement dialog over the current
 * activity and reports the outcome through a UIViewListener with onOpened, onClosed or onFailed.
 * The public show routes by location. The terms location goes straight to the private show. The
 * location-info location first checks stored local and server agreement flags and may ask the
 * server before it falls back to the dialog. The private show waits for session initialization by
 * queuing a runnable that calls it again with addedQueue true, and uses isAddedTermsOfServiceView
 * so only one dialog can be pending at a time. Lifecycle callbacks forward resume, configuration
 * change and dismissal to the last dialog, and onSignedSession pushes a locally stored LBS
 * agreement to the server.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.storage.SessionDataManager;
import com.zalvovan.uiview.tos.TermsOfServiceDialog;
import com.zalvovan.uiview.tos.TosDataManager;
import com.zalvovan.uiview.tos.TosLog;
import com.zalvovan.uiview.tos.TosNetwork;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one instance exists, reached through getInstance, because the constructor is private and
 * the lazy holder creates it.
 */
public class TermsOfService implements IUIView {
    /**
     * Compared with the version saved in TosDataManager by isNewVersion, so a change to this
     * string triggers one new-version report.
     */
    private static final String VERSION = "1.1.1.4000";

    private static final String TAG = TermsOfService.class.getName();

    /** Terms of Service UI display location */
    public static int TERMS_OF_SERVICE;
    /**
     * Both location fields are static and default to 0 until setLocation runs, so before then
     * every location equal to 0 matches TERMS_OF_SERVICE first, since that check always comes
     * first.
     */
    public static int LOCATION_INFO;

    /** Terms of Service UI display in progress */
    private boolean isAddedTermsOfServiceView = false;

    /**
     * Holds the most recently created dialog and is replaced on each display; close, onResume,
     * onDestroy and onConfigurationChanged all act on whatever is stored here.
     */
    private TermsOfServiceDialog termsOfServiceDialog = null;

    @Override
    public void setLocation(int startPosition, int endPosition) {
        // The two locations take consecutive values: setLocation(10, 20) gives TERMS_OF_SERVICE 10
        // and LOCATION_INFO 11.
        TERMS_OF_SERVICE = startPosition;
        LOCATION_INFO = startPosition + 1;
    }

    @Override
    public void show(final int location, final UIView.UIViewListener uiViewListener) {
        Activity activity = ActivityManager.getInstance().getActivity();
        if (null == activity) {
            Log.e(TAG, "Activity is null");

            if (null != uiViewListener) {
                uiViewListener.onFailed();
            }
        } else {
            if (TERMS_OF_SERVICE == location) {
                this.show(location, uiViewListener, false);
            } else if (LOCATION_INFO == location) {
                // Players whose country code is not KR skip the LBS agreement entirely and are
                // reported as closed, not failed.
                if (!SessionImpl.getInstance().getCountryCode().equals("KR")) {
                    if (uiViewListener != null) {
                        uiViewListener.onClosed();
                    }
                    return;
                }
                final Activity act = activity;
                // Both flags are stored per player ID, so switching players reads a separate pair
                // of flags.
                boolean localAgree = TosDataManager.getLocalLBSAgreement(act, SessionImpl.getInstance().getPlayerID());
                boolean serverAgree = TosDataManager.getServerLBSAgreement(act, SessionImpl.getInstance().getPlayerID());
                // Local true closes whatever the server flag says; local false with server true
                // copies the agreement locally; only when both are false is the server asked.
                if (localAgree) {
                    Log.d(TAG, "local agree is true");
                    if (serverAgree) {
                        Log.d(TAG, "server agree is true");
                        Log.d(TAG, "The user has already agreed");
                        if (uiViewListener != null) {
                            uiViewListener.onClosed();
                        }
                    } else {
                        Log.d(TAG, "server agree is false");
                        if (uiViewListener != null) {
                            uiViewListener.onClosed();
                        }
                    }
                } else {
                    Log.d(TAG, "local agree is false");
                    if (serverAgree) {
                        // Mirroring the server flag locally lets later calls take the local-agree
                        // branch without a network request.
                        TosDataManager.setLocalLBSAgreement(act, SessionImpl.getInstance().getPlayerID());
                        if (uiViewListener != null) {
                            uiViewListener.onClosed();
                        }
                    } else {
                        // Without an agreementUrl in the session nothing can be asked, so the call
                        // fails instead of showing a dialog.
                        final String locationServicetURL = SessionImpl.getInstance().getUrl("agreementUrl");
                        if (locationServicetURL == null) {
                            Log.d(TAG, "invalid parameter");
                            if (uiViewListener != null) {
                                uiViewListener.onFailed();
                            }
                            return;
                        }

                        String playerId = SessionImpl.getInstance().getPlayerID();
                        String gameCode = ConfigurationImpl.getInstance().getGameCode();
                        String accessToken = SessionImpl.getInstance().getGameToken();

                        // Reports onFailed and returns when any of these values is null.
                        if (null == playerId || null == gameCode || null == accessToken) {
                            if (uiViewListener != null) {
                                uiViewListener.onFailed();
                            }
                            return;
                        }

                        // The listener is answered from this callback once the request completes,
                        // so show returns before any outcome is reported on this path.
                        TosNetwork.requestLBSAgreement(locationServicetURL, playerId, gameCode, accessToken, new HttpAsyncTask.HttpAsyncTaskListener() {
                            @Override
                            public void onReceive(Result result, String data) {
                                Log.v(TAG, "requestLBSAgreement response : " + data);
                                if (result.isSuccess()) {
                                    JSONObject responseJson;
                                    try {
                                        responseJson = new JSONObject(data);
                                        // A response without errorCode yields -1 and falls into
                                        // the generic server-error branch.
                                        int errorCode = responseJson.optInt("errorCode", -1);
                                        // Code 0 stores both the local and the server flag, so
                                        // later calls and onSignedSession see the agreement as
                                        // complete.
                                        if (0 == errorCode) {
                                            Log.d(TAG, "The user has already agreed");
                                            TosDataManager.setLocalLBSAgreement(act, SessionImpl.getInstance().getPlayerID());
                                            TosDataManager.setServerLBSAgreement(act, SessionImpl.getInstance().getPlayerID());

                                            if (uiViewListener != null) {
                                                uiViewListener.onClosed();
                                            }
                                        } else if (30001 == errorCode) {

                                            // Error code 30001 opens the agreement dialog through
                                            // the private show with addedQueue false, so it is
                                            // still subject to the one-dialog-at-a-time guard.
                                            TermsOfService.this.show(location, uiViewListener, false);
                                        } else {
                                            // Any other code is logged with the server's
                                            // errorMessage and reported as a failure.
                                            String errorMessage = responseJson.optString("errorMessage");
                                            String logMessage = "ZalvovanS.Tag Server error(" + errorCode + ") : " + errorMessage;
                                            Log.w(TAG, logMessage);
                                            if (uiViewListener != null) {
                                                uiViewListener.onFailed();
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // When the response body is not valid JSON, the stack
                                        // trace is printed and no listener callback is made.
                                        e.printStackTrace();
                                    }
                                } else {
                                    if (uiViewListener != null) {
                                        uiViewListener.onFailed();
                                    }
                                }
                            }
                        });
                    }
                }
            } else {
                // An unknown location reports onClosed rather than onFailed.
                Log.e(TAG, "Location is not defined.");
                if (null != uiViewListener) {
                    uiViewListener.onClosed();
                }
            }
        }
    }

    /**
     * addedQueue is true only when this runs from the session queue, and that replaces the
     * busy-flag and status checks with an initialization-result check.
     */
    private void show(final int location, final UIView.UIViewListener uiViewListener, boolean addedQueue) {
        // check activity
        Activity activity = ActivityManager.getInstance().getActivity();
        if (null == activity) {
            Log.e(TAG, "Activity is null");

            if (null != uiViewListener) {
                uiViewListener.onFailed();
            }

            return;
        }

        // Which stored flag counts as agreement depends on the location: the session terms flag
        // for TERMS_OF_SERVICE, the local LBS flag for LOCATION_INFO.
        boolean agreeTermsOfService = false;
        if (TERMS_OF_SERVICE == location) {
            agreeTermsOfService = SessionDataManager.getAgreeTermsOfService(activity, SessionImpl.getInstance().getPlayerID());
        } else if (LOCATION_INFO == location) {
            agreeTermsOfService = TosDataManager.getLocalLBSAgreement(activity, SessionImpl.getInstance().getPlayerID());
        } else {
            Log.e(TAG, "Location is not defined.");
            if (null != uiViewListener) {
                uiViewListener.onClosed();
            }
            return;
        }

        // If the user has already agree to the term of service
        if (agreeTermsOfService) {
            Log.e(TAG, "TermsOfService View is show only once.");

            // call listener
            if (null != uiViewListener) {
                uiViewListener.onClosed();
            }

            return;
        }

        SessionImpl session = SessionImpl.getInstance();
        SessionStatus status = session.getStatus();

        // queue get terms data
        if (true == addedQueue) {
            // A queued run that finds the status still below INITIALIZED posts onFailed to the UI
            // thread and clears the busy flag, so a later show can try again.
            if (status.compare(SessionStatus.INITIALIZED) < 0) {
                Log.e(TAG, "Fail to get zalvovanS constants");

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // call listener
                        if (null != uiViewListener) {
                            uiViewListener.onFailed();
                        }
                    }
                });

                isAddedTermsOfServiceView = false;

                return;
            }
        } else {
            // Only one terms view may be pending or shown; a second caller fails.
            if (true == isAddedTermsOfServiceView) {
                Log.e(TAG, "Terms of service is progress.");
                // call listener
                if (null != uiViewListener) {
                    uiViewListener.onFailed();
                }

                return;
            }

            // queue the terms view preparation
            if (SessionStatus.NONE == status) {

                Log.d(TAG, "session not initialized. waiting...");

                // The flag is set before queuing, so every show call made while this run waits
                // fails immediately with onFailed.
                isAddedTermsOfServiceView = true;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        TermsOfService.this.show(location, uiViewListener, true);
                    }
                };
                // The runnable calls show again with addedQueue true; when it runs depends on the
                // session queue.
                session.getQueue().add(runnable);

                // initialize session
                session.initialize();
                return;
            } else if (SessionStatus.INITIALIZING == status) {

                Log.d(TAG, "session initialing.. waiting...");

                // Same queuing as the NONE case, but initialize is not called again because
                // initialization is already under way.
                isAddedTermsOfServiceView = true;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        TermsOfService.this.show(location, uiViewListener, true);
                    }
                };
                session.getQueue().add(runnable);
                return;
            }
        }

        // Any status other than NONE or INITIALIZING, or a queued run that passed its check,
        // continues to build the dialog.
        final Activity act = activity;

        // Reading URLs and creating the dialog happen on the UI thread, so the listener's onOpened
        // arrives there as well.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Terms of service URL
                SessionImpl session = SessionImpl.getInstance();
                String termsURL = session.getUrl("termsOfServiceURL");
                String privacyPolicyURL = session.getUrl("privacyPolicyURL");
                String termsOfLBSURL = session.getUrl("termsOfLBSURL");

                // The terms dialog is skipped only when both URLs are empty; for example, a terms
                // URL with an empty privacy URL still shows the dialog.
                if (TERMS_OF_SERVICE == location && TextUtils.isEmpty(termsURL) && TextUtils.isEmpty(privacyPolicyURL)) {
                    Log.e(TAG, "termsOfServiceURL is null or privacyPolicyURL is null");
                    if (null != uiViewListener) {
                        uiViewListener.onClosed();
                    }
                    // Clearing the busy flag here keeps the next show call from being rejected
                    // after an early close.
                    isAddedTermsOfServiceView = false;

                    return;
                } else if (LOCATION_INFO == location && TextUtils.isEmpty(termsOfLBSURL)) {
                    Log.e(TAG, "termsOfServiceLBSURL is null");
                    if (null != uiViewListener) {
                        uiViewListener.onClosed();
                    }
                    isAddedTermsOfServiceView = false;

                    return;
                }

                // create terms of service content view
                if (TERMS_OF_SERVICE == location) {
                    termsOfServiceDialog = new TermsOfServiceDialog(act, termsURL, privacyPolicyURL, location);
                } else if (LOCATION_INFO == location) {
                    // The LBS dialog is built from the single LBS URL and passes null for the
                    // second URL.
                    termsOfServiceDialog = new TermsOfServiceDialog(act, termsOfLBSURL, null, location);
                }

                // set dismiss listener
                termsOfServiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // call listener
                        if (null != uiViewListener) {
                            // Only when both isSelectedTermsOfService and isSelectedPersonal are
                            // true does it report onClosed; every other combination, including
                            // both cancel flags set for LOCATION_INFO, reports onFailed.
                            if (true == termsOfServiceDialog.isSelectedTermsOfService && true == termsOfServiceDialog.isSelectedPersonal) {
                                uiViewListener.onClosed();
                            } else if (true == termsOfServiceDialog.isSelectedTermsOfServiceCancel
                                    && true == termsOfServiceDialog.isSelectedPersonalCancel
                                    && LOCATION_INFO == location ){
                                uiViewListener.onFailed();
                            } else {
                                uiViewListener.onFailed();
                            }
                        }

                        // Clearing the flag on dismissal ends the one-dialog window, so the next
                        // show call can proceed.
                        isAddedTermsOfServiceView = false;
                    }
                });

                // show the dialog
                termsOfServiceDialog.show();
                Log.e(TAG, "termsOfService location : " + location);

                // call listener
                if (null != uiViewListener) {
                    // onOpened fires right after the dialog appears, before the user chooses; the
                    // final onClosed or onFailed comes from the dismiss listener.
                    uiViewListener.onOpened();
                }
            }
        });
    }

    @Override
    public void close() {
        // The field is not cleared after dismissal, so calling close again acts on the same dialog
        // object.
        if (null != termsOfServiceDialog) {
            termsOfServiceDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        // Forwarded only while the dialog is visible; a dismissed dialog kept in the field is left
        // alone.
        if (null != termsOfServiceDialog && true == termsOfServiceDialog.isShowing()) {
            termsOfServiceDialog.onResume();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        if (null != termsOfServiceDialog) {
            termsOfServiceDialog.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (null != termsOfServiceDialog && true == termsOfServiceDialog.isShowing()) {
            termsOfServiceDialog.onConfigurationChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public void onCreatedSession() {
        // Uses the application context, so the version check works without a current activity.
        Context context = ActivityManager.getInstance().getApplicationContext();
        // Sends a plugin-version report only when the stored version differs from VERSION;
        // isNewVersion then saves VERSION, so the report is sent once per change.
        if (isNewVersion(context)) {

            String pluginName = "TermsOfService";
            String pluginVersion = VERSION;
            String gameCode = ConfigurationImpl.getInstance().getGameCode();

            TosLog.sendNewVersion(pluginName, pluginVersion, gameCode);
        }
    }

    @Override
    public void onInitializedSession() {
    }

    @Override
    public void onSignedSession() {
        Log.d(TAG, "TermsOfService onSignedSession");

        Activity activity = ActivityManager.getInstance().getActivity();
        boolean localAgree = TosDataManager.getLocalLBSAgreement(activity, SessionImpl.getInstance().getPlayerID());
        boolean serverAgree = TosDataManager.getServerLBSAgreement(activity, SessionImpl.getInstance().getPlayerID());

        // Only the local-true, server-false case is pushed to the server; the server flag is not
        // set here and no result is observed.
        if (localAgree && !serverAgree) {
            final String locationServicetURL = SessionImpl.getInstance().getUrl("agreementUrl");
            if (locationServicetURL == null) {
                return;
            }

            Log.i(TAG, "get agreement, Url : " + locationServicetURL);

            String playerId = SessionImpl.getInstance().getPlayerID();
            String gameCode = ConfigurationImpl.getInstance().getGameCode();
            String accessToken = SessionImpl.getInstance().getGameToken();
            // Missing identity values end the sync silently, and it is tried again on the next
            // sign-in because both flags are unchanged.
            if (null == playerId || null == gameCode || null == accessToken) {
                return;
            }

            TosNetwork.registerLBSAgreement(locationServicetURL, playerId, gameCode, accessToken);
        }
    }

    @Override
    public void onUpdatedSession(int reason) {
    }

    /**
     * Also writes VERSION to storage when it differs, so the first call after a change returns
     * true and every later call returns false.
     */
    boolean isNewVersion(Context context) {
        String beforeVersion = TosDataManager.getVersion(context);
        String currentVersion = VERSION;

        boolean isNewVersion = false;
        if (!beforeVersion.equals(currentVersion)) {
            isNewVersion = true;
            TosDataManager.setVersion(context, currentVersion);
        }

        return isNewVersion;
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * creates the instance exactly once.
     */
    private static class TermsOfServiceHolder {
        static final TermsOfService instance = new TermsOfService();
    }
    public static TermsOfService getInstance() {
        return TermsOfServiceHolder.instance;
    }
    /**
     * Logs the plugin version when the singleton is created.
     */
    private TermsOfService() {
        android.util.Log.i(TAG, "[Plug-in Version] Terms of Service : " + VERSION);
    }
}
