/*
 * Terminal record that extends mainTermInfo with PTZ control settings, a message code and a
 * primary key. The name, photo, type, data, chairman-flag, chairman and duration accessors only
 * delegate to the parent, so their values are stored there. Reset clears the parent state first
 * and then sets this class's own fields to -1 or false.
 */
package com.garrevex.icsterm.def;

import android.graphics.drawable.Drawable;

public class TermInfo extends mainTermInfo {

    private int mMsgCode;
    private boolean mPTZauthorized;
    private boolean mstepmode;
    private int mdevNo;
    private int mact;
    private int mparam;

    private String primaryKey;

    /**
     * Only forwards to super, as does every override down to setDuration, so changing how these
     * values are kept means changing mainTermInfo.
     */
    @Override
    public String getTermName() {
        return super.getTermName();
    }

    @Override
    public void setTermName(String n) {
        super.setTermName(n);
    }

    @Override
    public Drawable getTermPhoto() {
        return super.getTermPhoto();
    }

    @Override
    public void setTermPhoto(Drawable t) {
        super.setTermPhoto(t);
    }

    @Override
    public int getTermType() {
        return super.getTermType();
    }
    @Override
    public void setTermType(int t) {
        super.setTermType(t);
    }

    @Override
    public String getTermData() {
        return super.getTermData();
    }
    @Override
    public void setTermData(String t) {
        super.setTermData(t);
    }

    @Override
    public int getIsChairman() {
        return super.getIsChairman();
    }
    @Override
    public void setIsChairman(int t) {
        super.setIsChairman(t);
    }

    public int getTermMsgCode() {
        return mMsgCode;
    }
    public void setTermMsgCode(int t) {
        mMsgCode = t;
    }

    public boolean getPTZauthorized() {
        return mPTZauthorized;
    }
    public void setPTZauthorized(boolean t) {
        mPTZauthorized = t;
    }

    public boolean getPTZStepMode() {
        return mstepmode;
    }
    public void setPTZStepMode(boolean t) {
        mstepmode = t;
    }

    public int getPTZDevNo() {
        return mdevNo;
    }
    public void setPTZDevNo(int t) {
        mdevNo = t;
    }

    public int getPTZAct() {
        return mact;
    }
    public void setPTZAct(int t) {
        mact = t;
    }

    public int getPTZParam() {
        return mparam;
    }
    public void setPTZParam(int t) {
        mparam = t;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }
    public void setPrimaryKey(String t) {
        primaryKey = t;
    }


    @Override
    public String getChairman() {
        return super.getChairman();
    }
    @Override
    public void setChairman(String t) {
        super.setChairman(t);
    }

    @Override
    public String getDuration() {
        return super.getDuration();
    }
    @Override
    public void setDuration(String t) {
        super.setDuration(t);
    }

    /**
     * Sets the int fields to -1, unlike their initial 0, so a 0 comes from a fresh object while -1
     * follows a Reset.
     */
    @Override
    public void Reset() {
        // Parent state is cleared first; primaryKey is not touched, so it keeps its value across a
        // Reset.
        super.Reset();
        mMsgCode=-1;
        mPTZauthorized = false;
        mdevNo = -1;
        mact = -1;
        mparam = -1;
        mstepmode = false;

    }


}
