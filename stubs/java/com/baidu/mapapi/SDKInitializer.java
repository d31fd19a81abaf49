// Stand-in for the Baidu map SDK class com.baidu.mapapi.SDKInitializer (the SDK is not served here).
// It keeps the application context and the coordinate system that results of the SDK are given in.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context sContext;
    private static CoordType sCoordType = CoordType.BD09LL;

    public static void initialize(Context context) {
        if (context == null) throw new IllegalArgumentException("context can not be null");
        sContext = context.getApplicationContext();
    }

    public static void setCoordType(CoordType coordType) {
        if (sContext == null) throw new IllegalStateException("initialize must be called first");
        sCoordType = coordType;
    }
}
