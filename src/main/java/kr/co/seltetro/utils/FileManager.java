package kr.co.seltetro.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

class FileManager {

    private Context mContext = null;

    public FileManager(Context context) {
        mContext = context;
    }

    public Object Read(String name) {
        File file = new File(mContext.getFilesDir(), name);
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                return in.readObject();
            } catch (Exception e) {
                Log.e("FileManager", "Read " + name + ": " + e.toString());
            }
        }
        return new ArrayList<LocalNotificationModel>();
    }

    public void Write(String name, Object list) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(mContext.getFilesDir(), name)))) {
            out.writeObject(list);
        } catch (Exception e) {
            Log.e("FileManager", "Write " + name + ": " + e.toString());
        }
    }
}
