package com.zalvovan.plugin;

import com.zalvovan.core.ApplicationCallback;
import com.zalvovan.core.SessionCallback;

public interface ITCPSession extends ApplicationCallback, SessionCallback {
}
