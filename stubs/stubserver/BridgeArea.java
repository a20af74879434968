/* Part of the platform servers' stand-in (see PlatformServer): the game server's invite URL (Device.RequestInviteUrl
   posts gameCode, extraData[pid], viewData[name]); it answers with the link that opens the game for the invited
   player, nm<gameCode>://invite?pid=..&name=.. (MoodoMarble reads pid from it). */
package stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

final class BridgeArea {
    void register(PlatformServer server) {
        server.handle("/invite", request -> "nm" + request.params.get("gameCode") + "://invite?pid="
                + URLEncoder.encode(request.params.get("extraData[pid]"), StandardCharsets.UTF_8)
                + "&name=" + URLEncoder.encode(request.params.get("viewData[name]"), StandardCharsets.UTF_8));
    }
}
