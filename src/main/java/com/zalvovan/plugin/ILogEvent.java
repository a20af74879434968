package com.zalvovan.plugin;

import java.util.Map;

public interface ILogEvent {
    void onLog(int logID, int detailID, Map<String, Object> logData);
}
