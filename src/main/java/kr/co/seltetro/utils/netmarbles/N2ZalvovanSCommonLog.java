/*
 * Bridges the CommonLog API to native code. Through the static J methods, native code asks for an
 * update listener to be registered or for the current elements. The request is made on the UI
 * thread, and each answer is forwarded to a native callback on the rendering thread. Both thread
 * hops go through N2ZalvovanSCommon, so its activity and GL surface decide which threads are
 * actually used.
 */
package kr.co.seltetro.utils.netmarbles;

import com.zalvovan.log.CommonLog;

public class N2ZalvovanSCommonLog
{
    public static native void nativeCommonLogElementListener(String Elements, int ElementsLen);
    public static native void nativeCommonLogEventListener();

    public static void JcommonLogSetEventListener()
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Each call registers a new listener object. The update carries no data, so native
                // code learns that something changed but must request the elements separately.
                CommonLog.setCommonLogEventListener(new CommonLog.CommonLogEventListener()
                {
                    @Override
                    public void onUpdated()
                    {
                        N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                nativeCommonLogEventListener();
                            }
                        });

                    }
                });
            }
        });
    }

    public static void JcommonLogGetElements()
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                CommonLog.getElements(new CommonLog.ElementListener()
                {
                    @Override
                    public void onGetElements(final String elements)
                    {
                        N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                // A null result is sent as an empty string of length 0, so native
                                // code never receives null.
                                String rt = "";
                                if(elements != null)
                                    rt = elements;

                                nativeCommonLogElementListener(rt, rt.length());
                            }
                        });
                    }
                });
            }
        });
    }
}
