package net.zalvovan.crash.impl;

/**
 * Keys of the legacy properties crash dumps.
 */
enum ReportKey {
    STACK_TRACE,
    APP_VERSION_NAME,
    PHONE_MODEL,
    ANDROID_VERSION,
    PRODUCT,
    CARRIER,
    LOCALE,
    FREE_MEM_SIZE,
    TOTAL_MEM_SIZE,
    VM_FREE_MEM,
    VM_MAX_MEM,
    DISK_TOTAL,
    DISK_FREE,
    SD_TOTAL,
    SD_FREE,
    BATTERY,
    ORIENTATION,
    BREADCRUMB,
    PIRATED,
    TIME_ZONE,
    CRASH_TIMESTAMP,
    SO_DATA,
    UNITY_VERSION,
    NDK_DUMPDATA,
    TAG
}
