/*
 * Maps numeric login error codes to Chinese text for display.
 */
package com.garrevex.icsterm.def;

public class TypeToString {

    /**
     * Each known negative code gets a fixed message, and -201 and -202 share the SIP one. Any
     * other code falls through to its decimal string, so -7 yields "-7" and 0 yields "0". The
     * result is never null.
     */
    public static String getLoginErrorCode(int code) {
        switch (code) {
            case -1:
                return "未知错误";
            case -2:
                return "超时";
            case -3:
                return "参数错误";
            case -4:
                return "语法错误";
            case -5:
                return "内存错误";
            case -6:
                return "状态错误";
            case -32:
                return "网络连接不可用";
            case -31:
                return "所需资源未找到";
            case -33:
                return "SOCKET 错误";
            case -34:
                return "端口被占用";
            case -35:
                return "未知主机";
            case -39:
                return "格式错误";
            case -37:
                return "鉴权失败";
            case -201:
                return "SIP错误";
            case -202:
                return "SIP错误";
            default:
                break;
        }

        return "" + code;
    }


}
