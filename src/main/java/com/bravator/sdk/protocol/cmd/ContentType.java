package com.bravator.sdk.protocol.cmd;

public enum ContentType {
	enum_HELLO(1), enum_ACK(2), enum_CMD(3), enum_SEND(4), enum_EOF(5), enum_ERROR(6), enum_RDRCV(7);

	private final byte code;

	ContentType(int code) {
		this.code = (byte) code;
	}

	public final byte getCode() {
		return this.code;
	}

	public final int getValue() {
		return this.code;
	}
}
