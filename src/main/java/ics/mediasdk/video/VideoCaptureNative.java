/*
 * Captures camera video on Android, hardware-encodes it and hands each encoded frame to native
 * code through nativeOnVideoCapDataArrive, together with a frame type and an orientation flag.
 * initCap picks a capture mode and builds the capture and encoder objects. start begins capture,
 * and stop or release tears everything down. mStatus gates the callbacks and the encode loop.
 * Outside mode 3, CapNewCallback encodes raw frame buffers or drains encoder output, while in mode
 * 3 SurfaceEncodeThread renders camera frames through EGL to both the preview and the encoder's
 * input surface, and the SurfaceHolder callbacks rebuild or tear down that pipeline; previewLock
 * serialises drawing with setup and teardown.
 */
package ics.mediasdk.video;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.opengl.GLES20;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import ics.mediasdk.ICapture;
import ics.mediasdk.ICodec;
import ics.mediasdk.IObject;
import ics.mediasdk.codec.MediaCodecHW;
import ics.mediasdk.codec.MediaCodecHWOld;
import ics.mediasdk.glsurface.EglCore;
import ics.mediasdk.glsurface.FullFrameRect;
import ics.mediasdk.glsurface.Texture2dProgram;
import ics.mediasdk.glsurface.WindowSurface;
import ics.pub.LogFile;
import ics.pub.PubCfg;
import ics.pub.PubFun;

import java.nio.ByteBuffer;

public class VideoCaptureNative implements SurfaceTexture.OnFrameAvailableListener, SurfaceHolder.Callback {
    private final static String tag="VideoCaptureNative";
    /**
     * Handle to the native receiver, passed back unchanged with every encoded frame.
     */
    private long mNativePtr = 0;
    /**
     * Lifecycle state: 0 until initCap succeeds, -1 after initCap, -2 while started, -3 after
     * stop, which is also the final value after release even though release sets -4 first.
     * Callbacks and the encode loop act only while it is -2.
     */
    public int mStatus = 0;
    private CapNewCallback mCapCallback = null;
    private ICapture mCapture = null;
    /**
     * Capture parameters kept for mode 3, where the encode thread and surfaceCreated read and
     * update them after initCap returns.
     */
    ICapture.VideoCaptureParam mCapParam = new ICapture.VideoCaptureParam();
    private ICodec mEncoder = null;
    private ICodec.VideoCodecParam mEncParam = null;
    /**
     * Reused direct output buffer of 524288 bytes (512 KiB) for each encoded frame; it is cleared
     * before every encode call.
     */
    private ByteBuffer mEncOutBuf = null;
    private long mTotalEncFrames = 0;
    /**
     * Capture frames per second from the last complete 8-second window; see StatisticFrameRate.
     */
    private long mCapFrameRateStat = 0;
    private long mCapFrameRateStatCount = 0;
    private long mLastCapFrameRateStatTime = 0;
    private long mEncFrameRateStat = 0;
    private long mEncFrameRateStatCount = 0;
    private long mLastEncFrameRateStatTime = 0;
    /**
     * Guards mCapture, mCapParam, mSurfaceEncodeThread and the GL objects between the encode
     * thread, the surface callbacks and stop.
     */
    private Object previewLock = new Object();

    private SurfaceEncodeThread mSurfaceEncodeThread = null;

    private EglCore mEglCore = null;
    private FullFrameRect mFullFrameBlit = null;
    private int mTextureId = 0;
    private SurfaceTexture mDecTexture = null;
    private Object mFrameSyncObject = new Object();     // guards mFrameAvailable
    /**
     * One-slot handoff, set by onFrameAvailable and cleared by awaitNewImage.
     */
    private boolean mFrameAvailable = false;

    private WindowSurface mEncWinSurface = null;
    private WindowSurface mDispWinSurface = null;

    public static String[] getCameraIdList()
    {
        // Logs each id with its name, then returns the list as given, which may be null or empty.
        String[] cameIdList = VideoCaptureNew.getCameraIdList();
        if(cameIdList==null||cameIdList.length<=0){
            LogFile.i(tag,"getCameraIdList count 0");
        }else if(cameIdList.length>0){
            for(int i=0;i<cameIdList.length;i++){
                LogFile.i(tag,"getCameraIdList "+i
                        +", id = "+cameIdList[i]
                        +", name = "+VideoCaptureNew.getCameraName(cameIdList[i])
                );
            }
        }
        return cameIdList;
    }

    public static String getCameraName(String cameraId)
    {
        return VideoCaptureNew.getCameraName(cameraId);
    }

    public static String[] getSupportSize(String cameraId)
    {
        return VideoCaptureNew.getSupportSize(cameraId);
    }

    /**
     * Returns 1 or 0 from the configured capability flags; decoder equal to 1 asks about H.265
     * decoding, any other value about encoding.
     */
    public static int isSupporth265(int decoder){
        if(decoder==1){
            if(PubCfg.mSupportH265Decode)
                return 1;
            else
                return 0;
        }
        if(PubCfg.mSupportH265Encode)
            return 1;
        else
            return 0;
    }
	
    /**
     * Returns 0 on success, -2 when no preview view is available and -6 when there is no encoder;
     * outside mode 3 the capture is initialised here, in mode 3 only later by the encode thread.
     */
    public int initCap(String cameraId,int width,int height,int colorSpace,float frameRate,int encodeType,int encBitRate,Object capView,long nativePtr) {
        // Positive values in PubCfg override the caller's size, rate and bitrate; the frame rate
        // must exceed 0.1 to count, so a stored 0 keeps the argument.
        synchronized(PubCfg.mVideoParamLock){
            if(PubCfg.mVideoEncWidth>0&&PubCfg.mVideoEncHeight>0){
                width=PubCfg.mVideoEncWidth;
                height=PubCfg.mVideoEncHeight;
            }
            if(PubCfg.mVideoEncFrameRate>0.1f)
                frameRate=PubCfg.mVideoEncFrameRate;
            if(PubCfg.mVideoEncBitrate>0)
                encBitRate=PubCfg.mVideoEncBitrate;
        }

        LogFile.i(tag,"initCap cameraId "+cameraId+", width "+width+", height "+height+", cs "+colorSpace
                    +", rate "+frameRate+", encodeTpye "+encodeType+", biterate "+encBitRate+", nativePtr "+nativePtr
                    );
        CameraCharacteristics characteristics = null;
        // Camera2 characteristics are looked up only when the mode is already 1; an access failure
        // leaves them null.
        if (PubCfg.videoCapMode == 1) {
            try {
                 characteristics = VideoCaptureNew.cameraManager.getCameraCharacteristics(cameraId);
            } catch (CameraAccessException e) {
            }
        }
        // A LIMITED hardware level is treated as if no characteristics were found.
        if (characteristics != null) {
            Integer level = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
            if( level.intValue() == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED ) {
                LogFile.i(tag,"camera HARDWARE_LEVEL "+level);
                characteristics = null;
            }
        }
        // Mode 0 is resolved here and written back to PubCfg: to 1 when usable characteristics
        // were obtained above, otherwise to 3, so later calls see the resolved mode.
        if(PubCfg.videoCapMode==0) {
            if(characteristics!=null){
                PubCfg.videoCapMode=1;
            }else{
                PubCfg.videoCapMode=3;
            }
        }
        // Mode 1 uses VideoCaptureNew; mode 3 and every other value use VideoCaptureOld.
        if(PubCfg.videoCapMode==1){
            mCapture=new VideoCaptureNew();
        }else if(PubCfg.videoCapMode==3){
            synchronized(this.previewLock) {
                mCapture = new VideoCaptureOld();
            }
        }else{
            mCapture=new VideoCaptureOld();
        }
        ICapture.VideoCaptureParam capParam=new ICapture.VideoCaptureParam();
        capParam.mediaType=1;
        capParam.deviceID=cameraId;
        capParam.userData=this;
        capParam.colorSpace=colorSpace;
        capParam.width=width;
        capParam.height=height;
        capParam.frameRate = frameRate;
        capParam.previewView = (View)capView;
        // A null capView falls back to the shared localCameraView; with neither, initCap returns
        // -2 before anything is started.
        if(capView==null){
            capParam.previewView = PubCfg.localCameraView;
        }
        if(capParam.previewView==null)
            return -2;
        // encodeType 0 skips the encoder, leaving mEncoder null, so onDataCallback ignores every
        // frame.
        if(encodeType!=0){
            mEncOutBuf=ByteBuffer.allocateDirect(524288);
            createEncoder(width,height,colorSpace,frameRate,encodeType,encBitRate);
            if(mEncoder==null){
                LogFile.i(tag,"initCap error, createEncoder null!");
                return -6;
            }
            // map the encoder's preferred input format to a camera preview format
            IObject.ConfigInfo config=new IObject.ConfigInfo();
            mEncoder.getConfig(2,config,0);
            if(config.lParam==21){
                capParam.colorSpace=17;
            }else if(config.lParam==19){
                capParam.colorSpace=842094169;
            }

            // In the surface modes the encoder's input Surface is requested so capture (mode 1) or
            // the GL renderer (mode 3) can feed the encoder through it; a failing query leaves
            // encodeSurface unset.
            if(PubCfg.videoCapMode==1||PubCfg.videoCapMode==3) {
                config.lParam = 0; config.param=null;
                int ret = mEncoder.getConfig(1, config, 0);
                if (ret == 0 && config.param != null)
                    capParam.encodeSurface = (Surface)config.param;
            }
        }
        mCapCallback=new CapNewCallback();
        // In mode 3, capture init is deferred to the encode thread. Only a SurfaceView preview
        // is registered here.
        if(PubCfg.videoCapMode==3) {
            synchronized(this.previewLock) {
                mCapParam = capParam;
                SurfaceHolder surfaceHolder = null;
                if (capParam.previewView instanceof SurfaceView)
                    surfaceHolder = ((SurfaceView) capParam.previewView).getHolder();
                if (surfaceHolder != null) {
                    surfaceHolder.addCallback(this);
                }
            }
        }else{
            LogFile.i(tag,"initCap mCapture init in");
            mCapture.init(mCapCallback, capParam);
            LogFile.i(tag,"initCap mCapture init out");
        }
        // Reached only on success; an early return leaves mStatus unchanged, so start still
        // refuses while it is 0.
        this.mNativePtr=nativePtr;
        this.mStatus=-1;
        return 0;
    }

    /**
     * Always replaces any existing encoder; EncodeFrame calls it again when the incoming frame
     * size differs from the configured one.
     */
    public int createEncoder(int width,int height, int colorSpace, float frameRate, int encodeType, int encBitRate){
        if(mEncoder!=null) {
            mEncoder.release();
            mEncoder=null;
        }
        if(mEncParam==null)
            mEncParam=new ICodec.VideoCodecParam();
        // MediaCodecHW is chosen only when both PubCfg flags are set, otherwise MediaCodecHWOld.
        if(PubCfg.getMediaCodecInfo && PubCfg.mediaCodecModeNew)
            mEncoder = new MediaCodecHW();
        else
            mEncoder = new MediaCodecHWOld();
        mEncParam.codecType=encodeType;
        mEncParam.direction=0;
        mEncParam.mediaType=1;
        mEncParam.width=width;
        mEncParam.height=height;
        // The encoder is configured at 30 fps regardless of the frameRate argument.
        mEncParam.frameRate=30;
        // videoFlag 2 is set only in surface modes 1 and 3, matching the input Surface requested
        // in initCap.
        if(PubCfg.videoCapMode==1||PubCfg.videoCapMode==3)
            mEncParam.videoFlag = 2L;
        mEncParam.decView=null;
        mEncParam.colorSpace=colorSpace;
        mEncParam.bitRate=encBitRate;
        mEncoder.init(null,mEncParam);
        // Encode rate counters restart with each new encoder.
        this.mEncFrameRateStat=0;
        this.mEncFrameRateStatCount=0;
        this.mLastEncFrameRateStatTime=0;
        return 0;
    }

    public int start(){
        LogFile.i(tag,"start capture");
        // Returns -3 when initCap never succeeded (status still 0) or capture has been released.
        if(mStatus==0||mCapture==null)
            return -3;
        mStatus=-2;
        int ret = 0;
        // In mode 3 the camera is opened by the encode thread, which checks that mStatus is
        // already -2.
        if(PubCfg.videoCapMode==3) {
            synchronized(this.previewLock) {
                mSurfaceEncodeThread = new SurfaceEncodeThread(false);
                new Thread(mSurfaceEncodeThread).start();
            }
        }else {
            ret = mCapture.start();
        }
        this.mCapFrameRateStat=0;
        this.mCapFrameRateStatCount=0;
        this.mLastCapFrameRateStatTime=0;
        LogFile.i(tag,"start capture ret = "+ret);
        return ret;
    }

    /**
     * Stops capture and the encoder and, in mode 3, the encode thread and GL objects; always
     * returns 0.
     */
    public int stop(){
        LogFile.i(tag,"stop capture in");
        // Setting -3 first makes onDataCallback and the encode loop stop acting before the objects
        // they use are released.
        mStatus=-3;
        if(PubCfg.videoCapMode==3) {
            synchronized(this.previewLock) {
                if(mCapture!=null){
                    mCapture.stop();
                    mCapture.release();
                    mCapture=null;
                }
            }
        }else {
            if (mCapture != null) {
                mCapture.stop();
                mCapture.release();
                mCapture = null;
            }
        }
        // Capture is stopped before the encoder is released, so no new frames arrive for it.
        if(mEncoder!=null){
            mEncoder.release();
            mEncoder=null;
        }
        // The thread is signalled and waited for before the GL objects go, and holding previewLock
        // keeps its draw block from running during the release.
        synchronized(this.previewLock) {
            if (mSurfaceEncodeThread != null) {
                mSurfaceEncodeThread.stop();
                mSurfaceEncodeThread = null;
            }
            releaseDispAndEncSurface();
        }
        LogFile.i(tag, "stop capture out");
        return 0;
    }

    public int release(){
        LogFile.i(tag,"release capture");
        mStatus=-4;
        // stop overwrites the status with -3.
        stop();
        return 0;
    }

    public int setConfig(int cmd,Object Info,long lFlag){
        LogFile.i(tag,"setConfig cmd = "+cmd+", lFlag = "+lFlag);
        // Only cmd 0 is handled; any other cmd returns -1.
        int ret=-1;
        if(cmd==0){ //插入关键帧
            mInsertKeyFrameCount=INSERT_KEY_FRAME_COUTN;//插入关键帧 3 帧
            ret=0;
        }
        return ret;
    }
    final static int INSERT_KEY_FRAME_COUTN=3;
    /**
     * Remaining forced key frames: the first goes on the very next frame, the rest on frames whose
     * number is a multiple of 3.
     */
    private int mInsertKeyFrameCount = 0;

    /**
     * Drains every encoded frame the encoder has ready: each encode call with inoutMode 16 and no
     * input fetches one output frame into mEncOutBuf, which is forwarded to native code. The loop
     * ends on a non-positive length other than -10003, which retries, or when the SDK is released.
     */
    public void afterEncodeFrame(){
        while(!PubCfg.sdkRelease){
            mEncOutBuf.clear();
            mEncParam.frameNo=mTotalEncFrames;
            mEncParam.inoutMode=16;
            mEncParam.frameType=0;
            // Example: after setConfig(0) the count is 3, so the next frame is a key frame (count
            // 2); later ones are key frames only when mTotalEncFrames is a multiple of 3, e.g.
            // totals 12 and 15, which bring the count to 0.
            if(mInsertKeyFrameCount>0&&(mInsertKeyFrameCount==INSERT_KEY_FRAME_COUTN||mTotalEncFrames%INSERT_KEY_FRAME_COUTN==0)){
                mEncParam.frameType=1;
                mInsertKeyFrameCount--;
            }
            mEncParam.flag=0;
            long sendFlag=0;
            int encLen=mEncoder.encode(null,0,0,mEncOutBuf,mEncOutBuf.arrayOffset(),mEncParam);
            if(encLen<=0) {
                if(encLen==-10003){
                    continue;
                }else{
                    break;
                }
            }
            mTotalEncFrames++;
            // Bits 4 and 5 of sendFlag carry the frame rotation in quarter turns; in mode 3, bit
            // 0x40 also marks a display orientation of 90 or 270.
            if(PubCfg.videoCapMode==3) {
                if (mCapture.getDisplayOrientation() == 90 || mCapture.getDisplayOrientation() == 270) { //横屏
                    sendFlag |= 0x40L;
                }
                int nOrientation=0;
                if(PubCfg.sUseAccSensor==1){
                    nOrientation=PubCfg.mOrientation+PubCfg.mOrientationDevAdjust;
                }
                // Example: sensor orientation 0 and display orientation 90 give (0 + 360 - 90) %
                // 360 = 270, so 270 / 90 = 3 and 3 << 4 adds 0x30.
                int nRealOrientation = (nOrientation+360 - mCapture.getDisplayOrientation())%360; //逆时针
                mCapture.isFrontCamera();
                sendFlag |= (nRealOrientation/90) << 4;
            }else if(PubCfg.videoCapMode==2){
                int nOrientation=0;
                if(PubCfg.sUseAccSensor==1){
                    nOrientation=PubCfg.mOrientation+PubCfg.mOrientationDevAdjust;
                }
                int nRealOrientation = (nOrientation+360 - mCapture.getDisplayOrientation())%360; //逆时针
                sendFlag |= (nRealOrientation/90) << 4;
            }else{
                // Other modes use the raw PubCfg orientation with no display correction; for
                // example, 180 gives 2 << 4 = 0x20.
                sendFlag |= (PubCfg.mOrientation/90) << 4;
            }
            nativeOnVideoCapDataArrive(mNativePtr, mEncOutBuf,encLen,mEncParam.frameNo,mEncParam.timestamp,mEncParam.frameType,sendFlag);
            StatisticFrameRate(false);
        }
    }

    /**
     * Encodes one camera buffer and then drains the output. Returns -2 for a wrong parameter type,
     * null data, a negative offset or an empty size, and otherwise the encoder's result.
     */
    public int EncodeFrame(byte[] data, int offset, int size, IObject.ObjParam info, long flag){
        if(!(info instanceof ICapture.VideoCaptureParam))
            return -2;
        if(data==null||offset<0||size<=0)
            return -2;
        ICapture.VideoCaptureParam curCapParam=(ICapture.VideoCaptureParam)info;
        // A change of frame size recreates the encoder with the old codec settings and the new
        // dimensions.
        if(curCapParam.width!=mEncParam.width||curCapParam.height!=mEncParam.height){
            createEncoder(curCapParam.width,curCapParam.height,mEncParam.colorSpace,mEncParam.frameRate,mEncParam.codecType,mEncParam.bitRate);
        }
        mEncParam.frameNo=curCapParam.frameNo;
        mEncParam.timestamp=curCapParam.timestamp;
        mEncParam.inoutMode=1;
        mEncParam.frameType=0;
        // Same key-frame rule as afterEncodeFrame, but keyed on the capture frame number.
        if(mInsertKeyFrameCount>0&&(mInsertKeyFrameCount==INSERT_KEY_FRAME_COUTN||curCapParam.frameNo%INSERT_KEY_FRAME_COUTN==0)){
            mEncParam.frameType=1;
            mInsertKeyFrameCount--;
        }
        mEncParam.flag=0;
        ByteBuffer tmpBuf=ByteBuffer.wrap(data);
        int ret = mEncoder.encode(tmpBuf,tmpBuf.arrayOffset(),size,null,0,mEncParam);
        // Output is drained only when encode returns 0.
        if (ret == 0) {
            afterEncodeFrame();
        }
        return ret;
    }

    /**
     * Counts frames and publishes a per-second rate every 8 seconds: count >> 3 divides by 8, so
     * 240 frames in one window give 30. bCapture selects the capture counters or the encode
     * counters.
     */
    public void StatisticFrameRate(boolean bCapture){
        if(bCapture){
            this.mCapFrameRateStatCount++;
            // A zero start time, or one later than now because the clock moved back, restarts the
            // window at the current time.
            if(this.mLastCapFrameRateStatTime==0||this.mLastCapFrameRateStatTime>System.currentTimeMillis()){
                this.mLastCapFrameRateStatTime=System.currentTimeMillis();
            }
            if(System.currentTimeMillis()-this.mLastCapFrameRateStatTime>=8000) {
                this.mCapFrameRateStat = this.mCapFrameRateStatCount>>3;
                this.mCapFrameRateStatCount=0;
                this.mLastCapFrameRateStatTime = System.currentTimeMillis();
                LogFile.i(tag,"statistic capture frame rate "+this.mCapFrameRateStat);
            }
        }else{
            this.mEncFrameRateStatCount++;
            if(this.mLastEncFrameRateStatTime==0||this.mLastEncFrameRateStatTime>System.currentTimeMillis()){
                this.mLastEncFrameRateStatTime=System.currentTimeMillis();
            }
            if(System.currentTimeMillis()-this.mLastEncFrameRateStatTime>=8000) {
                this.mEncFrameRateStat = this.mEncFrameRateStatCount>>3;
                this.mEncFrameRateStatCount=0;
                this.mLastEncFrameRateStatTime = System.currentTimeMillis();
                LogFile.i(tag,"statistic encode frame rate "+this.mEncFrameRateStat);
            }
        }
    }

    /**
     * Capture callback in every mode; it acts only while running with an encoder and before SDK
     * release.
     */
    class CapNewCallback implements IObject.ICallback{
        @Override
        public void onEventCallback(int eventCode, IObject.ObjParam objParam) {}

        @Override
        public void onDataCallback(byte[] data, int offset, int size, IObject.ObjParam objParam, long flag) {
            if(mStatus!=-2) return;
            if(mEncoder==null) return;
            if(PubCfg.sdkRelease){
                return ;
            }
            StatisticFrameRate(true);
            // flag 16 asks for encoder output to be drained, flag 1 delivers a raw frame buffer,
            // and other flags are ignored.
            if(flag==16){
                afterEncodeFrame();
            }else if(flag==1) {
                // every frame is encoded, no frame is skipped
                if (mCapFrameRateStat > 30 && mCapFrameRateStatCount % 2 == 0) {
                }
                if (mEncParam.width >= 1920 && mCapFrameRateStat >= 15 && mCapFrameRateStatCount % 3 != 0) {
                } else if (mEncParam.width >= 1280 && mCapFrameRateStat >= 25 && mCapFrameRateStatCount % 3 == 0) {
                }
                EncodeFrame(data, offset, size, objParam, flag);
            }
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // If the previous frame has not been consumed yet, this one is not counted, and the loop
        // later latches only the newest image.
        synchronized (mFrameSyncObject) {
            if (mFrameAvailable) {
                LogFile.i(tag,"onFrameAvailable mFrameAvailable already set, frame could be dropped");
                return;
            }
            StatisticFrameRate(true);
            mFrameAvailable = true;
            mFrameSyncObject.notifyAll();
        }
    }

    /**
     * Waits at most one 100 ms period for onFrameAvailable, then latches the newest camera image
     * into the external texture. Returns false on timeout, interruption or a failing
     * updateTexImage, and the encode loop simply tries again. Must run on the thread whose EGL
     * context owns the texture, as updateTexImage requires.
     */
    private boolean awaitNewImage() {
        final int TIMEOUT_MS = 100;
        synchronized (mFrameSyncObject) {
            while (!mFrameAvailable) {
                try {
                    // Wait for onFrameAvailable() to signal us.  Use a timeout to avoid
                    // stalling if it doesn't arrive.
                    mFrameSyncObject.wait(TIMEOUT_MS);
                    if (!mFrameAvailable) {
                        return false;
                    }
                } catch (InterruptedException ie) {
                    LogFile.i(tag, "exception! " + ie.toString());
                    return false;
                }
            }
            // The flag is cleared under the lock, but updateTexImage runs outside it so
            // onFrameAvailable is not blocked by GL work.
            mFrameAvailable = false;
        }
        if(mDecTexture!=null) {
            try {
                mDecTexture.updateTexImage();
            }catch (Exception e) {
                LogFile.i(tag, "awaitNewImage Exception :" + e.toString());
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the GL pipeline: one EGL context, a display window surface, a recordable encoder
     * window surface, and an external texture wrapped in a SurfaceTexture sized dispWidth by
     * dispHeight. Returns -2 for a non-positive size or no encoder surface, -6 when the display
     * surface cannot be created, and otherwise 0.
     */
    public int initDispAndEncSurface(int dispWidth,int dispHeight,Surface encSurface,Surface dispSurface){
        if (dispWidth > 0 && dispHeight > 0 && encSurface != null) {
            // Objects from an earlier call are released first so this can be called again; the EGL
            // context is kept and reused.
            if(mFullFrameBlit!=null){
                mFullFrameBlit.release(false);
                mFullFrameBlit=null;
            }
            if(mDecTexture!=null) {
                mDecTexture.setOnFrameAvailableListener(null);
                mDecTexture.release();
                mDecTexture=null;
            }
            if(mEncWinSurface!=null) {
                mEncWinSurface.release();
                mEncWinSurface=null;
            }
            if(mDispWinSurface!=null) {
                mDispWinSurface.release();
                mDispWinSurface=null;
            }
            if(mEglCore==null) {
                mEglCore = new EglCore(null, 1);
                LogFile.i(tag, "mEglCore finish");
            }
            try {
                if(mDispWinSurface==null) {
                    mDispWinSurface = new WindowSurface(mEglCore, dispSurface, false);
                }
            }catch(Exception e){
                LogFile.i(tag,"WindowSurface exception "+e.toString());
                return -6;
            }
            if(mEncWinSurface==null) {
                mEncWinSurface = new WindowSurface(mEglCore, encSurface, true);
                LogFile.i(tag, "create mEncSurface finish");
            }
            // The texture and SurfaceTexture are created while the display surface is current,
            // which ties them to this context and thread.
            mDispWinSurface.makeCurrent();
            if(mFullFrameBlit==null) {
                mFullFrameBlit = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
                mTextureId = mFullFrameBlit.createTextureObject();
                // Create a SurfaceTexture, with an external texture, in this EGL context.
                mDecTexture = new SurfaceTexture(mTextureId);
                // From here on, each camera frame written to mDecTexture triggers
                // onFrameAvailable.
                mDecTexture.setOnFrameAvailableListener(this);
                mDecTexture.setDefaultBufferSize(dispWidth,dispHeight);
                LogFile.i(tag, "create mDecTexture finish");
            }
            return 0;
        }
        return -2;
    }

    /**
     * Releases in dependency order: the blit program and texture first, with the frame listener
     * detached so no further callbacks arrive, then both window surfaces, and the EGL context last
     * because the others belong to it.
     */
    private void releaseDispAndEncSurface(){
        if(mFullFrameBlit!=null){
            mFullFrameBlit.release(false);
            mFullFrameBlit=null;
        }
        if(mDecTexture!=null) {
            mDecTexture.setOnFrameAvailableListener(null);
            mDecTexture.release();
            mDecTexture=null;
        }
        if(mEncWinSurface!=null) {
            mEncWinSurface.release();
            mEncWinSurface=null;
        }
        if(mDispWinSurface!=null) {
            mDispWinSurface.release();
            mDispWinSurface=null;
        }
        if(mEglCore!=null) {
            mEglCore.release();
            mEglCore=null;
        }
    }
    /**
     * Mode 3 render-and-encode loop: sets up GL and capture under previewLock, then copies each
     * camera frame to the preview and to the encoder input surface and drains the encoder.
     */
    private class SurfaceEncodeThread implements Runnable {
        private volatile boolean mRun = true;
        /**
         * 0 when idle, -2 while the loop may touch GL objects, -4 when run exited because capture
         * was not started.
         */
        private volatile int mRunStatus = 0;
        private final float[] mTmpMatrix = new float[16];
        private boolean bStartOnSurfaceCreated = false;
        public SurfaceEncodeThread(boolean startOnSurfaceCreated)
        {
            this.bStartOnSurfaceCreated=startOnSurfaceCreated;
            LogFile.i(tag,"SurfaceEncodeThread create "+bStartOnSurfaceCreated);
        }
        /**
         * This only signals the loop and waits. The caller then releases the GL objects.
         */
        public void stop(){
            this.mRun=false;
            // Waits at most 100 × 10 ms, about one second, for the loop to leave -2; if the loop
            // has not yet reached -2, it returns at once.
            for(int i=0;i<100;i++) {
                if (this.mRunStatus != -2) {
                    break;
                }
                PubFun.sleep(10);
            }
        }
        @Override
        public void run() {
            // Setup holds previewLock so stop and the surface callbacks cannot release objects
            // midway. The thread leaves without looping if not running, if capture is missing or
            // if there is no preview view.
            synchronized(previewLock) {
                if(mStatus!=-2){
                    mRunStatus=-4;
                    return;
                }
                if (mCapture == null) return;
                if (mCapParam.previewView != null) {
                    // -10 gives this thread a higher than default scheduling priority.
                    android.os.Process.setThreadPriority(-10);
                    int ret=0;
                    Surface previewSurface=null;
                    // A TextureView supplies its SurfaceTexture, sized to the capture resolution,
                    // and a SurfaceView supplies its holder's Surface; other view types leave
                    // previewSurface null.
                    if(mCapParam.previewView instanceof TextureView){
                        SurfaceTexture texture = ((TextureView) mCapParam.previewView).getSurfaceTexture();
                        texture.setDefaultBufferSize(mCapParam.width, mCapParam.height);
                        previewSurface = new Surface(texture);
                    }else if(mCapParam.previewView instanceof SurfaceView){
                        previewSurface = ((SurfaceView) mCapParam.previewView).getHolder().getSurface();
                    }
                    ret = initDispAndEncSurface(mCapParam.width,mCapParam.height,mCapParam.encodeSurface,previewSurface);
                    if(ret!=0){
                        LogFile.i(tag,"initDispAndEncSurface error ret = "+ret);
                    }
                    // Capture receives mDecTexture as its output, which is how camera frames reach
                    // onFrameAvailable.
                    mCapParam.param=mDecTexture;
                    LogFile.i(tag,"initCap mCapture init in 1");
                    ret=mCapture.init(mCapCallback,mCapParam);
                    // On failure the GL objects are released and the thread ends without entering
                    // the loop, leaving mRunStatus at 0.
                    if(ret!=0){
                        LogFile.i(tag,"initCap mCapture error ret = "+ret);
                        releaseDispAndEncSurface();
                        return;
                    }
                    ret=mCapture.start();
                    if(ret!=0){
                        LogFile.i(tag,"start Capture error ret = "+ret);
                        releaseDispAndEncSurface();
                        return;
                    }
                    mCapFrameRateStat=0;
                    mCapFrameRateStatCount=0;
                    mLastCapFrameRateStatTime=0;
                    mEncFrameRateStat=0;
                    mEncFrameRateStatCount=0;
                    mLastEncFrameRateStatTime=0;
                    LogFile.i(tag, "start surface capture");
                }else{
                    return;
                }
            }
            // The longer 1000 ms delay applies when the thread is started from surfaceCreated.
            if(bStartOnSurfaceCreated)
                PubFun.sleep(1000);
            else
                PubFun.sleep(100);
            // stop() waits while this is -2. It returns to 0 only after the loop has stopped
            // using the GL objects.
            mRunStatus=-2;
            // Each pass waits for a frame, re-checks the run state, then draws and encodes under
            // previewLock; a timeout in awaitNewImage just loops again.
            while (mRun) {
                if(!awaitNewImage()) continue;
                if(PubCfg.sdkRelease || mStatus != -2) break;
                // every frame is encoded, no frame is skipped
                if (mCapFrameRateStat > 30 && mCapFrameRateStatCount % 2 ==0) {
                }
                if (mEncParam.width >= 1920 && mCapFrameRateStat>=15 && mCapFrameRateStatCount % 3 !=0) {
                } else if (mEncParam.width >= 1280 && mCapFrameRateStat>=25 && mCapFrameRateStatCount % 3 ==0) {
                }
                // Example: configured 30 and measured 15 give 30 - 15 = 15 > 10, so frameRate
                // drops to 15. The measured value stays 0 until the first 8-second window
                // completes.
                if(mCapParam.frameRate - mCapFrameRateStat > 10){// capture can't reach the configured frame rate
                    mCapParam.frameRate=mCapFrameRateStat;
                }
                if(PubCfg.sdkRelease || mStatus != -2) break;
                synchronized(previewLock) {
                    // Re-checked under the lock because stop may have run between the checks above
                    // and acquiring it.
                    if (!mRun || mStatus != -2) break;
                    mDispWinSurface.makeCurrent();
                    mDecTexture.getTransformMatrix(mTmpMatrix);
                    // The preview is drawn at the view's current size and the encoder copy at the
                    // encoder size, both from the same latched texture.
                    int viewWidth = mCapParam.previewView.getWidth();
                    int viewHeight = mCapParam.previewView.getHeight();
                    GLES20.glViewport(0, 0, viewWidth, viewHeight);
                    mFullFrameBlit.drawFrame(mTextureId, mTmpMatrix);
                    mDispWinSurface.swapBuffers();

                    mEncWinSurface.makeCurrent();
                    mDecTexture.getTransformMatrix(mTmpMatrix);
                    GLES20.glViewport(0, 0, mEncParam.width, mEncParam.height);
                    mFullFrameBlit.drawFrame(mTextureId, mTmpMatrix);
                    // The SurfaceTexture timestamp becomes the encoded frame's presentation time.
                    mEncWinSurface.setPresentationTime(mDecTexture.getTimestamp());
                    mEncWinSurface.swapBuffers();
                    // Drains whatever the encoder has produced for this and earlier frames.
                    afterEncodeFrame();
                }
            }
            // When the loop ended on its own, through a status change or SDK release, the thread
            // frees the GL objects; after stop, mRun is false and the caller frees them instead.
            if (mRun) {
                synchronized(previewLock) {
                    if (mRun) releaseDispAndEncSurface();
                }
            }
            mRunStatus=0;
            LogFile.i(tag, "end surface capture");
        }
    }

    /**
     * Rebuilds the mode 3 pipeline when the preview surface appears while running: any old thread
     * is stopped, capture and encoder are recreated because surfaceDestroyed released them, and a
     * new thread starts with the longer delay. Before start, or in other modes, nothing happens
     * beyond logging.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        LogFile.i(tag,"surfaceCreated in, cameraid = "+mCapParam.deviceID);
        synchronized(previewLock) {
            if (mStatus == -2 && PubCfg.videoCapMode == 3) {
                if (surfaceHolder != null) {
                    if(mSurfaceEncodeThread!=null) {
                        mSurfaceEncodeThread.stop();
                        mSurfaceEncodeThread=null;
                    }
                    PubFun.sleep(100);
                    if(mCapture==null){
                        mCapture=new VideoCaptureOld();
                    }
                    // Codec type and bit rate come from the previous encoder parameters, and size
                    // and rate from mCapParam.
                    createEncoder(mCapParam.width,mCapParam.height,mCapParam.colorSpace,mCapParam.frameRate,mEncParam.codecType,mEncParam.bitRate);
                    if(mEncoder==null){
                        LogFile.i(tag,"initCap error, createEncoder null!");
                        return ;
                    }
                    // map the encoder's preferred input format to a camera preview format
                    IObject.ConfigInfo config=new IObject.ConfigInfo();
                    mEncoder.getConfig(2,config,0);
                    if(config.lParam==21){
                        mCapParam.colorSpace=17;
                    }else if(config.lParam==19){
                        mCapParam.colorSpace=842094169;
                    }

                    if(PubCfg.videoCapMode==1||PubCfg.videoCapMode==3) {
                        config.lParam = 0; config.param=null;
                        int ret = mEncoder.getConfig(1, config, 0);
                        if (ret == 0 && config.param != null)
                            mCapParam.encodeSurface = (Surface)config.param;
                    }
                    // Always null here after the stop above, so a new thread is always started.
                    if(mSurfaceEncodeThread == null) {
                        LogFile.i(tag,"surfaceCreated previewAndEncode");
                        mSurfaceEncodeThread = new SurfaceEncodeThread(true);
                        new Thread(mSurfaceEncodeThread).start();
                        LogFile.i(tag, "surfaceCreated PreviewEncodeThread start");
                    }
                } else {
                    LogFile.i(tag, "surfaceCreated surfaceHolder is null");
                }
            }
        }
        LogFile.i(tag,"surfaceCreated end");
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    /**
     * Releases capture, encoder, encode thread and GL objects but leaves mStatus at -2, so a later
     * surfaceCreated can rebuild the pipeline.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        LogFile.i(tag,"surfaceDestroyed in , cameraid = "+mCapParam.deviceID);
        synchronized(previewLock) {
            if (mCapture != null) {
                mCapture.stop();
                mCapture.release();
                mCapture = null;
            }
            if(mEncoder!=null){
                mEncoder.release();
                mEncoder=null;
            }
            if(mSurfaceEncodeThread!=null) {
                mSurfaceEncodeThread.stop();
                mSurfaceEncodeThread=null;
            }
            releaseDispAndEncSurface();
        }
        LogFile.i(tag, "surfaceDestroyed end");
    }

    /**
     * Delivers one encoded frame to the native receiver identified by ptr; flag carries the
     * orientation bits built in afterEncodeFrame.
     */
    private native int nativeOnVideoCapDataArrive(long ptr,ByteBuffer data,int len,
                                                  long frameNo,long timestamp,int frameType,
                                                  long flag);
}
