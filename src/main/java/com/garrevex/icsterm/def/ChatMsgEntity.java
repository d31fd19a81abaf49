package com.garrevex.icsterm.def;

/**
 * A row of the legacy chat list (ChatMsgViewAdapter): ChatMsgState plus what the row shows
 * around the text. date "-" hides the time line; time is the voice length with a one-letter unit.
 */
public class ChatMsgEntity extends ChatMsgState {
    private String headPhoto;// R.drawable 字段名
    private String date = "-";
    private String time = "";
    private String url;
    private int skim;
    private boolean startTransmit;

    public ChatMsgEntity() {
    }

    public ChatMsgEntity(final int Style, String name, String peer, String text,
                         boolean isComMsg, int nDownRatio) {
        super(Style, name, peer, text, isComMsg, nDownRatio);
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public int getSkim() {
        return skim;
    }

    public void setSkim(int skim) {
        this.skim = skim;
    }

    public boolean getStartTransmit() {
        return startTransmit;
    }

    public void setStartTransmit(boolean startTransmit) {
        this.startTransmit = startTransmit;
    }
}
