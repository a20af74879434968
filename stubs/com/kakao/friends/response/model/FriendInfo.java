/* Stand-in for the Kakao SDK's FriendInfo (outside code, not served by any registry): a friend of the
   signed-in local account. */
package com.kakao.friends.response.model;

public class FriendInfo {
    private final long id;
    private final long serviceUserId;
    private final String profileNickname;
    private final String profileThumbnailImage;
    private final String uuid;
    private final boolean appRegistered;
    private final boolean allowedMsg;

    public FriendInfo(long id, long serviceUserId, String profileNickname, String profileThumbnailImage, String uuid, boolean appRegistered, boolean allowedMsg) {
        this.id = id;
        this.serviceUserId = serviceUserId;
        this.profileNickname = profileNickname;
        this.profileThumbnailImage = profileThumbnailImage;
        this.uuid = uuid;
        this.appRegistered = appRegistered;
        this.allowedMsg = allowedMsg;
    }

    public long getId() {
        return id;
    }

    public long getServiceUserId() {
        return serviceUserId;
    }

    public String getProfileNickname() {
        return profileNickname;
    }

    public String getProfileThumbnailImage() {
        return profileThumbnailImage;
    }

    public String getUUID() {
        return uuid;
    }

    public boolean isAppRegistered() {
        return appRegistered;
    }

    public boolean isAllowedMsg() {
        return allowedMsg;
    }
}
