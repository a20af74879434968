/*
 * Keeps a disk-backed first-in, first-out queue of JSON objects in the app's files directory,
 * using Tape's FileObjectQueue with a converter that writes each object as UTF-8 JSON text and
 * parses it back. One shared instance is reached through getInstance. Each public method first
 * calls init, which opens the queue lazily once ActivityManager can supply an application Context.
 * Until the queue opens, add drops its input, size reports 0 and peek returns null, each after
 * logging. peek both reads and removes the head, so each call consumes one entry.
 */
package com.zalvovan.log;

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
    /**
     * Stays null until init succeeds, so every public method checks it again after calling init.
     */
    FileObjectQueue<JSONObject> fileObjectQueue;

    private QueueFile() {
        // 생성자로는 객체를 생성할 수 없게 막는다.
    }

    /**
     * Opens the file only while the field is null; if the context is missing or opening throws,
     * the field stays null and the next public call tries again.
     */
    private void init() {
        if (fileObjectQueue == null) {

            Context context = ActivityManager.getInstance().getApplicationContext();
            if (context == null) {
                Log.e(TAG, "context is null");
            }
            else {
                try {
                    JSONConverter jsonConverter = new JSONConverter();

                    // The file name is fixed, so entries written in one run are found again in the
                    // next run.
                    File queueFile = new File(context.getFilesDir(), "Zalvovan_Fail_Log");
                    fileObjectQueue = new FileObjectQueue<>(queueFile, jsonConverter);
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A null object is logged and dropped rather than queued; exceptions from FileObjectQueue.add
     * pass to the caller.
     */
    public void add(JSONObject jsonObject) throws Exception {
        init();
        if (jsonObject == null) {
            Log.e(TAG, "jsonObject is null");
        }
        else if (fileObjectQueue == null) {
            Log.e(TAG, "fileObjectQueue is null");
        }
        else {
            fileObjectQueue.add(jsonObject);
        }
    }

    public int size() {
        init();
        int size = 0;
        if (fileObjectQueue == null) {
            Log.e(TAG, "fileObjectQueue is null");
        }
        else {
            size = fileObjectQueue.size();
        }

        return size;
    }

    public JSONObject peek() throws Exception {
        init();

        JSONObject jsonObject = null;

        if (fileObjectQueue == null) {
            Log.e(TAG, "fileObjectQueue is null");
        }
        else {
            int size = fileObjectQueue.size();
            Log.v(TAG, "fileObjectQueue.size() " + size);
            if (size != 0) {
                // Reads and then removes the head, so a returned object is gone from the file;
                // with size 0 nothing is removed and null is returned.
                jsonObject = fileObjectQueue.peek();
                fileObjectQueue.remove();
            }
        }

        return jsonObject;
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialisation
     * guarantees it is built only once.
     */
    private static class QueueFileHolder {
        static final QueueFile instance = new QueueFile();
    }

    public static QueueFile getInstance() {
        return QueueFileHolder.instance;
    }


    /**
     * A non-static inner class, so it can use the enclosing TAG field.
     */
    public class JSONConverter implements FileObjectQueue.Converter<JSONObject> {
        @Override
        public JSONObject from(byte[] bytes) throws IOException {

            if (bytes == null) {
                Log.e(TAG, "bytes is null");
                return null;
            }

            JSONObject jsonObject = null;
            try {
                // Decodes with the platform default charset, which is UTF-8 on Android and matches
                // toStream; text that fails to parse yields null.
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
            }
            else if (out == null) {
                Log.e(TAG, "outputStream is null");
            }
            else {
                try {
                    // Writes the whole object as one UTF-8 byte array and then closes the stream;
                    // a null object or stream writes nothing.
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

}
