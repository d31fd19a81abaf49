package com.garrevex.icsterm.chat;

/**
 * Listener of voice-call state changes handed to FWChatManager.addVoiceCallStateChangeListener.
 * Calls run through the terminal SDK, so the chat manager reports none.
 */
public interface FWCallStateChangeListener {
}
