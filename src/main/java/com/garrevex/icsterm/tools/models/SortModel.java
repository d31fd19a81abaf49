/*
 * Holds one terminal entry for a list grouped by letter. It extends mainTermInfo with its own sort
 * letter, start time and talk type, and it is Serializable. Most accessors just forward to
 * mainTermInfo, some under other names such as getType and getOnline.
 */
package com.garrevex.icsterm.tools.models;

import android.graphics.drawable.Drawable;

import com.garrevex.icsterm.def.mainTermInfo;

import java.io.Serializable;

public class SortModel extends mainTermInfo implements Serializable {

    private String name;
    private String sortLetters;//显示数据拼音的首字母
    private String startTime;
    private String talkType;

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    /**
     * Calls mainTermInfo's getTermName directly and skips this class's override, so it reads the
     * parent's value rather than the local name field.
     */
    public String getName() {
       return super.getTermName();
    }

    /**
     * Runs the parent's setTermName, not the override below. A value set here is therefore not
     * what getTermName on this class returns.
     */
    public void setName(String name) {
        super.setTermName(name);
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * The override keeps the name in the local field. Calls that dispatch to setTermName or
     * getTermName on a SortModel use this field, while setName and getName use the parent's
     * storage, so the two pairs can hold different names.
     */
    @Override
    public void setTermName(String termName) {
        this.name = termName;

    }
    @Override
    public String getTermName() {
        return name;
    }

    @Override
    public Drawable getTermPhoto() {
        return super.getTermPhoto();
    }

    @Override
    public void setTermPhoto(Drawable termPhoto) {
        super.setTermPhoto(termPhoto);
    }

    /**
     * Gives mainTermInfo's term type under a shorter name.
     */
    public int getType(){
        return super.getTermType();
    }

    public void setType(int type){
        super.setTermType(type);
    }

    @Override
    public String getTermData() {
        return super.getTermData();
    }

    @Override
    public void setTermData(String termData) {
        super.setTermData(termData);
    }

    @Override
    public int getIsChairman() {
        return super.getIsChairman();
    }

    @Override
    public void setIsChairman(int isChairman) {
        super.setIsChairman(isChairman);
    }

    /**
     * Gives mainTermInfo's online flag under a shorter name.
     */
    public boolean getOnline(){
        return super.getIsOnline();
    }

    public void setOnline(boolean online){
        super.setIsOnline(online);
    }

    @Override
    public String getChairman() {
        return super.getChairman();
    }

    @Override
    public void setChairman(String chairman) {
        super.setChairman(chairman);
    }

    @Override
    public String getDuration() {
        return super.getDuration();
    }

    @Override
    public void setDuration(String duration) {
        super.setDuration(duration);
    }

    public String getTalkType() {
        return talkType;
    }

    public void setTalkType(String talkType) {
        this.talkType = talkType;
    }
}
