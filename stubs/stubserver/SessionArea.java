/* Part of the platform servers' stand-in (see PlatformServer): the session's constants and the auth server. */
package stubserver;

final class SessionArea {
    void register(PlatformServer server) {
        for (String key : new String[] { "attributionUrl", "applicationSignUrl", "authUrl", "consultUrl", "couponUrl",
                "gameInfoUrl", "loginUrl", "logUrl", "marblePopUrl", "noticeUrl", "pushUrl", "reviewInfoUrl",
                "reviewUrl", "webviewUrl", "cafeUrl", "latencyUrl", "columbusPushUrl", "eventCalendarUrl" }) {
            server.constant(key, server.url("/" + key.substring(0, key.length() - 3).toLowerCase()));
        }
    }
}
