/*
 * Runs a terminal client session through the TApi SDK. loginSvr registers two listener objects and
 * logs in, and those listeners turn SDK callbacks into numbered onUAEvent notifications on the
 * TermSDKImp callback; logoutSvr detaches them again. Peer-to-peer mode uses the same path:
 * EnterP2PMode creates a P2PUA and then calls loginSvr, after which lookups and sendCommand go to
 * that object and most UA events are held back. Helmet sensor values are read from files and
 * polled by a background thread that reports changes. A nested MeshController drives a mesh radio
 * over HTTP, or over raw TCP to a backup address, on short-lived worker threads serialized by one
 * lock, and reports every outcome as an event rather than as a return value.
 */
package ics.termsdk;

import android.os.Build;
import android.util.Base64;

import com.valdaza.sdk.TApi;
import com.valdaza.sdk.TerminalService;

import ics.pub.LogFile;
import ics.pub.PubCfg;
import ics.pub.PubFun;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// User agent controller: login, terminal list, external devices and mesh device control
public class UAController implements TermSDKDef.IUAController {
    public static final String tag = "UAController";

    /**
     * Built by TermSDKImp. The listener objects are created once here, so loginSvr and logoutSvr
     * register and clear the same instances.
     */
    UAController(TermSDKImp sdkImp) {
        mSdkImp = sdkImp;
        mTermListener = new MyTerminalListener();
        mNetClientListener = new MyNetClientEventListener();
    }

    /**
     * Validates the arguments, stores the credentials, configures TApi for the current mode and
     * logs in synchronously. Error codes are -1000 for a missing SDK or server address, -1002 for
     * a missing user ID and -3 when no event callback is set. The address and credentials are
     * already stored by the time the -3 check runs. Otherwise the TApi.login result is returned
     * unchanged, with 0 meaning success.
     */
    @Override
    public int loginSvr(String svrAddr, String localAddr, String userID, String pwd) {
        if (mSdkImp == null || svrAddr == null || svrAddr.isEmpty()) {
            LogFile.i(tag, "loginSvr svrAddr error!");
            return -1000;
        }

        if (userID == null || userID.isEmpty()) {
            LogFile.i(tag, "loginSvr userID error!");
            return -1002;
        }

        LogFile.i(tag, "loginSvr svrAddr = " + svrAddr + ", userID = " + userID);
        this.mSvrAddr = svrAddr;
        this.mLocalAddr = localAddr;
        this.mUserID = userID;
        this.mPwd = pwd;
        // Caching the user ID as the local terminal's id lets getTermInfo return mLocalTermInfo
        // for our own ID. It also lets the terminal listener recognise events about this terminal.
        mLocalTermInfo.id = userID;
        if (mSdkImp.getEventCallback() == null) return -3;

        // Outside P2P mode, network mode 0 and synchronous login are used. EnterP2PMode sets
        // mIsInP2PMode first, so in that case this selects mode 1 with async login enabled.
        if (mIsInP2PMode == false) {
            TApi.SetNetworkMode(0);
            TApi.BindLocalAddr(localAddr);
            TApi.EnableAsyncLogin(0);
        }
        else {
            TApi.SetNetworkMode(1);
            TApi.BindLocalAddr(localAddr);
            TApi.EnableAsyncLogin(1);
        }

        // The listeners are attached before login so that events raised during login reach them;
        // logoutSvr clears them again.
        TApi.setTerminalEventListener(mTermListener);
        TApi.setNetClientEventListener(mNetClientListener);

        // mUAStatus is 1 while the login call runs, 2 after success, 0 after failure and 4 after
        // logout. MyNetClientEventListener reads it to drop a connection event while the status is
        // still 0 or 1.
        mUAStatus = 1;

        int nRet;
        nRet = TApi.login(userID, pwd, svrAddr);

        if (nRet == 0) {
            mUAStatus = 2;

            // Login result events go only to non-P2P callers: 12288 on success, and 12289 carrying
            // the TApi error in iMsg on failure.
            if (mIsInP2PMode == false) {
                mSdkImp.getEventCallback().onUAEvent(12288, null);

                if (mHasMesh) {
                }
            }
        } else {
            if (mIsInP2PMode == false) {
                UAEventInfo uaEventInfo = new UAEventInfo();
                uaEventInfo.iMsg = nRet;
                mSdkImp.getEventCallback().onUAEvent(12289, uaEventInfo);
            }

            mUAStatus = 0;
        }

        LogFile.i(tag, "loginSvr nRet = " + nRet);
        return nRet;
    }

    /**
     * Releases any P2PUA first, so P2P resources are freed even when the early return below is
     * taken. Outside P2P mode with no login running or done (status not 1 or 2), nothing else
     * happens and 0 is returned. Otherwise TApi.logout runs, non-P2P callers get event 12290, the
     * status becomes 4, both listeners are detached and the helmet polling thread is told to stop.
     * Returns the TApi.logout result.
     */
    @Override
    public int logoutSvr() {

        LogFile.i(tag, "logoutSvr mUAStatus = " + mUAStatus);

        if (mP2PUA != null) {
            mP2PUA.Release();
            mP2PUA = null;
        }

        if (mUAStatus != 1 && mUAStatus != 2 && mIsInP2PMode == false) return 0;

        int nRet = TApi.logout();

        LogFile.i(tag, "logoutSvr 11");

        if (mIsInP2PMode == false) {
            mSdkImp.getEventCallback().onUAEvent(12290, null);
        }

        mUAStatus = 4;

        TApi.setTerminalEventListener(null);
        TApi.setNetClientEventListener(null);

        // stop only clears the thread's run flag, so the thread ends after its current wait or
        // polling pass. A later successful helmet read starts a fresh thread.
        if (mReadExDevHelmetThread != null) {
            mReadExDevHelmetThread.stop();
            mReadExDevHelmetThread = null;
        }

        LogFile.i(tag, "logoutSvr end");

        return nRet;
    }

    /**
     * Maps act onto one call on the terminal's PTZ control: 0 stop, 1-4 left, right, up and down,
     * 5-6 zoom, 7-8 focus, 9-10 iris, 11 set preset number param, 12 go to preset param. Returns
     * -2 for an empty or invalid terminal, -3 when the terminal has no PTZ control, and -1 for an
     * act outside 0..12.
     */
    @Override
    public int ptzControl(String termID, int devNo, int act, int param, boolean stepmode) {
        if (termID == null || termID.isEmpty()) return -2;

        TApi.Terminal term = TApi.Terminal.fromId(termID);
        if (term.isVaild() == false) return -2;

        TApi.PTZControl ptzControl = term.getPTZControl();
        if (ptzControl == null) return -3;

        int ret = -1;
        switch (act) {
            case 0: {
                // The Stop result is not read; act 0 always returns 0.
                ptzControl.Stop();
                ret = 0;    // 此处返回值需要特殊处理
            }
            break;
            case 1: {
                ret = ptzControl.MoveLeft();
            }
            break;
            case 2: {
                ret = ptzControl.MoveRight();
            }
            break;
            case 3: {
                ret = ptzControl.MoveUp();
            }
            break;
            case 4: {
                ret = ptzControl.MoveDown();
            }
            break;
            case 5: {
                ret = ptzControl.ZoomIn();
            }
            break;
            case 6: {
                ret = ptzControl.ZoomOut();
            }
            break;
            case 7: {
                ret = ptzControl.FocusIn();
            }
            break;
            case 8: {
                ret = ptzControl.FocusOut();
            }
            break;
            case 9: {
                ret = ptzControl.IrisEnlarge();
            }
            break;
            case 10: {
                ret = ptzControl.IrisShrink();
            }
            break;
            case 11: {
                // stepmode is passed only to SetPreset. Every other action ignores both stepmode
                // and param.
                ret = ptzControl.SetPreset(param, stepmode);
            }
            break;
            case 12: {
                ret = ptzControl.GotoPreset(param);
            }
            break;
        }
        return ret;
    }

    /**
     * Copies a snapshot of every terminal in TApi.terms into new TermInfo objects; flags is not
     * read. Returns null, not an empty array, when the list is empty. A null list entry still gets
     * a TermInfo slot with default fields, so the array length always equals the list size. Each
     * filled entry keeps the SDK handle, so its getters later read live values rather than this
     * snapshot.
     */
    @Override
    public TermInfo[] getTermList(int flags) {

        LogFile.i(tag, "getTermList start");

        if (TApi.terms.size() == 0) return null;

        int ntermListSize = TApi.terms.size();
        TermInfo[] termList = new TermInfo[ntermListSize];
        for (int i = 0; i < ntermListSize; i ++) {
            termList[i] = new TermInfo();
            TApi.Terminal term = TApi.terms.get(i);
            if (term != null) {
                termList[i].setPtr(term.handle);
                termList[i].id = term.getId();
                termList[i].name = term.getName();
                termList[i].type = term.getType();
                termList[i].subtype = term.getSubType();
                termList[i].state = term.getState();
                termList[i].level = term.getLevel();
                termList[i].grant = term.getGrant();
                termList[i].domain = term.getDomain();
                termList[i].department = term.getDepartment();
                // The location is filled only when the SDK has a geo position; otherwise the entry
                // keeps its default Location.
                TerminalService.GEO_POSITION pos = term.getGeoPosition();
                if (pos != null) {
                    termList[i].location.altitude = pos.altitude;
                    termList[i].location.latitude = pos.latitude;
                    termList[i].location.longitude = pos.longitude;
                }
            }
        }
        LogFile.i(tag, "getTermList end, num = " + termList.length);
        return termList;
    }

    /**
     * Outside P2P mode, the destination is resolved by scanning the terminal list. -6 means no
     * valid terminal has that ID; otherwise 0 is returned without reading the send result. In P2P
     * mode only two codes are handled, each needing an IMEventInfo as userData: 0x03 sends a
     * message and 0x06 receives a file through P2PUA. Any other code returns -5, and an empty
     * destID returns -2 in both modes.
     */
    @Override
    public int sendCommand(String destID, int msgCode, String msg, Object userData) {
        if (destID == null || destID.isEmpty()) return -2;

        if (mIsInP2PMode == false) {

            long hTerm = getTermHandleById(destID);

            LogFile.i(tag, "sendCommand destID " + destID + ", msg " + msg + ", hTerm " + hTerm);
            if (hTerm == 0) return -6;

            // A bare Terminal wrapper is enough here, because every terminal call goes through the
            // handle set on it.
            TApi.Terminal term = new TApi.Terminal();
            term.setHandle(hTerm);
            term.sendCustomMessage(msgCode, msg, true);

            return 0;
        }
        else {
            if (msgCode == 0x03 && userData instanceof TermSDKDef.IIMController.IMEventInfo) {
                mP2PUA.sendMessage((TermSDKDef.IIMController.IMEventInfo)userData);
                return 0;
            }
            else if (msgCode == 0x06 && userData instanceof TermSDKDef.IIMController.IMEventInfo) {
                mP2PUA.recvFile((TermSDKDef.IIMController.IMEventInfo)userData);
                return 0;
            }

            return -5;
        }
    }

    @Override
    public String[] getExDevList(int exDevType, boolean clearList) {
        return null;
    }

    @Override
    public int SetExDev(int exDevType, String dev){
        return -1;
    }

    /**
     * Scans TApi.terms in order, skipping null and invalid entries, and returns the first matching
     * handle. Returns 0 for an empty ID or no match, which sendCommand treats as not found.
     */
    public final long getTermHandleById(String termId) {
        if (termId == null || termId.isEmpty()) return 0;

        long hTerm = 0;

        for (int i = 0; i < TApi.terms.size(); i ++) {
            if (TApi.terms.get(i) == null || TApi.terms.get(i).isVaild() == false) continue;
            if (termId.equals(TApi.terms.get(i).getId())) {
                hTerm = TApi.terms.get(i).handle;
                break;
            }
        }

        return hTerm;
    }

    /**
     * Routes an incoming custom message to the callback. The network access restriction code
     * (1300) is reported as event 12302 with iMsg forced to 0, and the gateway's transmitter is
     * then switched off. The mesh controller's current channel is used when a primary mesh IP is
     * set; otherwise the command is posted directly to the address learned by QueryUserFromOSS.
     * Every other code is forwarded as event 12294, and 0 is always returned.
     */
    public int handleCustomMsg(UAEventInfoCmd eventInfo){

        if (eventInfo.cmdCode == MsgCode.NET_ACCESS_RESTRICTIONS) {

            eventInfo.iMsg = 0; //允许
            mSdkImp.getEventCallback().onUAEvent(12302, eventInfo);

            //关闭网关发射
            String meshAddr = mMeshIP;

            // GetIP(0, false) is the primary address given to SetIP; a non-empty one means SetIP
            // ran and created the DevMgr. setModOnOff itself runs on its own thread and reports
            // its outcome as event 12307.
            if (mMeshController != null && mMeshController.GetIP(0, false) != null && mMeshController.GetIP(0, false).isEmpty() == false) {
                IMeshController.IDevMgr devMgr = mMeshController.GetDevMgr();
                if (devMgr != null) {
                    devMgr.channelInfo[devMgr.curChannel].setModOnOff(false);
                }
            }
            else if (meshAddr != null && mMeshIP.isEmpty() == false) {
                setMeshTransmitter(mMeshIP, false);
            }

        } else {
            mSdkImp.getEventCallback().onUAEvent(12294, eventInfo);
        }

        return 0;
    }

   /**
    * Custom message codes; only NET_ACCESS_RESTRICTIONS is checked in this class.
    */
   public static class MsgCode {
        public static final int FORCE_INSERT_REQ = 1000;
        public static final int FORCE_INSERT_RESP = 1001;
        public static final int FORCE_BREAK_REQ = 1002;
        public static final int FORCE_BREAK_RESP = 1003;
        public static final int FORCE_INSERT_NEW_CONF = 1004;

       public static final int NET_ACCESS_RESTRICTIONS = 0x0514;
    }

    /**
     * Response constants for those message codes; MSG_TIMEOUT is in milliseconds, so 60 seconds.
     */
    public static class MsgCodeResp {
        public static final int REJECT_LEVEL_LOW = 0;
        public static final int REJECT_IDLE = 1;
        public static final int REJECT_NO_TALK = 2;
        public static final int REJECT_ERRCODE = 1000;

        public static final int MSG_TIMEOUT = 60 * 1000;

        public static final int REJECT = 0;
        public static final int ACCEPT = 1;
    }

    @Override
    public final int getUAStatus() {
        return mUAStatus;
    }
    /**
     * Written by loginSvr, logoutSvr and setUAStatus, and read by the network listener on the
     * SDK's callback thread. It is a plain field with no synchronization.
     */
    int mUAStatus = 0;
    String mSvrAddr     = "";
    String mLocalAddr   = "";
    String mUserID      = "";
    String mPwd         = "";
    /**
     * Mesh addresses filled in the background by QueryUserFromOSS from the mip1 and mip2 fields.
     * mMeshIP is the fallback target when handleCustomMsg switches transmission off.
     */
    String mMeshIP      = "";
    String mMeshIPEx    = "";
    /**
     * Record for our own terminal. Its id is set at login, and its other fields are refreshed by
     * terminal events 0 and 2 when the event's ID equals mUserID.
     */
    TermInfo mLocalTermInfo = new TermInfo();

    @Override
    public final String getSvrAddr() {
        return mSvrAddr;
    }

    @Override
    public final String getLocalAddr() {
        return mLocalAddr;
    }

    /**
     * Outside P2P mode, the stored user ID is returned only while TApi reports a login, and an
     * empty string otherwise. In P2P mode it is returned unconditionally.
     */
    @Override
    public final String getLocalID() {
        if (mIsInP2PMode == false) {
            if (TApi.isLogined()) {
                return mUserID;
            }
            else {
                return "";
            }
        }

        return mUserID;
    }

    @Override
    public final String getPWD() {
        return mPwd;
    }

    @Override
    public int changePWD(String oldPWD, String newPWD, String confimNewPWD) {
        return -5;
    }

    /**
     * In P2P mode the lookup is delegated entirely. Otherwise it returns null when not logged in
     * or for an empty ID, the cached local record for our own ID, and a fresh snapshot from
     * TApi.Terminal.fromId for any other ID. Unlike ptzControl, the terminal's validity is not
     * checked, so an unknown ID still yields an object.
     */
    @Override
    public final ITermInfo getTermInfo(String termID) {

        if (mIsInP2PMode) return GetTermInfoInP2P(termID);

        if (TApi.isLogined() == false) return null;

        if (termID == null || termID.isEmpty()) return null;
        if (termID.equals(mLocalTermInfo.id)) return mLocalTermInfo;

        TApi.Terminal term = TApi.Terminal.fromId(termID);

        TermInfo terminfo = new TermInfo();
        terminfo.setPtr(term.handle);
        terminfo.id = term.getId();
        terminfo.name = term.getName();
        terminfo.type = term.getType();
        terminfo.subtype = term.getSubType();
        terminfo.state = term.getState();
        terminfo.level = term.getLevel();
        terminfo.grant = term.getGrant();
        terminfo.domain = term.getDomain();
        terminfo.department = term.getDepartment();
        TerminalService.GEO_POSITION pos = term.getGeoPosition();
        if (pos != null) {
            terminfo.location.altitude = pos.altitude;
            terminfo.location.latitude = pos.latitude;
            terminfo.location.longitude = pos.longitude;
        }
        return terminfo;
    }

    /**
     * Dispatches by range. Types 0..4 are helmet sensors read from files, 101..103 are band
     * devices (always 0 here), and every other type returns -1.
     */
    @Override
    public int getExDevValue(int exDevType) {

             if (exDevType >= 0 && exDevType < 5) {
            return getExDevValueHelmet(exDevType);
        }
        else if (exDevType > 100 && exDevType < 104) {
            return getExDevValueGUTBand(exDevType);
        }

        return -1;
    }

    /**
     * Only periods from 0 up to 86399 seconds are stored. Any other value is ignored without
     * notice, and 0 is returned either way.
     */
    @Override
    public int SetExDevMeasurePeriod(int exDevType, int measurePeriod) {

        if (measurePeriod >= 0 && measurePeriod < 24*3600) mDevMeasurePeriod = measurePeriod;

        return 0;
    }

    /**
     * The arguments are ignored; the controller uses the address and credentials given to its
     * SetIP and reports the result later as event 12301.
     */
    public int GetMeshQualityTable(String meshAddr, String name, String pwd) {
        return mMeshController.GetQualityTable();
    }

    /**
     * The flag must be set before loginSvr so that it picks P2P network mode. P2PUA is created
     * only once and reused on later calls. The peer address is passed to loginSvr as the server
     * address, with an empty password.
     */
    @Override
    public int EnterP2PMode(String localAddr, String peerAddr, String localID) {

        mIsInP2PMode = true;

        if (mP2PUA == null) {
            mP2PUA = new P2PUA();
            mP2PUA.Init(mSdkImp, localID, localAddr);
        }

        return loginSvr(peerAddr, localAddr, localID, "");
    }

    /**
     * logoutSvr runs while the P2P flag is still set. So it releases P2PUA and calls TApi.logout
     * even when mUAStatus is not 1 or 2, and it raises no 12290 event. Always returns 0.
     */
    @Override
    public int ExitP2PMode() {

        logoutSvr();

        mIsInP2PMode = false;

        return 0;
    }

    @Override
    public boolean IsP2PMode() {
        return mIsInP2PMode;
    }

    /**
     * Both overloads return -3 until EnterP2PMode has created P2PUA.
     */
    @Override
    public int SetTermInfoInP2P(TermSDKDef.IUAController.ITermInfo[] termList) {
        if (mP2PUA != null) {
            return mP2PUA.SetTermInfoInP2P(termList);
        }

        return -3;
    }

    @Override
    public int SetTermInfoInP2P(TermSDKDef.IUAController.ITermInfo term) {
        if (mP2PUA != null) {
            return mP2PUA.SetTermInfoInP2P(term);
        }

        return -3;
    }

    @Override
    public ITermInfo[] GetTermListInP2P(int flags) {

        if (mP2PUA != null) {
            return mP2PUA.GetTermListInP2P(flags);
        }
        return null;
    }

    /**
     * Returns null outside P2P mode, for an empty ID, or before P2PUA exists.
     */
    @Override
    public ITermInfo GetTermInfoInP2P(String termID) {

        if (mIsInP2PMode == false) return null;

        if (termID == null || termID.isEmpty()) return null;
        if (mP2PUA != null) {
            return mP2PUA.GetTermInfoInP2P(termID);
        }

        return null;
    }

    @Override
    public void RefreshList() {

        if (mIsInP2PMode == false) return;
        if (mP2PUA != null) {
            mP2PUA.RefreshList();
        }

        return;
    }

    /**
     * Always returns 0. Outside P2P mode, or without P2PUA, the request is dropped.
     */
    @Override
    public int locationRequest(String termID) {

        if (mIsInP2PMode == false) return 0;
        if (mP2PUA != null) {
            mP2PUA.locationRequest(termID);
        }

        return 0;
    }

    /**
     * Copies the four fields into the controller's own Location instead of keeping the caller's
     * object. A null argument is ignored.
     */
    @Override
    public int setLocation(Location location) {
        if (location == null) return 0;

        mLocation.altitude = location.altitude;
        mLocation.latitude = location.latitude;
        mLocation.longitude = location.longitude;
        mLocation.update_time = location.update_time;

        return 0;
    }

    /**
     * Returns the internal object itself, so callers see later setLocation updates and can also
     * modify it.
     */
    @Override
    public Location getLocation() {
        return mLocation;
    }

    @Override
    public IMeshController getMeshController() {
        return mMeshController;
    }

    /**
     * Turns TApi connection state changes into UA events; nothing is reported in P2P mode or
     * without a callback. For ev 0, state 2 raises 12288 unless the status is still 0 or 1, so no
     * 12288 is sent from here while loginSvr's own login call is running. States 3 and 4 raise
     * 12290. For ev 1 and ev 2, state 1 maps to 12295 and 12297, and any other state to 12296 and
     * 12298.
     */
    public class MyNetClientEventListener implements TApi.NetClientEventListener {

        @Override
        public void OnConnectionStateChange(int ev, int state) {
            LogFile.i(tag, "NetClientEventListener OnConnectionStateChange ev = " + ev + ", state = " + state);

            if (mSdkImp == null || mSdkImp.getEventCallback() == null || mIsInP2PMode) return;

            if (ev == 0) {

                switch (state) {
                    case 2: {
                        if (mUAStatus == 0 || mUAStatus == 1) return;
                        mSdkImp.getEventCallback().onUAEvent(12288, null);
                    }
                    break;
                    case 3:
                    case 4: {
                        mSdkImp.getEventCallback().onUAEvent(12290, null);
                    }
                    break;
                }
            } else if (ev == 1) {
                if (state == 1) {
                    mSdkImp.getEventCallback().onUAEvent(12295, null);
                } else {
                    mSdkImp.getEventCallback().onUAEvent(12296, null);
                }
            }else if (ev == 2) {
                if (state == 1) {
                    mSdkImp.getEventCallback().onUAEvent(12297, null);
                } else {
                    mSdkImp.getEventCallback().onUAEvent(12298, null);
                }
            }
        }
    }

    /**
     * Receives per-terminal events on an SDK thread and converts them. Events 0 and 2 refresh the
     * local record when the terminal is ours. Events 0 and 1 raise 12292 with iMsg 1 only outside
     * a batch, while event 3 opens a batch and event 4 closes it with one 12292 whose iMsg is the
     * terminal count. Event 2 always raises 12293, event 7 carries a custom message and event 5 a
     * chat message. The other callbacks are empty.
     */
    public class MyTerminalListener implements TApi.TerminalEventListener {

        @Override
        public void OnTerminalEventDirect(long hTerm, int ev, Object param) {

            TApi.Terminal term = new TApi.Terminal();
            term.setHandle(hTerm);

            switch (ev) {
                case 7: {

                    if (param == null) break;

                    // For event 7, param is a boxed long that the SDK turns into the message
                    // struct; a null param is skipped above.
                    TerminalService.CUSTOM_MESSAGE_S customMsg= TerminalService.CUSTOM_MESSAGE_S.fromLong((long)param);

                    UAEventInfoCmd eventInfoCmd = new UAEventInfoCmd();
                    eventInfoCmd.msgFrom = term.getId();
                    eventInfoCmd.cmdCode = customMsg.message_code;
                    eventInfoCmd.msg = customMsg.message_text;
                    handleCustomMsg(eventInfoCmd);
                }
                break;

                case 5: {
                    TermSDKDef.IIMController imCtr = mSdkImp.getIMController();

                    if (mSdkImp != null && imCtr != null && imCtr instanceof IMController)
                    {
                        // Only chat-message params reach the IM controller, with the sending
                        // terminal's ID and its text, plus null and false as the last two
                        // arguments.
                        if (param instanceof TerminalService.CHAT_MESSAGE_S) {
                            TerminalService.CHAT_MESSAGE_S s = (TerminalService.CHAT_MESSAGE_S) param;
                            IMController imCtrImp = (IMController) (imCtr);
                            imCtrImp.onReviceMsg(term.getId(),
                                    ((TerminalService.CHAT_MESSAGE_S) param).text,
                                    null,
                                    false);
                        }
                    }
                }
                break;

                case 0: {

                    TermInfo terminfo = new TermInfo();
                    terminfo.setPtr(hTerm);
                    terminfo.id = term.getId();
                    if (term.getId().equals(mUserID)) {
                        mLocalTermInfo.name = term.getName();
                        mLocalTermInfo.type = term.getType();
                        mLocalTermInfo.subtype = term.getSubType();
                        mLocalTermInfo.state = term.getState();
                        mLocalTermInfo.level = term.getLevel();
                        mLocalTermInfo.grant = term.getGrant();
                        mLocalTermInfo.domain = term.getDomain();
                        mLocalTermInfo.department = term.getDepartment();
                        TerminalService.GEO_POSITION pos = term.getGeoPosition();
                        if (pos != null) {
                            mLocalTermInfo.location.altitude = pos.altitude;
                            mLocalTermInfo.location.latitude = pos.latitude;
                            mLocalTermInfo.location.longitude = pos.longitude;
                        }
                    }

                    // While mMultNotify is set, per-terminal 12292 events are held back, and the
                    // closing event 4 sends one summary instead.
                    if (mMultNotify == false) {
                        UAEventInfo uaEventInfo = new UAEventInfo();
                        uaEventInfo.iMsg = 1;
                        uaEventInfo.termInfo = terminfo;
                        uaEventInfo.iMsgEx = ev;
                        mSdkImp.getEventCallback().onUAEvent(12292, uaEventInfo);
                    }
                }
                break;

                case 1: {

                    TermInfo terminfo = new TermInfo();
                    terminfo.setPtr(hTerm);
                    terminfo.id = term.getId();
                    if (mMultNotify == false) {
                        UAEventInfo uaEventInfo = new UAEventInfo();
                        uaEventInfo.iMsg = 1;
                        uaEventInfo.termInfo = terminfo;
                        uaEventInfo.iMsgEx = ev;
                        mSdkImp.getEventCallback().onUAEvent(12292, uaEventInfo);
                    }
                }
                break;

                case 2: {

                    TermInfo terminfo = new TermInfo();
                    terminfo.setPtr(hTerm);
                    terminfo.id = term.getId();
                    if (term.getId().equals(mUserID)) {
                        mLocalTermInfo.name = term.getName();
                        mLocalTermInfo.type = term.getType();
                        mLocalTermInfo.subtype = term.getSubType();
                        mLocalTermInfo.state = term.getState();
                        mLocalTermInfo.level = term.getLevel();
                        mLocalTermInfo.grant = term.getGrant();
                        mLocalTermInfo.domain = term.getDomain();
                        mLocalTermInfo.department = term.getDepartment();
                        TerminalService.GEO_POSITION pos = term.getGeoPosition();
                        if (pos != null) {
                            mLocalTermInfo.location.altitude = pos.altitude;
                            mLocalTermInfo.location.latitude = pos.latitude;
                            mLocalTermInfo.location.longitude = pos.longitude;
                        }
                    }

                    // Unlike events 0 and 1, this event is sent even during a batch.
                    UAEventInfo uaEventInfo = new UAEventInfo();
                    uaEventInfo.iMsg = 1;
                    uaEventInfo.termInfo = terminfo;
                    uaEventInfo.iMsgEx = ev;
                    mSdkImp.getEventCallback().onUAEvent(12293, uaEventInfo);
                }
                break;

                case 3: {
                    mMultNotify = true;
                }
                break;

                // Example: a batch of three additions arrives as 3, 0, 0, 0, 4. It produces a
                // single 12292 whose iMsg is the size of TApi.terms at that moment.
                case 4: {
                    mMultNotify = false;
                    UAEventInfo uaEventInfo = new UAEventInfo();
                    uaEventInfo.iMsg = TApi.terms.size();
                    mSdkImp.getEventCallback().onUAEvent(12292, uaEventInfo);
                }
                break;
            }
        }

        @Override
        public void OnTerminalAdded(TApi.Terminal term) {
        }

        @Override
        public void OnTerminalRemove(TApi.Terminal term) {

        }

        @Override
        public void OnTerminalInfoChange(TApi.Terminal terminal, long flags) {
        }

        @Override
        public void OnPrevBatchTerminalInfoChange(int count) {
        }

        @Override
        public void OnInBatchTerminalInfoChange(TApi.Terminal terminal, long flags, int index) {
        }

        @Override
        public void OnPostBatchTerminalInfoChange() {
        }
    }

    /**
     * Terminal record that is either a snapshot or a live view. When ptrInSDK is non-zero, the
     * identity getters ignore the stored fields and query the SDK through that handle. The stored
     * values matter only for records without a handle, such as the local or P2P entries. Media,
     * PTZ and address getters always return the stored fields.
     */
    public static class TermInfo extends ITermInfo implements Serializable {
        public int	         state;
        public String        id;			//< 终端ID
        public int	         type;			//< 终端类型
        public int	         subtype;		//< 终端子类型
        public String        name;			//< 终端名称
        public String        domain;		//< 终端所属区域
        public int	         level;			//< 终端等级
        public int	         grant;	        //< 终端可控制等级
        public String        department;	//< 部门
        public LogicState    mediaState = new LogicState();
        public String        mediaID;		//< 终端的媒体ID
        public int	         ptzType;		//< PTZ类型
        public int	         ptzAddrs;		//< PTZ地址
        public Location      location = new Location();
        public String        addr = null;
        public int	         p2pTCPPort;
        public int	         p2pUDPPort;

        @Override
        public String getID() {
            if (ptrInSDK != 0) {
                TApi.Terminal term = new TApi.Terminal();
                term.setHandle(ptrInSDK);
                return term.getId();
            }
            return id;
        }

        @Override
        public String getName() {
            if (ptrInSDK != 0) {
                TApi.Terminal term = new TApi.Terminal();
                term.setHandle(ptrInSDK);
                return term.getName();
            }
            return name;
        }

        @Override
        public int getType() {
            if (ptrInSDK != 0) {
                TApi.Terminal term = new TApi.Terminal();
                term.setHandle(ptrInSDK);
                return term.getType();
            }
            return type;
        }

        @Override
        public int getSubType() {
            if (ptrInSDK != 0) {
                TApi.Terminal term = new TApi.Terminal();
                term.setHandle(ptrInSDK);
                return term.getSubType();
            }
            return subtype;
        }

        @Override
        public int getState() {
            if (ptrInSDK != 0) {
                TApi.Terminal term = new TApi.Terminal();
                term.setHandle(ptrInSDK);
                return term.getState();
            }
            return state;
        }

        @Override
        public int getLevel() {
            if (ptrInSDK != 0) {
                TApi.Terminal term = new TApi.Terminal();
                term.setHandle(ptrInSDK);
                return term.getLevel();
            }
            return level;
        }

        @Override
        public String getDomain() {
            if (ptrInSDK != 0) {
                TApi.Terminal term = new TApi.Terminal();
                term.setHandle(ptrInSDK);
                return term.getDomain();
            }
            return domain;
        }

        @Override
        public String getDepartment() {
            if (ptrInSDK != 0) {
                TApi.Terminal term = new TApi.Terminal();
                term.setHandle(ptrInSDK);
                return term.getDepartment();
            }
            return department;
        }

        @Override
        public int getGrant() {
            if (ptrInSDK != 0) {
                TApi.Terminal term = new TApi.Terminal();
                term.setHandle(ptrInSDK);
                return term.getGrant();
            }
            return grant;
        }

        @Override
        public String getMediaID() { return mediaID; }

        @Override
        public int getPtzType() { return ptzType; }

        @Override
        public int getPtzAddrs() {
            return ptzAddrs;
        }

        @Override
        public String getAddr() {
            return addr;
        }

        @Override
        public Object getUserData() {
            return userData;
        }

        @Override
        public LogicState getLogicState() {
            return mediaState;
        }

        /**
         * With a handle and an SDK position, a new Location holding that position is returned,
         * with update_time left at its default. Without a handle or position, the stored location
         * object itself is returned.
         */
        @Override
        public Location getLocation() {

            if (ptrInSDK != 0) {
                Location pos = new Location();
                TApi.Terminal term = new TApi.Terminal();
                term.setHandle(ptrInSDK);
                TerminalService.GEO_POSITION termPosi = term.getGeoPosition();
                if (termPosi != null) {
                    pos.altitude = termPosi.altitude;
                    pos.latitude = termPosi.latitude;
                    pos.longitude = termPosi.longitude;
                    return pos;
                }
            }

            return location;
        }

        @Override
        public void setUserData(Object userData) {
            this.userData = userData;
        }
        public long getPtr() {
            return ptrInSDK;
        }
        public void setPtr(long ptrInSDK) { this.ptrInSDK = ptrInSDK; }

        private long		 ptrInSDK = 0;
        private Object       userData;

        /**
         * Equality and hashing use only id, so records for the same terminal compare equal
         * whatever their source; both expect a non-null id.
         */
        @Override
        public boolean equals(Object obj) {
            return id.equals(((TermInfo)obj).id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }

    /**
     * Reads one helmet sensor from a text file under a fixed /proc directory, the file chosen by
     * type. The first line is trimmed and parsed as an integer, giving 0 if it does not parse.
     * -10000 is returned for an unknown type, an empty file or an I/O error. After a successful
     * read, the polling thread is started if it is not already running.
     */
    public int getExDevValueHelmet(int exDevType) {

        int value = -10000;

        String  strDirectory = "/proc/cxkj/";
        String  strFileName = null;

        if (exDevType == 0) strFileName = "cur_pressure";
        else if (exDevType == 1) strFileName = "cur_ch4";
        else if (exDevType == 2) strFileName = "cur_temp";
        else if (exDevType == 3) strFileName = "cur_voc";
        else if (exDevType == 4) strFileName = "cur_co";

        if (strFileName == null || strFileName.isEmpty()) return value;

        // File reads hold mReadExDevLock so that the polling thread and outside callers never read
        // at the same time.
        synchronized (mReadExDevLock) {
            File file = new File(strDirectory, strFileName);
            try {
                FileInputStream fis = new FileInputStream(file);
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader br = new BufferedReader(isr);
                String line = br.readLine();
                if (line != null) line = line.trim();
                if (line == null || line.isEmpty()) {
                    LogFile.i(tag, "strDirectory = " + strDirectory + ", strFileName = " + strFileName + "," + "line is null");
                    return value;
                }
                value = PubFun.Num.parseInt(line, 0);
                br.close();
                isr.close();
                fis.close();
            } catch (IOException e) {
                LogFile.i(tag, "strDirectory = " + strDirectory + ", strFileName = " + strFileName + "," + "exception = " + e.toString());
                return -10000;
            }
        }

        // The polling thread calls back into this method, so this null check is what keeps a
        // single thread running. logoutSvr clears the field after stopping the thread.
        if (mReadExDevHelmetThread == null) {
            mReadExDevHelmetThread = new ReadExDevHelmetThread();
            new Thread(mReadExDevHelmetThread).start();
        }

        return value;
    }


    public int getExDevValueGUTBand(int exDevType) {

        return 0;
    }

    private Object mReadExDevLock = new Object();
    private ReadExDevHelmetThread mReadExDevHelmetThread = null;
    /**
     * Polls all five helmet sensors about every three seconds. It raises event 12299 for each
     * value that differs from the last one seen, with cmdCode set to the sensor index and iMsg to
     * the new value. lastVale starts at zero, so the first pass reports every sensor whose reading
     * is not 0, including -10000 read failures.
     */
    private class ReadExDevHelmetThread implements Runnable {
        int[] lastVale = new int[5];
        private boolean mRun = true;

        public void stop() {
            mRun = false;
        }

        @Override
        public void run() {

            while (mRun) {

                // An SDK release ends the thread even without a call to stop.
                if (PubCfg.sdkRelease) break;

                // The wait is split into ten 300 ms sleeps, so stop or an SDK release is noticed
                // within about 300 ms rather than after the full 3 seconds.
                for (int i = 0; i < 10; i ++) {
                    if (!mRun) break;
                    if (PubCfg.sdkRelease) break;
                    PubFun.sleep(300);
                }

                for (int i = 0; i < 5; i ++) {

                    int curValue = getExDevValue(i);

                    LogFile.i(tag, "getExDevValue " + i + ", curValue = " + curValue);

                    // Example: readings of 5, 5, then 7 for a sensor give one event for 5 and one
                    // for 7, but none for the repeated 5.
                    if (curValue != lastVale[i]) {
                        lastVale[i] = curValue;
                        UAEventInfoCmd eventInfoCmd = new UAEventInfoCmd();
                        eventInfoCmd.cmdCode = i;
                        eventInfoCmd.iMsg = curValue;
                        mSdkImp.getEventCallback().onUAEvent(12299, eventInfoCmd);
                    }
                }
            }
        }
    }

    private MyTerminalListener mTermListener = null;
    private MyNetClientEventListener mNetClientListener = null;
    private TermSDKImp mSdkImp = null;
    /**
     * True between terminal events 3 and 4; while set, per-terminal 12292 notifications are held
     * back.
     */
    private boolean mMultNotify = false;
    private boolean mAutoCon = true;
    private int     mDevMeasurePeriod = 300;
    ArrayList<String>   mBandList           = new ArrayList<>();
    private boolean[]   mBandStatusQuery    = new boolean[4];

    /**
     * Client for a mesh radio's web interface. SetIP must be called first: it supplies the primary
     * and backup addresses and credentials, and creates the DevMgr that the getters fill in. Reads
     * and writes go through SendCmd, which picks an address with SelectIP and uses HTTP for the
     * primary or raw TCP for the backup. Each public operation validates its input at once, then
     * does the network work on a new thread holding mSendCmdLock, reports the result as an event,
     * and returns 0 after starting the thread.
     */
    public class MeshController extends IMeshController {

        private String mIP = "";
        private String mIPBackup = "";

        /**
         * Credentials sent with HTTP requests; SetIP replaces each one only when given a non-empty
         * value.
         */
        private String mMeshUserName = "";
        private String mMeshPwd = "meshweb";

        private DevMgr mDevMgr = null;

        /**
         * Cache for SelectIP: the time of the last reachability check and the address it chose.
         */
        private long   mLastCheckIPTime = 0;
        private String mLastIP   = "";

        /**
         * Every worker thread holds this lock for its whole request sequence, so commands to the
         * device never interleave and a new request waits behind any running one.
         */
        private Object mSendCmdLock = new Object();

        /**
         * Only index 0 is supported; any other index returns -2. Setting the addresses also resets
         * the cached choice to the primary, but the 10-second cache timer is not reset.
         */
        @Override
        public int SetIP(int nIndex, String meshIP, String meshIPBackup, String name, String pwd) {

            if (nIndex != 0) return -2;

            if (mDevMgr == null) {
                mDevMgr = new DevMgr();
            }

            mIP = meshIP;
            mIPBackup = meshIPBackup;
            mLastIP = meshIP;

            if (name != null && !name.isEmpty()) mMeshUserName = name;
            if (pwd != null && !pwd.isEmpty()) mMeshPwd = pwd;

            return 0;
        }

        @Override
        public String GetIP(int nIndex, boolean backupIP) {
            if (nIndex != 0) return null;
            if (backupIP == false) return mIP;

            return mIPBackup;
        }

        /**
         * Fetches /status.json from the primary address directly, with no SelectIP and no retries,
         * using 3-second timeouts. On HTTP 200, event 12301 carries iMsg 0 and the body in sMsg.
         * For other statuses iMsg is the negated code, for example 404 gives -404. An I/O error
         * gives -1, and an empty primary address gives -2 both in the event and as the return
         * value.
         */
        @Override
        public int GetQualityTable() {

            if (mIP == null || mIP.isEmpty()) {
                LogFile.i(tag, "GetMeshQualityTable meshAddr is empty");

                UAEventInfoCmd eventInfoCmd = new UAEventInfoCmd();
                eventInfoCmd.iMsg = -2;
                mSdkImp.getEventCallback().onUAEvent(12301, eventInfoCmd);
                return -2;
            }

            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    synchronized (mSendCmdLock) {

                        try{

                            String  status = "";
                            URL url = new URL("http://" + mIP + "/status.json");
                            HttpURLConnection conn= (HttpURLConnection)url.openConnection();
                            conn.setDoOutput(false);
                            conn.setDoInput(true);
                            conn.setRequestMethod("GET");
                            conn.setUseCaches(false);
                            conn.setInstanceFollowRedirects(true);
                            conn.setConnectTimeout(3000);
                            conn.setReadTimeout(3000);

                            String input = mMeshUserName + ":" + mMeshPwd;

                            String encoding = Base64.encodeToString(input.getBytes(),Base64.NO_WRAP);
                            conn.setRequestProperty("Authorization", "Basic " + encoding);

                            conn.connect();

                            int nRetCode = conn.getResponseCode();
                            if(nRetCode == 200) {

                                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                                String line;
                                while((line = reader.readLine()) != null)
                                {
                                    status += line + "\n";
                                }
                                reader.close();

                                UAEventInfoCmd eventInfoCmd = new UAEventInfoCmd();
                                eventInfoCmd.iMsg = 0;
                                eventInfoCmd.sMsg = status;
                                mSdkImp.getEventCallback().onUAEvent(12301, eventInfoCmd);
                            }
                            else {

                                // getResponseCode returns -1 when the reply is not valid HTTP.
                                // Such codes are mapped to 10000, so the event value becomes
                                // -10000 and stays negative.
                                if (nRetCode <= 0) {
                                    nRetCode = 10000;
                                }

                                UAEventInfoCmd eventInfoCmd = new UAEventInfoCmd();
                                eventInfoCmd.iMsg = nRetCode * -1;
                                mSdkImp.getEventCallback().onUAEvent(12301, eventInfoCmd);
                            }

                            conn.disconnect();
                        }
                        catch (IOException e)
                        {
                            LogFile.i(tag, "GetMeshQualityTable IOException " + e.toString());
                            UAEventInfoCmd eventInfoCmd = new UAEventInfoCmd();
                            eventInfoCmd.iMsg = -1;
                            mSdkImp.getEventCallback().onUAEvent(12301, eventInfoCmd);
                        }
                    }
                }
            }).start();

            return 0;
        }

        /**
         * Loads the global settings, pauses 200 ms, then reads the status page to learn which
         * channel is loaded. DevMgr fields are updated only for keys present in each reply. Event
         * 12304 carries the first request's result in iMsg and the DevMgr in param, even if
         * parsing failed. An empty address reports -3 in the event but returns -2.
         */
        @Override
        public int GetGlobalConfig() {

            if (mIP == null || mIP.isEmpty()) {
                LogFile.i(tag, "GetGlobalConfig meshAddr is empty");

                UAEventInfoCmd eventInfoCmd = new UAEventInfoCmd();
                eventInfoCmd.iMsg = -3;
                mSdkImp.getEventCallback().onUAEvent(12304, eventInfoCmd);
                return -2;
            }

            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    synchronized (mSendCmdLock) {


                        LogFile.i(tag, "GetGlobalConfig in");

                        String strHttp;
                        String[] strResult = new String[1];

                        int nRet;
                        int nRetEx;
                        JSONObject jObj;

                        strHttp = "/global_settings.json";

                        nRet = SendCmd(strHttp, null, strResult, mMeshUserName, mMeshPwd, 0);
                        // strResult is a one-element array that SendCmd fills as an out parameter.
                        if (nRet == 0 && strResult[0] != null && strResult[0].isEmpty() == false) {
                            try {
                                jObj = new JSONObject(strResult[0]);

                                if (jObj.has("unitName"))
                                    mDevMgr.unitName = jObj.getString("unitName");

                                if (jObj.has("dhcpEnable"))
                                    mDevMgr.dhcpEnable = jObj.getBoolean("dhcpEnable");

                                if (jObj.has("ipAddress"))
                                    mDevMgr.ipAddress = jObj.getString("ipAddress");

                                if (jObj.has("ipMask"))
                                    mDevMgr.ipMask = jObj.getString("ipMask");

                                if (jObj.has("ipGateway"))
                                    mDevMgr.ipGateway = jObj.getString("ipGateway");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        PubFun.sleep(200);

                        strHttp = "/status.json";
                        // Cleared before reuse, so a failed second request cannot leave the first
                        // reply to be parsed again.
                        strResult[0] = null;
                        nRetEx = MeshController.this.SendCmd(strHttp, null, strResult, mMeshUserName, mMeshPwd, 0);
                        if (nRetEx == 0 && strResult[0] != null && strResult[0].isEmpty() == false) {
                            try {
                                jObj = new JSONObject(strResult[0]);

                                // Stored unchecked as curChannel, which handleCustomMsg uses
                                // directly as an index into channelInfo.
                                if (jObj.has("currentConfigLoaded"))
                                    mDevMgr.curChannel = jObj.getInt("currentConfigLoaded");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        UAEventInfoCmd eventInfoCmd = new UAEventInfoCmd();
                        eventInfoCmd.iMsg = nRet;
                        eventInfoCmd.param = mDevMgr;
                        mSdkImp.getEventCallback().onUAEvent(12304, eventInfoCmd);

                        LogFile.i(tag, "GetGlobalConfig out");
                    }
                }
            }).start();

            return 0;
        }

        /**
         * Reads channel settings from /config.json?p=N, where N runs from 1 to 8 and lands in
         * channelInfo[N-1]. A channel of 0..7 reads the single page channel+1; for example, 2
         * reads p=3 into channelInfo[2]. A negative channel reads all eight pages, 200 ms apart.
         * Values of 8 and above are rejected: event 12306 reports -3 and the call returns -2.
         */
        @Override
        public int GetChannelConfig(int channel) {
            if (mIP == null || mIP.isEmpty() || channel >= 8) {
                LogFile.i(tag, "GetChannelConfig meshAddr is empty");

                UAEventInfoCmd eventInfoCmd = new UAEventInfoCmd();
                eventInfoCmd.iMsg = -3;
                mSdkImp.getEventCallback().onUAEvent(12306, eventInfoCmd);
                return -2;
            }

            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    synchronized (mSendCmdLock) {

                        LogFile.i(tag, "GetChannelConfig in");

                        String strHttp;
                        String[] strResult = new String[1];

                        int nRet = -1;
                        JSONObject jObj;

                        // A negative channel queries all 8 channels
                        int nStart = channel + 1;
                        int nEnd = channel + 2;
                        if (channel < 0) {
                            nStart = 1;
                            nEnd = 8 + 1;
                        }

                        for (int nChannel = nStart; nChannel < nEnd; ++nChannel) {

                            strHttp = "/config.json?p=" + nChannel;

                            // Reset for each page, so a failed request never parses the previous
                            // page's reply into this slot.
                            strResult[0] = null;
                            nRet = SendCmd(strHttp, null, strResult, mMeshUserName, mMeshPwd, 0);

                            // Sleeps only when another page follows, so a single-page read has no
                            // delay.
                            if (nEnd - nChannel > 1) {
                                PubFun.sleep(200);
                            }

                            if (nRet == 0 && strResult[0] != null && strResult[0].isEmpty() == false) {
                                try {
                                    jObj = new JSONObject(strResult[0]);

                                    // Each key is optional; a missing key leaves the slot's
                                    // earlier value in place. The device's outputLevel key fills
                                    // outputLevelHigh.
                                    if (jObj.has("modOnOff")) mDevMgr.channelInfo[nChannel - 1].modOnOff = jObj.getBoolean("modOnOff");
                                    if (jObj.has("centreFreq")) mDevMgr.channelInfo[nChannel - 1].centreFreq = jObj.getDouble("centreFreq");
                                    if (jObj.has("chanBandwidth")) mDevMgr.channelInfo[nChannel - 1].chanBandwidth = jObj.getInt("chanBandwidth");
                                    if (jObj.has("outputLevel")) mDevMgr.channelInfo[nChannel - 1].outputLevelHigh = jObj.getInt("outputLevel");
                                    if (jObj.has("outputLevelLow")) mDevMgr.channelInfo[nChannel - 1].outputLevelLow = jObj.getInt("outputLevelLow");
                                    if (jObj.has("modHiLow")) mDevMgr.channelInfo[nChannel - 1].modHiLow = jObj.getInt("modHiLow");
                                    if (jObj.has("meshId")) mDevMgr.channelInfo[nChannel - 1].meshId = jObj.getInt("meshId");
                                    if (jObj.has("nodeId")) mDevMgr.channelInfo[nChannel - 1].nodeId = jObj.getInt("nodeId");
                                    if (jObj.has("rangeExt")) mDevMgr.channelInfo[nChannel - 1].rangeExt = jObj.getInt("rangeExt");
                                    if (jObj.has("ipForward")) mDevMgr.channelInfo[nChannel - 1].ipForward = jObj.getBoolean("ipForward");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // iMsg holds only the last page's result, so with a negative channel
                        // earlier failures do not show; iMsgEx echoes the requested channel.
                        UAEventInfoCmd eventInfoCmd = new UAEventInfoCmd();
                        eventInfoCmd.iMsg = nRet;
                        eventInfoCmd.iMsgEx = channel;
                        eventInfoCmd.param = mDevMgr;
                        mSdkImp.getEventCallback().onUAEvent(12306, eventInfoCmd);

                        LogFile.i(tag, "GetChannelConfig out");
                    }
                }
            }).start();

            return 0;
        }

        @Override
        public IDevMgr GetDevMgr() {
            return mDevMgr;
        }

        /**
         * Holds the unit's global settings and the eight channel slots. Those fields are written
         * by GetGlobalConfig and GetChannelConfig, not by the setters.
         */
        public class DevMgr extends IMeshController.IDevMgr {

            DevMgr() {
                // Slots are numbered 1 to 8 through mChannel, matching the device's page numbers,
                // while the array index runs from 0 to 7.
                channelInfo = new IMeshController.IChannelInfo[8];
                for (int i = 0; i < channelInfo.length; ++i) {
                    channelInfo[i] = new ChannelInfo();
                    channelInfo[i].mChannel = i + 1;
                }
            }

            /**
             * Posts a wgnam command with the new name to /settings.cgi and reports event 12305
             * with iMsgEx 0. DevMgr.unitName is not updated locally, so GetGlobalConfig must run
             * again to show the change. An empty address or name reports -3 and returns -2.
             */
            @Override
            public int setUnitName(String name) {
                if (mIP == null || mIP.isEmpty() || name == null || name.isEmpty()) {
                    LogFile.i(tag, "switchChannel meshAddr is empty");

                    UAEventInfoCmd eventInfoCmd = new UAEventInfoCmd();
                    eventInfoCmd.iMsg = -3;
                    eventInfoCmd.iMsgEx = 0;
                    mSdkImp.getEventCallback().onUAEvent(12305, eventInfoCmd);
                    return -2;
                }

                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        synchronized (mSendCmdLock) {

                            LogFile.i(tag, "setUnitName in name = " + name);

                            String strHttp;
                            String[] strResult = new String[1];
                            String strSendBody;

                            strHttp = "/settings.cgi";
                            strResult[0] = null;
                            strSendBody = "wgnam;" + name + ";\n";

                            int nRet = SendCmd(strHttp, strSendBody, strResult, mMeshUserName, mMeshPwd, 1);

                            UAEventInfoCmd eventInfoCmd = new UAEventInfoCmd();
                            eventInfoCmd.iMsg = nRet;
                            eventInfoCmd.iMsgEx = 0;
                            eventInfoCmd.param = mDevMgr;
                            mSdkImp.getEventCallback().onUAEvent(12305, eventInfoCmd);

                            LogFile.i(tag, "setUnitName out, nRet = " + nRet);
                        }
                    }
                }).start();

                return 0;
            }

            /**
             * These network setters do nothing and return 0.
             */
            @Override
            public int enableDHCP(boolean enable) {
                return 0;
            }

            @Override
            public int setIpAddress(String ip) {
                return 0;
            }

            @Override
            public int setIpMask(String mask) {
                return 0;
            }

            @Override
            public int setGateway(String gateway) {
                return 0;
            }

            /**
             * Accepts channels 1 to 8. The body is a load line followed by a store line for the
             * same channel. The result comes as event 12305 with iMsgEx 5, while a rejected
             * argument reports -3 in event 12306 and returns -2.
             */
            @Override
            public int switchChannel(int newChannel) {

                if (mIP == null || mIP.isEmpty() || newChannel > 8 || newChannel <= 0) {
                    LogFile.i(tag, "switchChannel meshAddr is empty");

                    UAEventInfoCmd eventInfoCmd = new UAEventInfoCmd();
                    eventInfoCmd.iMsg = -3;
                    mSdkImp.getEventCallback().onUAEvent(12306, eventInfoCmd);
                    return -2;
                }

                final int chan = newChannel;

                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        synchronized (mSendCmdLock) {

                            LogFile.i(tag, "switchChannel in newChannel = " + chan);

                            String strHttp;
                            String[] strResult = new String[1];
                            String strSendBody;

                            strHttp = "/settings.cgi";
                            strResult[0] = null;
                            strSendBody = "wdloa;" + chan + ";\n";
                            strSendBody += "wdsto;" + chan + ";\n";

                            int nRet = SendCmd(strHttp, strSendBody, strResult, mMeshUserName, mMeshPwd, 1);

                            UAEventInfoCmd eventInfoCmd = new UAEventInfoCmd();
                            eventInfoCmd.iMsg = nRet;
                            eventInfoCmd.iMsgEx = 5;
                            eventInfoCmd.param = mDevMgr;
                            mSdkImp.getEventCallback().onUAEvent(12305, eventInfoCmd);

                            LogFile.i(tag, "switchChannel out newChannel = " + chan + ", nRet = " + nRet);
                        }
                    }
                }).start();

                return 0;
            }

        }

        /**
         * Per-channel setters. Each posts a body that opens with a wdloa line and closes with a
         * wdsto line for mChannel, with one setting in between. Each reports event 12307 with
         * iMsgEx set to the 0-based slot index and cmdCode 0 for on/off, 1 for frequency and 2 for
         * bandwidth. The setters do not change the local fields.
         */
        public class ChannelInfo extends IChannelInfo {

            public ChannelInfo() {

            }

            @Override
            public int setModOnOff(boolean onoff) {
                // mChannel is always 1 to 8 for slots made by DevMgr, so in practice only an empty
                // address leads to the -3 event 12306 and the -2 return.
                if (mIP == null || mIP.isEmpty() || mChannel > 8) {
                    LogFile.i(tag, "setModOnOff meshAddr is empty");

                    UAEventInfoCmd eventInfoCmd = new UAEventInfoCmd();
                    eventInfoCmd.iMsg = -3;
                    mSdkImp.getEventCallback().onUAEvent(12306, eventInfoCmd);
                    return -2;
                }

                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        synchronized (mSendCmdLock) {

                            LogFile.i(tag, "setModOnOff in channel = " + mChannel + ", onoff = " + onoff);

                            String strHttp;
                            String[] strResult = new String[1];
                            String strSendBody;

                            strHttp = "/settings.cgi";
                            strResult[0] = null;
                            strSendBody = "wdloa;" + mChannel + ";\n";

                            if (onoff) {
                                // Example: switching channel 3 on sends the lines wdloa;3; then
                                // woout;1; then wdsto;3;.
                                strSendBody += "woout;1;\n";
                            }
                            else {
                                strSendBody += "woout;0;\n";
                            }

                            strSendBody += "wdsto;" + mChannel + ";\n";

                            int nRet = SendCmd(strHttp, strSendBody, strResult, mMeshUserName, mMeshPwd, 1);

                            UAEventInfoCmd eventInfoCmd = new UAEventInfoCmd();
                            eventInfoCmd.iMsg = nRet;
                            eventInfoCmd.iMsgEx = mChannel - 1;
                            eventInfoCmd.cmdCode = 0;
                            eventInfoCmd.param = mDevMgr;
                            mSdkImp.getEventCallback().onUAEvent(12307, eventInfoCmd);

                            LogFile.i(tag, "setModOnOff out channel = " + mChannel + ", onoff = " + onoff + ", nRet = " + nRet);
                        }
                    }
                }).start();

                return 0;
            }

            @Override
            public int setCentreFreq(double freq) {
                if (mIP == null || mIP.isEmpty() || mChannel > 8) {
                    LogFile.i(tag, "setCentreFreq meshAddr is empty");

                    UAEventInfoCmd eventInfoCmd = new UAEventInfoCmd();
                    eventInfoCmd.iMsg = -3;
                    mSdkImp.getEventCallback().onUAEvent(12306, eventInfoCmd);
                    return -2;
                }

                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        synchronized (mSendCmdLock) {

                            LogFile.i(tag, "setCentreFreq in channel = " + mChannel + ", freq = " + freq);

                            // SelectIP runs here ahead of SendCmd. Within its 10-second cache,
                            // SendCmd's own call returns the same address without a second probe.
                            MeshController.this.SelectIP();

                            String strHttp;
                            String[] strResult = new String[1];
                            String strSendBody;

                            strHttp = "/settings.cgi";
                            strResult[0] = null;
                            strSendBody = "wdloa;" + mChannel + ";\n";
                            // The frequency is appended in Java's default double format, so 2
                            // becomes 2.0.
                            strSendBody += "wofre;" + freq + ";\n";

                            strSendBody += "wdsto;" + mChannel + ";\n";

                            int nRet = SendCmd(strHttp, strSendBody, strResult, mMeshUserName, mMeshPwd, 1);

                            UAEventInfoCmd eventInfoCmd = new UAEventInfoCmd();
                            eventInfoCmd.iMsg = nRet;
                            eventInfoCmd.iMsgEx = mChannel - 1;
                            eventInfoCmd.cmdCode = 1;
                            eventInfoCmd.param = mDevMgr;
                            mSdkImp.getEventCallback().onUAEvent(12307, eventInfoCmd);

                            LogFile.i(tag, "setCentreFreq out channel = " + mChannel + ", freq = " + freq + ", nRet = " + nRet);
                        }
                    }
                }).start();

                return 0;
            }

            @Override
            public int setChanBandwidth(int bandwidthIndex) {
                if (mIP == null || mIP.isEmpty() || mChannel > 8) {
                    LogFile.i(tag, "GetChannelConfig meshAddr is empty");

                    UAEventInfoCmd eventInfoCmd = new UAEventInfoCmd();
                    eventInfoCmd.iMsg = -3;
                    mSdkImp.getEventCallback().onUAEvent(12306, eventInfoCmd);
                    return -2;
                }

                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        synchronized (mSendCmdLock) {

                            LogFile.i(tag, "setChanBandwidth in channel = " + mChannel + ", bandwidth = " + bandwidthIndex);

                            String strHttp;
                            String[] strResult = new String[1];
                            String strSendBody;

                            strHttp = "/settings.cgi";
                            strResult[0] = null;
                            strSendBody = "wdloa;" + mChannel + ";\n";
                            strSendBody += "wowid;" + bandwidthIndex + ";\n";

                            strSendBody += "wdsto;" + mChannel + ";\n";

                            int nRet = SendCmd(strHttp, strSendBody, strResult, mMeshUserName, mMeshPwd, 1);

                            UAEventInfoCmd eventInfoCmd = new UAEventInfoCmd();
                            eventInfoCmd.iMsg = nRet;
                            eventInfoCmd.iMsgEx = mChannel - 1;
                            eventInfoCmd.cmdCode = 2;
                            eventInfoCmd.param = mDevMgr;
                            mSdkImp.getEventCallback().onUAEvent(12307, eventInfoCmd);

                            LogFile.i(tag, "setChanBandwidth out channel = " + mChannel + ", bandwidth = " + bandwidthIndex + ", nRet = " + nRet);
                        }
                    }
                }).start();



                return 0;
            }

            /**
             * The remaining setters are no-ops that return 0 without contacting the device.
             */
            @Override
            public int setOutputLevelHigh(int outputLevel) {
                return 0;
            }

            @Override
            public int setOutputLevelLow(int outputLevel) {
                return 0;
            }

            @Override
            public int setModHiLow(int mod) {
                return 0;
            }

            @Override
            public int setMeshId(int meshid) {
                return 0;
            }

            @Override
            public int setNodeId(int nodeid) {
                return 0;
            }

            @Override
            public int setRangeExt(int range) {
                return 0;
            }

            @Override
            public int setIpForward(boolean onoff) {
                return 0;
            }

            @Override
            public int setScramblingType(int type) {
                return 0;
            }

            @Override
            public int setScramblingKey(int type, String key) {
                return 0;
            }
        }

        /**
         * Chooses the address for SendCmd and caches the choice for 10 seconds. The probe is a GET
         * of the root path on the primary. On success the primary is used after a 300 ms pause;
         * otherwise the backup is used if one is set, or null is returned so that SendCmd returns
         * -3. Example: a check at time T picks the backup; calls until T+10 s reuse it, and the
         * next call probes the primary again.
         */
        public String SelectIP() {

            long curTime = System.currentTimeMillis();
            // If the clock has moved backwards, the timestamp is pulled back to now. The
            // difference is then 0, so the cached address is reused for another 10 seconds.
            if (curTime < mLastCheckIPTime) {
                mLastCheckIPTime = curTime;
            }

            // Reuse the last choice for 10 seconds
            if ((curTime - mLastCheckIPTime) < 10000) {
                return mLastIP;
            }

            mLastCheckIPTime = curTime;

            if (mIP != null && mIP.isEmpty() == false){
                int nRet = SendHTTP(mIP, "", null, null, mMeshUserName, mMeshPwd, 0);
                if (nRet == 0) {
                    
                    PubFun.sleep(300);

                    mLastIP = mIP;
                    return mLastIP;
                }
            }

            if (mIPBackup != null && mIPBackup.isEmpty() == false) {
                mLastIP = mIPBackup;
                return mLastIP;
            }

            mLastIP = null;
            return null;
        }

        /**
         * Sends one request to the address chosen by SelectIP: HTTP for the primary, raw TCP for
         * any other address. It tries up to 10 times with 500 ms pauses and returns 0 as soon as
         * an attempt succeeds, or else the last attempt's error. strResult[0] receives the reply
         * body only on success. nMeth 0 means GET; anything else means POST with strSendBody.
         */
        public int SendCmd(String strHttpBuf, String strSendBody, String[] strResult, String userName, String pwd, int nMeth) {

            String strIP;
            strIP = SelectIP();
            if (strIP == null || strIP.isEmpty()) {

                LogFile.i(tag, "SelectIP ip is unreachable");

                return -3;
            }

            int nRet = -1;
            // The address is chosen once, so all ten attempts go to it, and each failed attempt
            // adds a 500 ms pause on top of its own timeouts.
            for (int i = 0; i < 10; i ++) {

                if (strIP.equals(mIP)) {
                    nRet = SendHTTP(strIP, strHttpBuf, strSendBody, strResult, userName, pwd, nMeth);
                }
                else {
                    nRet = SendTCP(strIP, strHttpBuf, strSendBody, strResult, userName, pwd, nMeth);
                }

                if (nRet == 0) break;

                PubFun.sleep(500);

                LogFile.i(tag, "SendCmd strIP " + strIP + ", nRet = " + nRet + ", retry " + i + ", strHttpBuf = " + strHttpBuf + ", nMeth = " + nMeth);
            }

            return nRet;
        }

        /**
         * Uses HttpURLConnection with Basic authentication and 1-second timeouts, and writes the
         * body only for a POST with a non-empty body. Returns 0 on HTTP 200, after storing the
         * whole reply (each line followed by a newline) in strResult[0] when the array is given.
         * Returns -1004 for any other status and -7 on an I/O error.
         */
        public int SendHTTP(String strIPAddr, String strHttpBuf, String strSendBody, String[] strResult, String userName, String pwd, int nMeth) {

            int nRet;

            try{
                String  status = "";
                URL url = new URL("http://" + strIPAddr + strHttpBuf);
                HttpURLConnection conn= (HttpURLConnection)url.openConnection();

                // Output is enabled only for POST; it must be enabled before getOutputStream can
                // be used for the body below.
                conn.setDoOutput(nMeth != 0);
                conn.setDoInput(true);
                if (nMeth == 0) {
                    conn.setRequestMethod("GET");
                }
                else {
                    conn.setRequestMethod("POST");
                }
                conn.setUseCaches(false);
                conn.setInstanceFollowRedirects(true);
                conn.setConnectTimeout(1000);
                conn.setReadTimeout(1000);

                String input = userName + ":" + pwd;
                String encoding = Base64.encodeToString(input.getBytes(), Base64.NO_WRAP);
                conn.setRequestProperty("Authorization", "Basic " + encoding);

                conn.connect();

                if (nMeth != 0 && strSendBody != null && strSendBody.isEmpty() == false) {
                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                    byte[] body = strSendBody.getBytes();
                    dos.write(body);
                    dos.flush();
                    dos.close();
                }

                int nRetCode = conn.getResponseCode();
                if (nRetCode == 200) {

                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    while((line = reader.readLine()) != null){
                        status += line + "\n";
                    }
                    reader.close();

                    if (strResult != null && strResult.length >= 1) {
                        strResult[0] = status;
                    }

                    nRet = 0;
                }
                else {

                    nRet = -1004;
                    LogFile.i(tag, "SendHTTP " + strHttpBuf + " nRetCode " + nRetCode);
                }

                conn.disconnect();
            }
            catch (IOException e)
            {
                nRet = -7;
                LogFile.i(tag, "SendHTTP " + strHttpBuf + " IOException " + e.toString());
            }

            return nRet;
        }

        /**
         * Builds an HTTP/1.1 request by hand and sends it over a plain socket to port 8000 of the
         * given address. Host, Origin and Referer name the primary address, and the Authorization
         * header is a fixed value, not built from userName and pwd. A POST adds Content-Length and
         * appends the body, so strSendBody must be non-null for POST. Returns 0 with the body in
         * strResult[0] on status 200, the negated status otherwise (-400 when no status could be
         * parsed), and -7 on any exception.
         */
        int SendTCP(String strIPAddr, String strHttpBuf, String strSendBody, String[] strResult, String userName, String pwd, int nMeth) {

            String  strTcp = "";
            if (nMeth == 0) {
                strTcp +=   "GET " + strHttpBuf + " HTTP/1.1\r\n";
            }
            else {
                strTcp +=   "POST " + strHttpBuf + " HTTP/1.1\r\n";
                strTcp +=   "Origin: http://" + mIP + "\r\n";
                // Content-Length counts characters, which matches the byte count only for ASCII
                // bodies such as the numeric setting commands.
                strTcp +=   "Content-Length: " + strSendBody.length() + "\r\n";
            }

            strTcp +=   "Referer: http://" + mIP + "/\r\n";
            strTcp +=   "User-Agent: jsmith\r\n";
            strTcp +=   "Accept: */*\r\n";
            strTcp +=   "Content-Type: text/plain; charset=utf-8\r\n";
            strTcp +=   "Accept-Encoding: gzip, deflate\r\n";
            strTcp +=   "Host: " + mIP + "\r\n";
            strTcp +=   "Connection: Keep-Alive\r\n";

            String input = userName + ":" + pwd;
            strTcp += "Authorization: Basic Om1lc2h3ZWI=\r\n";
            strTcp += "Accept-Language: zh-Hans-CN,zh-Hans;q=0.5\r\n\r\n";

            if (nMeth == 1) {
                strTcp += strSendBody;
            }

            int nRet;

            try{

                final InetSocketAddress SvrAddr = new InetSocketAddress(strIPAddr, 8000);
                Socket sock = new Socket();
                // The socket lingers up to 6 seconds on close, disables Nagle delay and has a
                // 2-second read timeout; the connect below waits at most 3 seconds.
                sock.setSoLinger(true, 6);
                sock.setTcpNoDelay(true);
                sock.setSoTimeout(2000);

                // 连接服务器
                sock.connect(SvrAddr, 3000);

                if (!sock.isConnected()) {
                    sock.close();
                    LogFile.i("SendTCP", "socket connect fail");
                    return -1;
                }

                DataOutputStream out = new DataOutputStream(sock.getOutputStream());
                DataInputStream in = new DataInputStream(sock.getInputStream());

                byte[] sendBuf;
                // Below KitKat, the platform's default charset is used instead of UTF-8.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    sendBuf = strTcp.getBytes(StandardCharsets.UTF_8);
                }
                else {
                    sendBuf = strTcp.getBytes();
                }

                // The first byte is sent alone, the rest of the request after a pause
                final byte[] sendBufTmp = new byte[1];
                // sendBuf is never empty, because the request always starts with a method line.
                sendBufTmp[0] = sendBuf[0];
                out.write(sendBufTmp, 0, sendBufTmp.length);

                PubFun.sleep(500);
                out.write(sendBuf, 1, sendBuf.length - 1);

                int nRecvTotalLen = 0;
                byte[] rcvBuf = new byte[1024];
                int rcvSize = 0;

                // Read the response header byte by byte up to the blank line
                while ((rcvSize = in.read(rcvBuf, nRecvTotalLen, 1)) > 0) {

                    nRecvTotalLen ++;

                    // The first three bytes are only collected, since the checks below look back
                    // up to three bytes. The header ends at \n\r\n (the tail of a CRLF blank
                    // line), at \n\n, or when 1023 bytes are read, which leaves room for the 0
                    // written after the loop.
                    if (nRecvTotalLen <= 3) continue;

                    if (rcvBuf[nRecvTotalLen - 1] == '\n' &&
                        rcvBuf[nRecvTotalLen - 2] == '\r' &&
                        rcvBuf[nRecvTotalLen - 3] == '\n') {
                        break;
                    }
                    if (rcvBuf[nRecvTotalLen - 1] == '\n' &&
                        rcvBuf[nRecvTotalLen - 2] == '\n') {
                        break;
                    }

                    if (nRecvTotalLen >= rcvBuf.length - 1) break;
                }

                rcvBuf[nRecvTotalLen] = 0;
                String strHead = new String(rcvBuf);
                String strRespCode = null;
                int nRespCode = 400;

                // Parses the status from the first status line: for HTTP/1.1 200 OK, the first
                // space after HTTP/ starts the code and the next space ends it, giving 200.
                // Without a status line, or if the code does not parse, 400 is kept.
                int nHttpStart = strHead.indexOf("HTTP/");
                if (nHttpStart < 0) {
                    // 请求失败
                }
                else {
                    int nRespCodeStart = strHead.indexOf(" ", nHttpStart);
                    if (nRespCodeStart > 0) {

                        int nRespCodeEnd = strHead.indexOf(" ", nRespCodeStart + 1);
                        if (nRespCodeEnd > 0) {
                            strRespCode = strHead.substring(nRespCodeStart + 1, nRespCodeEnd);
                            nRespCode = PubFun.Num.parseInt(strRespCode, 400);
                        }
                    }
                }

                // The body is read one byte at a time into a 100 KB buffer, counting { and }
                // characters. Once the counts match, the loop reads one further byte and then
                // stops. It also stops at the buffer limit or at end of stream; a read timeout
                // throws and gives -7.
                if (nRespCode == 200) {

                    // Read the JSON body until the braces are balanced
                    int nRecvJsonTotalLen = 0;
                    byte[] rcvJson = new byte[1024*100];
                    int rcvJsonSize = 0;
                    int nJsonLeftCount = 0;
                    int nJsonRightCount = 0;
                    boolean bRecvLastEnd = false;
                    while ((rcvJsonSize = in.read(rcvJson, nRecvJsonTotalLen, 1)) > 0) {

                        nRecvJsonTotalLen++;

                        if (bRecvLastEnd) break;

                        if (rcvJson[nRecvJsonTotalLen - 1] == '{') {
                            nJsonLeftCount ++;
                        }
                        else if (rcvJson[nRecvJsonTotalLen - 1] == '}') {
                            nJsonRightCount ++;
                        }

                        if (nRecvJsonTotalLen >= rcvJson.length - 1) break;

                        if (nJsonLeftCount == nJsonRightCount) {
                            bRecvLastEnd = true;
                        }
                    }

                    rcvJson[nRecvJsonTotalLen] = 0;
                    String strJson = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        strJson = new String(rcvJson, StandardCharsets.US_ASCII);
                    }

                    if (strResult != null && strResult.length >= 1) {
                        strResult[0] = strJson;
                    }
                    nRet = 0;
                }
                else if (nRespCode > 0){
                    nRet = nRespCode * -1;
                }
                else {
                    nRet = nRespCode;
                }

                sock.close();
            }
            catch (Exception e)
            {
                nRet = -7;
                LogFile.i(tag, "SendTCP " + strHttpBuf + " IOException " + e.toString());
            }

            return nRet;
        }
    }

    /**
     * Created together with the controller, so getMeshController never returns null. Its
     * operations still need SetIP before they do anything.
     */
    private MeshController mMeshController = new MeshController();

    /**
     * Synchronous GET of a full URL with 3-second timeouts. Returns the reply body with each line
     * followed by a newline. Returns an empty string for empty input, a non-200 status or an I/O
     * error. On Android it must not run on the main thread, which rejects network I/O.
     */
    public String SendHttpToOSS(String svrHttpMsg) {
        if (svrHttpMsg == null || svrHttpMsg.isEmpty()) {
            LogFile.i(tag, "SendHttpToOSS is empty");
            return "";
        }

        String  status = "";

        try{
            URL url = new URL(svrHttpMsg);
            HttpURLConnection conn= (HttpURLConnection)url.openConnection();
            conn.setDoOutput(false);
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            conn.connect();

            if(conn.getResponseCode() == 200) {

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while((line = reader.readLine()) != null){
                    status += line + "\n";
                }
                reader.close();
            }

            conn.disconnect();
        }
        catch (IOException e)
        {
            LogFile.i(tag, "SendHttpToOSS IOException " + e.toString());
        }


        LogFile.i(tag, "SendHttpToOSS result = " + status);
        return status;
    }

    /**
     * Starts a background query of the user list on the host part of svrAddr and returns 0 at
     * once, or -2 for empty arguments. Any port is dropped, so host:8080 becomes host. For each
     * entry in data whose id equals userID and whose comment holds mip1 or mip2, the non-empty
     * values are written to mMeshIP and mMeshIPEx. No event is raised, so callers see the result
     * only through those fields.
     */
    public int QueryUserFromOSS(String svrAddr, String userID) {

        if (svrAddr == null || svrAddr.isEmpty() || userID == null || userID.isEmpty()) {
            LogFile.i(tag, "QueryUserFromOSS svrAddr is empty");
            return -2;
        }

        String ossAddr = svrAddr;
        if (svrAddr.indexOf(":") > 0) {
            ossAddr = svrAddr.substring(0, svrAddr.indexOf(":"));
        }
        final String finalOssAddr = ossAddr;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try{
                String  status = "";
                    URL url = new URL("http://" + finalOssAddr + "/OSS/ITerm/queryUser?user_type_id=4");
                    HttpURLConnection conn= (HttpURLConnection)url.openConnection();
                    conn.setDoOutput(false);
                    conn.setDoInput(true);
                    conn.setRequestMethod("GET");
                    conn.setUseCaches(false);
                    conn.setInstanceFollowRedirects(true);
                    conn.setConnectTimeout(3000);
                    conn.setReadTimeout(3000);
                    conn.connect();

                    if (conn.getResponseCode() == 200) {

                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {

                            status += line + "\n";
                        }
                        reader.close();

                        if (status.isEmpty() == false) {

                            try {
                                // 手动解析
                                JSONObject userinfo = new JSONObject(status);
                                JSONArray userDatas = userinfo.getJSONArray("data");
                                JSONObject userData;
                                for (int i = 0; i < userDatas.length(); i++) {
                                    userData = userDatas.getJSONObject(i);
                                    String id = userData.getString("id");
                                    String strcomment = userData.getString("comment");
                                    // Entries whose comment text is empty, or sorts at or before
                                    // mip ignoring case, are skipped before the comment is parsed
                                    // as an object.
                                    if (strcomment == null || strcomment.isEmpty()
                                            || strcomment.compareToIgnoreCase("mip") <= 0) continue;

                                    JSONObject comment = userData.getJSONObject("comment");
                                    if (comment.has("mip1")) {
                                        String meshIP1 = comment.getString("mip1");
                                        if (meshIP1 != null && meshIP1.isEmpty() == false) {
                                            if (id != null && id.equals(userID)) {
                                                mMeshIP = meshIP1;
                                            }
                                        }
                                    }
                                    if (comment.has("mip2")) {
                                        String meshIP2 = comment.getString("mip2");
                                        if (meshIP2 != null && meshIP2.isEmpty() == false) {
                                            if (id != null && id.equals(userID)) {
                                                mMeshIPEx = meshIP2;
                                            }
                                        }
                                    }
                                 }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    conn.disconnect();
                }
                catch (IOException e)
                {
                    LogFile.i(tag, "QueryUserFromOSS IOException " + e.toString());
                }

                LogFile.i(tag, "QueryUserFromOSS mMeshIP = " + mMeshIP + ", mMeshIPEx = " + mMeshIPEx);
            }
        }).start();

        return 0;
    }

    /**
     * Posts a woout command with value 1 or 0 directly to the given address over HTTP with
     * 3-second timeouts. It uses fixed credentials, not the MeshController's, and runs on a new
     * thread that does not take mSendCmdLock. Event 12303 reports iMsg 0 with the reply in sMsg on
     * HTTP 200, the negated status otherwise (0 or less becomes -10000), or -1 on an I/O error.
     * iMsgEx is 1 when enabling and 0 when disabling; the call returns -3 for an empty address,
     * else 0.
     */
    public int setMeshTransmitter(String meshAddr, boolean enableTrans) {

        if (meshAddr == null || meshAddr.isEmpty())  return -3;

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try{
                    String  status = "";
                    URL url = new URL("http://" + meshAddr + "/settings.cgi");
                    HttpURLConnection conn= (HttpURLConnection)url.openConnection();
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestMethod("POST");
                    conn.setUseCaches(false);
                    conn.setInstanceFollowRedirects(true);
                    conn.setConnectTimeout(3000);
                    conn.setReadTimeout(3000);

                    String input = ":meshweb";
                    String encoding = Base64.encodeToString(input.getBytes(), Base64.NO_WRAP);
                    conn.setRequestProperty("Authorization", "Basic " + encoding);

                    conn.connect();

                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                    String body = "woout;0;\n";
                    if (enableTrans) {
                        body = "woout;1;\n";
                    }

                    dos.write(body.getBytes());
                    dos.flush();
                    dos.close();

                    int nRetCode = conn.getResponseCode();
                    if(nRetCode == 200) {

                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line;
                        while((line = reader.readLine()) != null)
                        {
                            status += line + "\n";
                        }
                        reader.close();

                        UAEventInfoCmd eventInfoCmd = new UAEventInfoCmd();
                        eventInfoCmd.iMsg = 0;
                        eventInfoCmd.sMsg = status;
                        eventInfoCmd.iMsgEx = enableTrans ? 1 : 0;
                        mSdkImp.getEventCallback().onUAEvent(12303, eventInfoCmd);
                    }
                    else {

                        if (nRetCode <= 0) {
                            nRetCode = 10000;
                        }

                        UAEventInfoCmd eventInfoCmd = new UAEventInfoCmd();
                        eventInfoCmd.iMsg = nRetCode * -1;
                        eventInfoCmd.iMsgEx = enableTrans ? 1 : 0;
                        mSdkImp.getEventCallback().onUAEvent(12303, eventInfoCmd);
                    }

                    conn.disconnect();
                }
                catch (IOException e)
                {
                    LogFile.i(tag, "GetMeshQualityTable IOException " + e.toString());

                    UAEventInfoCmd eventInfoCmd = new UAEventInfoCmd();
                    eventInfoCmd.iMsg = -1;
                    eventInfoCmd.iMsgEx = enableTrans ? 1 : 0;
                    mSdkImp.getEventCallback().onUAEvent(12303, eventInfoCmd);
                }
            }
        }).start();

        return 0;
    }

    /**
     * Set by EnterP2PMode and cleared by ExitP2PMode. It changes the login parameters, which
     * events are reported, how sendCommand routes, and which terminal lookups are used.
     */
    private boolean mIsInP2PMode = false;
    private P2PUA mP2PUA = null;
    private TermSDKDef.IUAController.ITermInfo[] mTermInfoP2P = null;
    private boolean mHasMesh = false;

    Location mLocation = new Location();

    /**
     * Lets other SDK classes change the status without any TApi call. Setting the current value
     * again is a no-op, and 0 is always returned.
     */
    public final int setUAStatus(int newUAStatus) {

        if (newUAStatus == mUAStatus) return 0;

        LogFile.i(tag, "UAStatus changed, old status = " + mUAStatus + ", new status = " + newUAStatus);

        mUAStatus = newUAStatus;

        return 0;
    }
}
