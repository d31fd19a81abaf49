/*
 * Keeps one in-memory list of system push message items and persists it as JSON in shared
 * preferences under a name built from the configured user name. init should run before the list is
 * used, so that the stored list is loaded. Every successful add, edit or delete rewrites the whole
 * list to storage. Edits and deletes by item match on msg_id, which addItem assigns.
 */
package com.garrevex.icsterm.singleton;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garrevex.icsterm.def.SystemPushMsgItemDef;
import com.garrevex.icsterm.middleware.swSystemConfigure;
import com.garrevex.icsterm.tools.utils.LogFile;

import java.util.ArrayList;

public class SystemMsgController {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static SystemMsgController instance = new SystemMsgController();
    swSystemConfigure sc = swSystemConfigure.getInstance();

    public ArrayList<SystemPushMsgItemDef> list_system_msg = new ArrayList<>();

    public static SystemMsgController getInstance() {
        return instance;
    }

    public void init() {
        readListData();
    }

    public int addItem(SystemPushMsgItemDef item) {
        // The id is the current time in milliseconds, overwriting any msg_id the caller set.
        item.msg_id = System.currentTimeMillis();
        list_system_msg.add(item);
        saveListData();
        return 0;
    }

    public int editItem(SystemPushMsgItemDef item) {
        int i = findGroupByID(item.msg_id);
        if (i < 0) {
            return -1;
        }

        // Replaces the whole stored object at that index, not just changed fields.
        list_system_msg.set(i, item);
        saveListData();
        return 0;
    }

    public int deleteItem(int position) {
        if (list_system_msg == null || list_system_msg.size() <= 0) {
            return -1;
        }
        // Returns -1 for a negative or too-large index instead of letting remove throw.
        if (position < 0 || position >= list_system_msg.size()) {
            return -1;
        }
        list_system_msg.remove(position);
        saveListData();
        return 0;
    }

    public int clearItem() {
        // An already-empty list returns -1 without rewriting storage.
        if (list_system_msg == null || list_system_msg.size() <= 0) {
            return -1;
        }
        list_system_msg.clear();
        saveListData();
        return 0;
    }

    public int deleteItem(SystemPushMsgItemDef item) {
        int i = findGroupByID(item.msg_id);
        if (i < 0) {
            return -1;
        }

        list_system_msg.remove(i);
        saveListData();
        return 0;
    }

    /**
     * Linear scan that returns the first index whose msg_id matches, or -1.
     */
    public int findGroupByID(long ID) {

        for (int i = 0; i < list_system_msg.size(); i++) {
            SystemPushMsgItemDef item = list_system_msg.get(i);
            if (ID == item.msg_id) {
                return i;
            }
        }
        return -1;
    }

    private int saveListData() {
        Gson beanItem = createGson();
        String userinfoString = beanItem.toJson(list_system_msg);

        // Appending the user name to the file name gives each user a separate stored list.
        sc.writeSharedPreferences(sc.cfg_userset_UserName + "_sys_msg", "sys_msg_list", userinfoString);
        return 0;

    }

    private boolean readListData() {
        String items_userinfo = sc.readSharedPreferences(sc.cfg_userset_UserName + "_sys_msg", "sys_msg_list");
        // A missing or empty value returns false and leaves the current list unchanged.
        if (items_userinfo == null || items_userinfo.isEmpty()) {
            return false;
        }
        Gson userinfoListItem = createGson();
        try {
            ArrayList<SystemPushMsgItemDef> userinfoItems_List = userinfoListItem.fromJson(items_userinfo, new TypeToken<ArrayList<SystemPushMsgItemDef>>() {
            }.getType());
            LogFile.i("readListData", "get uid=" + sc.cfg_userset_UserName);
            // Gson returns null for the JSON text null, so the current list is kept and true is
            // still returned.
            if (userinfoItems_List != null) {
                list_system_msg = userinfoItems_List;
            }

            return true;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static Gson createGson(){
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd HH:mm:ss");
        Gson gs = builder.create();
        return gs;
    }

}
