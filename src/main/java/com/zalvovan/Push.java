/*
 * Exposes static push-notification calls that check their input, hand the work to the PushImpl
 * singleton, and pass results back to caller listeners. Each call logs its parameters first, then
 * fetches the current Activity from ActivityManager. With no Activity it fails at once, and the
 * calls that take a listener invoke it directly on the caller's thread. Later failures, and every
 * result from PushImpl, go through a wrapping listener. It logs the Result, hands failures to
 * reportResult, and posts the caller's listener to the UI thread with runOnUiThread.
 * sendPushNotification, setAllowPushNotification and setWorldsAllowPushNotification also require a
 * non-empty game token from SessionImpl, while local notification scheduling and cancelling return
 * their outcome synchronously.
 */
package com.zalvovan;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.push.impl.PushImpl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Push {
    private static final String TAG = Push.class.getName();

    /**
     * Notification ID reserved for notice push; every ID check in this class rejects values equal
     * to or below it, so valid IDs start at 1.
     */
    static private int NOTICE_PUSH = 0;
    /**
     * Returned by setLocalNotification whenever validation fails or no Activity exists, so callers
     * can tell failure apart from a scheduled ID.
     */
    static final int SET_LOCAL_NOTIFICATION_FAIL = -1;
    /**
     * Upper bound on the delay accepted by setLocalNotification; it still fits in an int, whose
     * maximum is about 2.1 billion, so the comparison cannot overflow.
     */
    static final int MAX_SEC = 1892160000;  // 1892160000 sec 약 60년

    /**
     * <pre>
     *     푸시 Notification 요청한다.
     *     specified player ids
     * </pre>
     *
     * @param message : 푸시 메시지
     * @param playerIDs	: 푸시 대상 플레이어 ID 리스트
     * @param listener : 푸시 Notification 요청 응답 콜백
     */
    public static void sendPushNotification(String message, List<String> playerIDs, final SendPushNotificationListener listener) {
        // The call is logged before any check, so even rejected calls leave an API trace with the
        // raw parameters, including a null list or listener.
        String buildLog = "Parameters\n"
                + "message : " + message + "\n"
                + "playerIDList : " + playerIDs + "\n"
                + "listener : " + listener;
        Log.APICalled("void Push.sendPushNotification()", buildLog);
        Log.d(TAG, buildLog);

		// The Activity is needed both for its application context, which is passed to PushImpl,
		// and for runOnUiThread when delivering callbacks; without it nothing else can proceed.
		final Activity activity = ActivityManager.getInstance().getActivity();
		
        // There is no Activity to post to, so the listener runs synchronously on the calling
        // thread, unlike every later failure path in this method.
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
			final Result result = new Result(196610, -109003, "Activity is null");
            String buf = result.toString();

            Log.d(TAG, "sendPushNotification_callback " + buf);
            Log.APICallback("void Push.sendPushNotification()", buf);

            reportResult("sendPushNotification", result);

            if(listener != null)
                listener.onSend(result);
            return;
        } else {
			// TextUtils.isEmpty treats both null and "" as missing, so either produces the same
			// message error before the player list is looked at.
			if (TextUtils.isEmpty(message)) {
				Log.e(TAG, "message is null");
	            final Result result = new Result(196610, -109100, "message is null");
	            String buf = result.toString();

	            Log.d(TAG, "sendPushNotification_callback " + buf);
	            Log.APICallback("void Push.sendPushNotification()", buf);
				
	            reportResult("sendPushNotification", result);
				
	            if(listener != null) {
	                activity.runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                        listener.onSend(result);
	                    }
	                });
	            }
	            return;
	        }
			
			// A null list and an empty list are rejected alike; a list with at least one entry
			// passes unchecked, even if the entries themselves are empty strings.
			if(playerIDs == null || playerIDs.size() == 0) {
				Log.e(TAG, "playerIDList is null or empty");
				final Result result = new Result(196610, -109101, "playerIDList is null or empty");
	            String buf = result.toString();

	            Log.d(TAG, "sendPushNotification_callback " + buf);
	            Log.APICallback("void Push.sendPushNotification()", buf);
				
	            reportResult("sendPushNotification", result);
				
	            if(listener != null) {
	                activity.runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                        listener.onSend(result);
	                    }
	                });
	            }
	            return;
			}
        }

        // Authentication is checked only after input validation, so an unauthenticated call with
        // an empty message reports the message error, not the authentication error.
        String gameToken = SessionImpl.getInstance().getGameToken();
        if(TextUtils.isEmpty(gameToken)) {
            Log.e(TAG,"Not authenticated");
            final Result result = new Result(196609, -109001, "Not authenticated");
            String buf = result.toString();

            Log.d(TAG, "sendPushNotification_callback " + buf);
            Log.APICallback("void Push.sendPushNotification()", buf);
			
            reportResult("sendPushNotification", result);
			
            if(listener != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSend(result);
                    }
                });
            }
            return;
        }

        // Wraps the caller's listener so that each server result is logged and reported in one
        // place, then delivered on the UI thread, whatever thread PushImpl calls back on.
        SendPushNotificationListener sendPushListener = new SendPushNotificationListener() {
            @Override
            public void onSend(final Result result) {
                String buf = result.toString();
                Log.d(TAG, "sendPushNotification_callback " + buf);
                Log.APICallback("void Push.sendPushNotification()", buf);

                reportResult("sendPushNotification", result);
				
                if(listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSend(result);
                        }
                    });
                }
            }
        };

        // This overload sends no extras, so PushImpl receives null where the other overload passes
        // its notificationID map.
        PushImpl.getInstance().sendPush(activity.getApplicationContext(), message, playerIDs, null, sendPushListener);
    }

    /**
     * <pre>
     *     소유한 캐릭터에 대해 푸시 Notification 요청한다.
     *     specified player ids.
     * </pre>
     *
     * @param message : 푸시 메시지
     * @param notificationID : 추가적인 푸시 타입 지정 ( 로컬 1 이상, 푸시 0 )
     * @param playerIDs : 푸시 대상 플레이어 ID 리스트
     * @param listener : 결과 콜백
     */
    public static void sendPushNotification(String message, int notificationID, List<String> playerIDs, final SendPushNotificationListener listener) {
        // Same flow as the first overload, plus a notificationID check between the message check
        // and the player list check; the ID is then sent to PushImpl in an extras map.
        String buildLog = "Parameters\n"
                + "message : " + message + "\n"
                + "notificationID : " + notificationID + "\n"
                + "playerIDList : " + playerIDs + "\n"
                + "listener : " + listener;
        Log.APICalled("void Push.sendPushNotification()", buildLog);
        Log.d(TAG, buildLog);
		
		final Activity activity = ActivityManager.getInstance().getActivity();
		
        if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
            final Result result = new Result(196610, -109003, "Activity is null");
            String buf = result.toString();

            Log.d(TAG, "sendPushNotification_callback " + buf);
            Log.APICallback("void Push.sendPushNotification()", buf);

            reportResult("sendPushNotification", result);

            if(listener != null)
                listener.onSend(result);
            return;
        } else {
			if (TextUtils.isEmpty(message)) {
				Log.e(TAG, "message is null");
	            final Result result = new Result(196610, -109100, "message is null");
	            String buf = result.toString();

	            Log.d(TAG, "sendPushNotification_callback " + buf);
	            Log.APICallback("void Push.sendPushNotification()", buf);
				
	            reportResult("sendPushNotification", result);
				
	            if(listener != null) {
	                activity.runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                        listener.onSend(result);
	                    }
	                });
	            }
	            return;
	        } else {
	        	// Rejects IDs of 0 or below, for example 0 or -5, while 1 passes; because this
	        	// runs before the player list check, an ID of 0 with an empty list reports only
	        	// the ID error.
	        	if(NOTICE_PUSH >= notificationID) {
        			final Result result = new Result(196610, -109102, "notificationID is wrong");
					StringBuffer wrongNotificationID = new StringBuffer();
					wrongNotificationID.append("notificationId is wrong.");
					wrongNotificationID.append("\n 0 : notice push");
					wrongNotificationID.append("\n can not be less than 0.");
					wrongNotificationID.append("\n notificationId : " + notificationID);
					Log.e(TAG, wrongNotificationID.toString());
		            
		            String buf = result.toString();

		            Log.d(TAG, "sendPushNotification_callback " + buf);
		            Log.APICallback("void Push.sendPushNotification()", buf);
				
		            reportResult("sendPushNotification", result);
					
		            if(listener != null) {
		                activity.runOnUiThread(new Runnable() {
		                    @Override
		                    public void run() {
		                        listener.onSend(result);
		                    }
		                });
		            }
					return;
        		}
			
				if(playerIDs == null || playerIDs.size() == 0) {
					Log.e(TAG, "playerIDList is null or empty");
					final Result result = new Result(196610, -109101, "playerIDList is null or empty");
		            String buf = result.toString();

		            Log.d(TAG, "sendPushNotification_callback " + buf);
		            Log.APICallback("void Push.sendPushNotification()", buf);
					
		            reportResult("sendPushNotification", result);
					
		            if(listener != null) {
		                activity.runOnUiThread(new Runnable() {
		                    @Override
		                    public void run() {
		                        listener.onSend(result);
		                    }
		                });
		            }
		            return;
				}
	        }
        }

        // As in the other overload, the token is read only after all input checks pass, so an
        // invalid request never reaches the session state.
        String gameToken = SessionImpl.getInstance().getGameToken();
        if(TextUtils.isEmpty(gameToken)) {
            Log.e(TAG,"Not authenticated");
            final Result result = new Result(196609, -109001, "Not authenticated");
            String buf = result.toString();

            Log.d(TAG, "sendPushNotification_callback " + buf);
            Log.APICallback("void Push.sendPushNotification()", buf);

            reportResult("sendPushNotification", result);
			
            if(listener != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSend(result);
                    }
                });
            }
            return;
        }

        // Wrapper identical to the first overload's: log, report failures, then post the caller's
        // listener to the UI thread when one was given.
        SendPushNotificationListener sendPushListener = new SendPushNotificationListener() {
            @Override
            public void onSend(final Result result) {
                String buf = result.toString();
                Log.d(TAG, "sendPushNotification_callback " + buf);
                Log.APICallback("void Push.sendPushNotification()", buf);

                reportResult("sendPushNotification", result);

                if(listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSend(result);
                        }
                    });
                }
            }
        };


        // The ID is autoboxed to an Integer under the key "notificationID"; a new map is built on
        // each call, so no state is shared between sends.
        Map<String, Object> extras = new HashMap<String, Object>();
        extras.put("notificationID", notificationID);

        PushImpl.getInstance().sendPush(activity.getApplicationContext(),
                                        message, playerIDs, extras, sendPushListener);
    }

    /**
     * <pre>
     *     로컬 및 서버 푸시 설정 요청한다.
     * </pre>
     *
     * @param use : 푸시 노티피케이션 사용 신청 ( true 사용, false 사용안함 )
     * @param notificationID : 로컬 푸시 타입을 지정 ( 로컬 1 이상, 푸시 0 )
     * @param listener : 결과 콜백
     */
    public static void setUseLocalPushNotification(boolean use, int notificationID, final SetUsePushNotificationListener listener) {
        // Toggles a local push setting for one notificationID; unlike the send calls, it does not
        // check the game token before calling PushImpl.
        String buildLog = "Parameters\n"
                + "use : " + use + "\n"
                + "notificationID : " + notificationID + "\n"
                + "listener : " + listener;
        Log.APICalled("void Push.setUsePushNotification()", buildLog);
        Log.d(TAG, buildLog);

        final Activity activity = ActivityManager.getInstance().getActivity();

        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            final Result result = new Result(196610, -114003, "Activity is null");
            String buf = result.toString();
            Log.d(TAG, "setUsePushNotification_callback " + buf);
            Log.APICallback("void Push.setUsePushNotification()", buf);

            reportResult("setUseLocalPushNotification", result);
			
			if (listener != null) {
            	listener.onSet(result);
			}
			return;
        } else {
        	// IDs of 0 or below are rejected here, so a notice-push ID of 0 cannot be toggled
        	// through this method.
        	if(NOTICE_PUSH >= notificationID) {
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append("notificationId is wrong.");
				stringBuffer.append("\n 0 : notice push");
				stringBuffer.append("\n can not be less than 1.");
				stringBuffer.append("\n notificationId : " + notificationID);
				Log.e(TAG, stringBuffer.toString());
	
				// The logged callback text is a fixed string rather than a Result, because in this
				// branch the Result is only built later, inside the posted Runnable.
				String buf = "notificationID <= 0";
				Log.d(TAG, "setUsePushNotification_callback " + buf);
				Log.APICallback("void Push.setUsePushNotification()", buf);
				
				if(listener != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The Result is created and reported on the UI thread, after the
							// listener has received it, not on the calling thread.
							final Result result = new Result(196610, -114101, "notificationID <= 0");
							listener.onSet(result);
							reportResult("setUseLocalPushNotification", result);
						}
					});
				}
				return;
			}
		}

        // PushImpl's result is logged and reported before the caller's listener is posted, so a
        // failure is reported even when no listener was given.
        SetUsePushNotificationListener setUsePushListener = new SetUsePushNotificationListener() {
            @Override
            public void onSet(final Result result) {
                String buf = result.toString();
                Log.d(TAG, "setUsePushNotification_callback " + buf);
                Log.APICallback("void Push.setUsePushNotification()", buf);

                reportResult("setUseLocalPushNotification", result);
				
                if(listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSet(result);
                        }
                    });
                }
            }
        };

        // The application context is passed rather than the Activity, so PushImpl does not hold on
        // to the Activity itself.
        PushImpl.getInstance().setUseLocalPushNotification(activity.getApplicationContext(), use, notificationID, setUsePushListener);
    }

    /**
     * <pre>
     *     로컬 및 서버 푸시 설정 리스트를 요청한다.
     * </pre>
     *
     * @param listener : 결과 콜백
     */
    public static void getUseLocalPushNotificationList(final GetUsePushNotificationListListener listener) {
        // Fetches the list of local push settings; the only precondition checked is a live
        // Activity, and there is no token or input check.
        String buildLog = "Parameters\n"
                + "listener : " + listener;
        Log.APICalled("void Push.getUsePushNotificationList()", buildLog);
        Log.d(TAG, buildLog);

        final Activity activity = ActivityManager.getInstance().getActivity();

        if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
            final Result result = new Result(196610, -115003, "Activity is null");
            // On failure the listener still gets a non-null, empty list, so a caller can iterate
            // over it without checking for null.
            List<UsePush> usePushList = new ArrayList<Push.UsePush>();

            String buf = result + "\nusePushList : " + usePushList;
            Log.d(TAG, "getUsePushNotificationList_callback " + buf);
            Log.APICallback("void Push.getUsePushNotificationList()", buf);

            reportResult("getUseLocalPushNotificationList", result);

			if (listener != null) {
            	listener.onGet(result, usePushList);
			}
        } else {
            // Results from PushImpl are logged with the list appended, reported if they failed,
            // then posted to the caller's listener on the UI thread.
            GetUsePushNotificationListListener getUsePushListener = new GetUsePushNotificationListListener() {
                @Override
                public void onGet(final Result result, final List<UsePush> usePushList) {

                    String buf = result + "\nusePushList : " + usePushList;
                    Log.d(TAG, "getUsePushNotificationList_callback " + buf);
                    Log.APICallback("void Push.getUsePushNotificationList()", buf);

                    reportResult("getUseLocalPushNotificationList", result);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onGet(result, usePushList);
                        }
                    });
                }
            };

            // The request runs through PushImpl; this method returns at once, and the outcome
            // arrives only through the wrapping listener.
            PushImpl.getInstance().getUseLocalPushNotificationList(activity.getApplicationContext(), getUsePushListener);
        }
    }

    /**
     * <pre>
     *     로컬 푸시 설정
     * </pre>
     *
     * @param sec : 발송 시간
     * @param message : 로컬 푸시 메시지
     * @param notificationID : 로컬 푸시 notification id
     * @param soundFileName : 사운드 파일 명
     * @param extras : 로컬 푸시 클릭 시 전달 정보
     */
    public static int setLocalNotification(int sec, String message, int notificationID, String soundFileName, Map<String, Object> extras) {
        // Schedules a local notification and returns the ID PushImpl gives back, or
        // SET_LOCAL_NOTIFICATION_FAIL; no listener is involved, so the result is known on return.
        String buildLog = "Parameters\n"
                + "sec : " + sec + "\n"
                + "message : " + message + "\n"
                + "notificationID : " + notificationID + "\n"
                + "soundFileName: " + soundFileName + "\n"
                + "extras: " + extras;
        Log.APICalled("void Push.setLocalNotification()", buildLog);
        Log.d(TAG, buildLog);
        // Assigned in every branch below, so the single return at the end always has a value.
        int localNotificationID;

        final Activity activity = ActivityManager.getInstance().getActivity();

        if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
            String buf = "Activity is null";
            buf += "\nlocalNotificationID : " + SET_LOCAL_NOTIFICATION_FAIL;
            Log.d(TAG, buf);
            Log.APIReturn("void Push.setLocalNotification()", buf);
			localNotificationID = SET_LOCAL_NOTIFICATION_FAIL;
        } else {
        	// Valid delays run from 1 to MAX_SEC inclusive: sec 0 or 1892160001 returns -1, while
        	// sec 3600 goes on to the message and ID checks.
        	if(sec < 1) {
        		String buf = "sec is less than 1";
				Log.e(TAG, buf);
        		buf +="\nlocalNotificationID : " + SET_LOCAL_NOTIFICATION_FAIL;
				Log.d(TAG, buf);
	            Log.APIReturn("void Push.setLocalNotification()", buf);
				localNotificationID = SET_LOCAL_NOTIFICATION_FAIL;
        	} else if(sec > MAX_SEC) {
        		String buf = "sec is greater than 1892160000";
				Log.e(TAG, buf);
        		buf +="\nlocalNotificationID : " + SET_LOCAL_NOTIFICATION_FAIL;
				Log.d(TAG, buf);
	            Log.APIReturn("void Push.setLocalNotification()", buf);
				localNotificationID = SET_LOCAL_NOTIFICATION_FAIL;
        	} else if (TextUtils.isEmpty(message)) {
				String buf = "message is null or empty";
				Log.e(TAG, buf);
				buf += "\nlocalNotificationID : " + SET_LOCAL_NOTIFICATION_FAIL;
				Log.d(TAG, buf);
	            Log.APIReturn("void Push.setLocalNotification()", buf);
				localNotificationID = SET_LOCAL_NOTIFICATION_FAIL;
        	} else if (notificationID <= NOTICE_PUSH){
	        	StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append("notificationId is wrong.");
				stringBuffer.append("\n 0 : notice push");
				stringBuffer.append("\n can not be less than 1.");
				stringBuffer.append("\n notificationId : " + notificationID);
				Log.e(TAG, stringBuffer.toString());
				String buf = "notificationID is less than 0\nlocalNotificationID: " + SET_LOCAL_NOTIFICATION_FAIL;
	            Log.d(TAG, buf);
	            Log.APIReturn("void Push.setLocalNotification()", buf);
				localNotificationID = SET_LOCAL_NOTIFICATION_FAIL;
	        } else {
				PushImpl pushImpl = PushImpl.getInstance();
	            // API level 26 and above schedule through PushImpl's JobScheduler variant, which
	            // is not given soundFileName; only older platforms pass the sound file name
	            // through.
	            if(Build.VERSION.SDK_INT >= 26) {
                    localNotificationID = pushImpl.setLocalNotificationWithJobScheduler(activity.getApplicationContext(), sec, message, notificationID, extras);
                } else {
                    // For example, sec 3600, message "hi" and ID 3 on API level 25 take this path,
                    // and the method returns whatever ID PushImpl produces.
                    localNotificationID = pushImpl.setLocalNotification(activity.getApplicationContext(), sec, message, notificationID, soundFileName, extras);
                }
				
	            String buf = "localNotificationID : " + localNotificationID;
				Log.d(TAG, buf);
	            Log.APIReturn("void Push.setLocalNotification()", buf);
			}
        }
		return localNotificationID;
    }
	
	/**
     * <pre>
     *     로컬 푸시 취소
     * </pre>
     *
     * @param localPushID : 로컬 푸시 ID
     */
	public static boolean cancelLocalNotification(int localPushID) {
		// Starts false, so the no-Activity and bad-ID branches both return false without any
		// further assignment.
		boolean isCancel = false;
        String buildLog = "Parameters\n"
                + "localPushID : " + localPushID;
        Log.APICalled("boolean Push.cancelLocalNotification()", buildLog);
        Log.d(TAG, buildLog);

        final Activity activity = ActivityManager.getInstance().getActivity();

        if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called.\n activity is null");
	        String buf = "Activity is null";
			buf += "\nreturn : false";
	        Log.d(TAG, buf);
	        Log.APIReturn("boolean Push.cancelLocalNotification()", buf);
        } else {
        	// ID 0 and negative IDs are refused before PushImpl is reached, so the reserved
        	// notice-push ID can never be cancelled here.
        	if(NOTICE_PUSH >= localPushID) {
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append("localNotificationID is wrong.");
				stringBuffer.append("\n 0 : notice push");
				stringBuffer.append("\n can not be less than 1.");
				stringBuffer.append("\n localNotificationID : " + localPushID);
				Log.e(TAG, stringBuffer.toString());
	            String buf = "localPushID less than 1";
				buf += "\nreturn : false";
	            Log.d(TAG, buf);
	            Log.APIReturn("boolean Push.cancelLocalNotification()", buf);
	        } else {
				PushImpl pushImpl = PushImpl.getInstance();
	            // The API level split matches setLocalNotification, so an ID must be cancelled on
	            // the same platform path that scheduled it; only the older path takes a context.
	            if(Build.VERSION.SDK_INT >= 26) {
	                isCancel = pushImpl.cancelLocalNotificationWithJobScheduler(localPushID);
	            } else {
	                isCancel = pushImpl.cancelLocalNotification(activity.getApplicationContext(), localPushID);
	            }
	            String buf = "return : " + isCancel;
	            Log.d(TAG, buf);
	            Log.APIReturn("boolean Push.cancelLocalNotification()", buf);
			}
        }
		
		return isCancel;
	}

    /**
     * <pre>
     *  푸시나는 곳에 있는것들 다 지운다.
     *  deleteAllNotification
     * </pre>
     */
    public static void deleteAllNotification(){
        // Passes null as the parameter log because this call takes no arguments; with no Activity
        // it only logs an error and returns silently.
        Log.APICalled("void Push.deleteAllNotification()", null);
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called.\n activity is null");
        } else {
			PushImpl pushImpl = PushImpl.getInstance();
        	// Clears notifications through PushImpl using the application context; nothing is
        	// returned or reported back to the caller.
        	pushImpl.deleteAllNotification(activity.getApplicationContext());
        }
    }

    /**
     * <pre>
     *     푸시 notification 요청한다.
     *     set allow push notification
     * </pre>
     *
     * @param notice : 공지
     * @param game : 게임
     * @param nightNotice : 야간공지
     * @param listener : 응답
     */
    public static void setAllowPushNotification(AllowPushNotification notice, AllowPushNotification game, AllowPushNotification nightNotice, final SetAllowPushNotificationListener listener) {
        // Sends the three notice, game and night-notice settings to the server; it requires both
        // an Activity and a non-empty game token before building the request.
        String buildLog = "Parameters\n"
                + "notice : " + notice + "\n"
                + "game" + game + "\n"
                + "nightNotice" + nightNotice + "\n"
                + "listener : " + listener;
        Log.APICalled("void Push.setAllowPushNotification()", buildLog);
        Log.d(TAG, buildLog);

        final Activity activity = ActivityManager.getInstance().getActivity();

        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            final Result result = new Result(196610, -110003, "Activity is null");
            String buf = result.toString();
            Log.d(TAG, "setAllowPushNotification_callback " + buf);
            Log.APICallback("void Push.setAllowPushNotification()", buf);

            reportResult("setAllowPushNotification", result);

            if (listener != null) {
                listener.onSet(result);
            }
            return;
        }

        // The token is read once and reused below as the request credential, so it must be
        // non-empty at this point and not merely later.
        String gameToken = SessionImpl.getInstance().getGameToken();
        if (TextUtils.isEmpty(gameToken)) {
            Log.e(TAG, "Not authenticated");
            final Result result = new Result(196609, -110001, "Not authenticated");
            String buf = result.toString();

            Log.d(TAG, "setAllowPushNotification_callback " + buf);
            Log.APICallback("void Push.setAllowPushNotification()", buf);

            reportResult("setAllowPushNotification", result);

            if(listener != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSet(result);
                    }
                });
            }
            return;
        }

        // Wrapper that logs, reports failures, and posts the caller's listener to the UI thread
        // once PushImpl answers.
        SetAllowPushNotificationListener setAllowPushNotificationListener = new SetAllowPushNotificationListener() {
            @Override
            public void onSet(final Result result) {
                String buf = result.toString();
                Log.d(TAG, "setAllowPushNotification_callback " + buf);
                Log.APICallback("void Push.setAllowPushNotification()", buf);

                reportResult("setAllowPushNotification", result);

                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSet(result);
                        }
                    });
                }
            }
        };

        // The player ID from SessionImpl is sent as the user key next to the token checked above;
        // this method does not validate the player ID itself.
        SessionImpl sessionImpl = SessionImpl.getInstance();
        String userKey = sessionImpl.getPlayerID();
        PushImpl pushImpl = PushImpl.getInstance();
        pushImpl.requestUpdateAllowPush(activity.getApplicationContext(), userKey, notice, game, nightNotice, gameToken, setAllowPushNotificationListener);
    }

    /**
     * <pre>
     *     푸시 notification 요청한다.
     *     get allow push notification
     * </pre>
     *
     * @param listener : 응답
     */
    public static void getAllowPushNotification(final GetAllowPushNotificationListener listener) {
        // Reads the three allow-push settings; unlike the setter, it sends no token and checks
        // only for an Activity.
        String buildLog = "Parameters\n"
                + "listener : " + listener;
        Log.APICalled("void Push.getAllowPushNotification()", buildLog);
        Log.d(TAG, buildLog);

        final Activity activity = ActivityManager.getInstance().getActivity();

        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            final Result result = new Result(196610, -111003, "Activity is null");
            // With no Activity, all three settings are reported as OFF together with the failure
            // Result, so the listener always gets non-null values.
            AllowPushNotification isUse = AllowPushNotification.OFF;

            String buf = result + "\n" + "Notice : " + isUse + "\n" + "Game : " + isUse + "\n" + "NightNotice : " + isUse;
            Log.d(TAG, "getAllowPushNotification_callback " + buf);
            Log.APICallback("void Push.getAllowPushNotification()", buf);

            reportResult("getAllowPushNotification", result);

            if (listener != null) {
                listener.onGet(result, isUse, isUse, isUse);
            }
            return;
        }

        // Delivers the server's three values unchanged to the caller's listener on the UI thread,
        // after logging and reporting the Result.
        GetAllowPushNotificationListener getAllowPushNotificationListener = new GetAllowPushNotificationListener() {
            @Override
            public void onGet(final Result result, final AllowPushNotification notice, final AllowPushNotification game, final AllowPushNotification nightNotice) {
                String buf = result + "\n" + "Notice : " + notice + "\n" + "Game : " + game + "\n" + "NightNotice : " + nightNotice;
                Log.d(TAG, "getAllowPushNotification_callback " + buf);
                Log.APICallback("void Push.getAllowPushNotification()", buf);

                reportResult("getAllowPushNotification", result);
				
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGet(result, notice, game, nightNotice);
                    }
                });
            }
        };

        // Only the player ID is passed as the user key; it is read at request time, so it reflects
        // the current session.
        SessionImpl sessionImpl = SessionImpl.getInstance();
        String userKey = sessionImpl.getPlayerID();
        PushImpl pushImpl = PushImpl.getInstance();
        pushImpl.requestAllowPush(activity.getApplicationContext(), userKey, getAllowPushNotificationListener);
    }

    /**
     * <pre>
     *     푸시 notification 요청한다. update worlds push notification
     * </pre>
     *
     * @param worldAllowPushNotificationList : world 푸시 리스트
     * @param listener : 응답
     */
    public static void setWorldsAllowPushNotification(List<WorldAllowPushNotification> worldAllowPushNotificationList, final SetWorldsAllowPushNotificationListener listener) {
        // Updates per-world allow-push settings; needs an Activity and a game token, and passes
        // the list on as given, without checks on null, empty or duplicate entries.
        String buildLog = "Parameters\n"
                + "worldAllowPushNotifications : " + worldAllowPushNotificationList + "\n"
                + "listener" + listener;
        Log.APICalled("void Push.setWorldsAllowPushNotification()", buildLog);
        Log.d(TAG, buildLog);

        final Activity activity = ActivityManager.getInstance().getActivity();

        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            final Result result = new Result(196610, -112003, "Activity is null");
            String buf = result.toString();
            Log.d(TAG, "setWorldsAllowPushNotification_callback " + buf);
            Log.APICallback("void Push.setWorldsAllowPushNotification()", buf);

            reportResult("setWorldsAllowPushNotification", result);

            if (listener != null) {
                listener.onSet(result);
            }
            return;
        }


        // As in setAllowPushNotification, authentication is checked only after the Activity is
        // known to exist, since the failure callback needs it for runOnUiThread.
        String gameToken = SessionImpl.getInstance().getGameToken();
        if(TextUtils.isEmpty(gameToken)) {
            Log.e(TAG,"Not authenticated");
            final Result result = new Result(196609, -112001, "Not authenticated");
            String buf = result.toString();

            Log.d(TAG, "setWorldsAllowPushNotification_callback " + buf);
            Log.APICallback("void Push.setWorldsAllowPushNotification()", buf);

            reportResult("setWorldsAllowPushNotification", result);

            if(listener != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSet(result);
                    }
                });
            }
            return;
        }

        // Logs and reports the server Result, then posts the caller's listener to the UI thread if
        // one was given.
        SetWorldsAllowPushNotificationListener _listener = new SetWorldsAllowPushNotificationListener() {
            @Override
            public void onSet(final Result result) {
                String buf = result.toString();
                Log.d(TAG, "setWorldsAllowPushNotification_callback " + buf);
                Log.APICallback("void Push.setWorldsAllowPushNotification()", buf);

                reportResult("setWorldsAllowPushNotification", result);

                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSet(result);
                        }
                    });
                }
            }
        };

        PushImpl pushImpl = PushImpl.getInstance();
        // No game token is passed in this request; only the context, the list and the wrapping
        // listener reach PushImpl.
        pushImpl.requestUpdateWorldsAllowPush(activity.getApplicationContext(), worldAllowPushNotificationList, _listener);
    }

    /**
     * <pre>
     *     푸시 notification 요청한다.
     *     get worlds allow push notification
     * </pre>
     *
     * @param listener : 응답
     */
    public static void getWorldsAllowPushNotification(final GetWorldsAllowPushNotificationListener listener) {
        // Fetches per-world allow-push settings; the only precondition checked is a live Activity.
        String buildLog = "Parameters\n"
                + "listener : " + listener;
        Log.APICalled("void Push.getWorldsAllowPushNotification()", buildLog);
        Log.d(TAG, buildLog);

        final Activity activity = ActivityManager.getInstance().getActivity();

        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            final Result result = new Result(196610, -113003, "Activity is null");
            String buf = result.toString();

            Log.d(TAG, "getWorldsAllowPushNotification_callback " + buf);
            Log.APICallback("void Push.getWorldsAllowPushNotification()", buf);

            reportResult("getWorldsAllowPushNotification", result);

            if (listener != null) {
                // Unlike getUseLocalPushNotificationList, this failure path hands the listener a
                // null list rather than an empty one.
                listener.onGet(result, null);
            }
            return;
        }

        // The list from PushImpl is logged through its toString and passed on unchanged to the
        // caller on the UI thread.
        GetWorldsAllowPushNotificationListener _listener = new GetWorldsAllowPushNotificationListener() {
            @Override
            public void onGet(final Result result, final List<WorldAllowPushNotification> worldAllowPushNotificationList) {
                String buf = result+ "\n" + "worldAllowPushNotification : " + worldAllowPushNotificationList;
                Log.d(TAG, "getWorldsAllowPushNotification_callback " + buf);
                Log.APICallback("void Push.getWorldsAllowPushNotification()", buf);

                reportResult("getWorldsAllowPushNotification", result);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGet(result, worldAllowPushNotificationList);
                    }
                });
            }
        };

        PushImpl pushImpl = PushImpl.getInstance();
        pushImpl.requestWorldsAllowPush(activity.getApplicationContext(), _listener);
    }

    /**
     *      Reports a failed result to the crash reporter, if it is available.
     *
     * @param apiName
     * @param result
     */
    private static void reportResult(String apiName, Result result) {
        // Only failures are reported; a null or successful result, or an empty apiName, returns
        // without any reflective lookup.
        if (TextUtils.isEmpty(apiName) || result == null || result.isSuccess()) {
            return;
        }
        // The reporter class is looked up by name on every failed call; if it is not on the
        // classpath, the ClassNotFoundException falls into the catch below and the failure goes
        // unreported.
        try {
            Class<?> clazz = Class.forName("net.zalvovan.crash.CrashReporter");
            // The lookup needs an exact parameter list of String, String, primitive int and
            // String; any mismatch throws NoSuchMethodException, which is also swallowed.
            Method reportPlatformLog = clazz.getDeclaredMethod("reportPlatformLog", new Class[]{String.class, String.class, int.class, String.class});
            // A null receiver means reportPlatformLog must be static; the domain, detail code and
            // message all come from the failed Result.
            reportPlatformLog.invoke(null, apiName, result.getDomain(), result.getDetailCode(), result.getMessage());
        } catch (Exception e) {

        }
    }

    /**
     * Per-category state for the allow-push calls; getAllowPushNotification falls back to OFF for
     * every category when it has no Activity.
     */
    public enum AllowPushNotification {
        NONE,
        ON,
        OFF,
        AllowPushNotification
    }

    /**
     * One local push setting as returned in getUseLocalPushNotificationList: a notification ID
     * paired with whether it is enabled.
     */
    public static class UsePush {
        private int notificationID;	//notification ID
        private boolean isUse;		//사용 유무

        /**
         * The defaults are ID 0, the notice-push ID, and enabled, so a default instance describes
         * notice push turned on.
         */
        public UsePush() {
            this.notificationID = 0;
            isUse = true;
        }

        public UsePush(int notificationID, boolean isUse) {
            this.notificationID = notificationID;
            this.isUse = isUse;
        }

        public boolean isUse() {
		    return isUse;
	    }

	    public void setUse(boolean isUse) {
		    this.isUse = isUse;
	    }

	    public int getNotificationID() {
            return notificationID;
        }

        public void setNotificationID(int notificationID) {
            this.notificationID = notificationID;
        }

        /**
         * Builds a text form such as UsePush{notificationID=3, isUse=true}, which is what appears
         * in the list callback logs.
         */
        public String toString() {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("UsePush{");
            stringBuffer.append("notificationID=");
            stringBuffer.append(notificationID);
            stringBuffer.append(", isUse=");
            stringBuffer.append(isUse);
            stringBuffer.append("}");
            return stringBuffer.toString();
        }
    }

    /**
     * Allow-push settings for one world, with the same three categories as
     * setAllowPushNotification; used as both input and output of the world calls.
     */
    public static class WorldAllowPushNotification {
        private String worldID;    // 월드 아이디
        private AllowPushNotification notice;	// 공지 푸시
        private AllowPushNotification game;		// 게임 푸시
        private AllowPushNotification nightNotice;	// 야간 공지 푸시

        public WorldAllowPushNotification(String worldID, AllowPushNotification notice, AllowPushNotification game, AllowPushNotification nightNotice) {
            this.worldID = worldID;
		    this.notice = notice;
		    this.game = game;
		    this.nightNotice = nightNotice;
	    }

        public String getWorldID() {
            return worldID;
        }

        public void setWorldID(String worldID) {
            this.worldID = worldID;
        }

        public AllowPushNotification getNotice() {
		    return notice;
	    }

	    public void setNotice(AllowPushNotification notice) {
		    this.notice = notice;
	    }

	    public AllowPushNotification getGame() {
		    return game;
	    }

	    public void setGame(AllowPushNotification game) {
		    this.game = game;
	    }

	    public AllowPushNotification getNightNotice() {
		    return nightNotice;
	    }

	    public void setNightNotice(AllowPushNotification nightNotice) {
		    this.nightNotice = nightNotice;
	    }
	    
	    /**
	     * Calls name() on each of the three settings, so all of them must be non-null before this
	     * object is logged or printed as text.
	     */
	    public String toString() {
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("WorldAllowPushNotification{");
			stringBuffer.append("worldID=");
			stringBuffer.append(worldID);
			stringBuffer.append(", notice=");
			stringBuffer.append(notice.name());
			stringBuffer.append(", game=");
			stringBuffer.append(game.name());
			stringBuffer.append(", nightNotice=");
			stringBuffer.append(nightNotice.name());
			stringBuffer.append("}");
			return stringBuffer.toString();
		}
    }

    /**
     * Callback for both sendPushNotification overloads; it receives only the Result of the send.
     */
    public interface SendPushNotificationListener {
        void onSend(Result result);
    }

    public interface SetUsePushNotificationListener {
        void onSet(Result result);
    }

    public interface GetUsePushNotificationListener {
        void onGet(Result result, boolean isUse);
    }

	/**
	 * Receives the Result together with the setting list; on a missing Activity the list is empty,
	 * never null.
	 */
	public interface GetUsePushNotificationListListener {
        void onGet(Result result, List<UsePush> usePushList);
    }

    public interface SetAllowPushNotificationListener {
        void onSet(Result result);
    }

    /**
     * Receives the Result and the three category settings in the order notice, game, night notice.
     */
    public interface GetAllowPushNotificationListener {
        void onGet(Result result, AllowPushNotification notice, AllowPushNotification game, AllowPushNotification nightNotice);
    }

    public interface SetWorldsAllowPushNotificationListener {
        void onSet(Result result);
    }

    /**
     * Receives the Result and the per-world list; the list is null when the call fails for lack of
     * an Activity.
     */
    public interface GetWorldsAllowPushNotificationListener {
        void onGet(Result result, List<WorldAllowPushNotification> worldAllowPushNotificationList);
    }
}
