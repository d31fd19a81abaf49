/*
 * Serializable chat-group record holding a title, an id, a list of member entries and a creator
 * flag.
 */
package com.garrevex.icsterm.def;

import java.io.Serializable;
import java.util.ArrayList;

public class BGoupItem implements Serializable {



    public String           group_title;
    public String           group_id;
    public ArrayList<BGoupMemItem>  members;
    public  boolean isCreator =true;


    public BGoupItem() {
    }
}
