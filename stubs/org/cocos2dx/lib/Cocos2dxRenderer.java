/* Stand-in for Cocos2d-x's Cocos2dxRenderer (outside code, not served by any registry): no rendering; keeps
   the orientation the game asks for. */
package org.cocos2dx.lib;

public class Cocos2dxRenderer {
    public static int gameScreenOrientation;
}
