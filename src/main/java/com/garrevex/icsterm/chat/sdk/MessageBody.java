package com.garrevex.icsterm.chat.sdk;

import java.io.Serializable;

/**
 * Base of the message bodies; MessageEncoder writes each kind's fields into the stored JSON.
 */
public abstract class MessageBody implements Serializable {
	private static final long serialVersionUID = 1L;
}
