/*
 * Constants and data records for a user-agent layer: host types and host records, media types,
 * event codes with their payload records, system flags, login and server error codes, and PTZ
 * action codes. A callback receives an int event code together with an untyped object. The
 * EventInfo classes are plain field holders with defaults. Several nested classes are
 * package-private, so only code in com.garrevex.icsterm.def can use them, while HostType, HostInfo
 * and EventCode are public.
 */
package com.garrevex.icsterm.def;

public class UADef {

    /**
     * Package-private, so implementations must live in this package; onUAEvent receives an int
     * code and a payload that the receiver must know how to cast.
     */
    interface IUACallback {
        void onUAEvent(int eventCode, Object object);
    }

    /**
     * The constants are not contiguous: UNKNOWN is -1, PROXY at 27 is listed after values larger
     * than it, and KZT is 255. The constructor is package-private, so the constants are read
     * statically rather than through instances.
     */
    public static class HostType {
        public static final int CMDCONF = 2;
        public static final int CAMERA = 3;
        public static final int SURVEIL = 4;
        public static final int MATRIX = 5;
        public static final int MULTI_DEC = 6;
        public static final int MULTI_MIX = 7;
        public static final int ALARM = 28;
        public static final int VS = 29;
        public static final int REC = 30;
        public static final int PROXY = 27;
        public static final int UNKNOWN = -1;
        public static final int KZT =255;

        HostType() {
        }
    }

    public static class HostInfo {
        public Object userdata;
        public String chairman;
        public int type;        // HostType
        public int subType;
        public String hostName;
        public String hostIP;
        public boolean isOnline;
        public int grant;
        public String confInfo;         // 组会信息
        public String multiIP;          // 视频通道转发地址
        public String owner;            // 通道所属组会
        public int mediaId;             // 视频通道媒体ID
        public int showOrder;           // 主vs显示视频通道编号
        public int level;               // 视频通道优先级
        public byte isChairman;         // 0x00-非主席，0x01-主席
        public double posX;
        public double posY;

        /**
         * Sets userdata and the two positions to the values those fields already default to; every
         * other field stays null, 0 or false, including isOnline.
         */
        public HostInfo() {
            userdata = null;
            posX = 0;
            posY = 0;
        }

        /**
         * Each array is fixed at 16 entries that start as null or 0, and an index of 16 or more
         * throws ArrayIndexOutOfBoundsException. The devNum, curDevNo and divType fields are
         * signed bytes limited to -128 to 127.
         */
        public static class Dev {
            public byte devNum;
            public byte curDevNo;
            public byte divType;
            public String[] names;
            public byte[] ptzFlags;
            public byte[] ptzAddrs;

            public Dev() {
                names = new String[16];
                ptzFlags = new byte[16];
                ptzAddrs = new byte[16];
            }
        }
    }

    /**
     * Values run from 0 to 4 with no gaps and are visible only inside this package.
     */
    static class MediaType {
        public static final int AUDIOVIDEO = 0;
        public static final int VIDEO = 1;
        public static final int AUDIO = 2;
        public static final int DATA = 3;
        public static final int MEDIAECHO = 4;
    }

    static class EventInfoTX {
        public int mediaType;
        public String destIP;
        public int destPort = 0;
        public int state = 0;
        public boolean bP2P = false;
    }

    /**
     * mediaType here starts at 1, which is MediaType.VIDEO, while EventInfoTX leaves its mediaType
     * at 0, which is AUDIOVIDEO.
     */
    static class EventInfoRX {
        public int mediaType = 1;
        public String peerIP;
        public String peerName;
        public int state = 0;
        public int mediaID = 0;
    }

    static class EventInfoPtzCmd {
        public int timer;
        public String yuntai;
        public String status;
        public String message;
    }

    static class EventInfoRemoteCmd {
        public int commandCode;
        public int param1;
        public String param2;
    }

    /**
     * Codes run from 1 to 8 with no gaps, and 0 is not assigned, so a zero code matches none of
     * them.
     */
    public static class EventCode {
        public static final int CONN_STATE = 1;
        public static final int RMT_CMD = 2;
        public static final int PTZ_CMD = 3;
        public static final int INSERT_KEY_FRAME = 4;
        public static final int SYNC_TIME = 5;
        public static final int RESTART = 6;
        public static final int RX_STATE = 7;
        public static final int TX_STATE = 8;

        EventCode() {
        }
    }

    static class EventInfoConnState {
        public boolean bConnect;
    }

    /**
     * Each flag is a distinct single bit, so flags combine with bitwise OR and are tested with
     * AND. For example, enabling the first and third flags gives 0x01 | 0x04 = 0x05, and (0x05 &
     * 0x04) != 0 confirms the third.
     */
    static class SystemManagerFlag {
        public static final int SYSTEMMNGFLAG_PREFERSAGNEARSENDER = 0x00000001;           // 选择附件内置:就近发送
        public static final int SYSTEMMNGFLAG_DISABLEVSCASCADE = 0x00000002;               // 权限划分:不从所有VS获取树结构
        public static final int SYSTEMMNGFLAG_UPDATEHOSTSTATUSTODB = 0x00000004;           // 树组织:把客户端在线状态更新到数据库
        public static final int SYSTEMMNGFLAG_ENABLESHOWMCUTREE = 0x00000008;             // 树组织:不从MCU获取属性树
        public static final int SYSTEMMNGFLAG_ENABLEFORCECOMMANDBYLEVEL = 0x00000010;    // 权限划分:无指挥优先权的才增加强制分发的权限
        public static final int SYSTEMMNGFLAG_ENABLETERMNATP2P = 0x00000020;              // 权限划分:终结会议中的单呼

    }

    /**
     * Codes run from 0x01 to 0x0A with no gaps, and they overlap numerically with LoginResult
     * values, so the source of a code must be known before it is read.
     */
    static class MVSErrorCode {
        public static final int ERR_LOGIN_WRONGVERSION_NODEINFO = 0x01;   // 错误的版本,或者nodeInfo结构错误
        public static final int ERR_LOGIN_DUPLICATE_HOSTNAME = 0x02;       // 登陆名重复
        public static final int ERR_LOGIN_DUPLICATE_SERIAL_NUMBER = 0x03; // 登陆序列号重复
        public static final int ERR_LOGIN_WRONG_SERIAL_NUMBER = 0x04;     // 登陆序列号错误

        public static final int ERR_LOGIN_TOO_MANY_COMMAND_TERMINAL = 0x05;  // 指挥终端数过多
        public static final int ERR_LOGIN_TOO_MANY_COMCONF_TERMINAL = 0x06;  // 普通终端数过多
        public static final int ERR_LOGIN_WRONGDATA_NODEINFO = 0x07;          //nodeinfo参数有误
        public static final int ERR_FORCE_OFFLINE_BY_MCU = 0x08;              //被MCU离线
        public static final int ERR_LOGIN_INVALID_TERMTYPE_OR_TERMSUBTYPE = 0x09; //无效的设备类型或子类型
        public static final int ERR_LOGIN_INVALID_VS_ADDRESS = 0x0A;              //无效的VS节点地址

    }

    /**
     * OK is 0 and every failure is nonzero: 0x01 through 0x10 with no gaps, then ERR_POC at 100.
     * Success is therefore tested by comparing with OK rather than by checking for a positive
     * value.
     */
    static class LoginResult {
        public static final int ERR_NETWORK_FAILED = 0x01;
        public static final int ERR_CONNECTMCU_FAILED = 0x02;
        public static final int ERR_INCORRECT_USER_PSW = 0x03;
        public static final int ERR_CONNECTMCU_TIMEOUT = 0x04;
        public static final int ERR_DUPLICATE_HOSTNAME = 0x05;

        public static final int ERR_INCORRECT_USERORPSW = 0x06;
        public static final int ERR_INCORRECT_HOSTNAME = 0x07;
        public static final int ERR_INCORRECT_PASSWORD = 0x08;             // 密码错误
        public static final int ERR_INCORRECT_DEVICETYPE = 0x09;
        public static final int ERR_INVALID_DYNHOST_PSW = 0x0A;

        public static final int ERR_SERVER_DBERROR = 0x0B;     // 数据库错误导致
        public static final int ERR_SERVER_UNKNOW = 0x0C;
        public static final int ERR_INVALID_MCUADDRESS = 0x0D;
        public static final int ERR_SET_SOCKET_ERROR = 0x0E;
        public static final int ERR_CONMCU_SOCKET_RECV = 0x0F;
        public static final int ERR_PARSE_DOWNLOAD_INFO = 0x10;

        public static final int ERR_POC = 100;
        public static final int OK = 0;
    }

    /**
     * Action codes run from 1 to 34 with no gaps; the blank lines group them in the source but do
     * not break the numbering, and 0 is not an action.
     */
    static class PtzAct {
        public static final int ZOOM = 1;
        public static final int FOCUS = 2;
        public static final int IRIS = 3;
        public static final int LIGHT = 4;
        public static final int POWER = 5;

        public static final int YUTAIRESET = 6;
        public static final int PAN = 7;
        public static final int TILT = 8;
        public static final int PAN_AUTO = 9;
        public static final int FRONT = 10;         // 正视
        public static final int MICVOLUME = 11;
        public static final int SYSRESET = 12;

        public static final int CAMERAPWR = 13;
        public static final int LIGHTPWR = 14;
        public static final int WIPERPWR = 15;
        public static final int AUXPWR = 16;
        public static final int HEATER = 17;

        public static final int FAN = 18;
        public static final int FULLSCREEN = 19;
        public static final int FREEZE = 20;
        public static final int SET = 21;
        public static final int BZ = 22;

        public static final int ALARM = 23;
        public static final int LOCK = 24;
        public static final int DIV = 25;
        public static final int OSD = 26;
        public static final int SEQ = 27;
        public static final int RECORD = 28;
        public static final int SET_PRESET = 29;
        public static final int CLE_PRESET = 30;
        public static final int GOTO_PRESET = 31;
        public static final int STOP = 32;

        public static final int PTZ_3D = 33;
        public static final int PTZ_DIRECT = 34;

    }
}
