package com.bravator.sdk.protocol.cmd;

public enum CommandType {
	enum_CMD_CLIENT_APP_SETTING(1), enum_CMD_GET_AD(2), enum_CMD_GET_NEXT_AD(3), enum_CMD_GET_OFFLINE_AD(4),
	enum_CMD_GET_CONTENT(5), enum_CMD_USER_ACTION(6), enum_CMD_OFFLINE_AD_COUNT(7);

	private final byte code;

	CommandType(int code) {
		this.code = (byte) code;
	}

	public final byte getCode() {
		return this.code;
	}
}
