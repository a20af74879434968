/*
 * Holds the server's reply to the registration request: an error code, the device and push records
 * as the server returns them, and a requestKey. It is built empty, from reply JSON, or from a
 * Parcel. The JSON path hands each nested object to the JSONObject constructor of MobileDeviceInfo
 * or PushInfo. There is no JSON writer, only toString for logging.
 */
package com.ralnomex.zalvovan.push.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 설치된 디바이스의 푸시 정보와 디바이스 정보를 등록함.
 */
public class RegisterPushInfo_Res implements Parcelable {
    static final String MSG_ID = "NSP2::MS::RegisterPushInfo_Res";
    public String msgId;
    // msg info
    public int errorCode;
    public MobileDeviceInfo mobileInfo;
    public PushInfo pushInfo;
    public int requestKey;

    /**
     * Non-null empty parts let toString run on a default instance without a NullPointerException.
     */
    public RegisterPushInfo_Res() {
        msgId = MSG_ID;

        errorCode = 0;
        requestKey = 0;

        pushInfo = new PushInfo();
        mobileInfo = new MobileDeviceInfo();
    }

    /**
     * Reads everything from the "msginfo" object. The nested constructors throw if any of their
     * seven keys is missing, and that exception propagates out of this one. For example, a reply
     * whose pushInfo lacks version yields no object.
     */
    public RegisterPushInfo_Res(String jsonData) throws Exception {
        msgId = MSG_ID;

        JSONObject jObj = new JSONObject(jsonData);
        JSONObject msgInfo = jObj.getJSONObject("msginfo");

        errorCode = msgInfo.getInt("errorCode");
        mobileInfo = new MobileDeviceInfo(msgInfo.getJSONObject("mobileDeviceInfo"));
        pushInfo = new PushInfo(msgInfo.getJSONObject("pushInfo"));

        requestKey = msgInfo.getInt("requestKey");
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer("{");
        buffer.append("\nmsgId: " + msgId);
        buffer.append("\nerrorCode: " + errorCode);
        buffer.append("\nmobileInfo: " + mobileInfo.toString());
        buffer.append("\npushInfo: " + pushInfo.toString());
        buffer.append("\nrequestKey: " + requestKey);
        buffer.append("\n}");
        return buffer.toString();
    }

    /*
    {
    	"msgid" : "NSP2::MS::RegisterPushInfo_Res",
    	"msginfo" :
    	{
    		"errorCode" : 0,
    		"pushInfo" :
    		{
    			"pushRegistrationID" : "__REGISTRATION_ID__",
    			"pushAllowFlag" : 0,
    			"serviceCode" : "__SERVICE_CODE__",
    			"version" : "0.1",
    			"CN" : "",
    			"pushServiceType" : 0,
    			"userKey" : ""
    		},
    		"mobileDeviceInfo" :
    		{
    			"deviceFirmwareVersion" : "6.0",
    			"deviceKey" : "__DEVICE_KEY__",
    			"deviceModelName" : "__MODE__",
    			"deviceOSVersion" : "6.0",
    			"deviceType" : 0,
    			"macAddress" : "__MAC_ADDRESS__",
    			"simOperatorName" : "__NAME__"
    		},
    		"requestKey" : 1
    	}
    }
    */

    /**
     * Parcelable
     */
    public static final Parcelable.Creator<RegisterPushInfo_Res> CREATOR = new Parcelable.Creator<RegisterPushInfo_Res>() {
        public RegisterPushInfo_Res createFromParcel(Parcel in) {return new RegisterPushInfo_Res(in);}
        public RegisterPushInfo_Res[] newArray(int size) {return new RegisterPushInfo_Res[size];}
    };
    @Override
    public int describeContents() {return 0;}
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // The two nested records sit between the two ints. The Parcel constructor mirrors this
        // sequence exactly, and its class loaders let readParcelable find each record's CREATOR.
        dest.writeString(msgId);
        dest.writeInt(errorCode);
        dest.writeParcelable(mobileInfo, flag);
        dest.writeParcelable(pushInfo, flag);
        dest.writeInt(requestKey);
    }
    private RegisterPushInfo_Res(Parcel in) {
        msgId = in.readString();
        errorCode = in.readInt();
        mobileInfo = in.readParcelable(MobileDeviceInfo.class.getClassLoader());
        pushInfo = in.readParcelable(PushInfo.class.getClassLoader());
        requestKey = in.readInt();
    }
}
