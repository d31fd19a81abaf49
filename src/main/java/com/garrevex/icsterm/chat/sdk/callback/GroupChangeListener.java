/*
 * Callback contract for group events: invitations and join applications that are received,
 * accepted or declined, a user's removal, and a group's destruction, all with String parameters.
 */
package com.garrevex.icsterm.chat.sdk.callback;

public interface GroupChangeListener {
    public void onInvitationReceived(String groupName, String arg1, String arg2, String arg3);
    public void onInvitationAccpted(String groupName, String invitee, String arg2);
    public void onInvitationDeclined(String groupName, String invitee, String arg2);
    public void onUserRemoved(String groupId, String groupName);
    public void onGroupDestroy(String groupId, String groupName);
    public void onApplicationReceived(String groupName, String arg1, String arg2, String arg3);
    public void onApplicationAccept(String groupName, String arg1, String arg2);
    public void onApplicationDeclined(String groupName, String arg1, String arg2, String arg3);
}
