package com.zalvovan;

import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpRequest {
    private static final String TAG = HttpRequest.class.getName();

    public static class NetworkTask extends AsyncTask<Void, Void, String> {
        public interface NetworkTaskCallBack {
            void CallBackMethod(String response);
        }

        private String url;
        private ContentValues values;
        private NetworkTaskCallBack callBack;

        public NetworkTask(String url, ContentValues values, NetworkTaskCallBack callBack) {
            this.url = url;
            this.values = values;
            this.callBack = callBack;
        }

        @Override
        protected String doInBackground(Void... params) {
            Uri.Builder form = new Uri.Builder();
            for (Map.Entry<String, Object> entry : values.valueSet()) {
                form.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(form.build().getEncodedQuery().getBytes("UTF-8"));
                out.close();

                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    body.write(buffer, 0, length);
                }
                in.close();
                connection.disconnect();
                return body.toString("UTF-8");
            } catch (Exception e) {
                Log.e(TAG, "NetworkTask failed: " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            callBack.CallBackMethod(response);
        }
    }
}
