/*
 * Body of a command message: an action name plus optional string parameters, made Parcelable so it
 * can travel in Intents. writeToParcel writes the action and then the map, and the private Parcel
 * constructor reads them back in that same order; CREATOR rebuilds instances through that
 * constructor.
 */
package com.garrevex.icsterm.chat.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class CmdMessageBody extends MessageBody implements Parcelable{

	public String action;
	public HashMap<String, String> params;
	
	public CmdMessageBody(String action, HashMap<String, String> param) {
		this.action = action;
		params = param;
	}
	
	/**
	 * params stays null with this constructor.
	 */
	public CmdMessageBody(String action){
		this.action = action;
	}
	
	@Override
	public String toString() {
		StringBuilder bd = new StringBuilder(128);
		bd.append("cmd:").append("\"").append(action).append("\"");
		return bd.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<CmdMessageBody> CREATOR = new Creator<CmdMessageBody>() {

		@Override
		public CmdMessageBody createFromParcel(Parcel source) {
			return new CmdMessageBody(source);
		}

		@Override
		public CmdMessageBody[] newArray(int size) {
			return new CmdMessageBody[size];
		}
		
	};
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(action);
		dest.writeMap(params);
	}
	private CmdMessageBody(Parcel in) {
		action = in.readString();
		// A null class loader makes readHashMap use the default loader, which is enough for String
		// entries.
		params = in.readHashMap(null);
	}
	
}
