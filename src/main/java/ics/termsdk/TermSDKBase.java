/*
 * Declares the abstract front of the terminal SDK: init takes an Android Context, an event
 * callback, two display views and an opaque parameter and returns an int code, plus release and
 * one getter per feature controller. Subclasses supply all behavior.
 */
package ics.termsdk;

import android.content.Context;
import android.view.View;

import ics.termsdk.TermSDKDef.IAppStateController;
import ics.termsdk.TermSDKDef.IAudioController;
import ics.termsdk.TermSDKDef.IConfController;
import ics.termsdk.TermSDKDef.IConfigController;
import ics.termsdk.TermSDKDef.IGroupController;
import ics.termsdk.TermSDKDef.IIMController;
import ics.termsdk.TermSDKDef.IMapController;
import ics.termsdk.TermSDKDef.IMediaController;
import ics.termsdk.TermSDKDef.IPoCController;
import ics.termsdk.TermSDKDef.IUAController;
import ics.termsdk.TermSDKDef.IVideoController;

public abstract class TermSDKBase {
	/**
	 * TermSDK初始化
	 *   这是sdk{IXXXController}的载体，用户可直接通过它访问sdk的各个功能
	 *   context        ：    android util
	 *   callback       ：    回调接口，回调函数参考TermSDKDef.IEventCallback
	 *   localVideoView ：    本地和副码流共用display
	 *   remoteVideoView：    主码流display
	 */
	public abstract int init(Context context,TermSDKDef.IEventCallback callback ,View localVideoView,View remoteVideoView , Object param);
	
	/**
	 * TermSDK资源释放
	 */
	public abstract void release();
	
	
	// 获取TermSDK的接口
	
	/**
	 * SDK一般信息获取和配置
	 */
	public abstract IConfigController getConfigController();
	
	/**
	 * Returns the app-state controller.
	 */
	public abstract IAppStateController getAppStateController();
	
	
	/**
	 * 登录，注册，账户状态等
	 */
	public abstract IUAController getUAController();

	/**
	 * 即时消息
	 */
	public abstract IIMController getIMController(); 
	
	/**
	 * 会议
	 */
	public abstract IConfController getConfController();
	
	/**
	 * 组控制（组通话和应急）
	 */
	public abstract IGroupController getMarshalController();
	
	/**
	 * 音频相关（音频变声接口等）
	 */
	public abstract IAudioController getAudioController();
	
	
	/**
	 * 媒体控制（媒体监听，媒体请求等P2P相关）
	 */

	public abstract IMediaController getMediaController();

	/**
	 * Returns the video controller.
	 */
	public abstract IVideoController getVideoController();

	/**
	 * PoCController in this package implements IPoCController and can serve as the returned
	 * object.
	 */
	public abstract IPoCController getPoCController();

	/**
	 * Returns the map controller.
	 */
	public abstract IMapController getMapController();
}
