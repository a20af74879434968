/*
 * Exposes the public session API of the SDK: one-time setup, sign-in, linking accounts between
 * channels, one-time passwords, read-only session values and forwarding of activity lifecycle
 * events. createSession must succeed first, because it registers the activity that getInstance and
 * every asynchronous call check, then loads plugins and configuration and initializes SessionImpl.
 * Each asynchronous method logs its call and wraps the caller's listener. The wrapper hands the
 * work to SessionImpl or ChannelManager, then logs the result, reports failures through
 * reportResult and posts the caller's callback to the UI thread of the captured activity. The
 * nested value types carry the data these callbacks return.
 */
package com.zalvovan;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Session {

	//====================================================================
	// Class
	//--------------------------------------------------------------------
	/**
	 * Option when attempt to link account between the channels
	 */
	public static enum ChannelConnectOptionType {
		/**
		 * The numeric values are not contiguous, so getValue and ordinal() differ:
		 * LoadChannelConnection has ordinal 1 but value 2, and CreateChannelConnection has ordinal
		 * 2 but value 3.
		 */
		Cancel(0, "Cancel"), /**< Cancel the channel connecting */
		LoadChannelConnection(2, "LoadChannelConnection"), /**< Load linked game data connected with the selected channel */
		CreateChannelConnection(3, "CreateChannelConnection"); /**< Create new game data that linked with the selected channel */

		private int value;
		private String optionName;

		ChannelConnectOptionType(int value, String optionName) {
			this.value = value;
			this.optionName = optionName;
		}

		/**
		 * Returns the number given in the constant's declaration, not its position in the enum.
		 */
		public int getValue() {
			return value;
		}

		public String getName() {
			return optionName;
		}
	}

	/**
	 * Option when attempt to link account between the channels
	 */
	public static class ChannelConnectOption {
		/**
		 * All fields are set once in the constructor and have no setters, so an option keeps the
		 * values it was built with.
		 */
		private ChannelConnectOptionType type;
		private String playerID;
		private String channelName;
		private String channelID;
		private String region;

		public ChannelConnectOption(ChannelConnectOptionType type, String playerID, String channelName, String channelID, String region) {
			this.type = type;
			this.playerID = playerID;
			this.channelName = channelName;
			this.channelID = channelID;
			this.region = region;
		}

        /**
         * Reads the type through getType().getName(), so an option built with a null type throws
         * NullPointerException here, while null strings print as "null".
         */
        public String toString() {
            return "ChannelConnectOption{" +
                    "Type=" + getType().getName() +
                    ", PlayerID=" + getPlayerID() +
                    ", Channel=" + getChannelName() +
                    ", ChannelID=" + getChannelID() +
                    ", Region=" + getRegion() + "}";
        }

        public ChannelConnectOptionType getType() {
            return type;
        }

        public String getPlayerID() {
            return playerID;
        }

        public String getChannelName() {
            return channelName;
        }

        public String getChannelID() {
            return channelID;
        }

        public String getRegion() {
            return region;
        }
    }

    /**
     * 入力OTP
     */
    public static class RestrictOTPInput {
        /**
         * These fields have package access, so code in com.zalvovan can read and write them
         * directly as well as through the accessors.
         */
        int failCount;
        String retryDateTime;

        /**
         * Starts with zero failures and an empty retry time; the error paths of requestOTPInfo and
         * copyPlayerIDWithOTP hand this default to listeners when there is no activity.
         */
        public RestrictOTPInput() {
            failCount = 0;
            retryDateTime = new String();
        }

        public RestrictOTPInput(int failCount, String retryDateTime) {
            this.failCount = failCount;
            this.retryDateTime = retryDateTime;
        }

        /**
         * @return number of failed OTP inputs
         */
        public int getFailCount() { return failCount; }
        public void setFailCount(int failCount) { this.failCount = failCount; }

        /**
         * @return string of time that OTP available
         */
        public String getRetryDateTime() { return retryDateTime; }

        public void setRetryDateTime(String retryDateTime) { this.retryDateTime = retryDateTime; }

        public String toString() { return "RestrictOTPInput{" + "FailCount=" + failCount + ", RetryDateTime=" + retryDateTime + "}";}
    }

    /**
     * The one-time password (OTP) informations
     */
    public static class OTPInfo {
        private String OTP;
        private String playerID;
        private String region;
        private List<OTPAuthenticationHistory> OTPAuthenticationHistoryList;

        /**
         * Empty strings and an empty list keep every getter non-null, so requestOTPInfo can pass a
         * default OTPInfo to its listener when there is no activity.
         */
        public OTPInfo() {
            OTP = new String();
            playerID = new String();
            region = new String();
            OTPAuthenticationHistoryList = new ArrayList<>();
        }

        /**
         * Keeps the list reference it is given, so later changes the caller makes to that list
         * show through getOTPAuthenticationHistoryList.
         */
        public OTPInfo(String OTP, String playerID, String region, List<OTPAuthenticationHistory> OTPAuthenticationHistoryList) {
            this.OTP = OTP;
            this.playerID = playerID;
            this.region = region;
            this.OTPAuthenticationHistoryList = OTPAuthenticationHistoryList;
        }

        /**
         * @return one-time password (OTP)
         */
        public String getOTP() {
            return OTP;
        }

        /**
         * @return player ID
         */
        public String getPlayerID() {
            return playerID;
        }

        /**
         * @return region
         */
        public String getRegion() {
            return region;
        }

        /**
         * @return information of the one-time password (OTP) history
         */
        public List<OTPAuthenticationHistory> getOTPAuthenticationHistoryList() {
            return OTPAuthenticationHistoryList;
        }

        public void setOTP(String OTP) { this.OTP = OTP; }
        public void setPlayerID(String playerID) { this.playerID = playerID; }
        public void setRegion(String region) { this.region = region; }
        public void setOTPAuthenticationHistoryList(List<OTPAuthenticationHistory> OTPAuthenticationHistoryList) { this.OTPAuthenticationHistoryList = OTPAuthenticationHistoryList; }
        /**
         * The password is printed only when it is null or empty; any other value prints as "****",
         * so logging this object does not reveal the password.
         */
        public String toString() {
            return "OTPInfo{" +
                    "OTP=" + (TextUtils.isEmpty(OTP) ? OTP : "****") +
                    ", PlayerID=" + playerID +
                    ", Region=" + region +
                    ", OTPAuthenticationHistoryList=" + OTPAuthenticationHistoryList +
                    "}";
        }
    }

    /**
     * The one-time password (OTP) history information
     */
	public static class OTPAuthenticationHistory {
	    private String gameCode;
	    private String playerID;
	    private String creationDate;

	    public OTPAuthenticationHistory(String gameCode, String playerID, String creationDate) {
	        this.gameCode = gameCode;
	        this.playerID = playerID;
	        this.creationDate = creationDate;
        }

        /**
         * @return game code
         */
        public String getGameCode() { return gameCode; }

        /**
         * @return player ID
         */
        public String getPlayerID() { return playerID; }

        /**
         * @return creation date
         */
        public String getCreationDate() { return creationDate; }

        public void setGameCode(String gameCode) { this.gameCode = gameCode; }
        public void setPlayerID(String playerID) { this.playerID = playerID; }
        public void setCreationDate(String creationDate) { this.creationDate = creationDate; }
        public String toString() {
            return "OTPAuthenticationHistory{" +
                    "GameCode=" + gameCode +
                    ", PlayerID=" + playerID +
                    ", CreationDate=" + creationDate +
                    "}";
        }
	}

	/**
	 * For this listener and the others below, a successful hand-off delivers the callback through
	 * runOnUiThread. When no activity is registered, the callback runs at once on the calling
	 * thread instead.
	 */
	public interface SignInListener {
		/**
		 * @param result Object of Result class that contains the result of Session.signIn
		 */
		public void onSignIn(Result result);
	}

	public interface ChannelSignInListener {
		/**
		 * @param result Object of Result class that contains the result of Session.setChannelSignInListener
		 * @param channelName indicates channel name
		 */
		public void onChannelSignIn(Result result, String channelName);
	}

	public interface ConnectToChannelListener {
		/**
		 * @param result Object of Result class that contains the result of Session.connectToChannel
		 * @param channelConnectOptionList the list of ChannelConnectOption
		 */
		public void onConnect(Result result, List<ChannelConnectOption> channelConnectOptionList);
	}
	
	public interface SelectChannelConnectOptionListener {
		/**
		 * @param result Object of Result class that contains the result of Session.selectChannelConnectOption
		 */
		public void onSelect(Result result);
	}
	
	public interface DisconnectFromChannelListener {
		/**
		 * @param result Object of Result class that contains the result of Session.disconnectFromChannel
		 */
		public void onDisconnect(Result result);
	}

	/**
	 * When no activity is registered, this receives an empty password string and an empty history
	 * list rather than null.
	 */
	public interface IssueOTPListener {
		public void onIssue(Result result, String OTP, List<OTPAuthenticationHistory> OTPAuthenticationHistoryList);
	}

    /**
     * When no activity is registered, this receives a default OTPInfo and a default
     * RestrictOTPInput, both holding empty strings and zero.
     */
    public interface RequestOTPInfoListener {
        public void onReceived(Result result, OTPInfo OTPInfo, RestrictOTPInput restrictOTPInput);
    }

    /**
     * When no activity is registered, restrictOTPInput is a default object with zero failures and
     * an empty retry time.
     */
    public interface CopyPlayerIDWithOTPListener {
        public void onCopy(Result result, RestrictOTPInput restrictOTPInput);
    }

    //====================================================================
	// Static Member
	//--------------------------------------------------------------------
	private static final String TAG = Session.class.getName();

    /**
     * Public, mutable static settings that are shared by every caller in the process.
     */
    public static boolean USE_CHANNEL_CONNECTION_MODIFIED = false;
    public static int OTP_LENGTH = 8;
    public static int OTP_LIFE_CYCLE = 180;
    public static int OTP_HISTORY_PERIOD = 30;

    /**
     * Becomes true only at the end of a fully successful createSession, so any failed attempt can
     * be retried. It is volatile so that other threads see the update.
     */
    private static volatile boolean isCreateSession = false;

	/**
	 * Returns true if the session was already created or setup succeeds. Returns false for a null
	 * activity or a failed configuration check; in those cases the activity registration is undone
	 * and the session is left uncreated.
	 */
	public static boolean createSession(Activity activity) {
		final String apiName = "boolean Session.createSession()";
        final String parameters =
				"Parameters\n" +
				"activity : " + activity;
        Log.APICalled(apiName, parameters);
		android.util.Log.d(TAG, parameters);
		
		// A second call returns true at once without looking at its argument, so the activity from
		// the first successful call stays registered; setActivity is the way to change it.
		if (isCreateSession) {
			android.util.Log.w(TAG, "Already created");
			
			String msg = "return true";
			android.util.Log.d(TAG, msg);
			Log.APIReturn(apiName, msg);
			return true;
		}
		
		if (activity == null) {
			android.util.Log.e(TAG, "Activity is null. init fail");

            String msg = "Activity is null. return false";
			Log.APIReturn(apiName, msg);
			return false;
		}
		// Registered before the plugins and configuration load, and cleared again on the failure
		// paths below, so getInstance keeps returning null after a failed setup.
		ActivityManager.getInstance().setActivity(activity);

        // Load plugin class all
        com.zalvovan.core.ClassLoader pluginLoader = com.zalvovan.core.ClassLoader.getInstance();
        pluginLoader.loadPlugin(activity);

        // From API level 21 onward, the default UI theme is set to the fullscreen Material theme
        // before configuration loads; older devices keep whatever value Configuration already
        // holds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Configuration.UIVIEW_DEFAULT_THEME = android.R.style.Theme_Material_NoActionBar_Fullscreen;
        }

		// Configuration is loaded from XML, given a default language and dynamic checks, and
		// printed, all before it is validated, so checkConfiguration sees the fully loaded state.
		ConfigurationImpl config = ConfigurationImpl.getInstance();
		config.initWithXml();
		config.setDefaultLanguage();
		config.checkDynamicConfiguration();
		config.print();

		ChannelManager channelMgr = ChannelManager.getInstance();
		channelMgr.print();
		
		// Both configuration checks run after loading and before SessionImpl is initialized, so a
		// rejected configuration never reaches initialize().
		if (config.checkConfiguration() == false) {
			android.util.Log.e(TAG, "Configuration setting is fail");
			ActivityManager.getInstance().setActivity(null);

            String msg = "Configuration setting is fail. return false";
			Log.APIReturn(apiName, msg);
			return false;
		}
		
		if (channelMgr.checkConfiguration() == false) {
			android.util.Log.e(TAG, "Channel Configuration setting is fail");
			ActivityManager.getInstance().setActivity(null);

            String msg = "Channel Configuration setting is fail. return false";
			Log.APIReturn(apiName, msg);
			return false;
		}
		
		// SessionImpl is initialized only after both checks pass. The created flag is set after
		// this call, so an exception thrown here leaves the session uncreated.
		SessionImpl sessionImpl = SessionImpl.getInstance();
		sessionImpl.initialize();
		
		String msg = "return true";
		Log.d(TAG, msg);
		Log.APIReturn(apiName, msg);

		isCreateSession = true;
		return true;
	}

	/**
	 * The instance is built when this holder class is first loaded, on the first non-null call to
	 * getInstance, and class initialization makes that creation happen once.
	 */
	private static class SessionHolder {
        static final Session instance = new Session();
	}
	
	/**
	 * Returns null, not the instance, while no activity is registered, so callers must call
	 * createSession first and must check the result for null.
	 */
	public static Session getInstance() {
		Activity activity = ActivityManager.getInstance().getActivity();
		if (activity == null) {
			Log.e(TAG, "Activity is null. call API. boolean createSession(Activity activity)");
			return null;
		}
		
		return SessionHolder.instance;
	}
	
	/**
	 * Private, so the holder's instance is the only Session.
	 */
	private Session() {
		
	}
	
	//====================================================================
	// APIs
	//--------------------------------------------------------------------
	public void signIn(final SignInListener listener) {
		// Fails fast through the callback when no activity is registered; otherwise it delegates
		// to SessionImpl and relays the result through a wrapper that logs and reports it.
		final String apiName = "void Session.signIn()";
        final String parameters =
				"Parameters\n" +
				"listener : " + listener;
        Log.APICalled(apiName, parameters);
		Log.d(TAG, parameters);
		
		// The activity is captured once here; the callback is later posted to this same activity
		// even if setActivity registers another one in the meantime.
		final Activity activity = ActivityManager.getInstance().getActivity();
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");

            // Every Activity-is-null result uses domain 196610 with a detail code specific to the
            // API, such as -101003 here and -102003 in connectToChannel, which lets reportResult
            // and the logs tell the APIs apart.
            Result result = new Result(196610, -101003, "Activity is null");

			String message = result.toString();
			Log.d(TAG, "signIn_callback " + message);
			Log.APICallback(apiName, message);
			reportResult("signIn", result);
			// On this path the listener runs synchronously on the caller's thread, before signIn
			// returns.
			if (listener != null) {
				listener.onSignIn(result);
			}
			
			return;
		}
		
		SessionImpl sessionImpl = SessionImpl.getInstance();
		// The wrapper handles logging and failure reporting on whatever thread SessionImpl calls
		// back on, and only the caller's listener is moved to the UI thread.
		sessionImpl.signIn(
			new SignInListener() {
				@Override
				public void onSignIn(final Result result) {
					String message = result.toString();
                    Log.d(TAG, "signIn_callback " + message);
                    Log.APICallback(apiName, message);
					reportResult("signIn", result);
					if (listener != null) {
						activity.runOnUiThread(
							new Runnable() {
								@Override
								public void run() {
									listener.onSignIn(result);
								}
							}
						);
					}
				}
			}, 
			false
		);
	}
	
	/**
	 * Installs a wrapper in ChannelManager rather than calling anything now. The wrapper logs each
	 * channel sign-in event, reports failures and posts the event to the captured activity's UI
	 * thread.
	 */
	public void setChannelSignInListener(final ChannelSignInListener listener) {
		final String apiName = "void Session.setChannelSignInListener()";
        final String parameters =
				"Parameters\n" +
				"listener : " + listener;
        Log.APICalled(apiName, parameters);
		Log.d(TAG, parameters);
		
		final Activity activity = ActivityManager.getInstance().getActivity();
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");

            Result result = new Result(196610, -116003, "Activity is null");
			// No channel is known on this path, so the listener receives a null channel name.
			String channelName = null;
			
			String message = result + "\nchannel : " + channelName;
			Log.d(TAG, "setChannelSignInListener_callback " + message);
			Log.APICallback(apiName, message);
			reportResult("setChannelSignInListener", result);
			if (listener != null) {
				listener.onChannelSignIn(result, channelName);
			}
			
			return;
		}
		
		ChannelSignInListener nativelistener = new ChannelSignInListener() {
			@Override
			public void onChannelSignIn(final Result result, final String channelName) {
                String message = result + "\nchannel : " + channelName;
                Log.d(TAG, "setChannelSignInListener_callback " + message);
                Log.APICallback(apiName, message);
                reportResult("setChannelSignInListener", result);
                if (listener != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onChannelSignIn(result, channelName);
						}
					});
                }
			}
		};
		
		// The wrapper, not the caller's listener, is what ChannelManager keeps, so a null listener
		// still gets each event logged and reported.
		ChannelManager.getInstance().setChannelSignInListener(nativelistener);
	}
	
	/**
	 * A synchronous pass-through to SessionImpl that logs the returned value; it does not check
	 * for a registered activity.
	 */
	public String getConnectedChannelsByAuthServer() {
		final String apiName = "String Session.getConnectedChannelsByAuthServer()";
        Log.APICalled(apiName, null);
		
		String connectedChannelsByAuthServer = SessionImpl.getInstance().getConnectedChannelsByAuthServer();
		String parameters = "connectedChannelsByAuthServer : " + connectedChannelsByAuthServer;
		Log.d(TAG, parameters);
		Log.APIReturn(apiName, parameters);
		
		return connectedChannelsByAuthServer;
	}
	
	/**
	 * Starts linking the current account with channelName. Its listener receives the
	 * ChannelConnectOption choices, which the caller later passes to selectChannelConnectOption.
	 */
	public void connectToChannel(final String channelName, final ConnectToChannelListener listener) {
		final String apiName = "void Session.connectToChannel()";
        final String parameters =
				"Parameters\n" +
				"channel : " + channelName + "\n" +
				"listener : " + listener;
        Log.APICalled(apiName, parameters);
		Log.d(TAG, parameters);
		
		final Activity activity = ActivityManager.getInstance().getActivity();
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");

            Result result = new Result(196610, -102003, "Activity is null");
			// An empty list rather than null, so a listener can iterate it without a null check.
			List<ChannelConnectOption> channelConnectOptionList = new ArrayList<ChannelConnectOption>();
			
			String message = result + "\nchannel : " + channelName;
			Log.d(TAG, "connectToChannel_callback " + message);
			Log.APICallback(apiName, message);
			reportResult("connectToChannel", result);
			if (listener != null) {
				listener.onConnect(result, channelConnectOptionList);
			}
			
			return;
		}
		
		// The channel name is logged with each result so that concurrent connections to different
		// channels can be told apart in the log.
		ConnectToChannelListener nativeListener = new ConnectToChannelListener() {
			@Override
			public void onConnect(final Result result, final List<ChannelConnectOption> channelConnectOptionList) {
                String message = channelName + "\n" +
                                 result + "\n" +
                                 "channelConnectOptionList : " + channelConnectOptionList;
				Log.d(TAG, "connectToChannel_callback " + message);
				Log.APICallback(apiName, message);
				reportResult("connectToChannel", result);
				if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onConnect(result, channelConnectOptionList);
                        }
                    });
				}
			}
		};
		
		ChannelManager.getInstance().connectToChannel(channelName, nativeListener);
	}
	
	/**
	 * Applies a ChannelConnectOption that a connectToChannel callback returned, such as Cancel,
	 * LoadChannelConnection or CreateChannelConnection.
	 */
	public void selectChannelConnectOption(
			final ChannelConnectOption option,
			final SelectChannelConnectOptionListener listener) {
		final String apiName = "void Session.selectChannelConnectOption()";
        final String parameters =
				"Parameters\n" +
				"option : " + option + "\n" +
				"listener : " + listener;
        Log.APICalled(apiName, parameters);
		Log.d(TAG, parameters);
		
		final Activity activity = ActivityManager.getInstance().getActivity();
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");

            Result result = new Result(196610, -103003, "Activity is null");
			
			String message = result.toString();
			Log.d(TAG, "selectChannelConnectOption_callback " + message);
			Log.APICallback(apiName, message);
			reportResult("selectChannelConnectOption", result);
			if (listener != null) {
				listener.onSelect(result);
			}
			
			return;
		}
		
		SelectChannelConnectOptionListener nativeListener = new SelectChannelConnectOptionListener() {
			@Override
			public void onSelect(final Result result) {
				String message = result.toString();
				Log.d(TAG, "selectChannelConnectOption_callback " + message);
				Log.APICallback(apiName, message);
				reportResult("selectChannelConnectOption", result);
				if (listener != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onSelect(result);
						}
					});
				}
			}
		};
		
		// The channel comes from the option itself; a null option is passed on as a null channel
		// name together with the null option.
		String channelName = null;
		if (option != null) {
			channelName = option.channelName;
		}
		ChannelManager.getInstance().selectChannelConnectOption(channelName, option, nativeListener);
	}
	
	/**
	 * Removes the link with channelName through ChannelManager and reports the outcome through the
	 * same log, report and UI-thread relay as the other asynchronous calls.
	 */
	public void disconnectFromChannel(
			final String channelName,
			final DisconnectFromChannelListener listener) {
		final String apiName = "void Session.disconnectFromChannel()";
        final String parameters =
				"Parameters\n" +
				"channel : " + channelName + "\n" +
				"listener : " + listener;
        Log.APICalled(apiName, parameters);
		Log.d(TAG, parameters);
		
		final Activity activity = ActivityManager.getInstance().getActivity();
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");

            Result result = new Result(196610, -104003, "Activity is null");
			
			String message = result.toString();
			// The channel name goes only to the debug log here, while the API callback log gets
			// just the result.
			Log.d(TAG, "disconnectFromChannel_callback " + channelName + ", " + message);
			Log.APICallback(apiName, message);
			reportResult("disconnectFromChannel", result);
			if (listener != null) {
				listener.onDisconnect(result);
			}
			
			return;
		}
		
		DisconnectFromChannelListener nativeListener = new DisconnectFromChannelListener() {
			@Override
			public void onDisconnect(final Result result) {
                String message = channelName + ", " + result;
				Log.d(TAG, "disconnectFromChannel_callback " + message);
				Log.APICallback(apiName, message);
				reportResult("disconnectFromChannel", result);
				if (listener != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onDisconnect(result);
						}
					});
				}
			}
		};
		
		ChannelManager.getInstance().disconnectFromChannel(channelName, nativeListener);
	}

	/**
	 * Asks SessionImpl for a new one-time password and its authentication history; the caller's
	 * listener gets both on the UI thread.
	 */
	public void issueOTP(IssueOTPListener listener) {
        final String apiName = "void Session.issueOTP()";
        final String parameters = "Parameters\n" + "listener : " + listener;
        Log.APICalled(apiName, parameters);
        Log.d(TAG, parameters);
		// Fetched before the activity check, so SessionImpl is obtained even on the early-return
		// path, although it is used only after the check.
		final SessionImpl sessionImpl = SessionImpl.getInstance();

        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");

            Result result = new Result(196610, -106003, "Activity is null");

            String message = result.toString();
            Log.d(TAG, "issueOTP_callback " + message);
            Log.APICallback(apiName, message);
            reportResult("issueOTP", result);
            if (listener != null) {
                // A fresh empty string and list are handed over so that the listener never
                // receives null on this path.
                listener.onIssue(result, new String(), new ArrayList<OTPAuthenticationHistory>());
            }

            return;
        }

		IssueOTPListener nativelistener = new IssueOTPListener() {
			@Override
			public void onIssue(final Result result, final String OTP, final List<OTPAuthenticationHistory> OTPAuthenticationHistoryList) {
                // As in OTPInfo.toString, only an empty or null password is written to the log as
                // is; any other value shows as "****".
                String message = result +
                                 " OTP : "+ (TextUtils.isEmpty(OTP) ? OTP : "****") +
                                 ", OTPAuthenticationHistoryList : " + OTPAuthenticationHistoryList;
				Log.d(TAG, "issueOTP_callback " + message);
				Log.APICallback(apiName, message);
				reportResult("issueOTP", result);
				if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onIssue(result, OTP, OTPAuthenticationHistoryList);
                        }
                    });
				}
			}
		};

		sessionImpl.issueOTP(nativelistener);
	}

	/**
	 * Looks up the OTPInfo for the given password and any input restriction through SessionImpl.
	 */
	public void requestOTPInfo(String OTP, RequestOTPInfoListener listener) {
        final String apiName = "void Session.requestOTPInfo()";
        // The password is masked in the call log the same way: null or empty prints as is,
        // anything else prints as "****".
        final String parameters = "Parameters\n" + "OTP : " + (TextUtils.isEmpty(OTP) ? OTP : "****") + ", listener : " + listener;
        Log.APICalled(apiName, parameters);
        Log.d(TAG, parameters);
		final SessionImpl sessionImpl = SessionImpl.getInstance();

        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");

            Result result = new Result(196610, -107003, "Activity is null");

            String message = result.toString();
            Log.d(TAG, "requestOTP_callback " + message);
            Log.APICallback(apiName, message);
            reportResult("requestOTPInfo", result);
            if (listener != null) {
                // Default objects keep both callback arguments non-null.
                listener.onReceived(result, new OTPInfo(), new RestrictOTPInput());
            }

            return;
        }

		RequestOTPInfoListener nativelistener = new RequestOTPInfoListener() {
			@Override
			public void onReceived(final Result result, final OTPInfo OTPInfo, final RestrictOTPInput restrictOTPInput) {
                String message = result +
                        " OTPInfo : " + OTPInfo +
                        " RestrictOTPInput : " + restrictOTPInput;
				Log.d(TAG, "requestOTPInfo_callback " + message);
				Log.APICallback(apiName, message);
				reportResult("requestOTPInfo", result);
                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onReceived(result, OTPInfo, restrictOTPInput);
                        }
                    });
                }
			}
		};

		sessionImpl.requestOTPInfo(OTP, nativelistener);
	}

	/**
	 * Sends the password to SessionImpl to copy a player ID; the callback receives the restriction
	 * state, such as failCount and retryDateTime, so the caller can show when another attempt is
	 * allowed.
	 */
	public void copyPlayerIDWithOTP(String OTP, CopyPlayerIDWithOTPListener listener) {
        final String apiName = "void Session.copyPlayerIDWithOTP()";
        // Masked as in requestOTPInfo, so a real password never reaches the call log.
        final String parameters = "Parameters\n" + "OTP : " + (TextUtils.isEmpty(OTP) ? OTP : "****") + ", listener : " + listener;
        Log.APICalled(apiName, parameters);
        Log.d(TAG, parameters);
        final SessionImpl sessionImpl = SessionImpl.getInstance();

        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");

            Result result = new Result(196610, -108003, "Activity is null");

            String message = result.toString();
            Log.d(TAG, "copyPlayerIDWithOTP_callback " + message);
            Log.APICallback(apiName, message);
            reportResult("copyPlayerIDWithOTP", result);
            if (listener != null) {
                // A default RestrictOTPInput has failCount 0 and an empty retry time.
                listener.onCopy(result, new RestrictOTPInput());
            }

            return;
        }

        CopyPlayerIDWithOTPListener nativelistener = new CopyPlayerIDWithOTPListener() {
            @Override
            public void onCopy(final Result result, final RestrictOTPInput restrictOTPInput) {
                String message = result + " RestrictOTPInput : " + restrictOTPInput;
                // The debug line carries only the result, while the API callback log also gets the
                // restriction state.
                Log.d(TAG, "copyPlayerIDWithOTP_callback " + result);
                Log.APICallback(apiName, message);
                reportResult("copyPlayerIDWithOTP", result);
                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCopy(result, restrictOTPInput);
                        }
                    });
                }
            }
        };

        sessionImpl.copyPlayerIDWithOTP(OTP, nativelistener);
	}

	/**
	 * Synchronous; the player ID is logged in full, unlike the game token below.
	 */
	public String getPlayerID() {
		final String apiName = "String session.getPlayerID()";
        Log.APICalled(apiName, null);
		
		String playerID = SessionImpl.getInstance().getPlayerID();
		String parameters = "playerID : " + playerID;
		Log.d(TAG, parameters);
		Log.APIReturn(apiName, parameters);
		
		return playerID;
	}
	
	/**
	 * Returns the token unchanged to the caller; only the logged copy is replaced.
	 */
	public String getGameToken() {
		final String apiName = "String Session.getGameToken()";
        Log.APICalled(apiName, null);
		
		String gameToken = SessionImpl.getInstance().getGameToken();
		// The token itself is never written to the log
		String parameters = "gameToken : " + (TextUtils.isEmpty(gameToken) ? gameToken : "****");
		Log.d(TAG, parameters);
		Log.APIReturn(apiName, parameters);
		
		return gameToken;
	}
	
	/**
	 * Passes cipherType straight to SessionImpl and logs the Cipher it returns through that
	 * object's string form.
	 */
	public Cipher getCipherData(CipherType cipherType) {
		final String apiName = "Cipher Session.getCipherData()";
        final String parameters =
				"Parameters\n" +
				"cipherType : " + cipherType;
        Log.APICalled(apiName, parameters);
		Log.d(TAG, parameters);
		
		Cipher cipher = SessionImpl.getInstance().getCipherData(cipherType);
		String message = "cipher : " + cipher;
		Log.d(TAG, message);
		Log.APIReturn(apiName, message);
		
		return cipher;
	}
	
	/**
	 * Reads the channel's ID from ChannelManager instead of SessionImpl; an unknown or null name
	 * yields whatever ChannelManager returns for it.
	 */
	public String getChannelID(String channelName) {
		final String apiName = "String Session.getChannelID()";
        final String parameters =
				"Parameters\n" +
				"channel : " + channelName;
        Log.APICalled(apiName, parameters);
		Log.d(TAG, parameters);
		
		String channelID = ChannelManager.getInstance().getChannelID(channelName);
		String message = "channelID : " + channelID;
		Log.d(TAG, message);
		Log.APIReturn(apiName, message);
		
		return channelID;
	}
	
    /**
     * Like the getters after it, a synchronous read from SessionImpl that logs the value and
     * returns it unchanged, with no activity check.
     */
    public String getCountryCode() {
    	final String apiName = "String Session.getCountryCode()";
        Log.APICalled(apiName, null);
		
        String countryCode = SessionImpl.getInstance().getCountryCode();
		String message = "countryCode : " + countryCode;
        Log.d(TAG, message);
		Log.APIReturn(apiName, message);
		
        return countryCode;
    }
	
    public String getJoinedCountryCode() {
        final String apiName = "String Session.getJoinedCountryCode()";
        Log.APICalled(apiName, null);
        
        String countryCode	= SessionImpl.getInstance().getJoinedCountryCode();
        String message		= "JoinedCountryCode : " + countryCode;
        Log.d(TAG, message);
        Log.APIReturn(apiName, message);
        
        return countryCode;
    }
	
    public String getIPAddress() {
    	final String apiName = "String Session.getIPAddress()";
        Log.APICalled(apiName, null);
    	
		String ipAddress = SessionImpl.getInstance().getClientIP();
		String message = "IP address : " + ipAddress;
		Log.d(TAG, message);
		Log.APIReturn(apiName, message);
		
    	return ipAddress;
    }
	
    public String getRegion() {
    	final String apiName = "String Session.getRegion()";
        Log.APICalled(apiName, null);

    	String region = SessionImpl.getInstance().getRegion();
        String message = "region : " + region;
        Log.d(TAG, message);
        Log.APIReturn(apiName, message);

        return region;
    }

    /**
     * Stores the world ID in SessionImpl; getWorld reads it back and removeWorld clears it.
     */
    public void setWorld(String worldID) {
    	final String apiName = "void Session.setWorld()";
        final String parameters = "Parameters\n"
                            	+ "worldID : " + worldID;
        Log.APICalled(apiName, parameters);
        Log.d(TAG, parameters);
        
		SessionImpl.getInstance().setWorld(worldID);
    }
	
    public String getWorld() {
    	final String apiName = "String Session.getWorld()";
        Log.APICalled(apiName, null);

    	String worldID = SessionImpl.getInstance().getWorld();
        String message = "world : " + worldID;
        Log.d(TAG, message);
        Log.APIReturn(apiName, message);

        return worldID;
    }
	
    public void removeWorld() {
    	final String apiName = "void Session.removeWorld()";
        Log.APICalled(apiName, null);

        SessionImpl.getInstance().removeWorld();
    }
    
	/**
	 * Delegates the whole reset to SessionImpl; the created flag and the registered activity are
	 * left as they are.
	 */
	public void resetSession() {
    	final String apiName = "void Session.resetSession()";
        Log.APICalled(apiName, null);

        SessionImpl.getInstance().resetSession();
	}
	
	/**
	 * Replaces the activity that getInstance and the asynchronous calls check; passing null makes
	 * getInstance return null again and sends later calls to their Activity-is-null paths.
	 */
	public void setActivity(Activity activity) {
		final String apiName = "void Session.setActivity()";
        final String parameters =
				"Parameters\n" +
				"activity : " + activity;
        Log.APICalled(apiName, parameters);
		Log.d(TAG, parameters);
		
		ActivityManager.getInstance().setActivity(activity);
	}

    /**
     * This and the lifecycle methods below only log the call and forward it to ActivityManager, so
     * the host activity must call each one from its matching Android callback.
     */
    public void onNewIntent(Intent intent) {
        final String apiName = "void Session.onNewIntent()";
        final String parameters =
                "Parameters\n" +
                "newConfig : " + intent;
        Log.APICalled(apiName, parameters);

        ActivityManager.getInstance().onNewIntent(intent);
    }

    public void onResume() {
        final String apiName = "void Session.onResume()";
        Log.APICalled(apiName, null);

        ActivityManager.getInstance().onResume();
    }

    public void onPause() {
        final String apiName = "void Session.onPause()";
        Log.APICalled(apiName, null);

        ActivityManager.getInstance().onPause();
    }

    public void onStop() {
        final String apiName = "void Session.onStop()";
        Log.APICalled(apiName, null);

        ActivityManager.getInstance().onStop();
    }

    public void onDestroy() {
        final String apiName = "void Session.onDestroy()";
        Log.APICalled(apiName, null);

        ActivityManager.getInstance().onDestroy();
    }

    /**
     * Takes the Android resource configuration class, which is distinct from the SDK's own
     * Configuration used in createSession.
     */
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        final String apiName = "void Session.onConfigurationChanged()";
        final String parameters =
                "Parameters\n" +
                "newConfig : " + newConfig;
        Log.APICalled(apiName, parameters);

        ActivityManager.getInstance().onConfigurationChanged(newConfig);
    }

    /**
     * Builds the log text by hand because the arguments are arrays; null arrays are skipped,
     * leaving their labels empty.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        StringBuilder parameters = new StringBuilder("Parameters\n");
        parameters.append("requestCode : ").append(requestCode).append(", permissions : ");
        if (permissions != null) {
            // Entries are appended with no separator, so permissions {"A","B"} log as "AB" and
            // grantResults {0,-1} log as "0-1".
            for (final String permission : permissions) {
                parameters.append(permission);
            }
        }
        parameters.append(", grantResults : ");
        if (grantResults != null) {
            for (final int result : grantResults) {
                parameters.append(result);
            }
        }

        String param = parameters.toString();
        Log.APICalled("void Session.onRequestPermissionsResult()", param);
        Log.d(TAG, param);

        // Forwarded unchanged, nulls included.
        ActivityManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Passes the result of an activity started for a result on to ActivityManager, after logging
     * the request code, result code and intent.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final String apiName = "void Session.onActivityResult()";
        final String parameters =
                "Parameters\n" +
                "requestCode : " + requestCode + "\n" +
                "resultCode : " + resultCode + "\n" +
                "data : " + data;
        Log.APICalled(apiName, parameters);
        Log.d(TAG, parameters);

        ActivityManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Forwards failed API results to a crash reporter found by reflection, so this class compiles
     * and runs whether or not that class is on the classpath.
     */
    private static void reportResult(String apiName, Result result) {
        // Nothing is sent for a missing name or result, for a success, or for the detail codes
        // -102102 and -102101.
        if (TextUtils.isEmpty(apiName) ||
                result == null ||
                result.isSuccess() ||
                result.getDetailCode() == -102102 ||
                result.getDetailCode() == -102101 ) {
            return;
        }

        // Any exception is discarded, including a missing class or method, so reporting never
        // changes what the calling API does or returns.
        try {
            Class<?> clazz = Class.forName("net.zalvovan.crash.CrashReporter");
            Method method = clazz.getDeclaredMethod("reportPlatformLog", String.class, String.class, int.class, String.class);
            // A static call, hence the null target, with the API name, domain, detail code and
            // message in the order of the looked-up signature.
            method.invoke(null, apiName, result.getDomain(), result.getDetailCode(), result.getMessage());
        } catch (Exception e) {
        }
    }

}
