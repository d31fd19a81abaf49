/*
 * Root of the media objects. It defines the shared lifecycle of init, release, setConfig and
 * getConfig, and the callback interface through which objects report events and data. It also
 * holds the common parameter, config and video-size types that subclasses extend.
 */
package ics.mediasdk;

import ics.pub.CommonDefine;

public abstract class IObject {
	public static class CallbackFlag {
		/**
		 * RAW_DATA uses the low nibble and the encoded kinds the next one, so flags can be ORed;
		 * for example RAW_DATA | H264_DATA = 0x0021.
		 */
		public static final int		NULL = 0x0000;
		public static final int		RAW_DATA = 0x0001;//采集到的原始数据
		public static final int		ENCODE_DATA = 0x0010;
		public static final int		H264_DATA = 0x0020;//采集、编码之后的数据
	}
	
	public static class ObjRet extends CommonDefine.ComRet {
		
	}
	
	public static class ConfigCode {
		public static final int		NULL = 0;
	}
	
	public static class ObjParam {
		public Object				userData;
		public long					frameNo;			//采集帧序号
		public long					mediaID;
		public long					flag;
		public long					timestamp;
		public int					mediaSource;
		public int					mediaType;
		public int					codecType;
		public int					packetType;	
		public Object				param;
		
		public ObjParam() {
			// mediaType defaults to 1, while every other field keeps Java's zero or null default.
			mediaType = 1;
		}
	}
	
	public static class ConfigInfo {
		public Object				param;
		public long					lParam;		
	}
	
	public static class VideoSize {
		public static final int				W_QCIF = 176;
		public static final int				H_QCIF = 144;
		public static final int				W_CIF = 352;
		public static final int				H_CIF = 288;
		public static final int				W_4CIF = 704;
		public static final int				H_4CIF = 576;
		public static final int				W_VGA = 640;
		public static final int				H_VGA = 480;
		public static final int				W_720 = 1280;
		public static final int				H_720 = 720;
		public static final int				W_1080 = 1920;
		public static final int				H_1080 = 1080;
	}
	
	/**回调接口*/
	public static interface ICallback {
		/**
		 * Events and data arrive through separate methods. onDataCallback receives a byte-array
		 * window given by offset and dataLen, plus a flag word.
		 */
		void onEventCallback(int iCallId, ObjParam param);
		void onDataCallback(byte[] byteBuffer, int offset, int dataLen, ObjParam param, long flag);
	}
	
	public IObject() {
		
	}
	
	public abstract int init(ICallback pCallback, ObjParam param);
	public abstract int release();
	public abstract int setConfig(int iConfigCode, ConfigInfo param, long lParam);
	public abstract int getConfig(int iConfigCode, ConfigInfo param, long lParam);
}
