/*
 * Carries the app's push registration to the server: registration ID, allow flag, service type,
 * service code, app version, plus CN and userKey strings. It has the same shape as
 * MobileDeviceInfo: constructors for defaults, explicit values, JSON text or a JSONObject, and a
 * Parcel, with toJsonObject for output. RegisterPushInfo_Req nests it under "pushInfo", and
 * RegisterPushInfo_Res rebuilds it from that same key.
 */
package com.ralnomex.zalvovan.push.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PushInfo implements Parcelable {
	public String CN;
	public int pushAllowFlag;	// 푸시 사용여부. 0=거부 1=사용
	public String pushRegistrationID;	// 통합 푸시 ID. GCM, SPNS 등
	public int pushServiceType;			// 푸시 서비스 종류
	public String serviceCode;			// 서비스 코드(푸시 앱 키)
	public String userKey;
	public String version;				// 앱 버젼

	/**
	 * Empty strings and zero ints keep every key present and non-null in toJsonObject. With the
	 * allow flag at 0, a default instance reports push as refused.
	 */
	public PushInfo() {
		CN = "";
		pushAllowFlag = 0;
		pushRegistrationID = "";
		pushServiceType = 0;
		serviceCode = "";
		userKey = "";
		version = "";
	}

	/**
	 * CN and userKey are set empty and pushServiceType is set to 0 here. For example, new
	 * PushInfo("R", 1, "S", "1.0") serializes with pushRegistrationID R, pushAllowFlag 1,
	 * serviceCode S and version 1.0, plus empty CN and userKey and pushServiceType 0.
	 */
	public PushInfo(String _pushRegistrationID,
					int _pushAllowFlag,
					String _serviceCode,
					String _version) {
		CN = "";
		pushAllowFlag = _pushAllowFlag;
		pushRegistrationID = _pushRegistrationID;
		pushServiceType = 0;
		serviceCode = _serviceCode;
		userKey = "";
		version = _version;
	}

	/**
	 * Every key is required. A missing key, or a non-numeric pushAllowFlag or pushServiceType,
	 * throws JSONException out of the calling constructor.
	 */
	private void parsedJsonData(JSONObject jData) throws Exception {
		CN = jData.getString("CN");
		pushAllowFlag = jData.getInt("pushAllowFlag");
		pushRegistrationID = jData.getString("pushRegistrationID");
		pushServiceType = jData.getInt("pushServiceType");
		serviceCode = jData.getString("serviceCode");
		userKey = jData.getString("userKey");
		version = jData.getString("version");
	}

	public PushInfo(String jsonData) throws Exception {
		JSONObject jObj = new JSONObject(jsonData);
		parsedJsonData(jObj);
	}

	public PushInfo(JSONObject jsonData) throws Exception {
		parsedJsonData(jsonData);
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer("{");
		buffer.append("\nCN: " + CN);
		buffer.append("\npushAllowFlag: " + pushAllowFlag);
		buffer.append("\npushRegistrationID: " + pushRegistrationID);
		buffer.append("\npushServiceType: " + pushServiceType);
		buffer.append("\nserviceCode: " + serviceCode);
		buffer.append("\nuserKey: " + userKey);
		buffer.append("\nversion: " + version);
		buffer.append("\n}");

		return buffer.toString();
	}

	public JSONObject toJsonObject() {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("CN", CN);
			jObj.put("pushAllowFlag", pushAllowFlag);
			jObj.put("pushRegistrationID", pushRegistrationID);
			jObj.put("pushServiceType", pushServiceType);
			jObj.put("serviceCode", serviceCode);
			jObj.put("userKey", userKey);
			jObj.put("version", version);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}

	////////////////////////////////////////////
	// Parcelable
	////////////////////////////////////////////
	public static final Creator<PushInfo> CREATOR = new Creator<PushInfo>() {
		public PushInfo createFromParcel(Parcel source) {
			return new PushInfo(source);
		}

		public PushInfo[] newArray(int size) {
			return new PushInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Must mirror writeToParcel, where the two ints sit at the second and fourth positions between
	 * the strings.
	 */
	private PushInfo(Parcel in) {
		CN = in.readString();
		pushAllowFlag = in.readInt();
		pushRegistrationID = in.readString();
		pushServiceType = in.readInt();
		serviceCode = in.readString();
		userKey = in.readString();
		version = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(CN);
		dest.writeInt(pushAllowFlag);
		dest.writeString(pushRegistrationID);
		dest.writeInt(pushServiceType);
		dest.writeString(serviceCode);
		dest.writeString(userKey);
		dest.writeString(version);
	}
}
