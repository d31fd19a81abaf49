/*
 * Event envelope for an app-wide bus: an int type taken from the constants below, plus either a
 * text message or an arbitrary object. Receivers switch on getType and then read whichever payload
 * the sender's constructor filled, because the other one stays null. The constants fall into
 * numeric ranges: app lifecycle and channel events sit below 100, and terminal-internal key and
 * mode events start at 100. Each value must stay distinct, since the type alone identifies the
 * event.
 */
package com.garrevex.icsterm.def;

public class EventBusMessage {

    // app状态信息
    public static final int EVENT_APP_INTO_BACKGROUND = 0; // app后台运行准备
    public static final int EVENT_APP_INTO_FRONT = 1; // app前台运行准备

    public static final int EVENT_BIANCHENG_LIST_UPDATE = 2;// 编程列表更新


    // 收到数据通道消息
    public static final int EVENT_BROADCAST_NEW_MESSAGE_ARRIVE = 3; // 新消息到达
    public static final int EVENT_BROADCAST_READ_ACK_MESSAGE_ARRIVE = 4; // 收到消息已读
    public static final int EVENT_BROADCAST_DELIVERYED_ACK_MESSAGE_ARRIVE = 5; // 收到消息已送达
    public static final int EVENT_BROADCAST_UPDATE_MSG = 6; //更新消息
    public static final int EVENT_BROADCAST_WITHDRAW = 7; //撤回消息通知
    public static final int EVENT_BROADCAST_WITHDRAW_RES = 8; //撤回消息结果

    public static final int EVENT_BROADCAST_SERVER_OFFLINE = 10; // 服务器断开
    public static final int EVENT_BROADCAST_SERVER_REONLINE = 11; // 重新登录SUCCESS
    public static final int EVENT_BROADCAST_SERVER_CMS_DCS = 12; // CMS重定向到DCS
    public static final int EVENT_BROADCAST_INSTALL_APK = 13;    // 安装apk


    //TDK内部消息
    public static final int EVENT_BROADCAST_SET_KEYCODE_PTT = 100;


    public static final int EVENT_BROADCAST_CRITICAL_MODE_BEGIN = 110;            // TDK 进入紧急模式

    public static final int EVENT_BROADCAST_SET_KEYCODE_VOICE_CALL = 101;  // TDK 语音呼叫


    public static final int EVENT_BROADCAST_SET_KEYCODE_VIDEO_RECORD = 102; // TDK 视频录制


    public static final int EVENT_BROADCAST_SET_KEYCODE_CRITICAL_INFO = 103; // TDK 紧急信息
    public static final int EVENT_BROADCAST_CRITICAL_MODE_STOP = 111;         // TDK 退出紧急模式

    public static final int EVENT_BROADCAST_EXIT_APP = 112; //及时结束app

    public static final int EVENT_BROADCAST_PREVIEW_DEST_ID = 113;

    public static final int EVENT_BROADCAST_UPDATE_VITAL_SIGNS = 114; //心率血压

    public static final int EVENT_BROADCAST_RECEIVE_SUBTYPE = 115; //收到通话subtype
    public static final int EVENT_BROADCAST_RECEIVE_TALKCALL = 116; //收到talkcall




    private int type;
    private String message;

    private Object objectData;

    /**
     * Leaves objectData null. A String argument, including a null literal, resolves to this more
     * specific overload rather than the Object one.
     */
    public EventBusMessage(int msgType, String msg) {
        this.type = msgType;
        message = msg;
    }

    /**
     * Leaves message null; to carry text as objectData, the argument has to be cast to Object.
     */
    public EventBusMessage(int msgType, Object data) {
        this.type = msgType;
        objectData = data;
    }

    public int getType() {
        return type;
    }

    /**
     * The type can change after construction, but objectData has no setter, so its payload is
     * fixed once the object is built.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getObjectData() {
        return objectData;
    }

}
