/*
 * Defines the SDK's public contract: a factory for the implementation, shared integer constant
 * tables, and one controller interface per component (config, app state, user agent, conference,
 * media, PoC, group, map, IM, audio, video) together with the event-code and event-info classes
 * each one uses. Events from every component go to one IEventCallback, which has a method per
 * component; each gets an int code and an EventInfo or a subclass of it. Each component's event
 * codes start at its own START_CODE, a multiple of 1024 (4, 8, 12, 16, 20 or 24 times 1024), and
 * every code shown stays under 1024 above its start, so codes from different components never
 * collide. Return codes follow SDKRet: zero is success and failures are negative, with component
 * classes extending it to add codes. The real logic is in LogicState, a bit mask of LogicStateCode
 * flags that TermInfoImp keeps as a terminal's media state.
 */
package ics.termsdk;

import android.view.View;

public class TermSDKDef {
    public final static String version = "3.0.20";

    /**
     * Each call constructs a new TermSDKImp, so two calls give two separate instances rather than
     * a shared singleton. Callers see it through the TermSDKBase type.
     */
    public static TermSDKBase createSDKInstance(){
        return  new TermSDKImp();
    }

    // media type definition. support any combine of following media type
    public static class MediaType{
        /**
         * Apart from MT_NONE, each value is a distinct single bit, so values combine with OR or
         * plus. For example, audio with video is 0x2 | 0x1 = 0x3, which is the value
         * LogicState.isTalk checks for its combined case.
         */
        public static final int MT_NONE = 0;            // non-media type
        public static final int MT_VIDEO = 0x1;         // video media type
        public static final int MT_AUDIO = 0x2;         // audio media type
        public static final int MT_DATA = 0x4;          // transparent data
        public static final int MT_APP = 0x8;           // application defined
        public static final int MT_CONTROL = 0x10;      // control flow data
    }

    // video codec type
    public static class VideoCodec{
        /**
         * These are plain enumerated codes, not flags. A codec value cannot be combined with
         * another one.
         */
        public static final int CODEC_NONE = 0;         // non-video type
        public static final int CODEC_H264 = 1;
        public static final int CODEC_H265 = 2;
    }
    // audio codec type
    public static class AudioCodec{
        /**
         * The values are not contiguous: 4 and 5 are not defined here. Don't use a codec value as
         * a dense array index or loop bound.
         */
        public static final int CODEC_NONE = 0;
        public static final int CODEC_PCMU = 1;
        public static final int CODEC_AAC = 2;
        public static final int CODEC_G729 = 3;
        public static final int CODEC_AMR = 6;
        public static final int CODEC_OPUS = 7;
    }
    // record type
    public static class RecTaskType{
        /**
         * Plain selector values 0 to 2, not bit flags. A record task is one of these kinds at a
         * time.
         */
        public static final int SURVEIL = 0;	// record surveil packet
        public static final int CONF = 1;		// record conference packet
        public static final int TALK =2;		// record talk packet
    }
    // SDK return value
    public static class SDKRet{
        /**
         * Zero is success and every failure is negative. Subclasses add further codes: UARet adds
         * -1000 to -1004 and ConfRet adds WAIT = -10. A caller that treats any negative value as
         * failure will also treat ConfRet.WAIT as failure, so compare with the named constants
         * when a component can return WAIT.
         */
        public static final int OK = 0;                 // success
        public static final int ERR = -1;               // operation failure
        public static final int ERR_PARAM = -2;         // invalid param
        public static final int ERR_NOT_INIT = -3;      // SDK not initialized
        public static final int ERR_SDK = -4;			// SDK exception
        public static final int ERR_NOCOMPLETE = -5;	// SDK not complete
        public static final int ERR_ID_FIND_FAIL = -6;	// find ID failure
        public static final int ERR_EXCEPTION = -7;		// SDK exception
    }

    // EVENT CODE definition
    public static class EventCode{
        /**
         * The per-component event-code classes extend this one, so ERROR (-1) is also reachable as
         * UAEventCode.ERROR, ConfEventCode.ERROR and so on. It sits below every START_CODE range,
         * so it can't be mistaken for a component event.
         */
        public static final int ERROR = -1;         // event error
    }

    // common component status definition
    public static class State{
        /**
         * Generic lifecycle values that ConfState and PoCGroupState inherit without adding any
         * values of their own.
         */
        public static final int IDLE = 0;           // idle
        public static final int INIT = 1;           // initialize
        public static final int RUN = 2;            // runing
        public static final int RELEASE = 3;        // release
    }

    // event callback
    public interface IEventCallback{
        void onConfigEvent(int iEvent, EventInfo pInfo);
        void onUAEvent(int iEvent, EventInfo pInfo);
        void onIMEvent(int iEvent, EventInfo pInfo);
        void onMarshalEvent(int iEvent, EventInfo pInfo);
        void onMapEvent(int iEvent, EventInfo pInfo);
        void onPoCEvent(int iEvent, EventInfo pInfo);
        void onAppStateEvent(int iEvent, EventInfo pInfo);
        void onMediaEvent(int iEvent, EventInfo pInfo);
        void onConfEvent(int iEvent, EventInfo pInfo);
        void onVideoEvent(int iEvent, EventInfo pInfo);
        void onAudioEvent(int iEvent, EventInfo pInfo);
    }

    /**
     * The base payload for every event: iMsg and iMsgEx default to 0 and sMsg defaults to null.
     * Subclasses add their fields on top of these three.
     */
    public static class EventInfo{
        public int iMsg = 0;
        public String sMsg;
        public int iMsgEx = 0;
    }

    /**
     * The string fields start as empty strings rather than null, so a DevInfo that was never
     * filled can still be compared or printed without a null check.
     */
    public static class DevInfo{
        public String devId = "";
        public String devName = "";
        public String devDesp = "";
    }

    /**
     * Global SDK settings. sendCommand is a generic escape hatch: it takes an int command code, a
     * long and two untyped objects, and what it does with them is decided by the implementation.
     */
    public interface IConfigController {
        int setLogLevel(boolean enable);
        void setLocalAddr(String addr);
        int setStorePath(String path);
        int sendCommand(int cmdCode, long param1, Object param2, Object userData);
    }

    /**
     * Lifecycle hooks that host code forwards to the SDK. onCreate takes two untyped parameters
     * and the other three take none.
     */
    public interface IAppStateController {
        void onCreate(Object param1, Object param2);
        void onResume();
        void onSuspend();
        void onDestroy();
    }

    public interface IUAController {
        /**
         * Like any interface field, this is implicitly public static final. Its value, -10000,
         * lies outside every SDKRet and UARet code defined here, so it can't be confused with a
         * return code.
         */
        int EXDEV_VALUE_ERR = -10000;

        /**
         * Holds one terminal's media and session state as an int bit mask built from
         * LogicStateCode flags. It starts at 0, which equals FREE. Nothing here synchronizes
         * access, so concurrent setState calls on the same instance are not coordinated.
         */
        class LogicState{
            private int state = 0;

            /**
             * Returns the masked bits, not a boolean. For example, if the state is 0x0120 then
             * getState(IS_AUDIO_TALK = 0x20) returns 0x20 and getState(IS_VIDEO_TALK = 0x10)
             * returns 0. Passing several flags ORed together returns whichever of them are set, so
             * test the result against zero or against the exact combination.
             */
            public int getState(int code){
                return state & code;
            }

            /**
             * Adding ORs the flags in. Removing clears them with AND NOT, except that ALL resets
             * the whole int to 0 and so also clears any bits above 0xFFFF. Example: from state
             * 0x0130, setState(IS_VIDEO_TALK, false) gives 0x0120, and setState(IS_IN_VIDEO_CONF,
             * true) on that gives 0x0120 again because the bit is already set. The method returns
             * the updated mask.
             */
            public int setState(int code, boolean add_state){
                if(add_state) state |=  code;
                else{
                    if(code == LogicStateCode.ALL) state = 0;
                    else state &= ~code;
                }
                return state;
            }

            /**
             * This is true whenever any bit at all is set, so surveil, listen, talk or any
             * conference-type bit each count as connected. It compares with LogicStateCode.FREE,
             * which is 0.
             */
            public boolean isConnected(){
                return state != LogicStateCode.FREE;
            }

            // any of the conference / group / broadcast states
            public boolean isInConf(){
                // 0xF00 is exactly IS_IN_VIDEO_CONF | IS_IN_AUDIO_CONF | IS_IN_AUDIO_GROUP |
                // IS_IN_AUDIO_BROADCAST (0x100 + 0x200 + 0x400 + 0x800). Any new flag placed in
                // that nibble would also count as being in a conference.
                return (state & 0xF00)!=0;
            }

            /**
             * Checks the two talk bits together as an exact pair rather than testing one bit. With
             * both audio and video talk set, MT_AUDIO and MT_VIDEO each return false and only
             * MT_AUDIO + MT_VIDEO (3) returns true. Any other mediaType, such as MT_DATA, returns
             * false.
             */
            public boolean isTalk(int mediaType){
                if (mediaType == TermSDKDef.MediaType.MT_AUDIO){
                    // The masked state must be exactly 0x20. For example, state 0x0030 masks to
                    // 0x30, which fails this test because video is also active.
                    if ((state & (LogicStateCode.IS_AUDIO_TALK+LogicStateCode.IS_VIDEO_TALK))
                            ==LogicStateCode.IS_AUDIO_TALK)
                        return true;
                }else if (mediaType == TermSDKDef.MediaType.MT_VIDEO){
                    // The mirror of the audio case: the masked state must be exactly 0x10, meaning
                    // video is set and audio is clear.
                    if ((state & (LogicStateCode.IS_AUDIO_TALK+LogicStateCode.IS_VIDEO_TALK))
                            == LogicStateCode.IS_VIDEO_TALK)
                        return true;
                }else if (mediaType == TermSDKDef.MediaType.MT_AUDIO + TermSDKDef.MediaType.MT_VIDEO){
                    // Plus acts as OR here because the two flags are disjoint bits, so the target
                    // is 0x30: both talk bits must be set.
                    if ((state & (LogicStateCode.IS_AUDIO_TALK+LogicStateCode.IS_VIDEO_TALK))
                            == (LogicStateCode.IS_AUDIO_TALK + LogicStateCode.IS_VIDEO_TALK))
                        return true;
                }
                // Reached for a mediaType outside the three handled values, and when the talk bits
                // don't match the requested combination exactly.
                return false;
            }
        }

        /**
         * Single-bit flags grouped by nibble: 0x000F for surveil and listen in both directions,
         * 0x0030 for talk, and 0x0F00 for the conference-type states that isInConf tests. ALL
         * spans the low 16 bits and is special-cased by setState. The fields are static but not
         * final, and LogicState reads them at each call.
         */
        class LogicStateCode{
            public static int FREE = 0x0000;
            public static int IS_SURVEIL = 0x0001;          // app is surveil
            public static int IS_SURVEILED = 0x0002;        // app is surveiled
            public static int IS_LISTEN = 0x0004;           // app is listen
            public static int IS_LISTENED = 0x0008;         // app is listened
            public static int IS_VIDEO_TALK = 0x0010;       // app is video talk
            public static int IS_AUDIO_TALK = 0x0020;       // app is audio talk
            public static int IS_IN_VIDEO_CONF = 0x0100;    // app in video conference
            public static int IS_IN_AUDIO_CONF = 0x0200;    // app in audio conference
            public static int IS_IN_AUDIO_GROUP = 0x0400;   // in audio group
            public static int IS_IN_AUDIO_BROADCAST = 0x0800;// in audio broadcadst
            public static int ALL = 0xFFFF;                 // all state
        }

        /**
         * Sensor selectors in two ranges. Helmet sensors run from 0 to 4 and wristband values from
         * 100 to 103. Each MAX is the last value plus one (5 and 104), so a range check is first
         * <= type < MAX, for example 0 <= t < HELMET_MAX.
         */
        class ExDevType{
            public static final int HELMET_PRESSURE = 0; //安全压力(千帕)
            public static final int HELMET_CH4 = 1;     //可燃气体(±XX%LEL)
            public static final int HELMET_TEMP = 2;    //温度(℃)
            public static final int HELMET_VOC = 3;     //VOC(PPM)
            public static final int HELMET_CO = 4;      //CO(PPM)
            public static final int HELMET_MAX = 5;  	//最大值

            public static final int GUTBAND_DEV = 100;			//手环
            public static final int GUTBAND_HEART_RATE = 101;	//手环心率
            public static final int GUTBAND_BLOOD_OXYGEN = 102; //手环血氧
            public static final int GUTBAND_BLOOD_PRESSURE = 103;//血压
            public static final int GUTBAND_MAX = 104;			//最大值

        }

        /**
         * Codes run from 12288 (12 * 1024) for LOGIN to 12309 for LOCATION_RESP, in consecutive
         * steps of 1. A new code should take 12*1024 + 22 or later and stay below 13 * 1024, so it
         * doesn't reach the next range.
         */
        class UAEventCode extends EventCode{
            public final static int START_CODE = 12*1024;//用户代理组件事件起始index

            public final static int LOGIN = 12*1024+0;
            public final static int LOGIN_FAIL = 12*1024+1;
            public final static int LOGOUT = 12*1024+2;
            public final static int LOGOUT_FAIL = 12*1024+3;

            public final static int NODE_UPDATED = 12*1024+4;
            public final static int NODE_CHANGE = 12*1024+5;

            public final static int CMD =12*1024+6;
            public static final int CMS_AVAILABLE = 12*1024+7;
            public static final int CMS_UNAVAILABLE = 12*1024+8;
            public static final int DCS_AVAILABLE = 12*1024+9;
            public static final int DCS_UNAVAILABLE = 12*1024+10;

            public static final int EXDEV_CHANGE =12*1024+11;//外接设备变化   value(EXDEV_TYPE)，szMsg(传感器值)
            public static final int EXDEV_LIST_CHANGE =12*1024+12;//外接设备列表变化  szMsg(设备列表txt )

            public static final int MESH_QUALITY_TABLE = 12*1024+13;//mesh quality  szMsg(值,txt )
            public static final int MESH_ENABLE = 12*1024+14; // eMsg: 00 关闭成功 ；11 开启成功 ；10:关闭失败 ；01:开启失败
            public static final int MESH_ENABLE_RESULT = 12*1024+15; //mesh设置结果  eMsg:01,00  生效的mesh配置结果 [地址生效结果，参数生效结果]
            public static final int MESH_GLOBAL_CONFIG_GET_RESULT = 12*1024+16; // szMsg: {"beaconGap":"5","cycle":"1000","key":"","nodeNum":"1","range":"1","unitLen":"60"} 结果json串
            public static final int MESH_GLOBAL_CONFIG_SET_RESULT = 12*1024+17; // 参数：int eMsg: 00 设置成功  01 设置失败
            public static final int MESH_CHANNEL_CONFIG_GET_RESULT = 12*1024+18; // szMsg: 结果json串
            public static final int MESH_CHANNEL_CONFIG_SET_RESULT = 12*1024+19;// param : int eMsg:ExDevGetNode  esMsgEx:0-5  return  设置结果
            public static final int LOCATION_REQ = 12*1024 + 20;//  eMsgEx:0
            public static final int LOCATION_RESP = 12*1024 + 21;//  eMsgEx:0
        }

        /**
         * The concrete terminal record: public mutable fields with getters that return them
         * directly. Because getLogicState and getLocation return the field objects themselves,
         * changing the returned object changes this record. Both objects are created eagerly, so
         * they are non-null unless a caller reassigns the public field.
         */
        class TermInfoImp extends ITermInfo{
            public int type;         //--id中type字段
            public int subtype;          //终端子类型
            public String id;           //终端ID
            public String name;         //终端名称
            /**
             * The existing comment lists the codes: 0 offline, 1 online, 2 registration succeeded,
             * 3 registration failed.
             */
            public int state;           //0离线/1在线/2注册成功/3注册失败
            public int level;            //--id中level字段
            public String domain;       //--id中domain字段
            public String department;   //--id中department字段
            public int grant;           //权限列表以地址表格式
            public String mediaID;           //媒体id，音视频选路等时使用
            public String addr;              //地址
            public int ptzType;         //摄像头云台类型
            public int ptzAddrs;        //摄像头云台地址

            /**
             * This is the mask that callers query with isConnected, isInConf and isTalk. It is
             * public, so code holding the record can replace it as well as mutate it.
             */
            public LogicState mediaState = new LogicState();
            public Location location = new Location();
            /**
             * The one private field, reachable only through getUserData and setUserData. It
             * carries caller data alongside the terminal.
             */
            private Object userData;

            public String getID(){ return id;}
            public String getName(){return name;}
            public int getType(){return type;}
            public int getSubType(){return subtype;}
            public int getState(){return state;}
            public int getLevel(){return level;}
            public String getDomain(){return domain;}
            public String getDepartment(){return department;}
            public int getGrant(){return grant;}
            public String getMediaID(){return mediaID;}
            public int getPtzType(){return ptzType;}
            public int getPtzAddrs(){return ptzAddrs;}
            public String getAddr(){return addr;}
            public Object getUserData(){return userData;}
            public LogicState getLogicState(){return mediaState;}
            public Location getLocation(){return location;}
            public void setUserData(Object userData){this.userData = userData;}

        };

        /**
         * The read view of a terminal that getTermInfo and getTermList return. TermInfoImp above
         * implements it, and declaring the subclass before its base is legal in Java. Only
         * userData is settable through this view.
         */
        abstract class ITermInfo{
        	// get term id
            public abstract String getID();
            // get term name
            public abstract String getName();
            // get term type
            public abstract int getType();
            // get term sub type
            public abstract int getSubType();
            // get term state
            public abstract int getState();
            // get term level
            public abstract int getLevel();
            public abstract String getDomain();
            public abstract String getDepartment();
            public abstract int getGrant();
            public abstract String getMediaID();
            public abstract int getPtzType();
            public abstract int getPtzAddrs();
            public abstract String getAddr();
            public abstract Object getUserData();
            public abstract void setUserData(Object userData);
            public abstract LogicState getLogicState();
            public abstract Location getLocation();
        }

        /**
         * A mutable holder whose fields start at zero; all four stay at zero until something
         * assigns them. setLocation and getLocation on IUAController pass this type.
         */
        class Location {
            public double latitude = 0;
            public double longitude = 0;
            public double altitude = 0;
            public long update_time = 0;
        }

        /**
         * Login lifecycle values in order: not logged in, logging in, logged in, logging out,
         * logged out. They are sequential values, not bit flags.
         */
        class UAStatus{
            public static final int NOT_LOGGED_IN = 0;
            public static final int LOGING_IN = 1;
            public static final int LOGIN = 2;
            public static final int LOGING_OUT = 3;
            public static final int LOGOUT = 4;
        }

        /**
         * Adds login and HTTP failures from -1000 downward. Because it extends SDKRet, UARet.OK
         * and UARet.ERR_PARAM are also available through this class.
         */
        class UARet extends SDKRet{
            public static final int ERR_LOGIN_SVRADDR = -1000;
            public static final int ERR_LOGIN_LOCALADDR = -1001;
            public static final int ERR_LOGIN_USERID = -1002;
            public static final int ERR_LOGIN_PWD = -1003;
            public static final int ERR_HTTP = -1004;
        }

        /**
         * Camera control commands 0 to 13, with CMD_STOP as 0. ptzControl takes one of these as
         * its int cmd together with a start flag and two int parameters.
         */
        class  PTZCmd{
            public static final int CMD_STOP = 0;
            public static final int PAN_LEFT = 1;
            public static final int PAN_RIGHT = 2;
            public static final int TILT_UP = 3;
            public static final int TILT_DOWN = 4;
            public static final int ZOOM_IN = 5;
            public static final int ZOOM_OUT = 6;
            public static final int FOCUS_IN = 7;
            public static final int FOCUS_OUT = 8;
            public static final int IRIS_ENLARGE = 9;
            public static final int IRIS_SHRINK = 10;
            public static final int SET_PRESET = 11;
            public static final int GOTO_PRESET = 12;
            public static final int CLEAR_PRESET = 13;
        }

        /**
         * termInfo defaults to null, so a handler must check it before use.
         */
        class UAEventInfo extends EventInfo{
            public ITermInfo termInfo = null;
            public String msgFrom;
            public Object param;
        }

        /**
         * The int field does no range checking itself; the existing comment gives the intended
         * range of 0 to 255.
         */
        class UAEventInfoCmd extends UAEventInfo{
            public int cmdCode = 0;	// 0 -- 255
            public String msg;
        }

        int changePWD(String oldPwd, String oldPwd2, String pwd);
        int loginSvr(String cmsAdd,String cmsLocalAdd,String username,String password);
        int logoutSvr();
        int setLocation(Location loc);
        Location getLocation();
        int locationRequest(String terminalId);

        /**
         * Returns void, so it reports no status code.
         */
        void RefreshList();
        int sendCommand(String termId, int cmdCode, String cmdTxt, Object param);
        ITermInfo getTermInfo(String id);
        ITermInfo[] getTermList(int iType);
        int getUAStatus();

        String getPWD();
        String getSvrAddr();
        String getLocalAddr();
        String getLocalID();
        int ptzControl(String terminalId, int cmd, int param1, int param2, boolean start);

        /*monitor start*/
        int SetExDev(int exDevType, String szMonitorTermid);
        int getExDevValue(int exDevType);
        String[] getExDevList(int exDevType, boolean bUpdate);
        int SetExDevMeasurePeriod(int exDevType, int period);

        /*SmartP2P start*/
        int EnterP2PMode(String addr, String termid, String termpwd);
        int ExitP2PMode();
        boolean IsP2PMode();
        ITermInfo GetTermInfoInP2P(String termid);
        ITermInfo[] GetTermListInP2P(int mediaType);
        int SetTermInfoInP2P(ITermInfo termInfo);
        int SetTermInfoInP2P(ITermInfo[] termList);
        /*SmartP2P end*/

        /*Mesh start*/
        abstract class IMeshController{
            /**
             * The public fields sit alongside abstract setters. Assigning a field directly does
             * not run whatever the matching setter does, so change values through the setters.
             */
            public abstract class IChannelInfo{ // current channel d , d:1-8
                public int mChannel;
                public double centreFreq;       // (75 , 153.6]
                public int chanBandwidth;	    //{5, 10, 20}Mhz
                public int modHiLow;            //调制信号CH0/CH1 投射电平. d高3位为CH0电平. d: 0-7
                public boolean modOnOff;        //调制信号CH0/CH1 开关. d:1通；d:0断
                public int outputLevelHigh;
                public int outputLevelLow;
                public boolean ipForward;
                public int nodeId;
                public int meshId;
                public int rangeExt;
                public abstract int setScramblingType(int scramblingType);
                public abstract int setScramblingKey(int sn, String key);
                public abstract int setCentreFreq(double centreFreq);
                public abstract int setRangeExt(int rangeExt);
                public abstract int setIpForward(boolean ipForward);
                public abstract int setChanBandwidth(int chanBandwidth);
                public abstract int setNodeId(int nodeId);
                public abstract int setModHiLow(int modHiLow);
                public abstract int setModOnOff(boolean modOnOff);
                public abstract int setOutputLevelHigh(int outputLevelHigh);
                public abstract int setOutputLevelLow(int outputLevelLow);
                public abstract int setMeshId(int meshId);
            };
            /**
             * CHANNEL_MAX = 8 matches the 1-8 channel range noted on IChannelInfo and on
             * IDevMgr.curChannel.
             */
            public static class CONST_VAL{
                public static final int CHANNEL_MAX = 8;
                public static final int NODE_ID_MAX = 16;
                public static final int MESH_ID_MAX = 64;
                public static final int OUTPUT_LEVEL_MAX = 128;
                public static final int RANGE_MAX = 4;
            };

            /**
             * Device-level network and channel settings. As in IChannelInfo, the public fields can
             * be read directly, while changes go through the abstract setters.
             */
            public abstract class IDevMgr{
                public String ipAddress;
                public String ipMask;
                public String ipGateway;
                public String unitName;
                /**
                 * Starts at 1 because channels are numbered from 1, not 0.
                 */
                public int curChannel = 1; // d: 1-8
                public boolean dhcpEnable; //开启DHCP
                /**
                 * Null until an implementation fills it, so check for null before indexing.
                 */
                public IChannelInfo[] channelInfo = null;
                public abstract int setIpAddress(String ipAddress);
                public abstract int setIpMask(String ipMask);
                public abstract int setUnitName(String unitName);
                public abstract int setGateway(String ipGateway);
                public abstract int switchChannel(int channel);
                public abstract int enableDHCP(boolean enable);
            }
            /**
             * UAEventCode defines events with matching names for these calls:
             * MESH_CHANNEL_CONFIG_GET_RESULT, MESH_GLOBAL_CONFIG_GET_RESULT and
             * MESH_QUALITY_TABLE. Those events carry JSON or text in the message string.
             */
            public abstract int GetChannelConfig(int channel);
            public abstract int GetGlobalConfig();
            public abstract int GetQualityTable();
            public abstract String GetIP(int deviceType, boolean plusOne);
            public abstract int SetIP(int deviceType, String ipAddress2, String ipMask2, String ipGateway2, String unitName2);
            public abstract IDevMgr GetDevMgr();
        };

        abstract IMeshController getMeshController();

       /*Mesh end*/
    }

    /**
     * Member of a conference or group. type, group and flag default to -1, which the existing
     * comments list among the allowed values, and state and mediaState default to 0. These values
     * are available as public fields and through the getters.
     */
    public static class IMemberInfo {
        public String id = null;
        public String name = null;
        public String info = null;
        public int type = -1;
        public int group = -1;			// 0-5, -1
        public int state = 0 ;
        public int mediaState = 0 ;		// 0:	none
        public long flag = -1;
        public Object userData = null;

        public String getID(){return id;}
        public String getName(){return name;}
        public String getInfo(){return info;}
        public int getType(){return type;} // TermType
        public int getGroup(){return group;}
        /**
         * The existing comment gives the state bits: bit 0 offline, bit 1 ignore, bit 2 speaker.
         * Test them with masks such as (state & 0x4) != 0 rather than comparing with equals.
         */
        public int getState(){return state;} // TermState(bit0 offline, bit1 ignore, bit2 spk)
        public int getMediaState(){return mediaState;} // MediaState
        public int getMediaChannel(){return -1;} // MediaChannel
        public long getFlag(){ return flag;}
        public Object getUserData(){ return userData;}
        public void setUserData(Object userData){this.userData = userData;}
    };

    /**
     * Conference management. createConf, getConfList and getConfByID return IConfInstance handles,
     * and every per-conference operation goes through a handle.
     */
    public interface IConfController {
        /**
         * Single-bit flags that can be combined. For example, AUDIO_CONF | AUDIO_BROAD = 0x6. ALL
         * is 0xFFFF, which covers every flag.
         */
        class ConfType{
            public final static int NONE = 0;
            public final static int VIDEO_CMD = 0x1;				// 媒体flag
            public final static int AUDIO_CONF = 0x2;				// 媒体flag
            public final static int AUDIO_BROAD = 0x4;				// 媒体flag
            public final static int ALL = 0xFFFF;
        }
        /**
         * Codes run from 8192 (8 * 1024) to 8203: list and info changes at +0 to +3, invitation
         * flow at +4 to +6, join requests at +7 to +9, and hand raising at +10 and +11.
         */
        class ConfEventCode extends EventCode{
            public final static int START_CODE = 8*1024;
            public final static int LIST_UPDATED = 8*1024 + 0;
            public final static int INFO_CHANGED = 8*1024 + 1;
            public final static int MEMBER_COUNT_CHANGED = 8*1024 + 2;
            public final static int MEMBER_STATUS_CHANGED = 8*1024 + 3;

            public final static int INVITE = 8*1024 + 4;
            public final static int CANCEL = 8*1024 + 5;
            public final static int LEAVE = 8*1024 + 6;

            public final static int JOIN_ASK = 8*1024 + 7;
            public final static int JOIN_ACCEPT = 8*1024 + 8;
            public final static int JOIN_REJECT = 8*1024 + 9;

            public final static int HAND_START = 8*1024 + 10;
            public final static int HAND_STOP = 8*1024 + 11;
        }
        /**
         * WAIT (-10) is negative, yet it is listed here as a waiting state rather than an error.
         * Compare results with it explicitly.
         */
        class ConfRet extends SDKRet{
            public static final int WAIT = -10;		//等待会议消息
        }
        class ConfState extends State{

        }

        /**
         * The constructor sets every field to zero, which the existing comments define as no start
         * time and unlimited duration. For example, a one-hour meeting starting now sets startTime
         * to the current milliseconds since the epoch and duration to 3600.
         */
        class Schedule{
            public long startTime;      // millisecond, utc
            public int duration;        // s, 0 for unlimit
            public int cycleType;       // not support now
            public Schedule(){
                startTime = 0;
                duration = 0;
                cycleType = 0;
            }
        }

        /**
         * Flag values defined beside setChannelVideo; BindAudioWithVideo is bit 0x1.
         */
        class SetChannelVideoFlag{
            public final static int NOFLAG					= 0x0;   // no   flag
            public final static int BindAudioWithVideo		= 0x1;
        }

        /**
         * A handle to one conference. ConfEventInfo.conf carries the same type, so a handler can
         * act on the conference that raised the event.
         */
        abstract class IConfInstance {
            public abstract IMemberInfo getMemberByID(String id);
            public abstract IConfInfo getConfInfo();
            public abstract int setConfInfo(IConfInfo inf);
            public abstract int setChairman(IMemberInfo memberInfo);
            public abstract int setSchedule(Schedule schedule);
            public abstract int cancelSchedule();
            public abstract int join(int role);
            public abstract int leave();
            public abstract int cancelJoin();
            public abstract int addMember(String[] ids, int role);
            public abstract int inviteMembers(IMemberInfo[] memberInfos);
            public abstract int removeMember(String[] ids);
            public abstract int removeMember(IMemberInfo[] memberInfos);
            public abstract int dropMembers(IMemberInfo[] memberInfos);
            public abstract int removeAllMember();
            public abstract int cancel();
            public abstract int answerConf(boolean accept, int reason, Object param);

            public abstract int start(IMemberInfo chairmanInfo, int role);
            public abstract int stop();
            public abstract int hand(int flag);
            public abstract int stopHand(int flag);
            public abstract int cancelHand();

            public abstract int setGroupCount(String []groupNames);
            public abstract String getGroupName(int group);
            public abstract IMemberInfo[] getMember(int group, Object param);
            public abstract int setMemberGroups(IMemberInfo[] memberInfos, int[] groups);
            public abstract int setMembersDefaultState(IMemberInfo[] memberInfos, int status);

            public abstract int setVideoMixStyle(int mediaType, int style);
            public abstract int setAudioMixStyle(int mediaType, int style);
            public abstract int setMediaLayout(int style, int mediaType, IMemberInfo[] memberInfos, int showIndex, long recvOption);
            public abstract int setSpeaker(int group, IMemberInfo memberInfo, int timeout, long sendOption);
            public abstract int removeSpeaker(IMemberInfo memberInfo, int group, long sendOption);
            public abstract IMemberInfo[] getSpeakers(int group, long recvOption);

            public abstract int setChannelVideo(int channel ,IMemberInfo memberInfo,int function ,long sendOption);
            public abstract IMemberInfo getVideoChannel(int channel , int function ,long recvOption);

            public abstract int setConfig(int cfgId, Object cfg);
            public abstract int getConfig(int cfgId, Object cfg);
            public abstract int getAudioMixStyle(int mediaType);
            public abstract int getVideoMixStyle(int mediaType);

            public abstract int answerConfRequest(int requestId, int accept, Object param);
        }

        /**
         * Both reference fields default to null. mediaType uses the MediaType bit values.
         */
        class ConfEventInfo extends EventInfo{
            public IConfController.IConfInstance conf = null;
            public IMemberInfo[] memberInfos = null;
            public int mediaType;
            public Object param;
        }

        /**
         * A plain conference description with public fields and getters. getAllMembers and
         * getChairman return the stored references themselves, so changes to them show up in this
         * object. schedule defaults to null, unlike the zeroed fields a new Schedule has.
         */
        class IConfInfo
        {
            public String id = null;		// 创建会议时生成会议ID
            public String loginNodeID = null;
            public String name = null;		// 会议名称
            public String desp = null;		// 会议说明
            public String password = null;	// 会议密码
            public int confType = 0;

            public int type = -1;			//会议类型
            public IMemberInfo chairman = null;				// 主席
            public IMemberInfo[] memberInfo = null;
            public int state = 0;				//会议状态

            public String creatorID = null;   //创建ID
            public Schedule schedule = null; // reserved_time_schedule
            public long elapseTime = 0;         // ms
            public Object userData = null;

            public String getID(){return id;}
            public String getLoginNodeID(){return loginNodeID;}
            public String getName(){return name;}
            public String getDesp(){return desp;}
            public String getPassword(){return password;}
            public int getConfType(){return confType;}
            public int getType(){return type;}  //not use
            public IMemberInfo getChairman(){return chairman;}
            public IMemberInfo[] getAllMembers(){return memberInfo;}
            public int getState(){return state;}
            public String getCreatorID(){return creatorID;}
            public Schedule getSchedule(){return schedule;}
            public long getElapseTime(){return elapseTime;}
            public Object getUserData(){return userData;}
            public void setUserData(Object userData){this.userData = userData;}
        };

        // create
        public abstract IConfInstance createConf(int confType, String id, int duration, String name, String desp, String[] members, Schedule schedule);
        // get conf list
        public abstract IConfInstance[] getConfList(int role, String ExInfo);
        /**
         * Looks up a conference by the ID that createConf or getConfList returned.
         */
        public abstract IConfInstance getConfByID(String confID);
        public abstract String getAttendConfId(String MemberId);
        public abstract int removeConf(String id);
    }

    /**
     * Media sessions. Talk, preview and previewed each have start, stop, cancel and answer
     * operations. Record and play-file return long handles that are later passed to stopRecord and
     * stopPlayFile.
     */
    public interface IMediaController{
        public class MediaEventCode extends EventCode{
            /**
             * Codes are 4096 (4 * 1024) plus an offset, with groups 256 apart: talk from +0,
             * preview from +256, previewed from +512, and record or play from +768. In the last
             * group SNAPSHOT_FINISH (+772) is declared before STOP_PLAYFILE (+771), so declaration
             * order does not match value order.
             */
            public static final int START_CODE = 4*1024;

            // talk事件
            public static final int START_TALK_REQ	= 4*1024 + 0;
            public static final int START_TALK_RESP	= 4*1024 + 1;
            public static final int STOP_TALK_REQ	= 4*1024 + 2;
            public static final int STOP_TALK_RESP	= 4*1024 + 3;
            public static final int CANCEL_TALK_REQ	= 4*1024 + 4;
            public static final int CANCEL_TALK_RESP= 4*1024 + 5;
            public static final int TALK_BREAK		= 4*1024 + 6;
            public static final int TALK_INSERT	    = 4*1024 + 7;

            // preview事件
            public static final int START_PREVIEW_REQ = 4*1024 + 256;
            public static final int START_PREVIEW_RESP= 4*1024 + 257;
            public static final int STOP_PREVIEW_REQ  = 4*1024 + 258;
            public static final int STOP_PREVIEW_RESP = 4*1024 + 259;
            public static final int CANCEL_PREVIEW_REQ  = 4*1024 + 260;
            public static final int CANCEL_PREVIEW_RESP = 4*1024 + 261;

            // preview事件(被动)
            public static final int START_PREVIEWED_REQ = 4*1024 + 512;
            public static final int START_PREVIEWED_RESP= 4*1024 + 513;
            public static final int STOP_PREVIEWED_REQ  = 4*1024 + 514;
            public static final int STOP_PREVIEWED_RESP = 4*1024 + 515;
            public static final int CANCEL_PREVIEWED_REQ  = 4*1024 + 516;
            public static final int CANCEL_PREVIEWED_RESP = 4*1024 + 517;
            //增加Play和SnapShot事件
            public static final int START_RECORD		= 4*1024 + 768; // eventInfo: (MediaType+Path)
            public static final int STOP_RECORD		    = 4*1024 + 769;
            public static final int START_PLAYFILE		= 4*1024 + 770; // eventInfo: Path
            public static final int SNAPSHOT_FINISH	    = 4*1024 + 772; // eventInfo: Path
            public static final int STOP_PLAYFILE		= 4*1024 + 771;
        }

        class MediaRet extends SDKRet{

        }

        /**
         * acceptResp carries the remote side's answer on *_RESP events, and mediaType uses the
         * MediaType bit values.
         */
        class MediaEventInfo extends EventInfo{
            public boolean acceptResp;
            public int mediaType;
            public Object param;

            public String msgFrom;
        }

        // audio/video talk
        public abstract int startTalk(String addr, int mediaType, Object param1, Object param2);
        public abstract int stopTalk(String addr, int mediaType);
        public abstract int cancelTalk(String addr, int mediaType);
        public abstract int answerTalk(String addr, int mediaType, Object param, boolean accept);

        // preview
        public abstract int startPreview(String addr, int mediaType, Object view, Object param);
        public abstract int stopPreview(String addr, int mediaType);
        public abstract int cancelPreview(String addr, int mediaType);
        public abstract int answerPreview(String addr, int mediaType, boolean accept);

        // previewed
        public abstract int startPreviewed(String addr, int mediaType, Object view, Object param);
        public abstract int stopPreviewed(String addr, int mediaType);
        public abstract int cancelPreviewed(String addr, int mediaType);
        public abstract int answerPreviewed(String addr, int mediaType, boolean accept);

        /**
         * The returned long is the handle to pass to stopRecord. startRecordEx returns the same
         * kind of handle with extra format and layout options.
         */
        public abstract long startRecord(String addr, int mediaType,  String fileName,Object hwnd, Object param);

        public abstract long startRecordEx(String addr, int mediaType,int recordType, String fileFormat, boolean bCombine, String layoutPicPath,Object hwnd, Object param);

        public abstract int stopRecord(long handleRecord);

        /**
         * The returned long is the handle that stopPlayFile takes.
         */
        public abstract long startPlayFile(String fileName, Object hww, Object param);

        public abstract int stopPlayFile(long handlePlay);

        public abstract int stopAll();

    }

    /**
     * Push-to-talk within groups. The group calls take a group ID, and group management goes
     * through the IGroupController from getGrouController.
     */
    public interface IPoCController{
        public static class PoCEventCode extends EventCode{
            /**
             * Codes run from 16384 (16 * 1024) to 16390. The first four mirror the conference and
             * group list events, and the last three cover the PTT request, start and stop.
             */
            public final static int START_CODE = 16*1024;
            public final static int LIST_UPDATED = 16*1024 + 0;
            public final static int INFO_CHANGED = 16*1024 + 1;
            public final static int MEMBER_COUNT_CHANGED = 16*1024 + 2;
            public final static int MEMBER_STATUS_CHANGED = 16*1024 + 3;

            public final static int REQUEST_PTT = 16*1024 + 4;
            public final static int PTT_START = 16*1024 + 5;
            public final static int PTT_STOP = 16*1024 + 6;
        }

        public static class PoCEventInfo extends EventInfo {
            public String memberID;
            public String groupID;
            public Object param;		// fd[MediaType], video:1, \, audio:2, addr:int
        }

        public class PoCRet extends SDKRet{

        }

        public class PoCGroupState extends State{

        }

        /**
         * The added fields have package-private access, so code outside ics.termsdk can read them
         * only through the getters. getState returns the status field, and the id, name and
         * members fields are inherited from IGroupInfo.
         */
        public static class IPoCGroupInfo extends IGroupController.IGroupInfo {
            IMemberInfo[] speakers = null;
            IMemberInfo chairman = null;
            int status = 0 ;
            String loginNodeID;

            public IMemberInfo[] getSpeakers(){return speakers;}
            public IMemberInfo getChairman(){return chairman;}
            public int getState(){return status;}
            public String getLoginNodeID(){return loginNodeID;}
        }

        public abstract int requestPTT(String groupID, int priority);
        public abstract int answerPTTReq(String groupID, boolean accept);
        public abstract int leavePTT(String groupID);
        public abstract int stopPTT(String groupID, boolean force);
        public abstract int cancelRequestPTT(String groupID);

        public IGroupController getGrouController();
    }

    public interface IGroupController{
        static class GroupEventCode extends EventCode{
            /**
             * Codes run from 24576 (24 * 1024) to 24579, with the same four list, info and member
             * events as ConfEventCode and PoCEventCode.
             */
            public final static int START_CODE = 24*1024;
            public final static int LIST_UPDATED = 24*1024 + 0;
            public final static int INFO_CHANGED = 24*1024 + 1;
            public final static int MEMBER_COUNT_CHANGED = 24*1024 + 2;
            public final static int MEMBER_STATUS_CHANGED = 24*1024 + 3;
        }
        static class GroupEventInfo extends EventInfo{
            public String groupID = null;
            public String memberID = null;
            public Object param;
        }

        /**
         * A group holder with public fields and simple accessors. getAllMembers returns the stored
         * array itself rather than a copy.
         */
        public class IGroupInfo{
            public String id = null;				// group id
            public String name = null;				// group name
            public IMemberInfo[] members = null;
            public String creatorID = null;
            public Object userData = null;

            public String getID(){return id;}
            public String getName(){return name;}
            public IMemberInfo[] getAllMembers(){return members;}
            public IMemberInfo getMemberByID(String memberID){return null;}
            public String getCreatorID(){return creatorID;}
            public Object getUserData(){return userData;}
            public void setUserData(Object userdata){userData = userdata;}
        };

        public abstract IGroupInfo createGroup(String groupID, String groupName, String groupDesp, String[] members);
        public abstract int setGroupInfo(IGroupInfo inf);
        public abstract int removeGroup(String id);
        public abstract int addMember(String id, String[] members);
        public abstract int removeMember(String id, String[] members);
        public abstract IGroupInfo[] getGroupList();
        public abstract IGroupInfo getGroupInfo(String ID);
        public abstract int joinGroup(String ID);
    }


    /**
     * Position reporting and queries. queryTermTrack takes a DateTime range and returns an array
     * of GPS samples.
     */
    public interface IMapController{
        /**
         * A broken-down timestamp stored as shorts, separate from the epoch values used elsewhere,
         * such as Schedule.startTime.
         */
        class DateTime{
            public short year;
            public short month;
            public short day;
            public short hour;
            public short minute;
            public short second;
            public short millSecond;
        };

        /**
         * Hemisphere is reported by isNorthLatitude and isEastLongitude, separately from the float
         * values that getLatitude and getLongitude return.
         */
        public abstract class IGPSInfo{
            public abstract DateTime getDateTime();
            public abstract boolean isNorthLatitude();
            public abstract float getLatitude();
            public abstract boolean isEastLongitude();
            public abstract float getLongitude();
            public abstract float getHeight();
            public abstract int getSatelliteCount();
            public abstract int getGPSStatus();
            public abstract Object getUserData();
            public abstract void setUserData(Object userData);
        }

        public void reportPosition(double latitude, double longitude, double heigth, Object userData);
        public IGPSInfo queryGPSInfo(String targetID, Object userData);
        public IGPSInfo[] queryTermTrack(String targetID, DateTime startTime, DateTime endTime, long param);
    }



    // IM interface
    public interface IIMController {
       /**
        * Codes are 20480 (20 * 1024) plus an offset, in groups: send results from +0, arrivals
        * from +256 with the text arrival at +256 declared after +257 and +258, file transfer from
        * +512, and IM group changes from +768.
        */
       public class IMEventCode extends EventCode {
            public final static int START_CODE = 20*1024;
            public final static int MSG_SEND_SUCCESS = 20*1024+0;		//消息发送成功SendMsg_ACK
            public final static int MSG_SEND_FAIL = 20*1024+1;			//消息发送失败SendMsg_NACK
            public final static int MSG_SEND_RATE = 20*1024+2; 		//消息发送进度 SendMsg_Process
            public final static int MSG_REMOTE_STATUS = 20*1024+3; 	//对端反馈状态，已读
            public final static int MSG_COMMON_ARRIVE = 20*1024+257;  	//普通消息
            public final static int MSG_FILE_ARRIVE = 20*1024+258;		//文件
            public final static int MSG_TEXT_ARRIVE = 20*1024+256;		//文本模式IMMessage
            public final static int MSG_RECIVE_SUCCESS = 20*1024+260; 	//消息接收成功 ReviceMsg_ACK 
            public final static int MSG_RECIVE_FAIL = 20*1024+261;		//消息接收失败 ReciveMsg_NACK 
            public final static int  MSG_RECIVE_LOCATION = 20*1024+262;//地图消息事件

            public final static int FILE_TRANS_START = 20*1024+512;		//文件传输请求应答,param是userData
            public final static int FILE_TRANS_RATE = 20*1024+513;
            public final static int FILE_TRANS_END = 20*1024+514;
            public final static int FILE_INIT_TRANS_FINISH = 20*1024+515;

            public final static int GROUP_ADD = 20*1024+768;
            public final static int GROUP_REMOVE = 20*1024+769;
            public final static int GROUP_INFO_CHANGE = 20*1024+770;
       }

       public class IMFileType{
           public final static int TEXT = 0;
           public final static int IMAGE = 1;
           public final static int AUDIO = 2;
           public final static int VIDEO = 3;
           public final static int FILE = 4;
           public final static int LOCATION = 5;
           public final static int CMD = 6;
           public final static int APPLICATION = 7;
           public final static int OTHER = 8;
       }

       /**
        * Each non-central type is its central counterpart plus 10000. For example, P2P = 0 maps to
        * NonCentral_P2P = 3 + 9997 = 10000, and Conf = 2 maps to 10002. So converting is t +
        * 10000, and a value of 10000 or more is non-central.
        */
       public class IMMsgTranType {
            //msgTType
            public final static int P2P	= 0;			// 消息点对点
            public final static int IMGroup	= 1;		// IM群组消息
            public final static int Conf = 2;			// 会议消息
            public final static int NonCentral_P2P = 3+ 9997;			// 无中心的点对点
            public final static int NonCentral_IMGroup = 4+ 9997;		// 无中心的IM群组消息
            public final static int NonCentral_Conf = 5+ 9997;			// 无中心的会议消息（无中心时，会议的消息通过IM来实现）
        }

       /**
        * Values are grouped by tens: 10 and 11 for receipt and read, 20 and 21 for the withdraw
        * request and its response.
        */
       public class MsgStatus{
           /*应答消息状态码*/
           public static final int READ = 11;    //消息阅读
           public static final int RECEIVE = 10; //消息接收成功
           public static final int WITHDRAW_REQ = 20; //消息撤回
           public static final int WITHDRAW_RESP = 21; //消息撤回反馈
       }

       /**
        * The fields describing one IM message event. msgType holds an IMMsgTranType value and
        * fileType an IMFileType value.
        */
       public class IMEventInfo extends EventInfo
       {
            public long msgID ;			//消息ID，消息的唯一标识-10000~9999为内部IM消息（无服务器消息，自己发送的消息）

            public String msgFrom;		//发送方ID, applistaff的情况，包括了multicrop
            public String msgDest;		//接收方ID, applistaff的情况，包括了multicrop

            public long sendTime;						//发送时间，单位微秒
            public int duration; 						//文件时长，单位s
            public int fileType;					//文件类型 IMFileType
            public int msgType;	//消息类型IMMsgTranType
  
            public int msgExtype; //增加消息扩展类型,默认为S2C,IMMsgTranType_NonC
            public String msg;							//消息内容
            public String exInfo;                        //扩展信息，用户自己填充，只在发送和接收方互相可见，JSON字串，注意：不要用作路由信息

            public boolean isOffLineMsg;				//是否为离线消息
            public Object param;	                        //user data,发送参数指针
       };
       /**
        * Extends EventInfo directly rather than IMEventInfo, so the message fields here are
        * declared again and the two types can't be cast into each other. It carries both sendTime
        * and update_time.
        */
       static public class IMLocationInfo extends EventInfo {
            public long msgID;  // 消息ID，消息的唯一标识
            public int msgType;// 消息类型(IMMsgTranType.P2P、IMMsgTranType.IMGroup、IMMsgTranType.Conf）

            public String msgFrom;  // 发送方ID，如通道ID，群ID等
            public long sendTime; // 定位时间，单位微秒
            public String addr;
            public String msg;
            public double latitude; // 纬度
            public double longitude; // 经度
            public double elevation; // 海拔高度，单位：米
            public long update_time;
        }

       /**
        * Adds creation time and text fields to the common group holder. getType here returns a
        * String, unlike the int getType methods elsewhere.
        */
       public class IMGroupInfo extends IGroupController.IGroupInfo {
            public long create_time;		//创建时间，微秒数
            public String type;  		//群或者会议类型
            public String desp;			/*<! 群或会议描述 */
            public String exinfo;

            public long getCreateTime(){return create_time;}
            public String getType(){return type;}
            public String getDesp(){return desp;}
            public String getExinfo(){return exinfo;}
       };


       public class IMRet extends SDKRet {}

       /**
        * Selector values for the transType parameter of transFile and initTransFile. Unlike most
        * constants here, they are not final.
        */
       public class TransFileType{
           public static int DOWNLOAD = 0;
           public static int UPLOAD = 1;
       }

       //发送文本消息 ，返回消息ID,返回SDKRet.ERR_PARAM参数错误
       public abstract long  sendTextMsg(long msgTType,String msgFrom, String msgDest,
               String msg, String exInfo, int duration, Object param, long sendTime,boolean offLineMsg);

       // send common message
       public abstract long sendCommonMsg(long msgTType,String msgFrom, byte[] msg,Object param);

       /**
        * msgTType is a long, so the int IMMsgTranType constants widen to long when passed. The
        * result is returned as a long.
        */
       public abstract long sendLocationMsg(long msgTType, String msgFrom, String addr,
               String msg, String exInfo, double latitude,double longitude,double elevation,
               int duration, Object param, long sendTime,boolean offLineMsg);

       // send file
       public abstract long sendFile(long msgTType,String msgFrom,String msgDest,String filePath,
               int imgtype, int duration,String exinfo, int msgExtype, Object param, long sendTime,boolean offLineMsg);

       // transfer file
        public abstract long transFile(int transType, String localPath, String remotePath, String fileName,Object userData);
        public abstract long initTransFile(int transType, String localPath, String remotePath,String fileName,String exInfo);
        /**
         * lTransID names a transfer, such as the long that transFile or initTransFile returns.
         */
        public abstract long cancelTransFile(long lTransID);


        //OffLine
       public abstract int getOfflineMsg();
       
       /**
        * Takes a message ID of the kind that the send methods return as a long.
        */
       public abstract int cancelSend(long msgID);

       public abstract long setMsgStatus(long iMsgID,String msgFrom,int msgStat,long iMsgEx);

       //从服务器端开始接收
       public abstract int startRecive(long iMsgID,int iMsgType,String msgFrom,String msgDest,String exInfo,Object userData);

       //和服务器端取消传输 
       public abstract int cancelRecive(long iMsgID);
       
       public abstract IGroupController getGrouController();
    }

    // audio interface
    public interface IAudioController {
        /**
         * Capture and playback settings. The setters return void or an int status, and the getters
         * return the matching current value, for example setAudioMute and getAudioMute.
         */
        void setPlayModeStreamType(int streamType, int changeSystemStreamType);
        void setAudioMute(boolean isMute);           // 采集静音
        boolean getAudioMute();
        void setAudioCapDev(boolean bRun);           // 启停采集设备
        void setAudioPlayDev(boolean bRun);          // 启停播放设备
        void setAudioPlayMute(boolean isMute);       // 播放静音
        boolean getAudioPlayMute();
        int setAudioOutDev(int devType);             // 1听筒 2扬声器 3蓝牙SCO
        int getCurAudioOutDevType();
        void setAudioCapSource(int captureSource);
        int getAudioCapSource();
        void setAudioOutVolume(int leftVolume, int rightVolume);
        /**
         * This overload takes a volume range and extra options, while the two-argument form sets
         * left and right levels. Both share one name, so check the arity when calling.
         */
        void setAudioOutVolume(int minVolume, int maxVolume, boolean isUse, int option, int type);
        int getAudioOutVolume(int streamType, boolean isUse);
        int getAudioOutVolume(int streamType);
        void setAudioInVolume(int leftVolume, int rightVolume);
        int getAudioInVolume(int type);
        void setEnableAEC(boolean enableMode);
        int setAudioEncType(int audioEncTyte);
        int setAudioFEC(int fecRate);
        int setAudioEncBandwidth(int audioEncBandwidth);
        void loopAudio(boolean enableMode);
        boolean isAudioLoop();
        int GetCodecPriority(int codec);
        int SetCodecPriority(int codec, int priority);
        int MixAudio(int bOpen);
    }

    // video interface
    public interface IVideoController {
        /**
         * One capture device. Each capSizeList row is {width, height, frame rate}.
         */
        class VideoCapDevInfo extends DevInfo {
            /**
             * Defaults to null, so a device with no reported sizes has no array at all rather than
             * an empty one.
             */
            public int[][] capSizeList = null;
        }

        /**
         * Returns capture devices with their supported sizes. restartCamera and setVideoCapDev
         * select a device by a String camera ID.
         */
        VideoCapDevInfo[] getCameraList();
        int setVideoCapDev(String cameraId);
        String getVideoCapDev();
        int setCameraView(View cameraView);
        int setMainView(View mainView);
        int setDisplayView(View[] viewlist);
        View[] getDisplayView();
        int setDJiView(View djiView);
        int setVideoEncType(int videoCodec);
        int setVideoFillMode(int fillmode);
        int setVideoFEC(int lostPercent);
        int setVideoSmoothSend(float ratio);
        int setVideoJitter(int restorePacks);
        int setVideoFps(int fps);
        int enableBandAutoAdjust(boolean enable);
        boolean getEnableBandAutoAdjust();
        int setVideoSize(int width, int height);
        int setVideoEncBandwidth(int bandwidth);     // kb
        /**
         * Sets size, frame rate and bandwidth in one call, in place of separate setVideoSize,
         * setVideoFps and setVideoEncBandwidth calls.
         */
        int setVideoParam(int width, int height, int fps, int bandwidth);
        int getVideoEncBandwidth();
        int[] getCurrentVideoCapSize();              // {w, h, fps}
        int restartCamera(String cameraId);
        void setFocusMode(int mode);
        int GetCodecPriority(int codecType);
        int SetCodecPriority(int codecType, int prior);
        /**
         * Takes a target terminal ID and an output path. SNAPSHOT_FINISH in MediaEventCode carries
         * a path in its event info.
         */
        int snapshot(String termID, String filePathAndName, Object param, Object userData);
        int setNetCapDevParam(boolean enable, String netDevType, String devURL, String user, String pwd, int channel);
        int setNetCapView(View netCapView);
    }

}
