package com.garrevex.icsterm.chat.sdk;

import com.garrevex.icsterm.chat.sdk.core.FWChatDbHelper;
import com.garrevex.icsterm.middleware.swSystemConfigure;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import ics.termsdk.TermSDKDef;

/**
 * The IM groups the chat knows. The terminal SDK's group list (swSystemConfigure.mImGroupList)
 * is the source: a group found there is mirrored here and into the DB's emgroup table; a group no
 * longer there is dropped. Until the list has come, the groups stored at the last login are used.
 */
public class FWGroupManager {

	private static FWGroupManager instance = new FWGroupManager();

	private final Map<String, FWGroup> allGroups = new Hashtable<String, FWGroup>();

	public static FWGroupManager getInstance() {
		return instance;
	}

	/** The group with this id, or null when it is not (or no longer) a group. */
	public FWGroup getGroup(String groupId) {
		if (groupId == null) {
			return null;
		}
		TermSDKDef.IGroupController.IGroupInfo[] list = swSystemConfigure.getInstance().mImGroupList;
		if (list == null) {
			return allGroups.get(groupId);
		}
		for (TermSDKDef.IGroupController.IGroupInfo info : list) {
			if (info != null && groupId.equals(info.id)) {
				return mirror(info);
			}
		}
		if (allGroups.remove(groupId) != null) {
			FWChatDbHelper.getInstance().deleteGroup(groupId);
		}
		return null;
	}

	private synchronized FWGroup mirror(TermSDKDef.IGroupController.IGroupInfo info) {
		List<String> members = new ArrayList<String>();
		if (info.getAllMembers() != null) {
			for (TermSDKDef.IMemberInfo m : info.getAllMembers()) {
				if (m != null) {
					members.add(m.id);
				}
			}
		}
		String name = info.name == null ? "" : info.name;
		String owner = info.creatorID == null ? "" : info.creatorID;
		FWGroup old = allGroups.get(info.id);
		if (old != null && name.equals(old.getGroupName()) && owner.equals(old.getOwner())
				&& old.getMembers().equals(members)) {
			return old;
		}
		FWGroup group = new FWGroup(info.id);
		group.setGroupName(name);
		group.setOwner(owner);
		group.setMembers(members);
		group.setLastModifiedTime(System.currentTimeMillis());
		allGroups.put(info.id, group);
		if (old == null) {
			FWChatDbHelper.getInstance().saveGroupInfo(group);
		} else {
			FWChatDbHelper.getInstance().updateGroup(group);
		}
		return group;
	}

	/** Loads the groups stored at the last login. */
	public void loadAllGroups() {
		allGroups.putAll(FWChatDbHelper.getInstance().loadAllGroups());
	}

	public void clear() {
		allGroups.clear();
	}
}
