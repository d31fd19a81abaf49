/*
 * Mutable record for one terminal entry: display name, photo, free-form data, type, online flag,
 * chairman details and a duration kept as text. The name, photo, type, data and chairman-flag
 * accessors are protected, so only subclasses and classes in this package use them. The ID,
 * online, chairman and duration accessors are public. Reset returns most fields to their first
 * values so the object can be reused.
 */
package com.garrevex.icsterm.def;

import android.graphics.drawable.Drawable;

public class mainTermInfo extends baseTermInfo{

    protected Drawable drawablePhoto;
    protected String  mTermName   = "";
    protected String  data        = "";
    protected int isChairman = 0;
    /**
     * -1 marks a terminal whose type has not been set, and Reset restores it.
     */
    protected int mType       = -1;
    protected boolean bOnline     = false;
    private String mID;
    private String mChairman   = "";
    private String mDuration   = "0";
    public String getID() {
        return mID;
    }

    public void setID(String id) {
        this.mID = id;
    }

    /**
     * Leaves mID and drawablePhoto as they are, so a reset entry keeps its identity and picture
     * while its name, data, flags and duration go back to their defaults.
     */
    public void Reset(){
        isChairman = 0;
        mTermName  = "";
        data   = "";
        mType      = -1;
        bOnline    = false;
        mChairman  = "";
        mDuration  = "0";
    }

    protected String getTermName() {
        return mTermName;
    }

    protected void setTermName(String n) {
        this.mTermName = n;
    }

    protected Drawable getTermPhoto() {
        return drawablePhoto;
    }

    protected void setTermPhoto(Drawable drawable) {
        this.drawablePhoto = drawable;
    }

    protected int getTermType() {
        return mType;
    }

    protected void setTermType(int t) {
        this.mType = t;
    }

    protected String getTermData() {
        return data;
    }

    protected void setTermData(String data) {
        this.data = data;
    }

    protected int getIsChairman() {
        return isChairman;
    }

    protected void setIsChairman(int isChairman) {
        this.isChairman = isChairman;
    }

    public boolean getIsOnline() {
        return bOnline;
    }

    public void setIsOnline(boolean isOnline) {
        this.bOnline = isOnline;
    }

    public String getChairman() {
        return mChairman;
    }

    public void setChairman(String chairman) {
        this.mChairman = chairman;
    }

    public String getDuration() {
        return mDuration;
    }

    public void setDuration(String duration) {
        this.mDuration = duration;
    }

}
