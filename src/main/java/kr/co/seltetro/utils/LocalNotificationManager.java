/*
 * Keeps the list of pending local notifications, arms and cancels their AlarmManager alarms, and
 * mirrors the list to noti.dat through FileManager. GetInstance creates one shared instance, and
 * its constructor reads the stored list, so memory starts from the last write. The methods here
 * change only the in-memory list and the alarms; the callers in LocalNotification call
 * WriteNotifyListFile after each change. Each alarm is a broadcast PendingIntent whose request
 * code is the push ID, so scheduling or cancelling an ID always reaches the same alarm.
 */
package kr.co.seltetro.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;

class LocalNotificationManager {

    private static final String FILE_NAME = "noti.dat";
    private static LocalNotificationManager mInstance = null;
    /**
     * Holds one model per push ID; ScheduleNotification keeps it that way by removing any earlier
     * entry with the same ID.
     */
    private ArrayList<LocalNotificationModel> mList = new ArrayList<LocalNotificationModel>();
    private Context mContext = null;
    private FileManager mFileManager = null;
    private AlarmManager mAlarmManager = null;

    /**
     * Targets the receiver explicitly by package and class name and sets the ACTION_NOTIFICATION
     * action. PendingIntent matching ignores extras, so any intents built here with the same
     * request code refer to the same alarm.
     */
    private static Intent CreateIntent() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.zalvovan.richwars", LocalNotification.class.getName()));
        intent.setAction(LocalNotification.ACTION_NOTIFICATION);
        return intent;
    }

    /**
     * A null context falls back to Gateway.GetMainActivity().
     */
    public LocalNotificationManager(Context context) {
        mContext = context;
        if(context == null) {
            mContext = Gateway.GetMainActivity();
        }
        mFileManager = new FileManager(mContext);
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        ReadNotifyListFile();
    }

    /**
     * The first call fixes the context; contexts passed on later calls are ignored.
     */
    public static LocalNotificationManager GetInstance(Context context) {
        if(mInstance == null) {
            mInstance = new LocalNotificationManager(context);
        }
        return mInstance;
    }

    /**
     * With isAllTimeReg false, entries whose time has passed are dropped. With true, they are kept
     * and armed for curTime + 500 + i ms, so indexes 0 and 2 fire at +500 and +502 ms, spaced
     * apart by their index. This method uses set, unlike ScheduleNotification.
     */
    public void RegisterAllNotications(boolean isAllTimeReg) {
        long curTime = System.currentTimeMillis();
        for (int i = 0; i < mList.size(); i++) {
            LocalNotificationModel model = mList.get(i);
            long triggerAtMillis = model.triggerAtMillis;
            if(triggerAtMillis <= curTime && !isAllTimeReg) {
                mList.remove(model);
                // stay on this index, the next entry has moved into it
                i--;
                continue;
            }

            if(triggerAtMillis <= curTime) {
                triggerAtMillis = curTime + (500 + i);
            }

            Intent intent = CreateIntent();
            intent.putExtra("request_code_value", model.requestCode);
            intent.putExtra("title_value", model.title);
            intent.putExtra("message_value", model.message);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(mContext, model.requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, alarmIntent);
        }
    }

    /**
     * notiAtMillis is absolute wall-clock time. The earlier entry for the same pushID is replaced,
     * and the same request code with FLAG_UPDATE_CURRENT makes the new alarm take the old one's
     * place instead of adding a second.
     */
    public void ScheduleNotification(int pushID, long notiAtMillis, String title, String message){
        LocalNotificationModel model = new LocalNotificationModel();
        model.requestCode = pushID;
        model.triggerAtMillis = notiAtMillis;
        model.title = title;
        model.message = message;

        RemoveNotifyList(model.requestCode);
        mList.add(model);

        Intent intent = CreateIntent();
        intent.putExtra("request_code_value", model.requestCode);
        intent.putExtra("title_value", model.title);
        intent.putExtra("message_value", model.message);

        // get a PendingIntent
        PendingIntent alarmIntent = PendingIntent.getBroadcast(mContext, model.requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Register the alarm
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From API 19 on, the system may defer a plain set, so setExact keeps the requested
            // time.
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, model.triggerAtMillis, alarmIntent);
        } else {
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, model.triggerAtMillis, alarmIntent);
        }
    }

    public void CancelAllNotifications() {
        for (int i = 0; i < mList.size(); i++)
        {
            LocalNotificationModel model = mList.get(i);
            Intent intent = CreateIntent();
            intent.putExtra("title_value", "@cancel@");
            PendingIntent alarmIntent = PendingIntent.getBroadcast(mContext, model.requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // cancel
            mAlarmManager.cancel(alarmIntent);
        }
        mList.clear();
    }

    /**
     * The intent carries no extras, which is enough to match the alarm for pushID because extras
     * take no part in matching.
     */
    public void CancelNofitication(int pushID){
        Intent intent = CreateIntent();
        PendingIntent alarmIntent = PendingIntent.getBroadcast(mContext, pushID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // cancel
        mAlarmManager.cancel(alarmIntent);
        RemoveNotifyList(pushID);
    }

    /**
     * Removes entries whose requestCode equals pushID; any exception thrown while looping is
     * caught and ignored.
     */
    public void RemoveNotifyList(int pushID) {
        try {
            for (LocalNotificationModel model : mList) {
                if (pushID == model.requestCode) {
                    mList.remove(model);
                }
            }
        }catch (Exception e) {
        }
    }

    /**
     * Replaces the in-memory list with whatever FileManager.Read returns for noti.dat, cast to the
     * list type.
     */
    public void ReadNotifyListFile() {
        mList = (ArrayList<LocalNotificationModel>)mFileManager.Read(FILE_NAME);
    }

    /**
     * Writes the whole current list, replacing what was stored before.
     */
    public void WriteNotifyListFile() {
        mFileManager.Write(FILE_NAME, mList);
    }
}
