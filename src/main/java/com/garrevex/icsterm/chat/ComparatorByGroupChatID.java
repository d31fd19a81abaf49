/*
 * Orders groups by calling compareTo on their group IDs.
 */
package com.garrevex.icsterm.chat;

import com.garrevex.icsterm.chat.sdk.FWGroup;

import java.util.Comparator;

class ComparatorByGroupChatID implements Comparator<FWGroup> {
    
    @Override
    public int compare(FWGroup item1,FWGroup item2){
        return item1.getGroupId().compareTo(item2.getGroupId());
    }
    
}
