// Stand-in for the Baidu map SDK class com.baidu.mapapi.CoordType (the SDK is not served here).
// Only the member the app uses: the coordinate system chosen at SDK start.
package com.baidu.mapapi;

public enum CoordType {
    /** Baidu longitude/latitude (BD-09). */
    BD09LL
}
