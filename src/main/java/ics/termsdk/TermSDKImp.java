/*
 * Builds and owns the terminal SDK's per-feature controllers: init creates them, registers
 * listeners with TApi, starts the media service and an orientation listener, and release tears
 * them down and clears the references. Before init and after release every getter except
 * getVideoController returns null. Raw call events from TApi arrive in
 * MyCallEventListener.OnCallEventDirect. That method sends conference calls to ConfBase and turns
 * other calls into numeric media-event codes for the application's IEventCallback. Along the way
 * it reads and updates two shared records through SetTermMediaState: a per-terminal LogicState map
 * and a single LocalMediaState. The sensor listener writes a coarse rotation angle of 0, 90, 180
 * or 270 into PubCfg.mOrientation.
 */
package ics.termsdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.SurfaceView;
import android.view.View;

import com.valdaza.sdk.TApi;
import com.valdaza.sdk.TApi.CallEventListener;
import com.valdaza.sdk.TApi.MediaDevice;
import com.valdaza.sdk.TApi.MediaServiceEventListener;
import com.valdaza.sdk.TApi.Terminal;
import com.valdaza.sdk.TApi.TerminalCall;
import com.valdaza.sdk.TerminalService.NETCALL_CONNECT_INFO;
import com.valdaza.sdk.TerminalService.TERMINAL_MEDIA_CONNECT;

import ics.mediasdk.MediaSDKImp;
import ics.pub.LogFile;
import ics.pub.PubCfg;
import ics.termsdk.TermSDKDef.IAppStateController;
import ics.termsdk.TermSDKDef.IAudioController;
import ics.termsdk.TermSDKDef.IConfController;
import ics.termsdk.TermSDKDef.IConfigController;
import ics.termsdk.TermSDKDef.IEventCallback;
import ics.termsdk.TermSDKDef.IGroupController;
import ics.termsdk.TermSDKDef.IIMController;
import ics.termsdk.TermSDKDef.IMapController;
import ics.termsdk.TermSDKDef.IMediaController;
import ics.termsdk.TermSDKDef.IMediaController.MediaEventInfo;
import ics.termsdk.TermSDKDef.IPoCController;
import ics.termsdk.TermSDKDef.IUAController;
import ics.termsdk.TermSDKDef.IUAController.ITermInfo;
import ics.termsdk.TermSDKDef.IUAController.LogicState;
import ics.termsdk.TermSDKDef.IUAController.LogicStateCode;
import ics.termsdk.TermSDKDef.IVideoController;

import java.util.HashMap;

///////////////////////////////////////////////////////////////////////////////////////////////////
public class TermSDKImp extends TermSDKBase {
	/**
	 * Log tag passed to every LogFile call in this class and its inner classes.
	 */
	public static final String tag = "TermSDKImp";
	///////////////////////////////////////////////////////////////////////////////////////////////////
	private boolean bHaveInit = false;
	/**
	 * Set by init and cleared by release. OnCallEventDirect returns early while it is null, so no
	 * media events reach the application after release.
	 */
	private IEventCallback termCallback = null;
	private Object termUserData = null;

	/**
	 * The controllers below are created in init and set to null by release, so their getters
	 * return null outside that window.
	 */
	private AppStateController appStateController = null;
	private UAController uaController = null;
	private MediaController mediaController = null;
	private ConfController confController = null;
	private PoCController poCController = null;
	private IMController imController = null;
	/**
	 * Held as the interface type but filled with a MarshalController instance.
	 */
	private IGroupController mMarshalController = null;
	/**
	 * Unlike the other controllers, this one is also created in the constructor, so
	 * getVideoController is non-null before the first init.
	 */
	private VideoController mVideoController = null;
	private AudioController mAudioController=null;

	/**
	 * Receives every call event that OnCallEventDirect treats as a conference call (type 3).
	 */
	private ConfBase mConfBase = null;
	/**
	 * Both listeners are created once per instance and registered with TApi on each init.
	 */
	private MyMediaServiceEventListener mMediaListener = null;
	private MyCallEventListener mCallListener = null;

	/**
	 * One combined state for the local terminal, unlike mTermStateMap, which keeps a separate
	 * LogicState per peer terminal ID.
	 */
	private LocalMediaState mLocalMediaState = null;
	/**
	 * Entries are created lazily by SetTermMediaState and are never removed by the shown code,
	 * including on release.
	 */
	private HashMap<String, LogicState> mTermStateMap = null;

	// Constructor
	TermSDKImp() {
		// These objects exist before init, so init can register the listeners and configure the
		// video controller without creating them first.
		mMediaListener = new MyMediaServiceEventListener();
		mCallListener = new MyCallEventListener();
		mVideoController = new VideoController(this);
		mLocalMediaState = new LocalMediaState();
		mTermStateMap = new HashMap<String, LogicState>();
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	/** @cond 6688 */
	@Override
	public int init(Context appContex, IEventCallback evtCb, View cameraView, View mainView, Object userData) {
		LogFile.i(tag, "init start, version = 3.0.20");

		// A second init without a release returns 0 at once. The views, callback and user data
		// passed to that second call are ignored.
		if (bHaveInit)
			return 0;

		PubCfg.sdkRelease = false;
		// Must be set before the OrienListener is built, because its constructor reads
		// PubCfg.appContext to get the sensor service.
		PubCfg.appContext = appContex;

		// 重力感应监听
		orientationListener = new OrienListener();
		orientationListener.start();

		// The callback is stored before the controllers are created, and each controller that
		// takes `this` can reach it through getEventCallback.
		this.termCallback = evtCb;
		this.termUserData = userData;
		mConfBase = new ConfBase(this);
		this.appStateController = new AppStateController();
		this.uaController = new UAController(this);
		this.mediaController = new MediaController(this);
		this.confController = new ConfController(this);
		this.poCController = new PoCController(this);
		this.imController = new IMController(this);
		this.mMarshalController = new MarshalController(this);
		mAudioController = new AudioController(this);

		// release sets mVideoController to null, so this re-creates it when init runs again after
		// a release.
		if (mVideoController == null) {
			mVideoController = new VideoController(this);
		}
		mVideoController.setCameraView(cameraView);
		mVideoController.setMainView(mainView);

		// Order matters here: the media SDK is initialised and both listeners are registered
		// before initMediaService starts delivering events.
		MediaSDKImp.init(appContex, null, this);
		TApi.setMediaServiceEventListener(mMediaListener);
		TApi.setCallEventListener(mCallListener);
		// With no main view, a fresh SurfaceView is created so initMediaService still gets a
		// surface. A non-null mainView must be a SurfaceView, or the cast below throws
		// ClassCastException.
		if (mainView == null) {
			mainView = new SurfaceView(appContex);
		}
		TApi.initMediaService((SurfaceView) mainView);
		// Set only after the media service has started, so an exception in any earlier step leaves
		// the SDK marked as not initialised.
		bHaveInit = true;
		// Reapplies the current audio output device now that the media service is running.
		mAudioController.setAudioOutDev(mAudioController.getAudioOutDev());
		LogFile.i(tag, "init end");
		return 0;
	}

	/** @endcond */
	@Override
	/////////////////////////////////////////////////////////////////////////
	public void release()
	{
		LogFile.i(tag, "release start");
		// Raised first so other code reading PubCfg.sdkRelease sees the shutdown before any
		// controller is torn down.
		PubCfg.sdkRelease = true;

		bHaveInit = false;
		// Logs out while the UA controller still exists, before the media service and controllers
		// go away.
		if (uaController != null) {
			uaController.logoutSvr();
		}

		if (mVideoController != null) {
			mVideoController.release();
			mVideoController = null;
		}
		if (null != mAudioController) {
			mAudioController.release();
			mAudioController = null;
		}

		// The call listener is detached before the media service is released. OnCallEventDirect
		// also returns early once termCallback is null.
		TApi.setCallEventListener(null);
		TApi.ReleaseMediaService();

		this.appStateController = null;
		this.uaController = null;
		this.mediaController = null;
		this.confController = null;
		this.poCController = null;
		// Among the controllers cleared here, only the IM controller gets an explicit release
		// call.
		if (imController != null) {
			imController.release();
			this.imController = null;
		}
		this.mMarshalController = null;
		mConfBase = null;
		bHaveInit = false;
		termCallback = null;

		mVideoController = null;
		mAudioController=null;

		// Unregisters the sensors that init registered. A second release finds the listener
		// already null and skips this step.
		if (null != orientationListener) {
			orientationListener.stop();
			orientationListener = null;
		}
		LogFile.i(tag, "release end");
	}

///////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	/////////////////////////////////////////////////////////////////////////////
	public IAppStateController getAppStateController() {
		return appStateController;
	}

	@Override
	/////////////////////////////////////////////////////////////////////////////
	public IConfigController getConfigController() {
		// Always null in this implementation, whether or not init has run.
		return null;
	}

	@Override
	/////////////////////////////////////////////////////////////////////////////
	public IAudioController getAudioController() {
		// Null after release until the next init creates a new AudioController.
		return mAudioController;
	}

	@Override
	/////////////////////////////////////////////////////////////////////////////
	public IVideoController getVideoController() {
		// Non-null before the first init because the constructor creates the controller, but null
		// after release until init runs again.
		return mVideoController;
	}

	@Override
	/////////////////////////////////////////////////////////////////////////////
	public IUAController getUAController() {
		return uaController;
	}

	@Override
	/////////////////////////////////////////////////////////////////////////////
	public IMediaController getMediaController() {
		return mediaController;
	}

	@Override
	/////////////////////////////////////////////////////////////////////////////
	public IConfController getConfController() {
		return confController;
	}
	@Override
	/////////////////////////////////////////////////////////////////////////////
	public IMapController getMapController()
	{
		// Always null in this implementation.
		return null;
	}

	@Override
	/////////////////////////////////////////////////////////////////////////////
	public IPoCController getPoCController() {
		return poCController;
	}

	@Override
	/////////////////////////////////////////////////////////////////////////////
	public IIMController getIMController() {
		return imController;
	}

	@Override
	/////////////////////////////////////////////////////////////////////////////
	public IGroupController getMarshalController() {
		return mMarshalController;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	public ConfBase getConfBase() {
		// Null before init and after release.
		return mConfBase;
	}

	public IEventCallback getEventCallback() {
		return termCallback;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	final public long getTermHandleById(String id) {
		// Returns handle 0 when no UA controller exists, so callers can treat 0 as "no such
		// terminal".
		if (uaController == null)
			return 0;
		return uaController.getTermHandleById(id);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	final public String getLocalID() {
		// Returns an empty string rather than null when the UA controller is absent.
		return (uaController != null) ? uaController.getLocalID() : "";
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	public final ITermInfo getTermInfo(String termID) {
		// Returns null both when the SDK is not initialised and when the UA controller knows no
		// such terminal.
		if (uaController == null)
			return null;
		return uaController.getTermInfo(termID);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	public final int SetTermMediaState(ITermInfo ti, String termID, String callInfo, int state, boolean localToPeer) {
		SetLocalMediaState(termID, callInfo, state, localToPeer);
		// The local state has already been updated at this point, so a null or empty termID still
		// changes mLocalMediaState and only skips the per-terminal map.
		if (termID == null || termID.isEmpty())
			return 0;
		LogicState logicState = mTermStateMap.get(termID);
		// The first state change for a terminal creates its LogicState entry.
		if (logicState == null) {
			logicState = new LogicState();
			mTermStateMap.put(termID, logicState);
		}
		if (state != LogicStateCode.FREE) {
			// On this path localToPeer is the add/remove flag. For example, OnCallEventDirect
			// passes ALL with false at call close, which clears every bit for that peer.
			logicState.setState(state, localToPeer);
		} else {
			// No call info, or either NULL_INFO marker, clears every bit for this terminal.
			if (callInfo == null
					|| callInfo.equals(MediaController.CallInfo.EVENT_CREATE_NULL_INFO)
					|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_NULL_INFO)) {
				logicState.setState(LogicStateCode.ALL, false);
			} else {
				if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_START_LISTEN)
						|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_START_LISTEN)) {
					// For listen and preview, localToPeer picks which bit changes: the IS_LISTEN
					// or IS_SURVEIL bit, or its IS_LISTENED or IS_SURVEILED counterpart.
					if (localToPeer) {
						logicState.setState(LogicStateCode.IS_LISTEN, true);
					} else {
						logicState.setState(LogicStateCode.IS_LISTENED, true);
					}
				} else if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_STOP_LISTEN)
						|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_STOP_LISTEN)) {
					if (localToPeer) {
						logicState.setState(LogicStateCode.IS_LISTEN, false);
					} else {
						logicState.setState(LogicStateCode.IS_LISTENED, false);
					}
				} else if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_START_PREVIEW)
						|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_START_PREVIEW)) {
					if (localToPeer) {
						logicState.setState(LogicStateCode.IS_SURVEIL, true);
					} else {
						logicState.setState(LogicStateCode.IS_SURVEILED, true);
					}
				} else if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_STOP_PREVIEW)
						|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_STOP_PREVIEW)) {
					if (localToPeer) {
						logicState.setState(LogicStateCode.IS_SURVEIL, false);
					} else {
						logicState.setState(LogicStateCode.IS_SURVEILED, false);
					}
				} else if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_START_AV_PREVIEW)
						|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_START_AV_PREVIEW)) {
					// AV preview changes the listen and surveil codes together in a single
					// setState call.
					if (localToPeer) {
						logicState.setState(LogicStateCode.IS_LISTEN + LogicStateCode.IS_SURVEIL, true);
					} else {
						logicState.setState(LogicStateCode.IS_LISTENED + LogicStateCode.IS_SURVEILED, true);
					}
				} else if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_STOP_AV_PREVIEW)
						|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_STOP_AV_PREVIEW)) {
					if (localToPeer) {
						logicState.setState(LogicStateCode.IS_LISTEN + LogicStateCode.IS_SURVEIL, false);
					} else {
						logicState.setState(LogicStateCode.IS_LISTENED + LogicStateCode.IS_SURVEILED, false);
					}
				} else if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_START_AUDIO_TALK)
						|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_START_AUDIO_TALK)) {
					// Talk states have no direction, so the same IS_AUDIO_TALK or IS_VIDEO_TALK
					// bit changes whatever localToPeer is.
					logicState.setState(LogicStateCode.IS_AUDIO_TALK, true);

				} else if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_STOP_AUDIO_TALK)
						|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_STOP_AUDIO_TALK)) {
					logicState.setState(LogicStateCode.IS_AUDIO_TALK, false);
				} else if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_START_VIDEO_TALK)
						|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_START_VIDEO_TALK)) {
					logicState.setState(LogicStateCode.IS_VIDEO_TALK, true);
				} else if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_STOP_VIDEO_TALK)
						|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_STOP_VIDEO_TALK)) {
					logicState.setState(LogicStateCode.IS_VIDEO_TALK, false);
				}
			}
		}
		// A callInfo that matches none of the markers changes nothing, but the current state is
		// still returned.
		return logicState.getState(LogicStateCode.ALL);
	}

	final public int GetTermMediaState(String termID, int stateMask) {
		// An unknown or empty terminal reports 0 for any mask.
		if (termID == null || termID.isEmpty())
			return 0;
		LogicState logicState = mTermStateMap.get(termID);
		if (logicState == null)
			return 0;
		// Only the bits selected by stateMask are returned, such as one IS_* code or ALL.
		return logicState.getState(stateMask);
	}

	/**
	 * Uses the same state and callInfo mapping as SetTermMediaState, but writes into the single
	 * mLocalMediaState, so bits from different peers merge into one value. termID is used only by
	 * setStateEx, to remember the current audio-talk peer.
	 */
	public final int SetLocalMediaState(String termID, String callInfo, int state, boolean localToPeer) {
		if (state != LogicStateCode.FREE) {
			mLocalMediaState.setStateEx(termID, state, localToPeer);
		} else {
			if (callInfo == null
					|| callInfo.equals(MediaController.CallInfo.EVENT_CREATE_NULL_INFO)
					|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_NULL_INFO)) {
				// Clearing ALL also clears the remembered talk peer, because setStateEx empties it
				// once isTalk(2) is false.
				mLocalMediaState.setStateEx(termID, LogicStateCode.ALL, false);
			} else {
				if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_START_LISTEN)
						|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_START_LISTEN)) {
					if (localToPeer) {
						mLocalMediaState.setStateEx(termID, LogicStateCode.IS_LISTEN, true);
					} else {
						mLocalMediaState.setStateEx(termID, LogicStateCode.IS_LISTENED, true);
					}
				} else if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_STOP_LISTEN)
						|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_STOP_LISTEN)) {
					if (localToPeer) {
						mLocalMediaState.setStateEx(termID, LogicStateCode.IS_LISTEN, false);
					} else {
						mLocalMediaState.setStateEx(termID, LogicStateCode.IS_LISTENED, false);
					}
				} else if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_START_PREVIEW)
						|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_START_PREVIEW)) {
					if (localToPeer) {
						mLocalMediaState.setStateEx(termID, LogicStateCode.IS_SURVEIL, true);
					} else {
						mLocalMediaState.setStateEx(termID, LogicStateCode.IS_SURVEILED, true);
					}
				} else if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_STOP_PREVIEW)
						|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_STOP_PREVIEW)) {
					if (localToPeer) {
						mLocalMediaState.setStateEx(termID, LogicStateCode.IS_SURVEIL, false);
					} else {
						mLocalMediaState.setStateEx(termID, LogicStateCode.IS_SURVEILED, false);
					}
				} else if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_START_AV_PREVIEW)
						|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_START_AV_PREVIEW)) {
					if (localToPeer) {
						mLocalMediaState.setStateEx(termID, LogicStateCode.IS_LISTEN + LogicStateCode.IS_SURVEIL, true);
					} else {
						mLocalMediaState.setStateEx(termID, LogicStateCode.IS_LISTENED + LogicStateCode.IS_SURVEILED,
								true);
					}
				} else if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_STOP_AV_PREVIEW)
						|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_STOP_AV_PREVIEW)) {
					if (localToPeer) {
						mLocalMediaState.setStateEx(termID, LogicStateCode.IS_LISTEN + LogicStateCode.IS_SURVEIL,
								false);
					} else {
						mLocalMediaState.setStateEx(termID, LogicStateCode.IS_LISTENED + LogicStateCode.IS_SURVEILED,
								false);
					}
				} else if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_START_AUDIO_TALK)
						|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_START_AUDIO_TALK)) {
					// Starting an audio talk records termID as mTalkTermID inside setStateEx.
					// SetBreakTalk later reads that ID.
					mLocalMediaState.setStateEx(termID, LogicStateCode.IS_AUDIO_TALK, true);

				} else if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_STOP_AUDIO_TALK)
						|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_STOP_AUDIO_TALK)) {
					mLocalMediaState.setStateEx(termID, LogicStateCode.IS_AUDIO_TALK, false);
				} else if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_START_VIDEO_TALK)
						|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_START_VIDEO_TALK)) {
					mLocalMediaState.setStateEx(termID, LogicStateCode.IS_VIDEO_TALK, true);
				} else if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_STOP_VIDEO_TALK)
						|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_STOP_VIDEO_TALK)) {
					mLocalMediaState.setStateEx(termID, LogicStateCode.IS_VIDEO_TALK, false);
				}
			}
		}
		// Returns the merged local bits, not the state of termID alone.
		return mLocalMediaState.getState(LogicStateCode.ALL);
	}

	public LocalMediaState getLocalMediaState() {
		return mLocalMediaState;
	}

	/**
	 * Adds to LogicState the current audio-talk peer and two pending-invitation records, insert
	 * and break. Each record holds a source terminal and a start time and expires 60000 ms (60 s)
	 * after that time. IsTalkBreakTerm and IsInsertConf clear a record once it has been matched.
	 */
	public class LocalMediaState extends LogicState{
		private String mTalkTermID = "";// 当前通话
		private String mInConfID = "";// 当前会议
		private String mInsertSrcID = "";// 最后一次打断邀请
		private String mInsertConfID = "";// 最后一次加入会议邀请
		private long mInsertStartTime = 0;// 最后一次打断/加入会议开始时间
		private String mBreakSrcID = "";// 最后一次会议中打断邀请
		private long mBreakStartTime = 0;// 最后一次会议中打断开始时间

		public String getTalkID() {
			return mTalkTermID;
		}

		/**
		 * Applies the bit change, then keeps mTalkTermID in step. Adding IS_AUDIO_TALK stores
		 * termIDSrc, removing it clears the ID. Any change that leaves isTalk(2) false also clears
		 * it, such as clearing ALL.
		 */
		public int setStateEx(String termIDSrc, int code, boolean addState) {
			setState(code, addState);
			if (code == LogicStateCode.IS_AUDIO_TALK) {
				if(addState)
				{
					mTalkTermID = termIDSrc;
				}
				else
				{
					mTalkTermID = "";
				}
			}
			if (!isTalk(2)) {
				mTalkTermID = "";
			}
			return getState(LogicStateCode.ALL);
		}

		/**
		 * Records a break or insert request from TermID only while an audio talk is active.
		 * Returns 1002 with no active talk or no TermID. Returns 1000 unless TermID's level is
		 * strictly lower than both the local level and the talk peer's level. Returns 1 after
		 * storing the request. For example, local level 3, peer level 5 and breaker level 2 gives
		 * 1; a breaker at level 3 gives 1000.
		 */
		public int SetBreakTalk(String TermID, boolean bInsert) {
			if (TermID == null || TermID.isEmpty()) {
				return 1002;
			}
			if (mTalkTermID == null || mTalkTermID.isEmpty() || !isTalk(2)) {
				return 1002;
			}
			// Terminals without info count as level 99. If every level is unknown, 99 < 99 fails
			// and the request is refused with 1000.
			int myLevel = 99;
			int breakLevel = 99;
			int peerLevel = 99;
			if (getTermInfo(getUAController().getLocalID()) != null) {
				myLevel = getTermInfo(getUAController().getLocalID()).getLevel();
			}
			if (getTermInfo(TermID) != null) {
				breakLevel = getTermInfo(TermID).getLevel();
			}
			if (getTermInfo(mTalkTermID) != null) {
				peerLevel = getTermInfo(mTalkTermID).getLevel();
			}
			if (breakLevel < myLevel && breakLevel < peerLevel) {
				// bInsert picks which pending record is overwritten; the other record is kept.
				if (bInsert) {
					mInsertStartTime = System.currentTimeMillis();
					mInsertSrcID = TermID;
				} else {
					mBreakStartTime = System.currentTimeMillis();
					mBreakSrcID = TermID;
				}
			} else {
				return 1000;// 级别不够
			}
			return 1;// 成功
		}
		/**
		 * Attaches ConfID to the pending insert request from termID. Returns 0 only when that
		 * request exists, is from the same terminal, and is at most 60 s old. Otherwise returns
		 * -1. The record is not consumed here; IsInsertConf consumes it.
		 */
		public int SetInsertConfInfo(String termID,String ConfID)
		{
			if(termID == null || termID.isEmpty()
					|| ConfID == null || ConfID.isEmpty())
			{
				return -1;
			}
			if( mInsertSrcID == null || mInsertSrcID.isEmpty()
					|| mInsertStartTime == 0)
			{
				return -1;
			}
			long curTime = System.currentTimeMillis();
			// Expiry check. For example, a request stored at time T and checked at T+61000 ms is
			// cleared, and the call returns -1.
			if(curTime - mInsertStartTime > 60000)
			{
				mInsertSrcID = "";
				mInsertStartTime = 0;
				return -1;
			}
			if(!termID.equals(mInsertSrcID))
			{
				return -1;
			}
			mInsertConfID = ConfID;
			return 0;
		}
		/**
		 * Checks, once only, whether termID sent the break request recorded by SetBreakTalk within
		 * the last 60 s. A match clears the record, so a second call for the same terminal returns
		 * false.
		 */
		public boolean IsTalkBreakTerm(String termID)
		{
			if(termID == null || termID.isEmpty())
			{
				return false;
			}
			if( mBreakStartTime == 0
					|| mBreakSrcID == null || mBreakSrcID.isEmpty())
			{
				return false;
			}
			long curTime = System.currentTimeMillis();
			// An expired record is cleared here as well, so a late check frees the slot for the
			// next request.
			if(curTime - mBreakStartTime > 60000)
			{
				mBreakSrcID = "";
				mBreakStartTime = 0;
				return false;
			}
			if(!termID.equals(mBreakSrcID))
			{
				return false;
			}
			mBreakSrcID = "";
			mBreakStartTime = 0;
			return true;
		}
		/**
		 * Checks, once only, whether ConfID is the conference attached to the pending insert
		 * request. The request needs a source, a conference ID from SetInsertConfInfo and an age
		 * of at most 60 s. A match clears all three fields.
		 */
		public boolean IsInsertConf(String ConfID)
		{
			if(ConfID == null || ConfID.isEmpty())
			{
				return false;
			}
			if( mInsertStartTime == 0
					|| mInsertSrcID == null || mInsertSrcID.isEmpty()
					|| mInsertConfID == null || mInsertConfID.isEmpty())
			{
				return false;
			}
			long curTime = System.currentTimeMillis();
			// Expiry clears the source, the conference and the time together.
			if(curTime - mInsertStartTime > 60000)
			{
				mInsertSrcID = "";
				mInsertConfID = "";
				mInsertStartTime = 0;
				return false;
			}
			if(!ConfID.equals(mInsertConfID))
			{
				return false;
			}
			mInsertSrcID = "";
			mInsertConfID = "";
			mInsertStartTime = 0;
			return true;
		}
	}

	/** @cond 6688 */
	///////////////////////////////////////////////////////////////////////////////////////////////////
	public class MyMediaServiceEventListener implements MediaServiceEventListener {
		// 设备插入/拔出事件
		@Override
		public void OnMediaDeviceAdded(MediaDevice dev)
		{

		}
		/**
		 * These media-device and text-roll events are accepted but cause no action.
		 */
		@Override
		public void OnMediaDeviceRemove(MediaDevice dev)
		{

		}
		@Override
		public void OnVideoTextRollEvent(MediaDevice videoRenderDevice, int code)
		{

		}
	}

	/**
	 * The per-type call callbacks are empty. All call handling goes through OnCallEventDirect,
	 * which reads the call itself from its raw handle.
	 */
	public class MyCallEventListener implements CallEventListener {
		@Override
		public void OnCallCreateByRefer(TerminalCall call, int isPeer, Terminal peer,
				NETCALL_CONNECT_INFO connectInfo, Terminal refer) {
		}

		@Override
		public void OnCallCreateByPeer(TerminalCall call, int type, Terminal peer,
				NETCALL_CONNECT_INFO connectInfo) {
		}

		@Override
		public void OnCallCreateBySelf(TerminalCall call, int type, Terminal peer,
				NETCALL_CONNECT_INFO connectInfo) {
		}

		@Override
		public void OnCallChangeByPeer(TerminalCall call, int isPeer, Terminal peer,
				NETCALL_CONNECT_INFO connectInfo) {
		}

		@Override
		public void OnCallChangeBySelf(TerminalCall call, int type, Terminal peer,
				NETCALL_CONNECT_INFO connectInfo) {
		}

		@Override
		public void OnCallAcceptByPeer(TerminalCall call, int type, Terminal peer) {
		}

		@Override
		public void OnCallAcceptBySelf(TerminalCall call, int type, Terminal peer) {
		}

		@Override
		public void OnCallConnectionChanged(TerminalCall call, int type, Terminal peer,
				NETCALL_CONNECT_INFO connectInfo) {
		}

		@Override
		public void OnCallCloseByPeer(TerminalCall call, int type, Terminal peer, int reason) {
		}

		@Override
		public void OnCallCloseeBySelf(TerminalCall call, int type, Terminal peer, int reason) {
		}

		/**
		 * Converts a raw call event into an application media event and, for ev 2, may also accept
		 * or reject the call. Conference calls (type 3) go to ConfBase. For other calls, the code
		 * comes from ev, the call's media streams and the callInfo marker. Events 1, 2, 3 and 5
		 * also update peer and local state through SetTermMediaState.
		 */
		@Override
		public void OnCallEventDirect(long hCall, int ev, Object param) {
			// A zero handle, or an SDK without a callback (before init or after release), produces
			// no work.
			if (hCall == 0)
				return;
			if(null == termCallback)
			{
				return;
			}
			// Wraps the raw handle in a TerminalCall so peer, direction, type, state and call info
			// can be read from it.
			TerminalCall call = new TerminalCall();
			call.setHandle(hCall);
			Terminal peer = call.getPeer();
			int dir = call.getDirection();
			// For direction 2, only events 1, 2, 3 and 5 continue; any other ev is dropped.
			if (dir == 2) {
				if (ev != 1
						&& ev != 2
						&& ev != 3
						&& ev != 5) {
					return;
				}
			}
			int type = call.getType();
			int state = call.getState();
			String callInfo = call.getCallInfo();
			// A null call info becomes "" so the log line and the later isEmpty checks work.
			if(null == callInfo)
			{
				callInfo = "";
			}
			LogFile.i(tag, "onCallEventDirect, ev = " + ev + ", dir = " + dir + ", call state = " + state + ", type ="+ type+", peer.getType() = " + peer.getType() + ", callInfo = " + callInfo);
			// A call with type -1, state 0 and a peer of type 258 is routed as a conference call
			// below.
			if (type == -1 && state == 0 && peer.getType() == 258) {
				type = 3;
			}
			// 会议呼叫交给会议模块处理
			if (type == 3) {
				if (mConfBase != null) {
					mConfBase.onCallEventDirect(hCall, ev, param);
				}
				return;
			}
			// Without connection info no stream IDs are available, so no event is built.
			TERMINAL_MEDIA_CONNECT mcInfo = call.getConnectionInfo();
			if (mcInfo == null) {
				return;
			}
			boolean autoAccept = false;
			int eventType = 0;
			MediaEventInfo info = new MediaEventInfo();
			info.iMsg = 0;
			info.sMsg = "";
			info.msgFrom = peer.getId();
			info.mediaType = 0;
			int code = -1;
			// In mediaType, bit 1 means a video stream ID is present and bit 2 an audio stream ID.
			// Type 2 always gets eventType 3. For type 1, bit 2 means some send ID is at least 0
			// and bit 1 means some peer ID is. For example, only iSendAudioId = 0 gives mediaType
			// 2 and eventType 2. Other types leave both at 0.
			if (type == 2) {
				eventType = 3;
				info.mediaType = 0;
				if (mcInfo.iPeerVideoId >= 0) {
					info.mediaType |= 1;
				}
				if (mcInfo.iPeerAudioId >= 0) {
					info.mediaType |= 2;
				}
			} else if (type == 1) {
				if (mcInfo.iSendVideoId >= 0) {
					info.mediaType |= 1;
					eventType |= 2;
				}
				if (mcInfo.iSendAudioId >= 0) {
					info.mediaType |= 2;
					eventType |= 2;
				}
				if (mcInfo.iPeerVideoId >= 0) {
					info.mediaType |= 1;
					eventType |= 1;
				}
				if (mcInfo.iPeerAudioId >= 0) {
					info.mediaType |= 2;
					eventType |= 1;
				}
			}
			// eventType 3, 2 and 1 give codes 4096, 4352 and 4608. eventType 0 leaves code at -1,
			// and that value is still passed on.
			if (ev == 0) {
				if (eventType == 3) // 双向媒体呼叫
				{
					code = 4096;
				} else if (eventType == 2)// 发送媒体呼叫
				{
					code = 4352;
				} else if (eventType == 1)// 接收媒体呼叫
				{
					code = 4608;
				}
				// An audio-only 4096 call from a terminal with a pending break request sets iMsg
				// to 1. The check consumes that break record.
				if (code == 4096 && info.mediaType == 2) {
					boolean sBreak = getLocalMediaState().IsTalkBreakTerm(info.msgFrom);
					if (sBreak) {
						info.iMsg = 1;// 打断呼叫
					}
				}
				// A valid refer terminal other than the local one is reported in sMsg whatever the
				// direction. Without one, only direction-1 calls are reported.
				Terminal referTerm = call.getRefer();
				if (referTerm.isVaild() && (referTerm.getId() != null && !referTerm.getId().isEmpty())
						&& !uaController.getLocalID().equals(referTerm.getId())) {
					info.sMsg = referTerm.getId();
					termCallback.onMediaEvent(code, info);
				} else {
					if (dir == 1) {
						termCallback.onMediaEvent(code, info);
					}
				}
			}
			// 应答
			else if (ev == 1) {
				info.acceptResp = true;
				if (eventType == 3)// 双向媒体呼叫
				{
					code = 4097;
				} else if (eventType == 2)// 发送媒体呼叫
				{
					code = 4609;
				} else if (eventType == 1)// 接收媒体呼叫
				{
					code = 4353;
				}
				if (dir == 2) {
					termCallback.onMediaEvent(code, info);
					SetTermMediaState(null, peer.getId(), callInfo, 0, true);
				}
			} else if (ev == 2) {
				if (callInfo != null && !callInfo.isEmpty()) {
					int mediaState = GetTermMediaState(info.msgFrom, LogicStateCode.ALL);
					if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_START_LISTEN)
							|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_START_LISTEN)) {
						info.mediaType = 2;
						code = 4352;
						if ((LogicStateCode.IS_LISTENED & mediaState) != 0 && (info.mediaType & 2) != 0) {
							autoAccept = true;
							code = 14352;
						}
					} else if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_START_PREVIEW)
							|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_START_PREVIEW)) {
						info.mediaType = 1;
						code = 4352;
						if ((LogicStateCode.IS_SURVEILED & mediaState) != 0 && (info.mediaType & 1) != 0) {
							autoAccept = true;
							code = 14352;
						}
					} else if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_START_AV_PREVIEW)
							|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_START_AV_PREVIEW)) {
						info.mediaType = 3;
						code = 4352;
						// For AV preview, the two codes form one mask, so having either the
						// surveil or the listen bit set is enough to auto-accept.
						if ((LogicStateCode.IS_SURVEILED + LogicStateCode.IS_LISTENED & mediaState) != 0
								&& (3 & info.mediaType) != 0) {
							autoAccept = true;
							code = 14352;
						}
					} else if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_START_AUDIO_TALK)
							|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_START_AUDIO_TALK)) {
						info.mediaType = 2;
						code = 4096;
						if ((LogicStateCode.IS_AUDIO_TALK & mediaState) != 0 && (info.mediaType & 2) != 0) {
							autoAccept = true;
							code = 14096;
						}
					} else if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_START_VIDEO_TALK)
							|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_START_VIDEO_TALK)) {
						info.mediaType = 3;
						code = 4096;
						if ((LogicStateCode.IS_VIDEO_TALK & mediaState) != 0 && (info.mediaType & 1) != 0) {
							autoAccept = true;
							code = 14096;
						}
					} else if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_STOP_LISTEN)
							|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_STOP_LISTEN)) {
						info.mediaType = 2;
						code = 4354;
						autoAccept = true;
					} else if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_STOP_PREVIEW)
							|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_STOP_PREVIEW)) {
						info.mediaType = 1;
						code = 4354;
						autoAccept = true;
					} else if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_STOP_AV_PREVIEW)
							|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_STOP_AV_PREVIEW)) {
						info.mediaType = 3;
						code = 4354;
						autoAccept = true;
					} else if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_STOP_AUDIO_TALK)
							|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_STOP_AUDIO_TALK)) {
						info.mediaType = 2;
						code = 4098;
						autoAccept = true;
					} else if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_STOP_VIDEO_TALK)
							|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_STOP_VIDEO_TALK)) {
						info.mediaType = 3;
						code = 4098;
						autoAccept = true;
					} else {
						return;
					}
					// Same break-request check as for ev 0, using the code chosen from callInfo.
					if (code == 4096 && info.mediaType == 2) {
						boolean sBreak = getLocalMediaState().IsTalkBreakTerm(info.msgFrom);
						if (sBreak) {
							info.iMsg = 1;// 打断呼叫
						}
					}
					// The event is reported only in call state 131074, but auto-accept below runs
					// whatever the state.
					if (call.getState() == 131074) {
						termCallback.onMediaEvent(code, info);
					}
					// Applies the callInfo change with localToPeer set to (dir == 2), then derives
					// the accept channels from the peer's resulting bits. If the result equals
					// FREE, the call is rejected instead.
					if (autoAccept) {
						ITermInfo termInfo = getTermInfo(peer.getId());
						int stateCode = SetTermMediaState(termInfo, peer.getId(), callInfo, 0,
								(dir == 2));
						if (stateCode != LogicStateCode.FREE) {
							int RecvVideoChannel = -1;
							boolean bRecvAudio = false;
							int SendVideoChannel = -1;
							int SendAudioChannel = -1;
							// Receive video when IS_SURVEIL or IS_VIDEO_TALK is set. Receive audio
							// on IS_LISTEN, IS_AUDIO_TALK or IS_VIDEO_TALK. Send video on
							// IS_SURVEILED or IS_VIDEO_TALK. Send audio on IS_LISTENED,
							// IS_AUDIO_TALK or IS_VIDEO_TALK. A channel of -1 means none. For
							// example, IS_LISTENED alone gives only send-audio channel 0.
							if ((stateCode & (LogicStateCode.IS_SURVEIL + LogicStateCode.IS_VIDEO_TALK)) != 0) {
								RecvVideoChannel = 0;
							}
							if ((stateCode & (LogicStateCode.IS_LISTEN + LogicStateCode.IS_AUDIO_TALK
									+ LogicStateCode.IS_VIDEO_TALK)) != 0) {
								bRecvAudio = true;
							}
							if ((stateCode & (LogicStateCode.IS_SURVEILED + LogicStateCode.IS_VIDEO_TALK)) != 0) {
								SendVideoChannel = 0;
							}
							if ((stateCode & (LogicStateCode.IS_LISTENED + LogicStateCode.IS_AUDIO_TALK
									+ LogicStateCode.IS_VIDEO_TALK)) != 0) {
								SendAudioChannel = 0;
							}
							TApi.NetCallAccept(call, RecvVideoChannel, // 接收视频通道
									bRecvAudio, // 接收音频通道
									SendVideoChannel, // 发送视频通道
									SendAudioChannel, // 发送音频通道
									mcInfo.hVideoRenderDevice);
						} else {
							TApi.RejectCall(call);
						}
					}
				}
			} else if (ev == 3) {
				// Start markers give 4353 (listen, preview, AV preview) or 4097 (talk). Stop
				// markers give 4355 or 4099. An unrecognised marker returns with no event.
				if (callInfo != null && !callInfo.isEmpty()) {
					info.acceptResp = true;
					if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_START_LISTEN)
							|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_START_LISTEN)) {
						info.mediaType = 2;
						code = 4353;
					} else if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_START_PREVIEW)
							|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_START_PREVIEW)) {
						info.mediaType = 1;
						code = 4353;
					} else if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_START_AV_PREVIEW)
							|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_START_AV_PREVIEW)) {
						info.mediaType = 3;
						code = 4353;
					} else if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_START_AUDIO_TALK)
							|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_START_AUDIO_TALK)) {
						info.mediaType = 2;
						code = 4097;
					} else if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_START_VIDEO_TALK)
							|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_START_VIDEO_TALK)) {
						info.mediaType = 3;
						code = 4097;
					} else if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_STOP_LISTEN)
							|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_STOP_LISTEN)) {
						info.mediaType = 2;
						code = 4355;
					} else if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_STOP_PREVIEW)
							|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_STOP_PREVIEW)) {
						info.mediaType = 1;
						code = 4355;
					} else if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_STOP_AV_PREVIEW)
							|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_STOP_AV_PREVIEW)) {
						info.mediaType = 3;
						code = 4355;
					} else if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_STOP_AUDIO_TALK)
							|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_STOP_AUDIO_TALK)) {
						info.mediaType = 2;
						code = 4099;
					} else if (callInfo.equals(MediaController.CallInfo.EVENT_CREATE_STOP_VIDEO_TALK)
							|| callInfo.equals(MediaController.CallInfo.EVENT_CHANGE_STOP_VIDEO_TALK)) {
						info.mediaType = 3;
						code = 4099;
					} else {
						return;
					}
					// Only in call state 65538 is the event reported and the peer state updated,
					// with localToPeer true.
					if (call.getState() == 65538) {
						termCallback.onMediaEvent(code, info);
						SetTermMediaState(null, peer.getId(), callInfo, 0, true);
					}
				}
			} else if (ev == 5) {
				// Every close first clears all bits for the peer, and the local talk peer with
				// them, before the code is chosen.
				SetTermMediaState(null, peer.getId(), null, LogicStateCode.ALL, false);
				int result = call.getResult();
				info.acceptResp = false;
				// Result 3 gives 4100, except for direction 2, which returns silently. Results 4
				// and 5 report 4097 with the result in iMsg, but only for direction other than 1.
				// Any other result maps eventType 3, 2 and 1 to 4098, 4354 and 4610.
				if (result == 3) {
					if (dir == 2) {
						return;
					}
					code = 4100;
				} else if (result != 4 && result != 5) {
					if (eventType == 3)// 双向媒体呼叫
					{
						code = 4098;
					} else if (eventType == 2)// 发送媒体呼叫
					{
						code = 4354;
					} else if (eventType == 1)// 接收媒体呼叫
					{
						code = 4610;
					}
				} else {
					if (dir == 1) {
						return;
					}
					info.iMsg = result;
					code = 4097;
				}
				// Calls of type -1 still have their state cleared above but produce no event.
				if (type != -1)
					termCallback.onMediaEvent(code, info);
			}
		}
	};

	/////////////////////////////////////////////////////////////////////////////
	// 重力感应监听
	private OrienListener orientationListener = null;
	/**
	 * Starts false, and the constructor sets it false again when there is no accelerometer. It
	 * gates the TYPE_ORIENTATION branch in onSensorChanged.
	 */
	private boolean mHaveAccSensor = false;

	/**
	 * Turns accelerometer and magnetometer samples into a rotation angle of 0, 90, 180 or 270. The
	 * result is written to PubCfg.mOrientation, but only while that value is already non-negative.
	 */
	class OrienListener implements SensorEventListener {
		public SensorManager sensorManager = null;
		public Sensor orientationSensor = null;
		public Sensor acceleSensor = null;
		public Sensor magSensor = null;

		private float[] gravity = new float[3];
		private float[] geomagnetic = new float[3];

		OrienListener() {

			// Requires PubCfg.appContext, which init sets before building this listener.
			sensorManager = (SensorManager) PubCfg.appContext.getSystemService(Context.SENSOR_SERVICE);
			if (sensorManager != null) {
				acceleSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				magSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);// 地磁场
			}
			// A preset of -1 is resolved to 1 or 0 depending on whether an accelerometer exists.
			// Any other preset is kept.
			if (PubCfg.sUseAccSensor == -1) {
				if (acceleSensor == null)
					PubCfg.sUseAccSensor = 0;
				else
					PubCfg.sUseAccSensor = 1;
			}
			if (acceleSensor == null) {
				mHaveAccSensor = false;
			}
			// Zeroed vectors make getValue use its gravity-only fallback until the first
			// magnetometer sample arrives.
			gravity[0] = 0;
			gravity[1] = 0;
			gravity[2] = 0;
			geomagnetic[0] = 0;
			geomagnetic[1] = 0;
			geomagnetic[2] = 0;
		}

		/**
		 * Registers each available sensor at SENSOR_DELAY_NORMAL. A missing sensor is skipped and
		 * the other is still registered.
		 */
		public void start() {
			if (sensorManager == null)
				return;
			if (acceleSensor != null) {
				sensorManager.registerListener(this, acceleSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
			if (magSensor != null) {
				sensorManager.registerListener(this, magSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}

		public void stop() {
			if (sensorManager == null)
				return;
			// A single call unregisters every sensor registered for this listener.
			sensorManager.unregisterListener(this);
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {

			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				// The array from the event is stored as it is, without a copy.
				geomagnetic = event.values;
			}
			// Only accelerometer samples trigger a recomputation. A magnetic sample just refreshes
			// geomagnetic for the next one.
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				gravity = event.values;
				getValue();
			} else if (!mHaveAccSensor && event.sensor.getType() == Sensor.TYPE_ORIENTATION) {

				int direction = -1;
				if (event.values[2] > -45 && event.values[2] <= 45) {
					if (event.values[1] < 0) {
						direction = 90;
					} else {
						direction = 270;
					}
				} else if (event.values[2] > 45) {
					direction = 0;
				} else {
					direction = 180;
				}
				// A negative PubCfg.mOrientation is never overwritten, so setting it negative
				// stops these updates.
				if (PubCfg.mOrientation >= 0 && PubCfg.mOrientation != direction) {
					PubCfg.mOrientation = direction;
				}
			}
		}

		/**
		 * Computes pitch and roll in degrees from the rotation matrix. When all three magnetic
		 * components are below 1e-3, it estimates them from gravity alone as -90 * g / 9.9. For
		 * example, gravity[1] = 9.9 gives degrees[1] = -90, and the angle becomes 90.
		 */
		public void getValue() {
			float[] values = new float[3];
			float[] R = new float[9];
			SensorManager.getRotationMatrix(R, null, gravity, geomagnetic);// 计算旋转矩阵
			SensorManager.getOrientation(R, values);

			float[] degrees = new float[3];
			degrees[0] = (float) Math.toDegrees(values[0]);
			degrees[1] = (float) Math.toDegrees(values[1]);
			degrees[2] = (float) Math.toDegrees(values[2]);
			if (Math.abs(geomagnetic[0]) < 1e-3 && Math.abs(geomagnetic[1]) < 1e-3
					&& Math.abs(geomagnetic[2]) < 1e-3) {
				degrees[0] = (float) (-90f * gravity[2] / 9.9);
				degrees[1] = (float) (-90f * gravity[1] / 9.9);
				degrees[2] = (float) (-90f * gravity[0] / 9.9);
			}

			int direction = -1;

			// Pitch is checked first: -40 or less gives 90, and 40 or more gives 270. Only then is
			// roll checked, where above 45 gives 180, otherwise 0. For example, pitch 10 and roll
			// 60 gives 180.
			if (degrees[1] <= -40) {
				direction = 90;
			} else if (degrees[1] >= 40) {
				direction = 270;
			} else if (degrees[2] > 45) {
				direction = 180;
			} else {
				direction = 0;
			}

			if (PubCfg.mOrientation >= 0 && PubCfg.mOrientation != direction) {
				PubCfg.mOrientation = direction;
			}
		}
	};
	/** @endcond */
}
