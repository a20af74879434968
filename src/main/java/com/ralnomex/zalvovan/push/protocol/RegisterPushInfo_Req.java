/*
 * Builds the registration request that sends the device's push details and handset details to the
 * server in one message. It composes one PushInfo and one MobileDeviceInfo, which callers supply
 * through the constructor or the setters. toJsonQueryString places each part's toJsonObject result
 * inside a "query" object. For IPC, the message id is written first, followed by the two parts as
 * nested Parcelables.
 */
package com.ralnomex.zalvovan.push.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 설치된 디바이스의 푸시 정보와 디바이스 정보를 등록함.
 */
public class RegisterPushInfo_Req implements PushRequest_Msg, Parcelable {
    /**
     * Both public constructors copy this into msgId, and getMsgId returns it. The JSON writes it
     * under the lowercase key "msgid".
     */
    public static final String MSG_ID = "NSP2::MS::RegisterPushInfo_Req";
    public String msgId;
    // query
    public MobileDeviceInfo mobileInfo;
    public PushInfo pushInfo;

    /**
     * Starts with empty but non-null parts, so toString and toJsonQueryString work before the
     * setters are called.
     */
    public RegisterPushInfo_Req() {
        msgId = MSG_ID;

        pushInfo = new PushInfo();
        mobileInfo = new MobileDeviceInfo();
    }

    /**
     * Keeps the given objects by reference, so later changes to them appear in the JSON. A null
     * part makes toString and toJsonQueryString throw NullPointerException.
     */
    public RegisterPushInfo_Req(MobileDeviceInfo _mobileInfo, PushInfo _pushInfo) {
        msgId = MSG_ID;

        mobileInfo = _mobileInfo;
        pushInfo = _pushInfo;
    }

    public void setMobileDeviceInfo(MobileDeviceInfo _mobileInfo) {mobileInfo = _mobileInfo;}
    public void setPushInfo(PushInfo _pushInfo) {pushInfo = _pushInfo;}

    @Override
    public String getMsgId() {   return msgId; }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer("{");
        buffer.append("\nmsgId: " + msgId);
        buffer.append("\nmobileInfo: " + mobileInfo.toString());
        buffer.append("\npushInfo: " + pushInfo.toString());
        buffer.append("\n}");
        return buffer.toString();
    }

    @Override
    public String toJsonQueryString() {
        JSONObject jObj = new JSONObject();

        try {
            jObj.put("msgid", msgId);

            JSONObject query = new JSONObject();
            // The wire key for mobileInfo is "mobileDeviceInfo", not the field name.
            // RegisterPushInfo_Res reads the same two keys back.
            query.put("pushInfo", pushInfo.toJsonObject());
            query.put("mobileDeviceInfo", mobileInfo.toJsonObject());
            jObj.put("query", query);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jObj.toString();
    }

    /*
    {
        "msgid" : "NSP2::MS::RegisterPushInfo_Req",
        "query":
        {
            "pushInfo":
            {
                "pushRegistrationID" : "__REGISTRATION_ID__",
                "pushAllowFlag" : 0,
                "serviceCode" : "__SERVICE_CODE__",
                "version" : "1.0",
                "CN" : "",
                "pushServiceType" : 0,
                "userKey" : ""
            },
            "mobileDeviceInfo" :
            {
                "deviceFirmwareVersion" : "__VERSION__",
                "deviceKey" : "",
                "deviceModelName" : "__MODE__",
                "deviceOSVersion" : "__VERSION__",
                "deviceType" : 0,
                "macAddress" : "",
                "simOperatorName" : "__NAME__"
            }
        }
    }
    */

    /**
     * Parcelable
     */
    public static final Parcelable.Creator<RegisterPushInfo_Req> CREATOR = new Parcelable.Creator<RegisterPushInfo_Req>() {
        public RegisterPushInfo_Req createFromParcel(Parcel in) {return new RegisterPushInfo_Req(in);}
        public RegisterPushInfo_Req[] newArray(int size) {return new RegisterPushInfo_Req[size];}
    };
    @Override
    public int describeContents() {return 0;}
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(msgId);
        // writeParcelable records each object's class name before its fields. That is why the
        // reader passes class loaders that can resolve MobileDeviceInfo and PushInfo, and it must
        // read the two parts in this same order.
        dest.writeParcelable(mobileInfo, flag);
        dest.writeParcelable(pushInfo, flag);
    }
    private RegisterPushInfo_Req(Parcel in) {
        msgId = in.readString();
        mobileInfo = in.readParcelable(MobileDeviceInfo.class.getClassLoader());
        pushInfo = in.readParcelable(PushInfo.class.getClassLoader());
    }
}
