package com.zalvovan.plugin;

import android.net.Uri;

public interface IDeepLink {
    void onDeepLink(Uri uri);
}
