package com.garrevex.icsterm.chat.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * An IM group. Its id is the conversation key of its messages. nick and groupName are one value:
 * the list screens write and read it as nick, the settings screens and the DB as groupName.
 */
public class FWGroup {

	private final String groupId;
	private String eid;
	private String groupName;
	private String description;
	private String owner;
	private List<String> members = new ArrayList<String>();
	private int affiliationsCount;
	private long lastModifiedTime;
	private boolean isPublic;
	private boolean msgBlocked;

	public FWGroup(String groupId) {
		this.groupId = groupId;
		this.eid = groupId;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getNick() {
		return groupName;
	}

	public void setNick(String nick) {
		this.groupName = nick;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	/** Member ids in order; never null. */
	public List<String> getMembers() {
		return members;
	}

	public void setMembers(List<String> members) {
		this.members = members == null ? new ArrayList<String>() : members;
		this.affiliationsCount = this.members.size();
	}

	public void addMember(String member) {
		members.add(member);
		affiliationsCount = members.size();
	}

	public int getAffiliationsCount() {
		return affiliationsCount;
	}

	public void setAffiliationsCount(int affiliationsCount) {
		this.affiliationsCount = affiliationsCount;
	}

	public long getLastModifiedTime() {
		return lastModifiedTime;
	}

	public void setLastModifiedTime(long lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	public boolean isPublic() {
		return isPublic;
	}

	public void setIsPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	public boolean isMsgBlocked() {
		return msgBlocked;
	}

	public void setMsgBlocked(boolean msgBlocked) {
		this.msgBlocked = msgBlocked;
	}

	@Override
	public String toString() {
		return groupName + "(" + groupId + ")";
	}
}
