package com.zalvovan.plugin;

import com.zalvovan.core.ApplicationCallback;
import com.zalvovan.core.SessionCallback;

public interface IRequest extends ApplicationCallback, SessionCallback {
}
