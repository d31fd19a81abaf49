/*
 * Selects the audio output route (1 handset, 2 speaker, 3 Bluetooth) and handles mute and codec
 * calls through the TApi capture, render and mixer lists. The constructor works out a hardware
 * family from build strings, saves the AudioManager mode and speakerphone state, and switches to
 * communication mode; release stops the audio objects and restores that saved state.
 * setAudioOutDev does each switch, and on its first call registers scoAudioStateUpdReceiver, whose
 * plug and Bluetooth broadcasts call setAudioOutDev again.
 */
package ics.termsdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

import com.valdaza.sdk.TApi;

import ics.pub.LogFile;
import ics.pub.PubCfg;
import ics.pub.PubFun;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

public class AudioController implements TermSDKDef.IAudioController {
	final public static String tag = "AudioController";

	/**
	 * Owning SDK; it must be non-null for the constructor to fetch AudioManager, and its event
	 * callback announces each route change.
	 */
	private TermSDKImp mSdkImp = null;

	/**
	 * Reported by getAudioMute; forced true while no capture device exists.
	 */
	private boolean mCapMute = false;
	private boolean mPlayMute = false;
	/**
	 * Stays null without an SDK or app context; setAudioOutDev then returns -3 and getAudioOutDev
	 * reports speaker.
	 */
	private AudioManager mAudioManager = null;
	/**
	 * Last route stored by setAudioOutDev; 0 until the first successful switch, so
	 * getCurAudioOutDevType asks AudioManager instead.
	 */
	private int mAudioOutDevType = 0;
	/**
	 * Captured before the constructor changes them, so release can put them back.
	 */
	private int mOldAudioMode = AudioManager.MODE_NORMAL;
	private int mOldRingerMode = AudioManager.RINGER_MODE_NORMAL;
	private boolean mOldIsSpeakerPhoneOn = false;

	/**
	 * True while the receiver is registered; stops double registration and tells release to
	 * unregister.
	 */
	private boolean bPlugReceiver = false;
	private String mLastRecvBroadAction = "";

	/**
	 * Selects special routing branches; setAudioOutDev or a handset broadcast can change it later.
	 */
	private int mDevHWType = DevHWType.Comm;
	
	AudioController(TermSDKImp sdkImp) {
		mSdkImp = sdkImp;

		String model = android.os.Build.MODEL;
		String manu = android.os.Build.MANUFACTURER;
		String product = Build.PRODUCT;
		LogFile.i(tag, "model = " + model + ", manu = " + manu + ", product = " + product);		
		// Checks run in order and a later match overwrites an earlier one; case is ignored, so a
		// manufacturer of ROCKCHIP still yields DevHWType.StarNet.
		if ((manu != null && manu.compareToIgnoreCase("CL310A") == 0) || (product != null && product.compareToIgnoreCase("CL310A") == 0)) {
			mDevHWType = DevHWType.YunDu;
		}
		if (manu != null && manu.compareToIgnoreCase("rockchip") == 0) {
			mDevHWType = DevHWType.StarNet;
		}
		if (manu != null && manu.compareToIgnoreCase("ust") == 0) {
			mDevHWType = DevHWType.QCUSTB300;
		}
		
		
		if (mSdkImp != null && PubCfg.appContext != null) {
			mAudioManager = (AudioManager) PubCfg.appContext.getSystemService(Context.AUDIO_SERVICE);
			mOldAudioMode = mAudioManager.getMode();
			mOldRingerMode = mAudioManager.getRingerMode();
			mOldIsSpeakerPhoneOn = mAudioManager.isSpeakerphoneOn();
		}

		// This family also routes through vendor AudioManager methods: outputs are logged, HDMI
		// forcing is cleared and speaker is chosen as output.
		if (mDevHWType == DevHWType.StarNet) {
			
			String ouputDevice = getSupportDevices();
			LogFile.i(tag, "ouputDevice " + ouputDevice);

			AudioDevOutput outdev = new AudioDevOutput();
			outdev.forceRouteHDMI(false);
			
			setChooseDevices("speaker", true);
		}
			
		if (mAudioManager != null) {
			mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		}
	}

	public void release() {

		// Unregistering a receiver that was never registered throws IllegalArgumentException,
		// hence the flag check.
		if (bPlugReceiver) {
			if (PubCfg.appContext != null) {
				PubCfg.appContext.unregisterReceiver(scoAudioStateUpdReceiver);
			}
			bPlugReceiver = false;
		}

		TApi.mainAudioMixer.stop();

		for (int i = 0; i < TApi.audioCaptures.size(); i++) {
			TApi.audioCaptures.get(i).stop();
		}
		for (int j = 0; j < TApi.audioRenders.size(); j++) {
			TApi.audioRenders.get(j).stop();
		}

		// After the manager is dropped here, setAudioOutDev returns -3.
		if (mAudioManager != null) {
			mAudioManager.setSpeakerphoneOn(mOldIsSpeakerPhoneOn);
			mAudioManager.setMode(mOldAudioMode);

			mAudioManager = null;
		}

	}
	
	@Override
	public void setPlayModeStreamType(int streamType, int changeSystemStreamType) {
	
	}
	
	@Override
	public void setAudioMute(boolean isMute) {
		// With no first capture device the local flag is forced true while PubCfg still gets the
		// requested value, so getAudioMute can differ from PubCfg.mAudioCapMute.
		if (TApi.audioCaptures.size() == 0 || TApi.audioCaptures.get(0) == null) {
			mCapMute = true;
		}
		else {
			mCapMute = isMute;
		}
		PubCfg.mAudioCapMute = isMute;
	}

	@Override
	public boolean getAudioMute() {
		return mCapMute;
	}

	@Override
	public void setAudioCapDev(boolean bRun) {
		// Only the first capture entry is toggled; an empty list or null entry makes this a no-op.
		if (TApi.audioCaptures.size() == 0 || TApi.audioCaptures.get(0) == null) return ;
		if (bRun == false) {
			TApi.audioCaptures.get(0).stop();
		}
		else {
			TApi.audioCaptures.get(0).start();
		}
	}

	@Override
	public void setAudioPlayDev(boolean bRun) {
		// Same rule as setAudioCapDev, for the first render entry.
		if (TApi.audioRenders.size() == 0 || TApi.audioRenders.get(0) == null) return ;
		if (bRun == false) {
			TApi.audioRenders.get(0).stop();
		}
		else {
			TApi.audioRenders.get(0).start();
		}
	}

	@Override
	public void setAudioPlayMute(boolean isMute) {
		if (TApi.audioRenders.size() == 0 || TApi.audioRenders.get(0) == null) {
			mPlayMute = true;
		}
		else {
			mPlayMute = isMute;
		}
		PubCfg.mAudioPlayMute = isMute;
	}

	@Override
	public boolean getAudioPlayMute() {
		return mPlayMute;
	}
	
	public static class DevHWType {
		public static final int Comm = 0;		
		public static final int YunDu = 1;
		public static final int StarNet = 2;
		public static final int QCUSTB300 = 3;		
	}

	// devType: 1 = receiver/handset, 2 = speaker, 3 = bluetooth headset
	@SuppressWarnings("deprecation")
	@Override
	public int setAudioOutDev(int devType) {
		// Returns 0 on success, -4 with no render device, -3 without AudioManager, -2 for an
		// unknown devType; the stored type goes to onAudioEvent(28672) in iMsg.
		LogFile.i(tag, "setAudioOutDev devType = " + devType);
		// Registration runs once, before the early returns, so even a failing call starts
		// listening for plug and Bluetooth events.
		if (bPlugReceiver == false && PubCfg.appContext != null) {
			bPlugReceiver = true;

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.intent.action.HEADSET_PLUG"); // 有线耳机
			intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);// 蓝牙耳机开关状态
			intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);// 蓝牙开关状态
			intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		    intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		    intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

		    intentFilter.addAction("telpo.intent.action.HANDLE_PLUG");
		    intentFilter.addAction("telpo.intent.action.HANDSFREE_KEY"); 
		    
		    intentFilter.addAction("com.starnet.phone.action.HANDSET"); 
		    
		    PubCfg.appContext.registerReceiver(scoAudioStateUpdReceiver, intentFilter);
		}

		if (TApi.audioRenders.size() == 0 || TApi.audioRenders.get(0) == null) return -4; //没打开音频播放设备, 不让切
		
		if (mAudioManager == null) {
			return -3;
		}
		boolean bheadsetOn = mAudioManager.isSpeakerphoneOn();

		// Vendor devices are picked by name for output and input; speaker pairs speaker output
		// with handfree input.
		if (mDevHWType == DevHWType.StarNet) {
			if (devType == 1) {
				setChooseDevices("handset", true);
				
				setChooseDevices("handset", false);
			}
			else if (devType == 2) {
				setChooseDevices("speaker", true);
				
				setChooseDevices("handfree", false);
			}
			else if (devType == 3) {
				setChooseDevices("headset", true);
				
				setChooseDevices("headset", false);
			}
		}
		
		// Example: devType 1 while an A2DP device is connected makes getAudioOutDev return 3, so
		// the call routes to Bluetooth instead of the handset.
		if (devType == 1) {
			int nCurDev = getAudioOutDev();
			if (3 == nCurDev) {
				devType = 3;
			}
		}

		// Leaving Bluetooth, say stored 3 and new 2, turns SCO off before the new route is
		// applied.
		if (mAudioOutDevType == 3 && devType != 3) {
	        mAudioManager.setBluetoothScoOn(false); 
	        mAudioManager.stopBluetoothSco();
		}
		
		if (devType == 2) {
			mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			mAudioManager.setSpeakerphoneOn(true);
		}
		else if (devType == 3) {							
	        mAudioManager.startBluetoothSco();						
	        mAudioManager.setBluetoothScoOn(true);
	        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			mAudioManager.setSpeakerphoneOn(false);
		}
		else if (devType == 1) {

			// No handset route on this family: the speaker is used and the stored type becomes 2.
			if (mDevHWType == DevHWType.YunDu) {
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				mAudioManager.setSpeakerphoneOn(true);						
				devType = 2;
			}				
			else {
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				mAudioManager.setSpeakerphoneOn(false);
				// If speakerphone stays on after being switched off, the device is treated as
				// DevHWType.YunDu from then on and the speaker left on, though the stored type
				// stays 1.
				boolean bIsSpeakerphoneOn = mAudioManager.isSpeakerphoneOn();
				if (bIsSpeakerphoneOn) {
					mDevHWType = DevHWType.YunDu;
					mAudioManager.setSpeakerphoneOn(true);
				}
			}			
		}
		else {
			return -2;//不支持的设备
		}

		bheadsetOn = mAudioManager.isSpeakerphoneOn();
		mAudioOutDevType = devType;

		// Listeners get the final type, which may differ from the request (1 turned into 3 or 2).
		TermSDKDef.EventInfo e = new TermSDKDef.EventInfo();
		e.iMsg = mAudioOutDevType;
		mSdkImp.getEventCallback().onAudioEvent(28672, e);
		
		LogFile.i(tag, "setAudioOutDev out, devType = " + devType);

		
		return 0;
	}
	
	@Override
	public int getCurAudioOutDevType() {
		// Before any switch, the route comes from AudioManager: speakerphone gives 2, SCO gives 3,
		// anything else or a null manager gives 1.
		if (mAudioOutDevType != 0) {
			return mAudioOutDevType;
		}
		else {
			if (mAudioManager != null) {
				if (mAudioManager.isSpeakerphoneOn()) {
					return 2;
				}
				else if (mAudioManager.isBluetoothScoOn()) {
					return 3;
				}
				else {
					return 1;
				}
			}
			else {
				return 1;
			}
		}
	}

	@Override
	public void setAudioCapSource(int captureSource) {

	}

	@Override
	public int getAudioCapSource() {
		return 0;
	}

	@Override
	public void setAudioOutVolume(int leftVolume, int rightVolume) {

	}

	@Override
	public void setAudioOutVolume(int minVolume, int maxVolume, boolean isUse, int option, int type) {

	}

	@Override
	public int getAudioOutVolume(int streamType, boolean isUse) {
		return 0;
	}

	@Override
	public int getAudioOutVolume(int streamType) {
		return 0;
	}

	@Override
	public void setAudioInVolume(int leftVolume, int rightVolume) {

	}

	@Override
	public int getAudioInVolume(int type) {
		return 0;
	}

	@Override
	public void setEnableAEC(boolean enableMode) {
	
	}

	@Override
	public int setAudioEncType(int audioEncTyte) {
		
		return 0;
	}

	@Override
	public int setAudioFEC(int fecRate) {
		// The TApi result is only logged; 0 is always returned.
		int nRet = TApi.SetNetFECLevel(fecRate, 2);
		LogFile.i("AudioController", "setAudioFEC " + fecRate + ", ret = " + nRet);
		return 0;
	}

	@Override
	public int setAudioEncBandwidth(int audioEncBandwidth) {
		
		return 0;
	}

	@Override
	public void loopAudio(boolean enableMode) {
		
	}

	@Override
	public boolean isAudioLoop() {
		
		return false;
	}

	@Override
	public int GetCodecPriority(int codec) {		
		return TApi.GetAudioCodecPriority(codec);
	}

	@Override
	public int SetCodecPriority(int codec, int priority) {
		return TApi.SetAudioCodecPriority(codec, priority);
	}

	@Override
	public int MixAudio(int bOpen) {
		return TApi.SetAudioMixMode(bOpen);
	}

	
	private BroadcastReceiver scoAudioStateUpdReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) return ;
			String action = intent.getAction();
			LogFile.i("AudioManager " + "BroadcastReceiver", action);
			// After an ACL connect a separate thread waits 3000 ms before switching to Bluetooth,
			// keeping the delay off the receiver; exceptions are only logged.
			if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
			
				new Thread(new Runnable() {
					@Override
					public void run() {
						LogFile.i("AudioManager " + "BroadcastReceiver", "setAudioOutDev in");
						try {
							PubFun.sleep(3000);
							setAudioOutDev(3);
						} catch (Exception e) {
							LogFile.i("AudioManager " + "BroadcastReceiver", "setAudioOutDev exception" + e.toString());
						}
						LogFile.i("AudioManager " + "BroadcastReceiver", "setAudioOutDev out");						
					}
			       
				}).start();		

			}
			else if(action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
				setAudioOutDev(2);
			}	
	
			else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				// Only Bluetooth turning off changes the route, to speaker; turning on just logs.
				int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);									
				switch (blueState) {
				case BluetoothAdapter.STATE_OFF:
					LogFile.i("AudioManager " + "BroadcastReceiver", "STATE_OFF 手机蓝牙关闭");	
					setAudioOutDev(2);
					break;
				case BluetoothAdapter.STATE_ON:						
					LogFile.i("AudioManager " + "BroadcastReceiver", "STATE_ON 手机蓝牙开启");					
					break;
				default:
					break;
				}
			}
			else if(action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
				int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.ERROR);
				LogFile.i("AudioManager " + "BroadcastReceiver", "blueState = " + blueState);
				switch (blueState) {
				case BluetoothProfile.STATE_CONNECTED:
				case BluetoothProfile.STATE_DISCONNECTED:
					break;
				case BluetoothAdapter.ERROR:
					mLastRecvBroadAction.equals(BluetoothDevice.ACTION_ACL_CONNECTED);
					break;
				}
			}
			
			else if(action.equals("android.intent.action.HEADSET_PLUG")) {				
                // Wired plug: state 0 selects speaker, 1 selects handset; an intent without the
                // state extra is ignored.
                if(intent.hasExtra("state")){
                     if(intent.getIntExtra("state", 0)==0){
                    	 setAudioOutDev(2);
                     }
                     else if(intent.getIntExtra("state", 0)==1){
                    	 setAudioOutDev(1);
                     }
                }
			}
			
		    else if(action.equals("telpo.intent.action.HANDLE_PLUG")) {		    	
		    	// Same mapping for this handle broadcast; other state values do nothing.
		    	int state =  intent.getIntExtra("state", 0);
		    	if (state == 1) {
		    		setAudioOutDev(1);
		    	}
		    	else if (state == 0) {
		    		setAudioOutDev(2);
		    	}		    	
		    }	
		    
			else if (action.equals("telpo.intent.action.HANDSFREE_KEY")) {
				intent.getIntExtra("state", 0);
			}	
			
			else if(action.equals("com.starnet.phone.action.HANDSET")) {		
				// Marks the device as DevHWType.StarNet and uses the opposite mapping: state 1
				// selects speaker, 0 handset.
				mDevHWType = DevHWType.StarNet;
		    	int state =  intent.getIntExtra("state", 0);
		    	if (state == 1) {
		    		setAudioOutDev(2);
		    	}
		    	else if (state == 0) {
		    		setAudioOutDev(1);
		    	}		    	
		    }
			// Recorded after every action, whichever branch ran.
			mLastRecvBroadAction = action;	
		}
	};

	
	/**
	 * Priority: 3 if an A2DP, headset or health profile is connected on an enabled adapter, then 2
	 * for speakerphone, 1 for a wired headset, else 2.
	 */
	public int getAudioOutDev() {
		if (mAudioManager == null) {
			return 2;
		}
		int nMode = mAudioManager.getMode();
		boolean bSpealerOn = mAudioManager.isSpeakerphoneOn();
		boolean bheadsetOn = mAudioManager.isWiredHeadsetOn();
		LogFile.i("AudioManager " + "getheadsetStatsu", "nMode = " + nMode + ", bSpealerOn = " + bSpealerOn + ", bheadsetOn = " + bheadsetOn);

		
		final BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();

		if ( ba!= null && BluetoothAdapter.getDefaultAdapter().isEnabled() ) { 
			int nA2DP = ba.getProfileConnectionState(BluetoothProfile.A2DP); 
			int nHeadset = ba.getProfileConnectionState(BluetoothProfile.HEADSET); 
			int nHealth = ba.getProfileConnectionState(BluetoothProfile.HEALTH); 
			int nState = -1 ;									
			if (nA2DP == BluetoothProfile.STATE_CONNECTED) { 
				nState = nA2DP; 			       
			} 
			else if (nHeadset == BluetoothProfile.STATE_CONNECTED) { 
				nState = nHeadset; 
			} 
			else if (nHealth == BluetoothProfile.STATE_CONNECTED) { 
				nState = nHealth; 			               
			} 		
			if ( nState != -1 ) {
				return 3;
			}						
		}  


		boolean isSpeak = false;
		
		if (mAudioManager.isSpeakerphoneOn())	{
			isSpeak = true;
		}		
		if (isSpeak == true) {		
			return 2;
		}
		
		if (mAudioManager.isWiredHeadsetOn()) {
			return 1;
		}
		
		return 2;
	}
	
	/**
	 * Calls getSupportedOutputDevices on a reflectively built AudioManager; any failure leaves an
	 * empty string, which the caller only logs.
	 */
	private String getSupportDevices() {
		String outputDev = "";
		try {
		    @SuppressWarnings("rawtypes")
			Class audioService = Class.forName("android.media.AudioManager");        
		    Constructor[] cons = audioService.getDeclaredConstructors();
		    Constructor cr=null;
		    // Uses the first declared constructor with one parameter, or the last if none has one,
		    // called with the app context.
		    for(int i=0;i<cons.length;i++){
		    	cr = cons[i];
		        Type clazz[] = cr.getGenericParameterTypes();
		        if(clazz.length==1){
		            break;
		        }
		    }
		    cr.setAccessible(true);   
		    Object audioManager0bj  = cr.newInstance(PubCfg.appContext);

		    @SuppressWarnings("rawtypes")
		    Class cla = audioManager0bj.getClass();
		    try {		        
		        Method mtd = cla.getDeclaredMethod("getSupportedOutputDevices", String.class);       
		        mtd.setAccessible(true);
				outputDev = (String) mtd.invoke(audioManager0bj);			        
		    }
		    catch(java.lang.NoSuchMethodException e){
		    }
			}catch (Exception e) {	
		}	
		return outputDev;
	}	



	/**
	 * Calls setUserChosenOutputDevice, or setUserChosenInputDevice when bOutput is false, on a
	 * fresh reflective AudioManager; failures are only logged, so callers never see an error.
	 */
	private void setChooseDevices(String devices, boolean bOutput) {
		if(devices == null)
			return;
		try {
		    @SuppressWarnings("rawtypes")
			Class audioService = Class.forName("android.media.AudioManager");        
		    Constructor[] cons = audioService.getDeclaredConstructors();
		    Constructor cr=null;
		    for(int i=0;i<cons.length;i++){
		    	cr = cons[i];
		        Type clazz[] = cr.getGenericParameterTypes();
		        if(clazz.length==1){
		            break;
		        }
		    }
		    cr.setAccessible(true);   
		    Object audioManager0bj  = cr.newInstance(PubCfg.appContext);

		    @SuppressWarnings("rawtypes")
		    Class cla = audioManager0bj.getClass();		    

	        String methodName = "setUserChosenOutputDevice";
	        if (bOutput == false) {
	        	methodName = "setUserChosenInputDevice"; 
	        }
	        Method mtd = cla.getDeclaredMethod(methodName, String.class);        
	        mtd.setAccessible(true);
	        mtd.invoke(audioManager0bj, devices);	     
			}catch (Exception e) {
				LogFile.i(tag, "set choose device failed;" + e.toString());
		}	
	}	


	
	
}
