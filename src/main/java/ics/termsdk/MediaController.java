/*
 * Translates the SDK's talk, preview, record and file-playback requests for a peer terminal into
 * calls on the TApi native layer. Talk and preview requests either create a new net call when the
 * terminal has none, or edit the channel fields of the terminal's current media connection and
 * send a change. Stop and answer methods read and write a per-terminal logic state through
 * TermSDKImp, so one kind of media can be removed while others on the same call stay up. Recording
 * and playback hand out task ids from one counter guarded by mFileTaskMapLock and keep each task's
 * RecordInfo in mFileTaskMap until it is stopped. In every mediaType argument, bit 1 means video
 * and bit 2 means audio.
 */
package ics.termsdk;

import android.view.View;

import com.valdaza.sdk.TApi;
import com.valdaza.sdk.TApi.AudioMixer;
import com.valdaza.sdk.TApi.MediaDevice;
import com.valdaza.sdk.TApi.MediaRecordDevice;
import com.valdaza.sdk.TApi.MediaRecordServerControl;
import com.valdaza.sdk.TApi.Terminal;
import com.valdaza.sdk.TApi.TerminalCall;
import com.valdaza.sdk.TerminalService.FileRecordParam;
import com.valdaza.sdk.TerminalService.NETCALL_CONNECT_INFO;
import com.valdaza.sdk.TerminalService.TERMINAL_MEDIA_CONNECT;
import com.valdaza.sdk.TerminalService.TERM_RECORD_TASK;

import ics.pub.LogFile;
import ics.pub.PubCfg;
import ics.termsdk.TermSDKDef.IMediaController;
import ics.termsdk.TermSDKDef.IUAController;
import ics.termsdk.TermSDKDef.IUAController.ITermInfo;

import java.util.HashMap;

public class MediaController implements IMediaController{
	public final static String tag = "MediaController";
	private TermSDKImp mSdkImp = null;
	/**
	 * Guards mTaskId, mLastPlayTaskId and mFileTaskMap; every place that issues an id or inserts
	 * or removes a task entry does so inside this lock.
	 */
	private Object mFileTaskMapLock = new Object();
	/**
	 * Maps each task id returned to callers to what is needed to stop that task; entries are
	 * removed by stopRecord or by the playback event handler.
	 */
	private HashMap<Long, RecordInfo> mFileTaskMap = null;
	/**
	 * Last id handed out. It is incremented before use, so the first id is 1, and it wraps back to
	 * 1 on reaching 0x7FFFFFF0, which keeps ids positive and distinct from the negative error
	 * codes.
	 */
	private long mTaskId = 0;
	/**
	 * Id of the most recent successful playback. The playback event handler reads this field
	 * rather than the id it was created with, so if a second file starts before the first one's
	 * event arrives, the event reports the newer id.
	 */
	private long mLastPlayTaskId = 0;
	/**
	 * Two-channel mixer created on the first local recording of another terminal and reused by
	 * later ones; its channel sources are set again on each start.
	 */
	private AudioMixer mAudioMixer = null;
	/**
	 * Created on the first server-side recording; stopRecord only uses it for tasks with useMRS
	 * set, which can exist only after it was created.
	 */
	private MediaRecordServerControl mMRSControler = null;
	
	/**
	 * One entry in mFileTaskMap. stopRecord picks the stop path from useMRS, recTaskType and
	 * mediaType, then uses idInSdk for server tasks and recoder for local recordings of another
	 * terminal.
	 */
	public class RecordInfo
	{
		public long taskId = 0;
		public long idInSdk = 0;
		public int mediaType = 0;
		public int recTaskType = 0;
		boolean useMRS = false;
		public String termID = "";
		public String filePathAndName = null;
		public Object param =null;
		public Object userData = null;
		public Object recoder = null;
	}
	
	/**
	 * Tags passed as the last argument of CreateNetCall and NetCall_ChangeEx to label the request.
	 * CREATE tags go with a new call and CHANGE tags with a change to an existing call.
	 */
	public static  class CallInfo
	{
		public static String EVENT_CREATE_NULL_INFO = "";
		
		public static String EVENT_CREATE_START_LISTEN = "create_start_listen";
		public static String EVENT_CREATE_STOP_LISTEN = "create_stop_listen";
		public static String EVENT_CREATE_START_PREVIEW = "create_start_preview";
		public static String EVENT_CREATE_STOP_PREVIEW = "create_stop_preview";
		public static String EVENT_CREATE_START_AUDIO_TALK = "create_start_audio_talk";
		public static String EVENT_CREATE_STOP_AUDIO_TALK = "create_stop_audio_talk";
		public static String EVENT_CREATE_START_VIDEO_TALK = "create_start_video_talk";
		public static String EVENT_CREATE_STOP_VIDEO_TALK = "create_stop_video_talk";
		public static String EVENT_CREATE_START_AV_PREVIEW = "create_start_av_preview";//开启预览，包括音频和视频
		public static String EVENT_CREATE_STOP_AV_PREVIEW = "create_stop_av_preview";//停止预览，包括音频和视频

		public static String EVENT_CHANGE_NULL_INFO = "";

		public static String EVENT_CHANGE_START_LISTEN = "change_start_listen";
		public static String EVENT_CHANGE_STOP_LISTEN = "change_stop_listen";
		public static String EVENT_CHANGE_START_PREVIEW = "change_start_preview";
		public static String EVENT_CHANGE_STOP_PREVIEW = "change_stop_preview";
		public static String EVENT_CHANGE_START_AUDIO_TALK = "change_start_audio_talk";
		public static String EVENT_CHANGE_STOP_AUDIO_TALK = "change_stop_audio_talk";
		public static String EVENT_CHANGE_START_VIDEO_TALK = "change_start_video_talk";
		public static String EVENT_CHANGE_STOP_VIDEO_TALK = "change_stop_video_talk";
		public static String EVENT_CHANGE_START_AV_PREVIEW = "create_start_av_preview";//开启预览，包括音频和视频
		public static String EVENT_CHANGE_STOP_AV_PREVIEW = "create_stop_av_preview";//停止预览，包括音频和视频
		
		
		
		public static String EVENT_CONF_CALLL_INFO = "conf_call_info:";
	};
	
	/**
	 * Direction values. startRecordEx accepts only SEND (2) as mediaType when locally recording
	 * another terminal.
	 */
	public static class MediaMode
	{
		public static final int NONE = 0;
		public static final int RECV = 1;
		public static final int SEND = 2;
		public static final int SENDRECV = 3;
	}
	
	/**
	 * Package-private, so instances are built only inside ics.termsdk; the task map starts with
	 * room for 32 entries.
	 */
	MediaController(TermSDKImp imp)
	{
		mSdkImp = imp;
		mFileTaskMap = new HashMap<Long, RecordInfo>(32);
	}
	
	@Override
	public int startTalk(
			String termID, //对端ID
			int mediaType, //1,视频；2,音频；3,音视频双向
			Object param, //视频：callView参数;音频：此参数为NULL
			Object userData
			)
	{
		// Returns -3 without a TermSDKImp, -2 for an unknown terminal and -3 in P2P mode when the
		// peer has no address; otherwise it returns what the SDK returns.
		LogFile.i(MediaController.tag, "startTalk in termID " + termID + ", mediaType " + mediaType);
		if (mSdkImp == null)return -3;
		int nVideoChannel = -1;
		boolean bOpenAudio = false;
		long hVideoRenderDevice = 0;
		if( (mediaType & 1) != 0)
    	{
			// Video uses channel 0. The render handle stays 0 unless param is, by identity, one of
			// the PubCfg.multDisplayView entries, in which case the handle at that index comes
			// from VideoController.
			nVideoChannel = 0;
			synchronized (PubCfg.multDisplayLock) {
				if(param != null && PubCfg.multDisplayView != null && param instanceof View){
					for(int i =0; i < PubCfg.multDisplayView.length; i++){
						if (param == PubCfg.multDisplayView[i])
						{
							hVideoRenderDevice = ((VideoController)mSdkImp.getVideoController()).getRenderHandle(i);
							break;
						}
					}
				}
			}
    	}
		if( (mediaType & 2) != 0)
    	{
			bOpenAudio = true;
    	}
		
		Terminal term = Terminal.fromId(termID);
		if(!term.isVaild())
		{//邀请时找不到终端
			return -2;
		}
		// In P2P mode the peer's address from the UA controller must be non-empty and becomes the
		// contact address; otherwise the contact address is cleared.
		if(mSdkImp.getUAController().IsP2PMode())
		{//点对点
			ITermInfo iti = mSdkImp.getUAController().GetTermInfoInP2P(termID);
			if(iti == null)
			{
				return -3;
			}
			String strTermAddr = iti.getAddr();
			if(strTermAddr == null || strTermAddr.isEmpty())
			{
				return -3;
			}
			term.SetContactAddr(strTermAddr);
		}
		else
		{//不是点对点的也像点对点的方式调用
			term.SetContactAddr("");
		}
			
		TerminalCall call = term.getCall();
		int nRet;
		if(!call.isVaild())
    	{		
			String callInfo = null;
			// The video tag is applied after the audio tag and overwrites it, so mediaType 3 is
			// labelled create_start_video_talk.
			if( (mediaType & 2) != 0)
			{
				callInfo = CallInfo.EVENT_CREATE_START_AUDIO_TALK;
			}
			if( (mediaType & 1) != 0 )
			{
				callInfo = CallInfo.EVENT_CREATE_START_VIDEO_TALK;
			}
			
			// nVideoChannel is passed as both the third and fifth argument, so an audio-only talk
			// passes -1 in both places.
			nRet = TApi.CreateNetCall(term, 2, nVideoChannel, bOpenAudio, nVideoChannel, 0, hVideoRenderDevice, callInfo);
    	}
    	else
    	{
    		// An existing call is changed rather than recreated. Only the fields for the requested
    		// media are edited, so channels already open for listen or preview stay as they are.
    		TERMINAL_MEDIA_CONNECT tmc = term.getMediaConnection();
    		String callInfo = null;
    		//音频
    		if( (mediaType & 2) != 0)
        	{
    			callInfo = CallInfo.EVENT_CHANGE_START_AUDIO_TALK;
        		// Audio is switched on with receive channel -2 and send id 0, the same values
        		// startPreview uses to turn audio on over an existing call.
        		tmc.iAudioRecvChannel = -2;
        		tmc.iSendAudioId = 0;
        	}
    		//视频
    		if( (mediaType & 1) != 0 )
        	{
    			callInfo = CallInfo.EVENT_CHANGE_START_VIDEO_TALK;
        		tmc.iVideoRecvChannel = nVideoChannel;
        		tmc.iSendVideoId = nVideoChannel;
        	}
    		
    		NETCALL_CONNECT_INFO nci = new NETCALL_CONNECT_INFO();		
    		nci.connections = tmc;
    		
    		nRet = TApi.getNetClient().NetCall_ChangeEx(call.toNative(), nci, 2, callInfo);
    	}	
		LogFile.i(MediaController.tag, "startTalk out termID " + termID + ", mediaType " + mediaType + ", nRet = " + nRet);
		return nRet;
	}
	
	@Override
	public int stopTalk(String termID, //对端ID,没有则为NULL
			int mediaType //1,视频；2,音频；3,音视频双向
			)
	{	
		LogFile.i(MediaController.tag, "stopTalk in termID " + termID + ", mediaType " + mediaType);
		if (mSdkImp == null)return -3;
		Terminal term = Terminal.fromId(termID);
		if(!term.isVaild())
		{
			return -2;
		}
		TerminalCall call = term.getCall();
		// Nothing to stop when there is no call or the low 16 bits of its state are neither 1 nor
		// 2; this counts as success and returns 0.
		if(!call.isVaild() ||
				((call.getState()&0xFFFF) != 2 && (call.getState()&0xFFFF) != 1))
    	{
			return 0;
    	}	
		
		int nRet;
		// In state 1 the whole call is closed and every state bit for the terminal is cleared,
		// without looking up its term info.
		if( (call.getState()&0xFFFF) == 1 )
		{
			nRet = TApi.CloseCall(term.getCall());
			mSdkImp.SetTermMediaState(null, termID, null, IUAController.LogicStateCode.ALL, false);
			return nRet;
		}
		
		ITermInfo iti = mSdkImp.getTermInfo(termID);
		if(iti != null)
		{
			int mediaStateCode;
			mediaStateCode = mSdkImp.GetTermMediaState(termID, IUAController.LogicStateCode.ALL);
			LogFile.i(MediaController.tag, "stopTalk termID " + termID + ", mediaType " + mediaType + ", mediaStateCode = " + mediaStateCode);
			// The whole state is compared with a single talk flag: when this talk is the only use
			// of the call, the call is closed. Any other combination falls through to a partial
			// change.
			if( (mediaType & 2) != 0 && (mediaStateCode == IUAController.LogicStateCode.IS_AUDIO_TALK))
    		{
				nRet = TApi.CloseCall(term.getCall());
				mSdkImp.SetTermMediaState(iti, termID, null, IUAController.LogicStateCode.ALL, false);
    		}
			else if( (mediaType & 1) != 0 && (mediaStateCode == IUAController.LogicStateCode.IS_VIDEO_TALK))
			{
				nRet = TApi.CloseCall(term.getCall());
				mSdkImp.SetTermMediaState(iti, termID, null, IUAController.LogicStateCode.ALL, false);
			}
			else
			{
				// A channel is released (-1) only when nothing else still uses it. For example,
				// stopping audio talk while IS_LISTEN is set keeps the audio receive channel, and
				// IS_LISTENED keeps the audio send id.
				TERMINAL_MEDIA_CONNECT tmc = term.getMediaConnection();
				String callInfo = null;
				if( (mediaType & 2) != 0)
        		{
					callInfo = CallInfo.EVENT_CHANGE_STOP_AUDIO_TALK;
        			if((IUAController.LogicStateCode.IS_LISTEN & mediaStateCode) == 0)
        			{
        				tmc.iAudioRecvChannel = -1;
        			}
					if( (IUAController.LogicStateCode.IS_LISTENED & mediaStateCode) == 0 )
					{
						tmc.iSendAudioId = -1;
					}
        		}
        		if( (mediaType & 1) != 0 )
        		{
        			callInfo = CallInfo.EVENT_CHANGE_STOP_VIDEO_TALK;
        			if((IUAController.LogicStateCode.IS_SURVEIL & mediaStateCode) == 0)
        			{
        				tmc.iVideoRecvChannel = -1;
        			}
        			if( (IUAController.LogicStateCode.IS_SURVEILED & mediaStateCode) == 0 )
        			{
        				tmc.iSendVideoId = -1;
        			}
    			}
        		NETCALL_CONNECT_INFO nci = new NETCALL_CONNECT_INFO();		
	    		nci.connections = tmc;
	    		
				nRet = TApi.getNetClient().NetCall_ChangeEx(call.toNative(), nci, 2, callInfo);
				
				int newStateCode;
				// Only mediaType 2 clears IS_AUDIO_TALK; any other value, including 3, clears
				// IS_VIDEO_TALK only.
				if(mediaType == 2)
					newStateCode = IUAController.LogicStateCode.IS_AUDIO_TALK;
				else
					newStateCode = IUAController.LogicStateCode.IS_VIDEO_TALK;
				mSdkImp.SetTermMediaState(iti, termID, null, newStateCode, false);
			}
		}
		else
		{
			// Without term info the call is closed and no state is updated.
			nRet = TApi.CloseCall(term.getCall());
		}
		LogFile.i(MediaController.tag, "stopTalk out termID " + termID + ", mediaType " + mediaType + ", nRet = " + nRet);
		return nRet;
	}
	
	@Override
	public int cancelTalk(String termID, //对端ID
			int mediaType //1,视频；2,音频；3,音视频双向
			)
	{
		LogFile.i(MediaController.tag, "cancelTalk in termID " + termID + ", mediaType " + mediaType);
		if (mSdkImp == null)return -3;
		// Same result as stopTalk; only the log lines differ.
		int nRet = stopTalk(termID, mediaType);
		LogFile.i(MediaController.tag, "cancelTalk termID " + termID + ", mediaType " + mediaType + ", nRet = " + nRet);
		return nRet;
	}
	
	@Override
	public int answerTalk(String termID, //被叫对端ID
			int mediaType, //1,视频；2,音频；3,音视频双向
			Object dispView,//本地图像显示窗口，视频时为Java View或为null，音频为NULL
			boolean accept //true:接受; false:不接受
			)
	{
		LogFile.i(MediaController.tag, "answerTalk in termID " + termID + ", mediaType , accept " + accept);
		if (mSdkImp == null)return -3;
		int nVideoChannel = -1;
		boolean bOpenAudio = false;
		// The state recorded after answering is IS_VIDEO_TALK when bit 1 is set, otherwise
		// IS_AUDIO_TALK, even for mediaType 3.
		int mediaStateCode = IUAController.LogicStateCode.FREE;
		
		if( (mediaType & 2) != 0)
    	{
			bOpenAudio = true;
    	}
		if( (mediaType & 1) != 0)
    	{
			nVideoChannel = 0;
			mediaStateCode |= IUAController.LogicStateCode.IS_VIDEO_TALK;
    	}
		else
		{
			mediaStateCode |= IUAController.LogicStateCode.IS_AUDIO_TALK;
		}
		
		ITermInfo iti = mSdkImp.getTermInfo(termID);	
		int peerStateCode = mSdkImp.GetTermMediaState(termID, IUAController.LogicStateCode.ALL);
		Terminal term = Terminal.fromId(termID);
		TerminalCall call = term.getCall();
		if(!call.isVaild())
		{
			return 0;
		}
		int nRet = 0;
		// State bit 2 set and the peer already has media state: the answer merges with what is
		// running. Audio stays open if listen or any talk uses it, and video channel 0 stays if
		// surveil or video talk uses it. This branch accepts the call whatever accept says.
		if(((call.getState()&2) != 0) && iti != null && peerStateCode !=  IUAController.LogicStateCode.FREE)
    	{
    	    if(!bOpenAudio)
    	    {
    	    	if((IUAController.LogicStateCode.IS_LISTEN +  IUAController.LogicStateCode.IS_AUDIO_TALK + IUAController.LogicStateCode.IS_VIDEO_TALK & peerStateCode) != IUAController.LogicStateCode.FREE )
				{
    	    		bOpenAudio = true;
				}
    	    }
    	    // Starts from the render device of the existing connection. It is replaced with 0 for
    	    // a null or main view, or with a multi-display handle when dispView matches an entry;
    	    // if no entry matches, the existing device is kept.
    	    long hVideoRenderDevice = call.getConnectionInfo().hVideoRenderDevice;
    	    if(nVideoChannel <0 )
    	    {
    	    	if((IUAController.LogicStateCode.IS_SURVEIL + IUAController.LogicStateCode.IS_VIDEO_TALK & peerStateCode) != IUAController.LogicStateCode.FREE )
				{
    	    		nVideoChannel = 0;
    	    		if( (mediaType & 1) != 0)
    	    		{
    	    			if(dispView == null || dispView == PubCfg.mainDisplayView)
    	    			{
    	    				hVideoRenderDevice = 0;
    	    			}
    	    			else
    	    			{
    	    				synchronized (PubCfg.multDisplayLock) {
								if(dispView != null && PubCfg.multDisplayView != null && dispView instanceof View){
									for(int i =0; i < PubCfg.multDisplayView.length; i++){
										if (dispView == PubCfg.multDisplayView[i])
										{
											hVideoRenderDevice = ((VideoController)mSdkImp.getVideoController()).getRenderHandle(i);
											break;
										}
									}
								}
    	    				}
    	    			}
    	    		}
				}
    	    }
    		// The send ids are taken from the current connection info, so this peer's existing
    		// send setup is passed back unchanged.
    		nRet = TApi.NetCallAccept(call, nVideoChannel, bOpenAudio, call.getConnectionInfo().iSendVideoId, call.getConnectionInfo().iSendAudioId, hVideoRenderDevice);
    	}
		else if(accept)
    	{
			long hVideoRenderDevice = 0;
			// With video requested, a null or main view renders through handle 0 and a matched
			// multi-display view uses its own handle; an unmatched view also gives 0 here.
			if( (mediaType & 1) != 0)
    		{
				if(dispView == null || dispView == PubCfg.mainDisplayView)
	 			{
	 				hVideoRenderDevice = 0;
	 			}
	 			else
	 			{
	 				synchronized (PubCfg.multDisplayLock) {
	    	    				if(dispView != null && PubCfg.multDisplayView != null && dispView instanceof View){
	    	    					for(int i =0; i < PubCfg.multDisplayView.length; i++){
	    	    						if (dispView == PubCfg.multDisplayView[i])
	    	    						{
	    	    							hVideoRenderDevice = ((VideoController)mSdkImp.getVideoController()).getRenderHandle(i);
	    	    							break;
	    	    						}
	    	    					}
	    	    				}
	    	    			}
	 			}
    		}

    		nRet = TApi.NetCallAccept(call, nVideoChannel, bOpenAudio, call.getConnectionInfo().iSendVideoId, call.getConnectionInfo().iSendAudioId, hVideoRenderDevice);	
    	}
    	else
    	{
    		nRet = TApi.RejectCall(call);
    	}	
		// The state is written on every path that reaches here, including a reject, with accept
		// passed along as the last argument.
		mSdkImp.SetTermMediaState(iti, termID, null, mediaStateCode, accept);
		LogFile.i(MediaController.tag, "answerTalk out termID " + termID + ", mediaType , accept " + accept + ", nRet = " + nRet);
		return nRet;
	}
	
	@Override
	public int startPreview(
			String termID,
			int mediaType, //1,视频｜2:音频
			Object param, //视频：callView参数;音频：此参数为NULL
			Object userData
			)
	{
		LogFile.i(MediaController.tag, "startPreview in termID " + termID + ", mediaType " + mediaType);
		int nVideoChannel = -1;
		boolean bOpenAudio = false;
		long hVideoRenderDevice = 0;
		// Same view-to-render-handle lookup as startTalk. Unlike startTalk, there is no P2P
		// address step before the call is created.
		if( (mediaType & 1) != 0)
    	{
			nVideoChannel = 0;
			synchronized (PubCfg.multDisplayLock) {
				if(param != null && PubCfg.multDisplayView != null && param instanceof View){
					for(int i =0; i < PubCfg.multDisplayView.length; i++){
						if (param == PubCfg.multDisplayView[i])
						{
							hVideoRenderDevice = ((VideoController)mSdkImp.getVideoController()).getRenderHandle(i);
							break;
						}
					}
				}
			}
    	}
		if( (mediaType & 2) != 0)
    	{
			bOpenAudio = true;
    	}

		Terminal term = Terminal.fromId(termID);
		if(!term.isVaild())
		{//邀请时找不到终端
			return -2;
		}
		
		TerminalCall call = term.getCall();
		int nRet;
		if(!call.isVaild())
		{
			String callInfo = null;
			// Audio alone gives the listen tag, video alone the preview tag, and both bits give
			// the AV preview tag.
			if( (mediaType & 2) != 0)
			{
				callInfo = CallInfo.EVENT_CREATE_START_LISTEN;
			}
			if( (mediaType & 1) != 0 )
			{
				if(callInfo == null)
					callInfo = CallInfo.EVENT_CREATE_START_PREVIEW;
				else
					callInfo = CallInfo.EVENT_CREATE_START_AV_PREVIEW;
			}

			LogFile.i(MediaController.tag, "startPreview CreateNetCall termID " + termID + ", mediaType " + mediaType);
			// Mode 1 is used for preview, where talk uses mode 2, and -1 is passed in the two
			// positions where startTalk passes the video channel and 0.
			nRet = TApi.CreateNetCall(term, 1, nVideoChannel, bOpenAudio, -1, -1, hVideoRenderDevice, callInfo);
		}
		else
		{
			TERMINAL_MEDIA_CONNECT tmc = term.getMediaConnection();
			String callInfo = null;
			if(( mediaType &2 ) != 0)
    	    {
				callInfo = CallInfo.EVENT_CHANGE_START_LISTEN;
				// Turning on listen over an existing call also resets the audio render device to
				// 0. Video sets both channels to 0 and installs the looked-up render handle.
				tmc.iAudioRecvChannel = -2;
				tmc.iSendAudioId = 0;
				tmc.hAudioRenderDevice = 0;
    	    }
    	    if(( mediaType &1 ) != 0)
    	    {
    	    	tmc.iVideoRecvChannel = nVideoChannel;
				tmc.iSendVideoId = nVideoChannel;
				tmc.hVideoRenderDevice = hVideoRenderDevice;
				if(call == null)
				{
					callInfo = CallInfo.EVENT_CHANGE_START_PREVIEW;
				}
				else
				{
					callInfo = CallInfo.EVENT_CHANGE_START_AV_PREVIEW;
				}
    	    }
    	    NETCALL_CONNECT_INFO nci = new NETCALL_CONNECT_INFO();
			nci.connections = tmc;
			LogFile.i(MediaController.tag, "startPreview NetCall_ChangeEx termID " + termID + ", mediaType " + mediaType);
			// Change request in preview mode 1, carrying the edited connection.
			nRet = TApi.getNetClient().NetCall_ChangeEx(call.toNative(), nci, 1, callInfo);
		}
		LogFile.i(MediaController.tag, "startPreview out termID " + termID + ", mediaType " + mediaType + ", nRet = " + nRet);
		return nRet;
	}
	
	
	@Override
	public int stopPreview(String termID,
			int mediaType //1,视频｜2:音频
			)
	{	
		LogFile.i(MediaController.tag, "stopPreview in termID " + termID + ", mediaType " + mediaType);
		if (mSdkImp == null)return -3;
		Terminal term = Terminal.fromId(termID);
		if(!term.isVaild())
		{//邀请时找不到终端
			return -2;
		}
		
		TerminalCall call = term.getCall();
		// Same early exits as stopTalk. In state 1 the call is closed, but unlike stopTalk the
		// terminal's state is left unchanged.
		if(!call.isVaild() || 
				((call.getState()&0xFFFF) != 2 && (call.getState()&0xFFFF) != 1))
    	{
    		return 0;
    	}	
		
    	int nRet;
    	if( (call.getState()&0xFFFF) == 1)
    	{
    		nRet = TApi.CloseCall(call);
    		return nRet;
    	}
    	
    	ITermInfo iti = mSdkImp.getTermInfo(termID);
    	if(iti != null)
    	{
    		int mediaStateCode;
			mediaStateCode = mSdkImp.GetTermMediaState(termID, IUAController.LogicStateCode.ALL);
			LogFile.i(MediaController.tag, "stopPreview termID " + termID + ", mediaType " + mediaType + ", mediaStateCode = " + mediaStateCode);
			// The call is closed only when listen or surveil alone is active.
			if( (mediaType & 2) != 0 && (mediaStateCode == IUAController.LogicStateCode.IS_LISTEN))
    		{
				nRet = TApi.CloseCall(call);
				mSdkImp.SetTermMediaState(iti, termID, null, IUAController.LogicStateCode.ALL, false);
    		}
			else if( (mediaType & 1) != 0 && (mediaStateCode == IUAController.LogicStateCode.IS_SURVEIL))
			{
				nRet = TApi.CloseCall(call);
				mSdkImp.SetTermMediaState(iti, termID, null, IUAController.LogicStateCode.ALL, false);
			}
			else
			{
				TERMINAL_MEDIA_CONNECT tmc = term.getMediaConnection();
				String callInfo = null;
    	    	if( (mediaType & 2) != 0)
    	    	{
    	    		callInfo = CallInfo.EVENT_CHANGE_STOP_LISTEN;
    	    		// Stopping listen releases the audio receive channel only if no talk is using
    	    		// it. Stopping preview releases video receive only if no video talk is active.
    	    		// Send channels are not touched here.
    	    		if((( IUAController.LogicStateCode.IS_AUDIO_TALK | IUAController.LogicStateCode.IS_VIDEO_TALK) & mediaStateCode) == 0)
        			{
    	    			tmc.iAudioRecvChannel = -1;
        			}
    	    	}
    	    	if( (mediaType & 1) != 0)
    	    	{
    	    		if(callInfo == null)
    	    			callInfo = CallInfo.EVENT_CHANGE_STOP_PREVIEW;
    	    		else
    	    			callInfo = CallInfo.EVENT_CHANGE_STOP_AV_PREVIEW;
    	    		
    	    		if((IUAController.LogicStateCode.IS_VIDEO_TALK & mediaStateCode)== 0)
        			{
    	    			tmc.iVideoRecvChannel = -1;
        			}
    	    	}
				
    	    	NETCALL_CONNECT_INFO nci = new NETCALL_CONNECT_INFO();
    			nci.connections = tmc;
    			
    			nRet = TApi.getNetClient().NetCall_ChangeEx(call.toNative(), nci, 1, callInfo);
    			
    			// The bits to clear follow mediaType; for example, 3 gives IS_LISTEN | IS_SURVEIL,
    			// and false tells SetTermMediaState to clear them.
    			int newStateCode = IUAController.LogicStateCode.FREE;
    			if( (mediaType &2)!=0)
    			{
    				newStateCode |= IUAController.LogicStateCode.IS_LISTEN;
    			}
    			if( (mediaType &1)!=0)
    			{
    				newStateCode |= IUAController.LogicStateCode.IS_SURVEIL;
    			}
    			mSdkImp.SetTermMediaState(iti, termID, null, newStateCode, false);
			}
    	}
    	else
    	{
    		// Without term info the call is closed and every state bit is cleared.
    		nRet = TApi.CloseCall(call);
    		 mSdkImp.SetTermMediaState(iti, termID, null, IUAController.LogicStateCode.ALL, false);
    	}
    					
		LogFile.i(MediaController.tag, "stopPreview out termID " + termID + ", mediaType " + mediaType + ", nRet = " + nRet);
		return nRet;
	}
	
	@Override
	public int cancelPreview(String termID, //终端ID
			int mediaType //1,视频｜2:音频
			)
	{
		LogFile.i(MediaController.tag, "cancelPreview in termID " + termID + ", mediaType " + mediaType);
		if (mSdkImp == null)return -3;
		// Same result as stopPreview; only the log lines differ.
		int nRet = stopPreview(termID, mediaType);
		LogFile.i(MediaController.tag, "cancelPreview termID " + termID + ", mediaType " + mediaType + ", nRet = " + nRet);
		return nRet;
	}
	
	@Override
	public int answerPreview(String termID,//被叫对端ID
			int mediaType, //1,视频｜2:音频
			boolean accept//true:接受; false:不接受
			)
	{
		LogFile.i(MediaController.tag, "answerPreview in termID " + termID + ", mediaType , accept " + accept);
		int nVideoChannel = -1;
		boolean bOpenAudio = false;
		int mediaStateCode = IUAController.LogicStateCode.FREE;
		// Answering a preview records the passive IS_SURVEILED and IS_LISTENED flags whether or
		// not the answer is accepted, but channels are only opened when accept is true.
		if( (mediaType & 1) != 0)
    	{
			if(accept){
				nVideoChannel = 0;
			}
			mediaStateCode |= IUAController.LogicStateCode.IS_SURVEILED;
    	}
		if( (mediaType & 2) != 0)
    	{
			if(accept){
				bOpenAudio = true;
			}
			mediaStateCode |= IUAController.LogicStateCode.IS_LISTENED;
    	}
		
		ITermInfo iti = mSdkImp.getTermInfo(termID);	
		int peerStateCode = mSdkImp.GetTermMediaState(termID, IUAController.LogicStateCode.ALL);
		Terminal term = Terminal.fromId(termID);
		TerminalCall call = term.getCall();
		if(!call.isVaild())
		{
			return 0;
		}
		int nRet;
		// Same merge rule as answerTalk. The render device always comes from the existing
		// connection, since this method takes no view.
		if(((call.getState()&2) != 0) && iti != null && peerStateCode != IUAController.LogicStateCode.FREE)
    	{
    	    if(!bOpenAudio)
    	    {
    	    	if((IUAController.LogicStateCode.IS_LISTEN + IUAController.LogicStateCode.IS_AUDIO_TALK + IUAController.LogicStateCode.IS_VIDEO_TALK & peerStateCode) != IUAController.LogicStateCode.FREE )
				{
    	    		bOpenAudio = true;
				}
    	    }
    	    if(nVideoChannel <0 )
    	    {
    	    	if((IUAController.LogicStateCode.IS_SURVEIL + IUAController.LogicStateCode.IS_VIDEO_TALK & peerStateCode) != IUAController.LogicStateCode.FREE )
				{
    	    		nVideoChannel = 0;
				}
    	    }
    		nRet = TApi.NetCallAccept(call, nVideoChannel, bOpenAudio, call.getConnectionInfo().iSendVideoId, call.getConnectionInfo().iSendAudioId, call.getConnectionInfo().hVideoRenderDevice);
    	}
		else if(accept)
    	{
    		nRet = TApi.NetCallAccept(call, nVideoChannel, bOpenAudio, call.getConnectionInfo().iSendVideoId, call.getConnectionInfo().iSendAudioId, call.getConnectionInfo().hVideoRenderDevice);	
    	}
    	else
    	{
    		nRet = TApi.RejectCall(term.getCall());
    	}	
		mSdkImp.SetTermMediaState(iti, termID, null, mediaStateCode, accept);
		LogFile.i(MediaController.tag, "answerPreview out termID " + termID + ", mediaType , accept " + accept + ", nRet = " + nRet);
		return nRet;
	}
	
	@Override
	public int startPreviewed(
			String termID,
			int mediaType, //1,视频；2,音频；3,音视频双向
			Object param, //视频：callView参数;音频：此参数为NULL
			Object userData
			)
	{
		// The previewed start, stop and cancel requests are not handled here and return -5.
		return -5;
	}
	
	
	@Override
	public int stopPreviewed(String termID,//被叫对端ID
			int mediaType //1,视频｜2:音频
			)
	{
		return -5;
	}
	
	@Override
	public int cancelPreviewed(String termID, //对端ID
			int mediaType //1,视频｜2:音频
			)
	{
		return -5;
	}
	
	@Override
	public int answerPreviewed(String termID,//被叫对端ID
			int mediaType, //1,视频｜2:音频
			boolean accept//true:接受; false:不接受
			)
	{
		// Accepts or rejects the current call of termID directly. It does no validity check on the
		// call and makes no state update, unlike answerPreview.
		LogFile.i(MediaController.tag, "answerPreviewed in termID " + termID + ", mediaType , accept " + accept);
		int nVideoChannel = -1;
		boolean bOpenAudio = false;
		if((mediaType & 1) != 0)
    	{
			nVideoChannel = 0;
    	}
		if((mediaType & 2) != 0)
    	{
			bOpenAudio = true;
    	}
		
		Terminal term = Terminal.fromId(termID);
		int nRet;
		if(accept)
    	{
			TerminalCall call = term.getCall();
    		nRet = TApi.NetCallAccept(call, nVideoChannel, bOpenAudio, call.getConnectionInfo().iSendVideoId, call.getConnectionInfo().iSendAudioId, call.getConnectionInfo().hVideoRenderDevice);	
    	}
    	else
    	{
    		nRet = TApi.RejectCall(term.getCall());
    	}	
		LogFile.i(MediaController.tag, "answerPreviewed out termID " + termID + ", mediaType , accept " + accept + ", nRet = " + nRet);
		return nRet;
	}
	
	
	@Override
	public int stopAll()
	{
		// Returns 0 without stopping anything.
		return 0;
	}
	
	

	@Override
	public long startRecord(
			String termID,//可选参数，如果有文件路径和文件名则可为NULL
			int mediaType, //1,视频；2,音频；3,音视频双向
			String filePathAndName, //：录音或录视频存储路径和文件名
			Object param,
			Object userData
			)
	{
		// Returns -3 without a TermSDKImp and -2 without a path. A non-empty termID other than the
		// local id gives -5, so only local media is recorded.
		if (mSdkImp == null)
			return -3;
		if(filePathAndName == null)
		{
			return -2;
		}
		
		LogFile.i(MediaController.tag, "startRecord termID = " + termID + ", mediaType = " + mediaType + ", filepath = "
				+ filePathAndName);
		
		if (termID != null && !termID.isEmpty() && !termID.equals(mSdkImp.getLocalID())) {
			return -5;
		} else {
			FileRecordParam frp = new FileRecordParam();
			frp.fileType = 0;
			frp.timeLen = 0;
			frp.fileName = "file://" + filePathAndName;
			frp.eventHandler = new FileRecordParam.Handler() {
				@Override
				public int onFileRecodEvent(int ev, int iParam, Object objParam) {
					LogFile.i(MediaController.tag, "onFileRecordEvent:ev=" + ev + ",iParam=" + iParam);
					return 0;
				}
			};

			long nRet = 0;
			// Video recording covers mediaType 1 and 3 and passes mediaType through. 2 records
			// audio, and any other value returns -2 before a task is registered.
			if (mediaType == 3 || mediaType == 1) {
				nRet = TApi.StartVideoRecord(frp, mediaType);
			} else if (mediaType == 2) {
				nRet = TApi.StartAudioRecord(frp);
			} else {
				return -2;
			}

			// A non-negative SDK result becomes a new task id; a negative one is returned as is
			// and nothing is stored.
			if (nRet >= 0) {
				synchronized (mFileTaskMapLock) {
					if ((mTaskId += 1) >= 0x7FFFFFF0) {
						mTaskId = 1;
					}
					RecordInfo ri = new RecordInfo();
					ri.taskId = mTaskId;
					ri.mediaType = mediaType;
					ri.recTaskType = 0;
					ri.useMRS = false;
					ri.termID = termID;
					ri.filePathAndName = frp.fileName;
					ri.param = param;
					ri.userData = userData;
					mFileTaskMap.put(mTaskId, ri);
					return ri.taskId;
				}
			} else {
				return nRet;
			}
		}
	}
	
	/**
	 * 开始录音接口
	 * @param termID, 终端ID，可以是本地id或终端id，具体见recTashType说明
	 * @param mediaType, 1,视频；2,音频；3,音视频双向
	 * @param recTaskType, 0:录本地音视频（默认），1：录会议（则会议id在termID中输入），2：录终端(则终端id在termID中输入）
	 * @param recTag,录制内容的类型
	 * @param useMRS, 是否使用录播服务，如果使用会通过网络调用MRS录制，如不使用，则通过本地录制，默认false
	 * @param filePathAndName, 本地录音或录视频存储路径和文件名
	 * @return <0错误，否则为任务ID
	 */
	@Override
	public long startRecordEx(
			String termID, //终端ID，可以是本地id或终端id，具体见recTashType说明
			int mediaType, //1,视频；2,音频；3,音视频双向
			int recTaskType, //0:录本地音视频（默认），1：录会议（则会议id在termID中输入），2：录终端(则终端id在termID中输入）
			String recTag,//录制内容的类型
			boolean useMRS,//是否使用录播服务，如果使用会通过网络调用MRS录制，如不使用，则通过本地录制，默认false
			String filePathAndName, //：录音或录视频存储路径和文件名
			Object param,
			Object userData				
			)
	{
		if (mSdkImp == null)
			return -3;
		
		LogFile.i(MediaController.tag, "startRecord termID = " + termID + ", mediaType = " + mediaType 
						+ ", recTaskType = " + recTaskType + ", useMRS = " + useMRS + ", recTag = " + recTag);
	
		if(!useMRS)
		{//使用本地录播
			if(filePathAndName == null)
			{
				return -2;
			}
			
			String fileUri = "file://" + filePathAndName;
			// Recording another terminal locally needs recTaskType 2 and mediaType SEND; any other
			// combination returns -5.
			if (termID != null && !termID.isEmpty() && !termID.equals(mSdkImp.getLocalID()))
			{//录制会议或终端
				if(recTaskType != 2)
				{
					return -5;
				}
				
				if(mediaType != MediaMode.SEND)
				{
					return -5;
				}
				
				if(mAudioMixer == null)
				{
					mAudioMixer = new AudioMixer();
					mAudioMixer.Create(2, "record audio mixer");
				}
				// The record mixer takes channel 0 from the main audio mixer and channel 1 from
				// the current audio input, and the recorder records that mix.
				mAudioMixer.setChannelSource(0, TApi.mainAudioMixer, 0);
				mAudioMixer.setChannelSource(1, TApi.curAudioIn, 0);
				
				MediaRecordDevice recorder = new MediaRecordDevice();
				recorder.Create(fileUri);
				
				new MediaDevice();
				recorder.SetRecordSource(mAudioMixer, 0, null, 0);
				
				// On failure the recorder is stopped and the negative code is returned. On success
				// the recorder is stored in the task so stopRecord can stop it.
				long nRet = recorder.start();
				if(nRet >= 0)
				{
					synchronized (mFileTaskMapLock) 
					{
						if ((mTaskId += 1) >= 0x7FFFFFF0) 
						{
							mTaskId = 1;
						}
						RecordInfo ri = new RecordInfo();
						ri.taskId = mTaskId;
						ri.mediaType = mediaType;
						ri.recTaskType = recTaskType;
						ri.useMRS = useMRS;
						ri.termID = termID;
						ri.filePathAndName = fileUri;
						ri.param = param;
						ri.userData = userData;	
						ri.recoder = recorder;
						mFileTaskMap.put(mTaskId, ri);
						nRet = ri.taskId;
					}
				}
				else
				{
					recorder.stop();
				}
				return nRet;
			}
			else
			{//原有的本地录
				// Same flow as startRecord. recTaskType is stored as 0 whatever was passed, so
				// stopRecord takes the StopVideoRecord/StopAudioRecord path.
				FileRecordParam frp = new FileRecordParam();
				frp.fileType = 0;
				frp.timeLen = 0;
				frp.fileName = fileUri;
				frp.eventHandler = new FileRecordParam.Handler() {
					@Override
					public int onFileRecodEvent(int ev, int iParam, Object objParam) {
						LogFile.i(MediaController.tag, "onFileRecordEvent:ev=" + ev + ",iParam=" + iParam);
						return 0;
					}
				};

				long nRet = 0;
				if (mediaType == 3 || mediaType == 1) {
					nRet = TApi.StartVideoRecord(frp, mediaType);
				} else if (mediaType == 2) {
					nRet = TApi.StartAudioRecord(frp);
				} else {
					return -2;
				}

				if (nRet >= 0) {
					synchronized (mFileTaskMapLock) {
						if ((mTaskId += 1) >= 0x7FFFFFF0) {
							mTaskId = 1;
						}
						RecordInfo ri = new RecordInfo();
						ri.taskId = mTaskId;
						ri.mediaType = mediaType;
						ri.recTaskType = 0;
						ri.useMRS = false;
						ri.termID = termID;
						ri.filePathAndName = frp.fileName;
						ri.param = param;
						ri.userData = userData;	
						mFileTaskMap.put(mTaskId, ri);
						nRet = ri.taskId;
					}
				} 
				return nRet;
			}
		}
		else
		{//使用网络录播
			if(mMRSControler == null)
			{
				mMRSControler = new MediaRecordServerControl();
			}
			
			long termHandle;
			// A conference is recorded through the terminal of its login node. A missing
			// conference controller, conference, conference info or terminal returns -1.
			if(recTaskType == 1)
			{//会议录播
				if(mSdkImp.getConfController()==null
					|| mSdkImp.getConfController().getConfByID(termID) == null
					|| mSdkImp.getConfController().getConfByID(termID).getConfInfo() == null)
				{
					return -1;
				}
				String confLoginNodeID = mSdkImp.getConfController().getConfByID(termID).getConfInfo().getLoginNodeID();
				Terminal t = Terminal.fromId(confLoginNodeID);
				if(t == null || !t.isVaild())
				{
					return -1;
				}
				termHandle = t.handle;
			}
			else
			{//终端录播
				Terminal t = Terminal.fromId(termID);
				if(t == null || !t.isVaild())
				{
					return -1;
				}
				termHandle = t.handle;
			}
			
			TERM_RECORD_TASK recTask = new TERM_RECORD_TASK();
			recTask.term = termHandle;
			recTask.task_type = recTaskType;
			recTask.media_type = mediaType;
			// A null tag is sent as an empty string; period, duration and start time are all 0.
			recTask.tag = (recTag == null) ? "" : recTag;
			recTask.task_period = 0;
			recTask.duration = 0;
			recTask.start_time = 0;
			
			// On success the task's id is read from recTask after the call and kept as idInSdk for
			// StopRecordTask. Any failure returns -5, not the SDK's code.
			long nRet = mMRSControler.StartRecordTask(recTask);
			
			if(nRet >= 0)
			{
				synchronized (mFileTaskMapLock) 
				{
					if ((mTaskId += 1) >= 0x7FFFFFF0) 
					{
						mTaskId = 1;
					}
					RecordInfo ri = new RecordInfo();
					ri.taskId = mTaskId;
					ri.idInSdk = recTask.id;
					ri.mediaType = mediaType;
					ri.recTaskType = recTaskType;
					ri.useMRS = useMRS;
					ri.termID = termID;
					ri.filePathAndName = filePathAndName;
					ri.param = param;
					ri.userData = userData;	
					ri.recoder = null;
					mFileTaskMap.put(mTaskId, ri);
					nRet = ri.taskId;
				}
			}
			else
			{
				return -5;
			}
			return nRet;	
		}
	}
	
	/*
	 * 	taskId  对应startRecord的返回值
	 */
	@Override
	public int stopRecord(long taskId)
	{
		RecordInfo ri;
		synchronized (mFileTaskMapLock) 
		{
			// Lookup and removal happen under one lock, so each task is stopped at most once; a
			// second stop, or an unknown id, returns -2.
			ri = mFileTaskMap.get(taskId);
			if(ri != null)
			{
				mFileTaskMap.remove(taskId);
			}
		}	
		if(ri == null)
		{
			return -2;
		}
		
		if(ri.useMRS == false)
		{//本地录播
			if(ri.recTaskType == 0)
			{//原有的本地录
				// Plain local tasks stop through global calls that take no task id; the media type
				// stored at start selects video or audio.
				if (ri.mediaType == 3 || ri.mediaType == 1) {
					TApi.StopVideoRecord();
				} else if (ri.mediaType == 2) {
					TApi.StopAudioRecord();
				}
			}
			else if(ri.recTaskType == 2)
			{
				// A local recording of another terminal stops its own MediaRecordDevice; the
				// shared mixer is kept for the next recording.
				if(ri.recoder != null
					&& (ri.recoder instanceof MediaRecordDevice))
				{
					MediaRecordDevice recorder = (MediaRecordDevice)ri.recoder;
					recorder.stop();
				}
			}
		}
		else
		{
			// Server tasks are stopped by the id the server controller issued.
			mMRSControler.StopRecordTask(ri.idInSdk);
		}
		// Returns 0 whatever the stop calls return.
		return 0;
	}
	
	@Override
	public long startPlayFile(
			String filePathAndName,
			Object param,
			Object userData
			)
	{
		// Null or empty path returns -2 before anything is started.
		if(filePathAndName == null || filePathAndName.isEmpty())
		{
			return -2;
		}
		
		FileRecordParam frp = new FileRecordParam();
		frp.fileType = 0;
		frp.timeLen = 0;
		frp.fileName = "file://" + filePathAndName;
		frp.eventHandler = new FileRecordParam.Handler() {
			@Override
			public int onFileRecodEvent(int ev, int iParam, Object objParam) {
				// On each playback event, the entry for mLastPlayTaskId is removed and reported to
				// the event callback with that id and its userData. A later event finds no entry
				// and reports a null param.
				RecordInfo ri = null;
				synchronized (mFileTaskMapLock) {
					ri = mFileTaskMap.get(mLastPlayTaskId);
					if (ri != null){
						mFileTaskMap.remove(mLastPlayTaskId);
					}
				}
				LogFile.i(MediaController.tag, "startPlayFile:ev=" + ev + ",iParam=" + iParam);
				TermSDKDef.IMediaController.MediaEventInfo mei = new TermSDKDef.IMediaController.MediaEventInfo();
				// The (int) cast keeps the id, since ids stay below 0x7FFFFFF0.
				mei.iMsg = (int) mLastPlayTaskId;
				mei.param = (ri != null) ? ri.userData : null;

				mSdkImp.getEventCallback().onMediaEvent(4867,
						mei);
				return 0;
			}

		};

		long nRet = TApi.StartAudioPlay(frp);
		// Only exactly 0 counts as success here. The new id is stored and becomes mLastPlayTaskId;
		// any other result is returned as is with no entry made.
		if(nRet == 0)
		{
			synchronized (mFileTaskMapLock) 
			{
				if ((mTaskId += 1) >= 0x7FFFFFF0) 
				{
					mTaskId = 1;
				}
				RecordInfo ri = new RecordInfo();
				ri.taskId = mTaskId;
				ri.mediaType = 2;
				ri.termID = mSdkImp.getLocalID();
				ri.filePathAndName = frp.fileName;
				ri.param = param;
				ri.userData = userData;	
				mFileTaskMap.put(mTaskId, ri);
				nRet = ri.taskId;
				
				mLastPlayTaskId = mTaskId;
			}
		}
		return nRet;
	}
	
	@Override
	public int stopPlayFile(long taskId)
	{
		// taskId is not used: the call passes no id to the SDK, and the map entry for the playback
		// is removed only by the event handler in startPlayFile.
		int nRet = TApi.StopAudioPlay();
		return nRet;
	}
}
