/*
 * Bridges the TApi conference and call layer to the SDK's event callbacks, and exposes one control
 * object per conference. Call events arrive through onCallEventDirect and room events through
 * MyConferenceListener.OnConferenceRoomDirect. Both look up or wrap a room as MyConferenceRoom,
 * classify it by its ConfType bind value, and forward numbered events through mSdkImp's event
 * callback. Two sets keyed by conference id are shared state. The joined set is changed by join,
 * leave, start, stop and call events, and it gates several member events. The invite set keeps
 * recent invitations with their call handle so answerConf can answer the right call. ConfInstance
 * wraps one room for control operations; most of them need a room set through setPtr and a
 * logged-in TApi.
 */
package ics.termsdk;

import android.view.View;

import com.valdaza.sdk.TApi;
import com.valdaza.sdk.TerminalService;

import ics.pub.LogFile;
import ics.pub.PubCfg;
import ics.pub.PubFun;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Owned by a TermSDKImp. The inner classes are non-static, so every ConfInstance, ConfInfo and
 * listener reads this instance's sets, locks and throttle state.
 */
public class ConfBase {
    public static final String tag = "ConfBase";

    /**
     * Supplies the local user id, the local media state and the event callback. Lookup and
     * creation methods return null or an error code while it is null.
     */
    private TermSDKImp mSdkImp = null;
    /**
     * Guards mJoinConfSet. Every read and write of that set, including those in ConfInstance and
     * the listener, happens inside this lock.
     */
    private Object mJionConfSetLock = new Object();//加入的会议集合锁
    /**
     * Guards mInviteConfSet and the invite fields (mRecvTime, mCall, mLoginNodeId) that are
     * written on a room before it is stored.
     */
    private Object  mInviteConfSetLock = new Object();//邀请的会议集合锁
    /**
     * Rooms this terminal has joined, held as a raw HashSet of MyConferenceRoom. Membership is
     * decided by conference id through MyConferenceRoom.equals/hashCode, so a freshly wrapped room
     * with the same id matches a stored one.
     */
    private Set     mJoinConfSet = new HashSet();//加入的会议集合
    /**
     * Invitations received by call event, one entry per conference id, each with its receive time
     * and call handle. getInviteConfByID drops entries older than five minutes while it scans.
     */
    private Set     mInviteConfSet = new HashSet();//邀请的会议集合
    private MyConferenceListener mConflistener = null;
    /**
     * Time in ms of the last throttled control message. Only canSendMsg reads or writes it, under
     * mSendMsgTimeLock.
     */
    private long mLastSendMsgTime = 0;
    private Object mSendMsgTimeLock = new Object();
    /**
     * Minimum gap in milliseconds between throttled control messages, used by setChannelVideo,
     * setSpeaker and removeSpeaker through canSendMsg.
     */
    final long SEND_MSG_PERIOD = 100;//会议的状态信息发送间隔限制

    /**
     * Registers the listener with TApi during construction, so room events reach
     * OnConferenceRoomDirect as soon as the object exists.
     */
    ConfBase(TermSDKImp sdkImp)
    {
        this.mSdkImp = sdkImp;
        mConflistener = new MyConferenceListener();
        TApi.setConferenceEventListener(mConflistener);
    }

    /**
     * Resolves the room behind a conference call, rejects calls that match no valid room, then
     * maps ev to SDK events. ev 0, 2 and 4 record the invitation, then report either speaking
     * changes (already joined) or an invite. ev 1 marks the room joined; ev 5 removes it and
     * reports the end, filtered by result code and direction. Other ev values are ignored.
     */
    public void onCallEventDirect(long hCall, int ev,Object param){
        TApi.TerminalCall call = new TApi.TerminalCall();
        call.setHandle(hCall);
        TApi.Terminal peer = call.getPeer();
        int dir = call.getDirection();
        call.getType();
        int state = call.getState();
        String confId = "";
        String chairman = "unknow";
        String callInfo = call.getCallInfo();//获取呼叫信息：服务器透传消息
        // Null call info becomes empty so the prefix test below cannot throw.
        callInfo = (callInfo != null) ? callInfo : "";
        // Neither lookup can work without a peer id, so the event is dropped without rejecting the
        // call.
        if(peer == null || peer.getId() == null){
            return;
        }
        // First guess: the room whose login node id equals the peer id. It is replaced below when
        // the call info names a conference.
        MyConferenceRoom confRoom = this.getConfRoomByLoginNodeId(peer.getId());
        LogFile.i(tag, "onCallEventDirect, ev = "+ev+", sipid ="+peer.getId()+", dir = "+dir+", callInfo = "+callInfo);
        //根据服务器透传消息获取会议ID
        if (callInfo.startsWith(MediaController.CallInfo.EVENT_CONF_CALLL_INFO)) {
            // After the prefix, the call info is a ';'-separated key=value list. For example, the
            // tail conf_id=abc;chairman=u1 gives confId abc and chairman u1.
            String conf_call_info = callInfo.substring(MediaController.CallInfo.EVENT_CONF_CALLL_INFO.length());
            if (!conf_call_info.isEmpty()) {
                String identifier = "conf_id=";
                int nIndex1 = conf_call_info.indexOf(identifier);
                if (nIndex1 >= 0) {
                    nIndex1 += identifier.length();
                    int nIndex2 = conf_call_info.indexOf(";", nIndex1);
                    // With no ';' after the value, conf_id is the last pair and its value runs to
                    // the end of the string.
                    if (nIndex2 < 0) {
                        nIndex2 = conf_call_info.length();
                    }
                    confId = conf_call_info.substring(nIndex1, nIndex2);
                    LogFile.i(tag, "onCallEventDirect, confID = "+confId);
                    if (confId != null && !confId.isEmpty()) {
                        // A conf_id takes priority over the login-node match. When no room has
                        // that id, the login-node lookup is repeated, so the earlier guess stays
                        // in place.
                        confRoom = this.getConfRoomByID(confId);
                        if(confRoom == null){
                            confRoom = this.getConfRoomByLoginNodeId(peer.getId());
                            LogFile.i(tag, "onCallEventDirect, confRoom fail, confID = "+confId);
                        }
                        String chairmanIdentifier = "chairman=";
                        // chairman= is searched from the start of the tail, so its position
                        // relative to conf_id does not matter. It is only parsed when a non-empty
                        // conf_id was found.
                        nIndex1 = conf_call_info.indexOf(chairmanIdentifier);
                        if (nIndex1 >= 0) {
                            nIndex1 += chairmanIdentifier.length();
                            nIndex2 = conf_call_info.indexOf(";", nIndex1);
                            if (nIndex2 < 0) {
                                nIndex2 = conf_call_info.length();
                            }
                            chairman = conf_call_info.substring(nIndex1, nIndex2);
                            // An empty chairman value falls back to the same placeholder used when
                            // the key is absent.
                            if (chairman == null || chairman.isEmpty()) {
                                chairman = "unknow";
                            }
                            LogFile.i(tag, "onCallEventDirect, chairman = "+chairman);
                        }
                    }
                }
            }
        }
        // Processing ends here for unmatched or invalid rooms. Only ev 0 and 2 actively reject the
        // call; other events are simply dropped.
        if(confRoom == null || !confRoom.isVaild()) {
            LogFile.i(tag, "getConferencebyID not find IConference " + peer.getId());
            //找不到会议时拒绝呼叫
            if(ev == 0 || 2 == ev) {
                TApi.RejectCall(call);
            }
            return;
        } else {
            LogFile.i(tag,"onCallEventDirect, callInfo = "+callInfo+" confRoom handle = "+confRoom.handle +  ", LoginNodeId = "+confRoom.getLoginNodeId());
        }
        // Read once and used both to decide the speaking state and to accept the call in the
        // joined branch.
        TerminalService.TERMINAL_MEDIA_CONNECT connInfo = call.getConnectionInfo();//内部音视频连接信息：本地音视频呼叫通道
        switch (ev) {
            case 0:
            case 2:
            case 4: {
                // Joined state is sampled under the join lock, and the sampled value is used after
                // the lock is released.
                boolean bJioned = false;
                synchronized (mJionConfSetLock) {
                    if(mJoinConfSet.size() > 0 && mJoinConfSet.contains(confRoom)){
                        bJioned = true;
                    }
                }
                // Stamps the room and re-inserts it under the invite lock. The remove before add
                // matters: HashSet.add keeps an existing equal element, so without it the set
                // would hold the older object with its old call handle and receive time.
                synchronized (mInviteConfSetLock) {
                    confRoom.mRecvTime = System.currentTimeMillis();
                    confRoom.mCall = hCall;
                    confRoom.mLoginNodeId = peer.getId();
                    if(mInviteConfSet.contains(confRoom)){
                        mInviteConfSet.remove(confRoom);
                    }
                    mInviteConfSet.add(confRoom);
                }
                // Only audio conferences (type 2) ask the local media state whether this
                // conference is an insert. The flag selects iMsg 1 instead of 0 in the invite
                // event below.
                boolean isTalkInsert = false;
                if(confRoom.conftype == 2){
                    isTalkInsert = mSdkImp.getLocalMediaState().IsInsertConf(confRoom.getId());
                }

                // Already joined: the call is a media change inside the conference, so speaking
                // changes are reported instead of an invite.
                if(bJioned){
                    // Scans channels 0..15 (0..3 for PoC groups) for the local id. speakInConf is
                    // recomputed from this scan, overwriting its earlier value.
                    int chanMax = 16;
                    confRoom.speakInConf = false;
                    if(confRoom.conftype == ConfBaseType.AUDIO_POC){
                        chanMax = 4;
                    }
                    for(int i = 0; i < chanMax; i++){
                        TApi.ConferenceMember nember = confRoom.getChanMemberMedia(i, 0);
                        if(nember != null && nember.getId().equals(mSdkImp.getLocalID())){
                            confRoom.speakInConf = true;
                            break;
                        }
                    }

                    // Sending audio while absent from every channel reports a start event: 8202
                    // for conferences, 16389 for PoC. mediaType is 3 when a video send id is set,
                    // otherwise 2. For example, iSendAudioId 0 and iSendVideoId -1 with the local
                    // user in no channel give mediaType 2.
                    if(connInfo.iSendAudioId != -1){
                        if(!confRoom.speakInConf){
                            if(confRoom.conftype == 1||confRoom.conftype == 2|| confRoom.conftype == 4){
                                TermSDKDef.IConfController.ConfEventInfo eventInfo = new TermSDKDef.IConfController.ConfEventInfo();
                                eventInfo.iMsg = ev;
                                eventInfo.conf = createConf(confRoom);
                                eventInfo.mediaType = connInfo.iSendVideoId >= 0 ? 3 : 2;
                                mSdkImp.getEventCallback().onConfEvent(8202, eventInfo);
                            }else if(confRoom.conftype == ConfBaseType.AUDIO_POC){
                                TermSDKDef.IPoCController.PoCEventInfo eventInfo = new TermSDKDef.IPoCController.PoCEventInfo();
                                eventInfo.iMsg = ev;
                                if(confRoom.getChairman() != null){
                                    eventInfo.memberID = confRoom.getChairman().getId();
                                }else{
                                    eventInfo.memberID = chairman;
                                }
                                eventInfo.groupID = confRoom.getId();
                                mSdkImp.getEventCallback().onPoCEvent(16389, eventInfo);
                            }
                            confRoom.speakInConf = true;
                        }
                    }else {
                        // Not sending audio while still holding a channel reports the stop event:
                        // 8203 for conferences, 16390 for PoC, where the PoC event carries an
                        // empty member id.
                        if(confRoom.speakInConf){
                            if(confRoom.conftype == 1||confRoom.conftype == 2|| confRoom.conftype == 4){
                                TermSDKDef.IConfController.ConfEventInfo eventInfo = new TermSDKDef.IConfController.ConfEventInfo();
                                eventInfo.iMsg = ev;
                                eventInfo.conf = createConf(confRoom);
                                // Here mediaType is 3 when no video send id is set and 2
                                // otherwise, the reverse of the start event above.
                                eventInfo.mediaType = connInfo.iSendVideoId < 0 ? 3 : 2;
                                mSdkImp.getEventCallback().onConfEvent(8203, eventInfo);
                            }else if(confRoom.conftype == ConfBaseType.AUDIO_POC){
                                TermSDKDef.IPoCController.PoCEventInfo eventInfo = new TermSDKDef.IPoCController.PoCEventInfo();
                                eventInfo.iMsg = ev;
                                eventInfo.memberID = "";
                                eventInfo.groupID = confRoom.getId();
                                mSdkImp.getEventCallback().onPoCEvent(16390, eventInfo);
                            }
                            confRoom.speakInConf = false;
                        }
                    }

                    // Auto-accept happens only for direction 1 with ev 0, or for call state 131074
                    // with ev 2. The accept reuses the connection's own channels, send ids and
                    // render device.
                    if((dir == 1 && ev == 0)
                            || (state == 131074 && ev == 2)){
                        TApi.NetCallAccept(call, connInfo.iVideoRecvChannel, (connInfo.iAudioRecvChannel != -1), connInfo.iSendVideoId, connInfo.iSendAudioId, connInfo.hVideoRenderDevice);
                        LogFile.i(tag,"onCallEventDirect, bJioned, NetCallAccept, callInfo = "+callInfo);
                    }
                }else{
                    // Not joined: the call is reported as an invitation (8196 for conferences,
                    // 16388 for PoC), so the application can answer it through answerConf.
                    if(confRoom.conftype == 1||confRoom.conftype == 2 || confRoom.conftype == 4){
                        TermSDKDef.IConfController.ConfEventInfo confEventInfo = new TermSDKDef.IConfController.ConfEventInfo();
                        confEventInfo.conf = createConf(confRoom);
                        // Video command conferences (type 1) report mediaType 3; audio and
                        // broadcast conferences report 2.
                        confEventInfo.mediaType = confRoom.conftype == 1 ? 3 : 2;
                        if(isTalkInsert){
                            confEventInfo.iMsg = 1;
                        }else{
                            confEventInfo.iMsg = 0;
                        }
                        mSdkImp.getEventCallback().onConfEvent(8196, confEventInfo);
                        LogFile.i(tag, "onCallEventDirect, getEventCallback, INVITE, callInfo = "+callInfo);
                    }else if(confRoom.conftype == ConfBaseType.AUDIO_POC){
                        TermSDKDef.IPoCController.PoCEventInfo pocEvent = new TermSDKDef.IPoCController.PoCEventInfo();
                        pocEvent.groupID = confRoom.getId();
                        // Names the room's chairman when one is known, otherwise the chairman
                        // parsed from the call info, which may be the "unknow" placeholder.
                        if(confRoom.getChairman() != null){
                            pocEvent.memberID = confRoom.getChairman().getId();
                        }else{
                            pocEvent.memberID = chairman;
                        }
                        mSdkImp.getEventCallback().onPoCEvent(16388, pocEvent);
                    }
                }
                break;
            }
            case 1: {
                // The room is recorded as joined before it is reported, so later listener events
                // for it pass the joined check.
                synchronized (mJionConfSetLock) {
                    mJoinConfSet.add(confRoom);
                }
                if(confRoom.conftype == 1 || confRoom.conftype == 2 || confRoom.conftype == 4){
                    TermSDKDef.IConfController.ConfEventInfo confEventInfo = new TermSDKDef.IConfController.ConfEventInfo();
                    confEventInfo.conf = createConf(confRoom);
                    confEventInfo.mediaType = confRoom.conftype == 1 ? 3 : 2;
                    mSdkImp.getEventCallback().onConfEvent(8200, confEventInfo);
                }else if(confRoom.conftype == ConfBaseType.AUDIO_POC){
                    TermSDKDef.IPoCController.PoCEventInfo pocEvent = new TermSDKDef.IPoCController.PoCEventInfo();
                    pocEvent.groupID = confRoom.getId();
                    if(confRoom.getChairman() != null){
                        pocEvent.memberID = confRoom.getChairman().getId();
                    }else{
                        pocEvent.memberID = chairman;
                    }
                    mSdkImp.getEventCallback().onPoCEvent(16389, pocEvent);
                }
                break;
            }
            case 5: {
                synchronized (mJionConfSetLock) {
                    mJoinConfSet.remove(confRoom);
                }
                // The call result picks the exit event. Result 3 with direction 2, and result 4 or
                // 5 with direction 1, produce no event, because break leaves the switch. Otherwise
                // result 3 gives 8197, results 4 and 5 give 8201, and anything else gives 8198.
                int endResult = call.getResult();
                if(confRoom.conftype == 1 || confRoom.conftype == 2 || confRoom.conftype == 4){
                    TermSDKDef.IConfController.ConfEventInfo exitEvent = new TermSDKDef.IConfController.ConfEventInfo();
                    exitEvent.conf = createConf(confRoom);
                    exitEvent.mediaType = confRoom.conftype == 1 ? 3 : 2;
                    exitEvent.iMsg = endResult;
                    int iEventId = -1;
                    if (endResult == 3) {
                        if (dir == 2) {
                            break;
                        }
                        iEventId = 8197;
                    } else if (endResult == 4 || endResult == 5) {
                        if (dir == 1) {
                            break;
                        }
                        iEventId = 8201;
                    } else {
                        iEventId = 8198;
                    }
                    mSdkImp.getEventCallback().onConfEvent(iEventId, exitEvent);
                }else if(confRoom.conftype == ConfBaseType.AUDIO_POC){
                    // PoC groups use the same direction filters but report every remaining case as
                    // 16390, with the raw result in iMsg.
                    TermSDKDef.IPoCController.PoCEventInfo pocEvent = new TermSDKDef.IPoCController.PoCEventInfo();
                    pocEvent.groupID = confRoom.getId();
                    pocEvent.iMsg = endResult;
                    if(endResult == 3){
                        if(dir == 2){
                            break;
                        }
                    }else if(endResult == 4||
                            endResult == 5){
                        if(dir == 1){
                            break;
                        }
                    }
                    mSdkImp.getEventCallback().onPoCEvent(16390, pocEvent);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Any UA event type other than 2 forgets every joined room, so join-gated listener events stop
     * until rooms are joined again. The invite set is left untouched.
     */
    public void onUAEvent(int eventType, Object obj)
    {
        if (eventType != 2) {
            synchronized (mJionConfSetLock) {
                mJoinConfSet.clear();//清空加入的会议集合
            }
        }
    }

    /**
     * 查找收到邀请的会议，超过5分钟的邀请会被清除
     */
    public MyConferenceRoom getInviteConfByID(String confID) {
        LogFile.i(tag, "getInviteConfByID confID = "+confID);
        MyConferenceRoom conf = null;
        long nowTime = 0;
        // Expiry and lookup share one pass under the invite lock. Pruning only reaches as far as
        // the scan: the loop stops at the first match, so expired entries after it survive until a
        // later call. confID must be non-null whenever the set is non-empty.
        synchronized (mInviteConfSetLock) {
            if (mInviteConfSet.isEmpty()) {
                return null;
            }
            nowTime = System.currentTimeMillis();
            Iterator<MyConferenceRoom> it = mInviteConfSet.iterator();
            while ( it.hasNext() ) {
                MyConferenceRoom myRoom = it.next();
                // 300000 ms is five minutes. An invite received at t is removed when checked at
                // t+300001 and kept at t+300000.
                if(nowTime - myRoom.mRecvTime > 300000) {
                    //5分钟处理
                    it.remove();
                    continue;
                }
                // Invalid rooms are skipped but not removed, so they stay until they expire.
                if (myRoom.isVaild()) {
                    if(confID.equals(myRoom.id)){
                        conf = myRoom;
                        break;
                    }
                }
            }
        }
        LogFile.i(tag, "getInviteConfByID out confID = "+confID);
        return conf;
    }

    /**
     * get MyConferenceRoom by ID
     */
    public MyConferenceRoom getConfRoomByID(String confID) {
        if (mSdkImp == null) {
            return null;
        }
        // A null or empty id finds nothing.
        if (confID == null || confID.isEmpty()) {
            return null;
        }
        MyConferenceRoom conf = null;
        int nRoomCount = TApi.rooms.size();
        if (nRoomCount <= 0) {
            return null;
        }
        // Scans TApi.rooms by index, skips entries with handle 0, and wraps the first room whose
        // id matches through createRoom. Each call returns a new object, which still equals stored
        // set entries because equality is by id.
        for (int i = 0; i < nRoomCount; i++)
        {
            TApi.ConferenceRoom room;
            room = TApi.rooms.get(i);
            if(room.handle != 0) {
                if(confID.equals(room.getId())){
                    conf = createRoom(room.handle);
                    break;
                }
            }
        }
        return conf;
    }

    /**
     * Same scan as getConfRoomByID, but it matches the room's login node id. Call events use this
     * to find a room from the peer id.
     */
    public MyConferenceRoom getConfRoomByLoginNodeId(String confLoginNodeId) {
        if (mSdkImp == null) {
            return null;
        }
        if (confLoginNodeId == null || confLoginNodeId.isEmpty()) {
            return null;
        }
        MyConferenceRoom conf = null;
        int nRoomCount = TApi.rooms.size();
        if (nRoomCount <= 0) {
            return null;
        }
        for (int i = 0; i < nRoomCount; i++)
        {
            TApi.ConferenceRoom room;
            room = TApi.rooms.get(i);
            if(room.handle != 0) {
                if(confLoginNodeId.equals(room.getLoginNodeId())){
                    conf = createRoom(room.handle);
                    break;
                }
            }
        }
        return conf;
    }

    /**
     * get IConfInstance by ID
     */
    public ConfInstance getConfInstanceByID(String confID) {
        // Returns null when the id is unknown or the room is no longer valid. Otherwise it returns
        // a new ConfInstance bound to the found room.
        MyConferenceRoom confRoom = getConfRoomByID(confID);
        if (confRoom == null || !confRoom.isVaild()) {
            return null;
        }

        ConfInstance conf = new ConfInstance();
        conf.setPtr(confRoom);

        return conf;
    }

    /**
     * 加入会议
     */
    public void addJionedConf(MyConferenceRoom confRoom){
        // Silently ignored when not logged in or when the room is invalid, so callers cannot tell
        // whether the room was recorded.
        if(confRoom == null || !TApi.isLogined() || !confRoom.isVaild()){
            return;
        }
        synchronized (mJionConfSetLock) {
            mJoinConfSet.add(confRoom);
        }
    }
    /**
     * 返回本地保存的同一类型会议列表：未删除的 && 已开始的 && 已加入的
     * @param confType 会议类型位掩码
     */
    public MyConferenceRoom[] getAllJionedConf(int confType) {

        // Works in two passes under the join lock: it counts matches, then fills an array of
        // exactly that size. It returns null, not an empty array, when nothing matches or when not
        // logged in.
        if(mSdkImp == null || !TApi.isLogined()){
            return null;
        }
        MyConferenceRoom[] jionConfRoomList = null;
        int nCount = 0;
        synchronized (mJionConfSetLock) {
            if(mJoinConfSet.isEmpty()){
                return null;
            }
            // Both passes read this one array, so the count and the fill agree.
            Object[] confRoom = mJoinConfSet.toArray(new MyConferenceRoom[mJoinConfSet.size()]);
            for(Object obj : confRoom){
                MyConferenceRoom myRoom = (MyConferenceRoom)obj;
                // confType is a bitmask over the type values. For example, confType 3 (1|2)
                // matches video command and audio conferences, and a room of type 8 is skipped
                // because 8 & 3 is 0. Rooms must also be valid and started.
                if (myRoom.isVaild() && myRoom.isStart() && (myRoom.conftype&confType) != 0) {
                    nCount++;
                }
            }
            if(nCount == 0){
                return null;
            }
            int index = 0;
            jionConfRoomList = new MyConferenceRoom[nCount];
            for(Object obj : confRoom){
                MyConferenceRoom myRoom = (MyConferenceRoom)obj;
                if (myRoom.isVaild() && myRoom.isStart() && (myRoom.conftype&confType) != 0) {
                    jionConfRoomList[index] = myRoom;
                    index++;
                }
            }
        }
        return jionConfRoomList;
    }

    /**
     * 根据某种类型会议查询所有的指定类型会议
     *
     * @param confType 会议类型位掩码
     */
    public ConfInstance[] getConfList(int confType, int queryType, String queryExpr) {

        // Wraps every live room in TApi.rooms whose type bit is in confType. A scratch array sized
        // to the room count is filled, then trimmed with arraycopy; for example, 5 rooms with 2
        // matches give a result of length 2.
        if (mSdkImp == null || !TApi.isLogined()) {
            return null;
        }
        ConfInstance[] confList = null;

        int nRoomCount = TApi.rooms.size();
        if (nRoomCount <= 0) {
            return null;
        }
        ConfInstance[] confListTmp = new ConfInstance[nRoomCount];
        int nConfCount = 0;
        for (int i = 0; i < nRoomCount; i++) {
            TApi.ConferenceRoom room;
            room = TApi.rooms.get(i);
            if (room.handle != 0) {
                // Each room is wrapped again through createRoom so its conftype is read from the
                // bind info.
                MyConferenceRoom myRoom = createRoom(room.handle);
                if ((myRoom.conftype & confType) != 0) {
                    confListTmp[nConfCount] = new ConfInstance();
                    confListTmp[nConfCount].setPtr(myRoom);
                    ++nConfCount;
                }
            }
        }
        if (nConfCount == 0) {
            return null;
        }
        confList = new ConfInstance[nConfCount];
        System.arraycopy(confListTmp, 0, confList, 0, confList.length);
        return confList;
    }

    /**
     * Wraps a native handle and classifies it by its ConfType bind value. The video command,
     * audio, group, broadcast and marshal strings map to 1, 2, AUDIO_POC, 4 and MARSHAL. Any other
     * value leaves conftype 0, which no event branch in this class handles. id is only filled for
     * valid handles, so invalid rooms keep the empty id and compare equal to each other.
     */
    public MyConferenceRoom createRoom(long hconf){
        MyConferenceRoom room = new MyConferenceRoom();
        room.setHandle(hconf);
        if(room.isVaild()){
            room.id = room.getId();
        }
        String confType = room.getBindInfo(ConfBaseBindInfo.KEY);
        if(confType.equals(ConfBaseBindInfo.VALUE_VIDEO_CMD_CONF)){
            room.conftype = 1;
        }else if(confType.equals(ConfBaseBindInfo.VALUE_AUDIO_CONF)){
            room.conftype = 2;
        }else if(confType.equals(ConfBaseBindInfo.VALUE_AUDIO_GROUP_CONF)){
            room.conftype = ConfBaseType.AUDIO_POC;
        }else if(confType.equals(ConfBaseBindInfo.VALUE_AUDIO_BROAD_CONF)){
            room.conftype = 4;
        }else if(confType.equals(ConfBaseBindInfo.VALUE_MARSHAL)){
            room.conftype = ConfBaseType.MARSHAL;
        }
        return room;
    }
    /**
     * Wraps an existing room without a native call. ConfInstance.setPtr converts a plain room
     * through createRoom.
     */
    public ConfInstance createConf(TApi.ConferenceRoom confRoom){
        ConfInstance conf = new ConfInstance();
        conf.setPtr(confRoom);
        return conf;
    }
    /**
     * create IConfInstance
     *
     * @param confType       e_ConfType
     * @param name
     * @param description
     * @param password       can be null
     * @param memberList
     * @param schedule       null uses a default schedule
     * @return null if not logged in, the type is unknown or creation failed
     */
    public TermSDKDef.IConfController.IConfInstance createConf(int confType, String name, int mediaType, String description, String password,
                                    String[] memberList, TermSDKDef.IConfController.Schedule schedule) {

        // Builds the creation parameters with the local user as creator and, when members are
        // given, as chairman. The type is stored as a single ConfType user-data pair, which
        // createRoom later reads back to classify the room.
        if (mSdkImp == null || !TApi.isLogined()) {
            return null;
        }
        int nMemberCount = 0;
        if (memberList != null) {
             nMemberCount = memberList.length;
        }

        // A default-constructed Schedule is used when none is given, and its fields are copied as
        // they are into the native schedule.
        if (schedule == null) {
            schedule = new TermSDKDef.IConfController.Schedule();
        }
        TerminalService.CONF_INFO_PARAM confParam = new TerminalService.CONF_INFO_PARAM();
        confParam.node_id = "";//会议节点ID
        confParam.room_id = "";
        confParam.creator = mSdkImp.getLocalID();//创建者是用户本身
        confParam.chairman = mSdkImp.getLocalID();//主席是创建者用户本身
        if(memberList == null || memberList.length == 0){
            confParam.chairman = "";//成员列表为空时，主席ID置空
        }
        confParam.name = name;
        confParam.desp = description;
        confParam.password = password != null ? password : "";
        confParam.sch = new TerminalService.ConfSchedule();
        confParam.sch.start_time = schedule.startTime;
        confParam.sch.duration = schedule.duration;
        confParam.sch.type = schedule.cycleType;

        if(nMemberCount > 0){
            confParam.members = new TerminalService.CONF_MEMBER_INFO[nMemberCount];
            for (int i = 0; i < nMemberCount; i++) {
            confParam.members[i] = new TerminalService.CONF_MEMBER_INFO();
                confParam.members[i].id = memberList[i];
            }
        }
        //会议类型保存在自定义数据中
        confParam.user_data_items = new TerminalService.STRING_PAIR[1];
        confParam.user_data_items[0] = new TerminalService.STRING_PAIR();

        confParam.user_data_items[0].Key = ConfBaseBindInfo.KEY;
        // Unknown type values return null before TApi.CreateConferenceRoomEx is called.
        if (confType == 1) {
            confParam.user_data_items[0].Value = ConfBaseBindInfo.VALUE_VIDEO_CMD_CONF;
        } else if (confType == 2) {
            confParam.user_data_items[0].Value = ConfBaseBindInfo.VALUE_AUDIO_CONF;
        } else if (confType == 4) {
            confParam.user_data_items[0].Value = ConfBaseBindInfo.VALUE_AUDIO_BROAD_CONF;
        } else if (confType == ConfBaseType.AUDIO_POC) {

            confParam.user_data_items[0].Value = ConfBaseBindInfo.VALUE_AUDIO_GROUP_CONF;
            // PoC groups are created with node id "*"; every other type keeps the empty node id
            // set above.
            confParam.node_id = "*";
        } else if (confType == ConfBaseType.MARSHAL) {
            confParam.user_data_items[0].Value = ConfBaseBindInfo.VALUE_MARSHAL;
        } else{
            return null;
        }

        // A null or invalid result from creation is reported as null, the same as not being logged
        // in.
        TApi.ConferenceRoom confRoom = TApi.CreateConferenceRoomEx(confParam);
        if(confRoom == null || !confRoom.isVaild()){
            return null;
        }
        ConfInstance conf = new ConfInstance();
        conf.setPtr(confRoom);

        // PoC groups get an auto_answer_call default of 1 right after creation. Video command
        // conferences set the same key later in ConfInstance.start.
        if (confType == ConfBaseType.AUDIO_POC) {

            TerminalService.STRING_PAIR[] cvalue = new TerminalService.STRING_PAIR[1];
            cvalue[0] = new TerminalService.STRING_PAIR();
            cvalue[0].Key = "auto_answer_call";
            cvalue[0].Value = "1";
            confRoom.setDefaultConfigurations(cvalue);
        }
        LogFile.i(tag, "createConf confName = "+name);
        if(memberList != null && memberList.length > 0){
            for (int i = 0; i < memberList.length; i++) {
                LogFile.i(tag, "createConf members.length = "+memberList.length+" "+i+" = "+memberList[i]);
            }
        }
        return conf;
    }

    /**
     * 删除会议
     */
    public int removeConf(String confID)
    {
        // Returns -5 when not logged in and -2 for an empty id. An id that matches no room still
        // returns 0.
        if (mSdkImp == null || !TApi.isLogined()) {
            return -5;
        }
        if (confID == null || confID.isEmpty()) {
            return -2;
        }
        LogFile.i(tag, "removeConf "+confID);
        TApi.ConferenceRoom room = this.getConfRoomByID(confID);
        if(room != null){
            TApi.DeleteConferenceRoom(room);
        }
        return 0;
    }

    /**
     * 会议类型与绑定信息的对应关系
     */
    public static class ConfBaseBindInfo {
        /**
         * Key under which each room's user data stores the conference type string.
         */
        public static String KEY = "ConfType";
        public static String VALUE_VIDEO_CMD_CONF = "Video_CommandConf";
        public static String VALUE_AUDIO_GROUP_CONF = "Audio_GroupConf";
        public static String VALUE_AUDIO_CONF = "Audio_AudioConf";
        public static String VALUE_AUDIO_BROAD_CONF = "Audio_BroadcastConf";
        public static String VALUE_MARSHAL = "Group_Marshal";

        /**
         * Reverse of createRoom's mapping, used by setConfInfo: 1, 2, 4, 8 and 16 map to the
         * stored strings, and anything else maps to an empty string.
         */
        public static String getValueByType(int confType) {
            if (confType == 1) {
                return VALUE_VIDEO_CMD_CONF;
            }
            if (confType == 2) {
                return VALUE_AUDIO_CONF;
            }
            if (confType == 4) {
                return VALUE_AUDIO_BROAD_CONF;
            }
            if (confType == 8) {
                return VALUE_AUDIO_GROUP_CONF;
            }
            if (confType == 16) {
                return VALUE_MARSHAL;
            }
            return "";
        }
    }

    /**
     * Type bits for PoC groups (8) and marshal (16). With 1, 2 and 4 used for the other types,
     * each type is a distinct bit, which is what lets checks such as conftype & confType work as
     * masks.
     */
    public static class ConfBaseType extends TermSDKDef.IConfController.ConfType {
        public static final int AUDIO_POC = 8;
        public static final int MARSHAL = 16;
    }

    /**
     * Room wrapper that carries local state: the resolved type, the speaking flag and the invite
     * fields answerConf uses. Equality and hash use only id, so the sets treat every wrapper of
     * one conference as one entry, whatever its handle.
     */
    public class MyConferenceRoom extends TApi.ConferenceRoom implements Serializable {
        private long mPtrInSDK;
        public String id = "";
        public int conftype = 0;
        public boolean speakInConf = false;
        public boolean showInConf = false;
        /**
         * Time in ms when the last invitation for this room arrived; drives the five-minute
         * expiry.
         */
        public long mRecvTime = 0;
        /**
         * Call handle of that invitation, used by answerConf to answer that exact call.
         */
        public long mCall = 0;
        public String mLoginNodeId = "";

        @Override
        public boolean equals(Object obj) {
            // Compares ids only. The argument is cast directly, so it must be a MyConferenceRoom.
            return id.equals(((MyConferenceRoom) obj).id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }

    /**
     * Read view of a conference. Each getter returns live data from the bound room when one is
     * set, otherwise the value held in the inherited field.
     */
    public class ConfInfo extends TermSDKDef.IConfController.IConfInfo {

        private TApi.ConferenceRoom mPtrInSDK;

        @Override
        public String getID() {
            return mPtrInSDK != null ? mPtrInSDK.getId() : this.id;
        }

        @Override
        public String getLoginNodeID() {
            return mPtrInSDK != null ? mPtrInSDK.getLoginNodeId() : this.loginNodeID;
        }

        @Override
        public String getName() {
            return mPtrInSDK != null ? mPtrInSDK.getName() : this.name;
        }

        @Override
        public String getDesp() {
            return mPtrInSDK != null ? mPtrInSDK.getDescription() : this.desp;
        }

        @Override
        public String getPassword() {
            return mPtrInSDK != null ? mPtrInSDK.getPassword() : this.password;
        }

        @Override
        public int getConfType() {
            // The type is only known for MyConferenceRoom pointers. ConfInstance.setPtr passes
            // this class the room it was given, so a plain ConferenceRoom falls back to the stored
            // confType field.
            if(mPtrInSDK != null){
                if (mPtrInSDK instanceof MyConferenceRoom) {
                    return ((MyConferenceRoom)mPtrInSDK).conftype;
                }else{
                    return this.confType;
                }
            }else{
                return this.confType;
            }
        }

        @Override
        public int getType() {
            return mPtrInSDK != null ? mPtrInSDK.getType() : this.type;
        }

        @Override
        public TermSDKDef.IMemberInfo getChairman() {
            if(mPtrInSDK != null){
                // A new MemberInfo wraps the native chairman on every call and is tagged with the
                // room id.
                TApi.ConferenceMember memberInSDK = mPtrInSDK.getChairman();
                MemberInfo memberInfo = new MemberInfo();
                memberInfo.setPtr(memberInSDK, mPtrInSDK.getId());
                return memberInfo;
            }else {
                return this.chairman;
            }
        }

        @Override
        public TermSDKDef.IMemberInfo[] getAllMembers() {
            if(mPtrInSDK != null){
                TApi.ConferenceMemberList confMemberList = mPtrInSDK.getMemberList();
                // An empty member list returns null rather than a zero-length array.
                if(confMemberList.size() > 0){
                    MemberInfo[] memberList = new MemberInfo[confMemberList.size()];
                    for (int i = 0; i < confMemberList.size(); i++) {
                        memberList[i] = new MemberInfo();
                        memberList[i].setPtr(confMemberList.get(i), mPtrInSDK.getId());
                    }
                    return memberList;
                }else{
                    return null;
                }
            }else{
                return this.memberInfo;
            }

        }

        @Override
        public int getState() {
            return mPtrInSDK != null ? mPtrInSDK.getState() : this.state;
        }

        @Override
        public String getCreatorID() {
            return mPtrInSDK != null ? mPtrInSDK.getCreator().getId() : this.creatorID;
        }

        @Override
        public TermSDKDef.IConfController.Schedule getSchedule() {
            if(mPtrInSDK != null){
                TermSDKDef.IConfController.Schedule scheduleSDK = new TermSDKDef.IConfController.Schedule();
                TerminalService.ConfSchedule scheduleInSDK = mPtrInSDK.getSchedule();
                // A room without a schedule gives null, not a default Schedule.
                if(scheduleInSDK == null){
                    return null;
                }
                scheduleSDK.startTime = scheduleInSDK.start_time;
                scheduleSDK.duration = scheduleInSDK.duration;
                scheduleSDK.cycleType = scheduleInSDK.type;
                return scheduleSDK;
            }else{
                return this.schedule;
            }
        }

        @Override
        public long getElapseTime() {
            // Elapsed time is read live only while the room is valid; otherwise the stored field
            // is returned.
            if(mPtrInSDK != null && mPtrInSDK.isVaild()){
                return mPtrInSDK.getDuration();
            }else{
                return this.elapseTime;
            }
        }

        public TApi.ConferenceRoom getPtr() {
            return mPtrInSDK;
        }

        public void setPtr(TApi.ConferenceRoom mPtr) {
            this.mPtrInSDK = mPtr;
        }
    }


    /**
     * Control handle for one conference. mPtrInSDK is null until setPtr is called, and nearly
     * every operation returns -3 (or null) while it is null or TApi is not logged in. join, leave,
     * start, stop, cancel and answerConf also keep the shared joined set in step.
     */
    public class ConfInstance extends TermSDKDef.IConfController.IConfInstance {

        /**
         * Created once per instance; setPtr binds it to the same room.
         */
        private ConfInfo confInfo = new ConfInfo();

        private MyConferenceRoom mPtrInSDK = null;

        @Override
        public TermSDKDef.IConfController.IConfInfo getConfInfo() {
            return confInfo;
        }

        /**
         * can be modify name,desp,password,chairman,schedule,members,type
         */
        @Override
        public int setConfInfo(TermSDKDef.IConfController.IConfInfo confInfo) {
            // Returns -2 for a null argument before the login check. Only non-null fields are
            // copied into the request, and member ids keep their order. A confType of 0 sends no
            // bind info; any other value is stored through getValueByType, which gives an empty
            // string for unknown types.
            if (confInfo == null) {
                return -2;
            }
            if (mPtrInSDK == null || !TApi.isLogined()) {
                return -3;
            }
            TerminalService.CONF_INFO_PARAM info = new TerminalService.CONF_INFO_PARAM();
            if (confInfo.chairman != null) {
                info.chairman = confInfo.chairman.getID();
            }
            if (confInfo.name != null) {
                info.name = confInfo.name;
            }
            if (confInfo.desp != null) {
                info.desp = confInfo.desp;
            }
            if (confInfo.password != null) {
                info.password = confInfo.password;
            }
            if (confInfo.schedule != null) {
                info.sch = new TerminalService.ConfSchedule();
                info.sch.type = confInfo.schedule.cycleType;
                info.sch.start_time = confInfo.schedule.startTime;
                info.sch.duration = confInfo.schedule.duration;
            }
            if (confInfo.memberInfo != null && confInfo.memberInfo.length > 0) {
                info.members = new TerminalService.CONF_MEMBER_INFO[confInfo.memberInfo.length];
                for (int i = 0; i < info.members.length; i++) {
                    info.members[i] = new TerminalService.CONF_MEMBER_INFO();
                    info.members[i].id = confInfo.memberInfo[i].getID();
                }
            }
            if(confInfo.confType != 0){
                info.user_data_items = new TerminalService.STRING_PAIR[1];
                info.user_data_items[0] = new TerminalService.STRING_PAIR();
                info.user_data_items[0].Key = ConfBaseBindInfo.KEY;
                info.user_data_items[0].Value = ConfBaseBindInfo.getValueByType(confInfo.confType);
            }
            // The result of setInfoParams is dropped, and 0 is returned.
            mPtrInSDK.setInfoParams(info);
            return 0;
        }

        @Override
        public int getConfig(int cfgKey, Object cfgVal) {
            //Reserve
            return 0;
        }

        @Override
        public int setConfig(int cfgKey, Object cfgVal) {
            //Reserve
            return 0;
        }

        @Override
        public TermSDKDef.IMemberInfo getMemberByID(String memberID) {
            // Returns null when there is no room, when not logged in, for an empty id, or for an
            // unknown member. Otherwise it returns a new MemberInfo tagged with this room's id.
            if (mPtrInSDK == null || !TApi.isLogined()) {
                return null;
            }
            if (memberID == null || memberID.isEmpty()) {
                return null;
            }
            TApi.ConferenceMember confMember = mPtrInSDK.getMemberById(memberID);
            if (confMember == null) {
                return null;
            }
            MemberInfo memberInfo = new MemberInfo();
            memberInfo.setPtr(confMember, mPtrInSDK.getId());
            return memberInfo;
        }

        @Override
        public TermSDKDef.IMemberInfo[] getMember(int type, Object memderDesc) {
            return null;
        }

        /**
         * leave the conference
         */
        @Override
        public int leave() {

            // The room leaves the joined set before the native leave, so join-gated events stop
            // even if leaving fails.
            if (mPtrInSDK == null || !TApi.isLogined()) {
                return -3;
            }
            synchronized (mJionConfSetLock) {
                mJoinConfSet.remove(mPtrInSDK);
            }
            TApi.LeaveFromConference(mPtrInSDK);
            return 0;
        }

        /**
         * request join the conference
         *
         * @param mediaType 1:video 2:audio
         */
        @Override
        public int join(int mediaType) {
            // mediaType is a bitmask: bit 1 opens video channel 0 and bit 2 opens audio. For
            // example, 3 gives channel 0 with audio, and 2 gives channel -1 with audio. The room
            // is marked joined before the request is sent.
            if (mPtrInSDK == null || !TApi.isLogined()) {
                return -3;
            }
            synchronized (mJionConfSetLock) {
                mJoinConfSet.add(mPtrInSDK);
            }
            int nVideoChanel = -1;
            boolean bAudioOpen = false;
            if ((mediaType & 1) != 0) {
                nVideoChanel = 0;
            }
            if ((mediaType & 2) != 0) {
                bAudioOpen = true;
            }
            return TApi.JoinToConference(mPtrInSDK, nVideoChanel, bAudioOpen);
        }

        @Override
        public int cancelJoin() {
            // Removes the room from the joined set, then delegates to leave, which removes it
            // again and sends the native leave.
            if (mPtrInSDK == null || !TApi.isLogined()) {
                return -3;
            }
            synchronized (mJionConfSetLock) {
                mJoinConfSet.remove(mPtrInSDK);
            }
            return leave();
        }

        /**
         * answer conf invite; dispView == null or dispView == PubCfg.mainDisplayView renders on the primary surface,
         * otherwise the matching view of PubCfg.multDisplayView is used
         */
        @Override
        public int answerConf(boolean accept, int mediaType, Object dispView) {
            // Chooses which call to answer: the stored invitation when it exists, is valid and has
            // this same handle, otherwise the current call of the room's terminal node. Accepting
            // marks the room joined; rejecting removes it.
            if (mPtrInSDK == null || !TApi.isLogined()) {
                return -3;
            }
            LogFile.i(tag, "answerConf in handle = "+mPtrInSDK.handle+", accept = "+accept+", mediaType = "+mediaType);
            String id = mPtrInSDK.getLoginNodeId();
            LogFile.i(tag, "conf handle = "+mPtrInSDK.handle+" answerConf id ="+id);
            TApi.TerminalCall call = new TApi.TerminalCall();
            // Looking up the invitation also prunes expired invitations as a side effect.
            MyConferenceRoom inviteConf = getInviteConfByID(mPtrInSDK.getId());
            // An invitation with the same id but a different room handle is not used; the terminal
            // node's call is used instead.
            if(inviteConf != null && inviteConf.isVaild() && inviteConf.handle == mPtrInSDK.handle) {
                call.setHandle(inviteConf.mCall);
                LogFile.i(tag, "inviteConf handle = "+inviteConf.mCall);
            }else {
                TApi.Terminal term = mPtrInSDK.getTerminalNode();
                LogFile.i(tag, "term handle = "+term.handle);
                call = term.getCall();
            }
            LogFile.i(tag,"answerConf call handle =" + call.handle + ", call isVaild = "+call.isVaild());
            int nRet = -1;
            if(accept) {
                synchronized (mJionConfSetLock) {
                    mJoinConfSet.add(mPtrInSDK);
                }
                // Picks the render target. 0 means the main surface; a view found in
                // PubCfg.multDisplayView selects that index's render handle; a view not in the
                // list also stays 0. The handle stays 0 whenever bit 1 of mediaType is clear.
                long hDispView = 0;
                if ((mediaType & 1) != 0) {
                    if (dispView == null || dispView == PubCfg.mainDisplayView) {
                        hDispView = 0;
                    } else {
                        // The display list is searched under PubCfg.multDisplayLock.
                        synchronized (PubCfg.multDisplayLock) {
                            if (dispView != null && PubCfg.multDisplayView != null && dispView instanceof View) {
                                for (int i = 0; i < PubCfg.multDisplayView.length; i++) {
                                    if (dispView == PubCfg.multDisplayView[i]) {
                                        hDispView = ((VideoController)mSdkImp.getVideoController()).getRenderHandle(i);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // With connection info, the call's own channel setup is sent back and only the
                // render handle is chosen here. Without it, the channels come from mediaType and
                // both send ids are -1.
                TerminalService.TERMINAL_MEDIA_CONNECT connInfo = call.getConnectionInfo();
                if (connInfo != null) {
                    nRet = TApi.NetCallAccept(call, connInfo.iVideoRecvChannel, (connInfo.iAudioRecvChannel != -1), connInfo.iSendVideoId, connInfo.iSendAudioId, hDispView);
                } else {
                    int nVideoChanel = -1;
                    boolean bAudioOpen = false;
                    if ((mediaType & 1) != 0) {
                        nVideoChanel = 0;
                    }
                    if ((mediaType & 2) != 0) {
                        bAudioOpen = true;
                    }
                    // For example, mediaType 1 accepts with video channel 0, audio off and nothing
                    // sent.
                    nRet = TApi.NetCallAccept(call, nVideoChanel, bAudioOpen, -1, -1, hDispView);
                }
            } else {
                synchronized (mJionConfSetLock) {
                    mJoinConfSet.remove(mPtrInSDK);
                }
                nRet = TApi.RejectCall(call);
            }
            LogFile.i(tag, "answerConf out handle = "+mPtrInSDK.handle+", accept = "+accept+", mediaType = "+mediaType+", ret = "+nRet);
            return nRet;
        }

        /**
         * Set the sending state of the media items
         *
         * @param mediaType 1:video 2:audio
         */
        @Override
        public int hand(int mediaType) {
            // Starts sending the selected media on the existing call: the send ids become 0 in the
            // terminal's media connection, which NetCall_Change then pushes. mediaType 0 does
            // nothing and returns 0. -1 means the terminal node is invalid; -3 means it has no
            // valid call.
            if (mPtrInSDK == null || !TApi.isLogined()) {
                return -3;
            }
            int ret = 0;
            if (mediaType == 0) {
                return 0;
            }
            // Edits the terminal's current media connection, so media not named in mediaType keep
            // their present send ids.
            TApi.Terminal term = mPtrInSDK.getTerminalNode();
            if (term.isVaild()) {
                TerminalService.TERMINAL_MEDIA_CONNECT tmc = term.getMediaConnection();
                if ((mediaType & 1) != 0) {
                    tmc.iSendVideoId = 0;
                }
                if ((mediaType & 2) != 0) {
                    tmc.iSendAudioId = 0;
                }
                TerminalService.NETCALL_CONNECT_INFO nci = new TerminalService.NETCALL_CONNECT_INFO();
                nci.connections = tmc;
                TApi.TerminalCall call = term.getCall();
                if (call.isVaild()) {
                    ret = TApi.getNetClient().NetCall_Change(call.toNative(), nci);
                } else {
                    return -3;
                }
            } else {
                return -1;
            }
            return ret;
        }

        @Override
        public int cancelHand() {

            // Returns -5 without any check or native call.
            return -5;
        }

        /**
         * can stop the present video.
         * @param mediaType 1:video 2:audio
         */
        @Override
        public int stopHand(int mediaType) {
            // Mirror of hand: the selected send ids become -1. For example, mediaType 2 stops
            // audio and keeps the current video send id.
            if (mPtrInSDK == null || !TApi.isLogined()) {
                return -3;
            }
            int ret = 0;
            if (mediaType == 0) {
                return 0;
            }
            TApi.Terminal term = mPtrInSDK.getTerminalNode();
            if (term.isVaild()) {
                TerminalService.TERMINAL_MEDIA_CONNECT tmc = term.getMediaConnection();
                if ((mediaType & 1) != 0) {
                    tmc.iSendVideoId = -1;
                }
                if ((mediaType & 2) != 0) {
                    tmc.iSendAudioId = -1;
                }
                TerminalService.NETCALL_CONNECT_INFO nci = new TerminalService.NETCALL_CONNECT_INFO();
                nci.connections = tmc;
                TApi.TerminalCall call = term.getCall();
                if (call.isVaild()) {
                    ret = TApi.getNetClient().NetCall_Change(call.toNative(), nci);
                } else {
                    return -3;
                }
            } else {
                return -1;
            }
            return ret;
        }
        /**
         * @param chair null means the local user
         */
        @Override
        public int start(TermSDKDef.IMemberInfo chair, int maxSpeakers) {
            // Marks the room joined and settles the chairman. It then either rejoins a running
            // conference or configures and starts a new one according to its type.
            LogFile.i(tag, "start in");
            if (mPtrInSDK == null || !TApi.isLogined()) {
                return -3;
            }
            synchronized (mJionConfSetLock) {
                mJoinConfSet.add(mPtrInSDK);
            }
            // By operator precedence this means: no chairman or no chairman id; or, with chair
            // null, the chairman is not the local user; or, with chair given, the chairman is not
            // chair. For example, chairman u1, local u1 and chair null change nothing, while chair
            // u2 calls setChairman(u2).
            if(mPtrInSDK.getChairman() == null || mPtrInSDK.getChairman().getId() == null
                    || (chair != null || !mPtrInSDK.getChairman().getId().equals(mSdkImp.getLocalID()))
                    && (chair == null || !mPtrInSDK.getChairman().getId().equals(chair.getID()))){
                //当前主席不是指定的主席时，设置新主席
                if (mPtrInSDK.getMemberList() != null && mPtrInSDK.getMemberList().size() != 0) {
                    // The chairman is only set when the room has members; with an empty member
                    // list the change is skipped.
                    setChairman(chair);
                }else{
                    MemberInfo memberInfo = new MemberInfo();
                    memberInfo.id = "";
                }
            }
            // Already started: rejoin with video channel 0 and audio when members exist, then
            // return 0 without applying the media settings below.
            if (mPtrInSDK.isStart()) {
                if (mPtrInSDK.getMemberList() != null && mPtrInSDK.getMemberList().size() != 0) {
                    TApi.JoinToConference(mPtrInSDK,0,true);
                }
                return 0;
            }

            // Audio-only types get media type 2 and a channel limit: maxSpeakers when positive,
            // otherwise 4 for PoC groups and 9 for audio and broadcast conferences.
            if (mPtrInSDK.conftype == 2
                    || mPtrInSDK.conftype == 4
                    || mPtrInSDK.conftype == ConfBaseType.AUDIO_POC) {
                mPtrInSDK.setSupportMediaTypes(2);//纯音频会议
                if (maxSpeakers <= 0) {
                    if (mPtrInSDK.conftype == ConfBaseType.AUDIO_POC) {
                        mPtrInSDK.setMaxChanCount(4);
                    } else {
                        mPtrInSDK.setMaxChanCount(9);
                    }

                } else {
                    mPtrInSDK.setMaxChanCount(maxSpeakers);
                }
            } else if (mPtrInSDK.conftype == 1) {
                // Video command conferences get media type 3 plus default configurations: auto
                // answer on, and max_chan_count as text. For example, maxSpeakers 0 gives "9" and
                // 6 gives "6".
                mPtrInSDK.setSupportMediaTypes(3);//音视频会议
                TerminalService.STRING_PAIR[] cvalue = new TerminalService.STRING_PAIR[2];
                cvalue[0] = new TerminalService.STRING_PAIR();
                cvalue[0].Key = "auto_answer_call";
                cvalue[0].Value = "1";
                cvalue[1] = new TerminalService.STRING_PAIR();
                cvalue[1].Key = "max_chan_count";
                cvalue[1].Value = maxSpeakers<= 0 ? "9" :  ("" + maxSpeakers); //最大的通道数
                mPtrInSDK.setDefaultConfigurations(cvalue);
                mPtrInSDK.SetAutoAnswer(1);
            }
            // Audio (2) and broadcast (4) conferences send one default member state. When the
            // local user is listed, it gets ia -2 in broadcast and -1 in audio. Otherwise the
            // entry keeps an empty id with ia -1.
            if (mPtrInSDK.conftype == 2||mPtrInSDK.conftype == 4) {
                //设置本地成员的默认状态
                TermSDKDef.IMemberInfo[] memberInfos = this.getConfInfo().getAllMembers();
                if(memberInfos != null && memberInfos.length > 0){
                    TerminalService.CONF_MEMBER_STATE[] memberStates = new TerminalService.CONF_MEMBER_STATE[1];
                    memberStates[0] = new TerminalService.CONF_MEMBER_STATE();
                    memberStates[0].id = "";
                     memberStates[0].ia = -1;
                     memberStates[0].oa = 0;
                    for (int i = 0; i < memberInfos.length; i++){
                        if(memberInfos[i].getID() != null && !memberInfos[i].getID().isEmpty() && memberInfos[i].getID().equals(mSdkImp.getLocalID())){
                            memberStates[0].id = mSdkImp.getLocalID();
                            if(mPtrInSDK.conftype == 4) {
                                memberStates[0].ia = -2;
                            }else {
                                memberStates[0].ia = -1;
                            }
                            memberStates[0].oa = 0;
                            break;
                        }
                    }
                    mPtrInSDK.setMembersDefaultState(memberStates);
                }
            }
            // Marshal rooms and unclassified rooms reach this point with no media setup.
            int nRet = mPtrInSDK.start();
            LogFile.i(tag, "start in ret = "+nRet);
            return nRet;
        }

        /**
         * cancel the conference
         */
        @Override
        public int cancel() {
            // Unlike stop, this calls the native stop even when the conference is not started.
            if (mPtrInSDK == null || !TApi.isLogined()) {
                return -3;
            }
            synchronized (mJionConfSetLock) {
                mJoinConfSet.remove(mPtrInSDK);
            }
            mPtrInSDK.stop();
            return 0;
        }

        /**
         * stop the conference if it is started
         */
        @Override
        public int stop() {
            if (mPtrInSDK == null || !TApi.isLogined()) {
                return -3;
            }
            synchronized (mJionConfSetLock) {
                mJoinConfSet.remove(mPtrInSDK);
            }
            LogFile.i(tag, "stop in");
            // The native stop runs only for a started conference, but the joined entry has already
            // been removed either way.
            if(mPtrInSDK.isStart()) {
                mPtrInSDK.stop();
            }
            LogFile.i(tag, "stop out");
            return 0;
        }

        @Override
        public int inviteMembers(TermSDKDef.IMemberInfo[] members) {
            if (mPtrInSDK == null || !TApi.isLogined()) {
                return -3;
            }
            // A null or empty list is passed on as null to the native invite.
            if (members == null || members.length == 0) {
                LogFile.i(tag, "inviteMembers null");
                return mPtrInSDK.inviteMembers(null);
            }
            else {
                int members_length = 0;//统计过滤掉空字符串的成员数量
                // Two passes: count members with a non-empty id, then fill an array of exactly
                // that size. For example, [A, null, empty, B] gives a count of 2 and the array [A,
                // B].
                for (int i = 0; i < members.length; i++) {
                    if(members[i] != null && members[i].getID() != null && !members[i].getID().isEmpty()){
                        members_length ++;
                    }else {
                        LogFile.i(tag, "inviteMembers member isEmpty index = "+i);
                    }
                }

                TApi.ConferenceMember[] memberList = new TApi.ConferenceMember[members_length];
                for (int j = 0, nIndex = 0; j < members.length; j++) {
                    if(members[j] != null && members[j].getID() != null && !members[j].getID().isEmpty()){
                        memberList[nIndex] = TApi.ConferenceMember.fromId(members[j].getID());
                        LogFile.i(tag, "inviteMembers member curIndex = "+nIndex+", id = "+members[j].getID());
                        nIndex ++;
                        // Stops once every counted slot is filled, so nIndex never goes past the
                        // end of the array.
                        if(nIndex >= members_length ){
                            break;
                        }
                    }
                }
                return mPtrInSDK.inviteMembers(memberList);
            }
        }

        @Override
        public int dropMembers(TermSDKDef.IMemberInfo[] members) {
            if (mPtrInSDK == null || !TApi.isLogined()) {
                return -3;
            }
            // Unlike inviteMembers, an empty list here is an error (-2), not a native call with
            // null.
            if (members == null || members.length == 0) {
                return -2;
            } else {
                int members_length = 0;//统计过滤掉空字符串的成员数量
                for (int i = 0; i < members.length; i++) {
                    if(members[i] != null && members[i].getID() != null && !members[i].getID().isEmpty()){
                        members_length ++;
                    }
                }

                TApi.ConferenceMember[] memberList = new TApi.ConferenceMember[members_length];
                for (int j = 0, nIndex = 0; j < members.length; j++) {
                    if(members[j] != null && members[j].getID() != null && !members[j].getID().isEmpty()){
                        memberList[nIndex] = TApi.ConferenceMember.fromId(members[j].getID());
                        LogFile.i(tag, "dropMembers member curIndex = "+nIndex+", id = "+members[j].getID());
                        nIndex ++;
                        if(nIndex >= members_length ){
                            break;
                        }
                    }
                }
                return mPtrInSDK.dropMembers(memberList);
            }
        }

        /**
         * answer the conf request
         * @param reqID (the callback confEvent.iMsg)
         * @param answerCode AnswerCode
         */
        @Override
        public int answerConfRequest(int reqID, int answerCode, Object param) {
            if (mPtrInSDK == null || !TApi.isLogined()) {
                return -3;
            }
            // Only the request id from the earlier event is filled. Terminal handle and type are
            // 0, param is null, and the param argument is not forwarded.
            TerminalService.CONF_REQUEST_PARAM requestParam = new TerminalService.CONF_REQUEST_PARAM();
            requestParam.req_id = reqID;
            requestParam.hterm = 0;
            requestParam.type = 0;
            requestParam.param = null;

            return mPtrInSDK.answerRequest(answerCode, requestParam);
        }

        @Override
        public int getVideoMixStyle(int group) {
            if (mPtrInSDK == null || !TApi.isLogined()) {
                return -3;
            }
            // group indexes the room's group info. A missing list or an out-of-range index returns
            // -2.
            TerminalService.CONF_GROUP_INFO[] list = mPtrInSDK.getGroupInfo();
            if (list == null || group < 0 || group >= list.length) {
                return -2;
            }
            return list[group].video_style;
        }

        @Override
        public int setVideoMixStyle(int style, int group) {
            if (mPtrInSDK == null || !TApi.isLogined()) {
                return -3;
            }
            // Passes style and group straight to the room and returns the native result unchanged.
            return mPtrInSDK.setVideoMixStyle(style, group);
        }

        @Override
        public int getAudioMixStyle(int group) {
            if (mPtrInSDK == null || !TApi.isLogined()) {
                return -3;
            }
            TerminalService.CONF_GROUP_INFO[] list = mPtrInSDK.getGroupInfo();
            if (list == null || group < 0 || group >= list.length) {
                return -2;
            }
            return list[group].audio_style;
        }

        /**
         * After the login check this returns -5; no style is sent.
         */
        @Override
        public int setAudioMixStyle(int style, int group) {
            //Reserve
            if (mPtrInSDK == null || !TApi.isLogined()) {
                return -3;
            }

            return -5;
        }

        /**
         * 选看，member==null:取消该通道的选看，member != null:设置该通道选看某方
         * @param channel 通道号
         * @param member null可以取消通道选看
         * @param group
         * @param flag 第0位为1时同时选择音频
         */
        @Override
        public int setChannelVideo(int channel, TermSDKDef.IMemberInfo member, int group, long flag) {
            if (mPtrInSDK == null || !TApi.isLogined()) {
                return -3;
            }
            // Throttled first, so a burst of calls is spaced by at least SEND_MSG_PERIOD before
            // any lookup.
            if (!this.canSendMsg()) {
                return -10;
            }
            LogFile.i(tag, "setChannelVideo setChanMemberAV in, channel = "+channel+", flag = "+flag);
            int ret = 0;
            // Media type is 1 (video), or 3 when flag bit 0 is set. For example, flag 1 gives 3
            // and flag 2 gives 1.
            int iMediaTypes = 1;//1 视频
            if((flag & 1L) != 0){
                iMediaTypes += 2;//2 音频
            }
            if (member != null && member.getID() != null && !member.getID().isEmpty()) {
                //指定通道选看某方
                TApi.ConferenceMember confMember = mPtrInSDK.getMemberById(member.getID());
                if (confMember == null) {
                    return -2;
                }
                // Any non-zero native result becomes -4. The clear branch below returns the native
                // result unchanged.
                ret = mPtrInSDK.setChanMemberAV(channel, confMember, iMediaTypes, group);
                LogFile.i(tag, "setChannelVideo setChanMemberAV out, channel = "+channel+", mediaType = " + iMediaTypes + ", flag = " + flag + ", ret = " + ret);
                if (ret != 0) {
                    ret = -4;
                }
            } else {
                //指定通道取消选看某方
                ret = mPtrInSDK.clearChanMedia(channel, iMediaTypes, group);
            }
            return ret;
        }

        /**
         * 获取视频通道的成员
         */
        @Override
        public TermSDKDef.IMemberInfo getVideoChannel(int channel, int group, long flag) {
            if (mPtrInSDK == null || !TApi.isLogined()) {
                return null;
            }
            // Negative channels return null. The member at that channel index is only returned
            // when valid, wrapped in a new MemberInfo.
            if (channel < 0) {
                return null;
            }
            MemberInfo memberInfo;
            TApi.ConferenceMember meber = mPtrInSDK.getChanMemberMedia(channel, 0);
            if(meber != null && meber.isVaild()){
                memberInfo = new MemberInfo();
                memberInfo.setPtr(meber,mPtrInSDK.getId());
            }else {
                return null;
            }
            return memberInfo;
        }

        @Override
        public int setMediaLayout(int videoMixStyle, int fromVideoChannel, TermSDKDef.IMemberInfo[] members, int group, long flag) {
            if (mPtrInSDK == null || !TApi.isLogined()) {
                return -3;
            }
            if (members == null || members.length == 0) {
                return -2;
            }

            // Once the argument checks pass, this returns -5 without sending a layout.
            return -5;
        }

        /**
         * only for AUDIO，放音
         */
        @Override
        public int setSpeaker(int channel, TermSDKDef.IMemberInfo member, int group, long flag) {
            if (mPtrInSDK == null || !TApi.isLogined()) {
                return -3;
            }
            // Needs a member with a non-empty id. A member whose media state already has bit value
            // 2 set returns 0 without sending anything.
            if (member == null) {
                return -2;
            }
            if (member != null && member.getID() != null && !member.getID().isEmpty()) {
                if((member.getMediaState() & 2) != 0){
                    return 0;
                }

                if (confInfo.getConfType() != 1) {
                }
                int ret = 0;
                TApi.ConferenceMember confMember = mPtrInSDK.getMemberById(member.getID());
                if (confMember == null) {
                    return -2;
                }
                // The throttle runs only after the member is found, so failed lookups do not wait.
                if (!this.canSendMsg()) {
                    return -10;
                }
                // Assigns audio only (media type 2) on channel -2 in group 0, whatever channel,
                // group and flag were passed. Non-zero results become -4.
                ret = mPtrInSDK.setChanMemberAV(-2, confMember, 2, 0);
                LogFile.i(tag, "setSpeaker setChanMemberAV, ret = "+ret);
                if (ret != 0) {
                    ret = -4;
                }
                return ret;
            } else {
                return -2;
            }
        }

        /**
         * 删除指定的放音人
         */
        @Override
        public int removeSpeaker(TermSDKDef.IMemberInfo member, int group, long flag) {
            if (mPtrInSDK == null || !TApi.isLogined()) {
                return -3;
            }
            if (member == null) {
                return -2;
            }
            if (member != null && member.getID() != null && !member.getID().isEmpty()) {
                TApi.ConferenceMember confMember = mPtrInSDK.getMemberById(member.getID());
                if (confMember == null) {
                    return -2;
                }

                if (confMember.getMediaState() == null) {
                    return -2;
                }

                // A member whose audio receive channel is negative has nothing to clear, so 0 is
                // returned without waiting on the throttle.
                if (confMember.getMediaState().iAudioRecvChannel < 0) {
                    return 0;
                }

                if (!this.canSendMsg()) {
                    return -10;
                }
                int channel = confMember.getMediaState() != null ? confMember.getMediaState().iAudioRecvChannel : 0;
                // Clears audio (type 2) on the member's own audio receive channel in group 0.
                return mPtrInSDK.clearChanMedia(channel, 2, 0);
            } else {
                return -2;
            }
        }

        /**
         * 获取放音人
         */
        @Override
        public TermSDKDef.IMemberInfo[] getSpeakers(int group, long flag) {
            // Lists members of this valid, started room that are in state 2, have a terminal node,
            // attend this same conference and have an audio receive channel of 0 or more. They are
            // counted first, then copied into an array of exactly that size; the result is null
            // when none qualify.
            if (mPtrInSDK == null || !TApi.isLogined()) {
                return null;
            }
            if (!mPtrInSDK.isVaild() || !mPtrInSDK.isStart()) {
                return null;
            }

            TApi.ConferenceMemberList memberList = mPtrInSDK.getMemberList();
            if (memberList == null || memberList.size() <= 0) {
                return null;
            }

            int nCount = 0;
            for (int i = 0; i < memberList.size(); i++) {
                TApi.ConferenceMember member = memberList.get(i);
                if (member == null
                        || member.getId() == null || member.getId().isEmpty()
                        || member.getTerminalNode() == null
                        || member.getState() != 2
                        || !(mPtrInSDK.getId()).equals(member.getAttendConf().getId())) {
                    continue;
                }
                TApi.ConferenceRoom room = member.getAttendConf();
                if(room == null || !room.isVaild() || room.getId() == null || !room.getId().equals(mPtrInSDK.getId())){
                    continue;
                }
                TerminalService.TERMINAL_MEDIA_CONNECT mediaConnect = member.getMediaState();
                if(mediaConnect == null || mediaConnect.iAudioRecvChannel < 0){
                    continue;
                }
                nCount ++;

            }
            if(nCount == 0){
                return null;
            }

            MemberInfo[] memberInfo = new MemberInfo[nCount];
            for (int i = 0, nIndex = 0; i < memberList.size(); i++) {

                TApi.ConferenceMember member = memberList.get(i);
                if (member != null
                        && member.getId() != null && !member.getId().isEmpty()
                        && member.getTerminalNode() != null
                        && member.getState() == 2
                        && (mPtrInSDK.getId()).equals(member.getAttendConf().getId())) {
                    TerminalService.TERMINAL_MEDIA_CONNECT  mediaConnect = member.getMediaState();
                    if(mediaConnect == null){
                        continue;
                    }
                    if(mediaConnect.iAudioRecvChannel >= 0){
                        memberInfo[nIndex] = new MemberInfo();
                        memberInfo[nIndex].setPtr(member,mPtrInSDK.getId());
                        nIndex ++;
                        // Stops once nCount entries are filled, so the write never goes past the
                        // array bound.
                        if(nIndex >= nCount){
                            break;
                        }
                    }

                }
            }

            return memberInfo;
        }

        @Override
        public String getGroupName(int group) {
            if (mPtrInSDK == null || !TApi.isLogined()) {
                return null;
            }
            TerminalService.CONF_GROUP_INFO[] groupInfo = mPtrInSDK.getGroupInfo();
            // A missing group list or an out-of-range index returns null instead of a name.
            if (groupInfo == null || group < 0 || group >= groupInfo.length) {
                return null;
            }
            return groupInfo[group].name;
        }

        @Override
        public int setGroupCount(String[] names) {
            if (mPtrInSDK == null || !TApi.isLogined()) {
                return -3;
            }
            if (names == null || names.length ==0) {
                return -2;
            }
            // Replaces the group list through setInfoParams with one named group per entry, in
            // order. For example, ["a", "b"] gives groups 0 and 1 named a and b.
            TerminalService.CONF_INFO_PARAM confInfo = new TerminalService.CONF_INFO_PARAM();
            confInfo.room_id = mPtrInSDK.getId();
            confInfo.groups = new TerminalService.CONF_GROUP_INFO[names.length];
            for (int i = 0; i < names.length; i++) {
                confInfo.groups[i] = new TerminalService.CONF_GROUP_INFO();
                confInfo.groups[i].name = names[i];
            }
            return mPtrInSDK.setInfoParams(confInfo);
        }

        @Override
        public int setMemberGroups(TermSDKDef.IMemberInfo[] members, int[] groups) {
            if (mPtrInSDK == null || !TApi.isLogined()) {
                return -3;
            }
            if (members == null || members.length == 0 || groups == null || groups.length == 0) {
                return -2;
            }
            TerminalService.CONF_INFO_PARAM confInfo = new TerminalService.CONF_INFO_PARAM();
            confInfo.room_id = mPtrInSDK.getId();
            // The request carries the room id and a groups array of groups.length slots, all left
            // null.
            confInfo.groups = new TerminalService.CONF_GROUP_INFO[groups.length];
            return mPtrInSDK.setInfoParams(confInfo);
        }

        /**
         * set the new chairman
         * @param chair null means the local user
         */
        @Override
        public int setChairman(TermSDKDef.IMemberInfo chair) {
            if (mPtrInSDK == null || !TApi.isLogined()) {
                return -3;
            }
            // A null chair makes the local user chairman. Only room id and chairman are set in the
            // request.
            TerminalService.CONF_INFO_PARAM confInfo = new TerminalService.CONF_INFO_PARAM();
            confInfo.room_id = mPtrInSDK.getId();
            confInfo.chairman = "";
            if (chair != null) {
                confInfo.chairman = chair.getID();
            } else {
                confInfo.chairman = mSdkImp.getLocalID();//如果 chair == null 的话，就新主席就设置为自己
            }
            return mPtrInSDK.setInfoParams(confInfo);
        }

        @Override
        public int addMember(String[] members, int group) {
            if (mPtrInSDK == null || !TApi.isLogined()) {
                return -3;
            }
            if (members == null || members.length == 0) {
                return -2;
            }

            // The array has one slot per input entry; null or empty ids leave their slot null.
            // Returns 0 once the native add is called.
            TApi.ConferenceMember[] confMembers = new TApi.ConferenceMember[members.length];

            for (int i = 0; i < members.length; i++) {
                if(members[i] != null && !members[i].isEmpty()){
                    confMembers[i] = TApi.ConferenceMember.fromId(members[i]);
                    LogFile.i(tag, "addMember member "+members[i]);
                }
            }
            mPtrInSDK.addMembers(confMembers);

            return 0;
        }

        @Override
        public int removeMember(String[] members) {
            if (mPtrInSDK == null || !TApi.isLogined()) {
                return -3;
            }
            if (members == null || members.length == 0) {
                return -2;
            }

            // Same layout as addMember: null or empty ids leave null slots, and 0 is returned
            // after the native remove.
            TApi.ConferenceMember[] confMembers = new TApi.ConferenceMember[members.length];

            for (int i = 0; i < members.length; i++) {
                if(members[i] != null && !members[i].isEmpty()){
                    confMembers[i] = TApi.ConferenceMember.fromId(members[i]);
                    LogFile.i(tag, "removeMember member "+members[i]);
                }
            }
            mPtrInSDK.removeMembers(confMembers);
            return 0;
        }

        @Override
        public int removeMember(TermSDKDef.IMemberInfo[] members) {
            if (mPtrInSDK == null || !TApi.isLogined()) {
                return -3;
            }
            if (members == null || members.length == 0) {
                return -2;
            }

            TApi.ConferenceMember[] confMembers = new TApi.ConferenceMember[members.length];

            for (int i = 0; i < members.length; i++) {
                // Entries are cast to MemberInfo here, so every non-null entry must be a
                // MemberInfo.
                if (members[i] != null && ((MemberInfo) members[i]).getID() != null) {
                    confMembers[i] = TApi.ConferenceMember.fromId(members[i].getID());
                    LogFile.i(tag, "removeMember member [] " + members[i].getID() + ", hTerm = " + members[i].getID());
                }
            }
            mPtrInSDK.removeMembers(confMembers);
            return 0;
        }

        @Override
        public int removeAllMember() {
            if (mPtrInSDK == null || !TApi.isLogined()) {
                return -3;
            }
            mPtrInSDK.removeMembers(null);//为空时删除全部成员
            LogFile.i(tag, "removeAllMember");
            return 0;
        }

        /**
         * set conf schedule
         * @param confSchedule see TermSDKDef.IConfController.Schedule
         */
        @Override
        public int setSchedule(TermSDKDef.IConfController.Schedule confSchedule) {
            if (mPtrInSDK == null || !TApi.isLogined()) {
                return -3;
            }
            // confSchedule must be non-null. Its three fields are copied into a request that
            // carries only the room id and the schedule.
            TerminalService.CONF_INFO_PARAM confInfo = new TerminalService.CONF_INFO_PARAM();
            confInfo.room_id = mPtrInSDK.getId();
            confInfo.sch = new TerminalService.ConfSchedule();
            confInfo.sch.start_time = confSchedule.startTime;
            confInfo.sch.duration = confSchedule.duration;
            confInfo.sch.type = confSchedule.cycleType;
            return mPtrInSDK.setInfoParams(confInfo);
        }

        /**
         * cancel conf schedule
         */
        @Override
        public int cancelSchedule() {
            if (mPtrInSDK == null || !TApi.isLogined()) {
                return -3;
            }
            // Cancelling sends a schedule whose start time, duration and cycle type are all 0.
            TerminalService.CONF_INFO_PARAM confInfo = new TerminalService.CONF_INFO_PARAM();
            confInfo.room_id = mPtrInSDK.getId();
            confInfo.sch = new TerminalService.ConfSchedule();
            confInfo.sch.start_time = 0;
            confInfo.sch.duration = 0;
            confInfo.sch.type = 0;
            return mPtrInSDK.setInfoParams(confInfo);
        }

        @Override
        public int setMembersDefaultState(TermSDKDef.IMemberInfo[] members, int mediaType) {
            // Arguments are checked before login, so an empty list gives -2 even when logged out.
            if (members == null || members.length <= 0) {
                return -2;
            }
            if (mPtrInSDK == null || !TApi.isLogined()) {
                return -3;
            }
            TerminalService.CONF_MEMBER_STATE[] memberStates = new TerminalService.CONF_MEMBER_STATE[members.length];
            // mediaType bits choose each member's receive codes: bit 2 sets ia -2 and bit 1 sets
            // iv -2, otherwise each is -1. For example, mediaType 2 gives ia -2 and iv -1. Entries
            // with an empty id are still sent, default-constructed.
            for(int i = 0; i < members.length; i++) {
                memberStates[i] = new TerminalService.CONF_MEMBER_STATE();
                if(members[i].getID() != null && !members[i].getID().isEmpty()){
                    memberStates[i].id = members[i].getID();
                    if ((mediaType & 2) != 0) {
                        memberStates[i].ia = -2;//-2接收,-1不接收
                    } else{
                        memberStates[i].ia = -1;//-2接收,-1不接收
                    }
                    if ((mediaType & 1) != 0) {
                        memberStates[i].iv = -2;
                    } else{
                        memberStates[i].iv = -1;
                    }
                    memberStates[i].oa = 0;
                    memberStates[i].ov = 0;
                    LogFile.i(tag, "setMembersDefaultState members length = "+members.length +", "+i+", id = "+memberStates[i].id +", mediaType = "+mediaType);
                }
            }
            return mPtrInSDK.setMembersDefaultState(memberStates);
        }

        public MyConferenceRoom getPtr() {
            return mPtrInSDK;
        }

        public void setPtr(TApi.ConferenceRoom mPtr) {
            // A plain ConferenceRoom is wrapped again through createRoom so conftype is known
            // here. ConfInfo receives the argument itself, not the wrapper.
            if(mPtr instanceof MyConferenceRoom){
                this.mPtrInSDK = (MyConferenceRoom)mPtr;
            }else{
                MyConferenceRoom confRoom = createRoom(mPtr.handle);
                this.mPtrInSDK = confRoom;
            }
            confInfo.setPtr(mPtr);
        }

        //音视频控制命令消息发送间隔限制
        public final boolean canSendMsg() {
            // Serialises throttled commands. If less than SEND_MSG_PERIOD has passed since the
            // last one, it sleeps a full period while holding the lock and stamps the time after
            // waking. For example, last at 1000 ms and now 1050 means sleep 100 ms and stamp about
            // 1150. Both branches return true.
            synchronized (mSendMsgTimeLock) {
                long nowTime = System.currentTimeMillis();
                if ((nowTime - mLastSendMsgTime) < SEND_MSG_PERIOD) {
                    PubFun.sleep(SEND_MSG_PERIOD);
                    mLastSendMsgTime = System.currentTimeMillis();

                    return true;
                } else {
                    mLastSendMsgTime = nowTime;
                    return true;
                }
            }
        }
    }

    /**
     * Receives TApi room events. All typed callbacks are empty; events are forwarded only from
     * OnConferenceRoomDirect.
     */
    public class MyConferenceListener implements TApi.ConferenceEventListener {

        @Override
        public void OnConferenceRoomAdded(TApi.ConferenceRoom room) {

        }

        @Override
        public void OnConferenceRoomRemove(TApi.ConferenceRoom room) {

        }

        @Override
        public void OnConferenceStart(TApi.ConferenceRoom room) {

        }

        @Override
        public void OnConferenceStop(TApi.ConferenceRoom room) {

        }

        @Override
        public void OnConferenceMemberAdded(TApi.ConferenceRoom room, TApi.ConferenceMember member) {

        }

        @Override
        public void OnConferenceMemberRemove(TApi.ConferenceRoom room, TApi.ConferenceMember member) {

        }

        @Override
        public void OnConferenceMemberEnter(TApi.ConferenceRoom room, TApi.ConferenceMember member) {

        }

        @Override
        public void OnConferenceMemberLeave(TApi.ConferenceRoom room, TApi.ConferenceMember member) {

        }

        @Override
        public void OnConferenceMemberMediaChange(TApi.ConferenceRoom room, TApi.ConferenceMember member) {

        }

        @Override
        public void OnConferenceMemberGourpChange(TApi.ConferenceRoom room, TApi.ConferenceMember member) {

        }

        @Override
        public void OnTerminaRequestEnter(TApi.ConferenceRoom room, TApi.Terminal term, TerminalService.CONF_REQUEST_MEMBER_CONNECTION_PARAM mediaConnection) {

        }

        @Override
        public void OnConferenceRoomDirect(long hconf, int ev, Object param) {
            // Handle 0 carries no room, so nothing is reported.
            if (hconf == 0) {
                return;
            }
            // The handle is wrapped again for each event. The member is built from param read as a
            // handle and is only used by member events 3, 4 and 5.
            MyConferenceRoom room = createRoom(hconf);
            TApi.ConferenceMember member = TApi.ConferenceMember.fromHandle(PubFun.getLongFromObj(param));
            LogFile.i(tag, "OnConferenceRoomDirect ev = "+ev + ", room id = " + room.getId());
            // Conference types map ev 0 and 1 to 8192, 2 to 8193, 3 and 4 to 8194, and 5 to 8195.
            // Member events are reported only for rooms in the joined set; for other rooms the
            // early return skips them.
            if (room.conftype == 1 || room.conftype == 2 || room.conftype == 4) {

                TermSDKDef.IConfController.ConfEventInfo confEvent = new TermSDKDef.IConfController.ConfEventInfo();
                confEvent.iMsg = ev;
                confEvent.conf = createConf(room);
                confEvent.mediaType = room.conftype == 1 ? 3 : 2;
                switch (ev) {
                    case 0:
                    case 1:
                        mSdkImp.getEventCallback().onConfEvent(8192, confEvent);
                        break;
                    case 2:
                        mSdkImp.getEventCallback().onConfEvent(8193, confEvent);
                        break;
                    case 3:
                    case 4:{
                        synchronized (mJionConfSetLock) {
                            if (!mJoinConfSet.contains(room)) {
                                return;
                            }
                        }
                        mSdkImp.getEventCallback().onConfEvent(8194, confEvent);
                        break;
                    }
                    case 5:{
                        synchronized (mJionConfSetLock) {
                            if (!mJoinConfSet.contains(room)) {
                                return;
                            }
                        }
                        mSdkImp.getEventCallback().onConfEvent(8195, confEvent);
                        break;
                    }
                    // ev 7 carries a request parameter, which is accepted at once without asking
                    // the application.
                    case 7:
                        if (param instanceof TerminalService.CONF_REQUEST_PARAM) {
                            TerminalService.CONF_REQUEST_PARAM confReq = (TerminalService.CONF_REQUEST_PARAM) param;
                            room.acceptRequest(confReq);
                        }
                        break;
                }
            }
            else if (room.conftype == ConfBaseType.AUDIO_POC) {

                // PoC groups report every event without the joined check. Member events carry the
                // member id, or an empty string when there is no member.
                TermSDKDef.IPoCController.PoCEventInfo pocEvent = new TermSDKDef.IPoCController.PoCEventInfo();
                pocEvent.iMsg = ev;
                pocEvent.memberID = "";
                pocEvent.groupID = room.getId();
                switch (ev) {
                    case 0:
                    case 1:
                        mSdkImp.getEventCallback().onPoCEvent(16384, pocEvent);
                        break;
                    case 2:
                        mSdkImp.getEventCallback().onPoCEvent(16385, pocEvent);
                        break;
                    case 3:
                    case 4:
                        pocEvent.memberID = member != null ? member.getId() : "";
                        mSdkImp.getEventCallback().onPoCEvent(16386, pocEvent);
                        break;
                    case 5:
                        pocEvent.memberID = member != null ? member.getId() : "";
                        mSdkImp.getEventCallback().onPoCEvent(16387, pocEvent);
                        break;
                }
            } else if (room.conftype == ConfBaseType.MARSHAL) {
                // Marshal rooms follow the conference mapping with their own event ids (24576 to
                // 24579), including the joined check for member events.
                TermSDKDef.IGroupController.GroupEventInfo marshalEvent = new TermSDKDef.IGroupController.GroupEventInfo();
                marshalEvent.iMsg = ev;
                marshalEvent.groupID = room.getId();
                switch (ev) {
                    case 0:
                    case 1: {
                        // For example, three marshal rooms in TApi.rooms give iMsg 3. When
                        // getConfList returns null (no matches or not logged in), iMsg is 0.
                        ConfInstance[] confis = ConfBase.this.getConfList(room.conftype, 0, null);
                        marshalEvent.iMsg = confis != null ? confis.length : 0;//iMsg为同类型会议数量
                        mSdkImp.getEventCallback().onMarshalEvent(24576, marshalEvent);
                        break;
                    }
                    case 2:
                        mSdkImp.getEventCallback().onMarshalEvent(24577, marshalEvent);
                        break;
                    case 3:
                    case 4:{
                        synchronized (mJionConfSetLock) {
                            if (!mJoinConfSet.contains(room)) {
                                return;
                            }
                        }
                        marshalEvent.memberID = member != null ? member.getId() : "";
                        mSdkImp.getEventCallback().onMarshalEvent(24578, marshalEvent);
                        break;
                    }
                    case 5: {
                        synchronized (mJionConfSetLock) {
                            if (!mJoinConfSet.contains(room)) {
                                return;
                            }
                        }
                        marshalEvent.memberID = member != null ? member.getId() : "";
                        mSdkImp.getEventCallback().onMarshalEvent(24579, marshalEvent);
                        break;
                    }
                }
            }
        }
    }
}
