/*
 * Holds the server's reply to a push info update, parsed from a JSON message or rebuilt from an
 * Android Parcel. Parsing tolerates a missing msginfo object and a missing pushInfo entry. Any
 * msginfo that is present must carry errorCode, deviceKey and requestKey, or getInt and getString
 * throw. writeToParcel and the private Parcel constructor carry the five fields in one shared
 * order.
 */
package com.ralnomex.zalvovan.push.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UpdatePushInfo_Res implements Parcelable {

	static final String MSG_ID = "NSP2::MS::UpdatePushInfo_Res";
	public String msgId;
	public int errorCode;
	public String deviceKey;
	public PushInfo pushInfo;
	public int requestKey;

	/**
	 * deviceKey is left null here, while pushInfo gets an empty PushInfo.
	 */
	public UpdatePushInfo_Res() {
		this.msgId = "NSP2::MS::UpdatePushInfo_Res";
		this.errorCode = 0;
		this.pushInfo = new PushInfo();
		this.requestKey = 0;
	}

	public UpdatePushInfo_Res(String jsonData) throws Exception {
		JSONObject obj = new JSONObject(jsonData);

		msgId = MSG_ID;
		// Without msginfo the object keeps Java defaults: errorCode and requestKey are 0, and
		// deviceKey and pushInfo are null. msgId is still set just above.
		if(obj.has("msginfo")){
			JSONObject msgInfo = obj.getJSONObject("msginfo");
			this.errorCode = msgInfo.getInt("errorCode");
			this.deviceKey = msgInfo.getString("deviceKey");
			// A missing pushInfo key yields an empty PushInfo rather than null, so only the
			// no-msginfo case leaves pushInfo null.
			if(msgInfo.has("pushInfo"))
				this.pushInfo = new PushInfo(msgInfo.getJSONObject("pushInfo"));
			else
				this.pushInfo = new PushInfo();
			this.requestKey = msgInfo.getInt("requestKey");
		}
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\nmsgId: " + msgId);
		sb.append("\nerrorCode: " + errorCode);
		sb.append("\ndeviceKey: " + deviceKey);
		// pushInfo is concatenated rather than passed to toString(), so a null pushInfo prints as
		// null instead of throwing.
		sb.append("\npushInfo: " + pushInfo);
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
		// deviceKey is written before errorCode and read back in that same order below, so both
		// sides must change together.
		dest.writeString(msgId);
		dest.writeString(deviceKey);
		dest.writeInt(errorCode);
		dest.writeParcelable(pushInfo, flags);
		dest.writeInt(requestKey);
	}

	public static final Creator<UpdatePushInfo_Res> CREATOR = new Creator<UpdatePushInfo_Res>() {
		@Override
		public UpdatePushInfo_Res createFromParcel(Parcel source) {
			return new UpdatePushInfo_Res(source);
		}

		@Override
		public UpdatePushInfo_Res[] newArray(int size) {
			return new UpdatePushInfo_Res[size];
		}
	};

	private UpdatePushInfo_Res(Parcel in) {
		this.msgId = in.readString();
		this.deviceKey = in.readString();
		this.errorCode = in.readInt();
		this.pushInfo = in.readParcelable(PushInfo.class.getClassLoader());
		this.requestKey = in.readInt();
	}
}
