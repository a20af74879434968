package com.zalvovan.plugin;

import com.zalvovan.UIView;
import com.zalvovan.core.ApplicationCallback;
import com.zalvovan.core.SessionCallback;

public interface IUIView extends ApplicationCallback, SessionCallback {
    void setLocation(int lower, int upper);

    void show(int location, UIView.UIViewListener listener);

    void close();
}
