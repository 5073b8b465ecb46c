/*
 * An eagerly made singleton. The confirmation is in a finally block, so it is sent even when the
 * handler throws; the handler's exception still reaches the caller after it.
 */
package com.jh.common.messagecenter;

import com.jh.common.app.application.AppSystem;

/**
 * Gives a received packet to its handler, then confirms the packet to the message centre,
 * which acknowledges and frees it.
 */
public class MessageHandleCenter {

	private static final MessageHandleCenter INSTANCE = new MessageHandleCenter();

	public static MessageHandleCenter getInstance() {
		return INSTANCE;
	}

	public void handleMessage(MessagePacket packet, IMessageHandler handler) {
		try {
			handler.handleMessage(packet);
		} finally {
			// Confirms by packet id, using the application context from AppSystem rather than a
			// caller's context.
			MessageCenter.sendReceivePacket(AppSystem.getInstance().getContext(), packet.getPacketId());
		}
	}
}
