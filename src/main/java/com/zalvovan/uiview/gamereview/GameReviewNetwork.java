/*
 * Makes the good-review HTTP calls and loads images through a file cache in app-internal storage.
 * Both requests go to the same "/v2/goodReview" path with the game token as a header and report to
 * the caller's listener. requestGoodReview sends a GET that includes the kit version, and
 * requestRewardGoodReview sends a POST without it. getBitmap serves an already-cached file at
 * once, or downloads it on a worker thread, renames it into place and then decodes it.
 */
package com.zalvovan.uiview.gamereview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.util.ThreadPoolManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

public class GameReviewNetwork {
    private static final String TAG = GameReviewNetwork.class.getName();
    public static void requestGoodReview(final String gameReviewApiUrl, final String userKey, final String gameToken, final String clientVersion,
                                         final HttpAsyncTask.HttpAsyncTaskListener listener) {
        // With base B the URL is "B/v2/goodReview", so a base ending in "/" produces a double
        // slash.
        StringBuffer urlString = new StringBuffer();
        urlString.append(gameReviewApiUrl);
        urlString.append("/v2/goodReview");

        Log.d(TAG, "requestGoodReview");

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(urlString.toString(), "GET");
        httpAsyncTask.addHeader("gameToken", gameToken);

        HashMap<String, String> params = new HashMap<String, String>();
        // The channel code is fixed at "100" in both requests.
        params.put("channelCode", "100");
        params.put("serviceCode", Configuration.getGameCode());
        params.put("userKey", userKey);
		params.put("kitVersion", clientVersion);
        httpAsyncTask.execute(params, listener);
    }


    public static void requestRewardGoodReview(final String gameReviewApiUrl, final String userKey, final String gameToken, final HttpAsyncTask.HttpAsyncTaskListener listener) {
        StringBuffer urlString = new StringBuffer();
        urlString.append(gameReviewApiUrl);
        urlString.append("/v2/goodReview");

        Log.d(TAG, "requestRewardGoodReview");

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(urlString.toString(), "POST");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userKey", userKey);
        params.put("channelCode", "100");
        params.put("serviceCode", Configuration.getGameCode());

        httpAsyncTask.addHeader("gameToken", gameToken);
        httpAsyncTask.execute(params, listener);
    }
    
    public interface GetBitmapListener {
    	public abstract void onGet(int result, Bitmap data);
    }
    
    public static void getBitmap(Context context, String url, GetBitmapListener listener) {
    	// The cache file name is the text after the last '/', so ".../img/a.png" maps to "a.png".
    	// URLs with the same final segment share one cache file, and a URL with no '/' is used
    	// whole.
    	int pos = url.lastIndexOf('/');
    	String filename = url.substring(pos+1);
    	File file = new File(context.getFilesDir(), filename);
    	
    	// A cache hit calls the listener synchronously on the caller's thread. If the file cannot
    	// be decoded, decodeFile returns null, which is still reported with result 0.
    	if(file != null && file.exists()) {
    		Bitmap bm = BitmapFactory.decodeFile(context.getFilesDir() + "/" + filename);
    		listener.onGet(0, bm);
    	}
    	else {
    		requestBitmap(context, url, filename, file, listener);
    	}
    	
    }
    
    private static void requestBitmap(final Context context, final String imageUrl, final String filename, final File file, final GetBitmapListener listener) {
    	Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				try {
		    		// Writing to a "_temp" file first keeps a partial download from ever sitting
		    		// under the final name that getBitmap checks.
		    		File temp = new File(context.getFilesDir(), filename + "_temp");
		    		URL url = new URL(imageUrl);
					InputStream is = url.openStream();
					OutputStream os = new FileOutputStream(temp);
					byte[] b = new byte[2048];
					
					int length;
					
					// Copies in 2048-byte chunks until read returns -1 at end of stream.
					while ((length = is.read(b)) != -1) {
						os.write(b, 0, length);
					}
					
					is.close();
					os.close();
		    		
		    		if(temp != null && temp.canRead() 
		    				&& temp.renameTo(file))
		    			temp.delete();
		    		
		    		// If the rename failed there is no file under the final name, so the decode
		    		// yields null while the result is still 0.
		    		Bitmap bm = BitmapFactory.decodeFile(context.getFilesDir() + "/" + filename);
		    		listener.onGet(0, bm);
				}
				catch (IOException e) {
					// Any IOException, including a bad URL, reports -1 with a null bitmap on the
					// worker thread.
					listener.onGet(-1, null);
				}
			}
		};
		
		ThreadPoolExecutor tpe = ThreadPoolManager.getInstance().getThreadPool();
		// Without a shared pool each download gets its own new thread.
		if(tpe == null) {
			Thread thread = new Thread(runnable);
			thread.start();
		}
		else {
			tpe.execute(runnable);
		}
    }
}
