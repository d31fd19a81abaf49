/*
 * Serializable group member entry that pairs an id with a display name.
 */
package com.garrevex.icsterm.def;

import java.io.Serializable;

public class BGoupMemItem implements Serializable {

    public String           id;      //用户电话号码
    public String           nick_name;      //用户名称

    public BGoupMemItem() {
    }
}
