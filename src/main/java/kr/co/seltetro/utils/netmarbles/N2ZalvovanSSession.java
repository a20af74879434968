/*
 * Bridges a native game layer to a session library. The J-prefixed entry points post their work
 * through runOnUiThread and call the Session held by N2ZalvovanSCommon. Results go back to C++
 * through the static native methods, and every such call is posted through runOnRenderingThread.
 * Asynchronous results arrive at the static listener fields, which pack the Result and any extra
 * data into small public-field holders, turn them into JSON with Gson, and pass the string with
 * its length to the matching native method. The J entry points other than JcreateSession skip the
 * work, and send nothing to native code, unless checkSession() passes.
 */
package kr.co.seltetro.utils.netmarbles;

import com.google.gson.Gson;
import com.zalvovan.Cipher;
import com.zalvovan.CipherType;
import com.zalvovan.Result;
import com.zalvovan.Session;

import java.util.HashMap;
import java.util.List;

public class N2ZalvovanSSession {
	
	/**
	 * Integer codes for cipher types shared with the native side; convertCipherTypeToInt and
	 * convertIntToCipherType map between these and CipherType, with -1 meaning no recognised type.
	 */
	private static int CipherTypeNone = -1;
	private static int CipherTypeRC4_40 = 0;
	private static int CipherTypeAES_128_CBC = 1;
	
	/**
	 * Connect options from the most recent connect callback, keyed by their position in that
	 * callback's list; native code later picks one by that key through
	 * JselectChannelConnectOption(int), and a successful or failed select empties the map.
	 */
	private static HashMap<Integer, com.zalvovan.Session.ChannelConnectOption> mConnectOptions
		= new HashMap<Integer, com.zalvovan.Session.ChannelConnectOption>();
	/**
	 * Gates JconnectToChannel: while true, connect requests are ignored; setLoginCalled sets it
	 * and the connect callback resets it to false.
	 */
	private static boolean 	mIsLoginCalled = false;

    // Session
	public static class N2ResultAndChannel {
		public Result result;
		public String channel;
	}
	/**
	 * Forwards each channel sign-in callback to nativeChannelSignIn as JSON with "result" and
	 * "channel" fields, after posting to the rendering thread so the native call happens there.
	 */
	public static Session.ChannelSignInListener mChannelSignInListener = new Session.ChannelSignInListener() {
		@Override
		public void onChannelSignIn(final Result result, final String channel) {
			N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
				@Override
				public void run() {
					N2ResultAndChannel info = new N2ResultAndChannel();
					info.result = result;
					info.channel = channel;
					
					Gson gson = new Gson();
					String json = gson.toJson(info);
					
					// The length passed is String.length(), a count of UTF-16 code units rather
					// than encoded bytes; the toString() calls return the same string.
					nativeChannelSignIn(result.isSuccess(), json.toString(), json.toString().length());
				}
			});
		}
	};
	
	/**
	 * Gson writes the Integer-keyed connectOptions map as a JSON object whose keys are the decimal
	 * indices, e.g. {"0":{...},"2":{...}}, which are the values native code passes back as idx.
	 */
	public static class N2ResultAndChannelConnectOption {
		public Result result;
		public HashMap<Integer, com.zalvovan.Session.ChannelConnectOption> connectOptions;
		public HashMap<String, String> channelIds; 
	}
	/**
	 * On sign-in, reports the result, the cached connect options and, when sign-in succeeded, the
	 * channel IDs of five fixed channel names to nativeSignIn.
	 */
	public static Session.SignInListener mSignInListener = new Session.SignInListener() {
		@Override
		public void onSignIn(final Result result) {

			N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
				@Override
				public void run() {
					N2ResultAndChannelConnectOption info = new N2ResultAndChannelConnectOption();
					info.result = result;
					// This is the shared cache itself, not a copy, so the JSON holds whatever the
					// last connect callback stored, or nothing after a select or before any
					// connect.
					info.connectOptions = mConnectOptions;
					
					HashMap<String,String> channelIds = new HashMap<String,String>();
					// On failure, or when checkSession() fails, channelIds stays empty and
					// serialises as {}; on success all five keys are present.
					if (result.isSuccess()) {
						if (N2ZalvovanSCommon.getInstance().checkSession()) {
							String channel_Facebook = "Facebook";
							String channelId_Facebook = N2ZalvovanSCommon.getInstance().getSession().getChannelID(channel_Facebook);
							// A missing ID becomes "" so native code always sees the key; the same
							// substitution repeats for each channel below.
							if (channelId_Facebook == null) {
								channelId_Facebook = "";
							}
							channelIds.put(channel_Facebook, channelId_Facebook);
							
							String channel_EveryZalvovan = "EveryZalvovan";
							String channelId_EveryZalvovan = N2ZalvovanSCommon.getInstance().getSession().getChannelID(channel_EveryZalvovan);
							if (channelId_EveryZalvovan == null) {
								channelId_EveryZalvovan = "";
							}
							channelIds.put(channel_EveryZalvovan, channelId_EveryZalvovan);
							
							String channel_GooglePlus = "GooglePlus";
							String channelId_GooglePlus = N2ZalvovanSCommon.getInstance().getSession().getChannelID(channel_GooglePlus);
							if (channelId_GooglePlus == null) {
								channelId_GooglePlus = "";
							}
							channelIds.put(channel_GooglePlus, channelId_GooglePlus);
							
							String channel_Kakao = "Kakao";
							String channelId_Kakao = N2ZalvovanSCommon.getInstance().getSession().getChannelID(channel_Kakao);
							if (channelId_Kakao == null) {
								channelId_Kakao = "";
							}
							channelIds.put(channel_Kakao, channelId_Kakao);
							
							String channel_ZalvovanPC = "ZalvovanPC";
							String channelId_ZalvovanPC = N2ZalvovanSCommon.getInstance().getSession().getChannelID(channel_ZalvovanPC);
							if (channelId_ZalvovanPC == null) {
								channelId_ZalvovanPC = "";
							}
							channelIds.put(channel_ZalvovanPC, channelId_ZalvovanPC);
						}
					}
					info.channelIds = channelIds;
					
					Gson gson = new Gson();
					String json = gson.toJson(info);
					
					nativeSignIn(result.isSuccess(), json.toString(), json.toString().length());
				}
			});
		}
	};
	
	/**
	 * Handles the connect result: clears the login gate, rebuilds the option cache from the
	 * returned list, then reports the same shape of JSON as sign-in to nativeConnectToChannel.
	 */
	public static Session.ConnectToChannelListener mConnectToChannelListener = new Session.ConnectToChannelListener() {
		@Override
		public void onConnect(final Result result, final List<Session.ChannelConnectOption> channelConnectOptionList) {
			N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
				@Override
				public void run() {
					// Resetting here, on the rendering thread, lets the next JconnectToChannel
					// proceed even if setLoginCalled(true) was posted earlier.
					mIsLoginCalled = false;
					// The cache must be rebuilt before serialising so the indices in the JSON
					// match the keys JselectChannelConnectOption(int) will look up.
					setConnectOptions(channelConnectOptionList);
					
					N2ResultAndChannelConnectOption info = new N2ResultAndChannelConnectOption();
					info.result = result;
					info.connectOptions = mConnectOptions;
					
					HashMap<String,String> channelIds = new HashMap<String,String>();
					if (result.isSuccess()) {
						if (N2ZalvovanSCommon.getInstance().checkSession()) {
							String channel_Facebook = "Facebook";
							String channelId_Facebook = N2ZalvovanSCommon.getInstance().getSession().getChannelID(channel_Facebook);
							if (channelId_Facebook == null) {
								channelId_Facebook = "";
							}
							channelIds.put(channel_Facebook, channelId_Facebook);
							
							String channel_EveryZalvovan = "EveryZalvovan";
							String channelId_EveryZalvovan = N2ZalvovanSCommon.getInstance().getSession().getChannelID(channel_EveryZalvovan);
							if (channelId_EveryZalvovan == null) {
								channelId_EveryZalvovan = "";
							}
							channelIds.put(channel_EveryZalvovan, channelId_EveryZalvovan);
							
							String channel_GooglePlus = "GooglePlus";
							String channelId_GooglePlus = N2ZalvovanSCommon.getInstance().getSession().getChannelID(channel_GooglePlus);
							if (channelId_GooglePlus == null) {
								channelId_GooglePlus = "";
							}
							channelIds.put(channel_GooglePlus, channelId_GooglePlus);
							
							String channel_Kakao = "Kakao";
							String channelId_Kakao = N2ZalvovanSCommon.getInstance().getSession().getChannelID(channel_Kakao);
							if (channelId_Kakao == null) {
								channelId_Kakao = "";
							}
							channelIds.put(channel_Kakao, channelId_Kakao);
							
							String channel_ZalvovanPC = "ZalvovanPC";
							String channelId_ZalvovanPC = N2ZalvovanSCommon.getInstance().getSession().getChannelID(channel_ZalvovanPC);
							if (channelId_ZalvovanPC == null) {
								channelId_ZalvovanPC = "";
							}
							channelIds.put(channel_ZalvovanPC, channelId_ZalvovanPC);
						}
					}
					info.channelIds = channelIds;
					
					Gson gson = new Gson();
					String json = gson.toJson(info);
					
					nativeConnectToChannel(result.isSuccess(), json.toString(), json.toString().length());
				}
			});
		}
	};
	
	/**
	 * Serialises the Result object itself, with no wrapper, and hands it to
	 * nativeDisconnectFromChannel.
	 */
	public static Session.DisconnectFromChannelListener mDisconnectFromChannelListener = new Session.DisconnectFromChannelListener() {	
		@Override
		public void onDisconnect(final Result result) {
			N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
				@Override
				public void run() {
					Gson gson = new Gson();
					String json = gson.toJson(result);
					
					nativeDisconnectFromChannel(result.isSuccess(), json.toString(), json.toString().length());
				}
			});
		}
	};
	
	/**
	 * Reports the outcome of selectChannelConnectOption to native code.
	 */
	public static Session.SelectChannelConnectOptionListener mSelectChannelConnectOptionListener = new Session.SelectChannelConnectOptionListener() {
		@Override
		public void onSelect(final Result result) {
			N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
				@Override
				public void run() {
					// The cache is emptied whatever the result, so a later index-based select
					// finds nothing until another connect callback refills it.
					mConnectOptions.clear();
					
					Gson gson = new Gson();
					String json = gson.toJson(result);
					
					nativeSelectChannelConnectOptionListener(result.isSuccess(), json.toString(), json.toString().length());
				}
			});
		}
	};
	
	
	//OTP 설정 시작
	public static class N2IssueOTP {
		/**
		 * Holders below are serialised by Gson under their field names, so renaming a field
		 * changes the JSON keys native code reads.
		 */
		public Result result;
		public String OTP;
		public List<Session.OTPAuthenticationHistory> OTPAuthenticationHistoryList;
	};
	
	public static class N2RequestOTPInfo {
		public Result result;
		public Session.OTPInfo OTPInfo;
		public Session.RestrictOTPInput restrictOTPInput;
	};
	
	public static class N2CopyPlayerIDWithOTP {
		public Result result;
		public Session.RestrictOTPInput restrictOTPInput;
	}
	
	/**
	 * Packs the issued OTP string and its authentication history list with the result and passes
	 * them to nativeIssueOTP.
	 */
	public static Session.IssueOTPListener mIssueOTPListener = new Session.IssueOTPListener() {
		@Override
		public void onIssue(final Result result, final String OTP,
				final List<Session.OTPAuthenticationHistory> OTPAuthenticationHistoryList) {
			N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
				@Override
				public void run() {
					N2IssueOTP n2IssueOTP = new N2IssueOTP();
					n2IssueOTP.result = result;
					n2IssueOTP.OTP = OTP;
					n2IssueOTP.OTPAuthenticationHistoryList = OTPAuthenticationHistoryList;
					
					Gson gson = new Gson();
					String json = gson.toJson(n2IssueOTP);
					
					nativeIssueOTP(result.isSuccess(), json, json.length());
				}
			});
		}
	};
	
	/**
	 * Packs the OTP info and the input restriction data with the result for nativeRequestOTPInfo.
	 */
	public static Session.RequestOTPInfoListener mRequestOTPInfoListener = new Session.RequestOTPInfoListener() {
		@Override
		public void onReceived(final Result result, final Session.OTPInfo OTPInfo,
				final Session.RestrictOTPInput restrictOTPInput) {
			N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
				@Override
				public void run() {
					N2RequestOTPInfo n2RequestOTPInfo = new N2RequestOTPInfo();
					n2RequestOTPInfo.result = result;
					n2RequestOTPInfo.OTPInfo = OTPInfo;
					n2RequestOTPInfo.restrictOTPInput = restrictOTPInput;
					
					Gson gson = new Gson();
					String json = gson.toJson(n2RequestOTPInfo);
					
					nativeRequestOTPInfo(result.isSuccess(), json.toString(), json.toString().length());
				}
			});
		}
	};
	
	/**
	 * Reports the copy result plus input restriction data to nativeCopyPlayerIDWithOTP.
	 */
	public static Session.CopyPlayerIDWithOTPListener mCopyPlayerIDWithOTPListener = new Session.CopyPlayerIDWithOTPListener() {
		@Override
		public void onCopy(final Result result, final Session.RestrictOTPInput restrictOTPInput) {
			N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
				@Override
				public void run() {
					N2CopyPlayerIDWithOTP n2CopyPlayerIDWithOTP = new N2CopyPlayerIDWithOTP();
					n2CopyPlayerIDWithOTP.result = result;
					n2CopyPlayerIDWithOTP.restrictOTPInput = restrictOTPInput;
					
					Gson gson = new Gson();
					String json = gson.toJson(n2CopyPlayerIDWithOTP);
					
					nativeCopyPlayerIDWithOTP(result.isSuccess(), json.toString(), json.toString().length());
				}
			});
		}
	};
	//OTP 설정 끝
	
	//java -> c++
	public static native void nativeCreateSession(boolean isCreateSession);
	/**
	 * Each callback-style native method receives Result.isSuccess() as a quick flag plus the full
	 * JSON and its length.
	 */
	public static native void nativeChannelSignIn(boolean isSuccess, String resultAndChannelJsonStr, int length);
	public static native void nativeSignIn(boolean isSuccess, String resultChannelJsonStr, int length);
	public static native void nativeConnectToChannel(boolean isSuccess, String resultChannelJsonStr, int length);
	public static native void nativeDisconnectFromChannel(boolean isSuccess, String disconnectFromChannelResultJsonStr, int length);
	public static native void nativeSelectChannelConnectOptionListener(boolean isSuccess, String selectChannelConnectOptionListenerResultJsonStr, int length);
	
	/**
	 * Getter-style native methods receive the value and its length; the Java side substitutes ""
	 * and 0 when the session returns null.
	 */
	public static native void nativeGetPlayerId(String playerId, int length);
	public static native void nativeGetGameToken(String gameToken, int length);
	public static native void nativeGetChannelId(String channelId, int length);
	public static native void nativeGetAES128Encrypt(String encrypted, int length);
	public static native void nativeGetAES128Decrypt(String decrypted, int length);
	/**
	 * Receives the cipher type code from convertCipherTypeToInt together with the key and initial
	 * vector strings and their lengths.
	 */
	public static native void nativeGetCipherInfo(int cipherType, String secretKey, int keylen, String aesInitialVector, int veclen);
	
	public static native void nativeGetCountryCode(String countryCode, int length);
	public static native void nativeGetJoinedCountryCode(String joinedCountryCode, int length);
	public static native void nativeGetIPAddress(String ipAddress, int length);
	public static native void nativeResetSession();
	public static native void nativeGetRegion(String region, int length);
	
	public static native void nativeIssueOTP(boolean isSuccess, String resultJsonStr, int length);
	public static native void nativeRequestOTPInfo(boolean isSuccess, String resultJsonStr, int length);
	public static native void nativeCopyPlayerIDWithOTP(boolean isSuccess, String resultJsonStr, int length);

	/**
	 * Creates the session from the current activity on the UI thread; only a true result stores
	 * Session.getInstance() in N2ZalvovanSCommon, but native code is told the outcome either way.
	 * If checkActivity() fails, nativeCreateSession is not called at all.
	 */
	public static void JcreateSession() {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (N2ZalvovanSCommon.getInstance().checkActivity()) {
					final boolean isCreateSession = Session.createSession(N2ZalvovanSCommon.getInstance().getActivity());
					if (isCreateSession) {
						N2ZalvovanSCommon.getInstance().setSession(Session.getInstance());
					}
					N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
						@Override
						public void run() {
							nativeCreateSession(isCreateSession);
						}
					});
				}
			}
		});
	}

	/**
	 * Has no checkSession() guard of its own, so it relies on callers that have already confirmed
	 * a session exists.
	 */
	public static void setChannelSignListener() {
	    N2ZalvovanSCommon.getInstance().getSession().setChannelSignInListener(mChannelSignInListener);
	}
	
	/**
	 * Registers the channel sign-in listener before starting sign-in, so channel callbacks raised
	 * during sign-in reach mChannelSignInListener.
	 */
	public static void JSignIn() {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (N2ZalvovanSCommon.getInstance().checkSession()) {
					setChannelSignListener();
					N2ZalvovanSCommon.getInstance().getSession().signIn(mSignInListener);
				}
			}
		});
	}
	
	/**
	 * Starts connecting to the named channel; the outcome arrives through
	 * mConnectToChannelListener.
	 */
	public static void JconnectToChannel(final String channel) {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (N2ZalvovanSCommon.getInstance().checkSession()) {
					// The request is only issued while the gate is false; after
					// setLoginCalled(true), calls here are dropped until the connect callback
					// clears it.
					if (true != mIsLoginCalled) {
						mIsLoginCalled = false;
						N2ZalvovanSCommon.getInstance().getSession().connectToChannel(channel, mConnectToChannelListener);
						if (channel.equals("Kakao")) {
							mIsLoginCalled = false;
						}
					}
				}
			}
		});
	}
	
	public static void JdisconnectFromChannel(final String channel) {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (N2ZalvovanSCommon.getInstance().checkSession()) {
					N2ZalvovanSCommon.getInstance().getSession().disconnectFromChannel(channel, mDisconnectFromChannelListener);
				}
			}
		});
	}
	
	/**
	 * idx is a key from the connectOptions JSON of the last connect or sign-in report. Example: a
	 * callback list [a, null, b] caches keys 0 and 2, so idx 2 selects b while idx 1 finds null
	 * and nothing is sent.
	 */
	public static void JselectChannelConnectOption(final int idx) {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (N2ZalvovanSCommon.getInstance().checkSession()) {
					if (mConnectOptions != null) {
						com.zalvovan.Session.ChannelConnectOption channelConnectOption = mConnectOptions.get(idx);
						if (channelConnectOption != null) {
							N2ZalvovanSCommon.getInstance().getSession().selectChannelConnectOption(channelConnectOption, mSelectChannelConnectOptionListener);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Takes the option object directly and bypasses the index cache; a null option is ignored.
	 */
	public static void JselectChannelConnectOption(final Session.ChannelConnectOption channelConnectOption) {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (N2ZalvovanSCommon.getInstance().checkSession()) {
					if (channelConnectOption != null) {
						N2ZalvovanSCommon.getInstance().getSession().selectChannelConnectOption(channelConnectOption, mSelectChannelConnectOptionListener);
					}
				}
			}
		});
	}
	
	/**
	 * The value is read on the UI thread, captured in a final local, and delivered on the
	 * rendering thread; the getters below follow the same two-step pattern.
	 */
	public static void JgetPlayerId() {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (N2ZalvovanSCommon.getInstance().checkSession()) {
					final String playerId = N2ZalvovanSCommon.getInstance().getSession().getPlayerID();
					N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
						@Override
						public void run() {
							if (playerId == null) {
								nativeGetPlayerId("", 0);
							} else {
								nativeGetPlayerId(playerId, playerId.length());
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * Same pattern as JgetPlayerId for the game token.
	 */
	public static void JgetGameToken() {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (N2ZalvovanSCommon.getInstance().checkSession()) {
					final String gameToken = N2ZalvovanSCommon.getInstance().getSession().getGameToken();
					N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
						@Override
						public void run() {
							if (gameToken == null) {
								nativeGetGameToken("", 0);
							} else {
								nativeGetGameToken(gameToken, gameToken.length());
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * Same pattern for the ID of the given channel name; an unknown name yielding null reaches
	 * native code as "".
	 */
	public static void JgetChannelId(final String channelName) {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (N2ZalvovanSCommon.getInstance().checkSession()) {
					final String channelId = N2ZalvovanSCommon.getInstance().getSession().getChannelID(channelName);
					N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
						@Override
						public void run() {
							if (channelId == null) {
								nativeGetChannelId("", 0);
							} else {
								nativeGetChannelId(channelId, channelId.length());
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * Encrypts with the session's AES_128_CBC cipher data; if no cipher is returned,
	 * nativeGetAES128Encrypt is never called.
	 */
	public static void JgetAES128Encrypt(final String plainText) {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (N2ZalvovanSCommon.getInstance().checkSession()) {
					Cipher cipher = N2ZalvovanSCommon.getInstance().getSession().getCipherData(CipherType.AES_128_CBC);
					if (cipher != null) {
						final String encrypt = cipher.encrypt(plainText);
						N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
							@Override
							public void run() {
								if (encrypt == null) {
									nativeGetAES128Encrypt("", 0);
								} else {
									nativeGetAES128Encrypt(encrypt, encrypt.length());
								}
							}
						});
					}
				}
			}
		});
	}
	
	/**
	 * Mirror of JgetAES128Encrypt using decrypt; a null result is sent as "" with length 0.
	 */
	public static void JgetAES128Decrypt(final String encryptedText) {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (N2ZalvovanSCommon.getInstance().checkSession()) {
					Cipher cipher = N2ZalvovanSCommon.getInstance().getSession().getCipherData(CipherType.AES_128_CBC);
					if (cipher != null) {
						final String decrypt = cipher.decrypt(encryptedText);
						N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
							@Override
							public void run() {
								if (decrypt == null) {
									nativeGetAES128Decrypt("", 0);
								} else {
									nativeGetAES128Decrypt(decrypt, decrypt.length());
								}
							}
						});
					}
				}
			}
			
		});
	}
	
	/**
	 * Matches by comparing getValue() strings rather than enum identity. Example: AES_128_CBC
	 * gives 1, RC4_40 gives 0, and any other type falls through to -1.
	 */
	public static int convertCipherTypeToInt(CipherType cipherType) {
		int ret = CipherTypeNone;
		
		if (CipherType.RC4_40.getValue().equals(cipherType.getValue())) {
			ret = CipherTypeRC4_40;
		} else if (CipherType.AES_128_CBC.getValue().equals(cipherType.getValue())) {
			ret = CipherTypeAES_128_CBC;
		}
		return ret;
	}
	
	/**
	 * Inverse of convertCipherTypeToInt; any code other than 0 or 1, including -1, returns null.
	 */
	public static CipherType convertIntToCipherType(int cipherTypeInt) {
		CipherType ret = null;
		if (CipherTypeRC4_40 == cipherTypeInt) {
			ret = CipherType.RC4_40;
		} else if (CipherTypeAES_128_CBC == cipherTypeInt) {
			ret = CipherType.AES_128_CBC;
		}
		return ret;
	}
	
	/**
	 * Looks up cipher data for the requested type code and reports its type, secret key and
	 * initial vector; an unknown code or a missing cipher ends the request with no native call.
	 */
	public static void JgetCipherInfo(final int cipherTypeInt) {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (N2ZalvovanSCommon.getInstance().checkSession()) {
					CipherType cipherType = convertIntToCipherType(cipherTypeInt);
					if (cipherType != null) {
						Cipher cipher = N2ZalvovanSCommon.getInstance().getSession().getCipherData(cipherType);
						if (cipher != null) {
							// The reported code is derived from the returned cipher's own type,
							// not echoed from cipherTypeInt.
							final int iCipherType = convertCipherTypeToInt(cipher.getCipherType());
							final String secretKey = cipher.getSecretKey();
							final String aesInitialVector = cipher.getAESInitialVector();
							
							N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
								@Override
								public void run() {
									nativeGetCipherInfo(iCipherType, secretKey, secretKey.length(), aesInitialVector, aesInitialVector.length());
								}
							});
						}
					}
				}
			}
		});
	}
	
	/**
	 * Same pattern for the session's country code.
	 */
	public static void JgetCountryCode() {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (N2ZalvovanSCommon.getInstance().checkSession()) {
					final String countryCode = N2ZalvovanSCommon.getInstance().getSession().getCountryCode();
					N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
						@Override
						public void run() {
							if (countryCode == null) {
								nativeGetCountryCode("", 0);
							} else {
								nativeGetCountryCode(countryCode, countryCode.length());
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * Same pattern for the joined country code.
	 */
	public static void JgetJoinedCountryCode() {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (N2ZalvovanSCommon.getInstance().checkSession()) {
					final String joinedCountryCode = N2ZalvovanSCommon.getInstance().getSession().getJoinedCountryCode();
					N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
						@Override
						public void run() {
							if (joinedCountryCode == null) {
								nativeGetJoinedCountryCode("", 0);
							} else {
								nativeGetJoinedCountryCode(joinedCountryCode, joinedCountryCode.length());
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * Same pattern for the IP address reported by the session.
	 */
	public static void JgetIPAddress() {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (N2ZalvovanSCommon.getInstance().checkSession()) {
					final String ipAddress = N2ZalvovanSCommon.getInstance().getSession().getIPAddress();
					N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
						@Override
						public void run() {
							if (ipAddress == null) {
								nativeGetIPAddress("", 0);
							} else {
								nativeGetIPAddress(ipAddress, ipAddress.length());
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * Resets the session on the UI thread, then notifies native code; with no session present,
	 * neither step runs.
	 */
	public static void JresetSession() {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (N2ZalvovanSCommon.getInstance().checkSession()) {
					N2ZalvovanSCommon.getInstance().getSession().resetSession();
					N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
						@Override
						public void run() {
							nativeResetSession();
						}
					});
				}
			}
		});
	}
	
	/**
	 * Same pattern for the region string.
	 */
	public static void JgetRegion() {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (N2ZalvovanSCommon.getInstance().checkSession()) {
					final String region = N2ZalvovanSCommon.getInstance().getSession().getRegion();
					N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
						@Override
						public void run() {
							if (region == null) {
								nativeGetRegion("", 0);
							} else {
								nativeGetRegion(region, region.length());
							}
						}
					});
				}
			}
		});
	}
	
	
	//OTP 설정 시작
	public static void JissueOTP() {
		// Requests a new OTP; the result comes back through mIssueOTPListener.
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (N2ZalvovanSCommon.getInstance().checkSession()) {
					N2ZalvovanSCommon.getInstance().getSession().issueOTP(mIssueOTPListener);
				}
			}
		});
	}
	
	/**
	 * Asks for information about the given OTP; the result comes back through
	 * mRequestOTPInfoListener.
	 */
	public static void JrequestOTPInfo(final String otp) {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (N2ZalvovanSCommon.getInstance().checkSession()) {
					N2ZalvovanSCommon.getInstance().getSession().requestOTPInfo(otp, mRequestOTPInfoListener);
				}
			}
		});
	}
	
	/**
	 * Copies a player ID using the given OTP; the result comes back through
	 * mCopyPlayerIDWithOTPListener.
	 */
	public static void JcopyPlayerIDWithOTP(final String otp) {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (N2ZalvovanSCommon.getInstance().checkSession()) {
					N2ZalvovanSCommon.getInstance().getSession().copyPlayerIDWithOTP(otp, mCopyPlayerIDWithOTPListener);
				}
			}
		});
	}
	//OTP 설정 끝
	
	private static void setConnectOptions(List<com.zalvovan.Session.ChannelConnectOption> channelConnectOptionList) {
		// Clears first so options from an earlier callback never remain; a null list leaves the
		// map empty. Null entries are skipped but keep their index, so keys can have gaps.
		mConnectOptions.clear();
		if (channelConnectOptionList != null) {
			for (int i=0; i<channelConnectOptionList.size(); i++) {
				com.zalvovan.Session.ChannelConnectOption channelConnectOption = channelConnectOptionList.get(i);
				if (channelConnectOption != null) {
					mConnectOptions.put(i, channelConnectOption);
				}
			}
		}
	}
	
	/**
	 * The write is posted to the UI thread, so it takes effect in the same order as the posted
	 * JconnectToChannel runnables that read the flag.
	 */
	public static void setLoginCalled(final boolean isLoginCalled) {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mIsLoginCalled = isLoginCalled;
			}
		});
	}
	
}
