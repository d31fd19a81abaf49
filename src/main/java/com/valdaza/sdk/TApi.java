package com.valdaza.sdk;

import android.graphics.Rect;
import android.util.Log;
import android.util.Size;
import android.view.SurfaceView;

public final class TApi {

    public static Terminal Self = null;
    public static TerminalList terms = new TerminalList();
    public static ConferenceRoomList rooms = new ConferenceRoomList();

    /**
     * The type codes here must match the mapping in MediaDeviceList.get: 6 for capture, 10 for
     * render, 5 for camera.
     */
    public static MediaDeviceList<AudioCapture> audioCaptures = new MediaDeviceList<>(6);
    public static MediaDeviceList<AudioRender> audioRenders = new MediaDeviceList<>(10);
    public static MediaDeviceList<VideoCamara> videoCamaras = new MediaDeviceList<>(5);
    public static VideoMixer camaraMixer = new VideoMixer();
    public static VideoMixer mainVideoMixer = new VideoMixer();
    public static AudioMixer mainAudioMixer = new AudioMixer();
    public static AudioNet audioNet = new AudioNet();
    public static VideoNet videoNet = new VideoNet();

    public static AudioCapture curAudioIn = null;
    public static AudioRender curAudioOut = null;
    public static int curMainVideoChannel = 0;

    public static FileServer FS = null;

    public static DataCenter DMC = null;

    private static final TerminalService.INetClient _ctx = TerminalService.INetClient.getInstance();
    private static final NetClientCallback _ctxcb = new NetClientCallback();

    /**
     * Must stay below _ctx and _ctxcb, because the constructor uses both and static fields are set
     * up in text order. Self is set to null earlier in that order, so the Terminal the constructor
     * stores in Self is the value that remains.
     */
    private static final TApi _api = new TApi();


    /**
     * This is a plain field write on the shared callback object. Passing null silences
     * connection-state callbacks.
     */
    public static void setNetClientEventListener(NetClientEventListener netClientEventListener) {
        _ctxcb.netClientEventListener = netClientEventListener;
    }

    public static void setMediaServiceEventListener(MediaServiceEventListener mediaServiceEventListener) {
        _ctxcb.mediaServiceEventListener = mediaServiceEventListener;
    }

    public static void setTerminalEventListener(TerminalEventListener terminalEventListener) {
        _ctxcb.terminalEventListener = terminalEventListener;
    }

    public static void setCallEventListener(CallEventListener callEventListener) {
        _ctxcb.callEventListener = callEventListener;
    }

    public static void setConferenceEventListener(ConferenceEventListener conferenceEventListener) {
        _ctxcb.conferenceEventListener = conferenceEventListener;
    }

    //媒体事件回调接口
    public interface MediaServiceEventListener {
        public void OnVideoTextRollEvent(MediaDevice dev, int ev);

        public void OnMediaDeviceAdded(MediaDevice dev);

        public void OnMediaDeviceRemove(MediaDevice dev);
    }

    //网络连接状态回调接口
    public interface NetClientEventListener {
        void OnConnectionStateChange(int event, int param);
    }

    //终端事件回调接口
    public interface TerminalEventListener {
        void OnTerminalEventDirect(long hterm, int ev, Object param);

        void OnTerminalAdded(Terminal term);

        void OnTerminalRemove(Terminal term);

        void OnTerminalInfoChange(Terminal term, long param);

        void OnPrevBatchTerminalInfoChange(int param);

        void OnPostBatchTerminalInfoChange();

        void OnInBatchTerminalInfoChange(Terminal term, long param, int index);
    }

    //呼叫事件回调接口
    public interface CallEventListener {
        public void OnCallEventDirect(long hcall, int ev, Object param);

        public void OnCallCreateByPeer(TerminalCall call, int iCallType, Terminal peer, TerminalService.NETCALL_CONNECT_INFO info);

        public void OnCallCreateByRefer(TerminalCall call, int iCallType, Terminal peer, TerminalService.NETCALL_CONNECT_INFO info, Terminal refer);

        public void OnCallCreateBySelf(TerminalCall call, int iCallType, Terminal peer, TerminalService.NETCALL_CONNECT_INFO info);

        public void OnCallAcceptByPeer(TerminalCall call, int iCallType, Terminal peer);

        public void OnCallAcceptBySelf(TerminalCall call, int iCallType, Terminal peer);

        public void OnCallConnectionChanged(TerminalCall call, int iCallType, Terminal peer, TerminalService.NETCALL_CONNECT_INFO info);

        public void OnCallChangeByPeer(TerminalCall call, int iCallType, Terminal peer, TerminalService.NETCALL_CONNECT_INFO info);

        public void OnCallChangeBySelf(TerminalCall call, int iCallType, Terminal peer, TerminalService.NETCALL_CONNECT_INFO info);

        public void OnCallCloseByPeer(TerminalCall call, int iCallType, Terminal peer, int reason);

        public void OnCallCloseeBySelf(TerminalCall call, int iCallType, Terminal peer, int reason);
    }

    //会议事件回调接口
    public interface ConferenceEventListener {
        public void OnConferenceRoomDirect(long hconf, int ev, Object param);

        public void OnConferenceRoomAdded(ConferenceRoom room);

        public void OnConferenceRoomRemove(ConferenceRoom room);

        public void OnConferenceStart(ConferenceRoom room);

        public void OnConferenceStop(ConferenceRoom room);

        public void OnConferenceMemberAdded(ConferenceRoom room, ConferenceMember member);

        public void OnTerminaRequestEnter(ConferenceRoom room, Terminal term, TerminalService.CONF_REQUEST_MEMBER_CONNECTION_PARAM cmp);

        public void OnConferenceMemberRemove(ConferenceRoom room, ConferenceMember member);

        public void OnConferenceMemberEnter(ConferenceRoom room, ConferenceMember member);

        public void OnConferenceMemberLeave(ConferenceRoom room, ConferenceMember member);

        public void OnConferenceMemberMediaChange(ConferenceRoom room, ConferenceMember member);

        public void OnConferenceMemberGourpChange(ConferenceRoom room, ConferenceMember member);
    }

    /**
     * Holds one nullable listener per event group. Setting a listener to null makes that group's
     * handler return early and skip its wrappers.
     */
    private static class NetClientCallback implements TerminalService.INetClientCallback {

        public MediaServiceEventListener mediaServiceEventListener = null;
        public NetClientEventListener netClientEventListener = null;
        public TerminalEventListener terminalEventListener = null;
        public CallEventListener callEventListener = null;
        public ConferenceEventListener conferenceEventListener = null;


        public NetClientCallback() {
        }

        @Override
        public void OnMediaDeviceEvent(long hDev, int ev, Object param) {
            Log.i("TAPI", "OnMediaDeviceEvent");
            if (mediaServiceEventListener == null) return;
            MediaDevice dev = new MediaDevice();
            dev.setHandle(hDev);
            switch (ev) {
                case 0:
                    mediaServiceEventListener.OnMediaDeviceAdded(dev);
                    break;
                case 1:
                    mediaServiceEventListener.OnMediaDeviceRemove(dev);
                    break;
                // The text-roll callback always gets 0 as its event value, whatever param holds.
                case 65537:
                    mediaServiceEventListener.OnVideoTextRollEvent(dev, 0);
                    break;
            }
        }

        @Override
        public void OnNetClientEvent(int ev, Object param) {
            Log.i("TAPI", "OnNetClientEvent");
            // intVal needs param to be an Integer or null, even for event codes that are not
            // forwarded.
            int iParam = TApi.intVal(param);
            switch (ev) {
                case 0:
                case 1:
                case 2:
                    // Only events 0, 1 and 2 reach the listener. Other codes are dropped.
                    if (netClientEventListener != null)
                        netClientEventListener.OnConnectionStateChange(ev, TApi.intVal(param));
                    break;
            }
        }

        @Override
        public void OnTerminalEvent(long hTerm, int ev, Object param) {
            // longVal is called before the listener check, so param must be a Long or null even
            // when no listener is set. Any other type throws ClassCastException here.
            Log.i("TAPI", "OnTerminalEvent:ev=" + ev + ",param=" + TApi.longVal(param));
            if (terminalEventListener == null) return;

            // Every event reaches the direct callback first, with the raw handle and param,
            // including codes that the switch below does not map.
            terminalEventListener.OnTerminalEventDirect(hTerm, ev, param);

            Terminal term = new Terminal();
            term.setHandle(hTerm);

            switch (ev) {
                case 0:
                    // The new terminal's order is taken as the last index of the current terminal
                    // list. If the list is empty this gives -1, and getmOrder then searches for
                    // the order later.
                    term.mOrder = terms.size() - 1;
                    terminalEventListener.OnTerminalAdded(term);
                    break;
                case 1:
                    terminalEventListener.OnTerminalRemove(term);
                    break;
                case 2:
                    // A negative index means no batch is open, so the change is reported as a
                    // single update. Inside a batch each item gets its position: the first event 2
                    // after event 3 gets index 0, the next one 1, and so on.
                    if (_iBatchTerminalInfoIndex < 0)
                        terminalEventListener.OnTerminalInfoChange(term, TApi.longVal(param));  //普通
                    else {
                        terminalEventListener.OnInBatchTerminalInfoChange(term, TApi.longVal(param), _iBatchTerminalInfoIndex); //批量
                        _iBatchTerminalInfoIndex += 1;
                    }
                    break;
                case 3:
                    _iBatchTerminalInfoIndex = 0;
                    terminalEventListener.OnPrevBatchTerminalInfoChange((int) TApi.longVal(param));
                    break;
                case 4:
                    terminalEventListener.OnPostBatchTerminalInfoChange();
                    // The reset comes after the post-batch callback, so that listener still sees
                    // the batch as open. Later event 2s go back to single updates.
                    _iBatchTerminalInfoIndex = -1;
                    break;
                case 7:
                    TerminalService.CUSTOM_MESSAGE_S msg = TerminalService.CUSTOM_MESSAGE_S.fromLong(TApi.longVal(param));
                    break;
                case 5:
                    TerminalService.CHAT_MESSAGE_S msg2 = TerminalService.CHAT_MESSAGE_S.fromLong(TApi.longVal(param));
                    break;
            }
        }

        /**
         * The wrappers built below are new objects for each event. Listeners should compare
         * handles, not object identity.
         */
        @Override
        public void OnNetCallEvent(long hCall, int ev, Object param) {
            Log.i("TAPI", "OnNetCallEvent,hCall=" + hCall + ",ev=" + ev);
            if (callEventListener == null) return;

            // A zero handle drops the event before any listener call, including the direct one.
            if (hCall == 0) return;

            callEventListener.OnCallEventDirect(hCall, ev, param);


            TerminalCall call = new TerminalCall();
            call.setHandle(hCall);
            Terminal peer = null;
            int dir = 0;
            int iCallType = 0;
            int iCallState = 0;

            if (hCall != 0) {
                peer = call.getPeer();
                dir = call.getDirection();
                iCallType = call.getType();
                iCallState = call.getState();
            }
            // connInfo is never assigned, so the create, change and connection callbacks always
            // get null for their info argument.
            TerminalService.NETCALL_CONNECT_INFO connInfo = null;
            Terminal refer = null;

            switch (ev) {
                case 0:
                    // A valid refer terminal takes priority over direction. A call created by
                    // refer is never also reported as created by self or by peer.
                    refer = call.getRefer();
                    if (refer.isVaild()) {
                        callEventListener.OnCallCreateByRefer(call, iCallType, peer, connInfo, refer);
                    } else {
                        // Direction 2 is handled as a call started by this side. Any other
                        // direction is treated as started by the peer.
                        if (dir == 2) {
                            callEventListener.OnCallCreateBySelf(call, iCallType, peer, connInfo);
                        } else {
                            callEventListener.OnCallCreateByPeer(call, iCallType, peer, connInfo);
                        }
                    }
                    break;
                case 5:
                    callEventListener.OnCallCloseByPeer(call, iCallType, peer, TApi.intVal(param));  //参数为关闭码
                    break;
                case 1:
                    // Because direction 2 means this side placed the call, an accept event on it
                    // must have come from the peer.
                    if (dir == 2)
                        callEventListener.OnCallAcceptByPeer(call, iCallType, peer);  //对端接受了呼叫
                    else
                        callEventListener.OnCallAcceptBySelf(call, iCallType, peer);  //自己接受了呼叫
                    break;
                case 2:
                    // Call state 131074 sends event 2 to the peer-change callback and event 3 to
                    // the self-accept callback. Any other state gets the opposite pair.
                    if (iCallState == 131074)
                        callEventListener.OnCallChangeByPeer(call, iCallType, peer, connInfo);  //对端要求修改
                    else
                        callEventListener.OnCallChangeBySelf(call, iCallType, peer, connInfo);
                    break;
                case 3:
                    if (iCallState == 131074)
                        callEventListener.OnCallAcceptBySelf(call, iCallType, peer);
                    else
                        callEventListener.OnCallAcceptByPeer(call, iCallType, peer);
                    break;
                case 4:
                    callEventListener.OnCallConnectionChanged(call, iCallType, peer, connInfo);
                    break;
            }
        }

        /**
         * Unlike the other handlers, this one writes no log line. It also calls the direct
         * callback before building the room wrapper.
         */
        @Override
        public void OnConfEvent(long hconf, int ev, Object param) {
            if (conferenceEventListener == null) return;
            conferenceEventListener.OnConferenceRoomDirect(hconf, ev, param);

            ConferenceRoom room = new ConferenceRoom();
            room.setHandle(hconf);
            switch (ev) {
                case 0:
                    conferenceEventListener.OnConferenceRoomAdded(room);
                    break;
                case 1:
                    conferenceEventListener.OnConferenceRoomRemove(room);
                    break;
                case 2:
                    TApi.longVal(param);
                    break;
                case 3:
                    ConferenceMember mm = ConferenceMember.fromHandle(TApi.longVal(param));
                    conferenceEventListener.OnConferenceMemberAdded(room, mm);
                    break;
                case 4:
                    mm = ConferenceMember.fromHandle(TApi.longVal(param));
                    conferenceEventListener.OnConferenceMemberRemove(room, mm);
                    break;
                case 5:
                    ConferenceMember.fromHandle(TApi.longVal(param));
                    break;
                case 7:
                    // For event 7, param must be a CONF_REQUEST_PARAM. Any other type throws
                    // ClassCastException here.
                    TerminalService.CONF_REQUEST_PARAM crp = (TerminalService.CONF_REQUEST_PARAM) param;
                    // The listener decides: it has the request from OnConferenceRoomDirect and
                    // answers it through the room (acceptRequest or rejectRequest).
                    Terminal term = new Terminal();
                    term.setHandle(crp.hterm);
                    conferenceEventListener.OnTerminaRequestEnter(room, term, (TerminalService.CONF_REQUEST_MEMBER_CONNECTION_PARAM) crp.param);
                    break;
                default:
                    break;
            }
        }


        /**
         * A static field, so all terminal events share one batch counter. Event 3 sets it to 0 and
         * event 4 sets it back to -1. While it is 0 or more, each event 2 is reported as a batch
         * item and the counter then goes up by one.
         */
        private static int _iBatchTerminalInfoIndex = -1;


    }


    /**
     * <p>设置网络传输模式。</p>
     *
     * @param netMode 传输模式
     * @return
     */
    public static int SetNetworkMode(int netMode) {
        return _ctx.ClientControl(16, netMode, null);
    }

    /**
     * <p>设置混音模式。</p>
     *
     * @param mode 混音模式
     * @return
     */
    public static int SetAudioMixMode(int mode) {
        return _ctx.ClientControl(17, mode, null);
    }

    /**
     * <p>
     * 设置本地绑定网络IP地址。
     * </p>
     *
     * @param ifaddr
     * @return
     */
    public static int BindLocalAddr(String ifaddr) {
        return _ctx.ClientControl(8, 0, ifaddr);
    }


    /**
     * <p>初始化媒体设备</p>
     *
     * @param mainWnd 主视频渲染窗口
     * @return 0=成功，其他=出错码
     * @category 系统初始化
     */
    public static int initMediaService(SurfaceView mainWnd) {
        // Both numbers are passed as 16 to the client.
        int err = _ctx.InitMedias(mainWnd, 16, 16);
        if (err != 0) return err;


        // The first capture and render devices become the current ones and are started. An empty
        // list leaves curAudioIn and curAudioOut null.
        if (audioCaptures.size() > 0) {
            curAudioIn = audioCaptures.get(0);
            curAudioIn.start();
        }
        if (audioRenders.size() > 0) {
            curAudioOut = audioRenders.get(0);
            curAudioOut.start();
        }

        // The mixer and net device handles are read only after a successful InitMedias. Before
        // that, they stay 0, and every method that uses videoNet.handle or audioNet.handle sends
        // 0.
        camaraMixer.setHandle(_ctx.GetVideoCapMixer());
        mainVideoMixer.setHandle(_ctx.GetVideoRenderMixer());
        mainAudioMixer.setHandle(_ctx.GetAudioRenderMixer());
        audioNet.setHandle(_ctx.GetAudioNetDevice());
        videoNet.setHandle(_ctx.GetVideoNetDevice());

        // err is always 0 at this point, because any failure returned early.
        return err;
    }


    /**
     * <p>释放媒体引擎。</p>
     */
    public static void ReleaseMediaService() {
        _ctx.ReleaseMedias();
    }

    /**
     * @return 设备支持的视频发送视格式列表
     * @category 视频编解码参数
     */
    public static VideoFormatSupportList GetVideoSendFormatSupportList() {
        // Uses the cached net handle, which is 0 until initMediaService has succeeded.
        return new VideoFormatSupportList(videoNet.handle);
    }

    /**
     * @param iCap 第iCap个采集设备
     * @return 采集设备支持的视频格式列表
     * @category 视频编解码参数
     */
    public static VideoFormatSupportList GetVideoCapFormatSupportList(int iCap) {
        long hCap = 0;
        // An index past the end gives a list over handle 0 instead of failing. Negative indexes
        // are not checked here.
        if (iCap < videoCamaras.size())
            hCap = videoCamaras.get(iCap).handle;
        return new VideoFormatSupportList(hCap);
    }

    /**
     * <p>获取设备的视频格式。</p>
     *
     * @return
     */
    public static TerminalService.VIDEO_FORMAT_S GetVideoFormat(long hDev) {
        TerminalService.MEDIA_FORMAT_S mf = new TerminalService.MEDIA_FORMAT_S();

        mf.media_type = 1;
        mf.format_data_size = 0;
        // Control 4 fills mf in place. media_type 1 asks for video, and a size of 0 leaves the
        // size to the client.
        _ctx.MediaDevice_Control(hDev, 4, 0, mf, 0, 0);

        // The cast throws if the filled format is not a VIDEO_FORMAT_S. The method returns null if
        // nothing was filled.
        return (TerminalService.VIDEO_FORMAT_S) mf.fmt;
    }

    /**
     * <p>设置设备的视频格式。</p>
     *
     * @param fmt 视频格式
     * @return 0=成功，其他=出错码
     */
    public static int SetVideoFormat(long hDev, TerminalService.VIDEO_FORMAT_S fmt) {
        TerminalService.MEDIA_FORMAT_S mf = new TerminalService.MEDIA_FORMAT_S();

        mf.media_type = 1;
        mf.format_data_size = 0;
        mf.fmt = fmt;

        int ret = _ctx.MediaDevice_Control(hDev, 5, 0, mf, 0, 0);

        return ret;
    }

    /**
     * <p>获取网络视频编码格式。</p>
     *
     * @return
     * @category 视频编解码参数
     */
    public static TerminalService.VIDEO_FORMAT_S GetVideoSendFormat() {

        return GetVideoFormat(videoNet.handle);
    }

    /**
     * <p>设置网络视频编码格式。</p>
     *
     * @param fmt 视频格式
     * @return 0=成功，其他=出错码
     * @category 视频编解码参数
     */
    public static int SetVideoSendFormat(TerminalService.VIDEO_FORMAT_S fmt) {

        return SetVideoFormat(videoNet.handle, fmt);
    }

    /**
     * <p>获取指定索引的视频采集设备的输出格式。</p>
     *
     * @param iCap 指定索引号，即第几路采集设备，从0开始。
     * @return 索引无效时返回null
     * @category 视频编解码参数
     */
    public static TerminalService.VIDEO_FORMAT_S GetVideoCapFormat(int iCap) {
        if (iCap < videoCamaras.size())
            return GetVideoFormat(videoCamaras.get(iCap).handle);
        else
            return null;
    }

    /**
     * <p>设置指定索引的视频采集设备的输出格式参数。</p>
     *
     * @param iCap 指定索引号，即第几路采集设备，从0开始。
     * @param fmt  视频格式
     * @return 0=成功，-1=索引无效
     * @category 视频编解码参数
     */
    public static int SetVideoCapFormat(TerminalService.VIDEO_FORMAT_S fmt, int iCap) {
        if (iCap < videoCamaras.size())
            return SetVideoFormat(videoCamaras.get(iCap).handle, fmt);
        else
            return -1;
    }

    /**
     * @param codecType 视频编解码类型
     * @return 编解码优先级
     * @category 视频编解码参数
     */
    public static int GetVideoCodecPriority(int codecType) {
        int ret = _ctx.MediaDevice_Control(videoNet.handle, 9, codecType, null, 0, 0);
        return ret;
    }

    /**
     * @param codecType 音频编解码类型
     * @return 编解码优先级
     * @category 音频编解码参数
     */
    public static int GetAudioCodecPriority(int codecType) {
        int ret = _ctx.MediaDevice_Control(audioNet.handle, 9, codecType, null, 0, 0);
        return ret;
    }

    /**
     * <p>设置视频编解码优先级。</p>
     *
     * @param codecType 视频编解码类型
     * @param prior     设置整型值表示的编码优先级
     * @category 视频编解码参数
     */
    public static int SetVideoCodecPriority(int codecType, int prior) {
        int ret = _ctx.MediaDevice_Control(videoNet.handle, 10, codecType, prior, 0, 0);
        return ret;
    }

    /**
     * <p>设置音频编解码优先级。</p>
     *
     * @param codecType 音频编解码类型
     * @param prior     设置整型值表示的编码优先级
     * @category 音频编解码参数
     */
    public static int SetAudioCodecPriority(int codecType, int prior) {
        int ret = _ctx.MediaDevice_Control(audioNet.handle, 10, codecType, prior, 0, 0);
        return ret;
    }

    /**
     * <p>获取视频发送带宽。</p>
     *
     * @return 返回带宽值，-1表示调用失败。
     */
    public static int GetVideoSendBandWidth() {
        TerminalService.OutParam op = new TerminalService.OutParam();
        // Cannot tell a real bandwidth of -1 from a failure. The OutParam must hold an Integer for
        // the cast to int.
        int ret = _ctx.MediaDevice_Control(videoNet.handle, 1048577, 0, op, 0, 0);
        if (ret == 0)
            return (int) op.obj;
        else
            return -1;
    }

    /**
     * <p>设置视频最大发送带宽。</p>
     *
     * @param bandwidth 发送带宽
     * @return 0=OK，其他=出错码
     */
    public static int SetVideoSendBandWidth(int bandwidth) {
        Integer val = new Integer(bandwidth);
        int ret = _ctx.MediaDevice_Control(videoNet.handle, 1048578, 0, val, 0, 0);
        return ret;
    }

    /**
     * <p>是否动态调整带宽。</p>
     *
     * @return 0=OK，其他=出错码
     */
    public static int EnableBandAutoAdjust(int bEnable) {
        int ret = _ctx.MediaDevice_Control(videoNet.handle, 1048580, bEnable, null, 0, 0);
        return ret;
    }

    /**
     * <p>是否自动调整视频压缩参数。</p>
     *
     * @return 0=OK，其他=出错码
     */
    public static int SetAutoAdaptCodec(int bEnable) {
        // Asks the client for the video net device each time instead of using videoNet.handle, so
        // it does not depend on the cached field.
        int ret = _ctx.MediaDevice_Control(_ctx.GetVideoNetDevice(), 1048581, bEnable, null, 0, 0);
        return ret;
    }

    /**
     * <p>获取媒体统计信息。</p>
     *
     * @param iMediaType 媒体类型，1为视频，其他为音频
     * @param iChannel   通道号
     * @param bSend      true=发送设备，false=渲染混音器
     * @return 媒体统计数据，获取失败返回null
     */
    public static TerminalService.MEDIA_STATISTICINFOEX GetMediaStatisticInfo(int iMediaType, int iChannel, boolean bSend) {
        long hDev = 0;
        if (iMediaType == 1) {
            // For the send side, the net device is used; otherwise the render mixer. Both are
            // fetched fresh, not taken from the cached fields.
            hDev = bSend ? _ctx.GetVideoNetDevice() : _ctx.GetVideoRenderMixer();
        } else {
            hDev = bSend ? _ctx.GetAudioNetDevice() : _ctx.GetAudioRenderMixer();
        }
        TerminalService.OutParam op = new TerminalService.OutParam();
        int ret = _ctx.MediaDevice_Control(hDev, 8, 1, op, iChannel, 0);
        if (ret == 0)
            return (TerminalService.MEDIA_STATISTICINFOEX) op.obj;
        else
            return null;
    }

    /**
     * <p>获取当前视频或音频网络的FEC纠错冗余级别</p>
     *
     * @param mt 媒体类型，1为视频，其他为音频
     * @return 返回FEC纠错冗余级别，-1表示调用失败。
     */
    public static int GetNetFECLevel(int mt) {
        long handle = (mt == 1) ? videoNet.handle : audioNet.handle;
        TerminalService.OutParam op = new TerminalService.OutParam();
        int ret = _ctx.MediaDevice_Control(handle, 1048584, 0, op, 0, 0);
        if (ret == 0)
            return (int) op.obj;
        else
            return -1;
    }

    /**
     * <p>设置视频或音频网络发送的FEC纠错冗余级别</p>
     *
     * @param level FEC纠错冗余级别
     * @param mt    媒体类型，1为视频，其他为音频
     * @return 0=OK，其他=出错码
     */
    public static int SetNetFECLevel(int level, int mt) {
        long handle = (mt == 1) ? videoNet.handle : audioNet.handle;
        Integer val = new Integer(level);
        int ret = _ctx.MediaDevice_Control(handle, 1048585, 0, val, 0, 0);
        return ret;
    }

    /**
     * <p>获取视频或音频网络的平滑调整系数</p>
     *
     * @param mt 媒体类型，1为视频，其他为音频
     * @return 返回平滑调整系数，0表示调用失败。
     */
    public static double GetNetSmoothFector(int mt) {
        long handle = (mt == 1) ? videoNet.handle : audioNet.handle;
        TerminalService.OutParam op = new TerminalService.OutParam();
        int ret = _ctx.MediaDevice_Control(handle, 1048582, 0, op, 0, 0);
        if (ret == 0)
            return (double) op.obj;
        else
            return 0.0;
    }

    /**
     * <p>设置视频或音频网络发送的平滑调整系数</p>
     *
     * @param factor 平滑调整系数
     * @param mt     媒体类型，1为视频，其他为音频
     * @return 0=OK，其他=出错码
     */

    public static int SetNetSmoothFector(double factor, int mt) {
        long handle = (mt == 1) ? videoNet.handle : audioNet.handle;
        Double val = new Double(factor);
        int ret = _ctx.MediaDevice_Control(handle, 1048583, 0, val, 0, 0);
        return ret;
    }

    /**
     * <p>获取视频播放缓冲长度</p>
     */
    public static int GetVideoPlayBufferLen() {
        TerminalService.OutParam opm = new TerminalService.OutParam();
        _ctx.ClientHandleControl(0, 11, 0, opm);
        return intVal(opm.obj);
    }

    /**
     * <p>设置视频播放缓冲长度</p>
     */
    public static int SetVideoPlayBufferLen(int timelen) {
        return _ctx.MediaDevice_Control(0, 12, 0, timelen, 0, 0);
    }

    /**
     * <p>设置核心引擎的一些配置参数。</p>
     *
     * @param iInfo 配置项
     * @param value 整型值，对于布尔类型，非0=true，0=false
     * @return 0=OK，其他=出错码
     */
    public static int SetServiceInfoIntValue(int iInfo, int value) {

        Integer Val = value;
        return _ctx.ClientControl(10, iInfo, Val);
    }

    /**
     * <p>获取核心引擎的配置参数。</p>
     *
     * @param iInfo 配置项
     * @return 整型值，获取失败返回0
     */
    public static int GetServiceInfoIntValue(int iInfo) {
        TerminalService.OutParam out = new TerminalService.OutParam();
        int ret = _ctx.ClientControl(9, iInfo, out);
        // A value of 0 is also the failure result, so callers cannot tell a stored 0 from an
        // error.
        if (ret == 0)
            return (int) out.obj;
        else
            return 0;
    }

    /**
     * <p>启用异步登录。</p>
     *
     * @param bEnable 0=off,非0=on。
     */
    public static int EnableAsyncLogin(int bEnable) {

        return _ctx.ClientControl(12, bEnable, null);
    }

    /**
     * <p>使用指定用户名、密码和服务器地址登录到平台。</p>
     *
     * @param username 用户名
     * @param password 密码
     * @param svraddr  服务器地址
     * @return 0=成功，其他=出错码。
     */
    public static int login(String username, String password, String svraddr) {
        // Self is refreshed from the client even if the login failed.
        int res = _ctx.Login(username, password, svraddr);
        Self.setHandle(_ctx.GetSelfTerminal());
        return res;
    }

    /**
     * <p>退出平台。</p>
     *
     * @return 0=成功，其他=出错码。
     */
    public static int logout() {
        // Self is cleared before the logout call, so it stays invalid even when Logout returns an
        // error.
        Self.setHandle(0);
        int res = _ctx.Logout();
        return res;
    }

    /**
     * @return 登录状态，2=已登录
     * @category 用户登录/用户信息
     */
    public static final int getLoginState() {
        // A state of 2 means logged in, as isLogined uses it.
        return (int) _ctx.ClientControl_GetInfo(1);
    }

    /**
     * @return 是否已登录到平台
     * @category 用户登录/用户信息
     */
    public static final boolean isLogined() {
        return getLoginState() == 2;
    }

    /**
     * <p>创建一个对外视频通话(呼叫)。</p>
     *
     * @param term               被呼叫的终端
     * @param callType           通话类型
     * @param videoRecvChannel   接收显示主视频通道
     * @param recvAudio          是否接收播放通话音频
     * @param sendVideoId        要发送的视频采集设备ID
     * @param sendAudioId        要发送的音频采集设备ID
     * @param hVideoRenderDevice 本地用于接收视频的视频混音器句柄
     * @param pCallInfo          呼叫时要传递的私有信息
     * @return 0=OK，终端无效时返回-3，其他=出错码
     * @category 媒体通话/对外媒体呼叫/控制通道（呼叫/接受/拒绝/挂断）
     */
    public static int CreateNetCall(Terminal term, int callType, int videoRecvChannel, boolean recvAudio, int sendVideoId, int sendAudioId, long hVideoRenderDevice, Object pCallInfo) {
        // An invalid terminal returns -3, while the other call methods use -1.
        if (!term.isVaild()) return -3;

        TerminalService.TERMINAL_MEDIA_CONNECT tmc = term.getMediaConnection();
        tmc.iVideoRecvChannel = videoRecvChannel;
        // Audio receive channel -2 means play the call audio and -1 means do not; the other call
        // methods use the same encoding.
        tmc.iAudioRecvChannel = recvAudio ? -2 : -1;
        tmc.iSendVideoId = sendVideoId;
        tmc.iSendAudioId = sendAudioId;
        tmc.hVideoRenderDevice = hVideoRenderDevice;

        TerminalService.NETCALL_CONNECT_INFO nci = new TerminalService.NETCALL_CONNECT_INFO();
        nci.connections = tmc;

        return _ctx.CreateNetCall(term.toNative(), callType, nci, pCallInfo);
    }

    /**
     * <p>接受终端呼叫。</p>
     *
     * @param termCall           通话对象
     * @param videoRecvChannel   接收显示主视频通道
     * @param recvAudio          是否接收播放通话音频
     * @param sendVideoId        要发送的视频采集设备ID
     * @param sendAudioId        要发送的音频采集设备ID
     * @param hVideoRenderDevice 本地用于接收视频的视频混音器句柄
     * @return 0=OK，其他=出错码
     * @category 媒体通话/对外媒体呼叫/控制通道（呼叫/接受/拒绝/挂断）
     */
    public static int NetCallAccept(TerminalCall termCall, int videoRecvChannel, boolean recvAudio, int sendVideoId, int sendAudioId, long hVideoRenderDevice) {
        if (!termCall.isVaild()) return -1;

        TerminalService.TERMINAL_MEDIA_CONNECT tmc = termCall.getConnectionInfo();
        tmc.iVideoRecvChannel = videoRecvChannel;
        tmc.iAudioRecvChannel = recvAudio ? -2 : -1;
        tmc.iSendVideoId = sendVideoId;
        tmc.iSendAudioId = sendAudioId;
        tmc.hVideoRenderDevice = hVideoRenderDevice;

        TerminalService.NETCALL_CONNECT_INFO nci = new TerminalService.NETCALL_CONNECT_INFO();
        nci.connections = tmc;

        return _ctx.NetCall_Accept(termCall.toNative(), nci);
    }

    /**
     * <p>向指定目标发送播放请求。</p>
     *
     * @param term         要播放的终端
     * @param iVideoChanup 视频渲染通道号
     * @param bOpenAudio   是否播放音频
     * @return 0=OK，其他=出错码
     * @category 媒体通话/对外媒体呼叫/控制通道（呼叫/接受/拒绝/挂断）
     */
    public static int PlayTerminal(Terminal term, int iVideoChanup, boolean bOpenAudio) {
        if (!term.isVaild()) return -1;
        TerminalService.TERMINAL_MEDIA_CONNECT tmc = term.getMediaConnection();
        tmc.iVideoRecvChannel = iVideoChanup;
        tmc.iAudioRecvChannel = bOpenAudio ? -2 : -1;
        TerminalService.NETCALL_CONNECT_INFO nci = new TerminalService.NETCALL_CONNECT_INFO();
        nci.connections = tmc;

        // Call type 1 is used for play requests. Talk uses 2 and conference join uses 3.
        return _ctx.CreateNetCall(term.toNative(), 1, nci, null);
    }

    /**
     * 向一个终端发起对讲请求
     *
     * @param term         被对讲的终端
     * @param iVideoChanup 视频渲染通道号
     */
    public static int TalkToTerminal(Terminal term, int iVideoChanup) {
        if (!term.isVaild()) return -1;
        TerminalService.TERMINAL_MEDIA_CONNECT tmc = term.getMediaConnection();
        tmc.iVideoRecvChannel = iVideoChanup;
        tmc.iAudioRecvChannel = -2; //对讲时设置为-2
        tmc.iSendAudioId = 0;
        tmc.iSendVideoId = 0;

        TerminalService.NETCALL_CONNECT_INFO nci = new TerminalService.NETCALL_CONNECT_INFO();
        nci.connections = tmc;
        // Both send ids are fixed at 0, so the first capture devices are used for talk.
        return _ctx.CreateNetCall(term.toNative(), 2, nci, null);
    }

    /**
     * <p>接受一个呼叫请求。</p>
     *
     * @param termCall           对端呼叫
     * @param iVideoChannelIndex 视频渲染通道索引
     * @param bOpenAudio         是否播放音频
     * @return 0=OK，其他=出错码
     * @category 媒体通话/对外媒体呼叫/控制通道（呼叫/接受/拒绝/挂断）
     */
    public static int AcceptCall(TerminalCall termCall, int iVideoChannelIndex, boolean bOpenAudio) {
        if (!termCall.isVaild()) return -1;

        TerminalService.TERMINAL_MEDIA_CONNECT tmc = termCall.getConnectionInfo();
        tmc.iVideoRecvChannel = iVideoChannelIndex;
        tmc.iAudioRecvChannel = bOpenAudio ? -2 : -1;
        TerminalService.NETCALL_CONNECT_INFO nci = new TerminalService.NETCALL_CONNECT_INFO();
        nci.connections = tmc;
        return _ctx.NetCall_Accept(termCall.toNative(), nci);
    }

    /**
     * 拒绝一个呼叫请求
     *
     * @param termCall 对端呼叫
     */
    public static int RejectCall(TerminalCall termCall) {
        if (!termCall.isVaild()) return -1;
        return _ctx.NetCall_Close(termCall.toNative());
    }

    /**
     * 挂断一个呼叫
     *
     * @param termCall 呼叫对象
     */
    public static int CloseCall(TerminalCall termCall) {
        if (!termCall.isVaild()) return -1;

        return _ctx.NetCall_Close(termCall.toNative());
    }

    /**
     * <p>使用高级参数创建一个临时会议室，同时设置会议参数。</p>
     *
     * @param confInfo 会议信息与参数
     * @return 一个会议对象。
     * @category 组织会议/会议信息与参数
     */
    public static ConferenceRoom CreateConferenceRoomEx(TerminalService.CONF_INFO_PARAM confInfo) {
        // Never returns null. A failed creation gives a room with handle 0, so check isVaild.
        long h = _ctx.ClientControl_NewHandle(2, confInfo);
        ConferenceRoom room = new ConferenceRoom();
        room.setHandle(h);
        return room;
    }

    /**
     * <p>创建一个临时会议室</p>
     *
     * @param confInfo 会议名、主席、参会人信息
     * @return 一个会议对象，创建失败返回null。
     * @category 组织会议/与会成员信息
     */
    public static ConferenceRoom CreateConferenceRoom(TerminalService.CONF_INFO_PARAM confInfo) {
        ConferenceRoom room = new ConferenceRoom();
        // Throws NullPointerException if members is null. Each id becomes a handle through a
        // terminal lookup.
        long mms[] = new long[confInfo.members.length];
        for (int i = 0; i < mms.length; i++)
            mms[i] = Terminal.fromId(confInfo.members[i].id).toNative();

        Terminal chair = Terminal.fromId(confInfo.chairman);
        long h = _ctx.CreateConf(confInfo.name, chair.toNative(), mms);
        // A zero handle returns null before any parameters are set. The result of setInfoParams is
        // not checked.
        if (h == 0) {
            return null;
        }
        room.setHandle(h);

        //同时设置会议参数
        room.setInfoParams(confInfo);

        return room;
    }

    /**
     * <p>删除一个会议室。</p>
     *
     * @param confnode 要删除的会议节点
     * @category 组织会议/会议节点/参会状态与通话/参会状态
     */
    public static void DeleteConferenceRoom(ConferenceRoom confnode) {
        if (confnode != null) {
            _ctx.DeleteConf(confnode.handle);
        }
    }

    /**
     * <p>加入一个会议；已有通话时修改通话，否则创建会议通话。</p>
     *
     * @param confnode          要加入的会议室节点
     * @param iVideoRecvChannel 自己用于显示参会数据的主通道索引
     * @param bOpenAudio        是否接收播放音频
     * @category 组织会议/会议节点/参会状态与通话/参会状态/会议室控制类
     */
    public static int JoinToConference(ConferenceRoom confnode, int iVideoRecvChannel, boolean bOpenAudio) {
        int err = -1;
        // Throws NullPointerException on a null room. An invalid login-node terminal returns -1.
        Terminal term = confnode.getTerminalNode();
        if (!term.isVaild()) return -1;

        TerminalService.TERMINAL_MEDIA_CONNECT tmc = term.getMediaConnection();

        tmc.iVideoRecvChannel = iVideoRecvChannel;
        tmc.iAudioRecvChannel = bOpenAudio ? -2 : -1;
        TerminalService.NETCALL_CONNECT_INFO nci = new TerminalService.NETCALL_CONNECT_INFO();
        nci.connections = tmc;

        TerminalCall call = term.getCall();
        // An existing call to the node is changed, not duplicated, so calling this again switches
        // channels instead of opening a second call.
        if (call.isVaild())
            err = _ctx.NetCall_Change(call.toNative(), nci);
        else
            err = _ctx.CreateNetCall(term.toNative(), 3, nci, null);

        return err;
    }

    /**
     * <p>修改参会的视频接收通道及是否播放音频。</p>
     *
     * @param confnode          要修改的会议节点
     * @param iVideoRecvChannel 视频接收通道
     * @param bOpenAudio        是否播放音频
     * @return 未参会时返回-1
     * @category 组织会议/会议节点/参会状态与通话/参会状态/会议室控制类
     */
    public static int ChangeConferenceMediaPlay(ConferenceRoom confnode, int iVideoRecvChannel, boolean bOpenAudio) {
        if (!IsJoinedConference(confnode))
            return -1;
        else
            return JoinToConference(confnode, iVideoRecvChannel, bOpenAudio);
    }

    /**
     * <p>主动挂断会议通话</p>
     *
     * @param confnode 要离开的会议节点
     * @category 组织会议/会议节点/参会状态与通话/参会状态/会议室控制类
     */
    public static void LeaveFromConference(ConferenceRoom confnode) {

        Terminal term = confnode.getTerminalNode();
        TerminalCall call = term.getCall();
        // No validity check is made. With no call, handle 0 goes to NetCall_Close.
        _ctx.NetCall_Close(call.toNative());
    }

    /**
     * <p>是否已参加指定会议室</p>
     *
     * @param room 要判定的会议节点
     * @return 是否已参会
     * @category 组织会议/会议节点/参会状态与通话/参会状态
     */
    public static boolean IsJoinedConference(ConferenceRoom room) {
        // All three must hold: a valid room, a started room (state 2), and a valid call on its
        // login node.
        if ((room == null) || (!room.isVaild())) return false;
        if (!room.isStart()) return false;
        return room.getTerminalNode().getCall().isVaild();
    }

    /**
     * <p>启动录制音频到指定文件。</p>
     *
     * @return 0=OK，其他=出错码
     */
    public static int StartAudioRecord(TerminalService.FileRecordParam fileRecordInfo) {
        return _ctx.MediaDevice_Control(0, 393217, 0, fileRecordInfo, 0, 0);
    }

    /**
     * <p>停止当前正在录制的音频文件。</p>
     *
     * @return
     */
    public static int StopAudioRecord() {
        return _ctx.MediaDevice_Control(0, 393218, 0, null, 0, 0);
    }

    /**
     * <p>启动录制视频到指定文件。</p>
     *
     * @return 0=OK，其他=出错码
     */
    public static int StartVideoRecord(TerminalService.FileRecordParam fileRecordInfo, int iVideoChannelIndex) {

        return _ctx.MediaDevice_Control(0, 262145, iVideoChannelIndex, fileRecordInfo, 0, 0);
    }

    /**
     * <p>停止当前正在录制的视频文件。</p>
     *
     * @return
     */
    public static int StopVideoRecord() {
        return _ctx.MediaDevice_Control(0, 262146, 0, null, 0, 0);
    }

    /**
     * <p>开始播放指定的音频文件。</p>
     *
     * @param fileRecordInfo 要播放的文件参数
     */
    public static int StartAudioPlay(TerminalService.FileRecordParam fileRecordInfo) {
        return _ctx.MediaDevice_Control(0, 3670017, 2, fileRecordInfo, 0, 0);
    }

    /**
     * <p>停止播放音频文件。</p>
     */
    public static int StopAudioPlay() {
        return _ctx.MediaDevice_Control(0, 3670018, 2, null, 0, 0);
    }


    /**
     * 发送告警通知消息
     *
     * @param json_alarm_message 告警消息
     * @return 0=OK，其他=错误码
     */
    public int SendAlarmMessage(String json_alarm_message) {

        return _ctx.ClientHandleControl(0, 983041, 0, json_alarm_message);
    }

    Terminal FindTerminalById(String idName) {
        TerminalService.FIND_TERMINAL_PARAM ftp = new TerminalService.FIND_TERMINAL_PARAM();
        ftp.hterm = 0;
        ftp.type = 0;
        ftp.param = idName;
        // The found handle is written back into ftp.hterm by the control call. A nonzero result
        // returns null.
        if (_ctx.ClientControl(11, 0, ftp) == 0) {
            Terminal term = new Terminal();
            term.setHandle(ftp.hterm);
            return term;
        }
        return null;
    }

    public static TerminalService.INetClient getNetClient() {
        return _ctx;
    }

    /**
     * Runs once, while the class is first loaded, through the _api field. It fills Self, registers
     * the shared callback object with the client, and builds the file and data-center helpers.
     * Nothing else in this class sets FS or DMC.
     */
    private TApi() {
        Self = new Terminal();
        Self.setHandle(_ctx.GetSelfTerminal());
        // The single callback object is registered here. Later listener setters only swap fields
        // inside it, so they never need to register again.
        _ctx.SetCallback(_ctxcb);
        FS = new FileServer();
        DMC = new DataCenter();
    }


    ///以下为公共结构

    private static long longVal(Object obj) {
        // null maps to 0. Any boxed type other than Long, such as an Integer, throws
        // ClassCastException.
        if (obj == null) return 0;
        return ((Long) obj).longValue();
    }

    /**
     * null maps to 0. The object must be an Integer, so a Long throws ClassCastException.
     */
    private static int intVal(Object obj) {
        if (obj == null) return 0;
        return ((Integer) obj).intValue();
    }


    private static class ServiceHandle {
        public long handle;

        public ServiceHandle() {
            handle = 0;
        }

        public ServiceHandle(long _handle) {
            handle = _handle;
        }

        /**
         * Auto-unboxing happens here, so a null Long throws NullPointerException.
         */
        ServiceHandle(Long _Handle) {
            handle = _Handle;
        }

        public void setHandle(long _handle) {
            this.handle = _handle;
        }

        public void setHandle(Long _Handle) {
            this.handle = _Handle;
        }

        /**
         * A handle of 0 is the only value treated as invalid. Lookups that find nothing return
         * wrappers with handle 0, not null.
         */
        public boolean isVaild() {
            return handle != 0;
        }

        public long toNative() {
            return handle;
        }

        public long longValue() {
            return handle;
        }

        /**
         * This overloads equals instead of overriding equals(Object). Collections and Object-typed
         * calls still compare by identity. Two wrappers with handle 0 are never equal, even to
         * each other.
         */
        public boolean equals(ServiceHandle x) {
            return (x != null) && x.isVaild() && (x.handle == handle);
        }
    }

    public interface HandleList<E extends ServiceHandle> {
        public int size();

        public E get(int i);
    }

    /**
     * A live view: size() asks the client on every call, so indexes can shift between one call and
     * the next.
     */
    public static class TerminalList implements HandleList<Terminal> {
        public TerminalList() {
        }

        @Override
        public int size() {
            return _ctx.GetTerminalCount();
        }

        @Override
        public Terminal get(int i) {
            Terminal term = new Terminal();
            // An index out of range gives a Terminal with handle 0 instead of an exception. Note
            // that each check calls size() again.
            if ((i >= 0) && (i < size())) {
                long h = _ctx.GetTerminal(i);
                term.setHandle(h);
            }
            return term;
        }
    }

    public static class Terminal extends ServiceHandle {
        /**
         * -1 means the order is not yet known. getmOrder fills it in the first time it is needed.
         */
        public int mOrder = -1;

        public static Terminal fromId(String nodeid) {
            Terminal term = new Terminal();
            long h = _ctx.GetTerminalById(nodeid);
            term.setHandle(h);
            return term;
        }

        /**
         * The search runs only for a valid terminal whose order is unknown. It walks the whole
         * list by id and stores the first match. If there is no match, the method keeps returning
         * -1 and searches again on the next call.
         */
        public int getmOrder() {
            if (this.isVaild() && (mOrder < 0)) {
                String id = getId();
                for (int i = 0; i < terms.size(); i++) {
                    String termid = terms.get(i).getId();
                    if (termid.equals(id)) {
                        mOrder = i;
                        break;
                    }
                }
            }

            return mOrder;
        }

        public Terminal() {
            mOrder = -1;
        }

        public String getName() {
            if (handle == 0) return "";
            return (String) _ctx.GetTerminalInfo(handle, 0);
        }

        public String getId() {
            if (handle == 0) return "";
            return (String) _ctx.GetTerminalInfo(handle, 1);
        }

        public String getDomain() {
            if (handle == 0) return "";
            return (String) _ctx.GetTerminalInfo(handle, 2);
        }

        public String getDepartment() {
            if (handle == 0) return "";
            return (String) _ctx.GetTerminalInfo(handle, 3);
        }

        public int getTypeCode() {
            if (handle == 0) return -1;
            return intVal(_ctx.GetTerminalInfo(handle, 4));
        }

        public int getType() {
            if (handle == 0) return -1;
            // The low 16 bits of the type code. For example, code 0x00030102 gives type 0x0102,
            // which is 258, and subtype 3.
            return intVal(_ctx.GetTerminalInfo(handle, 4)) & 0xFFFF;
        }

        public int getSubType() {
            if (handle == 0) return -1;
            // The high 16 bits, shifted down. The mask drops any sign bits from the arithmetic
            // shift, so code 0x80010102 gives subtype 0x8001, not a negative number.
            return (intVal(_ctx.GetTerminalInfo(handle, 4)) >> 16) & 0xFFFF;
        }

        public int getLevel() {
            if (handle == 0) return 0;
            return intVal(_ctx.GetTerminalInfo(handle, 5));
        }

        public int getGrant() {
            if (handle == 0) return 0;
            return intVal(_ctx.GetTerminalInfo(handle, 6));
        }

        public int getState() {
            if (handle == 0) return 0;
            return intVal(_ctx.GetTerminalInfo(handle, 7));
        }

        /**
         * Unlike the other getters, this one has no check for handle 0, so the native call gets 0
         * directly.
         */
        public TerminalService.GEO_POSITION getGeoPosition() {
            TerminalService.OutParam out = new TerminalService.OutParam();
            TerminalService.GEO_POSITION geo = (TerminalService.GEO_POSITION) _ctx.GetTerminalInfo(handle, 17);
            return geo;
        }

        /**
         * Compares getType with 258. On a ConferenceMember, getType reads member info 12 instead,
         * so this test there checks a different value.
         */
        boolean IsConferenceRoom() {
            return getType() == 258;
        }

        /**
         * <p>获取终端呼叫</p>
         *
         * @return 获取终端呼叫，如果没有呼叫，则句柄为0
         * @category 通话参数/信息获取
         */
        public TerminalCall getCall() {
            TerminalCall call = new TerminalCall();
            long hCall = longVal(_ctx.GetTerminalInfo(handle, 9));
            call.setHandle(hCall);
            return call;
        }

        /**
         * <p>获取终端参加的会议，如果没有，则句柄为0。</p>
         *
         * @return 会议对象
         * @category 通话参数/信息获取
         */
        public ConferenceRoom getAttendConf() {
            ConferenceRoom room = new ConferenceRoom();
            long h = longVal(_ctx.GetTerminalInfo(handle, 11));
            room.setHandle(h);
            return room;
        }

        /**
         * <p>获取通话中的音视频连接信息。</p>
         *
         * @return 返回连接信息
         * @category 通话参数/信息获取
         */
        public TerminalService.TERMINAL_MEDIA_CONNECT getMediaConnection() {
            Object info = _ctx.GetTerminalInfo(handle, 8);
            TerminalService.TERMINAL_MEDIA_CONNECT tmc = (TerminalService.TERMINAL_MEDIA_CONNECT) info;
            return tmc;
        }


        public int sendCustomMessage(int msgType, String msgJson, boolean notWaitResult) {
            // Only message types 0 to 4095 are accepted; anything else returns -1 without a native
            // call.
            if ((msgType < 0) || (msgType >= 4096)) return -1;
            int type = msgType;
            // Bit 0x10000 marks a send that does not wait for the result. For example, type 5 with
            // notWaitResult becomes 0x10005, which is 65541.
            if (notWaitResult)
                type |= 0x10000;
            return _ctx.ClientHandleControl(handle, 327681, type, msgJson);
        }

        public int QueryPrivateInfo(String infoJson, int msgSeq) {
            return _ctx.ClientHandleControl(handle, 327684, msgSeq, infoJson);
        }

        public int SetPreCallInfo(TerminalService.STRING_PAIR[] infoArr) {
            return _ctx.ClientHandleControl(handle, 327685, 0, infoArr);
        }

        public int SetType(int nType) {
            return _ctx.ClientHandleControl(handle, 327686, nType, null);
        }

        public int SetContactAddr(String addr) {
            return _ctx.ClientHandleControl(handle, 327687, 0, addr);
        }

        public int SetRecvStareamLevel(int level) {
            return _ctx.ClientHandleControl(handle, 327689, level, null);
        }

        public PTZControl getPTZControl() {
            return new PTZControl(this);
        }

        public void BindObject(Object cookie) {
            _ctx.SetTerminalUserData(handle, cookie);
        }

        public Object GetBindObject() {
            return _ctx.GetTerminalUserData(handle);
        }
    }

    public static class TerminalCall extends ServiceHandle {
        public int getType() {
            return intVal(_ctx.NetCall_GetInfo(handle, 0));
        }

        public String getCallInfo() {
            return (String) _ctx.NetCall_GetInfo(handle, 9);
        }

        public int setType(int type) {

            if (type == -1) return -1;
            Integer val = new Integer(type);
            // Control 262145 with selector 0 matches info code 0 read by getType. A type of -1 is
            // refused before this point.
            return _ctx.ClientHandleControl(handle, 262145, 0, val);
        }

        /**
         * Only the empty string is refused; null is passed through. Selector 9 matches info code 9
         * read by getCallInfo.
         */
        public int setInfo(String info) {
            if ("".equals(info)) return -1;
            return _ctx.ClientHandleControl(handle, 262145, 9, info);
        }

        public int getDirection() {
            return intVal(_ctx.NetCall_GetInfo(handle, 1));
        }

        public int getState() {
            return intVal(_ctx.NetCall_GetInfo(handle, 2));
        }

        public int getResult() {
            return intVal(_ctx.NetCall_GetInfo(handle, 6));
        }

        public int getDuration() {
            return intVal(_ctx.NetCall_GetInfo(handle, 8));
        }

        public long getStartTime() {
            return longVal(_ctx.NetCall_GetInfo(handle, 7));
        }

        public Terminal getRefer() {
            Terminal refer = new Terminal();
            long hterm = longVal(_ctx.NetCall_GetInfo(handle, 3));
            refer.setHandle(hterm);
            return refer;
        }

        public Terminal getPeer() {
            Terminal peer = new Terminal();
            long hterm = longVal(_ctx.NetCall_GetInfo(handle, 4));
            peer.setHandle(hterm);
            return peer;
        }

        /**
         * Returns null when the call has no connection info. Callers that set fields on the result
         * need a call that already carries media.
         */
        public TerminalService.TERMINAL_MEDIA_CONNECT getConnectionInfo() {
            Object obj = _ctx.NetCall_GetInfo(handle, 5);
            if (obj == null) return null;

            TerminalService.NETCALL_CONNECT_INFO nci = (TerminalService.NETCALL_CONNECT_INFO) obj;
            return nci.connections;
        }

    }

    /**
     * The handle is shared with the terminal. getType and getState are overridden to read member
     * info 12 and 13, not the terminal codes 4 and 7.
     */
    public static class ConferenceMember extends Terminal {
        public static ConferenceMember fromId(String id) {
            ConferenceMember mmb = new ConferenceMember();
            long h = _ctx.GetTerminalById(id);
            mmb.setHandle(h);
            return mmb;
        }

        public static ConferenceMember fromHandle(long h) {
            ConferenceMember mmb = new ConferenceMember();
            mmb.setHandle(h);
            return mmb;
        }

        public Terminal getTerminalNode() {
            Terminal term = new Terminal();
            term.setHandle(handle);
            return term;
        }

        /**
         * Returns the member type from info 12. This is not the packed terminal type code, so the
         * 16-bit split in Terminal does not apply.
         */
        @Override
        public int getType() {
            if (handle == 0) return -1;
            return intVal(_ctx.GetTerminalInfo(handle, 12));
        }

        @Override
        public int getState() {
            if (handle == 0) return 0;
            return intVal(_ctx.GetTerminalInfo(handle, 13));
        }

        public TerminalService.TERMINAL_MEDIA_CONNECT getMediaState() {
            return (TerminalService.TERMINAL_MEDIA_CONNECT) _ctx.GetTerminalInfo(handle, 14);
        }
    }

    /**
     * Its handle is the room's handle, not a member's. Set it from ConferenceRoom before use, or
     * the counts are read for handle 0.
     */
    public static class ConferenceMemberList extends ServiceHandle implements HandleList<ConferenceMember> {
        public ConferenceMemberList() {

        }

        @Override
        public int size() {
            return _ctx.GetConfMemberCount(handle);
        }

        @Override
        public ConferenceMember get(int i) {
            ConferenceMember member = new ConferenceMember();
            if ((i >= 0) && (i < size()))
                member.setHandle(_ctx.GetConfMember(handle, i));

            return member;
        }

    }

    public static class ConferenceRoom extends ServiceHandle {
        public int getType() {
            return intVal(_ctx.GetConfInfo(handle, 1));
        }

        /**
         * An empty id comes back as "none". So findRoomById("") never matches, and
         * findRoomById("none") matches rooms that have no id.
         */
        public String getId() {
            String id = (String) _ctx.GetConfInfo(handle, 0);
            if ("".equals(id)) id = "none";
            return id;
        }

        /**
         * The same empty-to-"none" rule applies here. getTerminalNode then looks up "none" as a
         * terminal id.
         */
        public String getLoginNodeId() {
            String id = (String) _ctx.GetConfInfo(handle, 3);
            if ("".equals(id)) id = "none";
            return id;
        }

        public String getName() {
            return (String) _ctx.GetConfInfo(handle, 5);
        }

        public Terminal getCreator() {
            String id = (String) _ctx.GetConfInfo(handle, 2);
            return Terminal.fromId(id);
        }

        public ConferenceMember getChairman() {
            String id = (String) _ctx.GetConfInfo(handle, 4);
            return ConferenceMember.fromId(id);
        }

        public String getPassword() {
            return (String) _ctx.GetConfInfo(handle, 7);
        }

        public String getDescription() {
            return (String) _ctx.GetConfInfo(handle, 6);
        }

        public int getState() {
            return intVal(_ctx.GetConfInfo(handle, 12));
        }

        public boolean isStart() {
            return getState() == 2;
        }

        public long getStartTime() {
            return longVal(_ctx.GetConfInfo(handle, 13));
        }

        public int getDuration() {
            return intVal(_ctx.GetConfInfo(handle, 14));
        }

        public TerminalService.ConfSchedule getSchedule() {
            TerminalService.ConfSchedule schedule = (TerminalService.ConfSchedule) _ctx.GetConfInfo(handle, 8);
            return schedule;
        }

        /**
         * A null or empty id returns null without a search. On a match, get(i) is called again, so
         * the returned member is a new wrapper.
         */
        public ConferenceMember getMemberById(String id) {
            if ((id == null) || id.isEmpty())
                return null;
            ConferenceMemberList list = new ConferenceMemberList();
            list.setHandle(handle);
            for (int i = 0; i < list.size(); i++) {
                if (id.equals(list.get(i).getId())) {
                    return list.get(i);
                }
            }

            return null;
        }

        public ConferenceMemberList getMemberList() {
            ConferenceMemberList list = new ConferenceMemberList();
            list.setHandle(handle);
            return list;
        }

        /**
         * There is no null guard here. An empty array is sent as a zero-length handle array,
         * unlike removeMembers, inviteMembers and dropMembers, which send null for an empty list.
         */
        public int addMembers(ConferenceMember[] mms) {
            long[] hmms = new long[mms.length];
            for (int i = 0; i < mms.length; i++) {
                hmms[i] = mms[i].toNative();
            }
            return _ctx.ClientHandleControl(handle, 131190, 0, hmms);
        }

        public int removeMembers(ConferenceMember[] mms) {
            // A null or empty array sends null as the payload instead of a handle array.
            if ((mms == null) || (mms.length == 0)) return _ctx.ClientHandleControl(handle, 131191, 0, null);

            long[] hmms = new long[mms.length];
            for (int i = 0; i < mms.length; i++) {
                hmms[i] = mms[i].toNative();
            }
            return _ctx.ClientHandleControl(handle, 131191, 0, hmms);
        }

        public int inviteMember(ConferenceMember mm) {
            long[] hmms = new long[1];
            hmms[0] = mm.toNative();

            return _ctx.ClientHandleControl(handle, TerminalService.CONFROOM_CTLCODE_INVITE_MEMBERS, 0, hmms);
        }

        public int inviteMembers(ConferenceMember[] mms) {
            if ((mms == null) || (mms.length == 0)) return _ctx.ClientHandleControl(handle, TerminalService.CONFROOM_CTLCODE_INVITE_MEMBERS, 0, null);
            long[] hmms = new long[mms.length];
            for (int i = 0; i < mms.length; i++) {
                hmms[i] = mms[i].toNative();
            }
            return _ctx.ClientHandleControl(handle, TerminalService.CONFROOM_CTLCODE_INVITE_MEMBERS, 0, hmms);
        }

        public int dropMember(ConferenceMember mm) {
            long[] hmms = new long[1];
            hmms[0] = mm.toNative();
            return _ctx.ClientHandleControl(handle, TerminalService.CONFROOM_CTLCODE_DROP_MEMBERS, 0, hmms);
        }

        public int dropMembers(ConferenceMember[] mms) {
            if ((mms == null) || (mms.length == 0)) return _ctx.ClientHandleControl(handle, TerminalService.CONFROOM_CTLCODE_DROP_MEMBERS, 0, null);

            long[] hmms = new long[mms.length];
            for (int i = 0; i < mms.length; i++) {
                hmms[i] = mms[i].toNative();
            }
            return _ctx.ClientHandleControl(handle, TerminalService.CONFROOM_CTLCODE_DROP_MEMBERS, 0, hmms);
        }

        public int setChanMemberAV(int iChan, ConferenceMember mm, int mt_mask, int iGroup) {
            // Needs a valid member and at least one media-type bit; otherwise it returns -1 before
            // the native call.
            if ((mm == null) || (!mm.isVaild()) || (mt_mask == 0)) return -1;

            // Only channels 0 and up, or the special value -2, are accepted.
            if ((iChan < 0) && (iChan != -2)) return -1;

            TerminalService.CHAN_MEDIA_OPTIONEX opt = new TerminalService.CHAN_MEDIA_OPTIONEX();
            opt.source = mm.handle;
            opt.media_types = mt_mask;
            opt.channel = iChan;
            opt.group = iGroup;

            return _ctx.ClientHandleControl(handle, TerminalService.CONFROOM_CTLCODE_SET_CHANNEL_MEDIAEX, 0, opt);
        }

        public int clearChanMedia(int iChan, int mt_mask, int iGroup) {
            if (iChan < 0) return -1;

            TerminalService.CHAN_MEDIA_OPTIONEX opt = new TerminalService.CHAN_MEDIA_OPTIONEX();
            opt.source = 0;
            if (mt_mask != 0) {
                ConferenceMember mem = this.getChanMemberMedia(iChan, iGroup);
                if (mem != null) {
                    opt.source = mem.handle;
                }
            }
            opt.source = 0;
            opt.media_types = mt_mask;
            opt.channel = iChan;
            opt.group = iGroup;

            return _ctx.ClientHandleControl(handle, TerminalService.CONFROOM_CTLCODE_SET_CHANNEL_MEDIAEX, 0, opt);
        }

        /**
         * A negative channel returns null. For any other channel the result is never null; it is a
         * member with handle 0 when no source is found.
         */
        public ConferenceMember getChanMemberMedia(int iChan, int iGroup) {
            if (iChan < 0) return null;

            TerminalService.CHAN_MEDIA_OPTIONEX opt = new TerminalService.CHAN_MEDIA_OPTIONEX();
            opt.source = 0;
            opt.media_types = 0;
            opt.channel = iChan;
            opt.group = iGroup;

            // The native call fills opt in place. type and source are read from the same object
            // afterwards.
            _ctx.ClientHandleControl(handle, TerminalService.CONFROOM_CTLCODE_GET_CHANNEL_MEDIAEX, 0, opt);

            ConferenceMember mm = new ConferenceMember();
            // The source handle is used only when opt.type is 0. Any other type leaves the member
            // with handle 0.
            if (opt.type == 0)
                mm.setHandle(opt.source);

            return mm;
        }

        public int getGroupCount() {
            TerminalService.CONF_GROUP_INFO[] list = getGroupInfo();
            // With no group info at all, this reports 1 group, not 0.
            if (list == null) return 1;
            else
                return list.length;
        }

        public int getVideoMixStyle(int iGroup) {
            TerminalService.CONF_GROUP_INFO[] list = getGroupInfo();
            // Returns -1 both when there is no group info and when iGroup is outside 0 to
            // length-1.
            if (list == null)
                return -1;
            else if ((iGroup >= 0) && (iGroup < list.length))
                return list[iGroup].video_style;

            return -1;
        }

        public TerminalService.CONF_GROUP_INFO[] getGroupInfo() {
            Object obj = _ctx.GetConfInfo(handle, 9);
            return (TerminalService.CONF_GROUP_INFO[]) obj;
        }

        public int setVideoMixStyle(int iMixStyle, int iGroup) {
            Integer intStyle = new Integer(iMixStyle);
            return _ctx.ClientHandleControl(handle, TerminalService.CONFROOM_CTLCODE_SET_VIDEOMIXSTYLE, iGroup, intStyle);

        }

        /**
         * Accept and reject share one control call. The answer code is 0 to accept and 1 to
         * reject.
         */
        public int acceptRequest(TerminalService.CONF_REQUEST_PARAM crp) {
            return this.answerRequest(0, crp);
        }

        public int rejectRequest(TerminalService.CONF_REQUEST_PARAM crp) {
            return this.answerRequest(1, crp);
        }

        public int answerRequest(int err, TerminalService.CONF_REQUEST_PARAM crp) {

            return _ctx.ClientHandleControl(handle, TerminalService.CONFROOM_CTLCODE_ANSWER_REQUEST, err, crp);
        }

        public int setBindInfo(String key, String value) {
            TerminalService.STRING_PAIR bind = new TerminalService.STRING_PAIR();
            bind.Key = key;
            bind.Value = value;

            return _ctx.ClientHandleControl(handle, TerminalService.CONFROOM_CTLCODE_SET_BIND_INFO, 0, bind);
        }

        public String getBindInfo(String key) {
            TerminalService.STRING_PAIR bind = new TerminalService.STRING_PAIR();
            bind.Key = key;

            _ctx.ClientHandleControl(handle, TerminalService.CONFROOM_CTLCODE_GET_BIND_INFO, 0, bind);

            return bind.Value;
        }

        public TerminalService.STRING_PAIR[] getAllBindInfo() {
            return (TerminalService.STRING_PAIR[]) _ctx.GetConfInfo(handle, 11);
        }

        public int setSupportMediaTypes(int mt) {
            Integer val = new Integer(mt);

            int err = _ctx.ClientHandleControl(handle, TerminalService.CONFROOM_CTLCODE_SET_MEDIA_SUPPORT, 0, val);
            return err;
        }

        public int getSupportMediaTypes() {
            TerminalService.OutParam out = new TerminalService.OutParam();
            int err = _ctx.ClientHandleControl(handle, TerminalService.CONFROOM_CTLCODE_GET_MEDIA_SUPPORT, 0, out);

            if (err == 0) {
                return (int) out.obj;
            }
            return -1;
        }

        /**
         * A room reaches its call through the terminal found by its login node id.
         * JoinToConference, LeaveFromConference and IsJoinedConference all depend on this lookup.
         */
        public Terminal getTerminalNode() {
            String id = this.getLoginNodeId();
            return Terminal.fromId(id);
        }

        /**
         * <p> 设置会议高级参数。</p>
         *
         * @param opt 会议信息与参数
         * @return 0=OK，其他=出错码
         */
        public int setInfoParams(TerminalService.CONF_INFO_PARAM opt) {
            return _ctx.ClientHandleControl(handle, TerminalService.CONFROOM_CTLCODE_SET_INFO, 0, opt);
        }

        /**
         * <p>设置默认的参与人音视频状况。</p>
         *
         * @param opt 成员状态数组
         * @return 0=OK，其他=出错码
         */
        public int setMembersDefaultState(TerminalService.CONF_MEMBER_STATE[] opt) {
            return _ctx.ClientHandleControl(handle, TerminalService.CONFROOM_CTLCODE_SET_MEMBERS_DEFAULT_STATE, 0, opt);
        }

        public int start() {
            return intVal(_ctx.StartConf(handle));
        }

        public void stop() {
            _ctx.StopConf(handle);
        }

        /**
         * 设置会议室参数。
         * @param opt	参数项数组
         * @return	0=ok,其他=出错码
         */
        public int setDefaultConfigurations(TerminalService.STRING_PAIR[] opt) {
            return _ctx.ClientHandleControl(handle, TerminalService.CONFROOM_CTLCODE_SET_DEFAULT_CFG, 0, opt);
        }

        /**
         * <p>设置会议允许的同时发言通道路数</p>
         *
         * @param count 通道路数
         * @return 0=ok,其他=出错码
         */
        public int setMaxChanCount(int count) {
            Integer val = new Integer(count);
            // The count goes both as the integer argument and as a boxed value.
            return _ctx.ClientHandleControl(handle, TerminalService.CONFROOM_CTLCODE_SET_MAX_CHANNEL_COUNT, count, val);
        }

        /**
         * 获取会议允许的同时发言通道路数
         *
         * @return
         */
        public int GetMaxChanCount() {
            TerminalService.OutParam opm = new TerminalService.OutParam();
            _ctx.ClientHandleControl(handle, TerminalService.CONFROOM_CTLCODE_GET_MAX_CHANNEL_COUNT, 0, opm);
            return intVal(opm.obj);
        }

        /**
         * 设置是否自动应答
         *
         * @param bEnable 0=否，非0=是
         * @return
         */
        public int SetAutoAnswer(int bEnable) {
            Integer val = new Integer(bEnable);
            return _ctx.ClientHandleControl(handle, TerminalService.CONFROOM_CTLCODE_SET_AUTOANSWER, bEnable, val);
        }

        /**
         * 获取是否自动应答
         *
         * @return
         */
        public int GetAutoAnswer() {
            TerminalService.OutParam opm = new TerminalService.OutParam();
            _ctx.ClientHandleControl(handle, TerminalService.CONFROOM_CTLCODE_GET_AUTOANSWER, 0, opm);
            return intVal(opm.obj);
        }

        /**
         * 设置各窗口是否显示文字标题
         *
         * @param bEnable 是否显示文字标题
         * @param iGroup  视频组Code
         * @return
         */
        public int SetShowTitle(int bEnable, int iGroup) {
            Integer val = new Integer(bEnable);
            return _ctx.ClientHandleControl(handle, TerminalService.CONFROOM_CTLCODE_SET_SHOWTITLE, iGroup, val);
        }

        /**
         * 获取各窗口是否显示文字标题
         *
         * @param iGroup 视频组Code
         * @return 是否显示文字标题
         */
        public int GetShowTitle(int iGroup) {
            TerminalService.OutParam opm = new TerminalService.OutParam();
            _ctx.ClientHandleControl(handle, TerminalService.CONFROOM_CTLCODE_GET_SHOWTITLE, iGroup, opm);
            return intVal(opm.obj);
        }

        /**
         * 设置视频编码尺寸
         *
         * @param width  宽度
         * @param height 高度
         * @param iGroup 视频组Code
         * @return
         */
        public int SetVideoCodecSize(int width, int height, int iGroup) {
            Size vsize = new Size(width, height);
            return _ctx.ClientHandleControl(handle, TerminalService.CONFROOM_CTLCODE_SET_VIDEOCODECSIZE, iGroup, vsize);
        }

        /**
         * 获取视频编码尺寸
         *
         * @param iGroup
         * @return
         */
        public Size GetVideoCodecSize(int iGroup) {
            TerminalService.OutParam opm = new TerminalService.OutParam();
            _ctx.ClientHandleControl(handle, TerminalService.CONFROOM_CTLCODE_GET_VIDEOCODECSIZE, iGroup, opm);
            return (Size) opm.obj;
        }

        /**
         * 设置视频编码帧率
         *
         * @param framerate 帧率
         * @param iGroup    视频组Code
         * @return
         */
        public int SetVideoFrameRate(int framerate, int iGroup) {
            Integer val = new Integer(framerate);
            return _ctx.ClientHandleControl(handle, TerminalService.CONFROOM_CTLCODE_SET_VIDEOFRAMERATE, iGroup, val);
        }

        /**
         * 获取视频编码帧率
         *
         * @param iGroup 视频组Code
         * @return
         */
        public int GetVideoFrameRate(int iGroup) {
            // The result of the control call is returned as is; no OutParam is read here, unlike
            // the other getters in this class.
            return _ctx.ClientHandleControl(handle, TerminalService.CONFROOM_CTLCODE_GET_VIDEOFRAMERATE, iGroup, null);
        }

        /**
         * 设置视频编码带宽
         *
         * @param bandwidth 带宽
         * @param iGroup    视频组Code
         * @return
         */
        public int SetBandWidth(int bandwidth, int iGroup) {
            Integer val = new Integer(bandwidth);
            return _ctx.ClientHandleControl(handle, TerminalService.CONFROOM_CTLCODE_SET_BANDWIDTH, iGroup, val);
        }

        public int GetBandWidth(int iGroup) {
            TerminalService.OutParam opm = new TerminalService.OutParam();
            _ctx.ClientHandleControl(handle, TerminalService.CONFROOM_CTLCODE_GET_BANDWIDTH, iGroup, opm);
            return intVal(opm.obj);
        }

        /**
         * 设置视频编码平滑因子
         *
         * @param factor 因子大小
         * @param iGroup 视频组Code
         * @return
         */
        public int SetSmoothFactor(double factor, int iGroup) {
            Double val = new Double(factor);
            return _ctx.ClientHandleControl(handle, 131106, iGroup, val);
        }

        /**
         * 获取视频编码平滑因子
         *
         * @param iGroup 视频组Code
         * @return
         */
        public double GetSmoothFactor(int iGroup) {
            TerminalService.OutParam opm = new TerminalService.OutParam();
            _ctx.ClientHandleControl(handle, 131105, iGroup, opm);
            // A missing value gives 0. A present value must be a Double, or the cast throws.
            return (opm.obj == null) ? 0 : (double) opm.obj;
        }

        /**
         * 设置视频编码FEC等级
         *
         * @param FECLevel FEC等级
         * @param iGroup   视频组Code
         * @return
         */
        public int SetFECLevel(int FECLevel, int iGroup) {
            Integer val = new Integer(FECLevel);
            return _ctx.ClientHandleControl(handle, TerminalService.CONFROOM_CTLCODE_SET_FECLEVEL, iGroup, val);
        }

        /**
         * 获取视频编码FEC等级
         *
         * @param iGroup 视频组Code
         * @return FEC等级
         */
        public int GetFECLevel(int iGroup) {
            TerminalService.OutParam opm = new TerminalService.OutParam();
            _ctx.ClientHandleControl(handle, TerminalService.CONFROOM_CTLCODE_GET_FECLEVEL, iGroup, opm);
            return intVal(opm.obj);
        }

        /**
         * 设置视频混合尺寸
         *
         * @param width  宽度
         * @param height 高度
         * @param iGroup 视频组Code
         * @return
         */
        public int SetVideoMixSize(int width, int height, int iGroup) {
            Size vsize = new Size(width, height);
            return _ctx.ClientHandleControl(handle, TerminalService.CONFROOM_CTLCODE_SET_VIDEOMIXSIZE, iGroup, vsize);
        }

        /**
         * 获取视频混合尺寸
         *
         * @param iGroup 视频组Code
         * @return 视频混合尺寸对象
         */
        public Size GetVideoMixSize(int iGroup) {
            TerminalService.OutParam opm = new TerminalService.OutParam();
            _ctx.ClientHandleControl(handle, TerminalService.CONFROOM_CTLCODE_GET_VIDEOMIXSIZE, iGroup, opm);
            return (Size) opm.obj;
        }

        /**
         * 手动设置视频画面结构
         *
         * @param rects   各画面矩形
         * @param sizeMix 混合后画面尺寸
         * @param iGroup  视频组Code
         * @return 返回成功失败
         */
        public int SetVideoMixRects(Rect[] rects, Size sizeMix, int iGroup) {
            TerminalService.VIDEOMIX_SIZES vms = new TerminalService.VIDEOMIX_SIZES();
            vms.rects = rects;
            vms.size = sizeMix;
            return _ctx.ClientHandleControl(handle, TerminalService.CONFROOM_CTLCODE_SET_VIDEOMIX_RECTS, iGroup, vms);
        }

        /**
         * 获取视频画面结构
         *
         * @param iGroup 视频组Code
         * @return 返回VIDEOMIX_SIZES对象
         */
        public TerminalService.VIDEOMIX_SIZES GetVideoMixRects(int iGroup) {
            TerminalService.OutParam opm = new TerminalService.OutParam();
            _ctx.ClientHandleControl(handle, TerminalService.CONFROOM_CTLCODE_GET_VIDEOMIX_RECTS, iGroup, opm);
            return (TerminalService.VIDEOMIX_SIZES) opm.obj;
        }

        /**
         * 获取混音音量设置
         *
         * @param iGroup 视频组Code
         * @return 返回AUDIOMIX_LEVELS对象
         */
        public TerminalService.AUDIOMIX_LEVELS GetAudioMixLevels(int iGroup) {
            TerminalService.OutParam opm = new TerminalService.OutParam();
            _ctx.ClientHandleControl(handle, 131113, iGroup, opm);
            return (TerminalService.AUDIOMIX_LEVELS) opm.obj;
        }

        public void BindObject(Object obj) {
            _ctx.SetConfUserData(handle, obj);
        }

        public Object GetBindObject() {
            return _ctx.GetConfUserData(handle);
        }
    }

    /**
     * There is no index check here; the index goes straight to the client. size() is asked again
     * on each call.
     */
    public static class ConferenceRoomList implements HandleList<ConferenceRoom> {
        public ConferenceRoomList() {
        }

        @Override
        public int size() {
            return _ctx.GetConfCount();
        }

        @Override
        public ConferenceRoom get(int i) {
            ConferenceRoom room = new ConferenceRoom();
            room.setHandle(_ctx.GetConf(i));
            return room;
        }

        /**
         * Returns the first matching index, or -1. A null id never matches, because getId never
         * returns null for a valid string.
         */
        public int findRoomById(String id) {
            int count = size();
            for (int i = 0; i < count; i++) {
                ConferenceRoom r = this.get(i);
                if (r.getId().equals(id))
                    return i;
            }
            return -1;
        }

        public int findRoomByLoginId(String id) {
            int count = size();
            for (int i = 0; i < count; i++) {
                ConferenceRoom r = this.get(i);
                if (r.getLoginNodeId().equals(id))
                    return i;
            }
            return -1;
        }
    }

    /// 视频相关对象

    public static class MediaDeviceList<E extends MediaDevice> implements HandleList<E> {
        /**
         * The type code also decides which wrapper class get() builds. Code 6 gives AudioCapture,
         * 10 gives AudioRender, 5 gives VideoCamara, and anything else gives a plain MediaDevice.
         */
        private int deviceType = 0;
        private Class<E> _devClass;

        public MediaDeviceList(int type) {
            deviceType = type;
        }

        @Override
        public int size() {
            // A live count, asked on every call, so devices that are added or removed change it.
            return _ctx.GetSystemMediaDeviceCount(deviceType);
        }

        @Override
        public E get(int i) {
            E dev;
            // The cast to E is unchecked. A list whose code does not match its element type only
            // fails later, with ClassCastException where the caller uses the result.
            if (deviceType == 6)
                dev = (E) (new AudioCapture());
            else if (deviceType == 10)
                dev = (E) (new AudioRender());
            else if (deviceType == 5)
                dev = (E) (new VideoCamara());
            else
                dev = (E) (new MediaDevice());

            long h = _ctx.GetSystemMediaDevice(deviceType, i);
            dev.setHandle(h);
            return dev;
        }
    }

    public static class MediaDevice extends ServiceHandle {
        public String getName() {
            return (String) _ctx.MediaDevice_GetInfo(handle, 4);
        }

        /**
         * <p>设置媒体设备的名称。</p>
         *
         * @param name 名称
         * @category 媒体流/信息与参数
         */
        public void setName(String name) {
            if (handle != 0)
                _ctx.MediaDevice_SetInfo(handle, 4, name);
        }

        public String getDescription() {
            return (String) _ctx.MediaDevice_GetInfo(handle, 5);
        }

        public int getMediaType() {
            return intVal(_ctx.MediaDevice_GetInfo(handle, 0));
        }

        public int getDirection() {
            return intVal(_ctx.MediaDevice_GetInfo(handle, 1));
        }

        public int getChannelCount() {
            return intVal(_ctx.MediaDevice_GetChannelCount(handle, 0));
        }

        public int setChannelCount(int count) {
            return intVal(_ctx.MediaDevice_SetChannelCount(handle, count, 0));
        }

        /**
         * 设置设备指定通道的数据来源。
         *
         * @param destChannelIndex 目标通道号
         * @param srcDevice        数据源设备，为null时句柄为0
         * @param srcChannelIndex  源设备的通道号
         * @category 媒体流/信息与参数
         */
        public int setChannelSource(int destChannelIndex, MediaDevice srcDevice, int srcChannelIndex) {
            long hsrc = 0;
            // A null source becomes handle 0. MediaRecordDevice.Close relies on this to detach its
            // inputs.
            if (srcDevice != null)
                hsrc = srcDevice.handle;

            return intVal(_ctx.MediaDevice_SetChannelSource(handle, destChannelIndex, hsrc, srcChannelIndex));
        }

        /**
         * 获取设备指定通道的数据来源。
         *
         * @category 媒体流/信息与参数
         */
        public TerminalService.MediaEndpoint getChannelSource(int destChannelIndex) {
            TerminalService.MediaEndpoint mep = (TerminalService.MediaEndpoint) _ctx.MediaDevice_GetChannelSource(handle, destChannelIndex);
            return mep;
        }

        public int start() {
            return intVal(_ctx.MediaDevice_Control(handle, 0, 0, null, 0, 0));
        }

        public int stop() {
            return intVal(_ctx.MediaDevice_Control(handle, 1, 0, null, 0, 0));
        }

        public int getState() {
            return intVal(_ctx.MediaDevice_GetInfo(handle, 6));
        }

        public int getSupportFormatCount() {
            return intVal(_ctx.MediaDevice_Control(handle, 2, 0, null, 0, 0));
        }

        public int getSupportFormat(int index, TerminalService.MEDIA_FORMAT_S format) {
            return intVal(_ctx.MediaDevice_Control(handle, 3, index, format, 0, 0));
        }


    }

    public static class PTZControl extends ServiceHandle {
        /**
         * Shared by every PTZControl. The sign picks the direction and the size is the same 50 for
         * every axis.
         */
        private static int SPEED = 50;

        public PTZControl(Terminal term, int devIndex) {
            handle = _ctx.GetPTZControl(term.toNative(), devIndex);
        }

        public PTZControl(Terminal term) {
            this(term, 0);
        }

        public int MoveLeft() {
            // Axis codes are 0 for pan, 1 for tilt, 2 for zoom, 3 for focus and 4 for iris, as the
            // method names pair them.
            return _ctx.PTZAdjust(handle, 0, -SPEED, 0);
        }

        public int MoveRight() {
            return _ctx.PTZAdjust(handle, 0, SPEED, 0);
        }

        public int MoveUp() {
            return _ctx.PTZAdjust(handle, 1, SPEED, 0);
        }

        public int MoveDown() {
            return _ctx.PTZAdjust(handle, 1, -SPEED, 0);
        }

        public int ZoomIn() {
            return _ctx.PTZAdjust(handle, 2, SPEED, 0);
        }

        public int ZoomOut() {
            return _ctx.PTZAdjust(handle, 2, -SPEED, 0);
        }

        public int FocusOut() {
            return _ctx.PTZAdjust(handle, 3, SPEED, 0);
        }

        public int FocusIn() {
            return _ctx.PTZAdjust(handle, 3, -SPEED, 0);
        }

        public int IrisEnlarge() {
            return _ctx.PTZAdjust(handle, 4, SPEED, 0);
        }

        public int IrisShrink() {
            return _ctx.PTZAdjust(handle, 4, -SPEED, 0);
        }

        public void Stop() {
            // Axis -1 with speed 0 stops movement on all axes.
            _ctx.PTZAdjust(handle, -1, 0, 0);
        }

        public int GotoPreset(int preset) {
            return _ctx.PTZGotoPreset(handle, preset);
        }

        public int SetPreset(int preset, boolean enable) {
            return _ctx.PTZSetPreset(handle, preset, enable);
        }

    }

    public static class AudioCapture extends MediaDevice {

    }

    public static class AudioRender extends MediaDevice {

    }

    public static class VideoCamara extends MediaDevice {

    }

    public static class VideoMixer extends MediaDevice {

        /**
         * 设置混合后的画面结构类型。
         *
         * @param mixStyle 视频混合结构类型
         * @category 通道/混音器类配置/视频混音器
         */
        public void setMixStyle(int mixStyle) {
            _ctx.VideoMixer_SetMixSizesStyle(handle, mixStyle);
        }

        /**
         * <p>获取混合后的视频画面尺寸</p>
         *
         * @return 混合后视频尺寸
         * @category 混音器类配置
         */
        public Size getMixSize() {
            return _ctx.VideoMixer_GetMixSize(handle);
        }

        /**
         * <p>获取指定通道画面在混合后画面中的位置。</p>
         *
         * @param channelIndex 通道序号
         * @return 矩形对象
         * @category 混音器类配置
         */
        public Rect getChannelRect(int channelIndex) {
            return _ctx.VideoMixer_GetChannelRect(handle, channelIndex);
        }

        /**
         * <p>设置视频混合画面结构。</p>
         *
         * @param rects   各分画面矩形坐标对象数组
         * @param sizeMix 输出的混合画面大小
         * @category 混音器类配置
         */
        public int setMixSizes(Rect[] rects, Size sizeMix) {
            Object obj = _ctx.VideoMixer_SetMixSizes(handle, rects, sizeMix);
            return intVal(obj);
        }

        private int SendControl(int ctlid, int param, Object info, int channelIndex, int reserved) {
            return intVal(_ctx.MediaDevice_Control(handle, ctlid, param, info, channelIndex, reserved));
        }

        /**
         * <p>设置通道画面是否适应输出尺寸。</p>
         *
         * @param isEnable 是否启用
         * @param byChannel
         * @category 混音器类配置
         */
        public int enableChannelFitOutputSize(boolean isEnable, int byChannel) {
            return this.SendControl(589826, isEnable ? 1 : 0, null, byChannel, 0);
        }

        /**
         * <p>旋转指定通道画面。</p>
         *
         * @param level     旋转参数
         * @param byChannel
         * @category 混音器类配置
         */
        public int rotateChannelVideo(int level, int byChannel) {
            return this.SendControl(589827, level, null, byChannel, 0);
        }

        /**
         * <p>设置通道画面缩放模式。</p>
         *
         * @param mode      缩放模式
         * @param byChannel 要调整的通道索引
         * @category 混音器类配置
         */
        public int setChannelScaleMode(int mode, int byChannel) {

            return this.SendControl(589829, mode, null, byChannel, 0);
        }

        /**
         * <p>显示选择框指示。</p>
         *
         * @param byChannel 通道索引
         * @category 混音器类配置
         */
        public int showSelFrame(int byChannel) {
            TerminalService.VIDEO_CHANNEL_OVERDRAW_S ods = new TerminalService.VIDEO_CHANNEL_OVERDRAW_S();
            return this.SendControl(589831, 0, ods, byChannel, 0);
        }

        /**
         * <p>获取屏幕位置命中的通道序号。</p>
         *
         * @param x          基于渲染窗的x坐标
         * @param y          基于渲染窗的y坐标
         * @param renderSize 渲染窗的尺寸，为null时坐标按混合画面计算
         * @return >=0：命中的通道号, -1 没有
         * @category 混音器类配置
         */
        public int channelFromPosition(int x, int y, Size renderSize) {
            // A null renderSize means x and y are already in mixed-picture pixels.
            if (renderSize != null) {
                Size sizeMix = this.getMixSize();
                // The multiply runs before the divide so that integer math keeps precision. For
                // example, render width 640 and mix width 1280 turn x=320 into 640.
                x = x * sizeMix.getWidth() / renderSize.getWidth();
                y = y * sizeMix.getHeight() / renderSize.getHeight();
            }
            int nChan = this.getChannelCount();
            for (int i = 0; i < nChan; i++) {
                Rect rc = this.getChannelRect(i);
                // Rects are half-open: left and top are inside, right and bottom are outside. So a
                // point on a shared edge hits only one channel. The lowest matching index wins
                // where channels overlap.
                if (x < rc.left)
                    continue;
                if (x >= rc.right)
                    continue;
                if (y < rc.top)
                    continue;
                if (y >= rc.bottom)
                    continue;
                return i;
            }

            return -1;
        }

        public Terminal getChannelTerminalSource(int iChannelIndex) {
            TerminalService.MediaEndpoint mep = this.getChannelSource(iChannelIndex);
            // Only a source wired to the global video net device resolves to a terminal. Any other
            // source, or none, gives null.
            if ((mep != null) && (mep.hDev != 0) && (mep.hDev == TApi.videoNet.handle)) {
                return TApi.videoNet.getRecvChannelTerm(mep.channel);
            }

            return null;
        }

    }


    public static class VideoNet extends NetMediaDevice {

    }

    public static class AudioNet extends NetMediaDevice {

    }

    public static class NetMediaDevice extends MediaDevice {
        public Terminal getRecvChannelTerm(int headerChannel) {
            TerminalService.OutParam out = new TerminalService.OutParam();
            _ctx.MediaDevice_Control(handle, 1048579, 0, out, headerChannel, 1);
            // No result means null. Otherwise the OutParam must hold a Long for the cast below.
            if (out.obj == null) return null;

            Terminal t = new Terminal();
            t.setHandle((long) out.obj);
            return t;
        }
    }

    public static class MediaRecordServerControl extends MediaDevice {
        public MediaRecordServerControl() {
            // Gets the shared server handle of type 1 at construction; it is never released here.
            handle = _ctx.ClientControl_GetHandle(1);
        }

        public int StartRecord(Terminal term, int mt, String tag) {
            if (term == null) return -1;
            TerminalService.TERM_RECORD_PARAM param = new TerminalService.TERM_RECORD_PARAM();
            param.hterm = term.handle;
            param.media_type = mt;
            param.tag = tag;
            return _ctx.ClientHandleControl(handle, 65537, 1, param);
        }

        public void StopRecord(Terminal term) {
            if (term == null) return;
            Long param = new Long(term.handle);
            _ctx.ClientHandleControl(handle, 65538, 0, param);
        }

        public int StartRecordTask(TerminalService.TERM_RECORD_TASK tsk) {
            return _ctx.ClientHandleControl(handle, 65539, 0, tsk);
        }

        public int StopRecordTask(long tskid) {
            Long val = new Long(tskid);
            return _ctx.ClientHandleControl(handle, 65540, 0, val);
        }
    }

    /**
     * 媒体录制设备
     */
    public static class MediaRecordDevice extends MediaDevice {

        /**
         * Always returns 0. A failed create shows up only as handle 0.
         */
        public int Create(String filename) {
            handle = _ctx.ClientControl_NewHandle(12, filename);
            return 0;
        }

        public void Close() {
            // Only detaches both inputs. The handle is kept, so the device can be given new
            // sources again.
            if (super.handle != 0) {
                SetRecordSource(null, 0, null, 0);
            }
        }

        public void SetEventHandler() {
        }

        public void SetFileName(String filename) {
            _ctx.ClientHandleControl(super.handle, 786434, 0, filename);
        }

        public void SetRecordSource(MediaDevice audio, int channel_a, MediaDevice video, int channel_v) {
            // Channel 0 is wired to video and channel 1 to audio.
            this.setChannelSource(0, video, channel_v);
            this.setChannelSource(1, audio, channel_a);
        }

    }

    public static class NetCapture extends MediaDevice {
        public int Create(TerminalService.NETCAPTURE_INFO info) {
            handle = _ctx.ClientControl_NewHandle(16, info);
            return 0;
        }

        /**
         * The device is stopped before release. The release code 16 matches the type used in
         * Create. The handle is cleared, so a second Close does nothing.
         */
        public int Close() {
            if (handle != 0) {
                stop();
                Long param = new Long(handle);
                _ctx.ClientControl(5, 16, param);
                handle = 0;
            }
            return 0;
        }
    }

    public static class VideoFormatSupportList {
        public long hDev;

        public VideoFormatSupportList(long hd) {
            hDev = hd;
        }

        /**
         * The count comes from control 2, as in getSupportFormatCount; get_at uses control 3 with
         * the same index range.
         */
        public int count() {
            return intVal(_ctx.MediaDevice_Control(hDev, 2, 0, null, 0, 0));
        }

        public TerminalService.VIDEO_FORMAT_S get_at(int i) {
            int ret = 0;
            TerminalService.MEDIA_FORMAT_S mf = new TerminalService.MEDIA_FORMAT_S();
            ret = _ctx.MediaDevice_Control(hDev, 3, i, mf, 0, 0);

            // Any nonzero result gives null, so callers must check each entry.
            if (ret == 0)
                return (TerminalService.VIDEO_FORMAT_S) mf.fmt;
            else
                return null;
        }
    }

    /**
     * <p>音频混音器类。</p>
     *
     * @category 通道/混音器
     */
    public static class AudioMixer extends MediaDevice {

        public int Create(int channels, String name) {
            Integer param = new Integer(channels);
            handle = _ctx.ClientControl_NewHandle(13, param);

            setName(name);

            return 0;
        }


        /**
         * Released with code 13, which matches Create. The handle is cleared, so a second Close
         * does nothing.
         */
        public int Close() {
            if (handle != 0) {
                Long param = new Long(handle);
                _ctx.ClientControl(5, 13, param);
                handle = 0;
            }
            return 0;
        }
    }

    public static class VideoWindow extends MediaDevice {

        public VideoWindow(SurfaceView hWnd) {
            handle = 0;
            this.create(hWnd);
        }

        public int create(SurfaceView hWnd) {
            // Idempotent. A window that already exists returns 0 without creating a second render.
            if (handle != 0)
                return 0;
            handle = TApi._ctx.CreateExtendVideoRender(hWnd);

            // On failure the handle stays 0 and the client's last error code is returned.
            if (handle == 0) {
                return TApi._ctx.GetLastError();
            } else
                return 0;
        }

        public void close() {
            if (handle != 0) {
                TApi._ctx.DeleteExtendVideoRender(handle);
                handle = 0;
            }
        }
    }


    public static class DataCenter {
        long _handle;

        public DataCenter() {
            _handle = _ctx.ClientControl_GetHandle(7);
        }

        /**
         * <p>注册数据消息回调</p>
         *
         * @param handler
         */
        public void SetEventHandler(TerminalService.DMCEventHandler handler) {
            _ctx.ClientHandleControl(_handle, 458753, 0, handler);
        }

        /**
         * <p>创建终端组</p>
         *
         * @param info 要创建的组信息
         * @return 0成功，其他失败
         */
        public int CreateGroup(TerminalService.DMCGroupInfo info) {
            return _ctx.ClientHandleControl(_handle, 458754, 0, info);
        }

        /**
         * <p>移除终端组</p>
         *
         * @param gid 欲移除的终端组ID
         * @return 0成功，其他失败
         */
        public int RemoveGroup(long gid) {
            return _ctx.ClientHandleControl(_handle, 458755, 0, new Long(gid));
        }

        /**
         * <p>设置终端组信息</p>
         *
         * @param info 要设置的终端组信息
         * @return 0成功，其他失败
         */
        public int SetGroupInfo(TerminalService.DMCGroupInfo info) {
            return _ctx.ClientHandleControl(_handle, 458756, 0, info);
        }

        /**
         * <p>设置组成员信息</p>
         *
         * @param gid          目标组ID
         * @param members_num  成员数
         * @param members      成员ID列表
         * @param members_info 成员信息列表与成员列表相对应
         * @return 0成功，其他失败
         */
        public int SetMembersInfo(long gid, int members_num, String[] members, String[] members_info) {
            TerminalService.DMCGroupMemberInfo gmi = new TerminalService.DMCGroupMemberInfo();
            gmi.group_id = gid;
            gmi.member_count = members_num;
            gmi.members = members;
            gmi.members_info = members_info;

            return _ctx.ClientHandleControl(_handle, 458757, 0, gmi);
        }

        /**
         * <p>移除组成员。</p>
         *
         * @param gid         目标组ID
         * @param members_num 成员数
         * @param members     成员ID列表
         * @return 0成功，其他失败
         */
        public int RemoveMembers(long gid, int members_num, String[] members) {
            TerminalService.DMCGroupMemberInfo gmi = new TerminalService.DMCGroupMemberInfo();
            gmi.group_id = gid;
            gmi.member_count = members_num;
            gmi.members = members;
            gmi.members_info = null;

            return _ctx.ClientHandleControl(_handle, 458758, 0, gmi);
        }

        /**
         * <p>查询终端组。</p>
         *
         * @param qry 查询参数
         * @return 0成功，其他失败
         */
        public int QueryGroups(TerminalService.QueryGroupParam qry) {
            return _ctx.ClientHandleControl(_handle, 458759, 0, qry);
        }

        /**
         * <p>查询消息记录。</p>
         *
         * @param qry 查询参数
         * @return 0成功，其他失败
         */
        public int QueryMessage(TerminalService.QueryMessageParam qry) {
            return _ctx.ClientHandleControl(_handle, 458760, 0, qry);
        }

        /**
         * <p>发送消息。</p>
         *
         * @param term    要发送消息的目标终端
         * @param text    消息文本
         * @param ex_info 附加文本
         * @param ex_type 附加文本内容的类型
         * @return 0成功，其他失败
         */
        public int SendMessage(Terminal term, String text, String ex_info, int ex_type) {
            return SendGroupMessageWrap(0, term, text, ex_info, ex_type, null);
        }

        /**
         * <p>发送群组消息。</p>
         *
         * @param group   群组Id
         * @param text    消息文本
         * @param ex_info 附加文本
         * @param ex_type 附加文本内容的类型
         * @return 0成功，其他失败
         */
        public int SendGroupMessage(long group, String text, String ex_info, int ex_type) {
            return SendGroupMessageWrap(group, null, text, ex_info, ex_type, null);
        }

        /**
         * <p>发送消息。</p>
         *
         * @param term    要发送消息的目标终端
         * @param text    消息文本
         * @param ex_info 附加文本
         * @param ex_type 附加文本内容的类型
         * @param pMsgId  非null时请求消息id
         * @return 0成功，其他失败
         */
        public int SendMessageWaitResult(Terminal term, String text, String ex_info, int ex_type, TerminalService.OutParam pMsgId) {
            return SendGroupMessageWrap(0, term, text, ex_info, ex_type, pMsgId);
        }

        /**
         * <p>发送群组消息。</p>
         *
         * @param group   群组Id
         * @param text    消息文本
         * @param ex_info 附加文本
         * @param ex_type 附加文本内容的类型
         * @param pMsgId  非null时请求消息id
         * @return 0成功，其他失败
         */
        public int SendGroupMessageWaitResult(long group, String text, String ex_info, int ex_type, TerminalService.OutParam pMsgId) {
            return SendGroupMessageWrap(group, null, text, ex_info, ex_type, pMsgId);
        }

        public int SendGroupMessageWrap(long group, Terminal to, String text, String ex_info, int ex_type, TerminalService.OutParam pMsgId) {
            TerminalService.DMCChatMsgRecord mr = new TerminalService.DMCChatMsgRecord();
            // msg_id -1 asks the client for a message id. A pMsgId of null sends 0, which asks for
            // none.
            mr.msg_id = ((pMsgId == null) ? 0 : -1);
            mr.send_time = 0;
            mr.from = null;
            // Direct messages send the terminal id with group 0. Group messages send a group id
            // with a null terminal.
            mr.to_term = (to != null) ? to.getId() : null;
            mr.to_group = group;
            mr.text = text;
            mr.ex_info = ex_info;
            mr.ex_type = ex_type;
            mr.state = 0;

            int ret = _ctx.ClientHandleControl(_handle, 458761, 0, mr);
            if ((pMsgId != null) && (ret == 0))
                pMsgId.obj = mr.msg_id;

            return ret;
        }

        /**
         * <p>设置消息已读。</p>
         *
         * @param msg_id 消息ID
         * @return 0成功，其他失败
         */
        public int SetMessageHasRead(long msg_id, boolean isGroup) {
            return _ctx.ClientHandleControl(_handle, 458762, isGroup ? 1 : 0, new Long(msg_id));
        }

        /**
         * <p>标识消息已接收到。</p>
         *
         * @param msg_id 消息ID
         * @return 0成功，其他失败
         */
        public int SetMessageReceived(long msg_id, boolean isGroup) {
            return _ctx.ClientHandleControl(_handle, 458763, isGroup ? 1 : 0, new Long(msg_id));
        }

        /**
         * <p>删除消息。</p>
         *
         * @param msg_id 消息ID
         * @return 0成功，其他失败
         */
        public int DeleteMessage(long msg_id, boolean isGroup) {
            return _ctx.ClientHandleControl(_handle, 458764, isGroup ? 1 : 0, new Long(msg_id));
        }

        /**
         * <p>保存消息记录。</p>
         *
         * @param record 待保存的记录
         * @return
         */
        public int SaveMessageRecords(int recs_count, TerminalService.DMCChatMsgRecord[] record) {
            return _ctx.ClientHandleControl(_handle, 458766, recs_count, record);
        }
    }

    /**
     * <p>文件传输控制器，用于上传和下载文件。</p>
     */
    public static class FileServer {

        public long _handle = 0;

        public FileServer() {
            _handle = _ctx.ClientControl_GetHandle(6);
        }

        /**
         * <p>设置文件传输事件处理对象。</p>
         *
         * @param handler 事件处理对象
         * @category 事件处理
         */
        public void SetEventHandler(TerminalService.FileTransEventHandler handler) {
            _ctx.ClientHandleControl(_handle, 393217, 0, handler);
        }

        /**
         * <p>获取服务器的根URL。</p>
         *
         * @return 服务器的Root Url
         */
        public String getRootURL() {
            TerminalService.OutParam outParam = new TerminalService.OutParam();
            _ctx.ClientHandleControl(_handle, 393218, 0, outParam);

            String url = (String) outParam.obj;

            return url;
        }

        /**
         * <p>启动一个文件上传任务。</p>
         *
         * @param remote_filename 远程文件名
         * @param local_filename  本地文件名
         * @param task_bind_data  用户绑定数据
         * @return 任务ID
         */
        public long startUpload(String remote_filename, String local_filename, long task_bind_data) {
            TerminalService.FILETRANS_TASK tsk = new TerminalService.FILETRANS_TASK();
            tsk.type = TerminalService.FILETRANS_TASK_TYPE_UPLOAD;
            tsk.userId = task_bind_data;
            tsk.localFilename = local_filename;
            // The remote name is turned into bytes with the platform default charset.
            // startDownload takes the bytes as given.
            tsk.remoteFilename = remote_filename.getBytes();

            _ctx.ClientHandleControl(_handle, 393219, 0, tsk);
            // The task id is read back from tsk after the control call has filled it in.
            return tsk.taskId;
        }

        /**
         * <p>启动一个文件下载任务。</p>
         *
         * @param remote_filename 远程文件名
         * @param local_filename  本地文件名
         * @param task_bind_data  用户绑定数据
         * @return 任务ID
         */
        public long startDownload(byte[] remote_filename, String local_filename, long task_bind_data) {
            TerminalService.FILETRANS_TASK tsk = new TerminalService.FILETRANS_TASK();
            tsk.type = TerminalService.FILETRANS_TASK_TYPE_DOWNLOAD;
            tsk.userId = task_bind_data;
            tsk.localFilename = local_filename;
            tsk.remoteFilename = remote_filename;

            _ctx.ClientHandleControl(_handle, 393219, 0, tsk);
            return tsk.taskId;
        }

        /**
         * <p>停止传输任务。</p>
         *
         * @param task_id 要停止的任务ID
         */
        public void stopTrans(long task_id) {
            _ctx.ClientHandleControl(_handle, 393220, 0, new Long(task_id));
        }

        /**
         * <p>获取上传或下载任务的信息。</p>
         *
         * @param task_id 上传或下载的任务ID
         * @return 获取失败返回null
         */
        public TerminalService.FILETRANS_TASK getTransInfo(long task_id) {
            TerminalService.FILETRANS_TASK tsk = new TerminalService.FILETRANS_TASK();
            tsk.taskId = task_id;
            int err = _ctx.ClientHandleControl(_handle, 393221, 0, tsk);
            if (err == 0)
                return tsk;
            else
                return null;
        }

        /**
         * <p>从服务器删除指定的文件。</p>
         *
         * @param filename 文件名
         * @return 0=OK，其他错误码。
         */
        public int DeleteRemoteFile(String filename) {
            return _ctx.ClientHandleControl(_handle, 393222, 0, filename);
        }
    }

}
