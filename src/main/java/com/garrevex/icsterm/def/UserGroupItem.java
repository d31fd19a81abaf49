/*
 * Response wrapper pairing a numeric code and message with a member list.
 */
package com.garrevex.icsterm.def;

import java.io.Serializable;
import java.util.ArrayList;

public class UserGroupItem implements Serializable {
    public int code;
    public String msg;
    public ArrayList<UserMemItem> data;
}
