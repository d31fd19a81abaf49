/*
 * Holds a process-wide list of BGoupItem groups and mirrors it to shared preferences as JSON,
 * under a preference name built from the current user name. init() loads the stored list.
 * addGroup, editGroup and deleteGroup change the list in memory and then rewrite the whole JSON.
 * Groups are matched by group_id through findGroupByID, which returns a list index or -1.
 */
package com.garrevex.icsterm.controller;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garrevex.icsterm.def.BGoupItem;
import com.garrevex.icsterm.middleware.swSystemConfigure;
import com.garrevex.icsterm.tools.utils.LogFile;

import java.util.ArrayList;

public class BianChengController {

	private static BianChengController instance = new BianChengController();

	/**
	 * The user name is read from sc at every save and read, so the storage key follows whichever
	 * user is current at that call.
	 */
	swSystemConfigure sc = swSystemConfigure.getInstance();
	
	public ArrayList<BGoupItem> list_biancheng = new ArrayList<BGoupItem>();

	public static BianChengController getInstance() {
		return instance;
	}

	public void init(){
		readListData();
	}

	/**
	 * No duplicate check is made, so two items with the same group_id can be stored. findGroupByID
	 * then only ever finds the first one.
	 */
	public int addGroup(BGoupItem item) {
		list_biancheng.add(item);
		saveListData();
		return 0;
	}
	
	public int editGroup(BGoupItem item){
		int ret = findGroupByID(item.group_id);
		if(ret < 0){
			return -1;
		}
		list_biancheng.set(ret, item);
		saveListData();
		return 0;
	}

	public int deleteGroup(BGoupItem item) {
		int ret = findGroupByID(item.group_id);
		if(ret < 0){
			return -1;
		}
		list_biancheng.remove(ret);
		saveListData();
		return 0;
	}
	
	/**
	 * ID must be non-null because equals is called on it. An item whose group_id is null never
	 * matches.
	 */
	public int findGroupByID(String ID){
		for(int i =0; i < list_biancheng.size(); i++){
			BGoupItem item = list_biancheng.get(i);
			if(ID.equals(item.group_id)){
				return i;
			}
		}
		return -1;
	}

	private int saveListData() {
		Gson gson = createGson();
		String strJson = gson.toJson(list_biancheng);
		sc.writeSharedPreferences(sc.cfg_userset_UserName + "_biancheng", "biancheng_list", strJson);
		return 0;
	}

	private boolean readListData() {
		String strJson = sc.readSharedPreferences(sc.cfg_userset_UserName + "_biancheng", "biancheng_list");
		// A missing or empty stored value clears the list and returns false.
		if(strJson == null || strJson.isEmpty()){
			list_biancheng.clear();
			return false;
		}
		try {
			Gson gson = createGson();
			ArrayList<BGoupItem> alist = gson.fromJson(strJson,new TypeToken<ArrayList<BGoupItem>>() {}.getType());
			
			LogFile.i("readListData", "get uid=" + sc.cfg_userset_UserName);
			
			if(alist != null){
				// The field is replaced by a new list, so any caller still holding the old
				// list_biancheng reference sees stale data.
				list_biancheng = alist;
			}
			
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static Gson createGson() {
		GsonBuilder builder = new GsonBuilder();
		// This pattern applies to Date fields in both directions, so saving and reading must use
		// the same Gson setup.
		builder.setDateFormat("yyyy-MM-dd HH:mm:ss");
		Gson gson = builder.create();
		return gson;
	}
}
