/*
 * Every netmarbles bridge reaches this single instance through getInstance. Before setup,
 * runOnUiThread and runOnRenderingThread run the action inline on the caller's thread, because
 * they fall back that way whenever the activity or GL surface is unset. The instance also holds
 * integer settings for Google results; of these, the reconnect code is read by N2CustomGooglePlus.
 */
package kr.co.seltetro.utils.netmarbles;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.zalvovan.Session;

/**
 * Shared activity, GL surface and Zalvovan session for the netmarbles bridges; setters must run
 * before the run helpers can dispatch across threads.
 */
public class N2ZalvovanSCommon 
{
	private static N2ZalvovanSCommon mInstance 	= null;
	
	private Activity		mActivity 				= null;
	private GLSurfaceView	mGLSurfaceView 			= null;
	private Session			mSession 				= null;
	/**
	 * Compared with the leaderboard activity's result code in N2CustomGooglePlus; it is 10001
	 * until setGoogleResultReconnect changes it.
	 */
	private int				mGoogleResultReconnect = 10001;
	/**
	 * Stays -1 until set; nothing in this class reads meaning into it.
	 */
	private int				mGoogleLeaderboard 		= -1;
	private int 			mGoogleAchievements 	= -1;
	
	
	private N2ZalvovanSCommon()
	{
		
	}
	
	/**
	 * Creation is locked on the class, so concurrent first calls build only one instance.
	 */
	public static N2ZalvovanSCommon getInstance()
	{
		synchronized (N2ZalvovanSCommon.class)
		{
			if( null == mInstance)
			{
				mInstance = new N2ZalvovanSCommon();
			}
		}
		
		return mInstance;
	}
	
	public void setActivity(Activity act)
	{
		mActivity = act;
	}
	
	public void setGLSurfaceView(GLSurfaceView surface)
	{
		mGLSurfaceView = surface;
	}
	
	public void setSession(Session session)
	{
		mSession = session;
	}
	
	public boolean checkActivity()
	{
		if(null == mActivity)
		{
			return false;
		}
		
		return true;
	}
	
	public boolean checkSession()
	{
		if(null == mSession)
		{
			return false;
		}
		
		return true;
	}
	
	
	public Activity getActivity()
	{
		return mActivity;
	}
	
	public Session getSession()
	{
		return mSession;
	}
	
	/**
	 * The action is queued for the GL thread and runs later; with no surface set it runs now on
	 * the caller's thread.
	 */
	public void runOnRenderingThread(Runnable atcion)
	{
		if(atcion != null)
		{
			if(mGLSurfaceView != null)
			{
				mGLSurfaceView.queueEvent(atcion);
			}
			else
			{
				atcion.run();
			}
		}
	}

	public void runOnUiThread(Runnable atcion)
	{
		if(atcion != null)
		{
			if(mActivity != null)
			{
				mActivity.runOnUiThread(atcion);
			}
			else
			{
				atcion.run();
			}
		}
	}
	
	public void setGoogleLeaderboard(int leaderboard)
	{
		mGoogleLeaderboard = leaderboard;
	}
	
	public int getGoogleLeaderboard()
	{
		return mGoogleLeaderboard;
	}
	
	public void setGoogleAchievements(int achievements)
	{
		this.mGoogleAchievements = achievements;
	}
	
	public int getGoogleAchievements()
	{
		return mGoogleAchievements;
	}
	
	public void setGoogleResultReconnect(int state)
	{
		mGoogleResultReconnect = state;
	}
	public int getGoogleResultReconnect()
	{
		return mGoogleResultReconnect;
	}

}
