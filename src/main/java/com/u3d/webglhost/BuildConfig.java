package com.u3d.webglhost;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.u3d.webglhost";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "0.3.15";
    public static final int VERSION_CODE = 315;
    public static final String GIT_BRANCH = "main";
    public static final String GIT_COMMIT = "ee70970";
    
    public static final boolean IS_TEST_BUILD = false;
}
