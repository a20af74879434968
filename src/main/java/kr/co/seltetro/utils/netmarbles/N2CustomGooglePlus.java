/*
 * Wraps one GoogleApiClient for Play Games sign-in and leaderboards, and reports connection
 * outcomes to native code through nativeCustomGooglePlusConnect. Native code calls the static J
 * methods, which post onto the UI thread via N2ZalvovanSCommon. The client must be built by
 * initGoogleApiClient before the connect, leaderboard or score calls do anything. Three flags
 * drive sign-in: a failed connection is resolved at most once per attempt by launching the
 * resolution activity, and that activity's result must be passed back through onActivityResult to
 * retry the connection.
 */
package kr.co.seltetro.utils.netmarbles;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

public class N2CustomGooglePlus implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	private static N2CustomGooglePlus mInstance 		= null;

	/**
	 * Request codes used with startActivityForResult; the hosting activity must forward results
	 * that carry them to onActivityResult.
	 */
	private final int RC_SIGN_IN 						= 9001;
	private final int LEADERBOARD 						= 9002;

	private GoogleApiClient mGoogleApiClient 			= null;
	/**
	 * True while a resolution activity is pending. It stops onConnectionFailed from starting a
	 * second resolution until onActivityResult for RC_SIGN_IN clears it.
	 */
	private boolean mResolvingConnectionFailure 		= false;
	/**
	 * Lets the first failure be resolved even without an explicit connect; it is cleared after
	 * that first attempt.
	 */
	private boolean mAutoStartSignInFlow 				= true;
	/**
	 * Marks a connect in flight, and connect refuses to start another while it is true. It is
	 * cleared on success, during failure handling, on disconnect and when a sign-in result
	 * returns.
	 */
	private boolean mSignInClicked 						= false;

	/**
	 * Native callback: success is true with error 0 on connection; otherwise it is false with a
	 * ConnectionResult error code or, after a cancelled sign-in activity, that activity's result
	 * code.
	 */
	public static native void nativeCustomGooglePlusConnect(boolean success, int error);

	private N2CustomGooglePlus(){}

	public static N2CustomGooglePlus getInstance()
	{
		synchronized (N2CustomGooglePlus.class)
		{
			if(null == mInstance)
			{
				mInstance = new N2CustomGooglePlus();
			}
		}

		return mInstance;
	}


	/**
	 * Needs the activity in N2ZalvovanSCommon to be set first; later calls keep the existing
	 * client.
	 */
	public void initGoogleApiClient()
	{
		if(null == mGoogleApiClient)
		{
			mGoogleApiClient = new GoogleApiClient.Builder(N2ZalvovanSCommon.getInstance().getActivity()).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
		}
	}

	public GoogleApiClient getGoogleApiClient()
	{
		return mGoogleApiClient;
	}

	public void connect()
	{
		// A repeat call while a connection is still in flight is ignored.
		if( null != mGoogleApiClient && true != mSignInClicked )
		{
			mSignInClicked = true;
			mGoogleApiClient.connect();
		}
	}

	public void disconnect()
	{
		if( null != mGoogleApiClient )
		{
			mSignInClicked = false;
			mGoogleApiClient.disconnect();
		}
	}

	public void showLeaderBoard(String leaderBoardName)
	{
		if( null != mGoogleApiClient && mGoogleApiClient.isConnected() )
		{
			N2ZalvovanSCommon.getInstance().getActivity().startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, leaderBoardName), LEADERBOARD);
		}
	}

	public void submitScore(String leaderBoardName, int score)
	{
		if( null != mGoogleApiClient && mGoogleApiClient.isConnected() )
		{
			Games.Leaderboards.submitScore(mGoogleApiClient, leaderBoardName, score);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == RC_SIGN_IN)
		{
			mSignInClicked 				= false;
			mResolvingConnectionFailure = false;

			if (resultCode == Activity.RESULT_OK)
			{
				if(null != mGoogleApiClient)
				{
					mSignInClicked = true;
					mGoogleApiClient.connect();
				}
			}
			else
			{
				nativeCustomGooglePlusConnect(false, resultCode);
			}
		}
		else if(requestCode == LEADERBOARD)
		{
			// If the leaderboard screen returns the configured reconnect code (10001 unless
			// changed in N2ZalvovanSCommon), the client is disconnected and nothing here
			// reconnects it.
			if (resultCode == N2ZalvovanSCommon.getInstance().getGoogleResultReconnect())
			{
				if( null != mGoogleApiClient && mGoogleApiClient.isConnected() )
				{
					mGoogleApiClient.disconnect();
				}
			}
		}
	}

	/**
	 * Returns true only when a resolution activity was launched. It returns false when there is no
	 * activity, no resolution, or the intent could not be sent; in that last case a direct
	 * reconnect is attempted if the client exists.
	 */
	public boolean resolveConnectionFailure(final ConnectionResult result)
	{
		boolean sendResolution 			= false;
		Activity mainActivity = N2ZalvovanSCommon.getInstance().getActivity();

		if(null != mainActivity)
		{
			if (result.hasResolution())
			{
				try
				{
					result.startResolutionForResult(mainActivity, RC_SIGN_IN);
					sendResolution = true;
				}
				catch (IntentSender.SendIntentException e)
				{
					if(null != mGoogleApiClient)
					{
						mSignInClicked = true;
						mGoogleApiClient.connect();
					}
					else
					{
						mSignInClicked = false;
					}
				}
			}
		}

		return sendResolution;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		if (!mResolvingConnectionFailure)
		{
			// Failures that arrive while neither flag is set, such as after the first automatic
			// attempt with no new connect, are ignored without notifying native code.
			if ( (mSignInClicked || mAutoStartSignInFlow) )
			{
				mAutoStartSignInFlow 		= false;
				mSignInClicked 				= false;
				mResolvingConnectionFailure = true;

				// When no resolution was started, the flag is released and native code is told of
				// the failure immediately.
				if ( !resolveConnectionFailure(result) )
				{
					mResolvingConnectionFailure = false;
					nativeCustomGooglePlusConnect(false, result.getErrorCode());
				}
			}
		}
	}

	@Override
	public void onConnected(Bundle arg0)
	{
		mSignInClicked = false;
		nativeCustomGooglePlusConnect(true, 0);
	}

	@Override
	public void onConnectionSuspended(int arg0)
	{
		if(null != mGoogleApiClient)
		{
			// A suspended connection reconnects on its own and counts as an in-flight connect.
			mSignInClicked = true;
			mGoogleApiClient.connect();
		}
	}


	public static void Jn2CustomGooglePlusInitGoogleApiClient()
	{
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				N2CustomGooglePlus.getInstance().initGoogleApiClient();
			}
		});
	}

	public static void Jn2CustomGooglePlusConnect()
	{
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				N2CustomGooglePlus.getInstance().connect();
			}
		});
	}

	public static void Jn2CustomGooglePlusDisconnect()
	{
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				N2CustomGooglePlus.getInstance().disconnect();
			}
		});
	}

	public static void Jn2CustomGooglePlusShowLeaderBoard(final String leaderBoardName)
	{
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				N2CustomGooglePlus.getInstance().showLeaderBoard(leaderBoardName);
			}
		});
	}

	public static void Jn2CustomGooglePlusSubmitScore(final String leaderBoardName, final int score)
	{
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				N2CustomGooglePlus.getInstance().submitScore(leaderBoardName, score);
			}
		});
	}
}
