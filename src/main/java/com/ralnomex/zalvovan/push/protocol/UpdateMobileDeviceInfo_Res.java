/*
 * Holds the server's reply to a mobile device info update, built either from a JSON message or
 * from an Android Parcel. The JSON constructor reads errorCode, mobileDeviceInfo and requestKey
 * from the msginfo object. writeToParcel and the private Parcel constructor carry the same four
 * fields in one fixed order, and CREATOR lets Android rebuild the object on the receiving side.
 */
package com.ralnomex.zalvovan.push.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UpdateMobileDeviceInfo_Res implements Parcelable {

	/**
	 * Holds the same text the constructors assign to msgId, but they use their own literal, so
	 * changing this constant alone does not change msgId.
	 */
	final static String MSG_ID = "NSP2::MS::UpdateMobileDeviceInfo_Res";
	public String msgId;
	public int errorCode;
	public MobileDeviceInfo mobileInfo;
	public int requestKey;

	public UpdateMobileDeviceInfo_Res() {
		this.msgId = "NSP2::MS::UpdateMobileDeviceInfo_Res";
		this.errorCode = 0;
		this.mobileInfo = new MobileDeviceInfo();
		this.requestKey = 0;
	}

	/**
	 * Every key is required: getJSONObject and getInt throw JSONException when msginfo or any of
	 * its three fields is missing, so a partial message fails construction instead of leaving
	 * defaults.
	 */
	public UpdateMobileDeviceInfo_Res(String jsonData) throws Exception {
		this.msgId = "NSP2::MS::UpdateMobileDeviceInfo_Res";
		JSONObject obj = new JSONObject(jsonData);
		JSONObject msgInfo = obj.getJSONObject("msginfo");
        this.errorCode = msgInfo.getInt("errorCode");
        this.mobileInfo = new MobileDeviceInfo(msgInfo.getJSONObject("mobileDeviceInfo"));
        this.requestKey = msgInfo.getInt("requestKey");
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\nmsgId: " + msgId);
		sb.append("\nerrorCode: " + errorCode);
		// mobileInfo is dereferenced directly, so an instance whose mobileInfo is null, such as
		// one read from a parcel that carried null, throws here.
		sb.append("\nmobileInfo: " + mobileInfo.toString());
		sb.append("\nrequestKey: " + requestKey);
		sb.append("\n}");
		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msgId);
		dest.writeInt(errorCode);
		// Parcel stores values by position, not by name, so this order must match the Parcel
		// constructor below exactly.
		dest.writeParcelable(mobileInfo, flags);
		dest.writeInt(requestKey);
	}

	public static final Creator<UpdateMobileDeviceInfo_Res> CREATOR = new Creator<UpdateMobileDeviceInfo_Res>() {
		@Override
		public UpdateMobileDeviceInfo_Res createFromParcel(Parcel source) {
			return new UpdateMobileDeviceInfo_Res(source);
		}

		@Override
		public UpdateMobileDeviceInfo_Res[] newArray(int size) {
			return new UpdateMobileDeviceInfo_Res[size];
		}
	};

	private UpdateMobileDeviceInfo_Res(Parcel in) {
		this.msgId = in.readString();
		this.errorCode = in.readInt();
		this.mobileInfo = in.readParcelable(MobileDeviceInfo.class.getClassLoader());
		this.requestKey = in.readInt();
	}
}
