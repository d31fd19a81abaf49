/*
 * Implements the group controller on top of ConfBase conferences: groups are listed and created by
 * passing 16 as the first argument to getConfList and createConf, and the other operations look a
 * conference up by ID and delegate to its ConfInstance or the TApi room behind it.
 * MarshalGroupInfo either wraps a live TApi.ConferenceRoom, whose getters then read the room
 * directly, or carries copied id, name, members and creator fields when no room is set. The
 * ConfBase is captured once in the constructor, so every method first checks that it is non-null.
 */
package ics.termsdk;

import com.valdaza.sdk.TApi;
import com.valdaza.sdk.TerminalService;

public class MarshalController implements TermSDKDef.IGroupController {
    public static final String tag = "MarshalController";

    /**
     * Group view whose getters read from mPtrInSDK when setPtr has attached a room, and otherwise
     * return the inherited fields, so one type serves both live lookups and detached copies.
     */
    public class MarshalGroupInfo extends IGroupInfo {
        private TApi.ConferenceRoom mPtrInSDK = null;

        @Override
        public String getID() {
            if (mPtrInSDK != null)
                return mPtrInSDK.getId();

            return id;
        }

        @Override
        public String getName() {
            if (mPtrInSDK != null)
                return mPtrInSDK.getName();

            return name;
        }

        @Override
        public TermSDKDef.IMemberInfo[] getAllMembers() {
            if (mPtrInSDK != null) {
                TApi.ConferenceMemberList list = mPtrInSDK.getMemberList();
                // An empty or missing member list yields null rather than an empty array.
                if (list == null || list.size() <= 0)
                    return null;

                MemberInfo[] memberIDList = new MemberInfo[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    memberIDList[i] = new MemberInfo();
                    // Each member is tagged with this room's ID so that MemberInfo.getState can
                    // tell whether the member attends this conference.
                    memberIDList[i].setPtr(list.get(i), mPtrInSDK.getId());
                }
                return memberIDList;
            } else {
                return members;
            }

        }

        @Override
        public TermSDKDef.IMemberInfo getMemberByID(String id) {
            // This getter needs an attached room and a logged-in session and never reads the
            // detached fields, so a copy built by createGroup returns null for every ID.
            if (mPtrInSDK == null || !TApi.isLogined() || id == null || id.isEmpty())
                return null;

            TApi.ConferenceMember confMemberPtr = mPtrInSDK.getMemberById(id);
            if (confMemberPtr == null)
                return null;

            MemberInfo memInfo = new MemberInfo();
            memInfo.setPtr(confMemberPtr, mPtrInSDK.getId());
            return memInfo;
        }

        @Override
        public String getCreatorID() {
            if (mPtrInSDK != null) {
                if (mPtrInSDK.getCreator() != null)
                    return mPtrInSDK.getCreator().getId();
                else
                    return null;
            } else
                return creatorID;
        }

        public TApi.ConferenceRoom getPtr() {
            return mPtrInSDK;
        }

        public void setPtr(TApi.ConferenceRoom ptrInSDK){
            this.mPtrInSDK = ptrInSDK;
        }
    }

    private TermSDKImp mSdkImp = null;
    private ConfBase mConfBase = null;

    MarshalController(TermSDKImp sdkImp) {
        this.mSdkImp = sdkImp;
        this.mConfBase = this.mSdkImp.getConfBase();
    }

    @Override
    public IGroupInfo[] getGroupList() {
        if (this.mConfBase == null)
            return null;

        // An empty result becomes null rather than an empty array; each entry wraps its room
        // pointer, so the returned groups stay live.
        ConfBase.ConfInstance[] confInstances = this.mConfBase.getConfList(16, 0, null);
        if (confInstances == null || confInstances.length == 0)
            return null;

        MarshalGroupInfo[] pIGroupInfo = new MarshalGroupInfo[confInstances.length];
        for (int i = 0; i < confInstances.length; i++) {
            pIGroupInfo[i] = new MarshalGroupInfo();
            pIGroupInfo[i].setPtr(confInstances[i].getPtr());
        }

        return pIGroupInfo;
    }

    @Override
    public int joinGroup(String id) {
        // Checks run in order, so a missing base yields -3 even when the ID is also empty; an
        // unknown ID yields -6.
        if(this.mConfBase == null || this.mSdkImp == null){
            return -3;
        }

        if(id == null || id.isEmpty()){
            return -2;
        }

        ConfBase.ConfInstance instance = this.mConfBase.getConfInstanceByID(id);
        if(instance == null){
            return -6;
        }

        return instance.join(2);
    }

    @Override
    public IGroupInfo createGroup(String groupID, String groupName, String groupDesp, String[] members) {
        if (this.mConfBase == null)
            return null;

        // Passes 16 and 2 as fixed arguments, an empty string and null in the remaining slots, and
        // hands the member IDs straight through.
        TermSDKDef.IConfController.IConfInstance conf = mConfBase.createConf(
                16, groupName,
                2, groupDesp, "", members, null);
        if (conf == null)
            return null;

        // Unlike getGroupList, the result is a detached copy with no room pointer, so later
        // changes to the conference do not show in it and getMemberByID on it returns null.
        IGroupInfo groupInfo = new MarshalGroupInfo();
        TermSDKDef.IConfController.IConfInfo pInfo = conf.getConfInfo();
        if (pInfo == null) {
            return null;
        }
        groupInfo.id = pInfo.getID();
        groupInfo.name = pInfo.getName();
        groupInfo.members = pInfo.getAllMembers();
        groupInfo.creatorID = pInfo.getCreatorID();
        return (IGroupInfo) groupInfo;
    }

    @Override
    public int removeGroup(String id) {
        if (this.mConfBase == null)
            return -3;

        // No argument check is made here; the ID goes straight to removeConf and its result is
        // returned.
        return this.mConfBase.removeConf(id);
    }

    @Override
    public int addMember(String groupID, String[] members) {
        if (this.mConfBase == null || this.mSdkImp == null)
            return -3;

        if (groupID == null || groupID.isEmpty() || members == null || members.length == 0)
            return -2;

        ConfBase.ConfInstance conf = this.mConfBase.getConfInstanceByID(groupID);
        if (conf == null)
            return -6;

        // Validation matches removeMember (-3, then -2, then -6); the trailing 0 is passed to
        // addMember as given.
        return conf.addMember(members, 0);
    }

    @Override
    public int removeMember(String groupID, String[] members) {
        if (this.mConfBase == null || this.mSdkImp == null)
            return -3;

        if (groupID == null || groupID.isEmpty() || members == null || members.length == 0)
            return -2;

        ConfBase.ConfInstance conf = this.mConfBase.getConfInstanceByID(groupID);
        if (conf == null)
            return -6;

        return conf.removeMember(members);
    }

    @Override
    public IGroupInfo getGroupInfo(String groupID) {
        if (this.mConfBase == null)
            return null;

        ConfBase.ConfInstance conf = this.mConfBase.getConfInstanceByID(groupID);
        if (conf == null || conf.getPtr() == null)
            return null;

        MarshalGroupInfo gi = new MarshalGroupInfo();
        gi.setPtr(conf.getPtr());
        return gi;
    }

    @Override
    public int setGroupInfo(IGroupInfo groupInfo) {
        // Requires a logged-in session as well as both references.
        if (this.mSdkImp == null || this.mConfBase == null || TApi.isLogined() == false)
            return -3;

        if (groupInfo == null)
            return -2;

        // Explicitly set fields win over getters, so edits made to the fields of a detached copy
        // are what gets sent, while a live group with null fields falls back to reading its room.
        String groupId = groupInfo.id != null ? groupInfo.id : groupInfo.getID();
        String groupName = groupInfo.name != null ? groupInfo.name : groupInfo.getName();
        TermSDKDef.IMemberInfo[] groupMembers = groupInfo.members != null ? groupInfo.members : groupInfo.getAllMembers();

        if (groupId == null || groupId.isEmpty())
            return -2;

        TerminalService.CONF_INFO_PARAM param = new TerminalService.CONF_INFO_PARAM();

        if (groupName != null)
            param.name = groupName;

        // Only member IDs are copied; a null or empty member list leaves param.members unset, just
        // as a null name leaves param.name unset.
        if (groupMembers != null && groupMembers.length > 0) {
            param.members = new TerminalService.CONF_MEMBER_INFO[groupMembers.length];
            for (int i = 0; i < param.members.length; i++) {
                param.members[i] = new TerminalService.CONF_MEMBER_INFO();
                param.members[i].id = groupMembers[i].getID();
            }
        }

        // An unknown group reports -2 here rather than -6; once setInfoParams has been called on a
        // found conference the method returns 0.
        ConfBase.ConfInstance conf = this.mConfBase.getConfInstanceByID(groupId);
        if (conf == null || conf.getPtr() == null)
            return -2;

        conf.getPtr().setInfoParams(param);

        return 0;
    }
}
