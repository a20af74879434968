/*
 * Builds the request that sends updated handset details to the push server, holding only a
 * MobileDeviceInfo. Callers supply the record through the constructor or setMobileDeviceInfo and
 * then call toJsonQueryString. That method nests the record's toJsonObject result under "query"
 * and then "mobileDeviceInfo". The Parcel path writes the message id first and then the record.
 */
package com.ralnomex.zalvovan.push.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 설치된 디바이스의 디바이스 정보를 업데이트함.
 */
public class UpdateMobileDeviceInfo_Req implements PushRequest_Msg, Parcelable {
    public static final String MSG_ID = "NSP2::MS::UpdateMobileDeviceInfo_Req";
    public String msgId;
    // query
    public MobileDeviceInfo mobileInfo;

    /**
     * The empty record keeps toString and toJsonQueryString from dereferencing null. Its fields
     * serialize as empty strings and deviceType 0.
     */
    public UpdateMobileDeviceInfo_Req() {
        msgId = MSG_ID;

        mobileInfo = new MobileDeviceInfo();
    }

    /**
     * The record is held by reference, not copied. Passing null here or to the setter makes
     * toString and toJsonQueryString throw NullPointerException.
     */
    public UpdateMobileDeviceInfo_Req(MobileDeviceInfo _mobileInfo) {
        msgId = MSG_ID;

        mobileInfo = _mobileInfo;
    }

    public void setMobileDeviceInfo(MobileDeviceInfo _mobileInfo) {mobileInfo = _mobileInfo;}

    @Override
    public String getMsgId() {   return msgId; }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer("{");
        buffer.append("\nmsgId: " + msgId);
        buffer.append("\nmobileInfo: " + mobileInfo.toString());
        buffer.append("\n}");
        return buffer.toString();
    }

    @Override
    public String toJsonQueryString() {
        JSONObject jObj = new JSONObject();

        try {
            // For a record with deviceKey K, the result holds msgid plus
            // query.mobileDeviceInfo.deviceKey K, alongside the record's other six keys.
            jObj.put("msgid", msgId);

            JSONObject query = new JSONObject();
            query.put("mobileDeviceInfo", mobileInfo.toJsonObject());
            jObj.put("query", query);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jObj.toString();
    }

    /*
    {
        "msgid" : "NSP2::MS::UpdateMobileDeviceInfo_Req",
        "query":
        {
            "mobileDeviceInfo" :
            {
                "deviceFirmwareVersion" : "__VERSION__",
                "deviceKey" : "1234567890",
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
    public static final Parcelable.Creator<UpdateMobileDeviceInfo_Req> CREATOR = new Parcelable.Creator<UpdateMobileDeviceInfo_Req>() {
        public UpdateMobileDeviceInfo_Req createFromParcel(Parcel in) {return new UpdateMobileDeviceInfo_Req(in);}
        public UpdateMobileDeviceInfo_Req[] newArray(int size) {return new UpdateMobileDeviceInfo_Req[size];}
    };
    @Override
    public int describeContents() {return 0;}
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(msgId);
        dest.writeParcelable(mobileInfo, flag);
    }
    /**
     * Reads the id and then the record, in the order writeToParcel wrote them. The
     * MobileDeviceInfo class loader lets the Parcel resolve the record's CREATOR.
     */
    private UpdateMobileDeviceInfo_Req(Parcel in) {
        msgId = in.readString();
        mobileInfo = in.readParcelable(MobileDeviceInfo.class.getClassLoader());
    }
}
