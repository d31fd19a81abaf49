/*
 * Empty base type; ChatMsgState extends it, and it adds no state.
 */
package com.garrevex.icsterm.def;

public class MsgEntity {
}
