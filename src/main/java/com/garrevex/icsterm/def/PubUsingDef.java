/*
 * Shared call and user constants: string user sub-type codes, int talk and calling type codes, and
 * an enum of terminal modes.
 */
package com.garrevex.icsterm.def;

public class PubUsingDef {
    /**
     * Sub-types are strings, so they are compared with equals, and the non-numeric "p2p" sits in
     * the same set as the numeric codes.
     */
    public final static String USER_SUB_TYPE1 = "1";//非警员高级
    public final static String USER_SUB_TYPE3 = "3";//非警员
    public final static String USER_SUB_TYPE6 = "6";//警员高级
    public final static String USER_SUB_TYPE9 = "9";//警员
    public final static String USER_SUB_TYPE_P2P ="p2p";//对端

    public static class TalkType {
        /**
         * Only the first value matches the MediaType named beside it: TALK_TYPE_AUDIO is 1 while
         * UADef.MediaType.AUDIO is 2. A talk type therefore has to be mapped, not passed through
         * as a media type.
         */
        public static final int TALK_TYPE_VIDEO = 0;        // 视频通话 MediaType::AUDIOVIDEO
        public static final int TALK_TYPE_AUDIO = 1;        // 音频通话 MediaType::AUDIO
        public static final int TALK_TYPE_MONITOR = 2;      // 智能监测 MediaType::VIDEO
        public static final int TALK_TYPE_SIP = 3;          // SIP视频通话
    }

    public static class CallingType {
        public static final int VC3_FREE = 0;                   //空闲
        public static final int VC3_MONITOR = 1;                //普通监控
        public static final int VC3_TALKCALLING_ACTIVITE = 2;   //第一级，作为主方的对讲呼叫
        public static final int VC3_TALKCALLING_PASSIVE = 3;    //被动方的对讲呼叫
        public static final int VC3_TALK = 4;                   //视频特写
        public static final int VC3_PTZ = 5;                    //云台控制，有权限
        public static final int VC3_CONFERENCE_PRE = 6;         //预开会议
        public static final int VC3_CONFERENCE = 7;             //第一级，作为主方的会议呼叫
        public static final int VC3_STARTCONF_ACTIVITE = 8;     //启动会议
        public static final int VC3_STARTCONF_PASSIVE = 9;      //会议被动方
        public static final int VC3_PTT_ACTIVITE = 10;          //ICC作为主动方，对讲机发起对讲
        public static final int VC3_PTT_PASSIVE = 11;           //无效
    }

    /**
     * Ordinals run from 0 to 4 in declaration order, so reordering the constants changes ordinal()
     * and any stored ordinal values.
     */
    public enum MODE_TERM_STATUS {
        MODE_IDLE,
        MODE_P2P_TALK,  // 指单呼，双呼
        MODE_CONF,
        MODE_PTT,
        MODE_VIDEO_RECORD,
    }
}
