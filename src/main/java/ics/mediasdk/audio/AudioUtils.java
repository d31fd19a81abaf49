package ics.mediasdk.audio;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import ics.pub.LogFile;
import ics.pub.PubFun;

/**
 * Helpers of the audio capture path: loading the native media library that drives
 * AudioCaptureNative, and the permission and version checks it makes.
 */
public class AudioUtils {
	private static final String TAG = "AudioUtils";
	/**
	 * The media engine behind the native methods of ics.mediasdk lives in the terminal service
	 * library.
	 */
	private static final String MEDIA_LIBRARY = "TerminalService";
	private static boolean sLoaded = false;

	/**
	 * Loads the native media library once. A missing library is only logged (SDK init goes on
	 * without native audio), and the result says whether it is loaded.
	 */
	public static synchronized boolean loadLibrary() {
		if (sLoaded) {
			return true;
		}
		try {
			System.loadLibrary(MEDIA_LIBRARY);
			sLoaded = true;
		} catch (UnsatisfiedLinkError | SecurityException e) {
			LogFile.i(TAG, "loadLibrary " + MEDIA_LIBRARY + " failed: " + e.getMessage());
		}
		return sLoaded;
	}

	/**
	 * False when there is no context to ask.
	 */
	public static boolean hasPermission(Context context, String permission) {
		if (context == null || permission == null) {
			return false;
		}
		return context.checkPermission(permission, Process.myPid(), Process.myUid())
				== PackageManager.PERMISSION_GRANTED;
	}

	public static boolean runningOnMarshmallowOrHigher() {
		return PubFun.runningOnMarshmallowOrHigher();
	}
}
