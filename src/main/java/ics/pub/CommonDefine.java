/*
 * Holds shared integer constants: return codes (zero for success, a distinct negative value per
 * failure kind), lifecycle status values, media-type flags and buffer size limits.
 */
package ics.pub;

public class CommonDefine {

	public static final String nullFromJNI = "nullptr";

	public static class ComRet {
		public static final int ERR = -1;
		public static final int OK = 0;
		public static final int ERR_PARAM = -2;
		public static final int ERR_NOT_INIT = -3;
		public static final int ERR_SDK = -4;
		public static final int ERR_NOCOMPLETE = -5;
		public static final int ERR_EXCEPTION = -6;
		public static final int ERR_PERMISSION_DENY = -7;

		public static final int ERR_TRY_AGAIN = -8;
	}

	public static class Status {
		public static final int NULL = 0;
		public static final int INIT = -1;
		public static final int RUN = -2;
		public static final int STOP = -3;
		public static final int RELEASE = -4;
	}

	/**
	 * Each value is a distinct power of two, so types can be OR-ed into one mask, e.g. MT_VIDEO |
	 * MT_AUDIO = 3.
	 */
	public static class MediaType {
		public static final int MT_NONE = 0;
		public static final int MT_VIDEO = 1;
		public static final int MT_AUDIO = 2;
		public static final int MT_DATA = 4;
		public static final int MT_APP = 8;
		public static final int MT_CONTROL = 16;
	}


	/**
	 * 256 * 1024 = 262144 bytes, one eighth of VIDEO_ENCODE_BUFFER_MAX (2097152 bytes).
	 */
	public static final int VIDEO_ENCODE_BUFFER_INIT = 256 * 1024; // >32KB
	public static final int VIDEO_ENCODE_BUFFER_MAX = 2048 * 1024;

	public static final int DECODE_BUFFER_COUNT_MAX = 20;

}
