/*
 * Holds the event codes, an event record carrying a numeric and a text message, and the callback
 * interface through which events are reported, with one method per event area and each call
 * carrying a call id.
 */
package ics.mediasdk;

public class MediaSDKDef {
	public static class EventCode {
		public static final int ERROR = -1;
	}
	
	public static class EventInfo {
		public int					iMsg;
		public String				sMsg;
	}

	public static interface IEventCallback {
		void onMediaEvent(int callID, EventInfo param);
		void onConfEvent(int callID, EventInfo param);
		void onConfigEvent(int callID, EventInfo param);
		void onAppStateEvent(int callID, EventInfo param);
		
		void onPoCEvent(int callID, EventInfo param);
		void onIMEvent(int callID, EventInfo param);
		void onMapEvent(int callID, EventInfo param);
		void onAudioEvent(int callID, EventInfo param);
		void onVideoEvent(int callID, EventInfo param);
		void onUAEvent(int callID, EventInfo param);
	}
}
