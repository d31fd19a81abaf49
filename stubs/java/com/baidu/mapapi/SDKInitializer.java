// Stand-in for the Baidu map SDK class com.baidu.mapapi.SDKInitializer (the SDK is not served here).
// The app only initializes it and sets the coordinate system; there is nothing to set up here.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }

    public static void setCoordType(CoordType coordType) {
    }
}
