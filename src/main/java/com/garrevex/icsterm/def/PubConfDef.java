/*
 * Plain conference data holders: a schedule, member records, and a conference record that links a
 * chairman and a member array. Every field starts at zero, false or null.
 */
package com.garrevex.icsterm.def;

public class PubConfDef {

    public static final int AUDIO_GROUP = 8;

    public static class Schedule {
        public long startTime=0;//{起始时刻。2000年1月1日到当前时刻的秒数。}
        public int duration=0;      //{会议过程（秒）。}
        /**
         * Two values, 0 and -1, both mean no repetition, so a test for a repeating schedule has to
         * treat either one as off.
         */
        public int cycleType=0;   // { 0：不循环；1：每周循环星期天，如果为-1,表示不循环。}
    }

    public static class IMemberInfo {
        public String ID;       //用户ID
        public String Name;     //用户昵称
        public int Group;    //用户组

        public int Type;        //用户类型
        public int State;  //用户状态
        public long Flag;
        public boolean audioOn;
        public boolean videoOn;
        public boolean bInConf;
        public boolean bChairman;
        public boolean bOnline;
        public Object UserData;
    }

    public static class IConfInfo {
        public String ID;              //会议id
        public String Name;            //会议name
        public Schedule Schedule;
        public int State;              //会议状态 待定
        public int ConfType;           //会议类型
        public String CreatorID;       //会议创建者ID
        public IMemberInfo Chairman;  //会议指定主席
        public IMemberInfo[] AllMembers; // 会议成员
        public long ElapseTime;        // 会议流逝时间
        public Object UserData; // 用户数据
    }

}
