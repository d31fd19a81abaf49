package com.garrevex.icsterm;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrevex.icsterm.db.ICSMainDbHelper;
import com.garrevex.icsterm.def.CallRegisterEntity;
import com.garrevex.icsterm.def.EventBusMessage;
import com.garrevex.icsterm.def.EventMsg;
import com.garrevex.icsterm.def.SystemPushMsgItemDef;
import com.garrevex.icsterm.middleware.SysApplication;
import com.garrevex.icsterm.middleware.swSystemConfigure;
import com.garrevex.icsterm.singleton.SystemMsgController;
import com.garrevex.icsterm.tools.utils.LogFile;
import com.garrevex.icsterm.tools.utils.TimeUtils;

import ics.termsdk.TermSDKDef;

import org.greenrobot.eventbus.EventBus;

/**
 * 呼叫，来电界面
 * nModeState: 2点对点呼出;3点对点来电;8加入会议;9会议邀请
 * nTalkType: 0视频;1语音
 */
public class CallingActivity extends SwMyCallbackActivity implements View.OnClickListener {
	/**
	 * Only 2 and 3 (point-to-point) or 8 and 9 (conference) reach the UI; onCreate finishes on any
	 * other value.
	 */
	private int nModeState;
	private String nTermID;
	private String nConfID;
	private int nConfType;
	private int nTalkType; // 0:视频,1:语音
	private int mMode;
	private swSystemConfigure sc;
	private AnimationDrawable animationDrawable;
	private ImageView ivCallAnmi;
	private TextView tv_DisconnectMsg;
	private TermSDKDef.IUAController.ITermInfo nTermInfo;
	private TextView mTermName;
	private TextView mTermID;
	private ImageView mTermPhoto;
	private ImageButton btnCancelCall;
	private ImageButton btnAccept; // 接听按钮
	private ImageButton btnRefuse; // 拒接按钮
	private View mViewDisconnect; // 断开视图区
	private final static int MSG_DELAY_EXIT = 100; // 超时退出消息
	// 系统消息的描述, 按 SystemPushMsgItemDef 的类型 0-5
	private final static String[] MISSED_DESCRIBE = {"未接视频呼叫", "未接语音呼叫", "未接视频会议", "未接语音会议", "未接语音广播", "未接群组呼叫"};
	
	
	public CallingActivity() {
		sc = swSystemConfigure.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calling);
		Bundle bundle = getIntent().getExtras();
		nModeState = bundle.getInt("nModeState", 0);
		if (nModeState == 2 || nModeState == 3) {
			nTermID = bundle.getString("nTermID", null);
			// A missing ID, or a call to this terminal's own ID, closes the screen at once.
			if (nTermID == null || nTermID.equals(sc.getTermIdSelf())) {
				finish();
				return;
			}

			nTermInfo = sc.getTermInfo(nTermID);
			if (nTermInfo == null) {
				Toast.makeText(this, "无效的终端ID！", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

		} else if (nModeState == 8 || nModeState == 9){
			nConfID = bundle.getString("nConfID", null);
			if (nConfID == null) {
				finish();
				return;
			}
	
			// -1 marks a missing conference type; the screen closes rather than guessing one.
			nConfType = bundle.getInt("nConfType", -1);
			if (nConfType == -1) {
				finish();
				return;
			}
		} else {
			finish();
			return;
		}

		// A missing talk type defaults to 0, video.
		nTalkType = bundle.getInt("nTalkType", 0);

		LogFile.i(TAG, "nTermID:" + nTermID + " nModeState:" + nModeState + " nTalkType:" + nTalkType);

		SysApplication.getInstance().addActivity(this);
		sc.setPlayCompletionListener(new playCompletionListener());

		initViews();
		initData();
		// After 30 s, MSG_DELAY_EXIT cancels an outgoing call or refuses an incoming one.
		handler.sendEmptyMessageDelayed(MSG_DELAY_EXIT, 30000);
		
		LogFile.i(TAG, "onCreate()");
		// Keeps the prior hands-free state so finish() can switch it off again if this screen
		// changed it.
		bAudioHandsFree = sc.getAudioHandsFree();
		sc.setAudioHandsFree(true);
	}

	private void initViews() {
		btnCancelCall = (ImageButton) findViewById(R.id.btn_Cancel);
		btnCancelCall.setOnClickListener(this);
		btnAccept = (ImageButton) findViewById(R.id.btn_Accept);
		btnAccept.setOnClickListener(this);
		btnRefuse = (ImageButton) findViewById(R.id.btn_Refuse);
		btnRefuse.setOnClickListener(this);
		ivCallAnmi = (ImageView) findViewById(R.id.iv_Calling);
		ivCallAnmi.setBackgroundResource(R.drawable.callanim);
		mTermName = (TextView) findViewById(R.id.TermName);
		mTermID = (TextView) findViewById(R.id.TermID);
		mTermPhoto = (ImageView) findViewById(R.id.TermPhoto);

		// The cast relies on callanim being set as the background first, on the line above.
		animationDrawable = (AnimationDrawable) ivCallAnmi.getBackground();
		animationDrawable.start();
		Window window = getWindow();
		// Lets an incoming call show over the lock screen and wake the display.
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	}

	private void initData() {
		if (nModeState == 2 || nModeState == 8) {
			btnCancelCall.setVisibility(View.VISIBLE);
			btnAccept.setVisibility(View.GONE);
			btnRefuse.setVisibility(View.GONE);
			// 开启主叫振铃
			if (!sc.OnGetUsersetAutoAnswer())
				sc.talkSoundStart(R.raw.haoduogering, true);
		} else {
			btnCancelCall.setVisibility(View.GONE);
			btnAccept.setVisibility(View.VISIBLE);
			btnRefuse.setVisibility(View.VISIBLE);
			// 开启来电振铃
			if (!sc.OnGetUsersetAutoAnswer())
				sc.talkSoundStart(R.raw.sinowavecall, true);
		}
		
		if (nModeState == 2 || nModeState == 3) {
			mTermName.setText(nTermInfo.getName());
			mTermID.setText(nTermID + "");
		} else if (nModeState == 8 || nModeState == 9) {
			String conf_title = "";
			TermSDKDef.IConfController.IConfInstance iInsatnce = sc.getConfInstance(nConfID);
			if(iInsatnce != null) conf_title = iInsatnce.getConfInfo().getName();
			mTermName.setText(conf_title);
			mTermID.setText(nConfID + "");
		}
		
		// Posted rather than run inline, so dialing or auto-answer starts only after onCreate has
		// set up the views.
		handler.post(callinglist);
	}

	@Override
	protected void onResume() {
		super.onResume();
		swSystemConfigure sc = swSystemConfigure.getInstance();
		sc.onSetCallbackActivity(this);
	}

	/**
	 * Uses nTermInfo, which is set only in modes 2 and 3; every caller is in those paths. Codes
	 * used: 4 incoming accepted, 1 incoming refused or cancelled by the peer, 2 outgoing accepted,
	 * 3 outgoing cancelled or refused. A talk type other than 0 or 1 leaves the talk type unset.
	 */
	private CallRegisterEntity saveCallRegister(int nType, long msgTime) {
		CallRegisterEntity item = new CallRegisterEntity(nTermID);
		item.setName(nTermInfo.getName());
		item.setMsgTime(msgTime);
		item.setPhone("");
		item.setType(nType);
		item.setDate(TimeUtils.getNowTime());
		item.setAddress("#");
		item.setDuration(0);
		if (nTalkType == 1) {
			item.setTalkType("audio");
		} else if (nTalkType == 0) {
			item.setTalkType("video");
		}
		ICSMainDbHelper.getInstance().saveHistoryCallRegister(item);
		return item;
	}

	/**
	 * An incoming call (mode 3) or invitation (mode 9) that ends unanswered becomes a system
	 * message, from the caller this screen shows: the terminal, or the conference.
	 */
	private void addMissedSystemMsg() {
		SystemPushMsgItemDef item = new SystemPushMsgItemDef();
		item.msg_type = nModeState == 3 ? (nTalkType == 1 ? SystemPushMsgItemDef.AUDIO_P2P_CALL_PASSIVE : SystemPushMsgItemDef.VIDEO_P2P_CALL_PASSIVE)
				: nConfType == TermSDKDef.IConfController.ConfType.VIDEO_CMD ? SystemPushMsgItemDef.VIDEO_CONF_CALL_PASSIVE
				: nConfType == TermSDKDef.IConfController.ConfType.AUDIO_CONF ? SystemPushMsgItemDef.AUDIO_CONF_CALL_PASSIVE
				: nConfType == TermSDKDef.IConfController.ConfType.AUDIO_BROAD ? SystemPushMsgItemDef.AUDIO_BROADCAST_CALL_PASSIVE
				: SystemPushMsgItemDef.GROUP_CONF_CALL_PASSIVE;
		item.msg_title = mTermName.getText().toString();
		item.msg_describe = MISSED_DESCRIBE[item.msg_type];
		item.msg_from = nModeState == 3 ? nTermID : nConfID;
		item.msg_time = System.currentTimeMillis();
		SystemMsgController.getInstance().addItem(item);
	}

	@Override
	public void onClick(View view) {
		// Timeout, auto-answer and forced answer all use performClick. This check makes a second
		// click after finish() do nothing.
		if (isFinishing())
			return;
		switch (view.getId()) {
		case R.id.btn_Accept:
			if(sc.isModePTT()) {
				EventBusMessage message = new EventBusMessage(116, null);
				EventBus.getDefault().post(message);
			}
			// Accept is only visible in modes 3 and 9, so no other mode reaches this branch.
			if (nModeState == 3) {
				if (nTalkType == 1) {
					sc.answerTalkAudio(nTermID, true);
				} else if (nTalkType == 0) {
					sc.answerTalkVideo(nTermID, true);
				}
				long msgTime = System.currentTimeMillis();
				saveCallRegister(4, msgTime);
				Bundle bundle = new Bundle();
				bundle.putString("nTermID", nTermID);
				bundle.putInt("nTalkType", nTalkType);
				bundle.putLong("msgTime", msgTime);
				bundle.putInt("nModeState", nModeState);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(this, TalkActivity.class);
				startActivity(intent);
			} else if (nModeState == 9)  {
				if (nTalkType == 1) {
					sc.answerConf(nConfID, true, 2);
				} else if (nTalkType == 0) {
					sc.answerConf(nConfID, true, 3);
				}
				
				Bundle bundle = new Bundle();
				bundle.putString("nConfID", nConfID);
				bundle.putInt("nTalkType", nTalkType);
				bundle.putInt("nModeState", nModeState);
				bundle.putBoolean("isCreator", false);
				bundle.putInt("nConfType", nConfType);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(this, ConferenceActivity.class);
				startActivity(intent);
			} 
			finish();
			break;
		case R.id.btn_Refuse:
			if (nModeState == 3) {
				if (nTalkType == 1) {
					sc.answerTalkAudio(nTermID, false);
				} else if (nTalkType == 0) {
					sc.answerTalkVideo(nTermID, false);
				}
				long msgTime = System.currentTimeMillis();
				saveCallRegister(1, msgTime);
			} else if (nModeState == 9)  {
				if (nTalkType == 1) {
					sc.answerConf(nConfID, false, 2);
				} else if (nTalkType == 0) {
					sc.answerConf(nConfID, false, 3);
				}
			} 
			finish();
			break;
		case R.id.btn_Cancel:
			if (nModeState == 2) {
				if (nTalkType == 1) {
					sc.stopTalkAudio(nTermID);
				} else if (nTalkType == 0) {
					sc.stopTalkVideo(nTermID);
				}
				long msgTime = System.currentTimeMillis();
				saveCallRegister(3, msgTime);
			} else if (nModeState == 8) {
				sc.leaveConf(nConfID);
			}
			finish();
			break;
		default:
			break;

		}
	}

	Runnable callinglist = new Runnable() {
		@Override
		public void run() {
			switch (nModeState) {
			case 0:
				finish();
				break;
			case 2:
				if (nTalkType == 1) {
					sc.startTalkAudio(nTermID);
				} else if (nTalkType == 0) {
					sc.startTalkVideo(nTermID, null);
				}
				break;
			case 3:
				// Auto-answer and a forced call ID may both click Accept; the second click is
				// dropped by the isFinishing() check.
				if (sc.OnGetUsersetAutoAnswer())
					btnAccept.performClick();
				if (sc.m_sForceCallID.equals(nTermID)) {// 这个是之前存储的主叫终端ID值
					// Cleared so the forced answer applies to one call only.
					sc.m_sForceCallID = "";
					btnAccept.performClick();// 呼叫接听按钮点击
				}
				break;
			case 4: 
			case 7:
				finish();
				break;
			case 9:
				if (sc.OnGetUsersetAutoAnswer())
					btnAccept.performClick();
				if (sc.m_sForceConfID.equals(nConfID)) {
					sc.m_sForceConfID = "";
					btnAccept.performClick();// 呼叫接听按钮点击
				}
				break;
			case 8:
				if (nTalkType == 1) {
					sc.joinConfAudio(nConfID);
				} else if (nTalkType == 0) {
					sc.joinConfVideo(nConfID);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onMyLogicEvent(int nType, int eventCode, Object info) {
		// Sent through the handler so the event is handled on the thread that created the
		// activity.
		EventMsg myMsg = new EventMsg(eventCode, info);
		Message message = handler.obtainMessage(nType, myMsg);
		handler.sendMessage(message);
	}

	@Override
	public void onBackPressed() {
		// The call can only end through the buttons, the timeout or peer events.
		return; /* 屏蔽返回键 */
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending timeout and callinglist so neither runs after destroy.
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void finish() {
		// This can run more than once. The callback is detached here so no further events reach
		// this screen.
		super.finish();
		
		sc.onSetCallbackActivity(null);
		LogFile.i(TAG, "finish()");
		if (!sc.OnGetUsersetAutoAnswer())
			sc.talkSoundStop();
		if(bAudioHandsFree != sc.getAudioHandsFree()) 
			sc.setAudioHandsFree(false); // 设置当前音频输出方式
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Only event type 1 is handled; other types return false.
			if (msg.what == 1) {
				EventMsg eventMsg = (EventMsg) msg.obj;
				switch (eventMsg.eventCode) {
				case 4097:
					TermSDKDef.IMediaController.MediaEventInfo mediaInfo = (TermSDKDef.IMediaController.MediaEventInfo) eventMsg.info;
					// Only the reply from the called terminal counts; replies from other terminals
					// are ignored.
					if (mediaInfo.msgFrom.equals(nTermID)) {
						if (mediaInfo.acceptResp) {
							Toast.makeText(CallingActivity.this, nTermID + "已同意您发出的邀请！", Toast.LENGTH_SHORT).show();
							long msgTime = System.currentTimeMillis();
							saveCallRegister(2, msgTime);
							Bundle bundle = new Bundle();
							bundle.putString("nTermID", nTermID);
							bundle.putInt("nTalkType", nTalkType);
							bundle.putLong("msgTime", msgTime);
							// The talk screen is always opened as the caller, mode 2.
							bundle.putInt("nModeState", 2);
							Intent intent = new Intent();
							intent.putExtras(bundle);
							intent.setClass(CallingActivity.this, TalkActivity.class);
							startActivity(intent);
							finish();
							return true;
						} else {
							Toast.makeText(CallingActivity.this, nTermID + "拒绝了您发出的邀请！",
									Toast.LENGTH_SHORT).show();
							LogFile.e(TAG, "msgFrom:" + mediaInfo.msgFrom + " nTermID:" + nTermID);
							long msgTime = System.currentTimeMillis();
							saveCallRegister(3, msgTime);
							if (!sc.OnGetUsersetAutoAnswer())
								sc.talkSoundStop();
							finish();
							return true;
						}
					}
					break;
				case 4098:
					mediaInfo = (TermSDKDef.IMediaController.MediaEventInfo) eventMsg.info;
					if (mediaInfo.msgFrom.equals(nTermID)) {
						Toast.makeText(CallingActivity.this, "终端" + nTermID + "取消了对您的邀请！",
								Toast.LENGTH_SHORT).show();
						finish();
						return true;
					}
					LogFile.e(TAG, "msgFrom:" + mediaInfo.msgFrom + " nTermID:" + nTermID);
					break;
				case 4100:
					mediaInfo = (TermSDKDef.IMediaController.MediaEventInfo) eventMsg.info;
					// Unlike 4098, this case also records the call as type 1.
					if (mediaInfo.msgFrom.equals(nTermID)) {
						Toast.makeText(CallingActivity.this, "终端" + nTermID + "取消了对您的邀请！",
								Toast.LENGTH_SHORT).show();
						long msgTime = System.currentTimeMillis();
						saveCallRegister(1, msgTime);
						addMissedSystemMsg();
						finish();
						return true;
					}
					LogFile.e(TAG, "msgFrom:" + mediaInfo.msgFrom + " nTermID:" + nTermID);
					break;
				case 8197:
					TermSDKDef.IConfController.ConfEventInfo confInfo = (TermSDKDef.IConfController.ConfEventInfo) eventMsg.info;
					String msgFrom = confInfo.conf.getConfInfo().getID();
					// Matched by conference ID, not terminal ID.
					if (msgFrom.equals(nConfID)) {
						Toast.makeText(CallingActivity.this, "会议室" + nConfID + "取消了对您的邀请！",
								Toast.LENGTH_SHORT).show();
						addMissedSystemMsg();
						finish();
						return true;
					} else {
						LogFile.e(TAG, "msgFrom:" + msgFrom + " nTermID:" + nTermID);
						break;
					}
				default:
					break;
				}
			} else if (msg.what == MSG_DELAY_EXIT) {
				// Reuses the button paths so the timeout gets the same SDK call, record and
				// cleanup as a user click.
				if (nModeState == 2 || nModeState == 8) {
					btnCancelCall.performClick();
				} else {
					addMissedSystemMsg(); // 来电或邀请无人接听
					btnRefuse.performClick();
				}
				return true;
			}
			return false;
		}
	});

	class playCompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			swSystemConfigure sc = swSystemConfigure.getInstance();
			// Only these tones close the screen when they finish; any other media is ignored.
			switch (sc.getMediaId()) {
			case R.raw.calling:
				finish();
				break;
			case R.raw.busydu:
				finish();
				break;
			case R.raw.userbusy:
				finish();
				break;
			case R.raw.notconnected:
				finish();
				break;
			default:
				break;
			}
		}
	}
	
    boolean bAudioHandsFree = false;
}
