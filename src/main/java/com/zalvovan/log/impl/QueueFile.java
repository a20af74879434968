/*
 * Wraps a tape FileObjectQueue of JSON objects kept in the application's files directory and
 * opened lazily. Every public method calls init() first, so an instance can be built before the
 * application context exists. Until the queue opens, size() returns 0, peek() returns null, and
 * add() and remove() only log.
 */
package com.zalvovan.log.impl;

import android.content.Context;

import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;
import com.squareup.tape.FileObjectQueue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class QueueFile {

    private final String TAG = QueueFile.class.getSimpleName();

    String filename;
    FileObjectQueue<JSONObject> fileObjectQueue;

    public QueueFile(String filename) {
        this.filename = filename;
    }

    /**
     * Called on every access while fileObjectQueue is null; an IOException or NullPointerException
     * while opening leaves it null, so the next call tries again.
     */
    private void init() {
        if (fileObjectQueue != null) {
            return;
        }

        Context context = ActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }

        try {
            if (fileObjectQueue == null) {
                JSONConverter jsonConverter = new JSONConverter();
                File queueFile = new File(context.getFilesDir(), filename);
                fileObjectQueue = new FileObjectQueue<JSONObject>(queueFile, jsonConverter);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void add(JSONObject jsonObject) throws Exception {
        init();

        if (jsonObject == null) {
            Log.e(TAG, "jsonObject is null");
            return;
        }

        if (fileObjectQueue == null) {
            Log.e(TAG, "fileObjectQueue is null");
            return;
        }

        fileObjectQueue.add(jsonObject);
    }

    public int size() {
        init();

        int size = 0;

        if (fileObjectQueue == null) {
            Log.e(TAG, "fileObjectQueue is null");
        } else {
            size = fileObjectQueue.size();
        }

        return size;
    }

    /**
     * Returns the head without removing it, or null when the queue is empty or not open; callers
     * follow it with remove().
     */
    public JSONObject peek() throws Exception {
        JSONObject jsonObject = null;

        init();

        if (fileObjectQueue == null) {
            Log.e(TAG, "fileObjectQueue is null");
        } else {
            int size = fileObjectQueue.size();
            Log.v(TAG, "fileObjectQueue.size() " + size);
            if (size != 0) {
                jsonObject = fileObjectQueue.peek();
            }
        }

        return jsonObject;
    }

    public void remove() throws Exception {
        init();

        if (fileObjectQueue == null) {
            Log.e(TAG, "fileObjectQueue is null");
        } else {
            int size = fileObjectQueue.size();
            Log.v(TAG, "fileObjectQueue.size() " + size);
            if (size != 0) {
                fileObjectQueue.remove();
            }
        }
    }

    /**
     * Writes each object as the UTF-8 bytes of its JSON text; from() returns null for bytes that
     * do not parse as a JSON object.
     */
    public class JSONConverter implements FileObjectQueue.Converter<JSONObject> {

        @Override
        public JSONObject from(byte[] bytes) throws IOException {
            JSONObject jsonObject = null;

            if (bytes == null) {
                Log.e(TAG, "bytes is null");
                return null;
            }

            try {
                jsonObject = new JSONObject(new String(bytes));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject;
        }

        @Override
        public void toStream(JSONObject jsonObject, OutputStream out) throws IOException {
            if (jsonObject == null) {
                Log.e(TAG, "jsonObject is null");
                return;
            }

            if (out == null) {
                Log.e(TAG, "outputStream is null");
                return;
            }

            try {
                out.write(jsonObject.toString().getBytes("UTF-8"));
                out.close();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
