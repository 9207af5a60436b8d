// Stand-in for the Easemob chat SDK (no registry serves it): a chat message with its type, direction, status, body and time.
package com.easemob.chat;

import java.util.UUID;

public class EMMessage {
	public enum Type {
		TXT, IMAGE, VOICE
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		CREATE, INPROGRESS, SUCCESS, FAIL
	}

	public Direct direct;
	public Status status = Status.CREATE;
	private final Type type;
	private final String msgId = UUID.randomUUID().toString();
	private final long msgTime = System.currentTimeMillis();
	private String from;
	private String to;
	private MessageBody body;

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
	}

	/** 要发出的消息，发送人是当前登录的用户 */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.SEND);
		message.from = EMChatManager.getInstance().getCurrentUser();
		return message;
	}

	/** 收到的消息（测试用 setFrom 设发送人，再交给 EMChatManager.deliverMessage） */
	public static EMMessage createReceiveMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.RECEIVE);
		message.to = EMChatManager.getInstance().getCurrentUser();
		return message;
	}

	/** 设置接收人 */
	public void setReceipt(String username) {
		to = username;
	}

	public String getTo() {
		return to;
	}

	public void setFrom(String username) {
		from = username;
	}

	public String getFrom() {
		return from;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public Type getType() {
		return type;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	@Override
	public String toString() {
		return "EMMessage [" + msgId + " " + type + " " + direct + " " + status + " from=" + from + " to=" + to
				+ " body=" + body + "]";
	}
}
