package com.jh.common.messagecenter;

/**
 * Base of an app's message handler; the app says what a packet does.
 */
public abstract class DefaultMessageHandler implements IMessageHandler {
}
