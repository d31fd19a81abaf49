/*
 * Abstract base for encoders and decoders built on IObject. It groups the codec error codes,
 * configuration codes, mode flags, codec type ids, frame and NAL unit types, and the parameter
 * classes passed with each call. Subclasses implement encode, decode and restart; encode and
 * decode move data between a raw buffer and an encoded buffer. The codec type, direction, hardware
 * or software mode and parameters are kept in protected fields for subclasses to set.
 */
package ics.mediasdk;

import android.view.View;

import java.nio.ByteBuffer;

public abstract class ICodec extends IObject {
	public static class CodeCRet extends IObject.ObjRet {
		/**
		 * Codec errors use the -10000 range, separate from the -20000 capture errors in ICapture.
		 */
		public static final int				ERR_CREATE_FAIL			= -10000;
		public static final int				ERR_EXCEPTION			= -10001;
		public static final int				ERR_WAIT_KEYFRAME		= -10002;
		public static final int				ERR_FORMAT_CHANGED		= -10003;
		public static final int				ERR_INBUFF_FULL			= -10004;
		public static final int				ERR_OUTBUFF_FULL		= -10005;
		public static final int				ERR_BUFF_INDEX_ERR		= -10006;
		public static final int				ERR_BUFFERS_CHANGED		= -10007;
		public static final int				ERR_SURFACE_ERR			= -10008;
		
	}
	
	public static class VideoConfigCode extends IObject.ConfigCode {
		public static final int				ENCODE_SURFACE			= 1;
		public static final int				ENCODE_COLOR_FORMAT		= 2;
	}
	
	public static class InOutMode {
		/**
		 * Each value is a single bit, so modes can be combined with bitwise OR; for example INPUT
		 * | OUTPUT = 0x0011.
		 */
		public static final int				NULL					= 0x0000;
		public static final int				INPUT					= 0x0001;
		public static final int				INPUT_GET_INDEX			= 0x0002;
		public static final int				INPUT_INDEX				= 0x0004;
		public static final int				OUTPUT					= 0x0010;
		public static final int				OUTPUT_GET_INDEX		= 0x0020;
		public static final int				RENDER					= 0x0040;
	}
	public static class VideoFlag {
		/**
		 * These are bit flags like InOutMode, so for example SURFACE_ENCODE | SURFACE_DECODE =
		 * 0x0006.
		 */
		public static final int				NULL					= 0x0000;
		public static final int				SCALE_TO_FIT			= 0x0001;
		public static final int				SURFACE_ENCODE			= 0x0002;
		public static final int				SURFACE_DECODE			= 0x0004;
	}
	
	public static class ColorSpace {
		/**
		 * The numbering is the same as ICapture.ColorSpace, so a color-space value can move
		 * between capture and codec parameters unchanged.
		 */
		public static final int				YV12 = 0x0000;
		public static final int				YUY2 = 0x0001;
		public static final int				I420 = 0x0002;
		public static final int				RGB24 = 0x0003;
		public static final int				UYVY = 0x0004;
		public static final int				MJPG = 0x0005;
		public static final int				JPEG = 0x0006;
		public static final int				RGB32 = 0x0007;
		public static final int				H264 = 0x0008;
		public static final int				MAX =  0x0009;
	}
	
	public static class Direction {
		public final static int 		ENCODER = 0;
		public final static int 		DECODER = 1;
	}
	
	public static class WareMode {
		public final static int 		SOFT = 0;
		public final static int 		HARD = 1;
	}
	
	public static class CodecType {
		/**
		 * Video ids start at 0x1000 and audio ids at 0x2000. VIDEO_START and AUDIO_START equal the
		 * first id of each group, so a type can be classed by comparing it with these bounds.
		 */
		public final static int			COCEC_NULL = 0x0000;
		public final static int			VIDEO_START = 0x1000;
		public final static int			AUDIO_START = 0x2000;
		//video encode
		public final static int 		VIDEO_H264 = 0x1000;
		public final static int 		VIDEO_H265 = 0x1001;
		public final static int 		VIDEO_MPEG4 = 0x1002;
		
		//audio encode
		public final static int 		AUDIO_G711U = 0x2000;
		public final static int 		AUDIO_G711A = 0x2001;
		public final static int 		AUDIO_G729A = 0x2002;
		public final static int 		AUDIO_OPUS	= 0x2003;
		public final static int 		AUDIO_AAC	= 0x2004;
	}
	
	public static class FrameType {
		public static final int P_FRAME = 2;
		public static final int KEY = 1;
		public static final int AUTO = 0;
		public static final int B_FRAME = 3;
	}
	
	public static class VideoNalType {
		/**
		 * Values 1 to 12 follow H.264 nal_unit_type numbering, and VPS, IDR_W, IDR_N and CRA
		 * follow H.265 numbering.
		 */
		public static final int 		UNKNOWN = 0;
		public static final int 		SLICE = 1;
		public static final int 		IDR = 5;     //关键I帧(解码刷新点)
		public static final int 		IDR_SEI	= 6;   //关键帧附加增强信息
		public static final int 		SPS	= 7;       //Sequence Parameter Set,,解码器在解码整个序列时,即第一个序列开始的IDR图像开始,首先读取SPS
		public static final int 		PPS	= 8;     //Picture Parameter Set,每个图像对应于唯一的图像参数集,解码器在解码时可以根据每个slice头里的还有图像参数集索引来查找对应的序列参数
		public static final int 		AUD	= 9;     //分割NALU为图像
		public static final int 		FILLER = 12; //其中的数据是没有用的,可以被丢弃
		
		//hevc
		public static final int 		VPS = 32;       //StartCode中的第五个字节,如果等于64(32 << 1),那就是VPS
		
		public static final int 		IDR_W = 19;     //关键I帧(解码刷新点) IDR_W_radl
		public static final int 		IDR_N = 20;     //关键I帧(解码刷新点) IDR_N_lp
		
		public static final int 		CRA	= 21;
	}
	
	public static class VideoCodecParam extends CodecParam {
		public int						width;				//宽度(像素)
		public int						height;				//高度
		public int						gopSize;			//每2个关键I帧之间的间隔
		public int						nalSize;			//nal大小
		public int						nalType;			//NALU类型
		public long						videoFlag;			//标志
		public float					frameRate;			//采集帧率(帧/秒)
		public int						colorSpace;			//色彩空间
		public int						threadCount;
		public View						decView;
		
		/**
		 * Width, height and gopSize start at 0 and nalType at UNKNOWN, so the real stream values
		 * must be filled in before use.
		 */
		public VideoCodecParam() {
			width = 0;
			height = 0;
			gopSize = 0;
			nalSize = 0;
			nalType = VideoNalType.UNKNOWN;
			videoFlag = VideoFlag.NULL;
			frameRate = 30.0f;
			colorSpace = 0;
			threadCount = 0;
			decView = null;
		}
	}
	
	public static class CodecParam extends ObjParam {
		public int			direction;		//方向 参见Direction	0:encode, 1:decode
		public int			wareMode;		//硬编解方式 参见WareMode 0:soft encode/decode, 1:hard encode/decode
		public int			bitRate;		//码率(bps)
		public int			frameType;		//0:自动, 1:I帧, 2:P帧, 3:B帧
		public int			inoutMode;
		public int			bufIndex;
		
		/**
		 * direction and bitRate keep Java's default of 0. A new parameter object therefore means
		 * ENCODER with no bit rate set, using hardware coding and automatic frame type.
		 */
		public CodecParam() {
			wareMode = WareMode.HARD;
			frameType = FrameType.AUTO;
		}
	}
	
	protected int				mCodecType;
	protected int				mDirection;
	protected int				mWareMode;
	protected CodecParam		mCodecParam;
	
	protected long				mUser;				//用户自定义数据
	protected long				mLastFrameNo;
	protected long				mTimeStamp;			//时间戳
	
	public ICodec() {
		mCodecParam = null;
	}

	/**
	 * In encode the raw buffer comes first and the encoded buffer second; decode takes them in the
	 * reverse order, so the two signatures mirror each other.
	 */
	public abstract int encode(ByteBuffer rawBuf, int offset, int dataLen, ByteBuffer encTospt, int encOffset, CodecParam encParam);
	public abstract int decode(ByteBuffer encTospt, int encOffset, int dataLen,  ByteBuffer rawBuf, int offset, CodecParam decParam);
	public abstract int restart();
	
	/**
	 * Returns mCodecType as a subclass set it; until then it is 0, which equals COCEC_NULL.
	 */
	public int getCodecType() {
		return mCodecType;
	}
}
