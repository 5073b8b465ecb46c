/*
 * Holds a packet id and a growing list of messages. The list starts empty and has no setter, so
 * getMessages never returns null. It returns the live list, so adding through it is the same as
 * addMsg.
 */
package com.jh.common.messagecenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The new messages of one pushed packet; the packet belongs to the app of its messages.
 */
public class MessagePacket implements Serializable {

	private long packetId;
	private List<JHMessage> messages = new ArrayList<JHMessage>();

	public long getPacketId() {
		return packetId;
	}

	public void setPacketId(long packetId) {
		this.packetId = packetId;
	}

	/** The app of the packet's messages, null while it has none. */
	public String getAppId() {
		// Only the first message counts; messages from app A, then app B, report A.
		return messages.isEmpty() ? null : messages.get(0).getAppId();
	}

	public List<JHMessage> getMessages() {
		return messages;
	}

	public void addMsg(JHMessage message) {
		messages.add(message);
	}
}
