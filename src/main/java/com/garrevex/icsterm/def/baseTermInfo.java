/*
 * Empty base type that terminal info classes such as mainTermInfo extend.
 */
package com.garrevex.icsterm.def;

public class baseTermInfo {
}
