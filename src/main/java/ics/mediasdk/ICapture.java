/*
 * Abstract base for capture sources built on IObject. It defines capture error codes, color-space
 * constants and capture parameter types, and holds the callback, parameters and camera orientation
 * state that subclasses fill in. Subclasses implement start, stop, restart and preDealRawData, and
 * pass finished frames to onCaptureDataArrive, which forwards them to the registered callback.
 */
package ics.mediasdk;

import android.view.Surface;
import android.view.View;

import java.nio.ByteBuffer;

public abstract class ICapture extends IObject {
	public static class CaptureRet extends IObject.ObjRet {
		/**
		 * Capture errors sit in the -20000 range, apart from the -10000 codec errors in ICodec.
		 */
		public static final int				ERR_CREATE_FAIL			= -20000;
		public static final int				ERR_DEV_NOT_SUPPORT		= -20001;
	}
	
	public static class ColorSpace {
		public static final int			YV12 = 0x0000;
		public static final int			YUY2 = 0x0001;
		public static final int			I420 = 0x0002;
		public static final int			RGB24 = 0x0003;
		public static final int			UYVY = 0x0004;
		public static final int			MJPG = 0x0005;
		public static final int			JPEG = 0x0006;
		public static final int			RGB32 = 0x0007;
		public static final int			H264 = 0x0008;
		public static final int			MAX =  0x0009;
	}
	public static class CaptureParam extends ObjParam {
		public String				deviceID;		//设备id
		
		public CaptureParam() {
			deviceID  = "";
		}
	}
	
	public static class VideoCaptureParam extends CaptureParam {
		public int					colorSpace;			//色彩空间
		public int					width;				//宽度(像素)
		public int					height;				//高度
		public float				frameRate;			//采集帧率(帧/秒)
		public long					videoFlag;			//标志
		public View					previewView;		//预览view
		public Surface				encodeSurface;		//硬编码surface
		
		/**
		 * Defaults describe a 1280x720 JPEG stream at 30 frames per second with no preview view
		 * and no encoder surface.
		 */
		public VideoCaptureParam() {
			colorSpace = ColorSpace.JPEG;
			width = VideoSize.W_720;
			height = VideoSize.H_720;
			frameRate = 30.0f;
			videoFlag = 0;
			previewView = null;
			encodeSurface = null;
		}
	}
	
	protected ICallback 			mCallback;			//回调接口
	protected CaptureParam			mCapParam;			//采集参数
	/**
	 * Read by isFrontCamera; it stays false unless a subclass sets it.
	 */
	protected boolean				mFrontCamera;		//是否是前置摄像头
	protected int					mDisplayOrientation;//屏幕旋转显示角度
	
	protected long					mUser;				//用户自定义数据
	protected long					mFrameNo;			//帧序号
	protected long					mTimeStamp;			//时间戳
	
	public ICapture() {
		mCallback = null;
		mCapParam = null;
		mFrontCamera = false;
		mDisplayOrientation = 0;
	}

	public abstract int start();
	public abstract int stop();
	public abstract int restart();
	
	public abstract int preDealRawData(ByteBuffer byteBuffer, int offset, int dataLen, CaptureParam codeInfo, long flag);
	
	/**
	 * Frames are dropped silently while mCallback is null, so a callback must be in place before
	 * data starts to flow.
	 */
	public void onCaptureDataArrive(byte[] data, int offset, int dataLen, CaptureParam codeInfo, long flag) {
		if(null != mCallback) {
			mCallback.onDataCallback(data, offset, dataLen, codeInfo, flag);	
		}
	}
	
	public boolean isFrontCamera() {
		return mFrontCamera;
	}
	
	public int getDisplayOrientation() {
		return mDisplayOrientation;
	}
}
