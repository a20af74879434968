/*
 * Derives UUID-formatted strings from the MD5 hash of a key, so the same key always gives the same
 * UUID. A characteristic UUID hashes the key with its decimal id appended. An empty key or a
 * failed hash gives null.
 */
package kr.co.seltetro.ShortRangeCommunications;

import java.security.MessageDigest;

public class N2UUIDGenerator {
    public static String generateServiceUUID(String key) {
        return generateUUIDUsedMD5(key);
    }

    public static String generateCharacteristicUUID(String key, int id) {
        // For key "abc" and id 1, the string hashed is "abc1".
        return generateUUIDUsedMD5(key + String.valueOf(id));
    }

    private static String generateUUIDUsedMD5(String key) {
        String uuid = null;
        // The do/while(false) lets each failed check break straight to the return with uuid still
        // null.
        do {
            if (key == null || key.equals("")) {
                break;
            }

            String md5 = getMD5String(key);
            if (md5 == null || md5.equals("")) {
                break;
            }

            if (md5.length() != 32) {
                break;
            }

            // Splits the 32 hex digits into groups of 8-4-4-4-12, giving 36 characters with four
            // hyphens.
            uuid = String.format("%s-%s-%s-%s-%s", md5.substring(0,8), md5.substring(8,12), md5.substring(12,16), md5.substring(16,20), md5.substring(20));
            if (uuid.length() != 36) {
                uuid = null;
            }
        } while (false);

        return uuid;
    }

    private static String getMD5String(String key) {
        String md5 = null;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(key.getBytes());

            byte[] byteData = md.digest();
            StringBuffer sb = new StringBuffer();
            for (byte byteDatum : byteData) {
                // Adding 0x100 forces three hex digits, and substring(1) keeps the last two, so
                // byte 0x0a becomes "10a" and then "0a".
                sb.append(Integer.toString((byteDatum & 0xff) + 0x100, 16).substring(1));
            }

            md5 = sb.toString().toLowerCase();
        } catch (Exception e) {

        }

        return md5;
    }
}
