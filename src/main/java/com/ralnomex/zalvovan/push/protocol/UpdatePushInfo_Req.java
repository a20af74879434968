/*
 * Builds the request that sends a device key and its push settings to the server. Callers fill
 * deviceKey and pushInfo through a constructor or the setters. toJsonQueryString then turns them
 * into JSON text, with msgid at the top and the two values nested under query. The same three
 * fields also travel through an Android Parcel, written and read back in one fixed order.
 */
package com.ralnomex.zalvovan.push.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePushInfo_Req implements PushRequest_Msg, Parcelable {
	public static final String MSG_ID = "NSP2::MS::UpdatePushInfo_Req";
	public String msgId;
	public String deviceKey;
	public PushInfo pushInfo;

	public UpdatePushInfo_Req() {
		this.msgId = "NSP2::MS::UpdatePushInfo_Req";
		// deviceKey starts as an empty string rather than null, and pushInfo is a fresh PushInfo,
		// so toString and toJsonQueryString do not hit a null pushInfo.
		this.deviceKey = "";
		this.pushInfo = new PushInfo();
	}

	/**
	 * Both arguments are stored as given without null checks; a null pushInfo makes toString and
	 * toJsonQueryString throw NullPointerException.
	 */
	public UpdatePushInfo_Req(String deviceKey, PushInfo pushInfo) {
		this.msgId = "NSP2::MS::UpdatePushInfo_Req";
		this.deviceKey = deviceKey;
		this.pushInfo = pushInfo;
	}

	@Override
	public String getMsgId() {
		return msgId;
	}

	public void setDeviceKey(String deviceKey){
		this.deviceKey = deviceKey;
	} 

	public void setPushInfo(PushInfo pushInfo){
		this.pushInfo = pushInfo;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\nmsgId: " + msgId);
		sb.append("\ndeviceKey: " + deviceKey);
		sb.append("\npushInfo: " + pushInfo.toString());
		sb.append("\n}");
		return sb.toString();
	}

	@Override
	public String toJsonQueryString() {

		// The result has the shape {"msgid": msgId, "query": {"deviceKey": ..., "pushInfo":
		// <PushInfo.toJsonObject()>}}.
		JSONObject obj = new JSONObject();

		try {
			obj.put("msgid", this.msgId);

			JSONObject query = new JSONObject();
			query.put("deviceKey", this.deviceKey);
			query.put("pushInfo", this.pushInfo.toJsonObject());

			obj.put("query", query);
		} catch (JSONException e) {
			// A JSONException is only printed, and the method still returns whatever keys were
			// added before the failure, so callers never see an exception from this path.
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of the three writes must match the reads in the private Parcel constructor.
		dest.writeString(msgId);
		dest.writeString(deviceKey);
		dest.writeParcelable(pushInfo, flags);
	}

	public static final Creator<UpdatePushInfo_Req> CREATOR = new Creator<UpdatePushInfo_Req>() {
		@Override
		public UpdatePushInfo_Req createFromParcel(Parcel source) {
			return new UpdatePushInfo_Req(source);
		}

		@Override
		public UpdatePushInfo_Req[] newArray(int size) {
			return new UpdatePushInfo_Req[size];
		}
	};

	private UpdatePushInfo_Req(Parcel in) {
		this.msgId = in.readString();
		this.deviceKey = in.readString();
		this.pushInfo = in.readParcelable(PushInfo.class.getClassLoader());
	}
}
