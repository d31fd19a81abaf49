package com.garrevex.icsterm;

import com.sun.jna.Library;
import com.sun.jna.Native;

/** The native stand-in's command entry (stubs/native): it plays the server and the other terminals. */
public interface TerminalStub extends Library {
    TerminalStub STUB = Native.load("TerminalService", TerminalStub.class);

    int Stub_Command(String c);
}
