/*
 * Wraps an Android MediaCodec as a hardware video encoder or decoder behind the ICodec interface.
 * init stores the parameters, connects a decode target (an explicit Surface, a TextureView
 * listener or a SurfaceView holder callback) and builds the codec through createMediaCodec. encode
 * and decode validate input and track frame numbers and timestamps, then hand off to inputData,
 * which queues one input buffer and drains or renders one output buffer according to bits in
 * inoutMode. Codec calls are made under mMediaCodeclock, and a codec released by restart, surface
 * loss or failure is recreated lazily by the next encode or decode call. Surface callbacks toggle
 * mViewInit, which gates video decoding until a display target exists.
 */
package ics.mediasdk.codec;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Bundle;
import android.util.Range;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import ics.mediasdk.ICodec;
import ics.mediasdk.IObject;
import ics.pub.LogFile;
import ics.pub.PubCfg;
import ics.pub.PubFun;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaCodecHW extends ICodec implements SurfaceHolder.Callback, TextureView.SurfaceTextureListener {
	private static final String tag = "MediaCodecHW";

	/**
	 * Reused by every dequeueOutputBuffer call; it holds the size, flags and presentation time of
	 * the most recently dequeued output buffer.
	 */
	private MediaCodec.BufferInfo mOutBufferInfo = new MediaCodec.BufferInfo();
	private MediaCodec mMediaCodec = null;
	private SurfaceHolder mSurfaceHolder = null;
	/**
	 * Guards creation, release, parameter changes and buffer exchange, so that a release triggered
	 * from a surface callback does not interleave with inputData.
	 */
	private Object mMediaCodeclock = new Object();
	/**
	 * Incremented by each init; its new value becomes this instance's mCodecId, which is used only
	 * in log lines.
	 */
	public static int sCodecId = 0;
	private int mCodecId = 0;
	private IObject.ICallback mCallback = null;
	/**
	 * Last input frame number seen by encode or decode; with surface-input encoding it is also
	 * advanced once per output frame in inputData.
	 */
	private long mLastFrameNo = 0;
	/**
	 * Frame number of the last key frame, compared against gopSize to decide when to request a
	 * sync frame.
	 */
	private long mLastKeyFrameNo = 0;
	private long mLastTimeStamp = 0;
	/**
	 * Codec-config output saved by inputData and copied ahead of each later key frame.
	 */
	private byte []mConfigFrame = null;
	/**
	 * Input surface created only for surface-input encoding; getConfig type 1 hands it out, and
	 * while it is set releaseMediaCodec skips queueing end-of-stream.
	 */
	private Surface mEncodeSurface = null;
	private Surface mDecodeSurface = null;
	private boolean mViewInit =  false;
	/**
	 * Starts true, so decoding drops frames until the first key frame arrives.
	 */
	private boolean mLostFrame = true;
	private int mEncoderColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
	/**
	 * Shared by all instances and built lazily under sMediaListLock. sCheckEncode makes the
	 * encoder size probe run once per process.
	 */
	public static MediaCodecList sMediaList = null;
	public static Object sMediaListLock = new Object();
	public static boolean sCheckEncode = false;

	@Override
	public int init(final IObject.ICallback callback, final IObject.ObjParam initParam) {
		if (initParam  == null) {
			return -2;
		}

		if(!(initParam instanceof CodecParam)) {
			return -2;
		}

		CodecParam codecParam = (CodecParam) initParam;
		this.mCodecType = codecParam.codecType;
		this.mDirection = codecParam.direction;

		sCodecId++;
		mCodecId = sCodecId;
		LogFile.i(tag, "init codec, codecId =" + mCodecId + ", codecType = " + mCodecType + ", direction = " + mDirection);

		mCodecParam = codecParam;
		mCallback = callback;
		// For mediaType 1 the parameters must be a VideoCodecParam. mViewInit is set here, so
		// decoding can start at once when a Surface is passed; view callbacks may clear it later.
		if(codecParam.mediaType == 1 ){
			mViewInit = true;
			codecParam.mediaType = 1;
			codecParam.direction = this.mDirection;
			codecParam.codecType = this.mCodecType;
			codecParam.wareMode = 1;
			if(!(codecParam instanceof VideoCodecParam)){
				return -2;
			}

			VideoCodecParam curParam = (VideoCodecParam)codecParam;
			// videoFlag bit 4 with a non-null param means the caller supplies the output Surface,
			// and it takes precedence over decView.
			if(((curParam.videoFlag & 4L) != 0) && curParam.param != null){
				mDecodeSurface = (Surface)curParam.param;
			} else if (curParam.decView != null){
			    // For views, the registered callbacks release the codec when a surface becomes
			    // available, so it is rebuilt against that surface on the next decode.
			    if (curParam.decView instanceof TextureView) {
					((TextureView)curParam.decView).setSurfaceTextureListener(this);
				} else if (curParam.decView instanceof SurfaceView) {
					mSurfaceHolder = ((SurfaceView)curParam.decView).getHolder();
					if (mSurfaceHolder == null) {
						return -2;
					}
					mSurfaceHolder.addCallback(this);
				} else {
					return -2;
				}
			}
		} else if(codecParam.mediaType == 2 ) {
			codecParam.mediaType = 2;
			codecParam.direction = this.mDirection;
			codecParam.codecType = mCodecType;
			codecParam.wareMode = 1;
		}

		// The result may be null, for example when a TextureView has no texture yet. init still
		// returns 0, and encode and decode retry the creation.
		mMediaCodec = createMediaCodec();

		return 0;
	}

	@Override
	public int restart() {
		// Only releases. The next encode or decode recreates the codec from the current parameters
		// and surface.
		releaseMediaCodec();
		return 0;
	}

	@Override
	public int encode(ByteBuffer inData, int inOffset, int inSize, ByteBuffer outData, int outOffset,
			CodecParam info) {
		if (mCodecParam == null) {
			return -3;
		}

		if (info  == null) {
			return -2;
		}

		if(mMediaCodec == null){
			mMediaCodec = createMediaCodec();
			if(mMediaCodec == null){
				return -10000;
			}
		}

		// subTime is the gap between consecutive input timestamps, later used as the output wait
		// in milliseconds; values outside 0..200 fall back to 30, so stamps 1000 then 1040 give 40
		// and a jump of 500 gives 30.
		long subTime = 0;
		if(((info.inoutMode & 1) != 0) && inData!= null){
			subTime = info.timestamp - mLastTimeStamp;
			if(subTime < 0 || subTime > 200)
				subTime = 30;

			mLastFrameNo = info.frameNo;
			mLastTimeStamp = info.timestamp;
		}

		synchronized (mMediaCodeclock) {
			// Forces a key frame when more than twice gopSize frames have passed. For example,
			// gopSize 25, frameRate 25, last key 100 and frame 151 give 51 > 50, so a sync frame
			// is requested and mLastKeyFrameNo becomes 126.
			if (mLastFrameNo - mLastKeyFrameNo > ((VideoCodecParam)mCodecParam).gopSize*2) {
				info.frameType = 1;
				mLastKeyFrameNo = mLastFrameNo - (int)((VideoCodecParam)mCodecParam).frameRate;
			}
			
			if (info.frameType == 1) {
			    Bundle params = new Bundle();
			    params.putInt(android.media.MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
			    mMediaCodec.setParameters(params);				
			}
		}
         
		int ret = inputData(inData, inOffset, inSize, outData, outOffset, info, info.flag, subTime);
		return ret;

	}

	@Override
	public int decode(ByteBuffer inData, int inOffset, int inSize, ByteBuffer outData,
			int outOffset, CodecParam info) {
		if (mCodecParam == null) {
			return -3;
		}

		if (info  == null) {
			return -2;
		}

		// Video decoding is refused with -10008 while no display surface is ready.
		if( (mCodecParam.mediaType == 1) && !mViewInit){
			return -10008;
		}

		if(mMediaCodec == null){
			mMediaCodec = createMediaCodec();
			if(mMediaCodec == null){
				return -10000;
			}
		}

		int ret = -1;
		long subTime = 0;
		if(((info.inoutMode & 1) != 0) && inData!= null ){
			// The very first frame (mLastFrameNo still 0) or a gap in numbering, such as frameNo
			// 10 after 8, marks the stream as broken.
			if (mLastFrameNo == 0 || info.frameNo - mLastFrameNo != 1) {
				mLostFrame = true;
			}

			subTime = info.timestamp - mLastTimeStamp;
			if(subTime < 0 || subTime > 200)
				subTime = 30;

			mLastFrameNo = info.frameNo;
			mLastTimeStamp = info.timestamp;

			// Non-video input is only recorded, not queued, and the call returns -1.
			if(mCodecParam.mediaType != 1){
				return ret;
			}

			int frameType = 0;
			VideoCodecParam curParam = (VideoCodecParam)info;

			// frameType 0 means unknown: it is parsed from the NAL header and written back into
			// the caller's info.
			frameType = curParam.frameType;
			if (frameType == 0) {
				frameType = getFrameType(inData, inOffset, inSize, 0, mCodecParam.codecType);
				curParam.frameType = frameType;
			}

			// After a break only a key frame resumes decoding; other frames return -10002
			// unqueued, so the decoder never starts from a dependent frame.
			if (mLostFrame) {
				if (frameType == 1){
					mLostFrame = false;
				} else {
					return -10002;
				}
			}
		}

		// Also reached when the input bit is clear or inData is null, so a caller can just drain
		// or render output.
		ret = inputData(inData, inOffset, inSize, outData, outOffset, info, info.flag, subTime);
		return ret;
	}

	@Override
	public int setConfig(int configType, IObject.ConfigInfo configInfo, long reserve) {
		return 0;
	}

	@Override
	public int getConfig(int configType, IObject.ConfigInfo configInfo, long reserve) {
		int ret = -1;
		// Type 1 returns the encoder input surface and type 2 the chosen color format; other types
		// or a null configInfo return -1.
		switch(configType){
		case 1:
			if (configInfo != null) {
				configInfo.param = mEncodeSurface;
				ret = 0;
			}
			break;
		case 2:
			if (configInfo != null) {
				configInfo.lParam = mEncoderColorFormat;
				ret = 0;
			}			
			break;
		default:
			return ret;
		}

		return ret;
	}

	@Override
	public int release() {
		// The holder callback is removed so that later SurfaceView events no longer reach this
		// instance.
		if (mSurfaceHolder != null) {
			mSurfaceHolder.removeCallback(this);
			mSurfaceHolder = null;
		}
		releaseMediaCodec();
		LogFile.i(tag, "release codec, codecId=" + mCodecId);
		return 0;
	}

	/**
	 * Builds, configures and starts a codec from mCodecParam. It returns the existing codec if one
	 * is set and null on any failure, after which callers retry on their next call.
	 */
	private MediaCodec createMediaCodec() {
		LogFile.i(tag, "createMediaCodec, codecId =" + mCodecId + ", codecType = " + mCodecType + ", direction = " + mDirection);
		MediaCodec codecTmp = null;
		if (mCodecParam == null) {
			return codecTmp;
		}

		// Checked under the lock, so a repeated call returns the current instance instead of
		// creating a second codec.
		synchronized (mMediaCodeclock) {
			if (mMediaCodec != null) {
				return mMediaCodec;
			}

			try {
				if (mCodecParam.mediaType == 1) {
					String mimeName = null;
					VideoCodecParam curParam = (VideoCodecParam)mCodecParam;
					MediaCodecInfo.VideoCapabilities vcap = null;
					MediaCodecInfo.CodecCapabilities codecCapability = null;
					// codecType 4096, 4097 and 4098 select AVC, HEVC and MPEG-4; any other value
					// yields no codec.
					if (curParam.codecType == 4096) {
						mimeName = MediaFormat.MIMETYPE_VIDEO_AVC;
					} else if (curParam.codecType == 4097) {
						mimeName = MediaFormat.MIMETYPE_VIDEO_HEVC;
					} else if (curParam.codecType == 4098) {
						mimeName = MediaFormat.MIMETYPE_VIDEO_MPEG4;
					} else {
						return codecTmp;
					}

					MediaFormat mFormat = MediaFormat.createVideoFormat(mimeName, curParam.width, curParam.height);
					// The frame rate is cleared for the codec lookup and set again on the chosen
					// format just before configure.
					mFormat.setString(MediaFormat.KEY_FRAME_RATE,null);
					mFormat.setFeatureEnabled("SecurePlayback", false);
					String codecName = "";
					synchronized (sMediaListLock) {
						if (sMediaList == null) {
							sMediaList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
						}

						if (mDirection == 1) {
							codecName = sMediaList.findDecoderForFormat(mFormat);
						} else {
							codecName = sMediaList.findEncoderForFormat(mFormat);
						}

						if (codecName == null || codecName.isEmpty()) {
							// retry with the height aligned to 16 (1080 -> 1088)
							if (curParam.height == 1080) {
								final int m16 = 16;
								// The padded format is kept and is the one later passed to
								// configure.
								mFormat = MediaFormat.createVideoFormat(mimeName, curParam.width, (curParam.height+m16)/m16*m16);
							}

							// For other heights the lookup is repeated with the unchanged format.
							if (mDirection == 1) {
								codecName = sMediaList.findDecoderForFormat(mFormat);
							} else {
								codecName = sMediaList.findEncoderForFormat(mFormat);
							}

							if (codecName == null || codecName.isEmpty()) {
								LogFile.i(tag, "findEncoderForFormat fail, codecName " + codecName +
										", mimeName" + mimeName + ", width = " + curParam.width + ", height = " + curParam.height);
								return codecTmp;
							}
						}
					}

					LogFile.i(tag, "createByCodecName " + codecName + ", mimeName" + mimeName + ", width = " + curParam.width + ", height = " + curParam.height);

					codecTmp = MediaCodec.createByCodecName(codecName);

					if (codecTmp == null) {
						LogFile.i(tag, "createByCodecName"+codecName+" fail!");
						return codecTmp;
					}

					LogFile.i(tag, "createMediaCodec mDirection " + mDirection);
					// The decoder output target is chosen in this order: the explicit
					// mDecodeSurface, a new Surface on the TextureView's texture, then the
					// SurfaceView holder's surface. With none of these, configure receives a null
					// surface.
					if (mDirection == 1) {
						mFormat.setInteger(MediaFormat.KEY_FRAME_RATE, (int) (curParam.frameRate+0.5));
						Surface decSurface = null;
						if (mDecodeSurface != null) {
							decSurface = mDecodeSurface;
						} else if (curParam.decView instanceof TextureView){
							SurfaceTexture texture = ((TextureView)curParam.decView).getSurfaceTexture();
							if (texture == null) {
								// Without a texture the codec is discarded; decode retries
								// creation later.
								codecTmp.release();
								return null;
							}
							texture.setDefaultBufferSize(((TextureView)curParam.decView).getWidth(),
								((TextureView)curParam.decView).getHeight());
							decSurface = new Surface(texture);
						} else if (curParam.decView instanceof SurfaceView){
							decSurface = (mSurfaceHolder != null) ? mSurfaceHolder.getSurface() : null;
						}
						codecTmp.configure(mFormat, decSurface, null, 0);
						// videoFlag bit 1 selects scale-to-fit; otherwise frames are scaled with
						// cropping.
						if((curParam.videoFlag & 1L) != 0) {
							codecTmp.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
						} else {
							codecTmp.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
						}
					} else {
						mFormat.setInteger(MediaFormat.KEY_BIT_RATE, curParam.bitRate);
						mFormat.setInteger(MediaFormat.KEY_FRAME_RATE, (int) (curParam.frameRate+0.5));
						// videoFlag bit 2 selects surface input. Otherwise the color format comes
						// from the codec's capability list, and if that list is empty the previous
						// value (initially COLOR_FormatSurface) stays.
						if((curParam.videoFlag & 2L) != 0) {
							mEncoderColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
						} else {
							codecCapability = codecTmp.getCodecInfo().getCapabilitiesForType(mimeName);
							if (codecCapability != null && codecCapability.colorFormats != null && codecCapability.colorFormats.length > 0) {
								boolean findNV21 = false;
								vcap = codecCapability.getVideoCapabilities();
								// Runs once per process. If any of the four sizes is unsupported
								// in either orientation, PubCfg.mOrientation is set to -1.
								if (!sCheckEncode) {
									sCheckEncode = true;
									Range<Integer> vw = vcap.getSupportedWidths();
									Range<Integer> vh = vcap.getSupportedHeights();
									boolean bSup720 = vcap.isSizeSupported(1280, 720);
									boolean bSup720Ex = vcap.isSizeSupported(720, 1280);									
									boolean bSup640 = vcap.isSizeSupported(640, 480);
									boolean bSup640Ex = vcap.isSizeSupported(480, 640);
									
									LogFile.i(tag, "VideoCapabilities vw min = " + String.valueOf(vw.getLower()) +
										", max = " + String.valueOf(vw.getUpper()) + ", vh min = " + String.valueOf(vh.getLower()) + ", max = " + String.valueOf(vh.getUpper())+
										", bSup720 = " + bSup720 + ", bSup720Ex = " + bSup720Ex + ", bSup640 = " + bSup640 + ", bSup640Ex = " + bSup640Ex);
									
									if (!bSup720 || !bSup720Ex || !bSup640 || !bSup640Ex) { 
										PubCfg.mOrientation = -1;
									}
								}								
								
								// Prefers YUV420SemiPlanar and falls back to YUV420Planar when it
								// is absent.
								for (int i = 0; i < codecCapability.colorFormats.length; i++) {
									if (codecCapability.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
										mEncoderColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
										findNV21 = true;
										break;
									}
								}
								if (!findNV21) {
									mEncoderColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
								}
							}
						}
						mFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, mEncoderColorFormat);
						// A positive gopSize is used as the I-frame interval. Otherwise the
						// rounded frame rate is used and written back, for example 24.6 becomes
						// 25, so the forced key frame check in encode has a nonzero gopSize.
						if (curParam.gopSize > 0) {
							mFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, curParam.gopSize);
						} else {
							mFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, (int) (curParam.frameRate+0.5));
							curParam.gopSize = (int) (curParam.frameRate+0.5);
						}
						LogFile.i(tag, "createMediaCodec configure in");
						codecTmp.configure(mFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
						// MediaCodec requires createInputSurface to be called after configure and
						// before start.
						if((curParam.videoFlag & 2L) != 0)
							mEncodeSurface = codecTmp.createInputSurface();
						LogFile.i(tag, "createMediaCodec configure out");
					}
				} else {
					return codecTmp;
				}
			} catch (Exception e) {
				LogFile.i(tag, "createMediaCodec type = " + mCodecParam.codecType + ", exception :" + e.toString());
				if (codecTmp != null) {
					codecTmp.release();
				}
				codecTmp = null;
				PubFun.sleep(1000);
				return codecTmp;
			}
		}

		LogFile.i(tag, "createMediaCodec ok");
		// start failures are handled like configure failures: the codec is released, the thread
		// sleeps, and the method returns null.
		if(codecTmp != null){
			synchronized (mMediaCodeclock) {
				try {
					codecTmp.start();
				} catch (Exception e) {
					LogFile.i(tag, "createMediaCodec type = " + mCodecParam.codecType + ", start exception :" + e.toString());
					codecTmp.release();
					codecTmp = null;
					PubFun.sleep(1000);
				}
			}

			if(codecTmp == null){return null;}

			LogFile.i(tag, "createMediaCodec start");

			// Event 0 is reported after every successful start, including each recreation.
			if(mCallback != null){
				mCallback.onEventCallback(0, null);
			}
		}

		LogFile.i(tag, "createMediaCodec out");
		return codecTmp;
	}

	/**
	 * Stops and releases the codec and always clears mMediaCodec, so the next use recreates it.
	 * Exceptions are only logged.
	 */
	private int releaseMediaCodec(){
		synchronized (mMediaCodeclock) {
			if(mMediaCodec != null){
				try {

					// With ByteBuffer input, an empty end-of-stream buffer is queued if one is
					// free without waiting.
					if (mEncodeSurface == null) {
						int inputBufferIndex = mMediaCodec.dequeueInputBuffer(0);
						if (inputBufferIndex >= 0) {
							ByteBuffer inputBuffer = mMediaCodec.getInputBuffer(inputBufferIndex);
							inputBuffer.clear();
							mMediaCodec.queueInputBuffer(inputBufferIndex, 0, 0,
								0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
						}
					}
					
					mMediaCodec.stop();
					mMediaCodec.release();
				} catch (Exception e) {
					LogFile.i(tag, "releaseMediaCodec exception :" + e.toString());
				}
			}

			mMediaCodec = null;
		}
		return 0;
	}

	/**
	 * inoutMode bits drive the call: 0x1 queues inBuffer, 0x10 or 0x20 dequeues one output buffer,
	 * 0x20 also keeps that buffer and returns its index, and 0x40 renders a buffer to the surface.
	 * The result is an output length, a buffer index, 0, or a negative code.
	 */
	private int inputData(ByteBuffer inBuffer, int offset, int inSize,
			ByteBuffer outBuffer, int outOffset, CodecParam info, long flag, long subTime){
		int ret = -1;
		int outLen = 0;
		int inputBufferIndex = -1;
		int outputBufferIndex = -1;
		ByteBuffer inputBuffer = null;
		ByteBuffer outputBuffer = null;

		try {
		if(info == null){
			return -2;
		}

		synchronized (mMediaCodeclock) {
			if (mMediaCodec == null) {
				return -3;
			}

			if (mCodecParam == null) {
				return -3;
			}

			if(((info.inoutMode & 1) != 0) && inBuffer!= null){
				// The input must be array-backed, because the copy reads inBuffer.array() from
				// offset.
				if (inBuffer == null || (inBuffer.array() == null && inSize <= 0)) {
					return -2;
				}

				// Non-blocking. With no free input buffer, the frame is not queued and -10004 is
				// returned.
				inputBufferIndex = mMediaCodec.dequeueInputBuffer(0);
				if (inputBufferIndex < 0) {
					return -10004;
				}
				
				inputBuffer = mMediaCodec.getInputBuffer(inputBufferIndex);
				inputBuffer.clear();
				inputBuffer.put(inBuffer.array(), offset, inSize);
				
				// Millisecond timestamps become microseconds for the codec; flag is passed through
				// as buffer flags.
				mMediaCodec.queueInputBuffer(inputBufferIndex, 0, inSize,
						info.timestamp * 1000, (int)flag);
				ret = 0;
			}

			if(((info.inoutMode & 0x10) != 0) || ((info.inoutMode & 0x20) != 0)){
				// Waits up to subTime milliseconds, so 40 becomes 40000 microseconds; a zero
				// subTime polls without waiting.
				outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mOutBufferInfo, subTime * 1000);
				if(outputBufferIndex < 0){
					// Negative results map to codes: try-again gives -4, format change -10003,
					// buffer change -10007, and anything else -4.
					if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
						ret = -4;
					}

					else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
						MediaFormat format = mMediaCodec.getOutputFormat();
						if (mCodecParam.mediaType == 1) {
							VideoCodecParam curParam = (VideoCodecParam)mCodecParam;
							int width = format.getInteger("width");
							int height = format.getInteger("height");
							if (width == curParam.width && height == curParam.height) {
							}
						}

						ret = -10003;
					}

					else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
						ret = -10007;
					}

					else {
						ret = -4;
					}
				}

				else{
					VideoCodecParam vp = (VideoCodecParam)mCodecParam;
					// The output timestamp is converted back to milliseconds in the caller's info.
					info.timestamp = mOutBufferInfo.presentationTimeUs/1000;
					outputBuffer = mMediaCodec.getOutputBuffer(outputBufferIndex);
					if (outBuffer != null) {
						if (outputBuffer != null) {
							outLen = mOutBufferInfo.size;
							// Config and key flags together copy the data as is. Config alone is
							// saved and copied but reports length 0. A key frame gets the saved
							// config prepended, so 30 config bytes before a 5000-byte frame give
							// 5030, with the frame at outOffset+30.
							if( (mOutBufferInfo.flags&(MediaCodec.BUFFER_FLAG_CODEC_CONFIG | MediaCodec.BUFFER_FLAG_KEY_FRAME)) == (MediaCodec.BUFFER_FLAG_CODEC_CONFIG | MediaCodec.BUFFER_FLAG_KEY_FRAME)){
								outputBuffer.get(outBuffer.array(), outOffset, mOutBufferInfo.size);
								info.frameType = 1;
							} else if ((mOutBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0){
								// keep the config data to prepend it to the following key frames
								mConfigFrame = new byte[mOutBufferInfo.size];
								outputBuffer.get(mConfigFrame, 0, mOutBufferInfo.size);
								System.arraycopy(mConfigFrame, 0, outBuffer.array(), outOffset, mConfigFrame.length);
								info.frameType = 1;
								outLen = 0;
							} else if ((mOutBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0){
								if( mConfigFrame != null){
									
									System.arraycopy(mConfigFrame, 0, outBuffer.array(), outOffset, mConfigFrame.length);
									outLen += mConfigFrame.length;
									outOffset += mConfigFrame.length;
								}
								info.frameType = 1;
								outputBuffer.get(outBuffer.array(), outOffset, mOutBufferInfo.size);
							} else {
								info.frameType = 2;
								outputBuffer.get(outBuffer.array(), outOffset, mOutBufferInfo.size);
							}

							// With surface input no frame numbers arrive through encode, so each
							// output frame advances the count here, and more than gopSize frames
							// without a key frame triggers a sync request.
							if ((vp.videoFlag & 2L) != 0) {
								mLastFrameNo++;
								if (mLastFrameNo - mLastKeyFrameNo > ((VideoCodecParam) mCodecParam).gopSize) {
									mLastKeyFrameNo = mLastFrameNo - (int) ((VideoCodecParam) mCodecParam).frameRate;
									
									Bundle params = new Bundle();
								    params.putInt(android.media.MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
								    mMediaCodec.setParameters(params);
								}
							}
							
							// Any key frame output resets the distance used by both sync checks.
							if (info.frameType == 1) {
								mLastKeyFrameNo = mLastFrameNo;
							}								

							ret = outLen;
						} else {
							ret = 0;
						}
					}

					// With 0x20 the buffer stays owned by the caller and is later rendered via
					// 0x40; otherwise it is returned to the codec without rendering.
					if((info.inoutMode & 0x20) != 0){
						ret = outputBufferIndex;
					} else {
						if (outputBuffer != null) {
							outputBuffer.clear();
						}
						mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
					}
				}
			}

			if((info.inoutMode & 0x40) != 0){
				int realIndex;
				if ((info.inoutMode & 0x20) != 0) {
					realIndex = outputBufferIndex;
				} else {
					// without a frame buffer request the offset carries the index of the buffer to render
					realIndex = offset;
				}

				// A negative index renders nothing. Rendering releases the buffer to the
				// configured surface and returns 0, replacing any earlier result.
				if(realIndex >= 0){
					mMediaCodec.releaseOutputBuffer(realIndex, true);
					return 0;
				}
			}
		}
			
		} catch (Exception e) {
			// Any exception during the exchange yields -10001.
			LogFile.i(tag, "inputData exception " + e.toString());
			ret = -10001;
		}

		return ret;
	}

	/**
	 * Returns -2 for invalid input. Otherwise AVC NAL types 5, 6, 7 and 8 (IDR, SEI, SPS, PPS) and
	 * the listed HEVC types count as 1, and other types count as 2. Codecs other than 4096 and
	 * 4097 always yield 1.
	 */
	public static int getFrameType(ByteBuffer buffer, int offset, int len, int offsetFrom, int codecType) {
		int frametype = 1;
		int nalType = -2;
		if (buffer == null || buffer.array() == null || offset < 0 ||
				len <= 4 || len + offset > buffer.array().length) {
			return nalType;
		}

		nalType = getNalType(buffer.array(), offset, len, null, codecType);
		if (codecType == 4096) {
			if (nalType == 6 || nalType == 7 || nalType == 8 || nalType == 5) {
				frametype = 1;
			} else {
				frametype = 2;
			}
		} else if (codecType == 4097){
			if (nalType == 0x20 || nalType == 0x07 || nalType == 0x08||
				nalType == 0x13 || nalType == 0x14 || nalType == 0x15) {
				frametype = 1;
			} else {
				frametype = 2;
			}
		}

		return frametype;
	}

	/**
	 * Returns -2 for invalid input or when no start code is found, and 0 for codec types other
	 * than 4096 and 4097.
	 */
	public static int getNalType(byte []data, int offset, int len, String headOffset, int codecType) {
		int ret = 0;
		if (data == null || offset < 0 || len <= 4 || len + offset > data.length) {
			return -2;
		}

		byte []tmp = data;
		int headLen = 0;
		int i = 0;
		if (headOffset != null) {
			headOffset += headLen;
		}

		if (codecType == 4096 || codecType == 4097) {
			headLen = 4;
			// A start code at offset sets headLen to 3 or 4, the index of the header byte. For
			// example, 00 00 00 01 65 gives headLen 4 and 0x65 & 0x1F = 5.
			if (tmp[offset+0] == 0 && tmp[offset+1] == 0 &&
					(tmp[offset+2] == 1 || (tmp[offset+2] == 0 && tmp[offset+3] == 1))) {
				headLen = (tmp[offset+2] == 1) ? 3 : 4;
			} else {
				// Otherwise a start code is searched for further in the buffer, and -2 is returned
				// if none is found.
				for (i=offset; i + 2 < len; i++) {
					if ((i + 3 < len && tmp[offset+i] == 0 && tmp[offset+i+1] == 0 && tmp[offset+i+2] == 0 && tmp[offset+i+3] == 1) ||
						(tmp[offset+i] == 0 && tmp[offset+i+1] == 0 && tmp[offset+i+2] == 1)) {
						headLen = i;
						break;
					}
				}
				
				if (i + 2 >= len) {
					return -2;
				}
			}

			if (codecType == 4096) {
				ret = (byte)(tmp[offset+headLen]&0x1F);
				// AVC type 9 (access unit delimiter) is skipped, and the type is read from the NAL
				// after the next start code.
				if (ret == 9) {
					for (i=headLen; i + 2 < len; i++) {
						if ((i + 3 < len && tmp[offset+i+0] == 0 && tmp[offset+i+1] == 0 && tmp[offset+i+2] == 0 && tmp[offset+i+3] == 1)) {
							headLen = i+4;
							if (headLen >= len) {
								return -2;
							}
							ret = (byte)(tmp[offset+headLen]&0x1F);
							break;
						} else if (tmp[offset+i+0] == 0 && tmp[offset+i+1] == 0 && tmp[offset+i+2] == 1) {
							headLen = i+3;
							if (headLen >= len) {
								return -2;
							}
							ret = (byte)(tmp[offset+headLen]&0x1F);
							break;
						}
					}
				}
			} else {
				// HEVC keeps the type in bits 1 to 6 of the first header byte, so 0x40 gives 32. A
				// result of 9 triggers the same search for the next start code.
				ret = (byte)((tmp[offset+headLen]&0x7E)>>1);
				if (ret == 9) {
					for (i=headLen; i + 2 < len; i++) {
						if ((i + 3 < len && tmp[offset+i+0] == 0 && tmp[offset+i+1] == 0 && tmp[offset+i+2] == 0 && tmp[offset+i+3] == 1)) {
							headLen = i+4;
							if (headLen >= len) {
								return -2;
							}
							ret = (byte)(tmp[offset+headLen]&0x1F);
							break;
						} else if (tmp[offset+i+0] == 0 && tmp[offset+i+1] == 0 && tmp[offset+i+2] == 1) {
							headLen = i+3;
							if (headLen >= len) {
								return -2;
							}
							ret = (byte)(tmp[offset+headLen]&0x1F);
							break;
						}
					}
				}
			}
		}
		
		if (headOffset != null) {
			headOffset += headLen;
		}		
		
		return ret;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		LogFile.i(tag, "surfaceCreated");
		// Once a valid surface exists, the codec is released so the next decode rebuilds it
		// against this surface.
		mViewInit = true;
		if(mCodecParam != null && mCodecParam.mediaType == 1){
			Surface surface = mSurfaceHolder.getSurface();
			if (surface != null && surface.isValid()) {
				restart();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogFile.i(tag, "surfaceDestroyed");
		// The codec is released at once because its output surface is gone, and decode returns
		// -10008 until a new surface arrives.
		mViewInit = false;
		releaseMediaCodec();
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		LogFile.i(tag, "TextureView onSurfaceTexture Available width " + width + ", height " + height);
		// Marks the view ready and releases the codec so the next decode() recreates it against
		// the current texture.
		mViewInit = true;
		if(mCodecParam != null && mCodecParam.mediaType == 1){
			restart();
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		LogFile.i(tag, "TextureView onSurfaceTexture SizeChanged width " + width + ", height " + height);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		LogFile.i(tag, "TextureView onSurfaceTexture Destroyed");
		// Only mViewInit is cleared. Returning false leaves releasing the SurfaceTexture to the
		// application rather than the view.
		mViewInit = false;
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}
}
