/*
 * Maps push-to-talk group operations onto the conference layer in ConfBase. A group is a
 * conference of type 8, fetched or created through ConfBase and wrapped in PoCGroupInfo, whose
 * getters read the live SDK room it holds. Methods report -3 when the controller has no SDK or
 * ConfBase, -2 for bad arguments and -6 for an unknown group, though some return 0 instead.
 * requestPTT first leaves other started joined groups, then starts the target conference or, if it
 * is already started, sets the local member's default state and invites members.
 */
package ics.termsdk;

import com.valdaza.sdk.TApi;
import com.valdaza.sdk.TApi.ConferenceMember;
import com.valdaza.sdk.TApi.ConferenceMemberList;
import com.valdaza.sdk.TApi.ConferenceRoom;
import com.valdaza.sdk.TApi.Terminal;
import com.valdaza.sdk.TerminalService.CONF_INFO_PARAM;
import com.valdaza.sdk.TerminalService.CONF_MEMBER_INFO;
import com.valdaza.sdk.TerminalService.CONF_MEMBER_STATE;
import com.valdaza.sdk.TerminalService.NETCALL_CONNECT_INFO;
import com.valdaza.sdk.TerminalService.TERMINAL_MEDIA_CONNECT;

import ics.pub.LogFile;
import ics.termsdk.ConfBase.ConfInstance;
import ics.termsdk.ConfBase.MyConferenceRoom;
import ics.termsdk.TermSDKDef.IConfController;
import ics.termsdk.TermSDKDef.IConfController.IConfInfo;
import ics.termsdk.TermSDKDef.IGroupController;
import ics.termsdk.TermSDKDef.IMemberInfo;
import ics.termsdk.TermSDKDef.IPoCController;

public class PoCController implements IPoCController,IGroupController{

	/**
	 * Log tag for every LogFile call here, including those in the inner PoCGroupInfo class.
	 */
	public static final String tag = "PoCController";
	
	/**
	 * Both fields are set once in the constructor; most public methods null-check them first and
	 * return -3 or null.
	 */
	private TermSDKImp mSdkImp  =  null;
	private ConfBase mConfBase  = null;
	
	PoCController(TermSDKImp sdkimp)
	{
		mSdkImp = sdkimp;
		// ConfBase is read from the SDK object once here, so later changes on sdkimp are not seen
		// by this controller.
		mConfBase = sdkimp.getConfBase();
	}
	
	//获取群列表
	@Override
	public IPoCController.IPoCGroupInfo[] getGroupList() {
		if(mConfBase == null)
			return null;
		// Only type-8 conferences are listed; each result is wrapped by pointer, so the group
		// getters read live room data. When there are none, null is returned, not an empty array.
		ConfInstance[] infos = mConfBase.getConfList(8, 0, null);
		if(infos == null || infos.length == 0)
			return null;
		PoCGroupInfo[] Groups = new PoCGroupInfo[infos.length];
		for(int i = 0; i < infos.length; i++)
		{
			Groups[i] = new PoCGroupInfo();
			Groups[i].setPtr(infos[i].getPtr());
		}
		
		return Groups;
	}

	//加入组
	@Override
	public int joinGroup(String groupID) {
		if(mConfBase == null || mSdkImp == null)
			return -3;
			
		if(groupID == null || groupID.isEmpty())
			return -2;
		
		ConfInstance conf = mConfBase.getConfInstanceByID(groupID);
		if(conf == null)
			return -6;
		
		// The join code from the conference is returned unchanged.
		return conf.join(2);
	}

	//创建一个群聊
	@Override
	public IGroupController.IGroupInfo createGroup(String groupID, String groupName, String groupDesp,String[] members) {
		if(mConfBase == null)
			return null;
		
		
		// Fixed schedule values are passed through as they stand.
		IConfController.Schedule scheduleInfo = new IConfController.Schedule();
		scheduleInfo.startTime = 0L;
		scheduleInfo.duration = 1800;
		scheduleInfo.cycleType = 1;
		IConfController.IConfInstance conf = mConfBase.createConf(8, groupName, 2, groupDesp, "", members, scheduleInfo);
		if(conf == null)
			return null;
		
		// The returned info is a snapshot copied from the conference info; it has no room pointer,
		// so its getters return these stored fields.
		IGroupController.IGroupInfo retinfo = new PoCGroupInfo();
		IConfInfo info = conf.getConfInfo();
		// At this point the conference has already been created, yet the caller still gets null.
		if(info == null)
			return null;
		retinfo.id = info.getID();
		retinfo.name = info.getName();
		retinfo.members = info.getAllMembers();
		retinfo.creatorID = info.getCreatorID();
		return retinfo;
	}

	//移除群
	@Override
	public int removeGroup(String groupID) {
		if(mConfBase == null)
			return -3;
		// ConfBase's result code is returned directly.
		return mConfBase.removeConf(groupID);
	}

	//添加群成员
	@Override
	public int addMember(String groupID, String[] memberID) {
		if(mConfBase == null || mSdkImp == null)
			return -3;
			
		if(groupID == null || groupID.isEmpty() || memberID == null || memberID.length == 0)
			return -2;
		
		ConfBase.ConfInstance conf = mConfBase.getConfInstanceByID(groupID);
		if(conf == null)
			return -6;
		
		// Members are added with mode 0; the conference's result code is returned.
		return conf.addMember(memberID, 0);
	}

	//移除群成员
	@Override
	public int removeMember(String groupID, String[] memberID) {
		if(mConfBase == null || mSdkImp == null)
			return -3;
			
		if(groupID == null || groupID.isEmpty() || memberID == null || memberID.length == 0)
			return -2;
		
		ConfBase.ConfInstance conf = mConfBase.getConfInstanceByID(groupID);
		if(conf == null)
			return -6;
		
		return conf.removeMember(memberID);
	}

	//获取群信息
	@Override
	public IGroupController.IGroupInfo getGroupInfo(String groupID) {
		if(mConfBase == null)
			return null;
		
		ConfBase.ConfInstance conf =  (ConfBase.ConfInstance) mConfBase.getConfInstanceByID(groupID);
		// A conference without an SDK room counts as not found.
		if(conf == null || conf.getPtr() == null)
			return null;
		
		PoCGroupInfo retInfo = new PoCGroupInfo();
		// Unlike createGroup, the result is bound to the live room.
		retInfo.setPtr(conf.getPtr());
		return retInfo;
	}

	//设置群信息
	@Override
	public int setGroupInfo(IGroupController.IGroupInfo groupInfo) {
		// Only this method also requires TApi to be logged in.
		if(mSdkImp == null || TApi.isLogined() == false)
			return -3;
		
		if(groupInfo == null)
			return -2;
		
		if(groupInfo.id == null || groupInfo.id.isEmpty())
			return -2;
		
		// Only the name and member IDs are copied; a null name or an empty member array leaves
		// that part of the params unset.
		CONF_INFO_PARAM confInfo = new CONF_INFO_PARAM();
		if(groupInfo.name != null)
			confInfo.name = groupInfo.name;
		
		if(groupInfo.members != null && groupInfo.members.length > 0)
		{
			confInfo.members = new CONF_MEMBER_INFO[groupInfo.members.length];
			for(int i = 0; i <confInfo.members.length; i++)
			{
				confInfo.members[i] = new CONF_MEMBER_INFO();
				confInfo.members[i].id = groupInfo.members[i].getID();
			}
		}
		
		ConfBase.ConfInstance conf = mConfBase.getConfInstanceByID(groupInfo.id);
		// An unknown group yields -2 here, not -6.
		if(conf == null || conf.getPtr() == null)
			return -2;
		
		// Once the params are handed to the room, 0 is returned.
		conf.getPtr().setInfoParams(confInfo);
		return 0;
		
	}

	@Override
	public IGroupController getGrouController() {
		// The class implements both interfaces, so the group controller is this same object.
		return this;
	}

	//请求发言权
	@Override
	public int requestPTT(String groupID, int type) {
		LogFile.i(tag, "RequestPTT id ="+groupID +" start");
		
		if(mConfBase == null || mSdkImp == null)
		{
			return -3;
		}
		if(groupID == null||groupID.isEmpty())
		{
			return -2;
		}
		
		PoCGroupInfo group = (PoCGroupInfo) getGroupInfo(groupID);
		
		ConfInstance instance = null;
		// Joined type-8 conferences that are invalid, not started or have no chairman ID are
		// skipped. The one matching groupID becomes the target; each other listed conference is
		// left, so the local member keeps only the requested one among them.
		MyConferenceRoom[] list = mConfBase.getAllJionedConf(8);
		if(list != null && list.length>0)
		{
			for (int i = 0; i < list.length; i++) {
				if(list[i] == null ||
				        list[i].isVaild() == false ||
						list[i].isStart() == false||
						list[i].getChairman() == null||
						list[i].getChairman().getId() == null)
					continue;
				if(groupID.equals(list[i].getId()))
				{
					instance = mConfBase.createConf(list[i]);
					if(getGroupInfo(groupID) != null )
					{
						if(group.getSpeakers()!= null)
						{
							int confSpeak = group.getSpeakers().length;
						}
					}
				}
				else
				{
					//离开其他已加入的组
					ConfInstance other = mConfBase.createConf(list[i]);
					other.leave();
				}
			}
		}
		
		if(instance == null)
			instance = mConfBase.getConfInstanceByID(groupID);
		if(instance == null)
			return -6;
		
		
		int confState = instance.getPtr().getState();
		// The state is only logged and does not steer the branch below.
		LogFile.i(tag, "RequestPTT id ="+groupID +", confState = " + confState);
		int ret = 0;
		
		// Not started: the local member's default state (ia -2, oa 0) is set before starting. The
		// one-slot array is filled for the first member whose ID equals the local ID.
		if(!instance.getPtr().isStart())
		{
			//设置成员自动接听
			IMemberInfo[] list2 = instance.getConfInfo().getAllMembers();
			if(list2 != null && list2.length > 0)
			{
				CONF_MEMBER_STATE[] states = new CONF_MEMBER_STATE[1];
				for(int i = 0;i < list2.length;i++)
				{
					if(list2[i].getID() != null && !list2[i].getID().isEmpty())
					{
						if(list2[i].getID().equals(mSdkImp.getLocalID()))
						{
							states[0] = new CONF_MEMBER_STATE();
							states[0].id=list2[i].getID();
							states[0].ia = -2;
							states[0].oa = 0;
							break;
						}
						
					}
				}
				instance.getPtr().setMembersDefaultState(states);
				
			}
			instance.getPtr();
			
			// The start result becomes the return value.
			ret = instance.start(null, 0);
		}
		else
		{
			// Already started: the default state is set by the local ID directly, without scanning
			// members. The setMembersDefaultState code is returned; the invite result is not.
			CONF_MEMBER_STATE[] states = new CONF_MEMBER_STATE[1];
			states[0] = new CONF_MEMBER_STATE();
			states[0].id = mSdkImp.getLocalID();
			states[0].ia = -2;
			states[0].oa = 0;
			ret = instance.getPtr().setMembersDefaultState(states);
			instance.inviteMembers(null);
				
		}
		LogFile.i(tag, "RequestPTT id ="+groupID +" start ok ret = "+ret);
		return ret;
	}
	
	//取消请求发言权
	@Override
	public int cancelRequestPTT(String groupID) {
		if(mConfBase == null || mSdkImp == null)
			return -3;
		if(groupID == null||groupID.isEmpty())
			return -2;
		
		ConfInstance instance = mConfBase.getConfInstanceByID(groupID);
		if(instance == null)
			return -6;
		
		// 0 is returned once cancel has been called on the group.
		instance.cancel();
		
		return 0;
	}

	//开始发言权
	public int startPTT(String groupID) {
		return 0;
	}

	//回应发言权请求
	@Override
	public int answerPTTReq(String groupID, boolean accept) {
		LogFile.i(tag, "answerPTTReq id ="+groupID +" accept="+accept);
		if(mSdkImp == null || mConfBase == null)
		{
			LogFile.i(tag, "answerPTTReq 1 id ="+groupID +" accept="+accept);
			
			return -3;
		}
		if(groupID == null || groupID.isEmpty())
		{
			LogFile.i(tag, "answerPTTReq 2 id ="+groupID +" accept="+accept);
			
			return -2;
		}
		
		ConfInstance instance = mConfBase.getConfInstanceByID(groupID);
		if(instance == null)
		{
			LogFile.i(tag, "answerPTTReq 3 id ="+groupID +" accept="+accept);
			
			// An unknown group returns 0 here, not -6.
			return 0;
		}
		
		// The accept flag is passed with mode 2; the conference's code is returned.
		int ret = instance.answerConf(accept, 2, null);
		
		LogFile.i(tag, "answerPTTReq id ="+groupID +" start ok ret = "+ret);
		return ret;
	}

	//停止发言权
	@Override
	public int stopPTT(String groupID, boolean forceStop) {
		if(mSdkImp == null || mConfBase == null)
			return -3;
		if(groupID == null || groupID.isEmpty())
			return -2;
		
		ConfInstance instance = mConfBase.getConfInstanceByID(groupID);
		// An unknown group returns 0, as if nothing needs stopping.
		if(instance == null)
			return 0;
		
		// forceStop stops the whole conference. Otherwise only the local call's media is changed,
		// and only when the local media state is above 0; state 0 returns -4 and a missing local
		// member returns -2.
		if(forceStop)
		{
			instance.stop();
			LogFile.i(tag, "stopPTT forceStop");
		}
		else
		{
			IMemberInfo info = instance.getMemberByID(mSdkImp.getLocalID());
			if(info == null)
				return -2;
			if(info.getMediaState() > 0)
			{
				NETCALL_CONNECT_INFO nci = new NETCALL_CONNECT_INFO();
				nci.connections = new TERMINAL_MEDIA_CONNECT();
				// The change sets video receive to -1, audio receive to -2 and both send IDs to
				// -1.
				nci.connections.iVideoRecvChannel = -1;
				nci.connections.hVideoRenderDevice = 0;
				nci.connections.iAudioRecvChannel = -2;
				nci.connections.iSendVideoId = -1;
				nci.connections.iSendAudioId = -1;
				Terminal terminal = instance.getPtr().getTerminalNode();
				int ret = TApi.getNetClient().NetCall_Change(terminal.getCall().toNative(), nci);
				// The NetCall_Change result is only logged; the method still returns 0.
				LogFile.i(tag, "stopPTT nRet = "+ret);

			}
			else
			{
				LogFile.i(tag, "getMediaState: 0");
				return -4;
			}
			
		}
		
		return 0;
	}

	//离开当前发言权
	@Override
	public int leavePTT(String groupID) {
		if(mSdkImp == null || mConfBase == null)
			return -3;
		if(groupID == null || groupID.isEmpty())
			return -2;
		
		ConfInstance instance = mConfBase.getConfInstanceByID(groupID);
		// An unknown group returns 0; otherwise leave is called and 0 returned.
		if(instance == null)
			return 0;
		
		instance.leave();
		
		return 0;
	}
	
	
	/**
	 * Group view bound to an SDK room. With a room, getters read it live; without one, they fall
	 * back to the stored base fields set by createGroup.
	 */
	public class PoCGroupInfo extends IPoCController.IPoCGroupInfo
	{
		private MyConferenceRoom mPtrInSDK = null;
		/**
		 * Kept only in this wrapper and never sent to the SDK.
		 */
		private Object userData = null;
		@Override
		public String getID() {
			if(mPtrInSDK != null)
				return mPtrInSDK.getId();
			else
				return id;
		}

		@Override
		public String getName() {
			if(mPtrInSDK != null)
				return mPtrInSDK.getName();
			else
				return name;
		}

		@Override
		public IMemberInfo[] getSpeakers() {
			LogFile.i(tag, "getSpeaker: in group id = "+(this.mPtrInSDK != null ? this.mPtrInSDK.getId() : null));
			// Needs a room and a logged-in session; no speakers are reported for an invalid or
			// not-started room.
			if(mPtrInSDK == null || TApi.isLogined() == false)
				return null;
			
			if(mPtrInSDK.isVaild() == false||
					mPtrInSDK.isStart() == false)
			{
				return null;
			}
			
			ConferenceMemberList allMembers = mPtrInSDK.getMemberList();
			
			
			if(allMembers == null || allMembers.size() <= 0)
				return null;
			// The count pass takes members with an ID, a terminal node, state 2 and this group as
			// the attended conference, then counts those with an audio receive channel of at least
			// 0. Example: channels 0, -1 and 2 give count 2.
			int count = 0;
			
			//统计已加入本组且正在发言的成员数
			for(int i = 0; i <allMembers.size();i++)
			{
				ConferenceMember member = allMembers.get(i);
				if(member == null||
						member.getId() == null||
						member.getId().isEmpty()||
						member.getTerminalNode() == null ||
						member.getState()!= 2||
						member.getAttendConf() == null||
						mPtrInSDK.getId().equals(member.getAttendConf().getId())==false)
					continue;
				ConferenceRoom room = member.getAttendConf();
				
				// Only this counting pass also requires the attended room to be valid.
				if(room == null || room.isVaild() == false || 
						room.getId() == null || room.getId().equals(mPtrInSDK.getId()) == false)
				{
					continue;
				}
				
				TERMINAL_MEDIA_CONNECT state = member.getMediaState();
				
				if(state == null)
					continue;
				
				if(state.iAudioRecvChannel >= 0)
					count++;
			}
			
			if(count == 0)
				return null;
			else
			{
				// A second pass repeats the member filter to fill the array. Stopping at count
				// keeps writes inside it; a member who stopped speaking in between leaves no slot.
				MemberInfo[] speakers = new MemberInfo[count];
				
				int index = 0;
				for(int i = 0; i <allMembers.size();i++)
				{
					ConferenceMember member = allMembers.get(i);
					if(member == null||
							member.getId() == null||
							member.getId().isEmpty()||
							member.getTerminalNode() == null ||
							member.getState()!= 2||
							member.getAttendConf() == null||
							mPtrInSDK.getId().equals(member.getAttendConf().getId())==false)
						continue;
					
					TERMINAL_MEDIA_CONNECT state = member.getMediaState();
					
					if(state == null)
						continue;
					
					if(state.iAudioRecvChannel >= 0)
					{
						speakers[index] = new MemberInfo();
						speakers[index].setPtr(member, mPtrInSDK.getId());
						index++;
					}
					
					if(index >= count)
						break;
				}
				if(index < count)
					speakers = java.util.Arrays.copyOf(speakers, index);
				LogFile.i(tag, "getSpeaker: out "+mPtrInSDK.getId()+"curSpeaker count = "+speakers.length);
				return speakers;
			}
			
		}

		@Override
		public IMemberInfo getChairman() {
			// No room, or an invalid or not-started room, gives null; otherwise a wrapper is
			// returned even when the SDK gives no chairman.
			if(mPtrInSDK == null)
				return null;
			
			if(mPtrInSDK.isVaild() == false||
					mPtrInSDK.isStart() == false)
			{
				return null;
			}
			ConferenceMember chairmanSdk = mPtrInSDK.getChairman();
			
			MemberInfo chairman = new MemberInfo();
			
			chairman.setPtr(chairmanSdk, mPtrInSDK.getId());
			
			return chairman;
		}

		@Override
		public IMemberInfo[] getAllMembers() {
			if(mPtrInSDK == null)
				return members;
			
			ConferenceMemberList allMembers = mPtrInSDK.getMemberList();
			
			if(allMembers == null || allMembers.size() <= 0)
				return null;
			
			MemberInfo[] memberIDList = new MemberInfo[allMembers.size()];
			
			for(int i = 0; i < allMembers.size();i++)
			{
				memberIDList[i]  = new MemberInfo();
				// Each wrapper is bound to the SDK member and this group's ID.
				memberIDList[i].setPtr(allMembers.get(i), mPtrInSDK.getId());
			}
			
			return memberIDList;
		}

		@Override
		public IMemberInfo getMemberByID(String memberID) {
			// Member lookup needs a room and a logged-in session; null or empty IDs give null.
			if(mPtrInSDK == null || TApi.isLogined() == false)
				return null;
			
			if(memberID == null || memberID.isEmpty())
				return null;
			
			ConferenceMember member = mPtrInSDK.getMemberById(memberID);
			
			if(member == null)
				return null;
			
			MemberInfo retMemInfo = new MemberInfo();
			
			retMemInfo.setPtr(member, mPtrInSDK.getId());
			
			return retMemInfo;
		}

		@Override
		public int getState() {
			if(mPtrInSDK != null)
				return mPtrInSDK.getState();
			else
				return 0;
		}

		@Override
		public String getCreatorID() {
			if(mPtrInSDK != null)
			{
				// The room creator's ID is used when the room has a creator; otherwise the stored
				// creatorID is returned.
				if(mPtrInSDK.getCreator() != null)
				return mPtrInSDK.getCreator().getId();
			else 
				return creatorID;
			}
			else
				return creatorID;
		
		}

		@Override
		public Object getUserData() {
			return userData;
		}

		@Override
		public void setUserData(Object userData) {
			this.userData = userData;
		}

		@Override
		public String getLoginNodeID() {
			if(mPtrInSDK != null)
			{
				// A bound room supplies the login node ID; otherwise the stored field is used.
				return mPtrInSDK.getLoginNodeId();
			}
			else
				return loginNodeID;
		
		}
		
		public ConferenceRoom getPtr()
		{
			// Returns the bound room as its ConferenceRoom supertype.
			return mPtrInSDK;
		}
		
		public void setPtr(MyConferenceRoom ptrInSDK)
		{
			// Only the reference is stored; the getters read through it on every call.
			mPtrInSDK = ptrInSDK;
		}
	}

	
}
