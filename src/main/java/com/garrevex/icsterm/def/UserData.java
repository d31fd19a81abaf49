/*
 * Holds one user's or contact's profile: login identity, company membership, contact channels and
 * three sets of menu-entry settings (service, live, course). Fields are public and also have
 * getters and setters. Only getUid, getNickname and getHeadImage put a fallback in place of null
 * or empty values, so code that reads the fields directly sees the raw nulls. The menu-entry flags
 * are stored as strings rather than booleans, so callers must compare them as text.
 */
package com.garrevex.icsterm.def;

import android.text.TextUtils;

public class UserData {
    public String uid; // 用户id
    public String nickname; // 用户昵称
    public String name; // 联系人名字
    public String job; // 联系人职务
    public String email; // 联系人邮箱
    public String headImage; // 联系人头像地址
    public String groupId; // 用户团队id
    public String companyId; // 用户公司id
    public String companyName; // 公司名称
    public String id; // 联系人id
    public String mobile; // 联系人手机号
    public String qq; // 联系人qq号
    public String wx; // 联系人微信号
    public String did; // 用户分配的4G通话id
    /**
     * An int rather than a boolean; it starts at 0 and setIsFriend stores any value without
     * checking it.
     */
    public int isFriend; // 是否是好友
    public String token; // 用户登录后生成的唯一id
    /**
     * Starts at "0", so the option reads as not shown until it is set; setThree stores any string,
     * null included, and getThree returns it unchanged.
     */
    public String three = "0";//是否可以专网对讲，0 没显示  1 显示
    /**
     * Private with a getter only; no method of this class assigns it, so through this class's own
     * API it stays at the int default 0.
     */
    private int status;
    /**
     * Like status, it is read only through its getter and is never assigned by this class.
     */
    private int companyZZStatus; //公司是否是政专

    // 智慧服务
    public String serviceUseUrl; // 智慧服务url
    public String serviceDefine; // 智慧服务服务名字
    public String serviceName; // 智慧服务用户系统显示的菜单名称
    /**
     * Holds the text "true" or "false" rather than a boolean, so checks must compare strings; the
     * value is null until something assigns it.
     */
    public String serviceOpen; // 智慧服务是否对公司所有人开放：true：是，false：否
    public String serviceShowOnMobile; // 智慧服务是否在手机端显示：true：是，false：否
    public String serviceLinkUrl; // 智慧服务跳转链接（智慧终端里的那个指挥平台）
    // 调度指挥
    public String liveUseUrl; // 直播url
    public String liveDefine; // 直播服务名字
    public String liveName; // 菜单名字
    /**
     * Kept as a String like the service flag; its getter returns null when it has never been
     * assigned.
     */
    public String liveOpen; // 是否用直播
    public String liveShowOnMobile; // 是否在手机端显示
    public String liveLinkUrl; // 直播跳转链接
    // 应急专家
    public String courseUseUrl; // 课程url
    public String courseDefine; // 课程服务名字
    public String courseName; // 课程菜单名字
    public String courseOpen; // 课程是否打开
    public String courseShowOnMobile; // 课程是否在手机端显示
    public String courseLinkUrl; // 课程跳转链接

    public String getThree() {
        return three;
    }

    public int getStatus() {
        return status;
    }
    public void setThree(String three) {
        this.three = three;
    }

    public int getCompanyZZStatus() {
        return companyZZStatus;
    }

    /**
     * Returns "0" when uid is null or empty, because TextUtils.isEmpty covers both, so the result
     * is never empty; reading the public field directly skips this.
     */
    public String getUid() {
        if (TextUtils.isEmpty(uid)) {
            return "0";
        }
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Falls back to the fixed label "HWORKS" for a null or empty nickname; for example, a stored
     * "" is returned as "HWORKS" while the field itself stays "".
     */
    public String getNickname() {
        if (TextUtils.isEmpty(nickname)) {
            return "HWORKS";
        }
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    /**
     * Turns a null head-image address into "", so callers can use the result in string operations
     * without a null check.
     */
    public String getHeadImage() {
        if (TextUtils.isEmpty(headImage)) {
            return "";
        }
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getWx() {
        return wx;
    }

    public void setWx(String wx) {
        this.wx = wx;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public int getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(int isFriend) {
        this.isFriend = isFriend;
    }

    public String getServiceLinkUrl() {
        return serviceLinkUrl;
    }

    public void setServiceLinkUrl(String serviceLinkUrl) {
        this.serviceLinkUrl = serviceLinkUrl;
    }

    public String getServiceDefine() {
        return serviceDefine;
    }

    public void setServiceDefine(String serviceDefine) {
        this.serviceDefine = serviceDefine;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceOpen() {
        return serviceOpen;
    }

    public void setServiceOpen(String serviceOpen) {
        this.serviceOpen = serviceOpen;
    }

    public String getServiceUseUrl() {
        return serviceUseUrl;
    }

    public void setServiceUseUrl(String serviceUseUrl) {
        this.serviceUseUrl = serviceUseUrl;
    }

    public String getServiceShowOnMobile() {
        return serviceShowOnMobile;
    }

    public void setServiceShowOnMobile(String serviceShowOnMobile) {
        this.serviceShowOnMobile = serviceShowOnMobile;
    }

    public String getLiveLinkUrl() {
        return liveLinkUrl;
    }

    public void setLiveLinkUrl(String liveLinkUrl) {
        this.liveLinkUrl = liveLinkUrl;
    }

    public String getLiveDefine() {
        return liveDefine;
    }

    public void setLiveDefine(String liveDefine) {
        this.liveDefine = liveDefine;
    }

    public String getLiveOpen() {
        return liveOpen;
    }

    public void setLiveOpen(String liveOpen) {
        this.liveOpen = liveOpen;
    }

    public String getLiveName() {
        return liveName;
    }

    public void setLiveName(String liveName) {
        this.liveName = liveName;
    }

    public String getLiveUseUrl() {
        return liveUseUrl;
    }

    public void setLiveUseUrl(String liveUseUrl) {
        this.liveUseUrl = liveUseUrl;
    }

    public String getLiveShowOnMobile() {
        return liveShowOnMobile;
    }

    public void setLiveShowOnMobile(String liveShowOnMobile) {
        this.liveShowOnMobile = liveShowOnMobile;
    }

    public String getCourseLinkUrl() {
        return courseLinkUrl;
    }

    public void setCourseLinkUrl(String courseLinkUrl) {
        this.courseLinkUrl = courseLinkUrl;
    }

    public String getCourseDefine() {
        return courseDefine;
    }

    public void setCourseDefine(String courseDefine) {
        this.courseDefine = courseDefine;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseOpen() {
        return courseOpen;
    }

    public void setCourseOpen(String courseOpen) {
        this.courseOpen = courseOpen;
    }

    public String getCourseUseUrl() {
        return courseUseUrl;
    }

    public void setCourseUseUrl(String courseUseUrl) {
        this.courseUseUrl = courseUseUrl;
    }

    public String getCourseShowOnMobile() {
        return courseShowOnMobile;
    }

    public void setCourseShowOnMobile(String courseShowOnMobile) {
        this.courseShowOnMobile = courseShowOnMobile;
    }
}
