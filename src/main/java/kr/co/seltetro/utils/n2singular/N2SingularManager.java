/*
 * Holds one process-wide Application, Activity and GLSurfaceView, set together by init, and uses
 * them to move Runnables onto the UI thread or the GL rendering thread. When the target is unset,
 * the action runs inline on the caller's thread instead. The stored Application is what the SDK
 * start-up reads through checkApplication and getApplication.
 */
package kr.co.seltetro.utils.n2singular;

import android.app.Activity;
import android.app.Application;
import android.opengl.GLSurfaceView;

public class N2SingularManager
{
	private static N2SingularManager mInstance 	= null;
	private Application			mApp 			= null;
	private Activity 			mActivity 		= null;
	private GLSurfaceView 		mGLSurfaceView 	= null;

	
	public static N2SingularManager getInstance()
    {
        synchronized (N2SingularManager.class)
        {
            if(null == mInstance)
            {
                mInstance = new N2SingularManager();
            }
        }

        return mInstance;
    }

    public void init(Application app, Activity act, GLSurfaceView glSurfaceView)
    {
    	mApp 			= app;
    	mActivity 		= act;
    	mGLSurfaceView	= glSurfaceView;
    }

    /**
     * With no surface set, the action runs immediately on the calling thread rather than joining
     * the GL event queue.
     */
    public void runOnRenderingThread(Runnable action)
	{
		if(action != null)
		{
			if(mGLSurfaceView != null)
			{
				mGLSurfaceView.queueEvent(action);
			}
			else
			{
				action.run();
			}
		}
	}

	public void runOnUiThread(Runnable action)
	{
		if(action != null)
		{
			if(mActivity != null)
			{
				mActivity.runOnUiThread(action);
			}
			else
			{
				action.run();
			}
		}
	}


	public boolean checkApplication()
 	{
 		if(mApp == null)
 		{
 			return false;
 		}

 		return true;
 	}

    public Application getApplication()
    {
    	return mApp;
    }
}
