/*
 * Wraps the legacy android.hardware.Camera API as an ICapture video source. init resolves the
 * device id to a camera index, opens that camera and hooks a TextureView or SurfaceView.
 * start/stop and the SurfaceHolder callbacks all run previewStart/previewStop under previewLock,
 * which set camera parameters, attach the preview target and register this object for frames.
 * onPreviewFrame may flip each frame vertically and swap its chroma in place, stamps frame number
 * and time, and hands it to onCaptureDataArrive. In buffered mode it then re-queues the frame into
 * a static buffer pool that all instances share under backBufLock. The expected order is init,
 * start or surface creation, stop, release.
 */
package ics.mediasdk.video;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.WindowManager;

import ics.mediasdk.ICapture;
import ics.mediasdk.IObject;
import ics.pub.LogFile;
import ics.pub.PubCfg;
import ics.pub.PubFun;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

// 视频捕获 Camera -- api 1

class VideoCaptureOld extends ICapture implements TextureView.SurfaceTextureListener, SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String tag = "VideoCapture";

    public VideoCaptureOld(){
    }

    /**
     * Returns -2 when the param is not a VideoCaptureParam, its deviceID is empty, or the preview
     * view is unusable; returns -20000 when no camera object is held; returns 0 on success.
     */
    @Override
    public int init(ICallback callback, ObjParam initParam){
        if( (initParam instanceof VideoCaptureParam) == false )
            return -2;

        CaptureParam captureParam = (CaptureParam)initParam;
        if(captureParam.deviceID == null || captureParam.deviceID.isEmpty() )
            return -2;

        synchronized(previewLock) {
            // get camera id
            cameraId = PubFun.Num.parseInt(captureParam.deviceID, -1);
            if (cameraId == -1) {
                String[] ids = VideoCaptureNew.getCameraIdList();
                for (int i = 0; i < ids.length; i++) {
                    if (ids[i].equals(captureParam.deviceID)) {
                        cameraId = i;
                        break;
                    }
                }
            }

            if (cameraId != -1) {
                try {
                    // Camera.open throws a RuntimeException when the camera is busy or absent. The
                    // catch below only logs it, and the camera != null check then decides the
                    // result.
                    camera = Camera.open(cameraId);
                    // Per-session flags are reset so values from an earlier open do not carry
                    // over.
                    bInCb = false;
                    backBufAdded = false;
                    bSupportAutoFocus = false;

                    Camera.Parameters params = camera.getParameters();
                    List<int[]> fpsRanges = params.getSupportedPreviewFpsRange();
                    // Fps ranges are given in fps*1000 units, so this asks for a fixed
                    // 30000..30000 range. initCameraParam later replaces it with the range that
                    // has the highest maximum.
                    Integer fps = 30;
                    params.setPreviewFpsRange(fps * 1000, fps * 1000);
                    camera.setParameters(params);

                    // The scan sets bSupportAutoFocus, which autoFocus() checks before calling the
                    // camera.
                    List<String> supportModes = camera.getParameters().getSupportedFocusModes();
                    if (supportModes != null) {
                        int size = supportModes.size();
                        for (int i = 0; i < size; i++) {
                            String mode = supportModes.get(i);
                            if (mode != null) {
                                if (mode.compareToIgnoreCase(Camera.Parameters.FLASH_MODE_AUTO) == 0) {
                                    bSupportAutoFocus = true;
                                    break;
                                }
                            }
                        }
                    }
                    LogFile.i(tag, "camera[" + cameraId + "] bSupportFocus=" + bSupportAutoFocus);
                } catch (RuntimeException e) {
                    LogFile.e(tag, "open camera exception|" + e.toString());
                }
            }

            if( camera != null ){
                VideoCaptureParam curParam = (VideoCaptureParam)captureParam;
                // A non-null param means the caller supplies its own preview target, so no view
                // listeners are installed.
                if( curParam.param == null ) {
                    if (curParam.previewView instanceof TextureView) {
                        ((TextureView) curParam.previewView).setSurfaceTextureListener(this);
                    } else if (curParam.previewView instanceof SurfaceView) {
                        if ((surfaceHolder = ((SurfaceView) curParam.previewView).getHolder()) == null)
                            return -2;
                        // With videoCapMode 3 the holder callback is not added, so creating the
                        // surface does not start preview and only start() does.
                        if( PubCfg.videoCapMode != 3 )
                            surfaceHolder.addCallback(this);
                        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                    } else
                        return -2;
                }

                // mCallback and mCapParam are set only on success. start and previewStart return
                // -3 while they are still null.
                mViewInit = true;
                mCallback = callback;
                mCapParam = captureParam;

                return 0;
            }
            return -20000;
        }
    }

    /**
     * Preview is stopped before the camera is released, and camera is nulled under the lock.
     * Afterwards the query methods return null or 0 and previewStart returns -2.
     */
    @Override
    public int release() {
        stop();
        synchronized(previewLock) {
            if( camera != null ) {
                camera.release();
                camera = null;
            }
        }
        return 0;
    }

    /**
     * Returns -3 when init has not succeeded, otherwise the result of previewStart.
     */
    @Override
    public int start() {
        if(mCapParam == null || mCallback == null || mCapParam.deviceID == null || mCapParam.deviceID.isEmpty() )
            return -3;

        synchronized(previewLock){
            return previewStart();
        }
    }

    @Override
    public int stop() {
        synchronized(previewLock) {
            return previewStop();
        }
    }

    @Override
    public int preDealRawData(ByteBuffer rawData, int offset, int size, CaptureParam capInfo, long flag){
        return 0;
    }

    /**
     * The results of stop and start are ignored, so restart reports 0 even when start fails.
     */
    @Override
    public int restart() {
        stop();
        start();
        return 0;
    }

    /**
     * No config codes are handled, so both setConfig and getConfig always return -5.
     */
    @Override
    public int setConfig(int configCode, ConfigInfo value, long no){
        return -5;
    }

    @Override
    public int getConfig(int configCode, ConfigInfo value, long no){
        return -5;
    }

    /**
     * Returns null without an open camera. The framework also returns null here when the camera
     * has no video sizes separate from its preview sizes.
     */
    public List<Camera.Size> getSupportedVideoSize(){
        if( camera != null ) {
            Camera.Parameters params = camera.getParameters();
            return params.getSupportedVideoSizes();
        }
        return null;
    }

    /**
     * Each supported range becomes its midpoint in whole fps, e.g. [15000, 30000] gives
     * 45000/2/1000 = 22 after integer division.
     */
    public List<Integer> getSupportedVideoFps(){
        if( camera != null ) {
            List<Integer>       fpsLs = new LinkedList<>();
            Camera.Parameters params = camera.getParameters();
            List<int[]> fpsRanges = params.getSupportedPreviewFpsRange();
            for( int[] ranges: fpsRanges){
                int fps = (ranges[0] + ranges[1])/2 / 1000;
                fpsLs.add(fps);
            }
            return fpsLs;
        }
        return null;
    }

    /**
     * Returns a new list that may be empty when the camera reports no white balance modes, and
     * null only without an open camera.
     */
    public List<String> getSupportedWhiteBalance(){
        if( camera != null ) {
            List<String>    wbLs = new LinkedList<>();
            Camera.Parameters params = camera.getParameters();
            List<String> wbs = params.getSupportedWhiteBalance();
            if( wbs != null )
            for( String strWb : wbs){
                wbLs.add(strWb);
            }
            return wbLs;
        }
        return null;
    }

    public List<String> getSupportedColorEffects(){
        if( camera != null ) {
            List<String>       wbEff = new LinkedList<>();
            Camera.Parameters params = camera.getParameters();
            List<String> effs = params.getSupportedColorEffects();
            for( String strEff : effs){
                wbEff.add(strEff);
            }
            return wbEff;
        }
        return null;
    }

    /**
     * Returns 0 when no camera is open.
     */
    public int getMaxZoom(){
        if( camera != null ) {
            Camera.Parameters params = camera.getParameters();
            return params.getMaxZoom();
        }
        return 0;
    }

    /**
     * Does nothing, and never invokes cb, unless a camera is open and bSupportAutoFocus was set
     * during init.
     */
    public void autoFocus(Camera.AutoFocusCallback cb){
        if( camera != null && bSupportAutoFocus ){
            camera.autoFocus(cb);
        }
    }

    /**
     * Number of frame buffers cycled between the camera and onPreviewFrame.
     */
    private static final int BACKBUFNUM = 4;
    /**
     * Static, so when previewStart sets it to 0 for an external target, every later instance in
     * the process also uses the unbuffered callback.
     */
    private static int useBackBuf = 1; // 0: don't, 1: byte[], 2: byte buffer
    private static Object backBufLock = new Object();
    /**
     * The pool is static and shared by all instances. backBufSize records the byte size it was
     * last allocated for.
     */
    static private byte [][] backBufs = null;
    static private ByteBuffer [] backBufsDirect = null;
    static private int backBufSize = 0;
    private int cameraId = -1;
    private Camera camera = null;
    private Object previewLock = new Object();
    /**
     * True between a successful startPreview and previewStop. onPreviewFrame delivers frames only
     * while it is set.
     */
    private boolean previewStart = false;
    private SurfaceHolder surfaceHolder = null;

    /**
     * Set while onCaptureDataArrive runs, so previewStop can wait for a frame in flight.
     */
    private boolean bInCb = false;

    private boolean flipImg = false;
    /**
     * On by default, so every NV21 or YV12 frame has its chroma order swapped before delivery.
     */
    private boolean flipUV = true;
    private int format = ImageFormat.NV21;
    /**
     * Actual preview size and format. They are read back from the camera after startPreview, not
     * taken from the request.
     */
    private int width = 0;
    private int height = 0;
    private int fps = 30;

    /**
     * Ensures the buffer pool is queued once per preview session. previewStop clears it.
     */
    private boolean backBufAdded = false;
    private boolean bSupportAutoFocus = false;

    private int stabilization = 0;

    /**
     * Picks the pool type from useBackBuf. Mode 0 allocates nothing.
     */
    private void allocBackBufs(){
        if(useBackBuf == 1) {
            allocBackBufsLocal();
        }else if(useBackBuf == 2){
            allocBackBufsDirect();
        }
    }

    /**
     * The size matches one preview frame. For YV12 both strides are padded to 16, e.g. 176x144
     * gives a Y stride of 176 and a UV stride of (88+15)/16*16 = 96, so 144*176 + 144*96 = 39168
     * bytes. NV21 uses 12 bits per pixel, e.g. 640x480 gives 460800.
     */
    private void allocBackBufsLocal(){
        if(camera == null)
            return;
        synchronized(backBufLock) {
            int newSize = 0;
            if (format == ImageFormat.YV12) {
                int YStrider = (width + 15) / 16 * 16;
                int UVStrider = (width / 2 + 15) / 16 * 16;
                newSize = height * YStrider + height * UVStrider;
            }
            else{
                int bitsPerPixel = ImageFormat.getBitsPerPixel(format);
                newSize  = width * height * bitsPerPixel / 8;
            }

            // The pool is reallocated only when the frame size changes. When the size is unchanged
            // the existing arrays are queued again, so a restart allocates nothing.
            if (newSize > 0 && (backBufs == null || backBufSize != newSize)) {
                if (backBufs != null) {
                    backBufs = null;
                }
                backBufSize = newSize;
                backBufs = new byte[BACKBUFNUM][];
                for (int i = 0; i < backBufs.length; i++) {
                    backBufs[i] = new byte[newSize];
                }
            }

            if (backBufs != null) {
                for (int i = 0; i < backBufs.length; i++) {
                    if (backBufs[i] != null) {
                        camera.addCallbackBuffer(backBufs[i]);
                    }
                }
            }
        }
    }

    /**
     * Same reallocation rule as the heap pool, using the same backBufSize, but the buffers are
     * direct ByteBuffers.
     */
    private void allocBackBufsDirect(){
        if(camera == null)
            return;

        synchronized(backBufLock) {
            int newSize = 0;
            if(format == ImageFormat.YV12){
                int YStrider = (width+15)/16*16;
                int UVStrider = (width/2+15)/16*16;
                newSize = height * YStrider + height * UVStrider;
            }
            else{
                int bitsPerPixel = ImageFormat.getBitsPerPixel(format);
                int frameSize = width*height*bitsPerPixel / 8;
                newSize = width * height * 3;
            }

            if(newSize > 0 && (backBufsDirect == null || backBufSize != newSize) ) {
                if(backBufsDirect != null){
                    backBufsDirect = null;
                }
                backBufSize = newSize;
                backBufsDirect = new ByteBuffer[BACKBUFNUM];
                for (int i = 0; i < backBufsDirect.length; i++) {
                    backBufsDirect[i] = ByteBuffer.allocateDirect(newSize);
                }
            }

            if(backBufsDirect != null) {
                for (int i = 0; i < backBufsDirect.length; i++) {
                    if (backBufsDirect[i] != null) {
                        camera.addCallbackBuffer(backBufsDirect[i].array());
                    }
                }
            }
        }
    }

    /**
     * When true, the requested preview size is checked against the supported list before it is
     * applied.
     */
    private boolean bCameraCheckPreviewSize = true;

    /**
     * Applies format, preview size, fps range, picture size, display orientation and focus mode.
     * It must run after the camera is opened and before startPreview.
     */
    private void initCameraParam(int nWidth, int nHeight, int nPixelFormat){
        Camera.Parameters params = camera.getParameters();

        // setPreviewFormat
        if(params.getPreviewFormat() != nPixelFormat){
            // Parameters are re-read after each setParameters so the next step starts from what
            // the driver accepted.
            params.setPreviewFormat(nPixelFormat);
            camera.setParameters(params);
            params = camera.getParameters();
        }

        // setPreviewSize
        if(bCameraCheckPreviewSize) {
            // The requested size is used when it is supported exactly. Otherwise the preferred
            // video size is used if it is supported. If neither is, width and height become 0, the
            // camera keeps its default size, and previewStart reads the real size back after
            // startPreview.
            boolean bSizeSupport = isSupportPreviewSize(nWidth, nHeight, params);
            if (bSizeSupport) {
                width = nWidth;
                height = nHeight;
            }
            else {
                // fall back to the preferred preview size
                Camera.Size prefSize = camera.getParameters().getPreferredPreviewSizeForVideo();
                if (prefSize != null) {
                    width = prefSize.width;
                    height = prefSize.height;
                    bSizeSupport = isSupportPreviewSize(width, height, params);
                }
                if(!bSizeSupport){
                    width = 0;
                    height = 0;
                }
            }
        }

        if(width > 0 && height > 0)
            params.setPreviewSize(width, height);

        camera.setParameters(params);
        params = camera.getParameters();

        // setPreviewFpsRange
        List<int[]> fpsRangeList = params.getSupportedPreviewFpsRange();
        // Chooses the range with the highest maximum, and on ties keeps the first one. E.g. from
        // [15000,15000], [7000,30000], [30000,30000] it picks [7000,30000].
        if (fpsRangeList != null && fpsRangeList.size() > 0) {
            int[] rMax = {0, 0};
            for (int[] range : fpsRangeList) {
                if (range.length == 2) {
                    // range[0], range[1]:  fps*1000
                    LogFile.i(tag, "PreviewFpsRange["+range[0]+", "+range[1]+"]");
                    if (range[1] > (rMax)[1]) {
                        rMax[0] = range[0];
                        rMax[1] = range[1];
                    }
                }
            }
            if(rMax[1]!=0)
                params.setPreviewFpsRange(rMax[0], rMax[1]);
        }

        // setPictureSize, JPEG Format
        int picMaxWidth = 0;
        int picMaxHeight = 0;
        List<Camera.Size> picSizes = params.getSupportedPictureSizes();
        if (picSizes != null && picSizes.size() > 0) {
            // A size replaces the current best only when both its width and height are at least as
            // large, so list order matters. E.g. 4000x3000 followed by 4608x2592 keeps 4000x3000,
            // because 2592 is less than 3000.
            for(Camera.Size s:picSizes){
                if((s.width) >= picMaxWidth && (s.height) >= picMaxHeight){
                    picMaxWidth = s.width;
                    picMaxHeight = s.height;
                }
            }
            if( picMaxWidth > 0 && picMaxHeight > 0){
                params.setPictureSize(picMaxWidth, picMaxHeight);
                params.setPictureFormat(ImageFormat.JPEG);
            }
        }

        // setDisplayOrientation
        Display display = ((WindowManager)(PubCfg.appContext.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay();
        int exRotate = 0;
        // Converts the display's rotation constant into degrees. Any other value leaves it at 0.
        switch(display.getRotation()) {
            case Surface.ROTATION_0:
                exRotate = 0;
             break;
            case Surface.ROTATION_90:
                exRotate = 90;
             break;
            case Surface.ROTATION_180:
                exRotate = 180;
                break;
            case Surface.ROTATION_270:
                exRotate = 270;
                break;
        }
        int displayOrientation = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // Front camera example: sensor orientation 270 with display rotation 90 gives (270+90)%360
        // = 0, and the mirror compensation (360-0)%360 keeps 0. Back camera example: orientation
        // 90 with rotation 0 gives (90-0+360)%360 = 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            displayOrientation = (info.orientation + exRotate) % 360;
            displayOrientation = (360 - displayOrientation) % 360;  // compensate the mirror
            mFrontCamera = true;
        } else {  // back-facing
            displayOrientation = (info.orientation - exRotate + 360) % 360;
            mFrontCamera = false;
        }
        camera.setDisplayOrientation(displayOrientation);
        LogFile.i(tag, "initCameraParam windows display degrees = " + exRotate + ", camera orientation = "
                + info.orientation + ", is front = " + mFrontCamera + ", displayOrientation = " + displayOrientation);

        // setDisplayOrientation was already applied above, so these adjustments only affect
        // mDisplayOrientation and PubCfg.mOrientationDevAdjust. A negative mCameraOrientation
        // selects the automatic rules. A set value is added instead, e.g. 90 + 270 gives 0.
        if( PubCfg.mCameraOrientation < 0 ) {
            if( info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && info.orientation == 90 ) {
                displayOrientation = (displayOrientation + 180) % 360;
            }
            if( info.orientation == 0 ){
                if( info.facing == Camera.CameraInfo.CAMERA_FACING_BACK )
                    PubCfg.mOrientationDevAdjust  = 270;
            } else if( info.orientation == 180 ){
                if( info.facing == Camera.CameraInfo.CAMERA_FACING_BACK )
                    PubCfg.mOrientationDevAdjust  = 90;
                else
                    PubCfg.mOrientationDevAdjust  = 270;
            }
        }
        else
            displayOrientation = (displayOrientation + PubCfg.mCameraOrientation) % 360;
        mDisplayOrientation = displayOrientation;
        LogFile.i(tag, "initCameraParam PubCfg.mCameraOrientation = " + PubCfg.mCameraOrientation
                + ", displayOrientation = " + displayOrientation);

        // The recording hint is set, and continuous video focus is chosen whenever the camera
        // offers it.
        params.setRecordingHint(true);
        if(params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)){
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }

        camera.setParameters(params);
    }

    /**
     * Returns -3 when not initialised, and -2 when there is no camera, preview is already running,
     * or the preview surface does not exist yet or is invalid. Returns -6 when any step throws,
     * and 0 on success. Callers must hold previewLock.
     */
    private int previewStart(){
        if(mCapParam == null || mCallback == null || mCapParam.deviceID == null || mCapParam.deviceID.isEmpty() )
            return -3;

        VideoCaptureParam curParam = (VideoCaptureParam)mCapParam;

        Surface previewSurface = null;
        if(curParam.previewView instanceof TextureView){
            SurfaceTexture texture = ((TextureView)curParam.previewView).getSurfaceTexture();
            if( texture != null ) {
                // The texture's buffer is sized to the requested width and height before a Surface
                // is wrapped around it.
                texture.setDefaultBufferSize(curParam.width, curParam.height);
                previewSurface = new Surface(texture);
            }
        }
        else if(curParam.previewView instanceof SurfaceView){
            previewSurface =  ((SurfaceView)curParam.previewView).getHolder().getSurface();
        }

        if( camera == null || previewStart ||  previewSurface == null || !(previewSurface.isValid()))
            return -2;

        try {
            // Set device parameters
            if(curParam.param != null) {
                Camera.Parameters params = camera.getParameters();
                curParam.colorSpace = params.getPreviewFormat();
            }
            initCameraParam(curParam.width, curParam.height, curParam.colorSpace);

            // The caller's SurfaceTexture becomes the preview target and buffered callbacks are
            // switched off. onPreviewFrame then returns at once because param is set.
            if( curParam.param != null ) {
                if( (curParam.param instanceof SurfaceTexture) )
                    camera.setPreviewTexture((SurfaceTexture) curParam.param);
                useBackBuf = 0;
            }
            else if(curParam.previewView instanceof TextureView) {
                camera.setPreviewTexture(((TextureView) curParam.previewView).getSurfaceTexture());
            } else
                camera.setPreviewDisplay(surfaceHolder);

            // Register the preview callback
            if(useBackBuf != 0 ) {
                camera.setPreviewCallbackWithBuffer(this);
            }
            else {
                camera.setPreviewCallback(this);
            }

            camera.startPreview();
            previewStart = true;

            // Get preview size
            Camera.Parameters param = camera.getParameters();
            // The real size is copied back into curParam so consumers see the dimensions the
            // camera chose.
            width = param.getPreviewSize().width;
            height = param.getPreviewSize().height;
            curParam.width = width;
            curParam.height = height;
            format = param.getPreviewFormat();

            // Allocate callback frame buffers
            if( useBackBuf != 0 && !backBufAdded) {
                allocBackBufs();
                backBufAdded = true;
            }

            LogFile.i(tag, "preview start");
        } catch (Exception e) {
            LogFile.e(tag, "start perview exception|" + e.toString());
            return -6;
        }

        return 0;
    }

    /**
     * Clears previewStart first so no new frames are delivered. It then waits up to 1000
     * one-millisecond sleeps for a running onCaptureDataArrive to finish before detaching the
     * callback and stopping preview. The camera stays open. Callers must hold previewLock.
     */
    private int previewStop(){
        LogFile.i(tag, "preview stop in");

        if(camera != null && previewStart) {
            previewStart = false;
            for(int waitCount = 0; waitCount < 1000 && bInCb; waitCount++) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            camera.setPreviewCallback(null);
            camera.stopPreview();
            backBufAdded = false;
        }

        LogFile.i(tag, "preview stop out");
        return 0;
    }

    /**
     * NV21 stores interleaved V,U pairs after the Y plane. Swapping each pair yields U,V order.
     * E.g. for 4x2 the chroma bytes 8..11 are swapped as (8,9) and (10,11).
     */
    private void flipUV(byte [] data){
        if( format == ImageFormat.NV21 ){
            int UVPos = width*height;
            int UVEndPos = width*height+width*height/2;
            for(int i = UVPos; i < UVEndPos; i+=2){
                byte temp = data[i];
                data[i] = data[i+1];
                data[i+1] = temp;
            }
        }else if( format == ImageFormat.YV12 ){
            // Swaps the V and U planes, each height/2 rows of the padded chroma stride, starting
            // right after the padded luma plane.
            int YStrider = (width+15)/16*16;
            int UVStrider = (width/2+15)/16*16;
            int VSize = UVStrider*(height/2);
            int VPos = YStrider*height;
            int UPos = VPos + VSize;
            for(int i = 0; i < VSize; i++){
                byte temp = data[VPos+i];
                data[VPos+i] = data[UPos+i];
                data[UPos+i] = temp;
            }
        }
    }

    /**
     * Scratch buffer reused across frames. flipImage grows it to one row, and rotateVideo resizes
     * it to a whole frame.
     */
    private byte [] flipImgBuf = null;
    private int flipImgBufSize = 0;

    /**
     * Flips the frame upside down in place by swapping row i with row lines-1-i through the
     * scratch row. With an odd row count the middle row stays put. The Y stride is width for NV21
     * and the 16-padded width for YV12.
     */
    private void flipImage(byte [] data){
        if( format == ImageFormat.YV12 || format == ImageFormat.NV21 ){
            int yStrider = width;
            if( format == ImageFormat.YV12 ){
                yStrider  = (width+15)/16*16;
            }
            if( flipImgBuf == null || flipImgBufSize < yStrider ){
                flipImgBuf = new byte[yStrider];
                flipImgBufSize = yStrider;
            }
            // flip height of Y
            int lines = height;
            for(int i = 0; i < lines/2; i++){
                int posLine1 = i*yStrider;
                int posLine2 = (lines-1-i)*yStrider;
                System.arraycopy(data, posLine1, flipImgBuf, 0, yStrider);
                System.arraycopy(data, posLine2, data, posLine1, yStrider);
                System.arraycopy(flipImgBuf, 0, data, posLine2, yStrider);
            }

            // For YV12 the V plane and then the U plane each hold height/2 rows of the padded
            // chroma stride, and each plane is flipped separately.
            if(format == ImageFormat.YV12) {
                int uvStrider = (width/2+15)/16*16;
                lines = height/2;

                // flip height of V
                int vPos = height * yStrider;
                for(int i = 0; i < lines/2; i++){
                    int posLine1 = vPos + i*uvStrider;
                    int posLine2 = vPos + (lines-1-i)*uvStrider;
                    System.arraycopy(data, posLine1, flipImgBuf, 0, uvStrider);
                    System.arraycopy(data, posLine2, data, posLine1, uvStrider);
                    System.arraycopy(flipImgBuf, 0, data, posLine2, uvStrider);
                }

                // flip height of U
                int uPos = vPos + lines*uvStrider;
                for(int i = 0; i < lines/2; i++){
                    int posLine1 = uPos + i*uvStrider;
                    int posLine2 = uPos + (lines-1-i)*uvStrider;
                    System.arraycopy(data, posLine1, flipImgBuf, 0, uvStrider);
                    System.arraycopy(data, posLine2, data, posLine1, uvStrider);
                    System.arraycopy(flipImgBuf, 0, data, posLine2, uvStrider);
                }
            }
            else if( format == ImageFormat.NV21 ){
                // NV21 chroma is height/2 rows of width bytes, each row holding interleaved V,U
                // pairs.
                int uvStrider = width;
                int uvPos = yStrider * height;
                lines = height/2;
                // flip height of VU
                for(int i = 0; i < lines/2; i++){
                    int posLine1 = uvPos + i*uvStrider;
                    int posLine2 = uvPos + (lines-1-i)*uvStrider;
                    System.arraycopy(data, posLine1, flipImgBuf, 0, uvStrider);
                    System.arraycopy(data, posLine2, data, posLine1, uvStrider);
                    System.arraycopy(flipImgBuf, 0, data, posLine2, uvStrider);
                }
            }
        }
    }

    /**
     * Needs an exact match on both width and height.
     */
    private boolean isSupportPreviewSize(int width, int height, Camera.Parameters params){
        boolean bSizeSupport = false;
        List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
        for(Camera.Size s:previewSizes){
            if( s.width == width && s.height == height){
                bSizeSupport = true;
                break;
            }
        }
        return bSizeSupport;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames for an external target are ignored. Nothing needs to be re-queued then, because
        // useBackBuf is 0 in that mode.
        if( mCallback == null )
            return;

        if ( mCapParam.param != null )
            return;

        if(previewStart && data != null && camera != null){
            // Size and format are fetched lazily when earlier calls left them at zero.
            if( width == 0 || height == 0 || format == 0 ) {// this case for no surface ( for example: surfaceTexture )
                Camera.Parameters param = camera.getParameters();
                width = param.getPreviewSize().width;
                height = param.getPreviewSize().height;
                format = param.getPreviewFormat();

                VideoCaptureParam curParam = (VideoCaptureParam)mCapParam;
                curParam.width = width;
                curParam.height = height;
            }

            if( flipImg )
                flipImage(data);
            if( flipUV )
                flipUV(data);

            // The frame counter and a wall-clock millisecond timestamp go into mCapParam before
            // delivery. bInCb brackets the call so previewStop can wait for it.
            mCapParam.frameNo++;
            mCapParam.timestamp = System.currentTimeMillis();
            bInCb = true;
            onCaptureDataArrive(data, 0, data.length, mCapParam, 1L);
            bInCb = false;
        }

        // The buffer is given back to the camera even when the frame was not delivered. Otherwise
        // the pool of BACKBUFNUM buffers runs dry and frames stop arriving.
        if(useBackBuf != 0 && data != null && camera != null){
            camera.addCallbackBuffer(data);
        }
    }

    /**
     * Tracks whether the preview surface is available. init also sets it.
     */
    private boolean mViewInit = false;

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int w, int h) {
        mViewInit = true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int w, int h) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning false means the TextureView does not release the SurfaceTexture itself.
        mViewInit = false;
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) {
    }

    /**
     * Stores the new holder and starts preview right away. Without a successful init, previewStart
     * returns -3.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        LogFile.i(tag, "surfaceCreated");
        mViewInit = true;
        synchronized(previewLock){
            this.surfaceHolder = surfaceHolder;
            previewStart();
        }
    }

    /**
     * Stops preview before the surface disappears, but leaves the camera open for a later
     * surfaceCreated.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        LogFile.i(tag, "surfaceDestroyed");
        synchronized(previewLock) {
            previewStop();
        }
        mViewInit = false;
    }


    /**
     * Writes a rotated NV21 copy into flipImgBuf and leaves data unchanged. 1 to 90 degrees
     * rotates by 90, 91 to 180 by 180, and 181 to 270 by 270. Any other value, and any YV12 frame,
     * produces no output.
     */
    private void rotateVideo(byte []data, int width, int height, int format, int nDegrees){
        if(nDegrees == 0)
            return;

        if( (format == ImageFormat.NV21 || format == ImageFormat.YV12) == false )
            return;

        if( data == null )
            return;

        if( flipImgBuf == null || flipImgBuf.length != data.length )
            flipImgBuf = new byte[data.length];

        if( format == ImageFormat.NV21) { // only NV21 is rotated
            int nUVStart = width * height;
            int halfWidth = width >> 1;
            int halfHeight = height >> 1;
            // Each iteration moves one 2x2 luma block and its single V,U pair. Luma pixel (row r,
            // col c) lands at output row c, column height-1-r, and output rows are height bytes
            // long.
            if( nDegrees > 0 && nDegrees <= 90 ) { // 90 degree
                for (int curheight = 0; curheight < (height / 2); curheight++) {
                    for (int curwidth = 0; curwidth < (width / 2); curwidth++) {
                        flipImgBuf[curwidth * 2 * height + height - curheight * 2 - 1] = data[curheight * 2 * width + curwidth * 2];
                        flipImgBuf[(curwidth * 2 + 1) * height + height - curheight * 2 - 1] = data[curheight * 2 * width + curwidth * 2 + 1];
                        flipImgBuf[curwidth * 2 * height + height - curheight * 2 - 2] = data[(curheight * 2 + 1) * width + curwidth * 2];
                        flipImgBuf[(curwidth * 2 + 1) * height + height - curheight * 2 - 2] = data[(curheight * 2 + 1) * width + curwidth * 2 + 1];
                        flipImgBuf[curwidth * height + nUVStart + height - curheight * 2 - 2] = data[curheight * width + nUVStart + curwidth * 2];
                        flipImgBuf[curwidth * height + nUVStart + height - curheight * 2 - 1] = data[curheight * width + nUVStart + curwidth * 2 + 1];
                    }
                }
            }
            else if( nDegrees > 90 && nDegrees <= 180 ) { // 180 degree
                // Luma index (height-r)*width - c - 1 equals (height-1-r)*width + (width-1-c),
                // which reverses both rows and columns. Each chroma pair is stored in reversed
                // position with V before U.
                for (int curheight = 0; curheight < (height / 2); curheight++) {
                    for (int curwidth = 0; curwidth < (width / 2); curwidth++) {
                        flipImgBuf[((height-curheight*2))*width - curwidth*2-1] = data[curheight * 2 * width + curwidth * 2];
                        flipImgBuf[((height-curheight*2))*width - curwidth*2-1-1] = data[curheight * 2 * width + curwidth * 2 + 1];
                        flipImgBuf[((height-curheight*2)-1)*width - curwidth*2-1] = data[(curheight * 2 + 1) * width + curwidth * 2];
                        flipImgBuf[((height-curheight*2)-1)*width - curwidth*2-1-1] = data[(curheight * 2 + 1) * width + curwidth * 2 + 1];
                        flipImgBuf[(height/2-curheight)*width + nUVStart - curwidth*2-2] = data[curheight * width + nUVStart + curwidth * 2];
                        flipImgBuf[(height/2-curheight)*width + nUVStart - curwidth*2-1] = data[curheight * width + nUVStart + curwidth * 2 + 1];
                    }
                }
            }
            else if( nDegrees > 180 && nDegrees <= 270 ) { // 270 degree
                // Luma pixel (row r, col c) lands at output row width-1-c, column r. The chroma
                // pair from column pair w lands in output chroma row width/2-w-1.
                for (int curheight = 0; curheight < (height / 2); curheight++) {
                    for (int curwidth = 0; curwidth < (width / 2); curwidth++) {
                        flipImgBuf[(width-curwidth*2-1)*height + curheight*2] = data[curheight * 2 * width + curwidth * 2];
                        flipImgBuf[(width-curwidth*2-2)*height + curheight*2] = data[curheight * 2 * width + curwidth * 2 + 1];
                        flipImgBuf[(width-curwidth*2-1)*height + curheight*2+1] = data[(curheight * 2 + 1) * width + curwidth * 2];
                        flipImgBuf[(width-curwidth*2-2)*height + curheight*2+1] = data[(curheight * 2 + 1) * width + curwidth * 2 + 1];
                        flipImgBuf[(width/2-curwidth-1)*height + nUVStart + curheight*2] = data[curheight * width + nUVStart + curwidth * 2];
                        flipImgBuf[(width/2-curwidth-1)*height + nUVStart + curheight*2+1] = data[curheight * width + nUVStart + curwidth * 2 + 1];
                    }
                }
            }
        }
    }
}
