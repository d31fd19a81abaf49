/*
 * Process-wide settings and shared references held in public static fields: the application
 * context, camera and display views, audio session and mute flags, codec capability and mode
 * switches, orientation values and the current video encode parameters. The class itself never
 * synchronizes; it exposes two lock objects beside the multi-display views and the encode fields
 * they are named for.
 */
package ics.pub;

import android.content.Context;
import android.view.View;

public class PubCfg {

	public static Context appContext = null;
	
	public static View localCameraView = null;
	public static View mainDisplayView = null;
	public static View sNetCapView = null;
	public static View[] multDisplayView = null;
	public static Object multDisplayLock = new Object();
	public static int restartingCameraStatus = 0;
	public static int mAudioCapSessionId = -1;
	public static boolean sdkRelease = false;
    public static boolean getMediaCodecInfo = true;
    public static boolean mediaCodecModeNew = true;
	public static boolean useEglRender = true;
    public static boolean mSupportH265Encode = false;
    public static boolean mSupportH265Decode = false;
	public static boolean mAudioCapMute = false;
	public static boolean mAudioPlayMute = false;
    /**
     * Starts as OldWithSurface (3), one of the VideoCapMode codes.
     */
    public static int videoCapMode = VideoCapMode.OldWithSurface;
	public static int mOrientation;
    public static int sUseAccSensor = -1;
    public static int mOrientationDevAdjust = 0;
	public static int mCameraOrientation = -1;
	public static int focusMode = 1;
    public static int sNetCapDecWidth = 0;
    public static int sNetCapDecHeight = 0;
    public static View djiDecView = null;
    public static boolean hasDJiAircraft = false;
    public static String DJiCameraName = "DJiAircraft";
    public static String DJiCameraID = "255";

    public static Object mVideoParamLock = new Object();
    public static int mVideoEncWidth = 0;
    public static int mVideoEncHeight = 0;
    public static float mVideoEncFrameRate = 0;
    public static int mVideoEncBitrate = 0;

    /**
     * Integer codes stored in videoCapMode.
     */
    public static class VideoCapMode {
		public static final int Auto = 0;
		public static final int New = 1;
		public static final int Old = 2;
		public static final int OldWithSurface = 3;
	}

}
