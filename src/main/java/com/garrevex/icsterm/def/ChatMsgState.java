/*
 * Mutable chat message record built on the empty MsgEntity base. It holds sender and peer names,
 * text, a direction flag, a group flag, a style code and a download ratio. Each field is read and
 * written through a plain getter and setter pair.
 */
package com.garrevex.icsterm.def;

public class ChatMsgState extends MsgEntity {
    private long id;
    private int style;
    private int downRatio ;
    public long getID() {
        return id;
    }

    public void setID(long inID) {
        this.id = inID;
    }

    public void setMsgStyle(int style) {
        this.style = style;
    }

    public int getMsgDownRatio() {
        return downRatio;
    }

    public void setMsgDownRatio(int ratio) {
        this.downRatio = ratio;
    }

    public int getMsgStyle() {
        return style;
    }

    private String name;// 消息来自
    private String peer;// 消息来自
    private String text;// 消息内容
    private boolean isComMeg = true;// 是否为收到的消息
    private boolean bGroup ;// 是否群信息

    public ChatMsgState() {
    }

    /**
     * Fills every field except id and bGroup, which keep their defaults of 0 and false until setID
     * or setGroup is called.
     */
    public ChatMsgState(final int Style, String name,String peer, String text,
                        boolean isComMsg,int nDownRatio) {
        super();

        this.style = Style;
        this.name = name;
        this.peer = peer;
        this.text = text;
        this.isComMeg = isComMsg;
        downRatio = nDownRatio;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPeer() {
        return peer;
    }

    public void setPeer(String peer) {
        this.peer = peer;
    }
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Returns the received-message flag, not a numeric type: true for an incoming message, which
     * is also the default for a new object.
     */
    public boolean getMsgType() {
        return isComMeg;
    }

    public void setMsgType(boolean isComMsg) {
        isComMeg = isComMsg;
    }

    public boolean getGroup() {
        return bGroup;
    }

    public void setGroup(boolean Group ) {
        bGroup = Group ;
    }
}
