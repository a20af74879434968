/*
 * Converts between a plain comma-separated list of values and a payload string of the form
 * "serviceUUID,charUUID:value,charUUID:value". generatorPayload builds that payload in the order
 * of the given characteristic list. getPayloadData checks the service UUID and entry count, then
 * returns the values in the order of the caller's list. Any failed check makes either method
 * return an empty string.
 */
package kr.co.seltetro.ShortRangeCommunications;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class N2PayloadUtil {

    public static String getPayloadData(String payload, String serviceUUID, ArrayList<String> characteristicUUIDList) {
        String dataString = "";

        if (payload == null || payload.equals("")) {
            return dataString;
        }

        if (serviceUUID == null || serviceUUID.equals("")) {
            return dataString;
        }

        if (characteristicUUIDList == null || characteristicUUIDList.size() == 0) {
            return dataString;
        }

        String[] datas = payload.split(",");
        // There must be one field for the service UUID plus one per characteristic, so two
        // characteristics need exactly three comma-separated fields.
        if (datas.length != characteristicUUIDList.size() + 1) {
            return dataString;
        }

        if (!datas[0].equals(serviceUUID)) {
            return dataString;
        }

        HashMap<String, String> dataMap = new HashMap<>();
        for (int i = 1; i < datas.length; i++) {
            String data = datas[i];
            // Entries that do not split into exactly two parts on ':' are skipped. A repeated
            // characteristic key keeps its last value.
            String[] split = data.split(":");
            if (split.length == 2) {
                dataMap.put(split[0], split[1]);
            }
        }

        ArrayList<String> payloadList = new ArrayList<>();
        for (String characteristicUUID : characteristicUUIDList) {
            String tmp = dataMap.get(characteristicUUID);
            // A single missing or empty value makes the whole result empty rather than partial.
            if (tmp == null || tmp.equals("")) {
                return "";
            }

            payloadList.add(tmp);
        }

        dataString = TextUtils.join(",", payloadList);

        return dataString;

    }

    public static String generatorPayload(String dataString, String serviceUUID, ArrayList<String> characteristicUUIDList) {

        String payload = "";

//      Input 데이터 검증
        if (dataString == null || dataString.equals("")) {
            return payload;
        }

        if (serviceUUID == null || serviceUUID.equals("")) {
            return payload;
        }

        if (characteristicUUIDList == null || characteristicUUIDList.size() == 0) {
            return payload;
        }

        String[] datas = dataString.split(",");
        // Values are matched to characteristics by position, so a value containing a comma shifts
        // the count and is rejected here.
        if (datas.length != characteristicUUIDList.size()) {
            return payload;
        }

        ArrayList<String> payloadList = new ArrayList<>();

        payloadList.add(serviceUUID); // service UUID 등록

        for (int i = 0; i < characteristicUUIDList.size(); i++) {
            // For list [A, B], data "1,2" and service S, the result is "S,A:1,B:2".
            String str = String.format("%s:%s", characteristicUUIDList.get(i), datas[i]);
            payloadList.add(str); // characteristic UUID:value 등록
        }

        payload = TextUtils.join(",", payloadList);

        return payload;
    }
}
