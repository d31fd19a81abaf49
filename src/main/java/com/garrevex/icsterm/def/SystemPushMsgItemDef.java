/*
 * Push-notification record with an id, title, integer type, description, sender, time and state.
 * It also defines six consecutive codes, 0 to 5, for the kinds of incoming passive call.
 */
package com.garrevex.icsterm.def;

public class SystemPushMsgItemDef {

    public static final int VIDEO_P2P_CALL_PASSIVE = 0;
    public static final int AUDIO_P2P_CALL_PASSIVE = 1;
    public static final int VIDEO_CONF_CALL_PASSIVE = 2;
    public static final int AUDIO_CONF_CALL_PASSIVE = 3;
    public static final int AUDIO_BROADCAST_CALL_PASSIVE = 4;
    public static final int GROUP_CONF_CALL_PASSIVE = 5;

    public long msg_id;
    public String msg_title; public int msg_type;
    public String  msg_describe;
    public String msg_from;
    public long msg_time;
    public int msg_state;

    public SystemPushMsgItemDef() {

    }
}
