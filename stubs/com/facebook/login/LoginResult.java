/* Stand-in for the Facebook SDK's LoginResult (outside code, not served by any registry): never produced,
   since nobody signs in through the stand-in. */
package com.facebook.login;

public class LoginResult {
}
