package com.garrevex.icsterm.def;

public class PubMsgDef {

    /** The name after the last '/' or '\': "/vc3_save/image/a.jpg" gives "a.jpg". */
    public static String getfileName(String path) {
        if (path == null) {
            return "";
        }
        int cut = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(cut + 1);
    }
}
