package com.garrevex.icsterm.def;

/**
 * One call history row (table callregister2). primaryKey is the peer's terminal id.
 * Type: 1 incoming refused/cancelled, 2 outgoing accepted, 3 outgoing cancelled/refused,
 * 4 incoming accepted. TalkType is "audio" or "video"; Duration is in seconds.
 */
public class CallRegisterEntity {
    private String primaryKey;
    private long MsgTime;
    private String Name;
    private String Phone;
    private int Type;
    private String Date;
    private String Address;
    private int Duration;
    private String TalkType;

    public CallRegisterEntity(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public String getprimaryKey() { return primaryKey; }

    public long getMsgTime() { return MsgTime; }
    public void setMsgTime(long msgTime) { MsgTime = msgTime; }

    public String getName() { return Name; }
    public void setName(String name) { Name = name; }

    public String getPhone() { return Phone; }
    public void setPhone(String phone) { Phone = phone; }

    public int getType() { return Type; }
    public void setType(int type) { Type = type; }

    public String getDate() { return Date; }
    public void setDate(String date) { Date = date; }

    public String getAddress() { return Address; }
    public void setAddress(String address) { Address = address; }

    public int getDuration() { return Duration; }
    public void setDuration(int duration) { Duration = duration; }

    public String getTalkType() { return TalkType; }
    public void setTalkType(String talkType) { TalkType = talkType; }
}
