/*
 * MessageHandleCenter calls handleMessage and then confirms the packet whatever the handler does,
 * even when it throws.
 */
package com.jh.common.messagecenter;

/**
 * Handles the pushed packets of the app it is registered for with MessageClient.
 */
public interface IMessageHandler {

	void handleMessage(MessagePacket packet);
}
