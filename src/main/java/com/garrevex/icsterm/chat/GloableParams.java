package com.garrevex.icsterm.chat;

import com.garrevex.icsterm.chat.bean.User;
import com.garrevex.icsterm.middleware.swSystemConfigure;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ics.termsdk.TermSDKDef;

/**
 * Shared chat data. Users: the terminals of the current terminal list (swSystemConfigure.termList)
 * keyed by terminal id, read through on each look-up so it always follows the list.
 */
public class GloableParams {

    public static final Map<String, User> Users = new AbstractMap<String, User>() {
        @Override
        public User get(Object id) {
            TermSDKDef.IUAController.ITermInfo[] list = swSystemConfigure.getInstance().termList;
            if (list == null || id == null) return null;
            for (TermSDKDef.IUAController.ITermInfo t : list) {
                if (t != null && id.equals(t.getID())) return new User(t.getID(), t.getName());
            }
            return null;
        }

        @Override
        public Set<Entry<String, User>> entrySet() {
            Set<Entry<String, User>> set = new HashSet<>();
            TermSDKDef.IUAController.ITermInfo[] list = swSystemConfigure.getInstance().termList;
            if (list != null) {
                for (TermSDKDef.IUAController.ITermInfo t : list) {
                    if (t != null) set.add(new SimpleImmutableEntry<>(t.getID(), new User(t.getID(), t.getName())));
                }
            }
            return set;
        }
    };
}
