/*
 * Bridges native game code to the account library. Most session, channel and OTP calls take an int
 * state, set a listener on N2ZalvovanSSession and start the operation. When the listener runs
 * through runOnRenderingThread, they send the Result code, domain, message and a Gson-built JSON
 * string back to NativeOnResult under the same state. initialize must run first: it stores the
 * activity and GL view and builds the instance, whose constructor sets zone and logging from
 * native flags and creates mConnectOption. connectChannel fills mConnectOption on a conflict, and
 * selectChannelConnectOption reads and clears it.
 */
package com.zalvovan.N2.ZalvovanS;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.zalvovan.GooglePlus;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.achievement.AchievementManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.seltetro.utils.netmarbles.N2ZalvovanSCommon;
import kr.co.seltetro.utils.netmarbles.N2ZalvovanSConfiguration;
import kr.co.seltetro.utils.netmarbles.N2ZalvovanSManager;
import kr.co.seltetro.utils.netmarbles.N2ZalvovanSSession;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * ZalvovanS Interface
 *   C++     :    Object.static_method(int state, ...);
 *   JAVA    : And   Object.static_method(state, ...);
 */

public class ZalvovanS extends ZalvovanSBase
{
	// ==========================
	// Member
	// ==========================
	private static boolean s_bRealBuild = false;
	/**
	 * Created by initialize or lazily by getInstance; building it is what reads the native build
	 * flags and recreates mConnectOption.
	 */
	private static ZalvovanS s_instance = null;	

	// ==========================
	// Common
	// ==========================
    public static void initialize(Activity activity, Cocos2dxGLSurfaceView GLView)
    {
		// The lifecycle forwarders and OnActivityResult below all call this same manager instance.
		N2ZalvovanSManager.getInstance().init(activity, GLView);
		// Hands the library the leaderboard and achievement request codes from AchievementManager,
		// plus a reconnect result code.
		N2ZalvovanSCommon.getInstance().setGoogleLeaderboard(AchievementManager.REQUEST_LEADERBOARD);
		N2ZalvovanSCommon.getInstance().setGoogleAchievements(AchievementManager.REQUEST_ACHIEVEMENTS);
		N2ZalvovanSCommon.getInstance().setGoogleResultReconnect(10001);

        // Static state from ZalvovanSBase is reset here; mConnectOption is nulled and only becomes
        // usable again when the constructor below recreates it, so the instance must be built
        // after this reset.
        mZoneReal = false;
        mLogin = false;
        mConnectOption = null;

        mActivity	= activity;
        mGLView		= GLView;
        // Replaces any earlier instance, so each initialize call reruns the constructor's zone and
        // log setup.
        s_instance	= new ZalvovanS(mActivity);
        
        Session.OTP_LENGTH = 12;
    }

    public static ZalvovanS getInstance()
    {
		// If initialize has not run, mActivity may still be null; the constructor does not use its
		// activity argument.
		if (s_instance == null)
        {
			s_instance = new ZalvovanS(mActivity);
        }

		return s_instance;
    }

	public static void LogD(String msg)
	{
		// s_bRealBuild is set only by the constructor, so messages are logged before an instance
		// exists; after that, real builds log nothing.
		if (false == s_bRealBuild)
		{
			Log.d("ZalvovanS.Java", msg);
		}
	}


	//
	// constructor
	// 
	@SuppressLint("UseSparseArrays")
	ZalvovanS(Activity activity)
	{
		// This calls into native code, so the native library must be loaded before the first
		// instance is created.
		s_bRealBuild = isRealBuild();
		
		// Configuration
		N2ZalvovanSConfiguration.JsetZone( isZoneReal() ? "real" : "dev" );
		// Library logging is on only in non-real builds, matching LogD.
		N2ZalvovanSConfiguration.JsetUseLog( !s_bRealBuild );

		// init
		mConnectOption = new HashMap<Integer, Session.ChannelConnectOption>();
	}
	
	//
	// onActivityResult
	//
    public void OnActivityResult(int requestCode, int resultCode, Intent data)
    {
    	LogD("OnActivityResult");
    	// Every activity result is passed through without checking the request code.
    	N2ZalvovanSManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
    
	//
	// onResume
	// 
	public void OnResume()
	{
		LogD("OnResume");
		N2ZalvovanSManager.getInstance().onResume();
	
        // After the manager resumes, a Google Plus client that has lost its connection is reported
        // as a disconnect.
        resumeGooglePlus();
	}

	//
	// onPause
	// 
	public void OnPause()
	{
		LogD("OnPause");
		N2ZalvovanSManager.getInstance().onPause();
	}

	//
	// onStop
	// 
	public void OnStop()
	{
		LogD("OnStop");
		N2ZalvovanSManager.getInstance().onStop();
	}

	//
	// OnDestroy
	// 
	public void OnDestroy()
	{
		LogD("OnDestroy");
		N2ZalvovanSManager.getInstance().onDestroy();
	}

	/**
	 *   Google Plus Resume
	 */
    public void resumeGooglePlus()
    {        	
        GoogleApiClient googleApiClient = GooglePlus.getGoogleAPIClient();
        if( googleApiClient != null )
        {	        	
        	LogD("resumeGooglePlus.isConnecting() ->" + googleApiClient.isConnecting());
        		
        		LogD("disconnectChannel is Connected-> " + googleApiClient.isConnected());
        		
    	        // A reconnect already in progress is left alone; only a client that is neither
    	        // connected nor connecting triggers the disconnect.
    	        if( !googleApiClient.isConnected() && !googleApiClient.isConnecting()) 
                {
    	        	// The state is fixed at 4, so native code gets this disconnect result under
    	        	// state 4, with the Google Plus channel code and channel ID in the JSON.
    	        	disconnectChannel(4
							, EChannel.CHANNEL_GOOGLEPLUS.getChannelCode());
                } 
    	        
        }
    }



	// ==========================
	// Session
	// ==========================

	public static void logout(final int state)
	{
		// The session is reset here, and success (result 0, empty strings) is reported without
		// waiting for any library callback.
		N2ZalvovanSSession.JresetSession();
		NativeOnResultOneShotTask(state, 0, null, null, null);
	}

	public static void login(final int state)
	{
		// Assigning replaces any listener set by an earlier call, so if login is called again
		// before the callback, only the newer state's listener is stored.
		N2ZalvovanSSession.mSignInListener = new Session.SignInListener()
		{
			@Override
			public void onSignIn(final Result result)
			{
				N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable()
				{
					@Override
					public void run()
					{
						// On success the JSON carries playerID, gameToken and countryCode, plus
						// one channel ID each for Facebook, Game Center and Google Plus, keyed by
						// EChannel.getValue().
						if(true == result.isSuccess())
						{
							mLogin = true;
							Map<String, Object> json = new HashMap<String, Object>();
							json.put("playerID", N2ZalvovanSCommon.getInstance().getSession().getPlayerID());
							json.put("gameToken", N2ZalvovanSCommon.getInstance().getSession().getGameToken());
							json.put("countryCode", N2ZalvovanSCommon.getInstance().getSession().getCountryCode());
							json.put(EChannel.CHANNEL_FACEBOOK.getValue(), N2ZalvovanSCommon.getInstance().getSession().getChannelID(EChannel.CHANNEL_FACEBOOK.getChannel()));
							json.put(EChannel.CHANNEL_GAMECENTER.getValue(), N2ZalvovanSCommon.getInstance().getSession().getChannelID(EChannel.CHANNEL_GAMECENTER.getChannel()));
							json.put(EChannel.CHANNEL_GOOGLEPLUS.getValue(), N2ZalvovanSCommon.getInstance().getSession().getChannelID(EChannel.CHANNEL_GOOGLEPLUS.getChannel()));
				
							String strJson = (new Gson()).toJson(json);
							NativeOnResultOneShotTask(state, result.getCode(), result.getDomain(), result.getMessage(), strJson);
						}
						else
						{
							// Code 327681 also discards any stored connect options; both failure
							// branches send null JSON, which NativeOnResultOneShotTask turns into
							// an empty string.
							if(327681 == result.getCode())
							{
								mConnectOption.clear();
							    NativeOnResultOneShotTask(state, result.getCode(), result.getDomain(), result.getMessage(), null);
							}
							else
							{
							    NativeOnResultOneShotTask(state, result.getCode(), result.getDomain(), result.getMessage(), null);
							}
						}
					}
				});
			}
		};
		N2ZalvovanSSession.JSignIn();
	}

	public static void setChannelSignIn(final int state)
	{
		// Unlike the other calls, this only installs the listener through setChannelSignListener
		// and starts no operation itself.
		N2ZalvovanSSession.mChannelSignInListener = new Session.ChannelSignInListener()
		{
			@Override
			public void onChannelSignIn(final Result result, final String channelName)
			{
				N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable()
				{
					@Override
					public void run()
					{
						Map<String, Object> params = new HashMap<String, Object>();
						// The channel name from the callback is turned into its numeric channel
						// code through EChannel.
						params.put("channel", EChannel.getEChannel(channelName).getChannelCode());
						params.put("channelID", N2ZalvovanSCommon.getInstance().getSession().getChannelID(channelName));

            			String strJson = (new Gson()).toJson(params);
            			NativeOnResultOneShotTask(state, result.getCode(), result.getDomain(), result.getMessage(), strJson);
					}
				});
			}
		};
		N2ZalvovanSSession.setChannelSignListener();
	}

	public static void selectChannelConnectOption(final int state, final int optionType)
    {
        // Precondition: connectChannel must have failed with 327682 or 327683, so mConnectOption
        // holds an entry for optionType; that entry is what gets passed to the library at the end
        // of this method.
        N2ZalvovanSSession.mSelectChannelConnectOptionListener = new Session.SelectChannelConnectOptionListener()
        {
            @Override
            public void onSelect(final Result result)
            {
                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                    	// The channel name is read before clearing, because clear removes the
                    	// option; a later selection needs a fresh connectChannel conflict to
                    	// refill the map.
                    	String channel = mConnectOption.get(optionType).getChannelName();
                    	mConnectOption.clear();
            			Map<String, Object> params = new HashMap<String, Object>();  // success, fail 시 각각 다르게 넣어줘야 됨
            			params.put("channel", EChannel.getEChannel(channel).getChannelCode());
            			params.put("channelID", N2ZalvovanSCommon.getInstance().getSession().getChannelID(channel));
            			params.put("ChannelConnectOption", optionType);
                		// Both outcomes carry channel, channelID and the chosen option type; only
                		// success adds playerID, gameToken, countryCode and the three channel IDs.
                		if (result.isSuccess())
                		{
                			params.put("playerID", N2ZalvovanSCommon.getInstance().getSession().getPlayerID());
                			params.put("gameToken", N2ZalvovanSCommon.getInstance().getSession().getGameToken());
                			params.put("countryCode", N2ZalvovanSCommon.getInstance().getSession().getCountryCode());
                			params.put(EChannel.CHANNEL_FACEBOOK.getValue(), N2ZalvovanSCommon.getInstance().getSession().getChannelID(EChannel.CHANNEL_FACEBOOK.getChannel()));
                			params.put(EChannel.CHANNEL_GAMECENTER.getValue(), N2ZalvovanSCommon.getInstance().getSession().getChannelID(EChannel.CHANNEL_GAMECENTER.getChannel()));
                			params.put(EChannel.CHANNEL_GOOGLEPLUS.getValue(), N2ZalvovanSCommon.getInstance().getSession().getChannelID(EChannel.CHANNEL_GOOGLEPLUS.getChannel()));
                		} 

                		String strJson = (new Gson()).toJson(params);
                		NativeOnResultOneShotTask(state, result.getCode(), result.getDomain(), result.getMessage(), strJson);
                    }
                });
            }
        };

        N2ZalvovanSSession.JselectChannelConnectOption(mConnectOption.get(optionType));
    }

	public static void connectChannel(final int state, final int channelCode)
	{
		N2ZalvovanSSession.setLoginCalled(false);

		// Resolved once and captured by the listener, so the success path looks up the channel ID
		// by the same name that was connected.
		final String channel = EChannel.getEChannel(channelCode).getChannel();

		N2ZalvovanSSession.mConnectToChannelListener = new Session.ConnectToChannelListener()
		{
			@Override
			public void onConnect(final Result result, final List<Session.ChannelConnectOption> channelConnectOptionList)
			{
				N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (result.isSuccess())
						{
							final Map<String, Object> params = new HashMap<String, Object>();
							params.put("channel", EChannel.getEChannel(channelCode).getChannelCode());
							params.put("channelID", N2ZalvovanSCommon.getInstance().getSession().getChannelID(channel));

							String strJson = (new Gson()).toJson(params);
							NativeOnResultOneShotTask(state, result.getCode(), result.getDomain(), result.getMessage(), strJson);
						}
						else
						{
							Map<Object, Object> params = new HashMap<Object, Object>();
							// Codes 327682 and 327683 come with a list of connect options; each is
							// stored in mConnectOption by its type value for
							// selectChannelConnectOption and is also echoed in the JSON.
							if(327682 == result.getCode() || 327683 == result.getCode())
							{
								mConnectOption.clear();
								for (Session.ChannelConnectOption channelConnectOption : channelConnectOptionList)
								{									
									mConnectOption.put(channelConnectOption.getType().getValue(), channelConnectOption);
									Map<String, Object> paramsArray = new HashMap<String, Object>();
									paramsArray.put("type", channelConnectOption.getType().getValue());
									paramsArray.put("playerID", channelConnectOption.getPlayerID());
									paramsArray.put("channelID", channelConnectOption.getChannelID());
									// Example: options of types 1 and 2 give JSON like
									// {"1":{"type":1,"playerID":...,"channelID":...},"2":{...},"channel":code},
									// since Gson writes map keys as strings; key order follows the
									// HashMap.
									params.put(channelConnectOption.getType().getValue(), paramsArray);
								}
							}
							
							// Every failure, including ones without options, still reports the
							// channel code.
							params.put("channel", EChannel.getEChannel(channelCode).getChannelCode());
							
							String strJson = (new Gson()).toJson(params);
							NativeOnResultOneShotTask(state, result.getCode(), result.getDomain(), result.getMessage(), strJson);
						}
					}
				});
			}
		};
		
		N2ZalvovanSSession.JconnectToChannel(channel);
	}

	public static void disconnectChannel(final int state, final int channelCode)
	{
		// As in connectChannel, the name is captured so the callback reports the channel ID for
		// the channel that was disconnected.
		final String channel = EChannel.getEChannel(channelCode).getChannel();

        N2ZalvovanSSession.mDisconnectFromChannelListener = new Session.DisconnectFromChannelListener()
        {
            @Override
            public void onDisconnect(final Result result)
            {
                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
            			// Success and failure produce the same JSON; native code tells them apart
            			// only by the result code.
            			final Map<Object, Object> params = new HashMap<Object, Object>();
            			params.put("channel", EChannel.getEChannel(channelCode).getChannelCode());
            			params.put("channelID", N2ZalvovanSCommon.getInstance().getSession().getChannelID(channel));

            			String strJson = (new Gson()).toJson(params);
            			NativeOnResultOneShotTask(state, result.getCode(), result.getDomain(), result.getMessage(), strJson);
                    }
                });
            }
        };

        N2ZalvovanSSession.JdisconnectFromChannel(channel);
	}

	// One shot task
	static void NativeOnResultOneShotTask(int state, int result, String strDomain, String strMessage, String strJSON) {
		// The local class copies the arguments into fields so the Runnable can run later; null
		// strings become empty before NativeOnResult sees them.
		class OneShotTask implements Runnable {
			int m_state;
			int m_result;
			String m_strDomain;
			String m_strMessage;
			String m_strJson;

			OneShotTask(int state, int result, String strDomain, String strMessage, String strJSON) {
				m_state = state;
				m_result = result;

				m_strDomain = strDomain != null ? strDomain : "";
				m_strMessage = strMessage != null ? strMessage : "";
				m_strJson = strJSON != null ? strJSON : "";
			}

			@Override
			public void run() {
				NativeOnResult(m_state, m_result, m_strDomain, m_strMessage, m_strJson);
			}
		}

		// Posted through GLViewThread from ZalvovanSBase; logout, login and the channel calls all
		// report through here, while the OTP calls use NMResult instead.
		GLViewThread(new OneShotTask(state, result, strDomain, strMessage, strJSON));
	}

	public static String getChannelID(EChannel echannel)
    {
        String channelID = null;

        // Returns null when there is no session, so callers must handle null as well as whatever
        // the session returns.
        if (N2ZalvovanSCommon.getInstance().checkSession() == false)
        {
            return channelID;
        }

        channelID = N2ZalvovanSCommon.getInstance().getSession().getChannelID(echannel.getChannel());
        LogD(echannel.getValue() + " channelID: " + channelID);

        return channelID;
    }


	// ==========================
	// Manager
	// ==========================
	public static void onConfigurationChanged(Configuration newConfig){ N2ZalvovanSManager.getInstance().onConfigurationChanged(newConfig); }
	/**
	 * Both forwarders are static, unlike the lifecycle methods above, so they need no instance.
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){ N2ZalvovanSManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults); }


	// ==========================
	// OTP
	// ==========================
	public static void issueOTP(final int state)
	{
		// Without a session the error is reported through the rendering thread and no listener is
		// set, so the library is never called.
		if (N2ZalvovanSCommon.getInstance().checkSession() == false)
		{
			N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable()
			{
				@Override
				public void run()
				{
					NMResult.onError(state);
				}
			});
			return;
		}

		N2ZalvovanSSession.mIssueOTPListener = new Session.IssueOTPListener()
		{
			@Override
			public void onIssue(final Result result, final String OTP, final List<Session.OTPAuthenticationHistory> OTPAuthenticationHistoryList)
			{
				N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable()
				{
					@Override
					public void run()
					{
						// The JSON carries the new OTP and the number of authentication history
						// entries; the entries themselves are not sent.
						OTPCodeInfo info = new OTPCodeInfo();
						info.OTP = OTP;
						info.historyCount = OTPAuthenticationHistoryList.size();

						String json = (new Gson()).toJson(info);
						NMResult.onResult(state, result.getCode(), result.getDomain(), result.getMessage(), json);
					}
				});
			}
		};

		N2ZalvovanSSession.JissueOTP();
	}

	public static void requestOTPInfo(final int state, final String otpCode)
	{
		if (N2ZalvovanSCommon.getInstance().checkSession() == false)
		{
			N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable()
			{
				@Override
				public void run()
				{
					NMResult.onError(state);
				}
			});
			return;
		}

		N2ZalvovanSSession.mRequestOTPInfoListener = new Session.RequestOTPInfoListener()
		{
			@Override
			public void onReceived(final Result result, final Session.OTPInfo otpInfo, final Session.RestrictOTPInput restrictOTPInput)
			{
				N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Merges the OTP details and the input restriction into one JSON object:
						// OTP, playerID, region, history count, failCount and retryDatetime.
						OTPCodeExtendInfo info = new OTPCodeExtendInfo();
						info.OTP = otpInfo.getOTP();
						info.playerID = otpInfo.getPlayerID();
						info.region = otpInfo.getRegion();
						info.historyCount = otpInfo.getOTPAuthenticationHistoryList().size();
						info.failCount = restrictOTPInput.getFailCount();
						info.retryDatetime = restrictOTPInput.getRetryDateTime();

						String json = (new Gson()).toJson(info);
						NMResult.onResult(state, result.getCode(), result.getDomain(), result.getMessage(), json);
					}
				});
			}
		};

		N2ZalvovanSSession.JrequestOTPInfo(otpCode);
	}

	public static void copyPlayerIDWithOTP(final int state, final String otpCode)
	{
		if (N2ZalvovanSCommon.getInstance().checkSession() == false)
		{
			N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable()
			{
				@Override
				public void run()
				{
					NMResult.onError(state);
				}
			});
			return;
		}

		N2ZalvovanSSession.mCopyPlayerIDWithOTPListener = new Session.CopyPlayerIDWithOTPListener()
		{
			@Override
			public void onCopy(final Result result, final Session.RestrictOTPInput restrictOTPInput)
			{
				N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable()
				{
					@Override
					public void run()
					{
						CopyPlayerIDInfo info = new CopyPlayerIDInfo();
						// The OTP field echoes the code the caller passed in, not a value from the
						// result; failCount and retryDatetime come from the library's input
						// restriction.
						info.OTP = otpCode;
						info.failCount = restrictOTPInput.getFailCount();
						info.retryDatetime = restrictOTPInput.getRetryDateTime();

						String json = (new Gson()).toJson(info);
						// This debug log is written in every build, unlike LogD.
						Log.d("CopyPlayerID", String.valueOf(result.getCode()));
						NMResult.onResult(state, result.getCode(), result.getDomain(), result.getMessage(), json);
					}
				});
			}
		};

		N2ZalvovanSSession.JcopyPlayerIDWithOTP(otpCode);
	}


	// ==========================
	// Common
	// ==========================
	public static native void NativeInitialize();
	/**
	 * Receives every result from this class and from NMResult; both of those paths replace null
	 * domain, message and json with empty strings first.
	 */
	public static native void NativeOnResult(int state, int result, String domain, String message, String json);
	/**
	 * isRealBuild and isZoneReal are read only by the constructor, so a changed value takes effect
	 * only when the next instance is created.
	 */
	public static native boolean isRealBuild();
	public static native boolean isZoneReal();
}
