package kr.co.seltetro.utils;

import java.io.Serializable;

class LocalNotificationModel implements Serializable {
    public int requestCode;
    public long triggerAtMillis;
    public String title;
    public String message;
}
