/* Stand-in for the Kakao SDK's IApplicationConfig (outside code, not served by any registry). */
package com.kakao.auth;

import android.app.Activity;
import android.content.Context;

public interface IApplicationConfig {
    Activity getTopActivity();

    Context getApplicationContext();
}
