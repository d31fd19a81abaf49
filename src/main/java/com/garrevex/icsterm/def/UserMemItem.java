/*
 * One member entry with string id, type id, IP address and alias.
 */
package com.garrevex.icsterm.def;

import java.io.Serializable;

public class UserMemItem implements Serializable {
    public String id;
    public String user_type_id;
    public String user_ip;
    public String alias;
}
