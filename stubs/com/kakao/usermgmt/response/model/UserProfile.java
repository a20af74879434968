/* Stand-in for the Kakao SDK's UserProfile (outside code, not served by any registry): the signed-in local
   account. */
package com.kakao.usermgmt.response.model;

import java.util.Map;

public class UserProfile {
    private final long id;
    private final long serviceUserId;
    private final String nickname;
    private final String thumbnailImagePath;
    private final String uuid;
    private final Map<String, String> properties;

    public UserProfile(long id, long serviceUserId, String nickname, String thumbnailImagePath, String uuid, Map<String, String> properties) {
        this.id = id;
        this.serviceUserId = serviceUserId;
        this.nickname = nickname;
        this.thumbnailImagePath = thumbnailImagePath;
        this.uuid = uuid;
        this.properties = properties;
    }

    public long getId() {
        return id;
    }

    public long getServiceUserId() {
        return serviceUserId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getThumbnailImagePath() {
        return thumbnailImagePath;
    }

    public String getUUID() {
        return uuid;
    }

    public String getProperty(String key) {
        return properties.get(key);
    }
}
