/*
 * Routes instant messages, file messages, group management and SFTP file transfers between the SDK
 * caller and the terminal service API. Outgoing text, location and file messages carry a JSON
 * exInfo with "from" and "id". Incoming messages arrive through MyDMCEventHandler or as
 * IMEventInfo parameters; onReviceMsg sorts them by ex-type, raises callback events and sends a
 * receipt back. File messages are cached in mMsgMap and mMsgTaskMap so the file-transfer callbacks
 * can join a task to its message. A separate worker thread drains the mTransmap queue over one
 * SFTP session.
 */
package ics.termsdk;

import android.util.Base64;

import com.valdaza.sdk.TApi;
import com.valdaza.sdk.TerminalService;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.SftpProgressMonitor;

import ics.pub.LogFile;
import ics.pub.PubCfg;
import ics.pub.PubFun;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as both the message controller and the group controller; getGrouController
 * returns this same object, so both share the locks and caches below.
 */
public class IMController implements TermSDKDef.IIMController, TermSDKDef.IGroupController {
    public final static String tag = "IMController";
    /**
     * Every public method reaches the event callback, local ID, terminal handles and UA controller
     * through this reference.
     */
    private TermSDKImp 					mSdkImp 	= null;
    /**
     * Besides mMsgID, this lock also guards mGroupList and mLastUpdataGroupListTime, so ID
     * generation and group-list updates serialise against each other.
     */
    private Object msgIDLock = new Object();
    /**
     * Last ID handed out by getMsgID, in milliseconds since the epoch once the first ID has been
     * issued.
     */
    private long mMsgID = 1; //保存当前使用的消息ID
    private MyDMCEventHandler mDMChandler 		= null;
    private MyFileTransEventHandler mFTEventHandler = null;

    /**
     * Cached record for one file message, shared by the message-ID map and the task-ID map so
     * upload and download callbacks can recover the sender, destination, size and user data.
     */
    public class MsgInfo{
        public long msgId 		= 0;
        public long taskId 		= 0;
        public long fileSize 	= 0;
        public long sendTime 	= 0;
        /**
         * When true, the finished upload is written to local message records instead of being sent
         * to the peer.
         */
        boolean	uploadOfflineMsg= false;
        public boolean upload 	= false;
        public String msgFrom 	= null;
        public String fromID 	= null;
        public String destID 	= null;
        public String msgDesp	= null;
        public int		msgType		= 0;
        public int		fileType	= 0;
        public int		duration	= 0;
        public String fileName 	= null;
        /**
         * Server-side path built by sendFile; it is Base64-encoded into "remote_path" once the
         * upload ends.
         */
        public String remotePath = null;
        public Object userData 	= null;
        public String remoteMsgId = null;
        public String exInfo	= null;
    };

    /**
     * Guards both mMsgMap and mMsgTaskMap; every read or write of either map happens inside this
     * lock.
     */
    private Object mMsgMapLock = new Object();
    private HashMap<Long, MsgInfo> mMsgMap = null; //按消息ID保存文件消息
    /**
     * An entry is added when an upload or download starts and removed in onFileTransEnd, while the
     * matching mMsgMap entry stays behind.
     */
    private HashMap<Long, MsgInfo> mMsgTaskMap = null; //按任务ID保存文件传送操作

    /**
     * Cached group list returned by getGroupList; the DMC handler callbacks patch it in place or
     * swap in a new array.
     */
    private IMGroupInfoWithDMC[] mGroupList = null;
    private long mLastUpdataGroupListTime = 0;

    /**
     * 32 * 1024 = 32768 entries; reaching it makes the next insert first drop 16384 entries.
     */
    final int MSG_MAP_SIZE_MAX = 32*1024;//保存消息最大条数

    /**
     * Values sent as the DMC ex_type and stored in IMEventInfo.msgExtype; they select the branch
     * onReviceMsg takes for an incoming message.
     */
    public static class IMExType{
        public final static int TEXT = 0; //普通文本消息
        public final static int FILE = 1; //普通文件
        public final static int LOCATION = 2; //GPS位置信息
        public final static int WITHDRAW = 20; //撤销消息
        public final static int RES_RECEIVE = 10; //回复已收
        public final static int RES_READ = 11; //回复已读
        public final static int RES_WITHDRAW = 21; //回复撤销
    };
    public final String IM_GROUP_CREATE_TYPE = "group_im_chat"; //创建群组时群类型使用固定"group_im_chat"
	/**
	 * Guards mTransmap and m_TransID, which the caller thread and the SFTP worker thread both
	 * touch.
	 */
	private Object mTransFileLock = new Object();
	/**
	 * Queue of pending and running SFTP transfers, keyed by transfer ID; the worker removes an
	 * entry only after its transfer has returned.
	 */
	private HashMap<Long, TransFileInfo> mTransmap = null;
	/**
	 * Starts at 0 and only increases, so the first transfer ID handed out is 0.
	 */
	private long m_TransID = 0;
	private TransFileThread mTransFileThread = null;
    /**
     * Registers the handlers at construction, so incoming DMC messages and file-task callbacks can
     * reach this object as soon as it exists.
     */
    IMController(TermSDKImp sdkImp){
        mSdkImp = sdkImp;
        mMsgMap = new HashMap<Long, MsgInfo>(4096);
        mMsgTaskMap = new HashMap<Long, MsgInfo>(512);
		mTransmap = new HashMap<Long,TransFileInfo>(512);
        mDMChandler = new MyDMCEventHandler();
        TApi.DMC.SetEventHandler(mDMChandler);
        mFTEventHandler = new MyFileTransEventHandler();
        TApi.FS.SetEventHandler(mFTEventHandler); //上传和下载都需要
    }

    /**
     * Empties the message and transfer caches and asks the worker thread to exit at its next loop
     * check; the thread is not joined.
     */
    public void release(){
        mMsgMap.clear();
        mMsgTaskMap.clear();
		mTransmap.clear();
        if( mTransFileThread != null)
        {
            mTransFileThread.stop();
            mTransFileThread = null;
        }
    }
    /**
     * 获取消息ID
     * @return
     */

    public final long getMsgID() {
        long curID;
        // IDs come from the wall clock; the loop waits in 1 ms steps until the clock differs from
        // the previous ID, so two back-to-back calls in the same millisecond 1000 return 1000 and
        // then 1001.
        synchronized (msgIDLock) {
            curID = System.currentTimeMillis();
            while (curID == mMsgID) {
                PubFun.sleep(1);
                curID = System.currentTimeMillis();
            }
            mMsgID = curID;
        }
        return curID;
    }

    /**
     * 处理接收消息
     * @param msgFrom
     * @param msg
     * @param param
    * @param isOffLineMsg 是否离线消息
     * @return
     */
    public int onReviceMsg(String msgFrom, String msg, Object param, boolean isOffLineMsg){
        // Returns -3 when no SDK object is attached and 0 otherwise; param decides the path: a DMC
        // record or IMEventInfo is sorted by its ex-type, while any other param is reported as a
        // plain text message.
        if(mSdkImp == null){
        	return -3;
		}
        LogFile.i(tag, "onReceiveMessage from " + msgFrom + ", message " + msg);

        // Defaults to a one-to-one text message; the fields below overwrite these defaults only
        // when param carries richer data.
        IMEventInfo imEventInfo = new IMEventInfo();
        imEventInfo.msgFrom = msgFrom;
        imEventInfo.msg = msg;
        imEventInfo.msgType = 0;
        imEventInfo.isOffLineMsg = isOffLineMsg;
        // Any other param type, including null, skips the ex-type handling and falls through to
        // the plain text event at the end.
        if(param != null && ((param instanceof TerminalService.DMCChatMsgRecord) || (param instanceof IMEventInfo))){
            TerminalService.DMCChatMsgRecord dmcMsg = null;
            TermSDKDef.IIMController.IMEventInfo recvIMInfo = null;
            if(param instanceof TerminalService.DMCChatMsgRecord){
                dmcMsg = (TerminalService.DMCChatMsgRecord)param;
                imEventInfo.msgID = dmcMsg.msg_id;
                imEventInfo.msg = dmcMsg.text;
                imEventInfo.sendTime = dmcMsg.send_time;
                // A nonzero to_group marks a group message; msgType becomes 1 and the group
                // number, as text, becomes msgDest.
                if(dmcMsg.to_group != 0){
                    imEventInfo.msgType = 1;
                    imEventInfo.msgDest = "" + dmcMsg.to_group;
                }
                imEventInfo.msgExtype = dmcMsg.ex_type;
                imEventInfo.exInfo = dmcMsg.ex_info;
            }
            if(param instanceof TermSDKDef.IIMController.IMEventInfo){
                recvIMInfo = (TermSDKDef.IIMController.IMEventInfo)param;
                imEventInfo.msgID = recvIMInfo.msgID;
                imEventInfo.msg = recvIMInfo.msg;
                imEventInfo.sendTime = recvIMInfo.sendTime;
                imEventInfo.msgType = recvIMInfo.msgType;
                imEventInfo.msgDest = recvIMInfo.msgDest;

                imEventInfo.msgExtype = recvIMInfo.msgExtype;
                imEventInfo.exInfo = recvIMInfo.exInfo;
            }
            // Text message: the sender's own ID in exInfo "id" replaces the local msgID, so the
            // callback and the receipt both use the sender's numbering.
            if(imEventInfo.msgExtype == IMExType.TEXT){
                String remoteMsgId = null;
                if(mSdkImp.getEventCallback() != null) {
                    JSONObject exinfo;
                    try {
                        // A JSON error only logs; remoteMsgId then stays null and the local msgID
                        // is used below.
                        if (imEventInfo.exInfo != null) {
                            exinfo = new JSONObject(imEventInfo.exInfo);
                            remoteMsgId = exinfo.getString("id");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // parseLong falls back to 0, so an "id" of "abc" gives msgID 0.
                    if(remoteMsgId != null) {
                        long remoteID = PubFun.Num.parseLong(remoteMsgId, 0);
                        imEventInfo.msgID = remoteID;
                    }else{
                        remoteMsgId = imEventInfo.msgID + "";
                    }

                    LogFile.i(tag, "onReviceMsg msgFrom " + msgFrom + ", msg " + msg
                                            + ", msgID " + imEventInfo.msgID);
                    mSdkImp.getEventCallback().onIMEvent(20736, imEventInfo); //收到文本消息
                }
                //自动回复已收

                JSONObject sendExinfo = new JSONObject();
                // The receipt's exInfo names this terminal as "from" and echoes the message ID, so
                // the sender can match the receipt to what it sent.
                try {
                    sendExinfo.put("from", mSdkImp.getLocalID());
                    sendExinfo.put("id", remoteMsgId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogFile.i(tag, "sendTextMsg JSONObject excption + " + e.toString());
                }
                // Messages that came as DMC records are answered over DMC: group messages go to
                // the same group, and direct messages go back to the sender's terminal handle.
                if(dmcMsg != null){
                    if(dmcMsg.to_group != 0){
                        TApi.DMC.SendGroupMessage(dmcMsg.to_group, "im_response", sendExinfo.toString(), IMExType.RES_RECEIVE);
                    }

                    // The receipt is addressed to dmcMsg.from, not to to_term, because to_term
                    // names this terminal.
                    if(dmcMsg.to_term != null && !dmcMsg.to_term.isEmpty()){
                        long hTerm = mSdkImp.getTermHandleById(dmcMsg.from);
                        TApi.Terminal term = new TApi.Terminal();
                        term.setHandle(hTerm);
                        TApi.DMC.SendMessage(term, "im_response", sendExinfo.toString(), IMExType.RES_RECEIVE);
                    }
                }else if(recvIMInfo != null){
                    // Messages that came as IMEventInfo are answered through the UA controller,
                    // with a new local message ID and the original msgType kept.
                    TermSDKDef.IIMController.IMEventInfo sendInfo = new TermSDKDef.IIMController.IMEventInfo();
                    sendInfo.msgFrom = mSdkImp.getLocalID();
                    sendInfo.msgDest = recvIMInfo.msgFrom;
                    sendInfo.msg = "im_response";
                    sendInfo.msgType = recvIMInfo.msgType;
                    sendInfo.msgExtype = IMExType.RES_RECEIVE;
                    sendInfo.msgID = getMsgID();
                    sendInfo.param = null;
                    sendInfo.exInfo = sendExinfo.toString();
                    sendInfo.sendTime = System.currentTimeMillis();
                    mSdkImp.getUAController().sendCommand(sendInfo.msgDest, 3, sendInfo.msg, sendInfo);
                }
            }else if(imEventInfo.msgExtype == IMExType.FILE) {
                // File message: the exInfo JSON fills in the file name, size, type and duration
                // before the callback sees the event.
                String remoteMsgId = null;
                if (imEventInfo.exInfo != null && !imEventInfo.exInfo.isEmpty()) {
                    JSONObject exinfo;
                    try {
                        exinfo = new JSONObject(imEventInfo.exInfo);
                        // Splits on any run of slashes or backslashes, so "C:\\dir\\a.jpg" and
                        // "/dir/a.jpg" both give "a.jpg"; a non-empty "file_name" below replaces
                        // this.
                        String[] srcName = exinfo.getString("local_path").split("[/\\\\]+");
                        if (srcName != null && srcName.length > 0) {
                            imEventInfo.msg = srcName[srcName.length - 1];
                        }

                        // These getters run in order and getString or getLong throws on a missing
                        // key, so a missing key skips every later assignment in the block, the
                        // msgID update included.
                        long fileSize = exinfo.getLong("file_size");
                        String fileType = exinfo.getString("file_type");
                        remoteMsgId = exinfo.getString("id");
                        String fileName = exinfo.getString("file_name");
                        if(fileName != null && !fileName.isEmpty()) {
                            imEventInfo.msg = fileName;
                        }

                        int duration = 0;
                        if(exinfo.has("duration")) {
                            duration = exinfo.getInt("duration");
                        }

                        imEventInfo.fileType = getFileType(fileType);
                        imEventInfo.duration = duration;
                        // The size travels in the int field iMsg, so a size above
                        // Integer.MAX_VALUE wraps when cast.
                        imEventInfo.iMsg = (int) fileSize;

                        // Replaces the local ID with the sender's, the same key that startRecive
                        // will later be called with.
                        long remoteID = PubFun.Num.parseLong(remoteMsgId, 0);
                        imEventInfo.msgID = remoteID;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The file record is cached only when a callback is registered, because the
                // callback is what later calls startRecive for this msgID.
                if(mSdkImp.getEventCallback() != null) {
                    LogFile.i(tag, "onReviceMsg msgFrom " + msgFrom + ", msg " + msg
                            + ", msgID " + imEventInfo.msgID);


                    //缓存接收文件信息，用于接收文件时使用
                    MsgInfo info = new MsgInfo();
                    info.msgId = imEventInfo.msgID;
                    info.fileSize = imEventInfo.iMsg;

                    info.msgFrom = imEventInfo.msgFrom;
                    info.exInfo = imEventInfo.exInfo;
                    info.msgType = imEventInfo.msgType;
                    synchronized (mMsgMapLock) {
                        // When full, removes the first 16384 entries in HashMap iteration order,
                        // which is not insertion order, so any cached message may be dropped, not
                        // just the oldest.
                        if (mMsgMap.size() >= MSG_MAP_SIZE_MAX) {//防止消息未接收时迅速堆积
                            Iterator<Map.Entry<Long, MsgInfo>> it = mMsgMap.entrySet().iterator();
                            int nIndex = 0;
                            while (it != null && it.hasNext()) {
                                it.next();
                                it.remove();
                                nIndex++;
                                if (nIndex >= MSG_MAP_SIZE_MAX / 2) {
                                    break;
                                }
                            }
                        }
                        // An existing entry with the same msgID is overwritten.
                        mMsgMap.put(imEventInfo.msgID, info);
                    }
                    mSdkImp.getEventCallback().onIMEvent(20738, imEventInfo); //收到文件消息
                }
                //自动回复已收

                JSONObject sendExinfo = new JSONObject();
                try {
                    sendExinfo.put("from", mSdkImp.getLocalID());
                    sendExinfo.put("id", remoteMsgId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogFile.i(tag, "sendTextMsg JSONObject excption + " + e.toString());
                }
                // Same receipt routing as for text messages; remoteMsgId is the sender's "id" when
                // the JSON parsed that far.
                if(dmcMsg != null){
                    if(dmcMsg.to_group != 0){
                        TApi.DMC.SendGroupMessage(dmcMsg.to_group, "im_response", sendExinfo.toString(), IMExType.RES_RECEIVE);
                    }

                    if(dmcMsg.to_term != null && !dmcMsg.to_term.isEmpty()){
                        long hTerm = mSdkImp.getTermHandleById(dmcMsg.from);
                        TApi.Terminal term = new TApi.Terminal();
                        term.setHandle(hTerm);
                        TApi.DMC.SendMessage(term, "im_response", sendExinfo.toString(), IMExType.RES_RECEIVE);
                    }
                }else if(recvIMInfo != null){
                    TermSDKDef.IIMController.IMEventInfo sendInfo = new TermSDKDef.IIMController.IMEventInfo();
                    sendInfo.msgFrom = mSdkImp.getLocalID();
                    sendInfo.msgDest = recvIMInfo.msgFrom;
                    sendInfo.msg = "im_response";
                    sendInfo.msgType = recvIMInfo.msgType;
                    sendInfo.msgExtype = IMExType.RES_RECEIVE;
                    sendInfo.msgID = getMsgID();
                    sendInfo.param = null;
                    sendInfo.exInfo = sendExinfo.toString();
                    sendInfo.sendTime = System.currentTimeMillis();
                    mSdkImp.getUAController().sendCommand(sendInfo.msgDest, 3, sendInfo.msg, sendInfo);
                }
            }else if(imEventInfo.msgExtype == IMExType.LOCATION){
                // Location message: coordinates and address are read from exInfo into an
                // IMLocationInfo sent through the callback instead of imEventInfo.
                String srcId = null;
                String msgId = null;
                IMLocationInfo locationInfo = new IMLocationInfo();
                try {
                    // A parse failure keeps whatever fields were read before the failing key; the
                    // remaining coordinates stay at their defaults.
                    JSONObject exinfo = new JSONObject(imEventInfo.exInfo);
                    srcId = exinfo.getString("from");
                    msgId = exinfo.getString("id");
                    locationInfo.addr = exinfo.getString("addr");

                    locationInfo.latitude = exinfo.getDouble("latitude");
                    locationInfo.longitude = exinfo.getDouble("longitude");
                    locationInfo.elevation = exinfo.getDouble("elevation");
                    locationInfo.update_time = exinfo.getLong("update_time");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The "from" in exInfo wins over the transport sender when present.
                locationInfo.msgFrom = (srcId != null ? srcId : imEventInfo.msgFrom);
                // A missing "id" leaves msgId null, which parseLong maps to 0.
                locationInfo.msgID = PubFun.Num.parseLong(msgId, 0);
                locationInfo.sendTime = imEventInfo.sendTime;
                // The ex-type is reported in iMsg, here always LOCATION.
                locationInfo.iMsg = imEventInfo.msgExtype;

                mSdkImp.getEventCallback().onIMEvent(20742, locationInfo); //收到位置信息
            }else if(imEventInfo.msgExtype == IMExType.RES_RECEIVE || imEventInfo.msgExtype == IMExType.RES_READ
                    || imEventInfo.msgExtype == IMExType.RES_WITHDRAW || imEventInfo.msgExtype == IMExType.WITHDRAW){
                // Receipts and withdraw notices share one path: exInfo names who replied and which
                // message ID it concerns, and iMsg tells the kind (10, 11, 20 or 21).
                String srcId = null;
                String msgId = null;
                try {
                    JSONObject exinfo = new JSONObject(imEventInfo.exInfo);
                    srcId = exinfo.getString("from");
                    msgId = exinfo.getString("id");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // msgID becomes the ID of the original message being acknowledged or withdrawn,
                // not the ID of this notice.
                imEventInfo.msgFrom = (srcId != null ? srcId : imEventInfo.msgFrom);
                imEventInfo.msgID = PubFun.Num.parseLong(msgId, 0);
                imEventInfo.iMsg = imEventInfo.msgExtype;
                mSdkImp.getEventCallback().onIMEvent(20483, imEventInfo); //收到消息回复
            }
        }else if(mSdkImp.getEventCallback() != null) {
            // Any ex-type not listed above gets no callback and no receipt; only unrecognised
            // param types reach this plain text path.
            LogFile.i(tag, "onReviceMsg msgFrom " + msgFrom + ", msg " + msg
                    + ", msgID " + imEventInfo.msgID);
            mSdkImp.getEventCallback().onIMEvent(20736, imEventInfo);
        }
        return 0;
    }

    /**
     * 发送文本消息
     * @param destID
     * @param msgInfo 消息描述信息
     * @param msgType 消息类型 IIMController.IMMsgType
     * @param uploadOfflineMsg 消息是否是上传离线消息
     * @return
     */
    @Override
    public long sendTextMsg(long msgID, String fromID, String destID, String msg, String msgInfo, int msgType, Object userData, long sendTime, boolean uploadOfflineMsg){
        // Returns the message ID on success, -2 for empty input, -3 with no SDK or callback, -4
        // for a send failure and -6 for an offline terminal; apart from the early -3 return, the
        // -6 offline case and a JSON error, the callback also gets a success or failure event.
        if(mSdkImp == null || mSdkImp.getEventCallback() == null){
            return -3;
        }
        // A caller-supplied msgID is kept, so an offline message uploaded later keeps its first
        // ID.
        if(msgID == 0) {
            msgID = getMsgID();
        }
        if(fromID == null || fromID.isEmpty()){
            fromID = mSdkImp.getLocalID();
        }
        IMEventInfo imEventInfo = new IMEventInfo();
        // The event reports the peer in msgFrom, so the callback sees whom the message went to.
        imEventInfo.msgFrom = destID;
        imEventInfo.msg = msg;
        imEventInfo.msgType = msgType;
        imEventInfo.msgExtype = IMExType.TEXT;
        imEventInfo.msgID = msgID;
        imEventInfo.param = userData;
        imEventInfo.sendTime = System.currentTimeMillis();
        if(mSdkImp == null){
            imEventInfo.iMsg = -3;
            mSdkImp.getEventCallback().onIMEvent(20481, imEventInfo);
            return -3;
        }
        // Both the destination and the text must be non-empty; an empty text is refused here and
        // never reaches DMC.
        if(destID == null || destID.isEmpty() || msg == null || msg.isEmpty()){
            imEventInfo.iMsg = -2;
            mSdkImp.getEventCallback().onIMEvent(20481, imEventInfo); //发送失败
            return -2;
        }
        LogFile.i(tag, "sendTextMsg msg " + msg + ", destID = " + destID + ", msgType = " + msgType);
        int ret = -1;
        // The exInfo "from" and "id" are what the receiver's onReviceMsg reads to build its
        // receipt.
        JSONObject exinfo = new JSONObject();
        try {
            exinfo.put("from", fromID);
            exinfo.put("id", ""+msgID);

            if(msgInfo != null && !msgInfo.isEmpty()){

            }

        } catch (JSONException e) {
            e.printStackTrace();
            LogFile.i(tag, "sendTextMsg JSONObject excption + " + e.toString());
            return ret;
        }
        imEventInfo.exInfo = exinfo.toString();
        // msgType 0 is a direct terminal message, 1 a group message and 10000 goes through the UA
        // controller; any other value leaves ret at -1 and is reported as a failure.
        if(msgType == 0){
            long hTerm = mSdkImp.getTermHandleById(destID);
            LogFile.i(tag, "sendTextMsg destID " + destID + ", msg " + msg + ", hTerm " + hTerm);
            // An unknown or offline terminal gives handle 0; the call returns -6 without raising
            // any event.
            if(hTerm == 0){//终端不在线, 不能发送
                return -6;
            }
            TApi.Terminal term = new TApi.Terminal();
            term.setHandle(hTerm);
            ret = TApi.DMC.SendMessage(term, msg, exinfo.toString(), IMExType.TEXT);
            // These DMC result codes are turned into -4, so the ret < 0 test below treats them as
            // failures; any other code is taken as success.
            if(ret == TerminalService.DMC_SENDMSG_RESULT_SERVICE_NORESP
                || ret == TerminalService.DMC_SENDMSG_RESULT_SERVICE_UNAVAILABLE
                || ret == TerminalService.DMC_SENDMSG_RESULT_SERVICE_BUSY
                || ret == TerminalService.DMC_SENDMSG_RESULT_INVALID_PARAM){
                ret = -4; //发送消息失败
            }
        }else if (msgType == 1){
            // The group ID is the numeric form of destID; text that does not parse becomes group
            // 0.
            long groupid = PubFun.Num.parseLong(destID, 0);
            ret = TApi.DMC.SendGroupMessage(groupid, msg, exinfo.toString(), IMExType.TEXT);
            if(ret == TerminalService.DMC_SENDMSG_RESULT_SERVICE_UNAVAILABLE
                || ret == TerminalService.DMC_SENDMSG_RESULT_SERVICE_BUSY
                || ret == TerminalService.DMC_SENDMSG_RESULT_INVALID_PARAM){
                ret = -4; //发送消息失败
            }
        }else if(msgType == 10000){
            // A live message goes out as UA command 3; an offline upload is only stored as a DMC
            // record with the caller's send time and counts as sent.
            if(!uploadOfflineMsg) {
                imEventInfo.msgFrom = fromID;

                imEventInfo.msgDest = destID;
                ret = mSdkImp.getUAController().sendCommand(imEventInfo.msgDest, 3, imEventInfo.msg, imEventInfo);
            }else
            {
                // Stores a single record in which ex_type 0 matches IMExType.TEXT and to_group 0
                // marks a direct message.
                TerminalService.DMCChatMsgRecord dmcMsg[] = new TerminalService.DMCChatMsgRecord[1];
                dmcMsg[0] = new TerminalService.DMCChatMsgRecord();
                dmcMsg[0].msg_id = msgID;
                dmcMsg[0].send_time = sendTime;
                dmcMsg[0].from = fromID;
                dmcMsg[0].to_term = destID;
                dmcMsg[0].to_group = 0;
                dmcMsg[0].text = msg;
                dmcMsg[0].ex_info = exinfo.toString();
                dmcMsg[0].ex_type = 0;

                dmcMsg[0].state = 0;
                //此处保存消息到数据库
                int nRet = TApi.DMC.SaveMessageRecords(1, dmcMsg);

                ret = 0;
            }
        }
        LogFile.i(tag, "sendTextMsg destID " + destID + ", msg " + msg + ", ret " + ret);
        // Every negative result, whether -1 or a mapped DMC code, reaches the caller as -4.
        if(ret < 0){
            imEventInfo.iMsg = -4;
            mSdkImp.getEventCallback().onIMEvent(20481, imEventInfo);
            return -4;
        }else {
            imEventInfo.iMsg = 0;
            mSdkImp.getEventCallback().onIMEvent(20480, imEventInfo); //发送成功
            return msgID;
        }
    }

    /**
     * 发送二进制消息，暂不支持
     * @param destID
     * @param data
     * @param userData 用户数据
     * @return
     */
    @Override
    public long sendCommonMsg(long msgID, String destID, byte[] data, Object userData) {
        // Always returns -5 whatever the input, the same code used for other calls this class does
        // not carry out.
        return -5;
    }

    @Override
    public long setMsgStatus(long msgID, String destID, int msgType, long status){
        // Sends a read, withdraw or withdraw-receipt notice for msgID; returns 0 on success, -2
        // for an empty destination and -4 when DMC reports a failure.
        long ret = 0;
        // Any status other than 10, 20 or 21 sends nothing and still returns 0.
        if(destID == null || destID.isEmpty()){
            ret = -2;
        }else if(status == IMExType.RES_READ ||
                status == IMExType.WITHDRAW ||
                status == IMExType.RES_WITHDRAW){
            JSONObject sendExinfo = new JSONObject();
            try {
                sendExinfo.put("from", mSdkImp.getLocalID());
                sendExinfo.put("id", "" + msgID);
            } catch (JSONException e) {
                e.printStackTrace();
                LogFile.i(tag, "sendTextMsg JSONObject excption + " + e.toString());
            }

            // Read and withdraw receipts use the text "im_response" and a withdraw request uses
            // "im_withdraw"; the receiver matches on the ex-type, not the text.
            String msg = "";
            int msgExtype = 0;
            if(status == IMExType.RES_READ){
                msg = "im_response";
                msgExtype = IMExType.RES_READ;
            }else if(status == IMExType.WITHDRAW){
                msg = "im_withdraw";
                msgExtype = IMExType.WITHDRAW;
            }else if(status == IMExType.RES_WITHDRAW){
                msg = "im_response";
                msgExtype = IMExType.RES_WITHDRAW;
            }
            // Routing follows sendTextMsg: 1 to a group, 0 to a terminal handle, 10000 through the
            // UA controller; the UA result is not checked.
            if(msgType == 1){
                long groupId = PubFun.Num.parseLong(destID, 0);
                int ret_t = TApi.DMC.SendGroupMessage(groupId, msg, sendExinfo.toString(), msgExtype);
                if(ret_t == TerminalService.DMC_SENDMSG_RESULT_SERVICE_UNAVAILABLE
                        || ret_t == TerminalService.DMC_SENDMSG_RESULT_SERVICE_BUSY
                        || ret_t == TerminalService.DMC_SENDMSG_RESULT_INVALID_PARAM){
                    ret = -4; //发送消息失败
                }
            }else if(msgType == 0){
                // Unlike sendTextMsg there is no offline check here; handle 0 is passed straight
                // to SendMessage.
                long hTerm = mSdkImp.getTermHandleById(destID);
                TApi.Terminal term = new TApi.Terminal();
                term.setHandle(hTerm);
                int ret_t = TApi.DMC.SendMessage(term, msg, sendExinfo.toString(), msgExtype);
                if(ret_t == TerminalService.DMC_SENDMSG_RESULT_SERVICE_UNAVAILABLE
                        || ret_t == TerminalService.DMC_SENDMSG_RESULT_SERVICE_BUSY
                        || ret_t == TerminalService.DMC_SENDMSG_RESULT_INVALID_PARAM){
                    ret = -4; //发送消息失败
                }
            }else if(msgType == 10000){
                // The notice gets the original msgID, so the peer ties it to the message it refers
                // to.
                TermSDKDef.IIMController.IMEventInfo imEventInfo = new TermSDKDef.IIMController.IMEventInfo();
                imEventInfo.msgFrom = mSdkImp.getLocalID();
                imEventInfo.msgDest = destID;
                imEventInfo.msg = msg;
                imEventInfo.msgType = msgType;
                imEventInfo.msgExtype = msgExtype;
                imEventInfo.msgID = msgID;
                imEventInfo.param = null;
                imEventInfo.exInfo = sendExinfo.toString();
                imEventInfo.sendTime = System.currentTimeMillis();
                mSdkImp.getUAController().sendCommand(imEventInfo.msgDest, 3, imEventInfo.msg, imEventInfo);
            }
        }

        // Holds 0 unless a failure was recorded above.
        return ret;
    }
    /**
     * 发送位置信息，如GPS
     * @param destID
     * @param msg 文本消息, 必填
     * @param addr 描述信息
     * @param latitude 纬度
     * @param longitude 经度
     * @param elevation 海拔
     * @param msgType 消息类型
     * @param userData 用户数据
     * @return
     */
    @Override
    public long sendLocationMsg(long msgID, String fromID, String destID, String msg, String addr, double latitude, double longitude, double elevation, int msgType, Object userData, long sendTime, boolean uploadOfflineMsg) {
        // Follows the same result codes and event flow as sendTextMsg, with the position packed
        // into exInfo next to "from" and "id".
        if(mSdkImp == null || mSdkImp.getEventCallback() == null){
            return -3;
        }
        if(msgID == 0) {
            msgID = getMsgID();
        }
        if(fromID == null || fromID.isEmpty()){
            fromID = mSdkImp.getLocalID();
        }
        IMEventInfo imEventInfo = new IMEventInfo();
        imEventInfo.msgFrom = destID;
        imEventInfo.msg = msg;
        imEventInfo.msgType = msgType;
        imEventInfo.msgID = msgID;
        imEventInfo.msgExtype = IMExType.LOCATION;
        imEventInfo.sendTime = System.currentTimeMillis();
        if(mSdkImp == null){
            imEventInfo.iMsg = -3;
            mSdkImp.getEventCallback().onIMEvent(20481, imEventInfo);
            return -3;
        }
        if(destID == null || destID.isEmpty() || msg == null || msg.isEmpty()){
            imEventInfo.iMsg = -2;
            mSdkImp.getEventCallback().onIMEvent(20481, imEventInfo);
            return -2;
        }
        // msgID was already filled in above, so the second zero check that follows never changes
        // it.
        int ret = -1;
        JSONObject jsoninfo = new JSONObject();
        if(msgID == 0) {
            msgID = getMsgID();
        }
        try {
            jsoninfo.put("addr", addr);
            jsoninfo.put("latitude", latitude);
            jsoninfo.put("longitude", longitude);
            jsoninfo.put("elevation", elevation);
            // update_time is always sent as 0; the receiver copies it into
            // IMLocationInfo.update_time unchanged.
            jsoninfo.put("update_time", 0);

            jsoninfo.put("from", fromID);
            jsoninfo.put("id", ""+msgID);

        } catch (JSONException e) {
            e.printStackTrace();
            LogFile.i(tag, "sendTextMsg JSONObject excption + " + e.toString());
            return ret;
        }
        imEventInfo.exInfo = jsoninfo.toString();
        // A direct send checks only three DMC result codes, not the no-response code that
        // sendTextMsg also maps to -4.
        if(msgType == 0){
            long hTerm = mSdkImp.getTermHandleById(destID);
            LogFile.i(tag, "sendTextMsg destID " + destID + ", msg " + msg + ", hTerm " + hTerm);
            if(hTerm == 0){//终端不在线, 不能发送
                return -6;
            }
            TApi.Terminal term = new TApi.Terminal();
            term.setHandle(hTerm);
            ret = TApi.DMC.SendMessage(term, msg, jsoninfo.toString(), IMExType.LOCATION);
            if(ret == TerminalService.DMC_SENDMSG_RESULT_SERVICE_UNAVAILABLE
                || ret == TerminalService.DMC_SENDMSG_RESULT_SERVICE_BUSY
                || ret == TerminalService.DMC_SENDMSG_RESULT_INVALID_PARAM){
                ret = -4; //发送消息失败
            }
        }else if (msgType == 1){
            long groupid = PubFun.Num.parseLong(destID, 0);
            ret = TApi.DMC.SendGroupMessage(groupid, msg, jsoninfo.toString(), IMExType.LOCATION);
            if(ret == TerminalService.DMC_SENDMSG_RESULT_SERVICE_UNAVAILABLE
                || ret == TerminalService.DMC_SENDMSG_RESULT_SERVICE_BUSY
                || ret == TerminalService.DMC_SENDMSG_RESULT_INVALID_PARAM){
                ret = -4; //发送消息失败
            }
        }else if(msgType == 10000) {
            // An offline upload stores the record with ex_type LOCATION, so on replay onReviceMsg
            // takes the location branch.
            if(!uploadOfflineMsg) {
                imEventInfo.msgFrom = fromID;
                imEventInfo.msgDest = destID;
                ret = mSdkImp.getUAController().sendCommand(imEventInfo.msgDest, 3, imEventInfo.msg, imEventInfo);
            }else
            {
                TerminalService.DMCChatMsgRecord dmcMsg[] = new TerminalService.DMCChatMsgRecord[1];
                dmcMsg[0] = new TerminalService.DMCChatMsgRecord();
                dmcMsg[0].msg_id = msgID;
                dmcMsg[0].send_time = sendTime;
                dmcMsg[0].from = fromID;
                dmcMsg[0].to_term = destID;
                dmcMsg[0].to_group = 0;
                dmcMsg[0].text = msg;
                dmcMsg[0].ex_info = imEventInfo.exInfo;
                dmcMsg[0].ex_type = IMExType.LOCATION;

                dmcMsg[0].state = 0;
                //此处保存消息到数据库
                int nRet = TApi.DMC.SaveMessageRecords(1, dmcMsg);

                ret = 0;
            }
        }
        // Unlike sendTextMsg, the success event does not set iMsg to 0; it keeps the default of
        // the new IMEventInfo.
        if(ret < 0){
            imEventInfo.iMsg = -4;
            mSdkImp.getEventCallback().onIMEvent(20481, imEventInfo);
            return -4;
        }else {
            imEventInfo.msgID = msgID;
            mSdkImp.getEventCallback().onIMEvent(20480, imEventInfo);
            return msgID;
        }
    }

	/**
	 * 文件语音等文件传输
	 * @param destID
	 * @param msgDesp 文件描述
	 * @param msgType 消息类型 IIMController.IMMsgType
	 * @param fileType 文件类型, 对应 text、image、audio、video、file、location、cmd、application、other
	 * @param fileName 要上传的文件名
	 * @param duration 音频/视频的长度, 单位为秒
	 * @param userData 用户数据
	 * @return msgID
	 */
	@Override
	public long sendFile(long msgID, String fromID, String destID, String msgDesp, int msgType, int fileType, String fileName, int duration, Object userData, long sendTime, boolean uploadOfflineMsg){

		// Starts an upload and returns the message ID at once; the file message itself is sent by
		// onFileTransEnd when the upload task ends, except for msgType 10000, which goes straight
		// out through the UA controller.
		if(fromID == null || fromID.isEmpty()){
			fromID = mSdkImp.getLocalID();
		}
		// 服务器路径: /{fromID}/{year}-{month}/{fileName}
		Calendar cale = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so 1 is added; the month is not zero-padded, so month 3
		// gives a "-3" segment, not "-03".
		int nMonth = cale.get(Calendar.MONTH) + 1;
		// Each sender gets one folder per month on the server.
		String pathInFS = "/"+fromID+"/"+cale.get(Calendar.YEAR)+"-"+nMonth+"/";
		if(msgID == 0) {
			msgID = getMsgID();
		}

		// Only forward slashes separate names here, so a Windows-style path stays whole and
		// becomes the remote file name.
		String[] srcName = fileName.split("[/]+");
		if(srcName != null && srcName.length > 0){
			pathInFS += srcName[srcName.length - 1];
		}
		long fileSize = 0;
		// A missing file is only logged; its size stays 0, and for msgType 10000 that 0 is sent as
		// "file_size".
		File file = new File(fileName);
		if(file.exists())
		{
			fileSize = file.length();
			LogFile.i(tag, fileName + " 文件大小: " + fileSize + " bytes");
		}
		else
		{
			LogFile.i(tag, fileName + "文件不存在");
		}
		// An offline upload always takes the upload path as a one-to-one file; onFileTransEnd then
		// stores the record instead of sending it.
		if(uploadOfflineMsg) {
			msgType = 0;
		}
		// Any msgType below 10000 uploads the file first.
		if(msgType < 10000) {
			// msgID is passed as the task's user ID; the transfer callbacks look it up as
			// tsk.userId to find the cached MsgInfo.
			long tskId = TApi.FS.startUpload(pathInFS, fileName, msgID);

			MsgInfo info = new MsgInfo();
			info.msgId = msgID;
			info.taskId = tskId;
			info.upload = true;
			info.fromID = fromID;
			info.destID = destID;
			info.msgDesp = msgDesp;
			info.msgType = msgType;
			info.fileType = fileType;
			info.fileName = fileName;
			info.remotePath = pathInFS;
			info.userData = userData;
			info.duration = duration;
			info.sendTime = sendTime;
			info.uploadOfflineMsg = uploadOfflineMsg;
			// Same half-map eviction as for received files, so a pending upload's record can be
			// dropped under heavy load, after which its end callback cannot find it.
			synchronized (mMsgMapLock) {
				if (mMsgMap.size() >= MSG_MAP_SIZE_MAX) {//防止消息未接收时迅速堆积
					Iterator<Map.Entry<Long, MsgInfo>> it = mMsgMap.entrySet().iterator();
					int nIndex = 0;
					while (it != null && it.hasNext()) {
						it.next();
						it.remove();
						nIndex++;
						if (nIndex >= MSG_MAP_SIZE_MAX / 2) {
							break;
						}
					}
				}
				// The same MsgInfo object goes into both maps, so a size fixed in onFileTransStart
				// is seen through either key.
				mMsgMap.put(msgID, info);
				mMsgTaskMap.put(tskId, info);
			}
		}else if (msgType ==  10000)
		{
			// For the UA path no upload happens; the full local path goes out as both "local_path"
			// and "remote_path", with no Base64 encoding.
			JSONObject exinfo = new JSONObject();
			try {
				String file_name = fileName;
				if(srcName != null && srcName.length > 0){
					file_name = srcName[srcName.length -1 ];
				}
				exinfo.put("file_name", file_name);
				exinfo.put("file_size", fileSize );
				exinfo.put("file_type", getFileTypeStr(fileType) );
				exinfo.put("duration", duration);

				exinfo.put("from", fromID);
				exinfo.put("id", ""+msgID);

				// startRecive decodes "remote_path" only for msgType below 10000, so this plain
				// path is read as-is on the 10000 path.
				exinfo.put("local_path", fileName);
				exinfo.put("remote_path", fileName);

				exinfo.put("desp", msgDesp);
			} catch (JSONException e) {
				e.printStackTrace();
				LogFile.i(tag, "sendTextMsg JSONObject excption + " + e.toString());
			}
			IMEventInfo imEventInfo = new IMEventInfo();
			imEventInfo.msgID = msgID;
			imEventInfo.msgFrom = fromID;
			imEventInfo.msgDest = destID;
			imEventInfo.msg = fileName;
			imEventInfo.msgType = msgType;
			imEventInfo.msgExtype = IMExType.FILE;
			imEventInfo.fileType = fileType;
			imEventInfo.duration = duration;
			imEventInfo.param = userData;
			imEventInfo.exInfo = exinfo.toString();
			imEventInfo.sendTime = System.currentTimeMillis();
			// Command 3 is the same UA command used for text messages; the receiver tells it apart
			// by the FILE ex-type.
			mSdkImp.getUAController().sendCommand(imEventInfo.msgDest, 3, imEventInfo.msg, imEventInfo);
		}

		// Returned even when no branch ran, for example for a msgType above 10000.
		return msgID;
	}

    /**
     * 取消发送文件
     * @param msgID
     * @return 0为成功, 负数为失败
     */
    @Override
    public int cancelSend(long msgID){
        // Returns -1 when the message is not cached, for example after eviction or for a
        // 10000-type file that never got a task; otherwise it stops the task and returns 0.
        int nRet = -1;
        long taskId = 0;
        synchronized (mMsgMapLock){
            MsgInfo info = mMsgMap.get(msgID);
            if(info == null || info.msgId != msgID){
                return nRet;
            }
            taskId = info.taskId;
        }

        // Called outside the map lock; the end of the task is reported later through
        // onFileTransEnd.
        TApi.FS.stopTrans(taskId);
        return 0;
    }

    /**
     * 接收文件
     * @param msgID
     * @param localFileName 接收时保存的本地文件名
     * @param localPath 接收文件保存的路径
     * @param exInfo 从消息中获取的exinfo
     * @param userData 用户数据
     * @return 0为成功, 负数为失败
     */
    @Override
    public int startRecive(long msgID, int msgType, String localFileName, String localPath, String exInfo, Object userData){
        // Returns 0 once a download or UA request has been issued, -1 when the message is unknown
        // and no exInfo is given, and -2 when the needed exInfo or remote path is missing.
        int nRet = -1;
        MsgInfo info = null;
        synchronized (mMsgMapLock) {
            info = mMsgMap.get(msgID);
            // An unknown msgID, for example one evicted or received in an earlier run, is rebuilt
            // from the caller's exInfo so the download can still start.
            if(info == null || info.msgId != msgID){
                if(exInfo == null || exInfo.isEmpty()) {
                    return nRet;
                }
                TerminalService.DMCChatMsgRecord dmcMsg = new TerminalService.DMCChatMsgRecord();
                dmcMsg.ex_info = exInfo;
                info = new MsgInfo();
                info.msgId = msgID;
                info.fileSize = 0;
                info.exInfo = exInfo;
                info.msgType = msgType;
                mMsgMap.put(msgID, info);
            }
        }

        // Joins folder and name with exactly one slash: "/sdcard/im" and "/sdcard/im/" both give
        // "/sdcard/im/a.jpg" for "a.jpg".
        if(localPath != null && !localPath.isEmpty()) {
            if (localPath.endsWith("/")) {
                info.fileName = localPath + localFileName;
            } else {
                info.fileName = localPath + "/" + localFileName;
            }
        }else{
            info.fileName = localFileName;
        }
        // A cached entry built from a message without exInfo cannot give a remote path.
        if(info.exInfo == null){
            return -2;
        }
        info.userData = userData;
        byte[] remotePathDecode = null;
        String fileSrcID = null;
        JSONObject exinfo;
        try {
            exinfo = new JSONObject(info.exInfo);
            // A size already learned from the message or from onFileTransStart is kept; the JSON
            // size only fills a 0.
            if(exinfo.has("file_size") && info.fileSize == 0) {
                info.fileSize = exinfo.getLong("file_size");
            }
            String remotePath;
            if(exinfo.has("remote_path")) {
                remotePath = exinfo.getString("remote_path");
                // The sender encoded the server path in Base64 in onFileTransEnd; decoding returns
                // the raw path bytes.
                if (remotePath != null && msgType < 10000) {
                    remotePathDecode = Base64.decode(remotePath, Base64.NO_WRAP);
                }
            }
            if(exinfo.has("from")) {
                fileSrcID = exinfo.getString("from");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Below 10000 the file comes from the file service; 10000 asks the UA controller instead.
        if(msgType < 10000) {
            if (remotePathDecode == null) {
                LogFile.i(tag, "remotePath not find!");
                return -2;
            }
            // Copies the decoded path into a buffer one byte longer and ends it with a zero byte
            // before handing it to startDownload.
            byte[] remotePathDecodeEx = new byte[remotePathDecode.length + 1];
            for (int i = 0; i < remotePathDecode.length; ++i) {
                remotePathDecodeEx[i] = remotePathDecode[i];
            }
            remotePathDecodeEx[remotePathDecode.length] = 0;
            // msgID again serves as the task's user ID so the transfer callbacks can find this
            // record.
            info.taskId = TApi.FS.startDownload(remotePathDecodeEx, info.fileName, msgID);
            synchronized (mMsgMapLock) {
                mMsgTaskMap.put(info.taskId, info);
            }
        }else if (msgType == 10000)
        {
            // The request names the original sender from exInfo "from" when present, else the
            // cached sender, and uses the local target path as msg.
            IMEventInfo imEventInfo = new IMEventInfo();
            imEventInfo.msgID = msgID;
            imEventInfo.msgFrom = (fileSrcID != null ? fileSrcID : info.msgFrom) ;
            imEventInfo.msgDest = mSdkImp.getLocalID();
            imEventInfo.msg = info.fileName;
            imEventInfo.msgType = msgType;
            imEventInfo.msgExtype = IMExType.FILE;
            imEventInfo.fileType = info.fileType;
            imEventInfo.duration = info.duration;
            imEventInfo.param = userData;
            imEventInfo.exInfo = info.exInfo;
            imEventInfo.sendTime = System.currentTimeMillis();
            // Sent as UA command 6, addressed to the local ID.
            mSdkImp.getUAController().sendCommand(imEventInfo.msgDest, 6, imEventInfo.msg, imEventInfo);
        }
        LogFile.i(tag, "startRecive file msgID = " + msgID + ", taskId = " + info.taskId
                            + ", fileName = " + info.fileName);
        return 0;
    }

    /**
     * 取消接收文件，如果已经开始接收，则停止
     * @param msgID
     * @return 0为成功, 负数为失败
     */
    @Override
    public int cancelRecive(long msgID){
        // Returns -1 when the message is not cached; otherwise stops its task and returns 0, even
        // if no download was ever started for it.
        int nRet = -1;
        MsgInfo info = null;
        synchronized (mMsgMapLock) {
            info = mMsgMap.get(msgID);
            if (info == null || info.msgId != msgID) {
                return nRet;
            }
        }
        TApi.FS.stopTrans(info.taskId);
        return 0;
    }
    /**
     * 获取群组控制接口
     * @return
     */
    @Override
    public TermSDKDef.IGroupController getGrouController(){
        // The group methods are implemented by this same class.
        return this;
    }

    /**
     * 获取离线消息
     * @return 获取到的消息条数
     */
    @Override
    public int getOfflineMsg(){
        // Collects all missed messages first and only then replays each one through onReviceMsg
        // marked offline, so the receipts it sends are not issued from inside the query callback.
        TerminalService.QueryMessageParam qmp  = new TerminalService.QueryMessageParam();
        final LinkedList<TerminalService.DMCChatMsgRecord> tmpList = new LinkedList<TerminalService.DMCChatMsgRecord>();
        // This query mode also marks the fetched messages as received, so a second call does not
        // return them again.
        qmp.query_mode = TerminalService.QUERYMSG_MODE_MISSED_SET_RECEIVED;
        qmp.info_handler = new TerminalService.QueryMessageParam.Handler(){
            @Override
            public int onMessageRecord(TerminalService.DMCChatMsgRecord msg_record) {
                tmpList.add(msg_record);
                return 0;
            }
        };
        // The returned count comes from DMC and can differ from the number of records actually
        // collected in tmpList.
        int nOfflinemsgCount = TApi.DMC.QueryMessage(qmp);
        LogFile.i(tag, "getOfflineMsg nOfflinemsgCount = " + nOfflinemsgCount);
        for(TerminalService.DMCChatMsgRecord msg_record : tmpList) {
            onReviceMsg(msg_record.from, msg_record.text, msg_record, true);
        }
        return nOfflinemsgCount;
    }

    /**
     * 获取当前登录用户所在的所有群
     * @return 群列表
     */
    @Override
    public IGroupInfo[] getGroupList(){
        // Returns the cached list when it is under 10 s old and non-empty; otherwise queries DMC
        // for all "chat" groups and rebuilds the cache.
        IGroupInfo[] groupList = null;
        synchronized (msgIDLock) {
            long curTime = System.currentTimeMillis();
            // Because the timestamp below is reset on every call, cache hits included, the cache
            // stays valid as long as calls keep coming less than 10 s apart.
            if (curTime - mLastUpdataGroupListTime < 10000 && mGroupList != null && mGroupList.length > 0) {
                if (curTime < mLastUpdataGroupListTime) {
                    mLastUpdataGroupListTime = curTime;
                }
                groupList = mGroupList;
            }
            // A cache miss also stamps the time before querying, so a concurrent caller in the
            // next 10 s gets the old list if one exists.
            mLastUpdataGroupListTime = curTime;
        }
        if (groupList != null) {
            return groupList;
        }

        // The query runs outside the lock, so DMC callbacks can update mGroupList while it is
        // running.
        final LinkedList<IMGroupInfoWithDMC> tmpList = new LinkedList<>();
        TerminalService.QueryGroupParam qg = new TerminalService.QueryGroupParam();
        qg.query_mode = TerminalService.QUERYGROUP_MODE_ALL;
        // Only groups of type "chat" are fetched.
        qg.group_type = "chat";
        qg.info_handler = new TerminalService.QueryGroupParam.Handler() {

            @Override
            public int onGroupInfo(TerminalService.DMCGroupInfo group_info) {
                IMGroupInfoWithDMC gInfo = new IMGroupInfoWithDMC();
                gInfo.creatorID = group_info.owner;
                gInfo.id = group_info.group_id + "";
                gInfo.name = group_info.name;
                gInfo.create_time = group_info.create_time;
                gInfo.type = group_info.type;
                gInfo.desp = group_info.desp;
                gInfo.exinfo = group_info.exinfo;
                if (group_info.member_count > 0) {
                    gInfo.members = new TermSDKDef.IMemberInfo[(int) group_info.member_count];
                    // Filling stops at the first missing member, so slots after it stay null in an
                    // array sized by member_count.
                    for (int i = 0; i < group_info.member_count && group_info.members != null
                            && i < group_info.members.length && group_info.members[i] != null; ++i) {
                        gInfo.members[i] = new TermSDKDef.IMemberInfo();
                        gInfo.members[i].id = group_info.members[i];
                        TermSDKDef.IUAController.ITermInfo termInfo = mSdkImp.getTermInfo(gInfo.members[i].id);
                        if (termInfo != null) {
                            gInfo.members[i].name = termInfo.getName();
                        }

                        if (group_info.members_info != null && group_info.members_info.length > i
                                && group_info.members_info[i] != null) {
                            gInfo.members[i].info = group_info.members_info[i];
                        }
                    }
                }
                tmpList.add(gInfo);

                return 0;
            }

        };
        // The returned status is not checked; an empty result keeps whatever list was cached
        // before.
        TApi.DMC.QueryGroups(qg);
        synchronized (msgIDLock) {
            // An empty query leaves mGroupList unchanged, so the previous list, or null, is
            // returned.
            if (tmpList.size() > 0) {
                mGroupList = new IMGroupInfoWithDMC[tmpList.size()];
                int nIndex = 0;
                IMGroupInfoWithDMC curGInfo;
                for (Iterator<IMGroupInfoWithDMC> it = tmpList.iterator(); it.hasNext(); nIndex++) {
                    curGInfo = it.next();
                    mGroupList[nIndex] = curGInfo;
                }
            }
            return mGroupList;
        }
    }

    /**
     * 加入群，暂不支持
     * @param groupID 群ID
     * @return 0成功，负数失败
     */
    @Override
    public int joinGroup(String groupID){
        return -5;
    }

    /**
     * 创建群，创建者为当前登录用户
     * @param groupID
     * @param groupName
     * @param groupDesp
     * @param members
     * @return 成功返回 IGroupInfo，失败返回null
     */
    @Override
    public IGroupInfo createGroup(String groupID, String groupName, String groupDesp, String[] members){
        // Returns null for an empty member list, a nonzero DMC result or a group not found
        // afterwards; the caller's groupID is only logged and DMC chooses the real ID.
        if(mSdkImp == null || members == null || members.length <= 0){
            return null;
        }
        IGroupInfo newGrp = null;
        LogFile.i(tag, "createGroup groupID = " + groupID + ", groupName = " + groupName
                + ", members count = " + members.length);

        TerminalService.DMCGroupInfo info = new TerminalService.DMCGroupInfo();
        // The ID is left as 0 for DMC to assign; the lookup below reads info.group_id back after
        // CreateGroup returns.
        info.group_id = 0;
        info.create_time = System.currentTimeMillis();
        info.owner = mSdkImp.getLocalID();
        info.name = groupName;
        info.type = IM_GROUP_CREATE_TYPE;
        info.desp = groupDesp;
        info.exinfo = "";
        info.member_count = members.length;
        info.members = new String[ (int)info.member_count];
        info.members_info = new String[(int)info.member_count];
        for(int i = 0; i < members.length; ++i){
            info.members[i] = members[i];
            info.members_info[i] = "";
        }

        int nRet = TApi.DMC.CreateGroup(info);
        LogFile.i(tag, "createGroup groupName = " + groupName
                + ", members count = " + members.length
                + ", ret = " + nRet);
        if(nRet != 0){
            return null;
        }else{
            // Goes through getGroupList and its 10 s cache, so the new group appears only if the
            // cache is refreshed or onGroupAdded has already inserted it.
            newGrp = getGroupInfo(info.group_id+"");
        }
        return newGrp;
    }

    /**
     * 删除群
     * @param groupID
     * @return 0成功，负数失败
     */
    @Override
    public int removeGroup(String groupID){
        // Returns -2 for an empty ID, otherwise DMC's result unchanged.
        if(mSdkImp == null || (groupID == null || groupID.isEmpty())){
            return -2;
        }
        LogFile.i(tag, "removeGroup groupID = " + groupID);
        // A non-numeric ID becomes 0 and is passed to DMC as is.
        long gID = PubFun.Num.parseLong(groupID, 0);
        int nRet = TApi.DMC.RemoveGroup(gID);
        LogFile.i(tag, "removeGroup groupID = " + groupID+ ", ret = " + nRet);
        return nRet;
    }

    /**
     * 添加群成员
     * @param groupID
     * @param memberID
     * @return 0成功，负数失败
     */
    @Override
    public int addMember(String groupID, String[] memberID){
        // Returns -2 for a missing group ID or empty member list, otherwise DMC's result.
        if(mSdkImp == null || (groupID == null || groupID.isEmpty() || memberID == null || memberID.length <= 0)){
            return -2;
        }
        LogFile.i(tag, "addMember groupID = " + groupID+ ", members count = " + memberID.length);
        long gID = PubFun.Num.parseLong(groupID, 0);
        // The member IDs are passed twice, as the ID list and as the info list.
        int nRet = TApi.DMC.SetMembersInfo(gID, memberID.length, memberID, memberID);
        LogFile.i(tag, "addMember groupID = " + groupID+ ", members count = " + memberID.length
                                + ", ret = " + nRet);
        return nRet;
    }

    /**
     * 移除群成员
     * @param groupID
     * @param memberID
     * @return
     */
    @Override
    public int removeMember(String groupID, String[] memberID){
        // Same argument checks and return codes as addMember.
        if(mSdkImp == null || (groupID == null || groupID.isEmpty() || memberID == null || memberID.length <= 0)){
            return -2;
        }
        LogFile.i(tag, "removeMember groupID = " + groupID+ ", members count = " + memberID.length);
        long gID = PubFun.Num.parseLong(groupID, 0);
        int nRet = TApi.DMC.RemoveMembers(gID, memberID.length, memberID);
        LogFile.i(tag, "removeMember groupID = " + groupID+ ", members count = " + memberID.length
                                 + ", ret = " + nRet);
        return nRet;
    }

    /**
     * 获取群信息
     * @param groupID
     * @return
     */
    @Override
    public IGroupInfo getGroupInfo(String groupID){

        // Linear search by ID text over getGroupList, so it may answer from a list up to 10 s old.
        if(groupID == null || groupID.isEmpty()){
            return null;
        }

        IGroupInfo[] grpInfo = getGroupList();
        if(grpInfo != null){
            for(IGroupInfo curGInfo : grpInfo){
                if(groupID.equals(curGInfo.id)){
                    return curGInfo;
                }
            }
        }
        return null;
    }

    /**
     * 设置群信息
     * @param groupInfo
     * @return
     */
    @Override
    public int setGroupInfo(IGroupInfo groupInfo){
        // Only an IMGroupInfo instance is accepted; its members array must be non-null and every
        // entry non-null, since each one is read.
        if(groupInfo == null ){
            return -2;
        }else{
            if(!(groupInfo instanceof TermSDKDef.IIMController.IMGroupInfo)){
                return -2;
            }
        }
        TermSDKDef.IIMController.IMGroupInfo imInfo = (TermSDKDef.IIMController.IMGroupInfo)groupInfo;
        TerminalService.DMCGroupInfo info = new TerminalService.DMCGroupInfo();
        info.group_id = PubFun.Num.parseLong(groupInfo.id, 0);
        info.create_time = imInfo.create_time;
        info.owner = groupInfo.creatorID;
        info.name = groupInfo.name;
        info.type = imInfo.type;
        info.desp = imInfo.desp;
        info.exinfo = imInfo.exinfo;
        // The member count comes from the members array, not from any stored count.
        info.member_count = groupInfo.members.length;
        info.members = new String[ (int)info.member_count];
        info.members_info = new String[(int)info.member_count];
        for(int i = 0; i < info.members.length; ++i){
            info.members[i] = groupInfo.members[i].getID();
            info.members_info[i] = groupInfo.members[i].info;
        }

        // DMC's result is ignored and 0 is always returned; changes reach the cache only through
        // onGroupInfoChange.
        TApi.DMC.SetGroupInfo(info);
        return 0;
    }

    /**
     * Life cycle of one SFTP transfer; cancelTransFile and the progress monitor read it to decide
     * whether to drop, abort or ignore a transfer.
     */
    public static class TransFileStatus
    {
        public static final int WAIT 									= 0;   		//等待传送
        public static final int START 									= 1;   		//开始传送
        public static final int TRANSMITTING 							= 2;   		//传送中
        public static final int FINISH 									= 3;   		//传送结束
        public static final int CANCEL 									= 4;   		//取消传送
        public static final int ERROR 									= 5;   		//传送出错
    }

    /**
     * One queued SFTP transfer, created by transFile and read by the worker thread and
     * MyProgressMonitor.
     */
    public static class TransFileInfo {
        /**
         * Volatile because cancelTransFile writes it on the caller's thread while the progress
         * monitor reads it on the worker thread.
         */
        public volatile int transStatus = TransFileStatus.WAIT; //当前状态
        public int transType = TransFileType.UPLOAD; //传送方式
        public String localFileName = "";
        public String remoteFileName = "";
        public String fileDesp = "";
        /**
         * Set by the worker to the server folder as seen inside the container; end() builds the
         * registered file path from it.
         */
        public String serverPathInDocker = "";
		public Object userData = null;//用户数据
    };
    /*
    文件传送， 本地文件与服务器之间通过 SFTP 交换
     */
    private class TransFileThread implements Runnable {
        /**
         * Cleared by stop(); the loop checks it only between transfers or while idle, so a running
         * transfer finishes first.
         */
        private boolean mRun = true;
        private String mServerAddr = "";
        private String mUserName = "";
        private String mPwd = "";
        private String mServerRoot = "";
        /**
         * The root actually used: the configured root, or a fixed path chosen from the form of the
         * SFTP home directory.
         */
        private String mServerRootReal = "";
        /**
         * Must be called before the thread starts; run reads these fields once when it connects.
         */
        public void init(String serverAddr, String userName, String pwd, String serverRoot)
        {
            mServerAddr = serverAddr;
            mUserName = userName;
            mPwd = pwd;
            mServerRoot = serverRoot;
        }
        /**
         * Exact string match on all four settings, which initTransFile uses to decide whether the
         * running thread can be kept.
         */
        public boolean checkConfig(String serverAddr, String userName, String pwd, String serverRoot)
        {
            if( mServerAddr.equals(serverAddr) == false )
                return false;
            if( mUserName.equals(userName) == false )
                return false;
            if( mPwd.equals(pwd) == false )
                return false;
            if( mServerRoot.equals(serverRoot) == false )
                return false;
            return true;
        };

        /**
         * Only sets the flag; the caller does not wait for the session to close.
         */
        public void stop(){
            mRun = false;
        }

        /**
         * Opens one SFTP session, makes sure the current month's folder exists, then polls
         * mTransmap, moving one transfer at a time until stopped or the SDK is released.
         */
        public void run() {
            LogFile.i(tag, "UploadFileThread start");
            JSch jsch = new JSch();
            Session session = null;
            // Stays -10 if run leaves before the normal loop exit without a JSch or SFTP
            // exception, and the finally block then reports -10.
            int nError = -10; //连接未完成时的错误码
            Channel channel = null;
            ChannelSftp ftpChannel = null;
            try {
                // "host:2222" connects to 2222; a port that does not parse, is 0 or below, or is
                // 65535 or above falls back to 22.
                String[] ipPort = mServerAddr.split(":");
                int port = 22;
                if(ipPort == null || ipPort.length < 1){
                    return;
                }else if(ipPort.length > 1){
                    port = PubFun.Num.parseInt(ipPort[1], 0);
                    if(port <= 0 || port >= 65535){
                        port = 22;
                    }
                }
                session = jsch.getSession(mUserName, ipPort[0], port);
                session.setPassword(mPwd);
                java.util.Properties config = new java.util.Properties();
                // JSch is told not to verify the server's host key, so a host missing from known
                // hosts does not make connect() fail.
                config.put("StrictHostKeyChecking", "no");
                session.setConfig(config);//必须设置
                session.connect();
                channel = session.openChannel("sftp");
                channel.connect();
                ftpChannel = (ChannelSftp) channel;
                // The ready event is raised only after both the session and the SFTP channel
                // connect.
                IMEventInfo initFinish = new IMEventInfo();
                initFinish.iMsg = 0;
                mSdkImp.getEventCallback().onIMEvent(20995, initFinish); //文件传送初始化完成

                String ftpHome = ftpChannel.getHome();
                // An empty configured root chooses between a container path and a Windows path by
                // whether the home directory starts with "/".
                if( mServerRoot != null && mServerRoot.isEmpty() == false ){
                    mServerRootReal = mServerRoot;
                }else { //如果界面没有配置存储路径，则根据服务器主目录的形式来确定
                    //主目录不以"/"开头时(Windows)使用 C:/AppServ/www/OSS/Data/，否则使用 docker 中的路径
                    mServerRootReal = ftpHome;
                    if(ftpHome.startsWith("/")){
                        mServerRootReal = "/data/ics/docker/www/html/OSS/Data/save/";
                    }else{
                        mServerRootReal = "C:/AppServ/www/OSS/Data/";
                    }
                }
                Calendar cale = Calendar.getInstance();
                int nYear = cale.get(Calendar.YEAR);
                int nMonth = cale.get(Calendar.MONTH) + 1;
                // The month folder is zero-padded, unlike sendFile's folder: month 3 gives
                // ".../<year>/03/".
                String serverPath = mServerRootReal + nYear + "/" + nMonth + "/";
                if(nMonth < 10){
                    serverPath = mServerRootReal + nYear + "/0" + nMonth + "/";
                }
                LogFile.i(tag, "UploadFileThread sftp channel open, home dir = " + mServerRootReal
                        + ", serverPath = " + serverPath);

                // stat throws when a path is missing; the year folder is created if absent and
                // then the month folder is checked.
                try{	//stat判断路径是否存在，不存在抛异常
                    SftpATTRS attrs = ftpChannel.stat(mServerRootReal);
                    if (attrs.isDir()) {
                        String pathYear = mServerRootReal + nYear + "/";
                        try{
                            ftpChannel.stat(pathYear);
                        }catch(SftpException e){
                            if(e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE){
                                ftpChannel.mkdir(pathYear);
                                ftpChannel.chmod(0777, pathYear);
                            }
                        }
                        ftpChannel.stat(serverPath);
                    }
                }catch(SftpException e){
                    // A missing root or month folder ends here and only the month folder is
                    // created; if mkdir itself fails, its exception reaches the outer catch and
                    // the thread exits with -1.
                    if(e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE){
                        ftpChannel.mkdir(serverPath);
                        ftpChannel.chmod(0777, serverPath);
                    }
                }

                long id = 0;
                TransFileInfo info = null;
                // Idle polling every 200 ms; a release flag set elsewhere also ends the loop.
                while(mRun){
                    info = null;
                    if(mRun == false || PubCfg.sdkRelease){
                        break;
                    }
                    // Picks the first map entry in HashMap order, which is not the order of
                    // transFile calls, and marks it busy while still holding the lock.
                    synchronized (mTransFileLock)
                    {
                        if( mTransmap.isEmpty() == false )
                        {
                            Iterator iter = mTransmap.entrySet().iterator(); // 获得map的Iterator
                            if( iter != null && iter.hasNext() == true){
                                Map.Entry entry = (Map.Entry) iter.next();
                                id = (Long)entry.getKey();
                                info = (TransFileInfo)entry.getValue();
                                if( info != null) {
                                    info.transStatus = TransFileStatus.TRANSMITTING;
                                }
                            }
                        }
                    }

                    // Nothing queued: wait 200 ms and check again.
                    if( info == null ){
                        PubFun.sleep(200);
                        continue;
                    }
                    String serverPathInDocker = "";
                    // On a server whose home starts with "/",
                    // "/data/ics/docker/www/html/OSS/Data/save/<year>/03/" maps to
                    // "/var/www/html/OSS/Data/save/<year>/03/"; other paths stay the same.
                    if(ftpHome.startsWith("/")){
                        if(serverPath.startsWith("/var/ics/docker/")){
                            serverPathInDocker = serverPath.replaceFirst("/var/ics/docker", "/var");
                        }else if(serverPath.startsWith("/data/ics/docker/")){
                            serverPathInDocker = serverPath.replaceFirst("/data/ics/docker", "/var");
                        }else{
                            serverPathInDocker = serverPath;
                        }
                    }else{
                        serverPathInDocker = serverPath;
                    }
                    info.serverPathInDocker = serverPathInDocker;
                    // A new monitor per transfer reports progress for this ID and can abort the
                    // copy when the status turns to CANCEL.
                    SftpProgressMonitor monitor=new MyProgressMonitor(id, ipPort[0], info, mSdkImp);
                    // An existing remote or local file of the same name is replaced.
                    int mode=ChannelSftp.OVERWRITE;
                    try {
                        if(info.transType == TransFileType.UPLOAD){
                            ftpChannel.put(info.localFileName, serverPath+info.remoteFileName, monitor, mode);
                        }else if(info.transType == TransFileType.DOWNLOAD){
                            ftpChannel.get(serverPath+info.remoteFileName, info.localFileName, monitor, mode);
                        }
                    } catch(SftpException e) {
                        // A failed copy is reported right away with -1; the loop then goes on with
                        // the next entry.
                        info.transStatus = TransFileStatus.ERROR;
                        LogFile.i(tag, "transFile SftpException " + e.toString());
                        IMEventInfo transFinish = new IMEventInfo();
                        transFinish.iMsg = -1;
                        transFinish.msgDest = info.localFileName;
                        transFinish.msgID = id;
                        transFinish.param = info.userData;
                        mSdkImp.getEventCallback().onIMEvent(20994, transFinish); //文件传送结束
                    }

                    // The entry is removed whatever the outcome, so cancelTransFile afterwards
                    // returns -2 for this ID.
                    synchronized (mTransFileLock)
                    {
                        mTransmap.remove(id);
                    }
                }
                // Reached only when the loop ends normally, in which case no error event is sent.
                nError = 0;
            } catch(JSchException e) {
                nError = -1;
                LogFile.i(tag, "UpLoadFile JSchException " + e.toString());
            } catch(SftpException e) {
                nError = -1;
                LogFile.i(tag, "UpLoadFile JSchException " + e.toString());
            }finally{
                // Both the channel and the session are closed on every exit path.
                if(ftpChannel != null) {
                    ftpChannel.disconnect();
                }
                if(session != null) {
                    session.disconnect();
                }
                // Any negative code is reported through the same event used for a successful
                // connect, with the code in iMsg.
                if( nError < 0 )
                {
                    TermSDKDef.IIMController.IMEventInfo imEventInfo = new TermSDKDef.IIMController.IMEventInfo();
                    imEventInfo.iMsg = nError;
                    mSdkImp.getEventCallback().onIMEvent(20995, imEventInfo);
                }
            }
            LogFile.i(tag, "UploadFileThread start");
        }

    };

    /**
     * 初始化文件传送模块
     * @param mode
     * @param serverAddr
     * @param userName
     * @param pwd
     * @param serverRoot
     * @return 0成功，负数失败
     */
    @Override
    public long initTransFile(int mode, String serverAddr, String userName, String pwd, String serverRoot){
        // Always returns 0; the real outcome arrives later through the init event, raised by the
        // new thread or right away when the old thread is kept.
        LogFile.i(tag, "initTransFile mode:"+mode+", serverAddr:"+serverAddr+",userName:"+userName
            + ", serverRoot:" + serverRoot);
        if( mTransFileThread != null)
        {
            // Changed settings stop the old thread and wait 100 ms before starting a new one, but
            // do not wait for the old session to close, so both can briefly poll the same queue.
            if( mTransFileThread.checkConfig(serverAddr, userName, pwd, serverRoot) == false )
            {
                mTransFileThread.stop();
                mTransFileThread = null;
                PubFun.sleep(100);
            }else{
                // Same settings: the running thread is kept and success is reported right away,
                // without checking that its session is still up.
                IMEventInfo initFinish = new IMEventInfo();
                initFinish.iMsg = 0;
                mSdkImp.getEventCallback().onIMEvent(20995, initFinish);
            }
        }
        // Starts a new thread when none exists or when the old one was just dropped.
        if( mTransFileThread == null ){
            mTransFileThread = new TransFileThread();
            mTransFileThread.init(serverAddr, userName, pwd, serverRoot);
            new Thread(mTransFileThread).start();
        }
        return 0;
    }
    /**
     * 传送文件
     * @param transType
     * @param localFileName 本地文件名，需要包含全路径
     * @param remoteFileName 远程文件名，为空时使用本地文件名
     * @param fileDesp 文件描述信息
     * @param userData 用户数据
     * @return >=0 transID  <0 表示失败
     */
    @Override
    public long transFile(int transType, String localFileName, String remoteFileName, String fileDesp, Object userData){
        // Only queues the transfer and returns its ID; -3 means initTransFile was never called or
        // the thread was released.
        if( mTransFileThread == null ){
            return -3;
        }
        long curID = 0;
        synchronized (mTransFileLock)
        {
            // Post-increment, so IDs run 0, 1, 2, … for the life of this object.
            curID = m_TransID++;
            TransFileInfo info = new TransFileInfo();
            info.transStatus = TransFileStatus.WAIT;
            info.transType = transType;
            info.localFileName = localFileName;
            // With no remote name, the last "/"-separated part of the local path is used:
            // "/sdcard/a/b.mp4" gives "b.mp4".
            if(remoteFileName != null && !remoteFileName.isEmpty()){
                info.remoteFileName = remoteFileName;
            }else {
                String[] name = localFileName.split("/");
                if (name != null && name.length > 0) {
                    info.remoteFileName = name[name.length - 1];
                }
            }
            info.fileDesp = fileDesp;
			info.userData = userData;
            mTransmap.put(curID, info);
        }
        LogFile.i(tag, "transFile transType:"+transType+", localFileName:"+localFileName
            + ", remoteFileName:"+remoteFileName+", fileDesp:"+fileDesp + ", transID:"+ curID);
        return curID;
    }

    /**
     * 取消文件发送或接收
     * @param transID
     * @return
     */
    @Override
    public long cancelTransFile(long transID){
        // Returns -2 for an unknown ID and 0 otherwise; a queued transfer is dropped, a running
        // one is flagged for the monitor to abort.
        LogFile.i(tag, "cancelTransFile transID:"+ transID);
        synchronized (mTransFileLock)
        {
            TransFileInfo tranInfo = mTransmap.get(transID);
            // Finished transfers are removed by the worker, so an ID that has already ended also
            // gives -2.
            if(tranInfo == null ){
                return -2;
            }else if(tranInfo.transStatus == TransFileStatus.FINISH
                    || tranInfo.transStatus == TransFileStatus.ERROR
                    || tranInfo.transStatus == TransFileStatus.CANCEL)
            {
                return 0;
            }else if( tranInfo.transStatus == TransFileStatus.WAIT ){
                // Still waiting: removed from the queue before the worker can take it.
                mTransmap.remove(transID);
            }else{
                // Running: the flag makes the monitor's next count() return false, which makes
                // JSch stop the copy.
                tranInfo.transStatus = TransFileStatus.CANCEL;
            }
        }
        return 0;
    }

    /**
     * JSch progress callback for one SFTP transfer: init, count and end turn into start, progress
     * and end events, and end also registers a finished file with the server over HTTP.
     */
    public static class MyProgressMonitor implements SftpProgressMonitor {
        private long mCurCount = 0;
        private long mMax = 0;
        private int mPercent = 0;
        private long mTransID = 0;
        private String mServerAddr = "";
        private TermSDKImp mSdkImp = null;
        TransFileInfo 	mTransInfo = null;
        MyProgressMonitor(long transID, String serverAddr, TransFileInfo transInfo, TermSDKImp sdkImp){
            mTransID = transID;
            mTransInfo = transInfo;
            mServerAddr = serverAddr;
            mSdkImp = sdkImp;
        }
        /**
         * JSch calls this once with the total size in max, before any data moves.
         */
        public void init(int op, String src, String dest, long max){
            mMax = max;
            mCurCount = 0;
            mPercent = 0;
            TermSDKDef.IIMController.IMEventInfo imEventInfo = new TermSDKDef.IIMController.IMEventInfo();
            imEventInfo.msgDest = mTransInfo.localFileName;
            imEventInfo.msgID = mTransID;
            imEventInfo.param = mTransInfo.userData;
            imEventInfo.msgType = 0;
            mSdkImp.getEventCallback().onIMEvent(20992, imEventInfo); //文件传送开始
            LogFile.i(tag, "SftpProgressMonitor init, mTransID:"+mTransID+",file size:"+mMax);
        }
        /**
         * JSch calls this after each chunk with that chunk's byte count; returning false makes
         * JSch stop the transfer.
         */
        public boolean count(long count){
            mCurCount += count;
            // Integer percent of the total: 500 of 2000 bytes gives 25.
            int curPercent = (int)(mCurCount  * 100/mMax);
            // An event is sent only when the whole percent changes, so at most 101 progress events
            // per file.
            if( curPercent != mPercent ) {
                mPercent = curPercent;
                TermSDKDef.IIMController.IMEventInfo progressEvent = new TermSDKDef.IIMController.IMEventInfo();
                progressEvent.iMsg = curPercent;
                progressEvent.msgID = mTransID;
                progressEvent.msg = mTransInfo.localFileName;
				progressEvent.param = mTransInfo.userData;
                mSdkImp.getEventCallback().onIMEvent(20993, progressEvent); //文件传送进度
                LogFile.i(tag, "SftpProgressMonitor onFileTransing, mTransID:" + mTransID);
            }
            //判断传送是否被取消
            if( mTransInfo.transStatus != TransFileStatus.CANCEL ) {
                // Pauses 1 ms per chunk before letting JSch go on.
                PubFun.sleep(1);
                return true;
            }
            return false;
        }
        /**
         * Success needs every expected byte counted; an aborted or short transfer reports -1 and
         * skips the server registration.
         */
        public void end(){
            TermSDKDef.IIMController.IMEventInfo transFinish = new TermSDKDef.IIMController.IMEventInfo();
            if( mCurCount == mMax )
            {
                transFinish.iMsg = 0;
            }else
            {
                transFinish.iMsg = -1;
            }
            if( mCurCount == mMax )
            {
                // Registration needs the concrete UAController for its local ID and HTTP helper;
                // with another implementation, the result stays 0.
                TermSDKDef.IUAController iua = mSdkImp.getUAController();
                if (iua instanceof UAController) {
                    UAController ua = (UAController) iua;
                    String ossAddr = mServerAddr;
                    if( mServerAddr.indexOf(":") > 0 ){
                        ossAddr = mServerAddr.substring(0, mServerAddr.indexOf(":"));
                    }
                    //上传成功
                    Date now = new Date();
                    // The "%20" in the pattern is literal text, giving an already URL-encoded
                    // space between date and time.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss");
                    String strEndRec = formatter.format(now);
                    Date startRec = new Date();
                    // The start time is ten minutes before now, so the registered record spans the
                    // ten minutes ending at the upload's end.
                    startRec.setTime(now.getTime() - 10*60*1000);
                    String strStartRec = formatter.format(startRec);
                    String httpMsg;
                    // The same local ID is sent as id, console_id and recorder_id, and
                    // file_path_name joins the container folder with the remote file name.
                    httpMsg = "http://" + ossAddr + "/OSS/ITerm/add_recfile?id=" + ua.getLocalID()
                            +  "&console_id=" + ua.getLocalID()
                            +  "&recorder_id=" + ua.getLocalID()
                            + "&file_path_name=" + mTransInfo.serverPathInDocker+ mTransInfo.remoteFileName
                            + "&file_name=" + mTransInfo.remoteFileName
                    +"&stime=" + strStartRec
                            +"&etime=" + strEndRec;

                    // Any response other than JSON with "code" 200 turns this successful transfer
                    // into a failure code.
                    String result = ua.SendHttpToOSS(httpMsg);
                    if (result != null && result.isEmpty() == false) {
                        JSONObject jobj;
                        try {
                            jobj = new JSONObject(result);
                            if( jobj.has("code") ){
                                int nRet = jobj.getInt("code");
                                // Code 200 means registered; any other code is shifted below -1000
                                // so it cannot be mistaken for the transfer codes.
                                if( nRet == 200 ){
                                    transFinish.iMsg = 0;
                                }else
                                {
                                    // Positive codes become negative and drop by 1000 (404 gives
                                    // -1404); zero or negative codes just drop by 1000 (-5 gives
                                    // -1005).
                                    if( nRet > 0 ){
                                        nRet = nRet*(-1) - 1000;
                                    }else{
                                        nRet = nRet - 1000;
                                    }
                                    transFinish.iMsg = nRet;
                                }
                            }else{
                                // JSON without "code" gives -3, unparsable JSON -4, and an empty
                                // or null response -2.
                                transFinish.iMsg = -3;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            transFinish.iMsg = -4;
                        }
                    } else
                    {

                        transFinish.iMsg = -2;
                    }
                }
            }
            // The end event carries the local file name and the transfer ID, the same ID transFile
            // returned.
            transFinish.msgDest = mTransInfo.localFileName;
            transFinish.msgID = mTransID;
			transFinish.param = mTransInfo.userData;
            mSdkImp.getEventCallback().onIMEvent(20994, transFinish); //文件传送结束
            LogFile.i(tag, "SftpProgressMonitor end, mTransID:"+mTransID);
        }
    }

    /**
     * Receives DMC callbacks: chat messages go to onReviceMsg, and group changes keep mGroupList
     * in step before the client is notified.
     */
    public class MyDMCEventHandler implements TerminalService.DMCEventHandler{

        @Override
        public void onReceiveMessage(TerminalService.DMCChatMsgRecord message) {
            // A live message is handled like a replayed one, only with isOffLineMsg false.
            if(message == null){
                return;
            }
            onReviceMsg(message.from, message.text, message, false);
        }

        @Override
        public void onGroupAdded(TerminalService.DMCGroupInfo group_info, boolean bySelf) {
            // Builds the group from the callback data, then replaces the cached entry with the
            // same ID or appends it.
            LogFile.i(tag, "onGroupAdded " + group_info.group_id);
            //同步本地群列表
            IMEventInfo imEventInfo = new IMEventInfo();
            imEventInfo.msgType = 1;
            imEventInfo.sMsg = ""+group_info.group_id;
            IMGroupInfoWithDMC gInfo = new IMGroupInfoWithDMC();
            gInfo.creatorID = group_info.owner;
            gInfo.id = group_info.group_id + "";
            gInfo.name = group_info.name;
            gInfo.create_time = group_info.create_time;
            gInfo.type = group_info.type;
            gInfo.desp = group_info.desp;
            gInfo.exinfo =group_info.exinfo;
            if(group_info.member_count > 0) {
                // Same member copy as getGroupList: it stops at the first null member, leaving
                // later slots null.
                gInfo.members = new TermSDKDef.IMemberInfo[(int)group_info.member_count];
                for (int i = 0; i < group_info.member_count && group_info.members != null
                        && i < group_info.members.length && group_info.members[i] != null; ++i) {
                    gInfo.members[i] = new TermSDKDef.IMemberInfo();
                    gInfo.members[i].id = group_info.members[i];
                    TermSDKDef.IUAController.ITermInfo termInfo = mSdkImp.getTermInfo(gInfo.members[i].id);
                    if(termInfo != null){
                        gInfo.members[i].name = termInfo.getName();
                    }

                    if(group_info.members_info != null && group_info.members_info.length > i
                            && group_info.members_info[i] != null) {
                        gInfo.members[i].info = group_info.members_info[i];
                    }
                }
            }
            // Edited under the same lock getGroupList uses, so a reader never sees a half-built
            // array.
            synchronized (msgIDLock) {
                boolean bFind = false;
                if (mGroupList != null) {
                    for (int index = 0; index < mGroupList.length; ++index) {
                        if (imEventInfo.sMsg.equals(mGroupList[index].id)) {
                            mGroupList[index] = gInfo;
                            bFind = true;
                            break;
                        }
                    }
                }
                // A new group is appended by building an array one longer; a caller still holding
                // the old array keeps the old contents.
                if (bFind != true) {
                    int nListSize = 1;
                    if (mGroupList != null) {
                        nListSize += mGroupList.length;
                    }
                    IMGroupInfoWithDMC[] newList = new IMGroupInfoWithDMC[nListSize];
                    int nIndex = 0;
                    if (mGroupList != null) {
                        for (IMGroupInfoWithDMC curGInfo : mGroupList) {
                            newList[nIndex] = curGInfo;
                            nIndex++;
                        }
                    }
                    newList[nIndex] = gInfo;
                    mGroupList = newList;
                }
            }
            mSdkImp.getEventCallback().onIMEvent(21248, imEventInfo); //加入群
        }

        @Override
        public void onGroupRemove(long group_id) {
            // Removes the group from the cache if present and always raises the removal event,
            // even for a group not cached.
            LogFile.i(tag, "onGroupRemove " + group_id);
            //同步本地群列表
            IMEventInfo imEventInfo = new IMEventInfo();
            imEventInfo.msgType = 1;
            imEventInfo.sMsg = ""+group_id;
            synchronized (msgIDLock) {
                int bFindIndex = -1;
                if (mGroupList != null) {
                    for (int index = 0; index < mGroupList.length; ++index) {
                        if (imEventInfo.sMsg.equals(mGroupList[index].id)) {
                            bFindIndex = index;
                            break;
                        }
                    }
                }
                // Copies every entry except the removed one into an array one shorter.
                if (bFindIndex >= 0 && bFindIndex < mGroupList.length) {
                    int nListSize = mGroupList.length - 1;
                    if( nListSize > 0 ) {
                        IMGroupInfoWithDMC[] newList = new IMGroupInfoWithDMC[nListSize];
                        int nIndex = 0;
                        for (int i = 0; i < mGroupList.length; ++i) {
                            if (i != bFindIndex) {
                                newList[nIndex] = mGroupList[i];
                                nIndex++;
                            }
                        }
                        mGroupList = newList;
                    }else
                    {
                        // Removing the last group sets the cache to null, not to an empty array.
                        mGroupList = null;
                    }
                }
            }
            mSdkImp.getEventCallback().onIMEvent(21249, imEventInfo); //群被删除
        }

        @Override
        public void onGroupInfoChange(TerminalService.DMCGroupInfo goup_info) {
            // Only groups already cached are updated; a change for an unknown group is passed to
            // the client but not added to the cache.
            LogFile.i(tag, "onGroupInfoChange " + goup_info.group_id);
            //同步本地群列表
            IMEventInfo imEventInfo = new IMEventInfo();
            imEventInfo.msgType = 1;
            imEventInfo.sMsg = ""+goup_info.group_id;

            IMGroupInfoWithDMC gInfo = new IMGroupInfoWithDMC();
            gInfo.creatorID = goup_info.owner;
            gInfo.id = goup_info.group_id + "";
            gInfo.name = goup_info.name;
            gInfo.create_time = goup_info.create_time;
            gInfo.type = goup_info.type;
            gInfo.desp = goup_info.desp;
            gInfo.exinfo =goup_info.exinfo;
            if(goup_info.member_count > 0) {
                gInfo.members = new TermSDKDef.IMemberInfo[(int)goup_info.member_count];
                for (int i = 0; i < goup_info.member_count && goup_info.members != null
                        && i < goup_info.members.length && goup_info.members[i] != null; ++i) {
                    gInfo.members[i] = new TermSDKDef.IMemberInfo();
                    gInfo.members[i].id = goup_info.members[i];
                    TermSDKDef.IUAController.ITermInfo termInfo = mSdkImp.getTermInfo(gInfo.members[i].id);
                    if(termInfo != null){
                        gInfo.members[i].name = termInfo.getName();
                    }
                    if(goup_info.members_info != null && goup_info.members_info.length > i
                            && goup_info.members_info[i] != null) {
                        gInfo.members[i].info = goup_info.members_info[i];
                    }
                }
            }
            // Replaced in place inside the existing array, so callers holding that array see the
            // change.
            synchronized (msgIDLock) {
                if (mGroupList != null) {
                    for (int index = 0; index < mGroupList.length; ++index) {
                        if (imEventInfo.sMsg.equals(mGroupList[index].id)) {
                            mGroupList[index] = gInfo;
                            break;
                        }
                    }
                }
            }
            mSdkImp.getEventCallback().onIMEvent(21250, imEventInfo); //群信息变化
        }
    }

    /**
     * Empty subclass, so the group objects built from DMC data have their own type.
     */
    public class IMGroupInfoWithDMC extends IMGroupInfo{
    }

    /**
     * File-service callbacks for uploads and downloads started by sendFile and startRecive; each
     * looks up the cached MsgInfo by the task's user ID first, then by task ID.
     */
    public class MyFileTransEventHandler implements TerminalService.FileTransEventHandler{


        /** Called when a file transmission task starts.
         * @param taskId File transmission task ID
         * @param size_total File size that need to transmission
         */
        @Override
        public void onFileTransStart(long taskId, int size_total){
            LogFile.i(tag, "onFileTransStart, taskId " + taskId
                    + ", size_total = " + size_total);
            // Task ID 0 or an unknown task is only logged, with no event raised.
            TerminalService.FILETRANS_TASK tsk = TApi.FS.getTransInfo(taskId);
            if(tsk == null || taskId == 0){
                LogFile.i(tag, "onFileTransStart, no find taskId " + taskId);
                return;
            }
            //查找缓存的文件信息
            MsgInfo info = null;
            synchronized (mMsgMapLock) {
                // The user ID is the msgID given when the task started, so the message map is
                // checked first; the task map covers entries the message map no longer holds.
                info = mMsgMap.get(tsk.userId);
                if (info == null) {
                    info = mMsgTaskMap.get(tsk.taskId);
                }

                // The size reported by the task replaces the cached size, so later percents use
                // the real total.
                if(info != null && info.fileSize != size_total){
                    LogFile.i(tag, "onFileTransStart, taskId " + taskId
                            + ", size_total = " + size_total + ", info fileSize" + info.fileSize);
                    info.fileSize = size_total;
                }
            }
            //发送文件传输开始事件
            TermSDKDef.IIMController.IMEventInfo imEventInfo = new TermSDKDef.IIMController.IMEventInfo();
            imEventInfo.msgDest = tsk.localFilename;
            // Without a cached record the event falls back to the task's user ID, no user data and
            // msgType 0.
            imEventInfo.msgID = (info != null ? info.msgId : tsk.userId);
            imEventInfo.param = (info != null ? info.userData : null);
            imEventInfo.msgType = (info != null ? info.msgType : 0);
            mSdkImp.getEventCallback().onIMEvent(20992, imEventInfo);
            LogFile.i(tag, "onFileTransStart, taskId " + taskId + ", msgID = " + imEventInfo.msgID);
        }

        /** Called when a file transmission task ends.
         * @param taskId File transmission task ID
         * @param err_code error code of the task
         */
        @Override
        public void onFileTransEnd(long taskId, int err_code){
            // A download end is only passed on; an upload end also sends the file message with the
            // server path, or stores it as a record for an offline upload.
            LogFile.i(tag, "onFileTransEnd, taskId " + taskId + ", err_code = " + err_code);
            TerminalService.FILETRANS_TASK tsk  = TApi.FS.getTransInfo(taskId);
            if(tsk == null){
                return;
            }
            IMEventInfo imEventInfo = new IMEventInfo();
            imEventInfo.iMsg = err_code;
            imEventInfo.msgDest = tsk.localFilename;
            imEventInfo.msgID = tsk.userId;
            MsgInfo info = null;
            synchronized (mMsgMapLock) {
                // Same two-step lookup as the other callbacks; the task-map entry is then removed,
                // while the message-map entry stays for later cancelSend or startRecive calls.
                info = mMsgMap.get(tsk.userId);
                if (info == null) {
                    info = mMsgTaskMap.get(tsk.taskId);
                }
                if(info != null){
                    imEventInfo.param = info.userData;
                    imEventInfo.msgType = info.msgType;
                    imEventInfo.msgID = info.msgId;
                }
                mMsgTaskMap.remove(tsk.taskId);
            }
            // err_code goes to the client unchanged in iMsg.
            if(tsk.type == TerminalService.FILETRANS_TASK_TYPE_DOWNLOAD){
                mSdkImp.getEventCallback().onIMEvent(20994, imEventInfo);
            }else if(tsk.type == TerminalService.FILETRANS_TASK_TYPE_UPLOAD) {
                if(info != null){
                    //发送文件消息
                    JSONObject exinfo = new JSONObject();
                    // info is known non-null here, so the cached msgID is always used.
                    long msgID = (info != null ? info.msgId : tsk.userId);
                    try {
                        String file_name = "";
                        // Only the last "/"-separated part is sent as the file name, while
                        // "local_path" carries the full path.
                        String[] srcName = info.fileName.split("[/]+");
                        if (srcName != null && srcName.length > 0) {
                            file_name = file_name + srcName[srcName.length -1 ];
                        }
                        exinfo.put("file_name", file_name);
                        exinfo.put("file_size", info.fileSize );
                        exinfo.put("file_type", getFileTypeStr(info.fileType) );
                        exinfo.put("duration", info.duration);

                        exinfo.put("from", info.fromID);
                        exinfo.put("id", ""+msgID);

                        exinfo.put("local_path", info.fileName);
                        // The server path travels Base64-encoded; startRecive decodes it and
                        // passes the bytes to startDownload.
                        String pathInFSB64 = Base64.encodeToString(info.remotePath.getBytes(), Base64.DEFAULT);
                        exinfo.put("remote_path", pathInFSB64);

                        exinfo.put("desp", info.msgDesp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogFile.i(tag, "sendTextMsg JSONObject excption + " + e.toString());
                    }
                    // Live uploads are sent now; offline uploads are written as a stored record
                    // dated with the caller's original send time.
                    if( info.uploadOfflineMsg == false) {
                        // Any msgType other than 1 is treated as a direct message to the
                        // destination terminal.
                        if (info.msgType != 1) {
                            long hTerm = mSdkImp.getTermHandleById(info.destID);
                            TApi.Terminal term = new TApi.Terminal();
                            term.setHandle(hTerm);
                            TApi.DMC.SendMessage(term, "im_data_file", exinfo.toString(), IMExType.FILE);
                        } else {
                            long groupid = PubFun.Num.parseLong(info.destID, 0);
                            TApi.DMC.SendGroupMessage(groupid, "im_data_file", exinfo.toString(), IMExType.FILE);
                        }
                    }else{
                        // Stored with ex_type FILE and the text "im_data_file", the same shape a
                        // live file message has.
                        TerminalService.DMCChatMsgRecord dmcMsg[] = new TerminalService.DMCChatMsgRecord[1];
                        dmcMsg[0] = new TerminalService.DMCChatMsgRecord();
                        dmcMsg[0].msg_id = msgID;
                        dmcMsg[0].send_time = info.sendTime;
                        dmcMsg[0].from = info.fromID;
                        dmcMsg[0].to_term = info.destID;
                        dmcMsg[0].to_group = 0;
                        dmcMsg[0].text = "im_data_file";
                        dmcMsg[0].ex_info = exinfo.toString();
                        dmcMsg[0].ex_type = IMExType.FILE;
                        dmcMsg[0].state = 0;
                        //此处保存消息到数据库
                        int nRet = TApi.DMC.SaveMessageRecords(1, dmcMsg);
                    }
                }

                // For an upload with no cached record, no file message is sent but the end event
                // is still raised.
                mSdkImp.getEventCallback().onIMEvent(20994, imEventInfo);
                LogFile.i(tag, "onFileTransEnd, taskId " + taskId + ", msgID = " + imEventInfo.msgID);
            }
        }

        /** Called periodically to notify current transmission progress.
         * @param taskId File transmission task ID
         * @param size_transed Size that has been transmited (in bytes)
         */
        @Override
        public void onFileTransing(long taskId, int size_transed){
            // Progress is reported in percent of the cached size; with no record or a size of 0,
            // iMsg stays at its default.
            LogFile.i(tag, "onFileTransing, taskId " + taskId + ", size_transed = " + size_transed);
            TerminalService.FILETRANS_TASK tsk  = TApi.FS.getTransInfo(taskId);
            if(tsk == null){
                return;
            }
            IMEventInfo progressEvent = new IMEventInfo();
            MsgInfo info = null;
            synchronized (mMsgMapLock) {
                info = mMsgMap.get(tsk.userId);
                if (info == null) {
                    info = mMsgTaskMap.get(tsk.taskId);
                }
                if(info != null){
                    progressEvent.param = info.userData;
                    progressEvent.msgType = info.msgType;
                }
            }
            if(info != null && info.fileSize > 0) {
                // Multiplied as long so large files do not overflow: 15,000,000 of 60,000,000
                // bytes gives 25.
                progressEvent.iMsg = (int)(size_transed * 100L / info.fileSize);
            }
            progressEvent.msgID = (info != null ? info.msgId : tsk.userId);
            progressEvent.msg = tsk.localFilename;
            mSdkImp.getEventCallback().onIMEvent(20993, progressEvent);

            LogFile.i(tag, "onFileTransing, taskId " + taskId + ", msgID = " + progressEvent.msgID);
        }
    };

    /**
     * Maps file-type numbers 0–8 to the names used in exInfo "file_type"; any other number gives
     * "file".
     */
    public String getFileTypeStr(int fileType){
        String sFileType = "file";
        switch(fileType){
            case 0:sFileType = "text";break;
            case 1:sFileType = "image";break;
            case 2:sFileType = "audio";break;
            case 3:sFileType = "video";break;
            case 4:sFileType = "file";break;
            case 5:sFileType = "location";break;
            case 6:sFileType = "cmd";break;
            case 7:sFileType = "application";break;
            case 8:sFileType = "other";break;
        }
        return sFileType;
    }

    /**
     * Inverse of getFileTypeStr; a null, empty or unknown name gives 4, the number for "file".
     */
    public int  getFileType(String sFileType){
        int nFileType = 4;
        if(sFileType == null || sFileType.isEmpty()){
           return nFileType;
        }
        if(sFileType.equals("text")){nFileType = 0;}
        else if(sFileType.equals("image")){nFileType = 1;}
        else if(sFileType.equals("audio")){nFileType = 2;}
        else if(sFileType.equals("video")){nFileType = 3;}
        else if(sFileType.equals("file")){nFileType = 4;}
        else if(sFileType.equals("location")){nFileType = 5;}
        else if(sFileType.equals("cmd")){nFileType = 6;}
        else if(sFileType.equals("application")){nFileType = 7;}
        else if(sFileType.equals("other")){nFileType = 8;}

        return nFileType;
    }
}
