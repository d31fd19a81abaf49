/*
 * Signals that a service is not ready, with an optional message and an optional cause.
 */
package com.garrevex.icsterm.chat.sdk.exceptions;

public class EMServiceNotReadyException extends EaseMobException {

    private static final long serialVersionUID = 1L;

    public EMServiceNotReadyException(){
    }

    public EMServiceNotReadyException(String detailMessage){
        super(detailMessage);
    }

    public EMServiceNotReadyException(String detailMessage, Throwable throwable){
        // The cause is attached through initCause, so getCause() returns throwable.
        super(detailMessage);
        super.initCause(throwable);
    }
}
