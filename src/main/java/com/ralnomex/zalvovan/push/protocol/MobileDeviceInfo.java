/*
 * Describes the handset to the push server: firmware and OS versions, device key, model name,
 * device type, MAC address and SIM operator name. Values come from explicit strings, from JSON
 * text or a JSONObject (both routed through parsedJsonData), or from a Parcel. They leave either
 * as a JSONObject through toJsonObject or as a Parcel. The request and response classes nest this
 * record under the key "mobileDeviceInfo" and rebuild it from that same key.
 */
package com.ralnomex.zalvovan.push.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileDeviceInfo implements Parcelable {
	public String deviceFirmwareVersion;		// 단말 펌웨어 버젼
	public String deviceKey;					// 단말 식별자
	public String deviceModelName;				// 단말 모델
	public String deviceOSVersion;				// 단말 OS version
	public int deviceType;    					// 0=mobile 1=pc	(현재 mobile만 지원)
	public String macAddress;					// MAC 주소
	public String simOperatorName;				// sim operate name

	/**
	 * Every string starts empty and deviceType starts at 0, so toJsonObject on a default instance
	 * emits all seven keys with non-null values.
	 */
	public MobileDeviceInfo() {
		deviceFirmwareVersion = new String();
		deviceKey = new String();
		deviceModelName = new String();
		deviceOSVersion = new String();
		deviceType = 0;
		macAddress = new String();
		simOperatorName = new String();
	}

	/**
	 * deviceType is not a parameter and is fixed at 0. Arguments are kept by reference. A null
	 * argument makes that key disappear from toJsonObject's output, because JSONObject.put with a
	 * null value removes the key.
	 */
	public MobileDeviceInfo(String _deviceFirmwareVersion,
							String _deviceKey,
							String _deviceModelName,
							String _deviceOSVersion,
							String _macAddress,
							String _simOperatorName) {

		deviceFirmwareVersion = _deviceFirmwareVersion;
		deviceKey =_deviceKey;
		deviceModelName = _deviceModelName;
		deviceOSVersion = _deviceOSVersion;
		deviceType = 0;
		macAddress = _macAddress;
		simOperatorName = _simOperatorName;
	}

	/**
	 * All seven keys are required: getString and getInt throw JSONException when one is absent,
	 * and a non-numeric deviceType also fails. The exception propagates out of both JSON
	 * constructors, so the caller gets no object.
	 */
	private void parsedJsonData(JSONObject jData) throws Exception {
		deviceFirmwareVersion = jData.getString("deviceFirmwareVersion");
		deviceKey = jData.getString("deviceKey");
		deviceModelName = jData.getString("deviceModelName");
		deviceOSVersion = jData.getString("deviceOSVersion");
		deviceType = jData.getInt("deviceType");
		macAddress = jData.getString("macAddress");
		simOperatorName = jData.getString("simOperatorName");
	}

	public MobileDeviceInfo(String jsonData) throws Exception {
		JSONObject jObj = new JSONObject(jsonData);
		parsedJsonData(jObj);
	}

	public MobileDeviceInfo(JSONObject jsonData) throws Exception {
		parsedJsonData(jsonData);
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer("{");
		buffer.append("\ndeviceFirmwareVersion: " + deviceFirmwareVersion);
		buffer.append("\ndeviceKey: " + deviceKey);
		buffer.append("\ndeviceModelName: " + deviceModelName);
		buffer.append("\ndeviceOSVersion: " + deviceOSVersion);
		buffer.append("\ndeviceType: " + deviceType);
		buffer.append("\nmacAddress: " + macAddress);
		buffer.append("\nsimOperatorName: " + simOperatorName);
		buffer.append("\n}");

		return buffer.toString();
	}

	/**
	 * Builds a fresh JSONObject on each call, so callers can nest it into a larger request without
	 * sharing state with this record.
	 */
	public JSONObject toJsonObject() {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("deviceFirmwareVersion", deviceFirmwareVersion);
			jObj.put("deviceKey", deviceKey);
			jObj.put("deviceModelName", deviceModelName);
			jObj.put("deviceOSVersion", deviceOSVersion);
			jObj.put("deviceType", deviceType);
			jObj.put("macAddress", macAddress);
			jObj.put("simOperatorName", simOperatorName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}

	////////////////////////////////////////////
	// Parcelable
	////////////////////////////////////////////
	public static final Creator<MobileDeviceInfo> CREATOR = new Creator<MobileDeviceInfo>() {
		public MobileDeviceInfo createFromParcel(Parcel source) {
			return new MobileDeviceInfo(source);
		}

		public MobileDeviceInfo[] newArray(int size) {
			return new MobileDeviceInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads the fields in the same order writeToParcel writes them, with deviceType as the only
	 * int at the fifth position. Reordering either side shifts every later value.
	 */
	private MobileDeviceInfo(Parcel in) {
		deviceFirmwareVersion = in.readString();
		deviceKey = in.readString();
		deviceModelName = in.readString();
		deviceOSVersion = in.readString();
		deviceType = in.readInt();
		macAddress = in.readString();
		simOperatorName = in.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(deviceFirmwareVersion);
		dest.writeString(deviceKey);
		dest.writeString(deviceModelName);
		dest.writeString(deviceOSVersion);
		dest.writeInt(deviceType);
		dest.writeString(macAddress);
		dest.writeString(simOperatorName);
	}
}
