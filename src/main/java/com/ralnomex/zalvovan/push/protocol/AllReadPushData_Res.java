/*
 * Holds the server's reply to the all-read request. It carries an error code, the echoed service
 * code, device key, CN and userKey, and an integer requestKey. It can be built empty, from
 * explicit values, from reply JSON, or from a Parcel. It has no JSON writer, so data only flows
 * into it. The JSON and value constructors set msgId to the constant instead of reading it from
 * input; only the Parcel constructor takes it from the stream.
 */
package com.ralnomex.zalvovan.push.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 클라이언트가 푸시메시지를 모두 읽었음을 서버에 알림.
 */

public class AllReadPushData_Res implements Parcelable {

    static final String MSG_ID = "NSP2::MS::AllReadPushData_Res";
    public String msgId;
    // msg info
    public int errorCode;
    public String serviceCode;
    public String deviceKey;
    public String CN;
    public String userKey;
    public int requestKey;

    /**
     * The strings start empty rather than null and both ints start at 0, so toString never prints
     * null for a default instance.
     */
    public AllReadPushData_Res() {
        msgId = MSG_ID;
        errorCode = 0;
        serviceCode = new String();
        deviceKey = new String();
        CN = new String();
        userKey = new String();
        requestKey = 0;
    }

    /**
     * Stores the arguments by reference without copying, so a null argument stays null, unlike
     * with the no-argument constructor.
     */
    public AllReadPushData_Res(int _errorCode,
                               String _serviceCode,
                               String _deviceKey,
                               String _CN,
                               String _userKey,
                               int _requestKey) {
        msgId = MSG_ID;

        errorCode = _errorCode;
        serviceCode = _serviceCode;
        deviceKey = _deviceKey;
        CN = _CN;
        userKey = _userKey;
        requestKey = _requestKey;
    }

    /**
     * Expects the fields inside a "msginfo" object. Unparsable text, a missing msginfo, or any
     * missing key makes org.json throw JSONException, so no half-filled object is returned. The
     * top-level msgid in the text is never checked.
     */
    public AllReadPushData_Res(String jsonData) throws Exception {
        msgId = MSG_ID;

        JSONObject jObj = new JSONObject(jsonData);
        JSONObject msgInfo = jObj.getJSONObject("msginfo");

        errorCode = msgInfo.getInt("errorCode");
        serviceCode = msgInfo.getString("serviceCode");
        deviceKey = msgInfo.getString("deviceKey");
        CN = msgInfo.getString("CN");
        userKey = msgInfo.getString("userKey");
        requestKey = msgInfo.getInt("requestKey");

    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer("{");
        buffer.append("\nmsgId: " + msgId);
        buffer.append("\nerrorCode: " + errorCode);
        buffer.append("\nserviceCode: " + serviceCode);
        buffer.append("\ndeviceKey: " + deviceKey);
        buffer.append("\nCN: " + CN);
        buffer.append("\nuserKey: " + userKey);
        buffer.append("\nrequestKey: " + requestKey);
        buffer.append("\n}");
        return buffer.toString();
    }
/*
{
	"msgid" : "NSP2::MS::AllReadPushData_Res",
	"msginfo" :
	{
		"errorCode" : 0,
		"serviceCode" : "__SERVICE_CODE__",
		"deviceKey" : "__DEVICE_KEY__",
		"CN" : "",
		"userKey" : "",
		"requestKey" : 2
	}
}
*/
    /**
     * Parcelable
     */
    public static final Parcelable.Creator<AllReadPushData_Res> CREATOR = new Parcelable.Creator<AllReadPushData_Res>() {
        public AllReadPushData_Res createFromParcel(Parcel in) {return new AllReadPushData_Res(in);}
        public AllReadPushData_Res[] newArray(int size) {return new AllReadPushData_Res[size];}
    };
    @Override
    public int describeContents() {return 0;}
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // Strings and ints are interleaved here. The private constructor reads them back in
        // exactly this order, so a new field must be added at the same position in both places.
        dest.writeString(msgId);
        dest.writeInt(errorCode);
        dest.writeString(serviceCode);
        dest.writeString(deviceKey);
        dest.writeString(CN);
        dest.writeString(userKey);
        dest.writeInt(requestKey);
    }
    private AllReadPushData_Res(Parcel in) {
        msgId = in.readString();
        errorCode = in.readInt();
        serviceCode = in.readString();
        deviceKey = in.readString();
        CN = in.readString();
        userKey = in.readString();
        requestKey = in.readInt();
    }
}
