/*
 * Wraps an Android MediaCodec as a hardware video encoder or decoder behind the ICodec interface.
 * init records the parameters, hooks the decode view's surface callbacks and tries to build the
 * codec. encode and decode rebuild the codec on demand if it is missing. Both then pass their work
 * to inputData, which queues input, dequeues output and optionally renders it while holding
 * mMediaCodeclock. The SurfaceHolder and TextureView callbacks toggle mViewInit and release the
 * codec, so the next decode builds a new one against the current surface. getFrameType and
 * getNalType scan Annex B start codes to decide whether H.264/H.265 input is a key frame.
 */
package ics.mediasdk.codec;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import ics.mediasdk.ICodec;
import ics.mediasdk.IObject;
import ics.pub.LogFile;
import ics.pub.PubCfg;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Implements both the SurfaceHolder and SurfaceTexture listener interfaces so one instance can
 * follow whichever of SurfaceView or TextureView is passed as decView.
 */
public class MediaCodecHWOld extends ICodec implements SurfaceHolder.Callback, TextureView.SurfaceTextureListener
{
    private final static String tag = "MediaCodecHWOld";
    /**
     * Reused for every dequeueOutputBuffer call; after a successful dequeue it holds the size,
     * flags and presentation time of that output buffer.
     */
    private android.media.MediaCodec.BufferInfo mOutBufferInfo;
    private android.media.MediaCodec mMediaCodec;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Guards codec use in encode's key-frame request, inputData and releaseMediaCodec; codec
     * creation uses the static sMediaListLock instead.
     */
    private Object mMediaCodeclock;
    /**
     * Taken from sCodecId in init and used only in log messages.
     */
    private int mCodecId;
    private IObject.ICallback mCallback;
    /**
     * Frame number and millisecond timestamp of the last frame with input, shared by encode and
     * decode; used to size the output wait and, in decode, to detect gaps.
     */
    private long mLastFrameNo;
    private long mLastTimeStamp;
    /**
     * Holds the most recent codec-config output so it can be copied in front of later key frames.
     */
    private byte[] mConfigFrame;
    /**
     * Set only when an encoder is created with videoFlag bit 2; while non-null, releaseMediaCodec
     * does not try to queue an end-of-stream buffer.
     */
    private Surface mEncodeSurface;
    private Surface mDecodeSurface;
    /**
     * decode returns -3 for video while this is false; it is set by init and the surface-available
     * callbacks and cleared by the destroyed callbacks.
     */
    private boolean mViewInit;
    /**
     * Starts true so that the very first decoded video frame must be a key frame.
     */
    private boolean mLostFrame;
    /**
     * Fetched right after start; the output array is refreshed when dequeueOutputBuffer reports
     * INFO_OUTPUT_BUFFERS_CHANGED.
     */
    private ByteBuffer[] mInputBuffers;
    private ByteBuffer[] mOutputBuffers;
    /**
     * Reported to callers through getConfig command 2.
     */
    private int mEncoderColorFormat;

    /**
     * Process-wide counter; each init takes the next value for its own id.
     */
    public static int sCodecId = 0;
    /**
     * Serializes codec creation across all instances.
     */
    public static Object sMediaListLock = new Object();

    public MediaCodecHWOld()
    {
        mOutBufferInfo = new MediaCodec.BufferInfo();
        mMediaCodec = null;
        mSurfaceHolder = null;
        mMediaCodeclock = new Object();
        mCodecId = 0;
        mCallback = null;
        mLastFrameNo = 0;
        mLastTimeStamp = 0;
        mConfigFrame = null;
        mEncodeSurface = null;
        mDecodeSurface = null;
        mViewInit = false;
        mLostFrame = true;
        mInputBuffers = null;
        mOutputBuffers = null;
        // Stays at COLOR_FormatSurface until createMediaCodec picks a format for an encoder.
        mEncoderColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
    }

    /**
     * Returns -2 for a missing or wrongly typed parameter or an unusable view, otherwise 0, even
     * when codec creation fails, because encode and decode retry creation later.
     */
    @Override
    public int init(IObject.ICallback callback, IObject.ObjParam initParam)
    {
        if(initParam == null)
            return -2;
        if(!(initParam instanceof CodecParam))
            return -2;

        CodecParam codecParam = (CodecParam)initParam;
        mCodecType = codecParam.codecType;
        mDirection = codecParam.direction;
        // Each call takes a fresh id, including a repeated init on the same instance.
        mCodecId = ++sCodecId;
        LogFile.i(tag, "init codec, codecId ="+ mCodecId + ", codecType = "+ mCodecType +", direction = " + mDirection);
        mCodecParam = codecParam;
        mCallback = callback;

        // media type 1: video
        if(codecParam.mediaType == 1)
        {
            // Set up front for video; with a SurfaceView or TextureView it is later cleared and
            // set again by their destroy and create callbacks.
            mViewInit = true;

            // Writes the normalized values back into the caller's parameter object and marks
            // wareMode as 1.
            codecParam.mediaType = 1;
            codecParam.direction = mDirection;
            codecParam.codecType = mCodecType;
            codecParam.wareMode = 1;

            // This check runs after the fields above are written, so a non-video parameter object
            // with mediaType 1 is modified before -2 is returned.
            if(!(codecParam instanceof VideoCodecParam))
                return -2;
            VideoCodecParam curParam = (VideoCodecParam)codecParam;

            // flag 4: decode into the externally supplied surface
            if((curParam.videoFlag & 4L) != 0  && (curParam.param != null))
            {
                // Flag bit 4 with a non-null param takes priority over decView; that object must
                // be a Surface or the cast throws.
                mDecodeSurface = (Surface)curParam.param;
            }
            else if(curParam.decView != null)
            {
                // For a TextureView only the listener is registered; the Surface is built from its
                // SurfaceTexture when the codec is created.
                if (curParam.decView instanceof android.view.TextureView)
                {
                    ((android.view.TextureView) curParam.decView).setSurfaceTextureListener(this);
                }
                else if(curParam.decView instanceof android.view.SurfaceView)
                {
                    // For a SurfaceView the holder callback lets surfaceCreated and
                    // surfaceDestroyed restart and release the codec.
                    mSurfaceHolder = ((android.view.SurfaceView) curParam.decView).getHolder();
                    if(mSurfaceHolder == null)
                        return -2;
                    mSurfaceHolder.addCallback(this);
                }
                else
                    return -2;
            }
        }
        else if(codecParam.mediaType == 2)
        {
            codecParam.mediaType = 2;
            codecParam.direction = mDirection;
            codecParam.codecType = mCodecType;
            codecParam.wareMode = 1;
        }

        // May be null, for example for an unsupported codecType, for mediaType 2, or when the
        // view's surface is not ready yet; encode and decode retry creation.
        mMediaCodec = createMediaCodec();

        return 0;
    }

    /**
     * Only releases the codec; the next encode or decode call builds a new one through
     * createMediaCodec.
     */
    @Override
    public int restart()
    {
        releaseMediaCodec();
        return 0;
    }

    /**
     * Returns -3 before init, -2 without info, -10000 if no codec can be built, otherwise the
     * result of inputData.
     */
    @Override
    public int encode(ByteBuffer inData, int inOffset, int inSize, ByteBuffer outData,int outOffset, CodecParam info)
    {
        if(mCodecParam == null)
            return -3;

        if(info == null)
            return -2;

        if(mMediaCodec == null)
        {
            mMediaCodec = createMediaCodec();
            if(mMediaCodec == null)
                return -10000;
        }

        // Wait for output, in milliseconds. It stays 0, a non-blocking poll, unless input is
        // supplied. Example: timestamps 1000 then 1040 give a 40 ms wait, while a backwards jump
        // or a gap over 200 ms falls back to 30.
        long timeout = 0;

        if((info.inoutMode & 1) != 0)
        {
            timeout = info.timestamp - mLastTimeStamp;
            if((timeout < 0) || (timeout > 200))
                timeout = 30L;
            mLastFrameNo = info.frameNo;
            mLastTimeStamp = info.timestamp;
        }

        // Runs under the codec lock so the sync-frame request cannot interleave with
        // releaseMediaCodec.
        synchronized(mMediaCodeclock)
        {
            // frame type 1: key frame requested
            if(info.frameType == 1)
            {
                Bundle params = new Bundle();
                params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                mMediaCodec.setParameters(params);
            }
        }

        // ByteBuffer.array() needs a heap buffer with an accessible array; a direct buffer throws
        // here.
        byte[] data = inData != null ? inData.array() : null;
        // info.flag is passed on as the MediaCodec input buffer flags.
        int ret = inputData(data, inOffset,inSize, outData, outOffset, info, info.flag, timeout);
        return ret;
    }

    /**
     * Like encode, but for video it also requires a ready view and drops frames after a gap until
     * a key frame arrives.
     */
    @Override
    public int decode(ByteBuffer inData, int inOffset, int inSize, ByteBuffer outData, int outOffset,CodecParam info)
    {
        if(mCodecParam == null)
            return -3;

        if(info == null)
            return -2;

        if((mCodecParam.mediaType == 1) && !mViewInit)
            return -3;

        if(mMediaCodec == null)
        {
            mMediaCodec = createMediaCodec();
            if(mMediaCodec == null)
                return -10000;
        }

        int ret = -1;
        // Default 30 ms wait, so an output-only call can block up to 30 ms.
        long timeout = 30;

        if((info.inoutMode & 1) != 0 && (inData != null))
        {
            // The first frame (mLastFrameNo 0) or any number that is not exactly one more than the
            // last marks a loss. Example: frame 7 after frame 5 sets mLostFrame.
            if((mLastFrameNo == 0) || (info.frameNo - mLastFrameNo) != 1)
            {
                mLostFrame = true;
            }

            timeout = info.timestamp - mLastTimeStamp;
            if((timeout < 0) || (timeout > 200))
                timeout = 30L;
            mLastFrameNo = info.frameNo;
            mLastTimeStamp = info.timestamp;

            if(mCodecParam.mediaType == 1)
            {
                // In video mode info must be a VideoCodecParam, otherwise the cast throws.
                VideoCodecParam curParam = (VideoCodecParam)info;
                int frameType = curParam.frameType;
                if(frameType == 0)
                {
                    // frameType 0 means unknown; the type is derived from the NAL header and
                    // written back into info for the caller.
                    frameType = getFrameType(inData.array(), inOffset, inSize, 0x00);
                    curParam.frameType = frameType;
                }
                // after a gap in frame numbers, wait for the next key frame
                if(mLostFrame)
                {
                    // -10002 tells the caller that this non-key frame was dropped while waiting
                    // for a key frame.
                    if(frameType != 1)
                        return -10002;
                }
                // Cleared once a frame is accepted, so later consecutive frames pass.
                mLostFrame =false;
            }
            else
                return ret;
        }

        byte[] data = inData != null ? inData.array() : null;
        int ret1 = inputData(data, inOffset,inSize, outData, outOffset, info, info.flag, timeout);
        return ret1;
    }

    /**
     * Accepts any command, changes nothing and returns 0.
     */
    @Override
    public int setConfig(int lCmd, IObject.ConfigInfo param, long flag)
    {
        return 0;
    }

    /**
     * Command 1 returns the encoder input surface, which is null unless it was created with flag
     * bit 2. Command 2 returns the encoder color format. Unknown commands or a null param give -1.
     */
    @Override
    public int getConfig(int lCmd, IObject.ConfigInfo param, long flag)
    {
        int ret = -1;

        switch(lCmd)
        {
            case 1:
            {
                // encoder input surface
                if(param != null)
                {
                    param.param = mEncodeSurface;
                    ret = 0;
                }
                break;
            }
            case 2:
            {
                // encoder color format
                if(param != null)
                {
                    param.lParam = mEncoderColorFormat;
                    ret = 0;
                }
            }
        }
        return ret;
    }

    /**
     * Detaches the holder callback first so a later surfaceCreated cannot restart this instance;
     * the codec is then stopped and released.
     */
    @Override
    public int release()
    {
        if(mSurfaceHolder != null)
        {
            mSurfaceHolder.removeCallback(this);
            mSurfaceHolder = null;
        }
        releaseMediaCodec();
        LogFile.i(tag, "release decoder, codecId="+mCodecId);
        return 0;
    }

    /**
     * Builds and configures a codec for the current parameters and returns it; callers assign the
     * result to mMediaCodec. Returns the existing codec if there is one, and null for unsupported
     * types or on any exception. Configuration runs under sMediaListLock; start, buffer lookup and
     * the event callback run after the lock is released.
     */
    private MediaCodec createMediaCodec()
    {
        if(mCodecParam == null)
            return null;
        MediaCodec codecTmp = null;
        synchronized (sMediaListLock)
        {
            if(mMediaCodec != null)
            {
                return mMediaCodec;
            }

            try
            {
                if(mCodecParam.mediaType == 1)
                {
                    VideoCodecParam curParam = (VideoCodecParam)mCodecParam;

                    String mimeName;
                    // codecType 4096, 4097 and 4098 select AVC, HEVC and MPEG-4; any other value
                    // yields null.
                    if(curParam.codecType  == 4096)
                    {
                        mimeName = MediaFormat.MIMETYPE_VIDEO_AVC;
                    }
                    else if(curParam.codecType  == 4097)
                    {
                        mimeName = MediaFormat.MIMETYPE_VIDEO_HEVC;
                    }
                    else if(curParam.codecType == 4098)
                    {
                        mimeName =MediaFormat.MIMETYPE_VIDEO_MPEG4;
                    }
                    else
                    {
                        return null;
                    }
                    MediaFormat mFormat = MediaFormat.createVideoFormat(mimeName, curParam.width, curParam.height);
                    // direction 1: decoder, anything else: encoder
                    if(mDirection != 1)
                    {
                        try
                        {
                            codecTmp = MediaCodec.createEncoderByType(mimeName);
                        }
                        catch(Exception e)
                        {
                            LogFile.i(tag, "init() exception|" + e.toString());
                            return null;
                        }

                        mFormat.setInteger(MediaFormat.KEY_BIT_RATE, curParam.bitRate);
                        // Frame rate is rounded to the nearest integer, for example 29.97 becomes
                        // 30.
                        mFormat.setInteger(MediaFormat.KEY_FRAME_RATE, (int)(curParam.frameRate +0.5));
                        // flag 2: encoder fed through an input surface
                        if((curParam.videoFlag & 2L) != 0)
                        {
                            mEncoderColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
                        }
                        else if(PubCfg.getMediaCodecInfo)
                        {
                            MediaCodecInfo codecInfo =  codecTmp.getCodecInfo();

                            MediaCodecInfo.CodecCapabilities codecCapability = codecInfo.getCapabilitiesForType(mimeName);
                            if(codecCapability != null && codecCapability.colorFormats != null && codecCapability.colorFormats.length > 0)
                            {
                                boolean findNV21 = false;
                                for(int i=0; i < codecCapability.colorFormats.length; i++)
                                {
                                    if(codecCapability.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
                                    {
                                        findNV21 = true;
                                        mEncoderColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                                        break;
                                    }
                                }
                                if(!findNV21)
                                    mEncoderColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
                            }
                        }
                        else
                        {
                            // Without the capability query, semi-planar is assumed.
                            mEncoderColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                        }

                        mFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, mEncoderColorFormat);

                        // A positive gopSize goes straight into KEY_I_FRAME_INTERVAL; otherwise
                        // the rounded frame rate is used.
                        if(curParam.gopSize > 0)
                        {
                            mFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, (int) (curParam.gopSize));
                        }
                        else
                        {
                            mFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, (int) (curParam.frameRate + 0.5));
                        }
                        codecTmp.configure(mFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

                        // createInputSurface has to be called between configure and start, so it
                        // is done here, before start at the end of this method.
                        if((curParam.videoFlag & 2L) != 0)
                        {
                            mEncodeSurface = codecTmp.createInputSurface();
                        }
                    }
                    else
                    {
                        try
                        {
                            codecTmp = MediaCodec.createDecoderByType(mimeName);
                        }
                        catch(Exception e)
                        {
                            LogFile.e(tag, "doCreateCodec() exception|" + e.toString());
                            return null;
                        }
                        if(codecTmp == null)
                            return null;
                        Surface decSurface = null;
                        boolean support = false;

                        if((support) && (mSurfaceHolder != null))
                        {
                            decSurface = mSurfaceHolder.getSurface();
                        }
                        else
                        {
                            // The decoder's target is chosen in this order: the caller-supplied
                            // surface, then a Surface over the TextureView's texture, then the
                            // SurfaceView holder's surface.
                            if(mDecodeSurface != null)
                            {
                                decSurface = mDecodeSurface;
                            }
                            else
                            {
                                if(curParam.decView instanceof TextureView)
                                {
                                    // If the texture is not available yet this is null; the
                                    // resulting exception is caught below, creation returns null
                                    // and a later decode retries.
                                    SurfaceTexture texture = ((android.view.TextureView) curParam.decView).getSurfaceTexture();
                                    // The texture's buffer size is set to the view's current pixel
                                    // size.
                                    texture.setDefaultBufferSize(((android.view.TextureView) curParam.decView).getWidth(), ((android.view.TextureView) curParam.decView).getHeight());
                                    decSurface = new Surface(texture);
                                }
                                else if(curParam.decView instanceof SurfaceView)
                                {
                                    // A SurfaceView without a holder yields a null surface, and
                                    // the decoder is then configured without an output surface.
                                    decSurface = mSurfaceHolder != null ? mSurfaceHolder.getSurface() : null;
                                }
                            }
                        }
                        codecTmp.configure(mFormat, decSurface, null, 0);

                        // Flag bit 1 selects scale-to-fit; otherwise the frame is scaled and
                        // cropped to fill.
                        if((curParam.videoFlag & 1L) != 0)
                            codecTmp.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                        else
                            codecTmp.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                    }
                }
                else if(mCodecParam.mediaType == 2)
                {
                    return null;
                }
                else
                    return null;
            }
            catch(Exception e)
            {
                LogFile.i(tag, "createMediaCodec type = "+ mCodecParam.codecType + ", exception :"+ e.toString());
                // Releases a codec that was created but could not be configured before reporting
                // failure.
                if(codecTmp != null)
                    codecTmp.release();
                return null;
            }
        }

        if(codecTmp != null)
        {
            // The codec must be started before its buffer arrays can be fetched; event 0 tells the
            // callback that a new codec is running.
            codecTmp.start();

            mInputBuffers = codecTmp.getInputBuffers();
            mOutputBuffers = codecTmp.getOutputBuffers();
            if(mCallback != null)
            {
                mCallback.onEventCallback(0, null);
            }
        }
        return codecTmp;
    }

    /**
     * Under the codec lock, stops and releases the current codec and always clears mMediaCodec,
     * even if stop or release throws; exceptions are only logged.
     */
    private int releaseMediaCodec()
    {
        synchronized (mMediaCodeclock)
        {
            if (mMediaCodec != null)
            {
                try
                {
                    if (mEncodeSurface == null)
                    {
                        // queue an end-of-stream buffer before stopping
                        int inIndex = mMediaCodec.dequeueInputBuffer(0);
                        if (inIndex >= 0) {
                            ByteBuffer inData = mInputBuffers[inIndex];
                            ((Buffer) inData).clear();
                            mMediaCodec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        }
                    }

                    mMediaCodec.stop();
                    mMediaCodec.release();
                } catch (Exception e)
                {
                    LogFile.i(tag, "releaseMediaCodec exception :" + e.toString());
                }
            }
            mMediaCodec = null;
            return 0;
        }
    }

    /**
     * info.inoutMode selects the steps: 0x01 queues input, 0x10 copies output into outData, 0x20
     * returns the output buffer index, and 0x40 renders a buffer. Results are a byte count, a
     * buffer index, 0, or a negative code: -10004 no free input buffer, -10003 format changed,
     * -10007 buffers changed, -4 no output in time, -10001 exception.
     */
    private int inputData(byte[] inData, int inOffset, int inSize, ByteBuffer outData, int outOffset, CodecParam info, long flag,long timeoutMM)
    {
        if(info == null)
            return -2;

        int ret = -1;
        int outIndex = -1;
        synchronized (mMediaCodeclock)
        {
            try
            {
                if(mCodecParam == null)
                    return -3;

                // inoutMode 0x01: input data
                if((info.inoutMode & 1) != 0 && (inData != null))
                {
                    if (inData == null	|| inSize <= 0)
                    {
                        return -2;
                    }


                    // Non-blocking; a full input queue returns -10004 immediately and the frame is
                    // not queued.
                    int inIndex = mMediaCodec.dequeueInputBuffer(0);
                    if(inIndex < 0)
                    {
                        return -10004;
                    }

                    ByteBuffer inBufer = mInputBuffers[inIndex];
                    ((Buffer) inBufer).clear();
                    inBufer.put(inData, inOffset, inSize);
                    // Milliseconds are converted to the microseconds MediaCodec expects; 40 ms
                    // becomes 40000.
                    mMediaCodec.queueInputBuffer(inIndex, 0, inSize, info.timestamp*1000, (int)flag);
                    // An input-only call returns this 0.
                    ret = 0;
                }

                // inoutMode 0x10: copy output data, 0x20: hand back the output buffer id
                if((info.inoutMode & 0x10) != 0 || (info.inoutMode & 0x20) != 0)
                {
                    // The wait is given in milliseconds and converted to microseconds here.
                    outIndex = mMediaCodec.dequeueOutputBuffer(mOutBufferInfo, timeoutMM*1000);
                    if(outIndex >= 0)
                    {
                        // The output presentation time is converted back to milliseconds in info.
                        info.timestamp = mOutBufferInfo.presentationTimeUs/1000;
                        ByteBuffer outBuffer = mOutputBuffers[outIndex];
                        if(outData != null)
                        {
                            if(outBuffer != null)
                            {
                                // The copies below write into outData's backing array at outOffset
                                // and assume it has room for the frame plus any saved config data.
                                int outLen = mOutBufferInfo.size;
                                // A buffer flagged both config and key is copied as it is, without
                                // prefixing.
                                if((mOutBufferInfo.flags & (MediaCodec.BUFFER_FLAG_CODEC_CONFIG | MediaCodec.BUFFER_FLAG_KEY_FRAME)) == (MediaCodec.BUFFER_FLAG_CODEC_CONFIG | MediaCodec.BUFFER_FLAG_KEY_FRAME))
                                {
                                    outBuffer.get(outData.array(), outOffset, mOutBufferInfo.size);
                                    info.frameType = 1;
                                }
                                else if((mOutBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
                                {
                                    // keep the config data to prepend it to the next key frame
                                    mConfigFrame = new byte[mOutBufferInfo.size];
                                    outBuffer.get(mConfigFrame, 0, mOutBufferInfo.size);
                                    System.arraycopy(mConfigFrame, 0, outData.array(), outOffset, mConfigFrame.length);
                                    info.frameType = 1;
                                }
                                else if((mOutBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0)
                                {
                                    // Example: with 30 bytes of saved config and a 5000-byte key
                                    // frame, the config fills outOffset..+30, the frame follows,
                                    // and 5030 is returned.
                                    if(mConfigFrame != null)
                                    {
                                        System.arraycopy(mConfigFrame, 0, outData.array(), outOffset, mConfigFrame.length);
                                        outOffset += mConfigFrame.length;
                                        outLen += mConfigFrame.length;
                                    }
                                    info.frameType = 1;
                                    outBuffer.get(outData.array(), outOffset, mOutBufferInfo.size);
                                }
                                else
                                {
                                    // Every output that is neither config nor key is reported as
                                    // frame type 2.
                                    info.frameType =2;
                                    outBuffer.get(outData.array(), outOffset, mOutBufferInfo.size);
                                }
                                ret = outLen;
                            }
                            else
                                ret = 0;
                        }

                        // With 0x20 the buffer stays owned by the caller and its index is
                        // returned. Otherwise it is released without rendering; if outData was
                        // null, ret keeps its earlier value (0 after queued input, else -1).
                        if((info.inoutMode & 0x20) != 0)
                        {
                            ret = outIndex;
                        }
                        else
                        {
                            ((Buffer) outBuffer).clear();
                            mMediaCodec.releaseOutputBuffer(outIndex, false);
                        }
                    }
                    else if(outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
                    {
                        // The new width and height are written into the shared parameters, and
                        // -10003 tells the caller to poll again.
                        MediaFormat format =  mMediaCodec.getOutputFormat();

                        if(mCodecParam.mediaType == 1)
                        {
                            VideoCodecParam curParam = (VideoCodecParam)mCodecParam;
                            int width = format.getInteger(MediaFormat.KEY_WIDTH);
                            int height = format.getInteger(MediaFormat.KEY_HEIGHT);
                            if(width != curParam.width || height != curParam.height)
                            {
                                curParam.width = width;
                                curParam.height = height;
                            }
                        }
                        ret = -10003;
                    }
                    else if(outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
                    {
                        mOutputBuffers = mMediaCodec.getOutputBuffers();
                        ret = -10007;
                    }
                    else
                        ret = -4;
                }

                // inoutMode 0x40: render an output buffer to the surface
                if((info.inoutMode & 0x40) != 0)
                {
                    // With 0x20 the buffer just dequeued is rendered; otherwise inOffset carries
                    // an index from an earlier 0x20 call. Example: a call with 0x20 returns 3,
                    // then a call with 0x40 and inOffset 3 renders buffer 3. A negative index
                    // skips rendering and returns ret.
                    int releaseId = (info.inoutMode & 0x20) != 0 ? outIndex : inOffset;
                    if(releaseId >= 0)
                    {
                        mMediaCodec.releaseOutputBuffer(releaseId, true);
                        // After a render the result is 0 whatever ret held.
                        return 0;
                    }
                }

                return ret;
            } catch (Exception e)
            {
                LogFile.i(tag, "decode exception " + e.toString());
                return -10001;
            }
        }
    }

    /**
     * Returns 1 for a key frame and 2 otherwise, or -3/-2 on bad state or input. Non-video media
     * and codec types other than 4096/4097 always give 1. For H.264, IDR (5) plus SEI, SPS and PPS
     * (6, 7, 8) count as key. A negative result from getNalType falls into the type 2 branch.
     */
    private int getFrameType(byte[] data, int offset, int size, int flag)
    {
        if(mCodecParam == null)
            return -3;

        if(data == null || offset < 0 || size <= 4 || size + offset > data.length)
            return -2;

	    if(mCodecParam.mediaType != 1)
            return 1;

        int frametype = 1;
	    int nalType = getNalType( data, offset, size, null);
        if(mCodecParam.codecType  == 4096)
        {
            if((nalType == 6) || (nalType == 7) || (nalType == 8) || (nalType == 5))
            {
		        frametype = 1;
            }
            else
            {
                frametype = 2;
            }
        }
        else if(mCodecParam.codecType  == 4097)
        {
            // For HEVC only the types listed here count as key; any other value, including an
            // error code, gives 2.
            if((nalType == 32) || (nalType == 7) || (nalType == 8) || (nalType == 19) || (nalType == 20) || (nalType == 21))
            {
		        frametype = 1;
            }
            else
            {
                frametype = 2;
            }
        }
        return frametype;
    }
    /**
     * Returns the type of the first NAL unit after an Annex B start code, or -2 if none is found,
     * and 0 for codec types other than 4096/4097. An H.264 access unit delimiter (9) or HEVC type
     * 35 is skipped in favour of the following NAL unit.
     */
    private int getNalType(byte[] data, int offset, int size, String startIndex)
    {
        if(mCodecParam == null)
            return -3;

        if(data == null || offset < 0 || size <= 4 || size + offset > data.length)
            return -2;

        if(mCodecParam.mediaType != 1)
            return 0;

        int iStartIndex = 0;
        byte[] rawdata = data;
        int nalType = 0;
        if(startIndex != null)
            startIndex = "" + iStartIndex;

        if(mCodecParam.codecType  == 4096 || mCodecParam.codecType  == 4097)
        {
            iStartIndex = 4;
            // True unless the data begins with 00 00 01 or 00 00 00 01; in that case the header
            // byte follows the prefix directly.
            if (((rawdata[0 + offset] != 0) || (rawdata[1+offset] != 0)) || ((rawdata[2+offset] != 1) && (rawdata[2+offset] != 0 || rawdata[3+offset] != 1)))
            {
                int i = offset;
                for (i = offset; i + 2 < size; i++)
                {
                    if(( i + 3 < size && rawdata[i+offset] == 0 && rawdata[i+1+offset] == 0 && rawdata[i+2+offset] == 0 && rawdata[i+3+offset] == 1 ) ||
                            (rawdata[i+offset] == 0 && rawdata[i+1+offset] == 0 && rawdata[i+2+offset] == 1 ))
                    {
                        // Points just past the start code: four bytes for 00 00 00 01, three for
                        // 00 00 01.
                        iStartIndex = (i + 3 < size && rawdata[i+2+offset] == 0) ? i + 4 : i + 3;
                        break;
                    }
                }
                // The scan reached the end without a start code, so -2 is returned.
                if (i + 2 >= size)
                    return -2;
            }
            else
            {
                if (rawdata[2+offset] == 1)
                {
                    iStartIndex = 3;
                }
            }

            if (mCodecParam.codecType  == 4096)
            {
                // H.264 type is the low five bits of the header byte; for example, 00 00 00 01 65
                // gives 0x65 & 0x1F = 5.
                nalType = (byte) (rawdata[iStartIndex+offset] & 0x1F);
                // access unit delimiter: use the following NAL unit
                if(nalType == 9)
                {
                    for(int i=iStartIndex; i + 3 < size; i++)
                    {
                        if( i + 4 < size && rawdata[i+offset] == 0 && rawdata[i+1+offset] == 0 && rawdata[i+2+offset] == 0 && rawdata[i+3+offset] == 1 )
                        {
                            iStartIndex = i+4;
                            nalType = (byte)(rawdata[iStartIndex+offset] & 0x1F);
                            break;
                        }
                        else if(rawdata[i+offset] == 0 && rawdata[i+1+offset] == 0 && rawdata[i+2+offset] == 1 )
                        {
                            iStartIndex = i+3;
                            nalType = (byte)(rawdata[iStartIndex+offset] & 0x1F);
                            break;
                        }
                    }
                }
            }
            else
            {
                // HEVC type is bits 1–6 of the first header byte; for example, 0x40 gives (0x40 &
                // 0x7E) >> 1 = 32.
                nalType = (byte)((rawdata[iStartIndex + offset] & 0x7E) >> 1);
                if(nalType == 35)
                {
                    for (int i = iStartIndex; i + 3 < size; i++) {
                        if (i + 4 < size && rawdata[i + offset] == 0x00 && rawdata[i + 1 + offset] == 0x00 && rawdata[i + 2 + offset] == 0x00 && rawdata[i + 3 +offset] == 0x01) {
                            iStartIndex = i + 4;
                            nalType = (byte)((rawdata[iStartIndex + offset] & 0x7E) >> 1);
                            break;
                        } else if (rawdata[i + offset] == 0x00 && rawdata[i + 1 + offset] == 0x00 && rawdata[i + 2 + offset] == 0x01) {
                            iStartIndex = i + 3;
                            nalType = (byte)((rawdata[iStartIndex + offset] & 0x7E) >> 1);
                            break;
                        }
                    }
                }
            }
        }
        if(startIndex != null)
        {
            startIndex += iStartIndex;
        }

        return nalType;
    }

    /**
     * Size changes need no action; the codec keeps its current surface.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    /**
     * A valid new surface releases the codec so the next decode builds one that renders into it.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        LogFile.i(tag, "surfaceCreated");
        mViewInit = true;
        if((mCodecParam != null) && (mCodecParam.mediaType == 1))
        {
            Surface inputSurface = mSurfaceHolder.getSurface();
            if(inputSurface != null && inputSurface.isValid())
            {
                restart();
            }
        }
    }

    /**
     * The output surface is gone, so the codec is released, and decode returns -3 until the
     * surface is created again.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        LogFile.i(tag, "surfaceDestroyed");
        mViewInit = false;
        releaseMediaCodec();
    }

    /**
     * The width and height are only logged; the buffer size is taken from the view itself when the
     * codec is built.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
    {
        LogFile.i(tag, "TextureView onSurfaceTexture Available width "+ width + ", height " + height);
        mViewInit = true;
        // Releasing here makes the next decode build a codec bound to the new texture.
        if((mCodecParam != null) && (mCodecParam.mediaType == 1))
        {
            restart();
        }
    }

    /**
     * Only logs; the texture's buffer size is set again only when a codec is next built.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        LogFile.i(tag, "TextureView onSurfaceTexture SizeChanged width " + width +", height "+ height);
    }

    /**
     * Clears mViewInit so video decode returns -3. Returning false means the view does not release
     * the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        LogFile.i(tag, "TextureView onSurfaceTexture Destroyed");
        mViewInit = false;
        return false;
    }

    /**
     * No per-frame work is needed when the texture is updated.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface)
    {

    }
}
