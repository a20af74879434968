/*
 * Holds permission name constants; MoodoMarble resolves Manifest.permission to this class and uses
 * the write-storage value for its storage permission check on API 23 and later.
 */
package com.zalvovan.richwars;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String READ_EXTERNAL_STORAGE="android.permission.READ_EXTERNAL_STORAGE";
        public static final String WRITE_EXTERNAL_STORAGE="android.permission.WRITE_EXTERNAL_STORAGE";
    }
}
