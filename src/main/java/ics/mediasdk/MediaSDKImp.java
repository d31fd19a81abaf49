package ics.mediasdk;

import android.content.Context;

import ics.mediasdk.audio.AudioUtils;

public class MediaSDKImp {
	public static final String	tag = "MediaSDKImp";
	
	/**
	 * Only calls AudioUtils.loadLibrary and returns 0; the context, callback and param arguments
	 * are not used.
	 */
	public static int init(Context context, MediaSDKDef.IEventCallback media, Object param) {
		AudioUtils.loadLibrary();
		return 0;
	}

}
