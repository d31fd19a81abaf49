/*
 * Decodes a compressed video stream in hardware and shows it in one view chosen from the shared
 * display slots in PubCfg. The call order is initPlay, then start, then repeated inputData calls,
 * then stop or release. initPlay binds the view and sets mStatus to -1. start sets mStatus to -2
 * and launches a thread that keeps asking the native side for video data. inputData feeds the
 * bytes already placed in mVideoBuf to an ICodec, creating the decoder again when the codec, view
 * or size changes, and drains its output with pacing. With PubCfg.useEglRender, a GLRenderThread
 * owns an EGL context and a SurfaceTexture that the decoder writes into, and draws each frame
 * letterboxed and rotated into the view. onFrameAvailable and awaitNewImage pass frames between
 * threads through mFrameSyncObject, and renderLock guards the decoder and the GL objects.
 */
package ics.mediasdk.video;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Process;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import ics.mediasdk.ICodec;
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

public class VideoPlayerNative implements SurfaceTexture.OnFrameAvailableListener {
	private static final String tag = "VideoPlayerNative";
	/**
	 * Native handle passed to nativeGetDisplayVideoData; while it is zero, start and inputData
	 * refuse to run.
	 */
	private long mNativePtr = 0;
	/**
	 * Lifecycle code: 0 before initPlay, -1 after it, -2 while playing (required by inputData and
	 * the render thread), -3 after stop, -4 after release.
	 */
	private int mStatus = 0;
	private ICodec mDecoder = null;
	private ICodec.VideoCodecParam mDecParam = null;
	/**
	 * Set on every decoder creation; until a frame with frameType 1 arrives, inputData returns
	 * before draining any output.
	 */
	private boolean mFirstDecFrame = true;
	/**
	 * Timestamp of the last drained frame, used with mLastDisplayTime to pace output against the
	 * wall clock.
	 */
	private long mLastTimeStampInFrame = 0;
	private long mLastDisplayTime = 0;
	/**
	 * Direct buffer the caller fills before inputData, which reads the range [offset, offset +
	 * size) from it.
	 */
	public ByteBuffer mVideoBuf = null;
	private DecAndDisplayThread mDisplayThread = null;
	private int mViewIndex = -1;
	private View mInitView = null;
	private int mCurWidth = 0;
	private int mCurHeight = 0;
	/**
	 * Last flag passed to inputData; the render thread reads its 0x30 bits to rotate the picture.
	 */
	private long mVideoDevFlag = 0;
	private EglCore mEglCore = null;
	private FullFrameRect mFullFrameBlit = null;
	private int mTextureId = 0;
	private SurfaceTexture mDecTexture = null;
	private Surface mDecodeSurface = null;
	/**
	 * Hand-off between onFrameAvailable and awaitNewImage; mFrameAvailable holds at most one
	 * pending frame.
	 */
	private Object mFrameSyncObject = new Object();
	private boolean mFrameAvailable = false;
	private WindowSurface mDispWinSurface = null;
	private Object renderLock = new Object();
	private GLRenderThread mGLRenderThread = null;
	
	public static final int VIEW_CAMERA_INDEX = 99;

	// jni functions
	private native int nativeGetDisplayVideoData(long ptr, long uid);

	/**
	 * Returns the resolved view index. mDecParam is built only once, with zero width and height,
	 * so the first valid frame always forces a decoder to be created.
	 */
	public int initPlay(Object decView, long nativePtr) {
		LogFile.i(tag, "initPlay nativePtr " + nativePtr);
		if (mDecParam == null) {
			mDecParam = new ICodec.VideoCodecParam();
			mDecParam.width = 0;
			mDecParam.height = 0;
			mDecParam.decView = (View) decView;
		}

		mInitView = (View) decView;
		mNativePtr = nativePtr;
		mStatus = -1;

		if (mVideoBuf == null) {
			mVideoBuf = ByteBuffer.allocateDirect(256 * 1024);
		}

		mViewIndex = -1;
		// The main view maps to 0 and the network capture view to 99; any other view is searched
		// for among the multi-display slots, and unmatched views fall back to 0.
		if (mInitView == PubCfg.mainDisplayView) {
			mViewIndex = 0;
		} else if (mInitView == PubCfg.sNetCapView) {
			mViewIndex = 99;
		} else {
			synchronized (PubCfg.multDisplayLock) {
				if (PubCfg.multDisplayView != null && PubCfg.multDisplayView.length > 1) {
					// The search starts at 1 because index 0 already means the main view.
					for (int i = 1; i < PubCfg.multDisplayView.length; i++) {
						if (PubCfg.multDisplayView[i] == mInitView) {
							mViewIndex = i;
							break;
						}
					} // for (i=1; ...)
				}

				if (mViewIndex == -1) {
					mViewIndex = 0;
				}
			}// synchronized
		}

		return mViewIndex;
	}

	/**
	 * Needs initPlay first, because mStatus is still 0 otherwise, and a nonzero native pointer.
	 * Only one display thread is ever created, however often start is called.
	 */
	public int start() {
		int ret = 0;
		LogFile.i(tag, "start paly");

		if (mStatus == 0 || mNativePtr == 0) {
			ret = -3;
			return ret;
		}
		mStatus = -2;

		if (mDisplayThread == null) {
			mDisplayThread = new DecAndDisplayThread();
			new Thread(mDisplayThread).start();
		}

		return 0;
	}

	/**
	 * Return codes: -3 when not ready or no view is usable, -2 for bad arguments, an unsupported
	 * codec or an empty slot, -8 when mVideoBuf was enlarged and the frame must be put in the new
	 * buffer and sent again; otherwise the decoder's result.
	 */
	public int inputData(int offset, int size, int width, int height, int codecType, int frameType, long frameNo,
			long timeStamp, long flag, Object info) {
		int ret = -2;
		View videoView = null;

		if (mStatus != -2 || mNativePtr == 0) {
			ret = -3;
			return ret;
		}

		if (PubCfg.sdkRelease) {
			ret = -3;
			return ret;
		}

		if (info == null) {
			videoView = PubCfg.mainDisplayView;
		} else {
			// Info that is not a codec parameter pins this player to the main view for all later
			// calls, since mViewIndex itself is overwritten.
			if (!(info instanceof ICodec.VideoCodecParam)) {
				mViewIndex = 0;
			}
			if (mViewIndex <= 0) {
				videoView = PubCfg.mainDisplayView;
			} else if (mViewIndex == VIEW_CAMERA_INDEX) {
				videoView = PubCfg.sNetCapView;

				// Frames flagged 4096 or 8192 do not update the recorded capture size.
				if (flag != 4096 && flag != 8192) {
					if (width != PubCfg.sNetCapDecWidth || height != PubCfg.sNetCapDecHeight) {
						PubCfg.sNetCapDecWidth = width;
						PubCfg.sNetCapDecHeight = height;
					}
				}
			} else {
				synchronized (PubCfg.multDisplayLock) {
					if (PubCfg.multDisplayView == null || mViewIndex >= PubCfg.multDisplayView.length
							|| PubCfg.multDisplayView[mViewIndex] == null) {
						return -2;
					}
					videoView = PubCfg.multDisplayView[mViewIndex];
				} // synchronized (PubCfg.multDisplayLock)
			}
		} // if (info == null)

		if (videoView == null) {
			ret = -3;
			return ret;
		}

		// Rejects any frame whose end lies beyond 2 MiB.
		if (width <= 0 || height <= 0 || size < 0 || offset < 0 || offset + size > 2 * 1024 * 1024) {
			ret = -2;
			return ret;
		}

		// Example: capacity 256 KiB, offset 0, size 300000 gives a new buffer of 304096 bytes. The
		// old bytes are not copied, so the caller has to refill it.
		if (mVideoBuf.capacity() < offset + size) {
			mVideoBuf = ByteBuffer.allocateDirect(offset + size + 4096);
			return -8;
		}

		// The decoder is always created at 2560x1440, so after the first creation a size change
		// alone triggers a rebuild only above that size.
		boolean recreateMode = false;
		if (codecType != mDecParam.codecType || videoView != mDecParam.decView || PubCfg.restartingCameraStatus > 0
				|| mDecParam.width < width || mDecParam.height < height) {
			recreateMode = true;
		}
		if (recreateMode) {
			synchronized (renderLock) {
				if (mDecoder != null) {
					mDecoder.release();
					mDecoder = null;
				}
			}

			if (PubCfg.useEglRender) {
				GLRenderThread oldRenderThread;
				synchronized (renderLock) {

					oldRenderThread = mGLRenderThread;
					mGLRenderThread = null;
				}
				// stop waits up to a second for the thread to exit, and the thread needs
				// renderLock for its cleanup, so it is called outside the lock.
				if (oldRenderThread != null) {
					oldRenderThread.stop();
				}
			}
		} // if (recreateMode)

		// Checked after the teardown, so a camera restart leaves no decoder or render thread
		// behind.
		if (PubCfg.restartingCameraStatus > 0) {
			ret = -3;
			return ret;
		}

		if (videoView != mDecParam.decView) {
			if(mDecParam.decView != null){
				PubFun.sleep(100);
				LogFile.i(tag, "dec view change, curView " + mDecParam.decView + ", new view " + videoView);
			}
			mDecParam.decView = videoView;
		}

		if (mDecParam.decView == null) {
			ret = -3;
			return ret;
		}

		// a SurfaceView without a valid surface cannot be rendered to
		if (mDecParam.decView instanceof SurfaceView) {
			SurfaceHolder holder = ((SurfaceView) mDecParam.decView).getHolder();
			Surface cursurface = holder.getSurface();
			if (!cursurface.isValid()) {
				synchronized (renderLock) {
					// Stopping the render thread here means the next call with a valid surface
					// recreates both the thread and the decoder.
					if (mGLRenderThread != null) {
						mGLRenderThread.stop();
						mGLRenderThread = null;
					}
				}

				ret = -3;
				return ret;
			}
		}

		int flagFrameType;
		if (flag < 4096) {
			flagFrameType = -1;
		} else if (flag == 4096) {
			flagFrameType = 0;
		} else {
			flagFrameType = 1;
		}

		if (mDecoder == null) {
			// DEC start

			if (PubCfg.useEglRender) {
				GLRenderThread startedRenderThread;
				synchronized (renderLock) {
					if (mGLRenderThread != null) {
						mGLRenderThread.stop();
						mGLRenderThread = null;
					}

					mGLRenderThread = new GLRenderThread(((SurfaceView) mDecParam.decView).getHolder().getSurface());
					startedRenderThread = mGLRenderThread;
					new Thread(startedRenderThread).start();
				}

				while (1 == 1) {
					if (startedRenderThread.getStatus() > -2) {
						PubFun.sleep(10);
						continue;
					}

					break;
				}
			} // if PubCfg.useEglRender
			synchronized (renderLock) {
				if (PubCfg.getMediaCodecInfo && PubCfg.mediaCodecModeNew) {
					mDecoder = new MediaCodecHW();
				} else {
					mDecoder = new MediaCodecHWOld();
				}

				// Only codec types 4096 and 4097 are accepted; any other type returns -2 without
				// creating a decoder.
				if (codecType == 4096 || codecType == 4097) {
					mDecParam.codecType = codecType;
					mDecParam.direction = 1;
					mDecParam.mediaType = 1;
					mDecParam.width = 2560;
					mDecParam.height = 1440;
					mDecParam.frameRate = 30;
					mDecParam.decView = videoView;

					mDecParam.videoFlag = 0x01;

					if (PubCfg.useEglRender) {
						// In EGL mode, 0x04 is added to the flags and the decode surface is passed
						// as the output target.
						mDecParam.videoFlag += 0x04;
						mDecParam.param = mDecodeSurface;
					}

					try {
						mDecoder.init(null, mDecParam);
					} catch (Exception e) {
						LogFile.i(tag, "mDecoder.init err " + e.toString());
						// Returns 0 with no decoder, so the next frame tries the creation again.
						mDecoder = null;
						ret = 0;
						return ret;
					}

					mFirstDecFrame = true;
				} // if codec type is correct
				else {
					ret = -2;
					return ret;
				}
			} // synchronized (renderLock)
		} // if (mDecoder == null)

		synchronized (renderLock) {
			// Example: flag 0x40 gives orientation 0, so 1280x720 is stored as mCurWidth 720 and
			// mCurHeight 1280. Flag 0x50 gives (0x10 >> 4) * 90 = 90, which keeps 1280x720.
			// Without bit 0x40 the size is never swapped.
			mVideoDevFlag = flag;
			if ((flag & 0x40) != 0) {
				long nOrientation = 0;
				if ((flag & 0x30) != 0) {
					nOrientation = ((flag & 0x30) >> 4) * 90;
				}

				if (nOrientation != 90 && nOrientation != 270) {
					if (mCurWidth != height) {
						mCurWidth = height;
					}
					if (mCurHeight != width) {
						mCurHeight = width;
					}
				} else {
					if (mCurWidth != width) {
						mCurWidth = width;
					}
					if (mCurHeight != height) {
						mCurHeight = height;
					}
				}
			} else {
				if (mCurWidth != width) {
					mCurWidth = width;
				}
				if (mCurHeight != height) {
					mCurHeight = height;
				}
			}
		}

		boolean bFull = false;
		mDecParam.frameNo = frameNo;
		mDecParam.timestamp = timeStamp;
		// inoutMode selects the decode step: 1 submits input, 0x20 fetches output, 0x40 releases
		// an output index, and 0x61 resubmits input after -10004.
		mDecParam.inoutMode = 1;
		mDecParam.frameType = frameType;
		mDecParam.flag = 0;

		// DEC input
		synchronized (renderLock) {
			if (mDecoder == null) {
				ret = -3;
				return ret;
			}
			ret = mDecoder.decode(mVideoBuf, offset + mVideoBuf.arrayOffset(), size, null, 0, mDecParam);
		}
		// -10008 ends this frame and stops the render thread, so the next call rebuilds the
		// pipeline.
		if (ret == -10008) {
			if (PubCfg.useEglRender) {
				synchronized (renderLock) {
					if (mGLRenderThread != null) {
						mGLRenderThread.stop();
						mGLRenderThread = null;
					}
				}
			}

			return ret;
		}

		// end of render check
		if (PubCfg.useEglRender) {
			synchronized (renderLock) {
				// If the render thread is gone, the decoder is released as well, so both are
				// created again together.
				if (mGLRenderThread == null && mDecoder != null) {
					mDecoder.release();
					mDecoder = null;
					return ret;
				}
			}
		}

		// The first frame with frameType 1 is submitted twice more: the loop runs with (i=0, re=3)
		// and (i=1, re=2), then stops at (i=2, re=1).
		if (mFirstDecFrame) {
			if (frameType != 1) {
				return ret;
			}

			mFirstDecFrame = false;
			// feed the first key frame again
			for (int i = 0, re = 3; i < re; i++, re--) {
				synchronized (renderLock) {
					if (mDecoder == null) {
						ret = -3;
						return ret;
					}
					ret = mDecoder.decode(mVideoBuf, offset + mVideoBuf.arrayOffset(), size, null, 0, mDecParam);
				}
				PubFun.sleep(10);
			}
		} // if (mFirstDecFrame)
		// -10004 from the last submission marks the input as not accepted; the same bytes are
		// submitted again with mode 0x61 after the output has been drained.
		if (ret == -10004) {
			bFull = true;
		}
		// Drains output until the decoder returns a negative value; a -10003 result gets exactly
		// one immediate retry.
		while (1 == 1) {
			// dec output
			mDecParam.inoutMode = 0x20;
			synchronized (renderLock) {
				if (mDecoder == null) {
					ret = -3;
					return ret;
				}
				ret = mDecoder.decode(null, 0, 0, null, 0, mDecParam);
			}

			if (ret == -10003) {
				synchronized (renderLock) {
					if (mDecoder == null) {
						ret = -3;
						return ret;
					}
					ret = mDecoder.decode(null, 0, 0, null, 0, mDecParam);
				}
			}

			if (ret >= 0) {
				long timeDiff = mDecParam.timestamp - mLastTimeStampInFrame;
				long curTime = System.currentTimeMillis();
				// Example: timestamps 40 apart with 20 ms elapsed since the last display gives 40
				// - 20 - 5 = 15, so the thread sleeps 15 ms. Results of 100 or more skip the
				// sleep.
				long differTime = timeDiff - (curTime - mLastDisplayTime) - 5;
				if ((differTime > 0) && ((differTime) < 100)) {
					PubFun.sleep(differTime);
				}
				mLastDisplayTime = System.currentTimeMillis();

				// dec releasebuffer
				mDecParam.inoutMode = 0x40;
				synchronized (renderLock) {
					if (mDecoder == null) {
						ret = -3;
						return ret;
					}
					// Gives back the output index that the fetch returned in ret.
					mDecoder.decode(null, ret, 0, null, 0, mDecParam);
				}

				mLastTimeStampInFrame = mDecParam.timestamp;
			}

			if (ret < 0) {
				break;
			}
		}
		if (bFull == true) {
			mDecParam.inoutMode = 0x61;
			synchronized (renderLock) {
				if (mDecoder == null) {
					ret = -3;
					return ret;
				} else {
					ret = mDecoder.decode(mVideoBuf, offset + mVideoBuf.arrayOffset(), size, null, 0, mDecParam);
				}
			}
		}
		// Resets position and limit only; the buffer contents stay in place.
		mVideoBuf.clear();

		return ret;
	}

	public int stop() {
		LogFile.i(tag, "stop play in");

		// -3 makes inputData refuse new frames and makes the render loop exit after its next frame
		// wait.
		mStatus = -3;
		if (mDisplayThread != null) {
			mDisplayThread.stop();
			mDisplayThread = null;
		}

		synchronized (renderLock) {
			// stop render thread
			if (mGLRenderThread != null) {
				mGLRenderThread.stop();
				mGLRenderThread = null;
			}

			if (mDecoder != null) {
				mDecoder.release();
				mDecoder = null;
			}
		}

		LogFile.i(tag, "stop play out");

		return 0;
	}

	public int release() {
		LogFile.i(tag, "release play");

		stop();
		// Set after stop, so the final status is -4 rather than stop's -3.
		mStatus = -4;

		return 0;
	}

	//
	// video render ++ begin +++
	//
	private class DecAndDisplayThread implements Runnable {
		private volatile boolean mRun = true;

		public void stop() {
			mRun = false;
		}

		@Override
		public void run() {

			Process.setThreadPriority(Process.THREAD_PRIORITY_VIDEO);

			// Asks the native side for display data about every 10 ms until it is stopped or the
			// SDK is released.
			while (mRun) {
				Object decView = mDecParam.decView;
				if (PubCfg.sdkRelease) {
					break;
				}

				if (mNativePtr != 0) {
					nativeGetDisplayVideoData(mNativePtr, 0);
				}

				PubFun.sleep(10);
			}
		}
	}

	// ------------------- new new new render begin ---------------
	private boolean awaitNewImage() {
		final int TIMEOUT_MS = 100;

		synchronized (mFrameSyncObject) {
			while (!mFrameAvailable) {
				try {
					// Wait for onFrameAvailable() to signal us. Use a
					// timeout to avoid stalling if it doesn't arrive.
					mFrameSyncObject.wait(TIMEOUT_MS);
					if (!mFrameAvailable) {
						return false;
					}
				} catch (InterruptedException ie) {
					LogFile.i(tag, "exception! " + ie.toString());
					return false;
				}
			}
			mFrameAvailable = false;
		}

		if (mDecTexture != null) {
			try {
				mDecTexture.updateTexImage();
			} catch (Exception e) {
				LogFile.i(tag, "awaitNewImage Exception :" + e.toString());
				return false;
			}
		}
		return true;
	}

	/**
	 * Tears down the blit program, texture and window surface but keeps the EglCore. Returns -2
	 * for a bad size, -3 for an invalid surface, -6 if the window surface fails, and 0 on success,
	 * leaving mDecodeSurface wrapping a new texture of the given buffer size.
	 */
	public int initDispSurface(int nDispWidth, int nDispHeight, Surface dispSurface) {
		if (nDispWidth <= 0 || nDispHeight <= 0) {
			return -2;
		}

		// clean old data
		if (mFullFrameBlit != null) {
			mFullFrameBlit.release(false);
			mFullFrameBlit = null;
		}
		if (mDecTexture != null) {
			mDecTexture.setOnFrameAvailableListener(null);
			mDecTexture.release();
			mDecTexture = null;
		}
		if (mDispWinSurface != null) {
			mDispWinSurface.release();
			mDispWinSurface = null;
		}

		if (dispSurface == null || !dispSurface.isValid()) {
			LogFile.i(tag, "dispSurface err");
			return -3;
		}

		if (mEglCore == null) {
			mEglCore = new EglCore(null, 1);
			LogFile.i(tag, "mEglCore finish");
		}

		try {
			if (mDispWinSurface == null) {
				mDispWinSurface = new WindowSurface(mEglCore, dispSurface, false);
			}
		} catch (Exception e) {
			LogFile.i(tag, "WindowSurface exception " + e.toString());
			return -6;
		}
		// Makes the context current on the calling thread, which the texture and program creation
		// below require.
		mDispWinSurface.makeCurrent();

		if (mFullFrameBlit == null) {
			Texture2dProgram.ProgramType program = Texture2dProgram.ProgramType.TEXTURE_EXT;
			mFullFrameBlit = new FullFrameRect(new Texture2dProgram(program));
			mTextureId = mFullFrameBlit.createTextureObject();

			mDecTexture = new SurfaceTexture(mTextureId);
			mDecTexture.setOnFrameAvailableListener(this);

			mDecTexture.setDefaultBufferSize(nDispWidth, nDispHeight);

			LogFile.i(tag, "create mDecTexture finish");
		}

		mDecodeSurface = new Surface(mDecTexture);

		return 0;
	}

	/**
	 * The EglCore is released here, unlike in initDispSurface, so the next initDispSurface builds
	 * a new context.
	 */
	private void releaseDispAndEncSurface() {
		if (mFullFrameBlit != null) {
			mFullFrameBlit.release(false);
			mFullFrameBlit = null;
		}
		if (mDecTexture != null) {
			mDecTexture.setOnFrameAvailableListener(null);
			mDecTexture.release();
			mDecTexture = null;
		}
		if (mDispWinSurface != null) {
			mDispWinSurface.release();
			mDispWinSurface = null;
		}
		if (mEglCore != null) {
			mEglCore.release();
			mEglCore = null;
		}
		if (mDecodeSurface != null) {
			mDecodeSurface.release();
			mDecodeSurface = null;
		}
	}

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		// Arrives on a thread other than the render thread; while a frame is still pending, later
		// signals are logged and ignored.
		synchronized (mFrameSyncObject) {
			if (mFrameAvailable) {
				LogFile.i(tag, "onFrameAvailable mFrameAvailable already set, frame could be dropped");
				return;
			}
			mFrameAvailable = true;
			mFrameSyncObject.notifyAll();
		}
	}

	private class GLRenderThread implements Runnable {
		private volatile boolean mRun = true;
		private volatile int mRunStatus = 0;
		private final float[] mTmpMatrix = new float[16];
		private float[] mvpMatrix = new float[16];
		private Surface renderSurface = null;

		public GLRenderThread(Surface decSurface) {
			renderSurface = decSurface;
			LogFile.i(tag, "GLRenderThread create ");
		}

		/**
		 * Polls up to 100 times at 10 ms, about one second, for run() to report -4.
		 */
		public void stop() {
			mRun = false;

			// wait 1000ms
			for (int i = 0; i < 100 && mRunStatus != -4; i++) {
				PubFun.sleep(10);
			}
		}

		public int getStatus() {
			return mRunStatus;
		}

		@Override
		public void run() {
			// The init retry holds renderLock, but wait(1000) releases it, so inputData can still
			// run. If the thread is stopped after a failure, it breaks out and goes straight to
			// cleanup.
			synchronized (renderLock) {
				if (mStatus != -2) {
					mRunStatus = -4;
					return;
				}

				Process.setThreadPriority(Process.THREAD_PRIORITY_VIDEO);

				// retry until the display surface is ready or the thread is stopped
				while (1 == 1) {
					int ret = initDispSurface(2560, 1440, renderSurface);
					if (ret != 0) {
						LogFile.i(tag, "initDispSurface error ret = " + ret);
						try {
							renderLock.wait(1000);
						} catch (InterruptedException ie) {
							LogFile.i(tag, "exception! " + ie.toString());
						}

						if (mRun) {
							continue;
						}
					}

					LogFile.i(tag, "start surface render");
					break;
				}
			} // synchronized (renderLock)

			PubFun.sleep(10);
			// -2 releases inputData's wait loop.
			mRunStatus = -2;
			int nLastStartX = 0;
			int nLastStartY = 0;
			int nLastDispWidth = 0;
			int nLastDispHeight = 0;

			// The view is captured once; a view change recreates this thread instead of updating
			// it.
			View renderView = mDecParam.decView;

			while (mRun) {
				if (awaitNewImage() == false) {
					continue;
				}

				if (PubCfg.sdkRelease) {
					break;
				}

				if (mStatus != -2) {
					break;
				}

				synchronized (renderLock) {
					if (!mRun) {
						break;
					}

					if (renderView == null) {
						PubFun.sleep(100);
						continue;
					}

					mDispWinSurface.makeCurrent();
					mDecTexture.getTransformMatrix(mTmpMatrix);

					int nStartX = 0;
					int nStartY = 0;

					int viewWidth = renderView.getWidth();
					int viewHeight = renderView.getHeight();
					int nDispWidth = viewWidth;
					int nDispHeight = viewHeight;

					// Ratios are in hundredths. Example: video 1280x720 gives 177, a 1080x1920
					// view gives 56, and 56 - 177 is below -10. So the height becomes 720 * 1080 /
					// 1280 = 607, offset by (1920 - 607) / 2 = 656. Within ±10 the whole view is
					// filled.
					int nVideoScale = mCurWidth * 100 / mCurHeight;
					int nDispScale = viewWidth * 100 / viewHeight;
					if (nDispScale - nVideoScale > 10) {
						nDispWidth = mCurWidth * viewHeight / mCurHeight;
						nStartX = (viewWidth - nDispWidth) / 2;
					} else if (nDispScale - nVideoScale < -10) {
						nDispHeight = mCurHeight * nDispWidth / mCurWidth;
						nStartY = (viewHeight - nDispHeight) / 2;
					}

					// remember the last viewport
					if (nLastStartX != nStartX || nLastStartY != nStartY || nLastDispWidth != nDispWidth
							|| nLastDispHeight != nDispHeight) {
						nLastStartX = nStartX;
						nLastStartY = nStartY;
						nLastDispWidth = nDispWidth;
						nLastDispHeight = nDispHeight;
					}

					GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
					GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

					GLES20.glViewport(nStartX, nStartY, nDispWidth, nDispHeight);

					FullFrameRect rect = mFullFrameBlit;
					FullFrameRect.getShowMatrix(mvpMatrix, mCurWidth, mCurHeight, nDispWidth, nDispHeight);
					if ((mVideoDevFlag & 0x30) != 0) {
						// Example: bits 0x10 give 90 degrees, drawn as a (360 - 90) % 360 = 270
						// degree turn about the z axis.
						long nOrientation = ((mVideoDevFlag & 0x30) >> 4) * 90;
						nOrientation = (360 - nOrientation) % 360;
						Matrix.rotateM(mvpMatrix, 0, nOrientation, 0, 0, 1);
					}

					mFullFrameBlit.drawFrameEx(mTextureId, mvpMatrix, mTmpMatrix);

					mDispWinSurface.swapBuffers();
				} // synchronized (renderLock)
			} // while (mRun)

			// Cleanup runs under the lock, and the -4 status set afterwards is what stop() polls
			// for.
			synchronized (renderLock) {
				releaseDispAndEncSurface();
			}

			mRunStatus = -4;
			LogFile.i(tag, "end surface capture");
		}

	} // class GLRenderThread

	// ------------------- new new new render end -------------------

}
