/*
 * Connects native game code to the Facebook Android SDK. Each J-prefixed static entry point queues
 * its work through N2ZalvovanSCommon.runOnUiThread, then issues a Graph API request or shows an
 * SDK dialog, and reports outcomes through a matching native method scheduled with
 * runOnRenderingThread. Dialog and login flows park a CallbackManager in one of the static g*
 * fields; the host activity must forward its results to onActivityResult so the SDK can reach the
 * registered callback, after which the field is cleared. Friend and inviter lists are parsed from
 * Graph JSON, given player IDs through Facebook.requestProfiles, and serialized with Gson before
 * they cross to native code. Publishing calls that lack publish_actions first request that
 * permission through LoginManager and retry the post once login succeeds.
 */
package kr.co.seltetro.utils.netmarbles;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.internal.ShareFeedContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvovan.Facebook;
import com.zalvovan.Result;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class N2ZalvovanSFacebook {
	/**
	 * Both URLs start empty and are replaced together by JsetFacebookUrls.
	 */
	public static String APP_LINK_URL = "";
	public static String PREVIEW_IMAGE_URL = "";
	/**
	 * Pending CallbackManagers, one per kind of SDK flow. Each is created just before its dialog
	 * or login is launched and is set back to null by onActivityResult once it has received a
	 * result, so a non-null value means that flow is still waiting.
	 */
	public static CallbackManager gAppInviteCallback = null;
	public static CallbackManager gPostUIFeedallback = null;
	public static CallbackManager gFacebookRequestDialog = null;
	public static CallbackManager gLogin = null;
	public static CallbackManager gInvite = null;
	
	/**
	 * Must be called from the host activity's onActivityResult. Without it, the registered
	 * FacebookCallbacks never fire and the g* fields stay set, which makes later
	 * JfacebookPostUIImage, JfacebookPostUIFeed and JcustomFacebookRequestDialog calls return
	 * early. Each manager is dispatched only when the request code equals the SDK offset for its
	 * own flow.
	 */
	public static void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (gAppInviteCallback != null && CallbackManagerImpl.RequestCodeOffset.AppInvite.toRequestCode() == requestCode) {
			gAppInviteCallback.onActivityResult(requestCode, resultCode, data);
			gAppInviteCallback = null;
		}

		// The UI share methods and the custom request dialog both launch a ShareDialog, so both
		// managers are matched against the Share request code; a Share result reaches whichever of
		// them is pending.
		if (gPostUIFeedallback != null && CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode() == requestCode) {
			gPostUIFeedallback.onActivityResult(requestCode, resultCode, data);
			gPostUIFeedallback = null;
		}
		
		if (gFacebookRequestDialog != null && CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode() == requestCode) {
			gFacebookRequestDialog.onActivityResult(requestCode, resultCode, data);
			gFacebookRequestDialog = null;
		}
		
		// gLogin is set by the publish-permission login in JfacebookPostImage and
		// JfacebookPostFeed.
		if (gLogin != null && CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode() == requestCode) {
			gLogin.onActivityResult(requestCode, resultCode, data);
			gLogin = null;
		}
		
		// gInvite belongs to the GameRequestDialog shown by JfacebookInviteFriends.
		if (gInvite != null && CallbackManagerImpl.RequestCodeOffset.GameRequest.toRequestCode() == requestCode) {
			gInvite.onActivityResult(requestCode, resultCode, data);
			gInvite = null;
		}		
	}

	/**
	 * Implemented in native code. The Java side passes a success flag, a payload (JSON, a short
	 * status text or an empty string) and, in most calls, the payload's String.length(). That
	 * length counts UTF-16 units, not bytes. Every call in this class is made inside a
	 * runOnRenderingThread Runnable.
	 */
	static public native void nativeFacebookMyInfo(boolean success, String data, int length);

	static public native void nativeFacebookFriendList(boolean success, String data, int length);

	static public native void nativeFacebookInvite(boolean success, String data, int length);

	static public native void nativeCustomFacebookRequestDialog(boolean success, String data, int length);	
	
	static public native void nativeFacebookInviters(boolean success, String data, int length);
	
	static public native void nativeFacebookDeleteInviters(boolean success, String data, int length);
	
	static public native void nativeFacebookPostImage(boolean success, String data, int length);
	
	static public native void nativeFacebookPostFeed(boolean success, String data, int length);

	/**
	 * Requests the current user's id, name and picture. mFacebookRequestMyProfileListener handles
	 * the response and reports through nativeFacebookMyInfo. The access token is read inside the
	 * Runnable, at the moment it runs, not when this method is called.
	 */
	public static void JgetFacebookMyInfo() {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            public void run() {
            	AccessToken accessToken = AccessToken.getCurrentAccessToken();
            	GraphRequest gr = GraphRequest.newMeRequest(accessToken, mFacebookRequestMyProfileListener);
            	Bundle parameters = new Bundle();
				parameters.putString("fields", "picture,name,id");
				gr.setParameters(parameters);
				gr.executeAsync();
			}
		});
	}

	/**
	 * Works like JgetFacebookMyInfo but fetches the friend list, asking for up to 5000 entries in
	 * one page; mFacebookRequestFriendsListener handles the result.
	 */
	public static void JgetFacebookFriendList() {
		
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            public void run() {
            	AccessToken accessToken = AccessToken.getCurrentAccessToken();
            	GraphRequest gr = GraphRequest.newMyFriendsRequest(accessToken, mFacebookRequestFriendsListener);
            	Bundle parameters = new Bundle();
				parameters.putString("fields", "picture,name,id");
				parameters.putString("limit", "5000");
				gr.setParameters(parameters);
				gr.executeAsync();
			}
		});
	}

	/**
	 * Shows a GameRequestDialog filtered to friends who do not use the app; nothing happens when
	 * checkActivity() is false. The result arrives through gInvite, so onActivityResult must
	 * forward the GameRequest request code.
	 */
	public static void JfacebookInviteFriends(final String message, final String title){
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				N2ZalvovanSCommon n2ZalvovanSCommon = N2ZalvovanSCommon.getInstance();
				if (n2ZalvovanSCommon.checkActivity()) {
					// Assigned before registerCallback and show so that onActivityResult can find
					// it when the dialog returns.
					gInvite = CallbackManager.Factory.create();
					GameRequestDialog dialog = new GameRequestDialog(n2ZalvovanSCommon.getActivity());
					dialog.registerCallback(gInvite, new FacebookCallback<GameRequestDialog.Result>() {
						@Override
						public void onSuccess(GameRequestDialog.Result result) {
							boolean isSuccess = false;
							String resultStr = "";
							
							if (result != null) {
								Gson gson = new Gson();
								resultStr = gson.toJson(result);
							}
								
							// A null result leaves the string empty, which is reported as a
							// failure with empty data; otherwise the Gson JSON of the result is
							// sent with success true.
							if (resultStr != null && !resultStr.equals("")) {
								isSuccess = true;
							} else {
								resultStr = "";
							}
							final boolean success = isSuccess;
							final String data = resultStr;
							N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
								public void run() {
									nativeFacebookInvite(success, data.toString(), data.toString().length());
								}
							});
						}

						@Override
						public void onCancel() {
							N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
								public void run() {
									// Cancel and error both report false and differ only in the
									// payload text.
									String data = "cancel";
									nativeFacebookInvite(false, data.toString(), data.toString().length());
								}
							});
						}

						@Override
						public void onError(FacebookException error) {
							N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
								public void run() {
									String data = "error";
									nativeFacebookInvite(false, data.toString(), data.toString().length());
								}
							});
						}
					});

					GameRequestContent content = new GameRequestContent.Builder()
							.setTitle(title)
							.setMessage(message)
							.setFilters(GameRequestContent.Filters.APP_NON_USERS)
							.build();

					dialog.show(content);
				}
			}
		});
	}

	/**
	 * Handles AppInviteDialog results by reading the result bundle and reports only a flag, with
	 * empty data. Success requires didComplete to be true and completionGesture not to equal
	 * cancel, ignoring case; a missing bundle leaves it false. For example, didComplete=true with
	 * completionGesture="Cancel" reports false.
	 */
	public static FacebookCallback<AppInviteDialog.Result> mFacebookInviteFriendsListener = new FacebookCallback<AppInviteDialog.Result>() {

		@Override
		public void onSuccess(AppInviteDialog.Result result) {
			boolean success = false;
			Bundle bundle =  result.getData();

			if (bundle != null){
				
				success = bundle.getBoolean("didComplete", false);
				if (bundle.getString("completionGesture", "").equalsIgnoreCase("cancel")){
					success = false;
				}

			}
		
			final boolean _success = success;
			N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() { 
				public void run() { 
					nativeFacebookInvite(_success, "", 0);
				}
			});			
		}

		@Override
		public void onCancel() {
			N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() { 
				public void run() { 
					nativeFacebookInvite(false, "", 0);
				}
			});
		}

		@Override
		public void onError(FacebookException error) {
			N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() { 
				public void run() { 
					nativeFacebookInvite(false, "", 0);
				}
			});
		}
	};

	/**
	 * Fetches the app requests sent to the current user. mFacebookRequestInvitersListener parses
	 * them and resolves player IDs before reporting through nativeFacebookInviters.
	 */
	public static void JfacebookInviters(){
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            public void run() {
            	AccessToken accessToken = AccessToken.getCurrentAccessToken();
            	GraphRequest gr = GraphRequest.newGraphPathRequest(accessToken, "/me/apprequests", mFacebookRequestInvitersListener);
            	gr.executeAsync();
			}
		});
	}

	/**
	 * dataIDStr must be a JSON array of strings: ["a","b"] yields two delete requests sent in one
	 * batch. The per-request callbacks ignore their responses.
	 */
	public static void JfacebookDeleteInviters(final String dataIDStr){
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				Gson gson = new Gson();		
				Type type = new TypeToken<List<String>>(){}.getType();
				List<String> dataIDList = gson.fromJson(dataIDStr, type);
				
				ArrayList<GraphRequest> graphReqeustList = new ArrayList<GraphRequest>();
				AccessToken accessToken = AccessToken.getCurrentAccessToken();
				for (int i=0; i < dataIDList.size(); i++){
					String inviterDataID = dataIDList.get(i);
					GraphRequest gr = GraphRequest.newDeleteObjectRequest(accessToken, inviterDataID, new GraphRequest.Callback() {
			            @Override
			            public void onCompleted(GraphResponse response) {
			            }
			        });
					
					graphReqeustList.add(gr);
				}
				
				// With an empty list nothing is sent and nothing is reported to native code.
				// Otherwise success is reported as soon as the batch is queued, without waiting
				// for the deletions to finish.
				if (graphReqeustList.size() > 0){
					GraphRequest.executeBatchAsync(graphReqeustList);
					
					N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() { 
						@Override
						public void run() { 
							nativeFacebookDeleteInviters(true, "", 0);
						}
					});
				}
			}
		});
	}
	
	/**
	 * Uploads the image file at path to /me/photos with message as its caption. If the file cannot
	 * be decoded, the method returns without any native report. Without publish_actions it first
	 * logs in for that permission and repeats the upload in the login callback.
	 */
	public static void JfacebookPostImage(final String message, final String path){
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            public void run() {
            	Bitmap b = BitmapFactory.decodeFile(path);
                if(b == null){
                    return;
                }
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if(accessToken == null){
                	N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() { 							
        				public void run() { 
        					String data = "AccessToken is null";
        					nativeFacebookPostImage(false, data.toString(), data.toString().length());
        				}
        			});
                    return;
                }
                // The permission is checked on the current token. The direct path and the
                // login-retry path build the same upload and both report through
                // nativeFacebookPostImage, using response.toString() as the data.
                if(accessToken.getPermissions().contains("publish_actions")){
                	GraphRequest request = GraphRequest.newUploadPhotoRequest(accessToken, "/me/photos", b, message, null, new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            // 포스팅 완료 결과 처리
                        	final boolean isSuccess = response != null && response.getError() == null ? true : false;
                        	N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() { 							
                				public void run() { 
                					String data = response.toString();
                					nativeFacebookPostImage(isSuccess, data.toString(), data.toString().length());
                				}
                			});
                        }
                    });
                    request.executeAsync();
                } else {                	
                	// gLogin must be assigned before logInWithPublishPermissions so that the login
                	// result forwarded by onActivityResult reaches this callback. The callback is
                	// registered on the shared LoginManager instance.
                	gLogin = CallbackManager.Factory.create();
            		LoginManager.getInstance().registerCallback(gLogin, new FacebookCallback<LoginResult>() {                  	
            			@Override
            			public void onSuccess(LoginResult loginResult) {
            				Bitmap b = BitmapFactory.decodeFile(path);
                            AccessToken accessToken = AccessToken.getCurrentAccessToken();
                            GraphRequest request = GraphRequest.newUploadPhotoRequest(accessToken, "/me/photos", b, message, null, new GraphRequest.Callback() {
                                @Override
                                public void onCompleted(GraphResponse response) {
                                	// 포스팅 완료 결과 처리
                                	final boolean isSuccess = response != null && response.getError() == null ? true : false;
                                	N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() { 							
                        				public void run() { 
                        					String data = response.toString();
                        					nativeFacebookPostImage(isSuccess, data.toString(), data.toString().length());
                        				}
                        			});
                                }
                            });
                            request.executeAsync();
            			}
            
            			@Override
            			public void onCancel() {
            				N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() { 							
                				public void run() { 
                					String data = "onCancel [publish_actions]";
                					N2ZalvovanSFacebook.nativeFacebookPostImage(false, data.toString(), data.toString().length());
                				}
                			});
            			}
            
            			@Override
            			public void onError(FacebookException error) {
            				N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() { 							
                				public void run() { 
                					String data = "onError [publish_actions]";
                					N2ZalvovanSFacebook.nativeFacebookPostImage(false, data.toString(), data.toString().length());
                				}
                			});
            			}

					});
                	LoginManager.getInstance().logInWithPublishPermissions(N2ZalvovanSCommon.getInstance().getActivity(), Arrays.asList(new String[]{"publish_actions"}));                    
                }
			}
		});
	}

	/**
	 * Posts to /me/feed with a parameter bundle; when the token lacks publish_actions it logs in
	 * for that permission and rebuilds the same request on success. A finished Graph call reports
	 * only the flag with empty data. The null-token, login-cancel and login-error cases send a
	 * status text instead.
	 */
	public static void JfacebookPostFeed(final String message, final String name, final String picture, final String link, final String caption, final String description){
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            public void run() {
            	AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if(accessToken == null){
                	N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() { 							
        				public void run() { 
        					String data = "AccessToken is null";
        					nativeFacebookPostFeed(false, data.toString(), data.toString().length());
        				}
        			});
                    return;
                }
				if(accessToken.getPermissions().contains("publish_actions")){
					// The request is created with a null graph object, so the post content comes
					// entirely from the bundle set below.
					GraphRequest request = GraphRequest.newPostRequest(accessToken, "/me/feed", null, new GraphRequest.Callback() {
						@Override
						public void onCompleted(GraphResponse response) {
							final boolean isSuccess = response != null && response.getError() == null ? true : false;
							N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() { 							
								public void run() { 
									nativeFacebookPostFeed(isSuccess, "", 0);
								}
							});
						}
					});
					
					// message is always added, even when empty; the other fields are added only
					// when non-empty. An empty caption, for example, is left out of the post
					// rather than sent as an empty value.
					Bundle bundle = new Bundle();
					bundle.putString("message", message);
					if (TextUtils.isEmpty(name)==false) bundle.putString("name", name);
					if (TextUtils.isEmpty(picture)==false) bundle.putString("picture", picture);
					if (TextUtils.isEmpty(link)==false) bundle.putString("link", link);
					if (TextUtils.isEmpty(caption)==false) bundle.putString("caption", caption);
					if (TextUtils.isEmpty(description)==false) bundle.putString("description", description);
					request.setParameters(bundle);				
					request.executeAsync();
				} else {
					// As in JfacebookPostImage, gLogin must be in place before the login starts.
					gLogin = CallbackManager.Factory.create();
	        		LoginManager.getInstance().registerCallback(gLogin, new FacebookCallback<LoginResult>() {
						@Override
						public void onSuccess(LoginResult loginResult) {
							AccessToken accessToken = AccessToken.getCurrentAccessToken();
							GraphRequest request = GraphRequest.newPostRequest(accessToken, "/me/feed", null, new GraphRequest.Callback() {
								@Override
								public void onCompleted(GraphResponse response) {
									final boolean isSuccess = response != null && response.getError() == null ? true : false;
									N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() { 							
										public void run() { 
											nativeFacebookPostFeed(isSuccess, "", 0);
										}
									});
								}
							});
							// This bundle duplicates the one on the direct path, so any parameter
							// change has to be made in both places.
							Bundle bundle = new Bundle();
							bundle.putString("message", message);
							if (TextUtils.isEmpty(name)==false) bundle.putString("name", name);
							if (TextUtils.isEmpty(picture)==false) bundle.putString("picture", picture);
							if (TextUtils.isEmpty(link)==false) bundle.putString("link", link);
							if (TextUtils.isEmpty(caption)==false) bundle.putString("caption", caption);
							if (TextUtils.isEmpty(description)==false) bundle.putString("description", description);
							request.setParameters(bundle);				
							request.executeAsync();
						}

						@Override
						public void onCancel() {
							N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() { 							
								public void run() { 
									String data = "onCancel [publish_actions]";
									nativeFacebookPostFeed(false, data.toString(), data.toString().length());
								}
							});
						}

						@Override
						public void onError(FacebookException error) {
							N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() { 							
								public void run() { 
									String data = "onError [publish_actions]";
									nativeFacebookPostFeed(false, data.toString(), data.toString().length());
								}
							});
						}
					});
	            	LoginManager.getInstance().logInWithPublishPermissions(N2ZalvovanSCommon.getInstance().getActivity(), Arrays.asList(new String[]{"publish_actions"}));    
				}
			}
		});
	}
	
	/**
	 * Shares the image at path through a ShareDialog in AUTOMATIC mode, so the SDK chooses how to
	 * present it. The call returns at once, with no native report, when gPostUIFeedallback is
	 * pending, when the file cannot be decoded, or when checkActivity() is false.
	 */
	public static void JfacebookPostUIImage(final String message, final String path){
				
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            public void run() {
            	// This early return keeps a second share from replacing the pending manager before
            	// its result has been delivered.
            	if (gPostUIFeedallback != null){
            		return;
            	}
            	Bitmap b = BitmapFactory.decodeFile(path);
                if(b == null){
                    return;
                }
                
                N2ZalvovanSCommon n2ZalvovanSCommon = N2ZalvovanSCommon.getInstance();
                if (n2ZalvovanSCommon.checkActivity()){
                					
                	SharePhoto photo = new SharePhoto.Builder()
                	.setBitmap(b)
                	.setCaption(message)
                	.build();
                	SharePhotoContent content = new SharePhotoContent.Builder()
                	.addPhoto(photo)
                	.build();                         

					ShareDialog shareDialog = new ShareDialog(n2ZalvovanSCommon.getActivity());
					// Shared with JfacebookPostUIFeed, so only one UI share of either kind can be
					// in flight until onActivityResult clears it.
					gPostUIFeedallback = CallbackManager.Factory.create();
					shareDialog.registerCallback(gPostUIFeedallback, new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                        	N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() { 							
                				public void run() { 
                					nativeFacebookPostImage(true, "", 0);
                				}
                			});
                        }

                        @Override
                        public void onCancel() {
                        	N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() { 							
                				public void run() { 
                					nativeFacebookPostImage(false, "", 0);
                				}
                			});
                        }

                        @Override
                        public void onError(FacebookException error) {
                        	N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() { 							
                				public void run() { 
                					// error.getMessage() may be null, and an empty string is sent
                					// then.
                					String msg = error.getMessage() == null ? "" : error.getMessage();
                					Log.e("naba", msg);
                					nativeFacebookPostImage(false, msg, msg.length());
                				}
                			});
                        }
                    });
					
					shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
                }
			}
		});
	}

	/**
	 * Shares a link through a ShareDialog whose content uses link as the URL and name as the
	 * quote. It uses the same gPostUIFeedallback guard as JfacebookPostUIImage and reports through
	 * nativeFacebookPostFeed.
	 */
	public static void JfacebookPostUIFeed(final String name, final String picture, final String link, final String caption, final String description, final String message){
				
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				if (gPostUIFeedallback != null){
					return;
				}
			
				Log.d("naba", "JfacebookPostUIFeed");

                
                N2ZalvovanSCommon n2ZalvovanSCommon = N2ZalvovanSCommon.getInstance();                
                if (n2ZalvovanSCommon.checkActivity()){
                
                	ShareLinkContent content = new ShareLinkContent.Builder()
                	.setContentUrl(Uri.parse(link))
                	.setQuote(name)
                	.build();
                	

					ShareDialog shareDialog = new ShareDialog(n2ZalvovanSCommon.getActivity());

					gPostUIFeedallback = CallbackManager.Factory.create();
					shareDialog.registerCallback(gPostUIFeedallback, new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                        	N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() { 							
                				public void run() { 
                					nativeFacebookPostFeed(true, "", 0);
                				}
                			});
                        }

                        @Override
                        public void onCancel() {
                        	N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() { 							
                				public void run() { 
                					nativeFacebookPostFeed(false, "", 0);
                				}
                			});
                        }

                        @Override
                        public void onError(FacebookException error) {
                        	N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() { 							
                				public void run() { 
                					Log.e("naba", error.toString());
                					nativeFacebookPostFeed(false, error.toString(), 0);
                				}
                			});
                        }
                    });
					
					shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
                }
			}
		});
		
	}
	
	/**
	 * Opens a FEED-mode ShareDialog addressed to the id in to, with title as the link caption and
	 * message as the link description. A pending gFacebookRequestDialog blocks new calls until
	 * onActivityResult clears it. Results report only a flag through
	 * nativeCustomFacebookRequestDialog.
	 */
	public static void JcustomFacebookRequestDialog(final String title, final String message, final String to, final String frictionless){
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            public void run() {
            	if (gFacebookRequestDialog != null){
            		return;
            	}
                
                N2ZalvovanSCommon n2ZalvovanSCommon = N2ZalvovanSCommon.getInstance();
                if (n2ZalvovanSCommon.checkActivity()){
                	
                	ShareFeedContent content = new ShareFeedContent.Builder()
                	.setLinkCaption(title)
                	.setLinkDescription(message)                	                	
                	.setToId(to)                	
                	.build();                	

					ShareDialog shareDialog = new ShareDialog(n2ZalvovanSCommon.getActivity());
					gFacebookRequestDialog = CallbackManager.Factory.create();
					shareDialog.registerCallback(gFacebookRequestDialog, new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                        	N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() { 							
                				public void run() { 
                					nativeCustomFacebookRequestDialog(true, "", 0);
                				}
                			});
                        }

                        @Override
                        public void onCancel() {
                        	N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() { 							
                				public void run() { 
                					nativeCustomFacebookRequestDialog(false, "", 0);
                				}
                			});
                        }

                        @Override
                        public void onError(FacebookException error) {
                        	N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() { 							
                				public void run() { 
                					nativeCustomFacebookRequestDialog(false, "", 0);
                				}
                			});
                        }
                    });
					
					// FEED mode is set explicitly here, while the other share methods use
					// AUTOMATIC.
					shareDialog.show(content, ShareDialog.Mode.FEED);
                }
			}
		});		
		
	}

	/**
	 * Opens a Facebook page in the installed Facebook app and returns true once the intent has
	 * been started; it runs on the caller's thread. Any exception is swallowed and yields false,
	 * including the one getPackageInfo throws when the app is not installed and any thrown by
	 * startActivity.
	 */
	public static boolean JOpenLink(String pageUrl, String pageID){
		Uri uri = null;
    	boolean result = false;
    	try
    	{
    		N2ZalvovanSCommon n2ZalvovanSCommon = N2ZalvovanSCommon.getInstance();    		
    		if (n2ZalvovanSCommon.checkActivity() == false){
    			return result;
    		}
    		
    		int versionCode = n2ZalvovanSCommon.getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
    		if(versionCode >= 3002850)
    		{
    			uri = Uri.parse("fb://facewebmodal/f?href=" + pageUrl);
    		}
    		else 
    		{
    			uri = Uri.parse("fb://page/" + pageID);    			
    		}
    		
    		if (uri != null){
    			n2ZalvovanSCommon.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
    			result = true;
    		}
    	}
    	        	    	
		catch (Exception e) {
		}
		
		return result;
	}
	
	public static void JsetFacebookUrls(String appLinkUrl, String previewImageUrl){
		APP_LINK_URL = appLinkUrl;
		PREVIEW_IMAGE_URL = previewImageUrl;
	}
	
	/**
	 * Turns the /me/apprequests response into FacebookInviters entries holding the request's own
	 * id (dataID) and the sender's id (from.id). Parsing stops at the first malformed entry, but
	 * entries read before it are still passed on: if the third of five entries lacks from, two
	 * inviters are resolved. A null response or JSON body ends without a native report.
	 */
	public static GraphRequest.Callback mFacebookRequestInvitersListener = new GraphRequest.Callback(){

		@Override
		public void onCompleted(GraphResponse response) {
			if(response != null){
                JSONObject obj = response.getJSONObject();
                if(obj != null)
                {
                    ArrayList<FacebookInviters> inviterList = new ArrayList<FacebookInviters>();
                    try{
                    JSONArray data = obj.getJSONArray("data");
					for(int i=0; i<data.length(); i++) {
						JSONObject dataObj = data.getJSONObject(i);
						String dataID = dataObj.getString("id");
						JSONObject fromObj = dataObj.getJSONObject("from");
						String facebookID = fromObj.getString("id");
						FacebookInviters inviters = new FacebookInviters();
						inviters.facebookID = facebookID;
						inviters.dataID = dataID;
						inviterList.add(inviters);
					}
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
					requestInvitersPlayerID(inviterList);
                }
			}
		}
		
	};
	
	/**
	 * Reports the Gson form of the whole Result, using that Result's own isSuccess() as the flag.
	 */
	public static Facebook.PostStatusUpdateListener mFacebookPostStatusUpdateListener = new Facebook.PostStatusUpdateListener() {		
		@Override
		public void onPost(final Result result) {
			N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() { 
				public void run() { 
					Gson gson = new Gson();
					String data = gson.toJson(result);
					nativeFacebookPostFeed(result.isSuccess(), data.toString(), data.toString().length());
				}
			});
		}
	};	
	
	/**
	 * Runs directly on the calling thread. It asks LoginManager to reauthorize only when a token
	 * exists and its data access is no longer active, and it reports nothing to native code.
	 */
	public static void JFaceBookReauthorizeDataAcess(){
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null){
			if (AccessToken.isDataAccessActive() == false){
				N2ZalvovanSCommon n2ZalvovanSCommon = N2ZalvovanSCommon.getInstance();
				LoginManager.getInstance().reauthorizeDataAccess(n2ZalvovanSCommon.getActivity());
			}
		}
	}

	/**
	 * optString returns an empty string for a missing id or name. The picture URL is required: if
	 * picture.data.url is absent, the JSONException skips the Gson serialization, so the report is
	 * a failure with empty data.
	 */
	public static GraphRequest.GraphJSONObjectCallback mFacebookRequestMyProfileListener = new GraphRequest.GraphJSONObjectCallback() {

		@Override
		public void onCompleted(JSONObject object, GraphResponse response) {
			// A null object (request failed) is reported as a failure on the rendering
			// thread.
			if (object == null) {
				N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
					public void run() {
						nativeFacebookMyInfo(false, "", 0);
					}
				});
				return;
			}
			FacebookInfo info = new FacebookInfo();
			info.facebookID = object.optString("id");
			info.name = object.optString("name");
			info.url = "";
			boolean isSuccess = true;
			String str = "";
			try {
				JSONObject pictureObj = object.getJSONObject("picture");
				JSONObject dataObj = pictureObj.getJSONObject("data");
				info.url = dataObj.getString("url");
				Gson gson = new Gson();
				str = gson.toJson(info);
			} catch (JSONException e) {
				isSuccess = false;
				e.printStackTrace();
			}
			final boolean success = isSuccess;
			final String data = str;
			N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
				public void run() {
					nativeFacebookMyInfo(success, data.toString(), data.toString().length());
				}
			});
		}
	};
	
	/**
	 * A null array ends without a native report. An empty array immediately reports success with
	 * an empty FriendsInfo and skips the profile lookup. Otherwise each friend that has
	 * picture.data.url is collected; a friend without it throws before the add and is dropped,
	 * while the loop carries on with the rest.
	 */
	public static GraphRequest.GraphJSONArrayCallback mFacebookRequestFriendsListener = new GraphRequest.GraphJSONArrayCallback() {
		
		@Override
		public void onCompleted(JSONArray friendArray, GraphResponse response) {
			if(friendArray != null)
			{
				FriendsInfo info = new FriendsInfo();
				if (friendArray.length() == 0) {
					Gson gson = new Gson();
					final String str = gson.toJson(info);
					N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
						@Override
						public void run() {
							nativeFacebookFriendList(true, str.toString(), str.toString().length());
						}
					});
				} else {
				for ( int i=0; i<friendArray.length(); i++)
				{
					try {
						JSONObject childobj = friendArray.optJSONObject(i);
						FriendInfo frindInfo = new FriendInfo();
						frindInfo.playerID = "";
						frindInfo.facebookID = childobj.optString("id");
						frindInfo.name = childobj.optString("name");
						JSONObject pictureObj = childobj.getJSONObject("picture");
	                    JSONObject dataObj = pictureObj.getJSONObject("data");
	                    frindInfo.url = dataObj.getString("url");
	                    info.friends.add(frindInfo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				requestFriendsPlayerID(info);
				}
			}
		}
	};		
		
	/**
	 * Looks up player IDs for the collected Facebook IDs, reading the map as Facebook ID to player
	 * ID. Matched friends keep their player ID and unmatched ones move to nonAppfriends. If the
	 * lookup fails, the list is sent as built, with empty player IDs and success false.
	 */
	private static void requestFriendsPlayerID(final FriendsInfo info){
		List<String> facebookIDList = new ArrayList<String>();
		for ( int i=0; i<info.friends.size(); i++) {
			FriendInfo frindInfo = info.friends.elementAt(i);
			if (frindInfo != null){
				facebookIDList.add(frindInfo.facebookID);				
			}
		}
		
		Facebook.requestProfiles(facebookIDList, new Facebook.RequestProfilesListener() {
			
			@Override
			public void onReceived(final Result result, Map<String, String> mapProfiles) {
				if (result.isSuccess()){
					// friends without a player ID are moved to nonAppfriends
					for (int i = 0; i < info.friends.size();){
						FriendInfo frindInfo = info.friends.elementAt(i);
						if (mapProfiles.containsKey(frindInfo.facebookID)){
							String playerID = mapProfiles.get(frindInfo.facebookID);
							frindInfo.playerID = playerID;
							i++;							
						} else {
							info.nonAppfriends.add(frindInfo);
							info.friends.remove(i);
						}
					}
					
				}
				
				// Serialized after the split, so the JSON carries both the friends and
				// nonAppfriends arrays.
				final Gson gson = new Gson();
				final String str = gson.toJson(info);

				N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() { 							
					public void run() { 
						nativeFacebookFriendList(result.isSuccess(), str.toString(), str.toString().length());
					}
				});
			}
		});		
	}

	/**
	 * Sets playerID on each inviter found in the profile map. Unlike the friend list, nothing is
	 * removed, so unmatched inviters are sent with an empty playerID. The JSON array carries
	 * facebookID, dataID and playerID for each entry.
	 */
	private static void requestInvitersPlayerID(final ArrayList<FacebookInviters> inviterList){
		List<String> facebookIDList = new ArrayList<String>();		
		for (int i=0; i<inviterList.size(); i++) {
			FacebookInviters inviter = inviterList.get(i);
			if (inviter != null){
				facebookIDList.add(inviter.facebookID);
			}
		}		
		
		Facebook.requestProfiles(facebookIDList, new Facebook.RequestProfilesListener() {			
			@Override
			public void onReceived(final Result result, Map<String, String> mapProfiles) {
				if (result.isSuccess()){
					for (int i = 0; i < inviterList.size(); i++){
						FacebookInviters inviter = inviterList.get(i);
						if (mapProfiles.containsKey(inviter.facebookID)){
							String playerID = mapProfiles.get(inviter.facebookID);
							inviter.playerID = playerID;
						}
					}					
				}
				
				final Gson gson = new Gson();
				final String str = gson.toJson(inviterList);

				N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() { 							
					public void run() { 
						nativeFacebookInviters(result.isSuccess(), str.toString(), str.toString().length());
					}
				});
			}
		});		
	}
	
	/**
	 * Wraps each non-null profile in an N2FacebookProfile; a null input list yields an empty list,
	 * not null.
	 */
	private static List<N2FacebookProfile> makeN2FacebookProfileList(List<Facebook.FacebookProfile> facebookProfileList) {
		List<N2FacebookProfile> n2FacebookProfileList = new ArrayList<N2FacebookProfile>();		
		if (facebookProfileList != null) {
		for (Facebook.FacebookProfile p : facebookProfileList) {
			if (p != null) {
				N2FacebookProfile fprofile = new N2FacebookProfile(p);
				n2FacebookProfileList.add(fprofile);
			}
		}
		}		
		return n2FacebookProfileList;
	}
	
	/**
	 * These holder classes are serialized with Gson, so their field names are the JSON keys native
	 * code receives, and renaming a field changes the payload. The empty-string defaults make
	 * unset fields appear as "" rather than being omitted.
	 */
	static class FacebookID
	{
		public String facebookID = "";
	}
	
	static class FacebookInfo extends FacebookID
	{
		public String name = "";
		public String url = "";
	}
	
	static class FriendInfo extends FacebookInfo
	{
		public String playerID = "";
	}
	
	static class FriendsInfo
	{
		/**
		 * After requestFriendsPlayerID, friends holds only entries matched to a player ID and
		 * nonAppfriends holds the rest.
		 */
		public Vector<FriendInfo> friends = new Vector<FriendInfo>();
		public Vector<FriendInfo> nonAppfriends = new Vector<FriendInfo>();
	}
	
	static class FacebookInviters extends FacebookID
	{
		public String playerID = "";
		/**
		 * dataID is the id of the app request itself, while the inherited facebookID is the
		 * sender's id.
		 */
		public String dataID = "";
	}
	
	public static class N2ResultAndN2FacebookProfileList {
		public com.zalvovan.Result result;
		public List<N2FacebookProfile> facebookProfileList;
	}
	
	public static class N2FacebookRequestMyProfile {
		public com.zalvovan.Result result;
		public N2FacebookProfile profile;
	}	
	
	public static class N2FacebookInviteFriends {
		public com.zalvovan.Result result;
		public List<String> facebookIDList;
	}	
	
	/**
	 * Copies the five values once, at construction, from the given profile's getters.
	 */
	public static class N2FacebookProfile {
		public N2FacebookProfile(Facebook.FacebookProfile facebookProfile) {
			this.playerID = facebookProfile.getPlayerID();
			this.facebookID = facebookProfile.getFacebookID();
			this.name = facebookProfile.getName();
			this.profileImageURL = facebookProfile.getProfileImageURL();
			this.profileThumbnailImageURL = facebookProfile.getProfileThumbnailImageURL();
		}
		
		public String playerID;
		public String facebookID;
		public String name;
		public String profileImageURL;
		public String profileThumbnailImageURL;
	}
}
