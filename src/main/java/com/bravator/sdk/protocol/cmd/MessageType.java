package com.bravator.sdk.protocol.cmd;

public enum MessageType {
	enum_SEND_ASYNC(1), enum_SEND_NO_RECV(2), enum_RECV(3);

	private final int value;

	MessageType(int value) {
		this.value = value;
	}

	public final int getValue() {
		return this.value;
	}
}
