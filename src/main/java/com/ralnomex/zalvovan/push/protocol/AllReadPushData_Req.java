/*
 * Builds the client request that tells the push server every push message has been read. It
 * carries a service code, a device key, and CN and userKey strings that neither constructor fills.
 * Callers construct it and then call toJsonQueryString to get the text sent on the wire; toString
 * gives a multi-line dump for logs. The object can also cross component boundaries as a Parcel.
 * For that, writeToParcel and the private Parcel constructor must handle the five strings in the
 * same order.
 */
package com.ralnomex.zalvovan.push.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 클라이언트가 푸시메시지를 모두 읽었음을 서버에 알림.
 */

public class AllReadPushData_Req implements PushRequest_Msg, Parcelable {

    /**
     * Both public constructors copy this into msgId, so instances built by them report it from
     * getMsgId. The JSON writes it under the lowercase key "msgid", not the field name.
     */
    public static final String MSG_ID = "NSP2::MS::AllReadPushData_Req";
    public String msgId;
    // query
    public String serviceCode;
    public String deviceKey;
    public String CN;
    public String userKey;

    /**
     * A null _serviceCode makes new String throw NullPointerException. The other three strings
     * start empty rather than null, so the JSON query always carries a string for them.
     */
    public AllReadPushData_Req(String _serviceCode) {
        msgId = MSG_ID;
        serviceCode = new String(_serviceCode);
        deviceKey = new String();
        CN = new String();
        userKey = new String();
    }

    public AllReadPushData_Req(String _serviceCode, String _deviceKey) {
        msgId = MSG_ID;
        serviceCode = new String(_serviceCode);
        deviceKey = new String(_deviceKey);
        CN = new String();
        userKey = new String();
    }

    @Override
    public String getMsgId() {   return msgId; }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer("{");
        buffer.append("\nmsgId: " + msgId);
        buffer.append("\nserviceCode: " + serviceCode);
        buffer.append("\ndeviceKey: " + deviceKey);
        buffer.append("\nCN: " + CN);
        buffer.append("\nuserKey: " + userKey);
        buffer.append("\n}");
        return buffer.toString();
    }

    @Override
    public String toJsonQueryString() {
        JSONObject jObj = new JSONObject();

        try {
            jObj.put("msgid", msgId);

            // The fields are nested one level down under "query". For example, new
            // AllReadPushData_Req("S", "D") yields serviceCode S, deviceKey D, and empty CN and
            // userKey.
            JSONObject query = new JSONObject();
            query.put("serviceCode", serviceCode);
            query.put("deviceKey", deviceKey);
            query.put("CN", CN);
            query.put("userKey", userKey);
            jObj.put("query", query);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jObj.toString();
    }
/*
{
	"msgid":"NSP2::MS::AllReadPushData_Req",
	"query":
	{
		"serviceCode":"__SERVICE_CODE__",
		"deviceKey":"1234567890",
		"CN":"",
		"userKey":""
	}
}
*/
    /**
     * Parcelable
     */
    public static final Parcelable.Creator<AllReadPushData_Req> CREATOR = new Parcelable.Creator<AllReadPushData_Req>() {
        public AllReadPushData_Req createFromParcel(Parcel in) {return new AllReadPushData_Req(in);}
        public AllReadPushData_Req[] newArray(int size) {return new AllReadPushData_Req[size];}
    };
    @Override
    public int describeContents() {return 0;}
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // Parcel reads values back by position, not by name, so this sequence must match the
        // private constructor below exactly.
        dest.writeString(msgId);
        dest.writeString(serviceCode);
        dest.writeString(deviceKey);
        dest.writeString(CN);
        dest.writeString(userKey);
    }
    private AllReadPushData_Req(Parcel in) {
        msgId = in.readString();
        serviceCode = in.readString();
        deviceKey = in.readString();
        CN = in.readString();
        userKey = in.readString();
    }
}
