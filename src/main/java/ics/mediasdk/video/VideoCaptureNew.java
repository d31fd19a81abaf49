/*
 * Wraps the Android camera2 API as an ICapture video source that streams preview frames to a
 * TextureView or SurfaceView, and also to an encoder surface when one is given. The static helpers
 * share one CameraManager, created lazily under camMgrLock by getCameraIdList, and init fails
 * while it is still null, so cameras must be listed first. init reads the camera characteristics,
 * starts a handler thread and hooks the view's surface callbacks. start opens the camera
 * asynchronously; onOpened waits for the view, builds a preview request and creates a session, and
 * onConfigured then starts a repeating request. Each completed capture updates frame counters and
 * notifies the base class, while surface callbacks restart or stop capture as the view's surface
 * appears and disappears.
 */
package ics.mediasdk.video;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.util.SparseIntArray;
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
import java.util.Arrays;

public class VideoCaptureNew extends ICapture implements TextureView.SurfaceTextureListener, SurfaceHolder.Callback
{
	private final static String tag = "VideoCaptureNew";
	/**
	 * Shared by every instance and by the static queries; it stays null until getCameraIdList
	 * creates it from PubCfg.appContext.
	 */
	public static CameraManager cameraManager = null;
	/**
	 * Guards only the lazy creation of cameraManager; later reads of the field are not
	 * synchronized.
	 */
	public static Object camMgrLock = new Object();
	private CameraCharacteristics characteristics = null;
	private CameraDevice cameraDevice = null;
	/**
	 * Built in onOpened and read again in onConfigured, so the session callback depends on
	 * onOpened having run first.
	 */
	private CaptureRequest.Builder previewBuilder = null;
	/**
	 * Set in onConfigured and cleared by stop; while it is non-null, a repeating request may be
	 * running.
	 */
	private CameraCaptureSession capSession = null;
	/**
	 * Runs every camera device, session and capture callback; created in init and quit in release.
	 */
	HandlerThread camera2Thread = null;
    Handler camera2Handler = null;
    private SurfaceHolder surfaceHolder = null;
    private StreamConfigurationMap sizeMap;
    private int mSensorOrientation;
    /**
     * Maps the display rotation constants to degree offsets that getOrientation combines with the
     * sensor orientation.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    static
    {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }
    /**
     * Display rotation read once in init; later rotation changes are not picked up.
     */
    private int mWindowRotation = 0;
    /**
     * True once the preview surface can be used; onOpened polls it, and the surface callbacks set
     * or clear it.
     */
    private boolean mViewInit = false;

    /**
     * Returns at most two device camera IDs, plus PubCfg.DJiCameraID when PubCfg.hasDJiAircraft is
     * set. It returns null when there is no context or camera access fails. Example: IDs
     * ["0","1","2"] all match their index, so cameCount is 3, clamped to 2, giving ["0","1"], or
     * ["0","1",DJiCameraID] with the aircraft flag.
     */
    public static String[] getCameraIdList()
    {
        String caremraIDs[] = null;
        synchronized(camMgrLock) 
        {
        	if(cameraManager == null)
            {
                if(PubCfg.appContext == null)
                	return null;
                cameraManager = (CameraManager)PubCfg.appContext.getSystemService(Context.CAMERA_SERVICE);
            }
		}
        int mDevHWType = 0;
        try
        {  
        	String manu = Build.MANUFACTURER;
        	String product = Build.PRODUCT;
        	// On a device whose manufacturer or product is CL310A, the counting loop stops after
        	// the first matching camera.
        	if((manu!=null && manu.compareToIgnoreCase("CL310A")==0) || (product!=null && product.compareToIgnoreCase("CL310A")==0))
        		mDevHWType = 1;
            caremraIDs = cameraManager.getCameraIdList();
            int cameCount = 0;
            // Counts only the leading run of IDs whose parsed value equals their position,
            // stopping at the first mismatch.
            for (int i = 0; i < caremraIDs.length; i++) 
            {
                int id = PubFun.Num.parseInt(caremraIDs[i], 0);
                if (id == i) 
                {
                	cameCount++;
                	if( mDevHWType == 1 )//CL310A设备只使用第一个摄像头
                		break;
                }
                else
                	break;
            }
            // If even the first ID fails the index test, the reported number of IDs is used
            // instead, still clamped to two below.
            if(cameCount<=0)
            	cameCount = caremraIDs.length;
            int nDevCount = cameCount>2 ? 2:cameCount;//最多使用两个摄像头
            int nCamCount = nDevCount;
            if(PubCfg.hasDJiAircraft)
            	nCamCount += 1;
            else if (nCamCount == 0)
            	return caremraIDs;
            
            String caremraReal[] = new String[nCamCount];
            for(int i = 0; i < nDevCount; i++)
            {
                caremraReal[i] = caremraIDs[i];
            }
            
            if(PubCfg.hasDJiAircraft)
            {
            	// The aircraft camera always occupies the last slot, after the device cameras.
            	caremraReal[nCamCount - 1] = PubCfg.DJiCameraID;
            }
            return caremraReal;
        }
        catch (CameraAccessException e) 
        {
            e.printStackTrace();
            LogFile.i(tag, "getCameraIdList exception " + e.toString());
        }
        return null;
    }

    /**
     * Labels a camera by its LENS_FACING value: front, back, or otherwise an extension camera. It
     * returns "unkown" when the manager or ID is missing, the configured DJi name for the DJi ID,
     * and null if reading the characteristics throws.
     */
    public static String getCameraName(String cameraId)
    {
        if(cameraManager == null || cameraId == null || cameraId.isEmpty())
            return "unkown";
        
        if(cameraId.equals(PubCfg.DJiCameraID))
        	return PubCfg.DJiCameraName;
        
        try
        {
            CameraCharacteristics charact = cameraManager.getCameraCharacteristics(cameraId);
            Integer facing = charact.get(CameraCharacteristics.LENS_FACING);
            String devName;
            if(facing.intValue() == CameraCharacteristics.LENS_FACING_FRONT)
                devName = "前置摄像头";
            else if(facing.intValue() == CameraCharacteristics.LENS_FACING_BACK)
                devName = "后置摄像头";
            else
                devName = "扩展摄像头";
            return devName;
        }
        catch (CameraAccessException e)
        {
            LogFile.i(tag, "getCameraName exception " + e.toString());
        }
        return null;
    }

    /**
     * Lists sizes as "width height" strings, such as "1280 720". The DJi camera gets a fixed list
     * of three. Other cameras get the sizes of the YV12 or YUV_420_888 output format; if both
     * formats exist, the one later in getOutputFormats replaces the earlier. It returns null when
     * neither format exists or the characteristics can't be read.
     */
    public static String[] getSupportSize(String cameraId)
    {
        if(cameraManager == null || cameraId == null || cameraId.isEmpty())
            return null;
        String supportSize[] = null;
        
        if(cameraId.equals(PubCfg.DJiCameraID))
        {
        	supportSize = new String[3];
        	supportSize[0] = "640 480";
        	supportSize[1] = "1280 720";
        	supportSize[2] = "1920 1080";
        	return supportSize;
        }
        try
        {
            CameraCharacteristics charact = cameraManager.getCameraCharacteristics(cameraId);
            if(charact == null)
                return null;
            
            StreamConfigurationMap sizeMap = charact.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if(sizeMap == null)
                return null;
            
            int capOutFormat[] = sizeMap.getOutputFormats();
            if(capOutFormat == null || capOutFormat.length<=0)
                return null;
            
            for(int i = 0; i < capOutFormat.length; i++)
            {
                Size[] capSize = sizeMap.getOutputSizes(capOutFormat[i]);
                if(capOutFormat[i] == ImageFormat.YV12 || capOutFormat[i] == ImageFormat.YUV_420_888)
                {
                    supportSize = new String[capSize.length];
                    for(int j = 0; j < capSize.length; j++)
                    {
                        supportSize[j] = new String();
                        supportSize[j] = capSize[j].getWidth() + " " + capSize[j].getHeight();
                        LogFile.i(tag, "supportSize index " + j + ", width " + capSize[j].getWidth() + ", height " + capSize[j].getHeight());
                    }
                }                    
                // Logs the first size of every output format, not only the YUV ones.
                LogFile.i(tag, "format " + capOutFormat[i] + ", width " + capSize[0].getWidth() + ", height " + capSize[0].getHeight());
            }
        }
        catch (CameraAccessException e)
        {
            LogFile.i(tag, "getCameraName exception " + e.toString());
            return null;
        }
        return supportSize;
    }

	public VideoCaptureNew()
	{
		
	}

	/**
	 * Returns 0 on success, -2 for missing or wrong-typed arguments, a missing manager, stream map
	 * or usable view, -6 when characteristics can't be read, and -20001 for LIMITED hardware.
	 * mCallback and mCapParam are stored only on success, so start returns -3 until init has
	 * succeeded.
	 */
	@Override
	public int init(ICallback callback, ObjParam initParam)
	{
		if(callback == null || initParam == null)
			return -2;

		if (cameraManager == null)
		{
			return -2;
		}
		
		if(!(initParam instanceof CaptureParam))
			return -2;

		CaptureParam captureParam = (CaptureParam) initParam;
		if(captureParam.deviceID == null || captureParam.deviceID.isEmpty())
			return -2;

		try
		{
			characteristics = cameraManager.getCameraCharacteristics(captureParam.deviceID);
		} 
		catch (CameraAccessException e)
		{
			return -6;
		}
		if(characteristics == null)
			return -6;
		
		sizeMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
		if(sizeMap == null)
			return -2;
		
		int capOutFormat[] = sizeMap.getOutputFormats();
		if(capOutFormat != null && capOutFormat.length > 0)
		{
			for(int i = 0; i < capOutFormat.length; i++)
			{
			    Size[] capSize = sizeMap.getOutputSizes(capOutFormat[i]);
			    LogFile.i(tag, "format " + capOutFormat[i] + ", width " + capSize[0].getWidth() + ", height " + capSize[0].getHeight());
			}
		}
        
		// Sensor mounting angle in degrees, combined with the window rotation in getOrientation.
		mSensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        
		//1.获取窗口当前的旋转角度  
        WindowManager windowMgr = (WindowManager) PubCfg.appContext.getSystemService(Context.WINDOW_SERVICE);  
        mWindowRotation = windowMgr.getDefaultDisplay().getRotation();
        // Every valid rotation is only accepted here; the switch merely logs a value outside the
        // four constants.
        switch (mWindowRotation)  
        {  
            case Surface.ROTATION_0:  
                break;  
            case Surface.ROTATION_90:  
                break;  
            case Surface.ROTATION_180:  
                break;  
            case Surface.ROTATION_270:  
                break;  
            default:  
            	LogFile.i(tag, "Display rotation is invalid: " + mWindowRotation);
                break;  
        }  
  
        Integer level = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        // Cameras reporting the LIMITED hardware level are rejected before any thread or view
        // setup.
        if(level.intValue() == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
        {
            LogFile.i(tag, "camera HARDWARE_LEVEL " + level);
            return -20001;
        }
		
		camera2Thread = new HandlerThread("CAMERA2");
        camera2Thread.start();
        // Camera callbacks are delivered on this thread's looper rather than the caller's thread.
        camera2Handler = new Handler(camera2Thread.getLooper());
        
        if(!(captureParam instanceof VideoCaptureParam))
            return -2;
        
        VideoCaptureParam curParam = (VideoCaptureParam)captureParam;
        if(curParam.previewView instanceof TextureView)
        {
            ((TextureView)curParam.previewView).setSurfaceTextureListener(this);
            // The TextureView transform uses the rotation captured above and the view's current
            // size.
            previewRotation((TextureView)curParam.previewView, mWindowRotation);
        }
        else if(curParam.previewView instanceof SurfaceView)
        {
            surfaceHolder = ((SurfaceView)curParam.previewView).getHolder();
            if(surfaceHolder == null)
                return -2;
            surfaceHolder.addCallback(this);
        }
        else
        {
            return -2;
        }
        // A SurfaceView counts as ready at once, while a TextureView counts as ready only if its
        // SurfaceTexture already exists; otherwise the surface callbacks set the flag later.
        mViewInit = !(curParam.previewView instanceof TextureView) || ((TextureView)curParam.previewView).isAvailable();
        
		mCallback = callback;
		mCapParam = captureParam;
		return 0;
	}

	/**
	 * Stops capture, then quitSafely followed by join lets queued callbacks finish before the
	 * thread is dropped. After release, init must run again before start can succeed. If join is
	 * interrupted, the thread and handler fields keep their values.
	 */
	@Override
	public int release()
	{
		stop();
		if(camera2Thread!=null)
            camera2Thread.quitSafely();
        try
        {
            if(camera2Thread!=null)
                camera2Thread.join();
            camera2Thread=null;
            camera2Handler=null;
        }
        catch(InterruptedException e)
        {
            LogFile.i(tag, "release exception " + e.toString());
        }
        previewBuilder = null;
        characteristics = null;
        mCapParam = null;
        mCallback = null;
        sizeMap = null;
		return 0;
	}

	/**
	 * Closes any open session and device, then reopens the camera; start's error code is not
	 * passed on, so this always returns 0.
	 */
	@Override
	public int restart()
	{
		stop();
		start();
		return 0;
	}

	/**
	 * Returns -3 before a successful init and -6 if openCamera throws. A return of 0 means only
	 * that the open request was sent; the device arrives later in camDevStateCb on camera2Handler.
	 */
	@Override
	public int start()
	{
		if(mCapParam == null || mCallback == null || mCapParam.deviceID == null || mCapParam.deviceID.isEmpty())
            return -3;
        
        // 连接摄像头
        try
        {
            cameraManager.openCamera(mCapParam.deviceID, camDevStateCb, camera2Handler);
        }
        catch(Exception e)
        {
            LogFile.i(tag, "start openCamera exception, " + e.toString());
            return -6;
        }
        
        return 0;
	}

	/**
	 * Stops the repeating request before closing the session, then closes the device. Fields are
	 * nulled, so a second call does nothing.
	 */
	@Override
	public int stop()
	{
		if(capSession != null)
        {
            try
            {
                capSession.stopRepeating();
            }
            catch (CameraAccessException e)
            {
            	LogFile.i(tag, "stop capSession stopRepeating exception, " + e.toString());
            }
            capSession.close();
            capSession = null;
        }
        
        if(cameraDevice != null)
        {
            cameraDevice.close();
            cameraDevice = null;
        }
        
		return 0;
	}

	/**
	 * Leaves the buffer untouched and reports success.
	 */
	@Override
	public int preDealRawData(ByteBuffer data, int width, int stride,
			CaptureParam capInfo, long flags)
	{
		return 0;
	}

	@Override
	public int setConfig(int propType, ConfigInfo propInfo, long timeOut)
	{
	    // Every property type is answered with -5; no setting is applied.
	    return -5;
	}

	@Override
	public int getConfig(int propType, ConfigInfo propInfo, long flags)
	{
	    return -5;
	}

    /**
     * Integer identifiers for configuration properties; the values are not in declaration order.
     */
    public static class PROPKEY
    {
        public static final int SIZE = 1;
        public static final int WHITE_BALANCE = 6;
        public static final int FOCUS_AREAS = 8;
        public static final int CAMERA = 12;

        public static final int FPS = 2;
        public static final int PREVIEW_FORMAT = 3;
        public static final int ZOOM = 4;
        public static final int FOCUS_MODE = 5;
        public static final int COLOR_EFFECT = 7;
        public static final int FLIP = 9;
        public static final int FLIP_UV = 10;
        public static final int DISPLAY_ORIENTATION = 11;
        public static final int STABILIZATION = 13;
        public static final int USEBACKBUF = 14;
    }

    /**
     * String values for the white balance property.
     */
    public static class WHITEBALANCE
    {
        public static final String AUTO = "auto";
        public static final String INCANDESCENT = "incandescent";
        public static final String FLUORESCENT = "fluorescent";
        public static final String WARM_FLUORESCENT = "warm-fluorescent";
        public static final String DAYLIGHT = "daylight";
        public static final String CLOUDY_DAYLIGHT = "cloudy-daylight";
        public static final String TWILIGHT = "twilight";
        public static final String SHADE = "shade";
    }

    /**
     * String values for the colour effect property.
     */
    public static class EFFECT
    {
        public static final String NONE = "none";
        public static final String MONO = "mono";
        public static final String SOLARIZE = "solarize";
        public static final String NEGATIVE = "negative";
        public static final String SEPIA = "sepia";
        public static final String POSTERIZE = "posterize";
        public static final String WHITEBOARD = "whiteboard";
        public static final String BLACKBOARD = "blackboard";
        public static final String AQUA = "aqua";
    }

    /**
     * String values for the focus mode property.
     */
    public static class FOCUSMODE
    {
        public static final String AUTO = "auto";
        public static final String INFINITY = "infinity";
        public static final String MACRO = "macro";
        public static final String FIXED = "fixed";
        public static final String EDOF = "edof";
        public static final String CONTINUOUS_VIDEO = "continuous-video";
        public static final String CONTINUOUS_PICTURE = "continuous-picture";
    }

    /**
     * Adds the table offset, the sensor orientation and 270, wrapped to 0–359. Example: ROTATION_0
     * maps to 90, and with a 90° sensor gives (90+90+270)%360 = 90; ROTATION_90 maps to 0, giving
     * 360%360 = 0.
     */
    private int getOrientation(int x) 
    {
    	//根据窗口旋转角度和传感器方向计算输出方向
        return (ORIENTATIONS.get(x) + mSensorOrientation + 270) % 360;  
    }
    
    private CameraDevice.StateCallback camDevStateCb = new CameraDevice.StateCallback()
    {
        // Runs on camera2Handler. It stores the device, then blocks that thread polling mViewInit
        // every 100 ms, up to 60 times (about 6 s), before building the preview request and asking
        // for a session. The outcome arrives in sessionStateCallback.
        @Override
        public void onOpened(CameraDevice camera)
        {
        	try
        	{
        		LogFile.i(tag, "onOpened CameraDevice.StateCallback  onOpened");
	        	cameraDevice = camera;
	        	//获取参数
	        	if(!(mCapParam instanceof VideoCaptureParam))
	                return ;
	        	int nWaitCount = 0;
	        	while(mViewInit == false)
	        	{
	        		PubFun.sleep(100);
	        		// On timeout the device stays open and no session is created; a later restart
	        		// from a surface callback closes and reopens it.
	        		if(++nWaitCount >= 60)
	        		{
	        			LogFile.i(tag, "CameraDevice onOpened mViewInit wait fail!");
	        			return;
	        		}
	        	}
	        	PubFun.sleep(100);
	        	
	            VideoCaptureParam curParam = (VideoCaptureParam)mCapParam;
	            //创建预览请求的Builder
	            previewBuilder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
	            // Without a preview view the builder exists but no session is created, so no
	            // frames flow.
	            if(curParam.previewView == null)
	            {
	            	return;
	            }
	            else
	            {
		            Surface previewSurface = null;
		            //将此处的SurfaceHolder的Surface作为预览请求Builder的输出目标
		            if(curParam.previewView instanceof TextureView)
		            {
		            	SurfaceTexture texture = ((TextureView)curParam.previewView).getSurfaceTexture();
		                // The TextureView buffer is sized to the requested capture width and
		                // height, not the view's own size.
		                texture.setDefaultBufferSize(curParam.width, curParam.height);
		                previewSurface = new Surface(texture);
		            }
		            else if(curParam.previewView instanceof SurfaceView)
		            {
		                previewSurface = ((SurfaceView)curParam.previewView).getHolder().getSurface();
		            }
		            previewBuilder.addTarget(previewSurface);
		            
		            // 初始化Session的时候，我们可以设置其拥有多个输出目标,但是对每一帧请求来，只能选择其中的一个或者多个输出.所以，我们只能在这里把两个可用的Surface都设上
		            if(curParam.encodeSurface != null)
		            {
		            	previewBuilder.addTarget(curParam.encodeSurface);
		                camera.createCaptureSession(Arrays.asList(previewSurface,curParam.encodeSurface), sessionStateCallback, camera2Handler);
		            }
		            else
		            {
		            	//创建捕获请求CameraCaptureSession,之后调用sessionStateCallback创建此捕获请求
		                camera.createCaptureSession(Arrays.asList(previewSurface), sessionStateCallback, camera2Handler);
		            }
	            }
        	}
        	catch(CameraAccessException e)
            {
        		LogFile.i(tag, "onOpened exception, " + e.toString());
            }
        }

        // Closes the device and clears the field; the capture callback is not told, and capSession
        // is left for stop to close.
        @Override
        public void onDisconnected(CameraDevice camera)
        {
            camera.close();
            if(cameraDevice != null)
            {
            	cameraDevice = null;
            }
        }

        // Handled like a disconnect: the error code is ignored and the device is closed.
        @Override
        public void onError(CameraDevice camera, int error)
        {
            camera.close();
            if(cameraDevice != null)
            {
            	cameraDevice = null;
            }
        }
    };

    private CameraCaptureSession.StateCallback sessionStateCallback = new CameraCaptureSession.StateCallback()
    {

        // Sets continuous autofocus, auto-exposure with auto flash, and the orientation from
        // getOrientation. It then repeats the preview request so that each frame's result reaches
        // sessionCaptureCallback on camera2Handler.
        @Override
        public void onConfigured(CameraCaptureSession session)
        {
            try
            {
            	LogFile.i(tag, "sessionStateCallback onConfigured");
                capSession = session;
                // 自动对焦（连续）
                previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                // 打开闪光灯（自动）
                previewBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                previewBuilder.set(CaptureRequest.JPEG_ORIENTATION, getOrientation(mWindowRotation));
                // 发送请求
                capSession.setRepeatingRequest(previewBuilder.build(), sessionCaptureCallback, camera2Handler);
            }
            catch(CameraAccessException e)
            {
                e.printStackTrace();
            }
        }

        // Nothing is done on failure, so capture silently never starts.
        @Override
        public void onConfigureFailed(CameraCaptureSession session)
        {
        }
    };
    private CameraCaptureSession.CaptureCallback sessionCaptureCallback = new CameraCaptureSession.CaptureCallback()
    {

        @Override
        public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult)
        {
        }
        // Pixels go straight to the target surfaces; this only counts the frame, records the
        // camera frame number and wall-clock time, and signals arrival with a null buffer, zero
        // sizes and flags 16L.
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result)
        {
        	
            mFrameNo++;
            mCapParam.frameNo = result.getFrameNumber();
            mCapParam.timestamp = System.currentTimeMillis();
            
            onCaptureDataArrive(null, 0, 0, mCapParam, 16L);
        }
    };
    
    /**
     * Rotates the view's content around its centre. ROTATION_90 (1) gives 90*(1-2)%360 = -90°,
     * ROTATION_270 (3) gives 90°, ROTATION_180 gives 180°, and ROTATION_0 keeps the identity
     * matrix.
     */
    private void previewRotation(TextureView texture, int rotation)
    {
    	int mTextureViewWidth=texture.getWidth(); 
    	int mTextureViewHeight=texture.getHeight(); 
        Matrix matrix = new Matrix();  
        RectF viewRect = new RectF(0, 0, mTextureViewWidth, mTextureViewHeight);  
        float centerX = viewRect.centerX();  
        float centerY = viewRect.centerY();  
        if(Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation)
        {  
            matrix.postRotate(90 * (rotation - 2) % 360, centerX, centerY);  
        } 
        else if(Surface.ROTATION_180 == rotation)
        {  
            matrix.postRotate(180, centerX, centerY);  
        }  
        texture.setTransform(matrix);
    }
    
    /**
     * Marks the view ready and reopens the camera, which lets an onOpened still waiting on
     * mViewInit proceed.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
    {
        LogFile.i(tag, "TextureView onSurfaceTexture Available width " + width + ", height " + height);
        mViewInit = true;
        restart();
    }

    /**
     * Stops capture before the texture goes away; returning false tells TextureView not to release
     * the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
    {
        LogFile.i(tag, "TextureView onSurfaceTexture Destroyed");
        stop();
        mViewInit = false;
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) 
    {
        LogFile.i(tag, "TextureView onSurfaceTexture SizeChanged width " + width + ", height " + height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) 
    {
        
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) 
    {
        LogFile.i(tag, "SurfaceView surfaceChanged");
    }

    /**
     * The SurfaceView path mirrors onSurfaceTextureAvailable: mark ready, then reopen the camera.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) 
    {
        LogFile.i(tag, "SurfaceView surfaceCreated");
        mViewInit = true;
        restart();
    }

    /**
     * Clears the ready flag before stopping, so a pending onOpened keeps waiting instead of using
     * the destroyed surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) 
    {
        LogFile.i(tag, "SurfaceView surfaceDestroyed");
        mViewInit = false;
        stop();
    }

}
