package com.garrevex.icsterm.def;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The login screen toasts this text for the failure code that the server gives. */
public class TypeToStringTest {
    @Test
    public void loginErrorCodeNamesKnownCodesAndEchoesOthers() {
        assertEquals("鉴权失败", TypeToString.getLoginErrorCode(-37));
        assertEquals("超时", TypeToString.getLoginErrorCode(-2));
        assertEquals("-7", TypeToString.getLoginErrorCode(-7));
    }
}
